package apli.tv.yabadoo.mobile;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import apli.tv.yabadoo.swipe.SwipeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import models.BundleItem;
import models.BundlePrice;
import models.ServiceItem;

/**
 * Activity that registers itself as the listener for ExoPlayer, cast sessions, swipes and server
 * responses. When a limit is reached, it offers the bundle's prices for purchase.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements
        PlaybackControlView.VisibilityListener,
        ExoPlayer.EventListener,
        ResponseListener, PairResultHandler , SwipeListener, AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        SimpleExoPlayer.VideoListener, SurfaceHolder.Callback,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    TextView titleText;
    RelativeLayout statsLayout;
    ImageButton backButton2;
    ImageView radioIcon;
    AnimationDrawable loadingAnimation;
    AlertDialog dialog;
    DurationPriceAdapter groupAdapter;
    BundlePrice commentData;
    AlertDialog alertDialog2;
    int currentIndex = 0;
    Toast toast;
    CountDownTimer countDownTimer;
    private TextView bufferText;
    private int retryLimit = 2;


    String source = "";
    String bundleId = "";


    ArrayList<BundlePrice> packages = new ArrayList<BundlePrice>();

    boolean flag = false;


    double aspectRatio ;



    /**
     * Shows the limit-reached dialog with the services and prices of bundleId. Without a network,
     * only the connection dialog is shown and no database is read.
     */
    public void showLimitDialog() {
        if (AppDialogs.isNetworkAvailable(this)) {
            // Closes any earlier dialog so two dialogs do not stack.
            if (dialog != null && (dialog.isShowing())) {
                dialog.dismiss();
            }


            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);


            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.tab_layout_new_subscription, null);


            alertDialogBuilder.setView(dialoglayout);
            alertDialog2 = alertDialogBuilder.create();
            // Touches outside do not close this dialog; it stays until a price is chosen or it is
            // dismissed another way.
            alertDialog2.setCanceledOnTouchOutside(false);
            alertDialog2.show();

            ServiceDao serviceDatabase = new ServiceDao(VideoPlayerEXOWatchNow.this);
            serviceDatabase.open();
            ArrayList<ServiceItem> services = serviceDatabase.getServicesByBundleId(bundleId);

            Button bundleitem, packageBTN;
            final View leftview, rightview;
            LinearLayout packagesLayout, bundleBtnLayout, bundleLayout;

            bundleitem = (Button) dialoglayout.findViewById(R.id.subscription);
            packageBTN = (Button) dialoglayout.findViewById(R.id.package_btn);
            packageBTN.setVisibility(View.GONE);
            leftview = dialoglayout.findViewById(R.id.subscription_view);
            rightview = dialoglayout.findViewById(R.id.package_view);
            bundleBtnLayout = (LinearLayout) dialoglayout.findViewById(R.id.package_btn_linearlayout);
            bundleLayout = (LinearLayout) dialoglayout.findViewById(R.id.subscription_linearlayout);
            packagesLayout = (LinearLayout) dialoglayout.findViewById(R.id.packages_linearlayout);


            TextView getText = (TextView) dialoglayout.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));
            packagesLayout.setVisibility(View.GONE);
            bundleBtnLayout.setVisibility(View.GONE);
            bundleLayout.setVisibility(View.VISIBLE);
            bundleitem.setText(getResources().getString(R.string.watchnow_limit_reached));
            bundleitem.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.white));
            packageBTN.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.grey));
            leftview.setVisibility(View.VISIBLE);
            rightview.setVisibility(View.GONE);
            rightview.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.background_primary));


            TextView dialogTitle;

            dialogTitle = (TextView) dialoglayout.findViewById(R.id.dialogtitle);
            dialogTitle.setText(getResources().getString(R.string.watchnow_limit_reached));
            // The service list is already in memory, so the database can be closed before the rows
            // are built.
            serviceDatabase.close();
            final TextView buyinbundle = (TextView) dialoglayout.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            final ListView pricesList = (ListView) dialoglayout.findViewById(R.id.priceslist);
            HorizontalScrollView hsv = (HorizontalScrollView) dialoglayout.findViewById(R.id.horizontalscrollview);
            hsv.setVisibility(View.VISIBLE);
            LinearLayout gallery = (LinearLayout) dialoglayout.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            // An exception on one service stops the remaining rows, but rows already added stay.
            // The price list below is still filled.
            try {
                for (int i = 0; i < services.size(); i++) {
                    View rowview = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView id = (TextView) rowview.findViewById(R.id.bundleid);
                    id.setText(services.get(i).id);
                    TextView name = (TextView) rowview.findViewById(R.id.bundlename);
                    name.setText(services.get(i).name);

                    // Appending "" turns a null name into the text "null", so the log call always
                    // gets a string.
                    Log.v("services.get(i).name", services.get(i).name + "");

                    ImageView img1 = (ImageView) rowview.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).imageUrl, img1, MainActivity.imageOptions);


                    gallery.addView(rowview);
                }
            } catch (Exception e) {
                Log.v("ppppppp Exception", "" + e.getMessage());
            }


            BundlePriceDao priceDatabase = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
            priceDatabase.open();
            ArrayList<BundlePrice> items = priceDatabase.getPlanModel1ByBundle(bundleId);
            // Clears before refilling so that reopening the dialog does not append a second copy
            // of the prices.
            packages.clear();
            packages.addAll(items);
            priceDatabase.close();
            // The adapter and the click handler both use packages, so a clicked position indexes
            // the same row the user sees. Changing packages while the dialog is open would break
            // that match.
            groupAdapter = new DurationPriceAdapter(this, packages, false);
            pricesList.setAdapter(groupAdapter);

            pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The limit dialog closes as soon as a price is tapped, whether or not a
                        // purchase follows.
                        alertDialog2.dismiss();
                        // The selection is kept in a field because the confirm listener reads it
                        // later. A new tap overwrites it.
                        commentData = packages.get(position);


                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                        bundleDao.open();
                        // b is dereferenced for its name below. A null result ends this handler in
                        // the outer catch after the confirmation dialog is already showing.
                        BundleItem b = bundleDao.getBundleById(bundleId);
                        bundleDao.close();

                        // Ask for confirmation before purchasing when enabled
                        if (AppConfig.ZeroSettingTwo.equals("1")) {
                            getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);


                            LayoutInflater inflater = getLayoutInflater();
                            View dialoglayout = inflater.inflate(R.layout.purchase_confirmation, null);
                            final RelativeLayout autorenewlinearlayout;
                            final Button recharge;
                            final SwitchCompat switch1;
                            final TextView autorenewlabel;

                            alertDialogBuilder.setView(dialoglayout);
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            // Unlike the limit dialog, this one closes on an outside touch, and
                            // closing it makes no purchase.
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.show();

                            TextView iconDescription, name;
                            iconDescription = (TextView) dialoglayout.findViewById(R.id.icon_type_description);

                            name = (TextView) dialoglayout.findViewById(R.id.name);

                            iconDescription.setText(getResources().getString(R.string.ServiceName) + " " + b.name + ".");
                            name.setText(R.string.watchnow_limit_reached);

                            TextView bundlePrice = (TextView) dialoglayout.findViewById(R.id.titlee), balanceTxtView = (TextView) dialoglayout.findViewById(R.id.titleee), perMonth = (TextView) dialoglayout.findViewById(R.id.titleeee);
                            TextView durationTxt = (TextView) dialoglayout.findViewById(R.id.duration);
                            TextView accessOnce = (TextView) dialoglayout.findViewById(R.id.access_once);

                            accessOnce.setText(getResources().getString(R.string.access_once));


                            TextView balanceText = (TextView) dialoglayout.findViewById(R.id.balance);
                            TextView warningTxt = (TextView) dialoglayout.findViewById(R.id.warning);
                            RelativeLayout defaultCharger = (RelativeLayout) dialoglayout.findViewById(R.id.charging_option_relativelayout);
                            defaultCharger.setVisibility(View.GONE);

                            autorenewlinearlayout = (RelativeLayout) dialoglayout.findViewById(R.id.autorenew_linearlayout);

                            autorenewlabel = (TextView) dialoglayout.findViewById(R.id.autorenew_label);


                            switch1 = (SwitchCompat) dialoglayout.findViewById(R.id.switch1);
                            autorenewlinearlayout.setVisibility(View.VISIBLE);
                            // The is_renew value sent on confirm comes from commentData.isRenew,
                            // not from this switch.
                            switch1.setChecked(false);


                            // When hideBalanceFlag is exactly "1", the balance text is hidden; any
                            // other value shows it.
                            if (AppConfig.hideBalanceFlag.equals("1")) {

                                balanceText.setVisibility(View.GONE);

                            } else {


                                balanceText.setVisibility(View.VISIBLE);

                            }


                            final Button cancelBTN = (Button) dialoglayout.findViewById(R.id.cancel), confirmBTN = (Button) dialoglayout.findViewById(R.id.confirmed);

                            recharge = (Button) dialoglayout.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);


                            try {

                                // Reads disconnectTime as seconds. For example, 5400 gives
                                // hoursValue 1.5 and minutesVal "90". A non-numeric or null value
                                // throws here, before the cancel and confirm listeners are
                                // attached, and the outer catch only logs it.
                                float duration = Float.parseFloat(commentData.disconnectTime);
                                float hoursValue = (duration / 3600);

                                String minutesVal = String.valueOf(Math.round(duration / 60));

                                // Rounds hours to one decimal place. For example, 4000 seconds
                                // gives 1.111 hours, then 11, then 1.1, so hourVal is "1.1".
                                int hourrvalEE = Math.round(10 * hoursValue);
                                double hourrvalN = hourrvalEE;
                                double hourrval = hourrvalN / (double) 10;

                                String hourVal = String.valueOf(hourrval);


                                Log.v("Service disconnect_time", "" + hourVal);

                                // Reads duration as hours and splits it into whole days plus
                                // leftover hours. For example, "36" gives day 1.5, daysint "1", h1
                                // 12 and s1 "12".
                                float durationFloat = Float.parseFloat(commentData.duration);
                                float day = durationFloat / 24;
                                BigDecimal precise = new BigDecimal(day);
                                int daysInt = (int) day;
                                String daysint = String.valueOf(daysInt);

                                float h1 = (day - daysInt);
                                h1 = h1 * 24;
                                // Rounds the leftover hours to a whole number using the default
                                // locale.
                                String s1 = String.format("%.0f", h1);


                                bundlePrice.setText(getResources().getString(R.string.userbalance) + " ");
                                // currency is appended as currently held; it starts empty.
                                balanceTxtView.setText(commentData.balance + " " + currency);
                                perMonth.setText(" " + getResources().getString(R.string.one_time_access));
                                perMonth.setVisibility(View.GONE);


                                // This is a string comparison, so only the exact text "0" chooses
                                // the day-based wording. A value such as "0.0" falls through to
                                // the minutes/hours wording.
                                if (commentData.disconnectTime.equals("0")) {


                                    if (day == 0)
                                        durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                                    else if (day < 1)
                                        durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysint + " " + getResources().getString(R.string.hours));
                                    else if (day >= 1) {
                                        // The hours part is added only when the duration is not a
                                        // whole number of days.
                                        if (h1 > 0)
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysint + " " + getResources().getString(R.string.days) + " " + s1 + " " + getResources().getString(R.string.hours));
                                        else
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysint + " " + getResources().getString(R.string.days));


                                    }


                                } else {
                                    // Both duration branches produce the same text. Under one
                                    // hour, whole minutes are shown (1800 shows "30" minutes).
                                    // Otherwise hours are shown with one decimal (7200 shows
                                    // "2.0").
                                    if (commentData.duration.equals("0")) {
                                        if (hoursValue < 1) {
                                            if (hoursValue == 0)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));
                                            else if (hoursValue < 1)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));
                                        } else
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + hourVal + " " + getResources().getString(R.string.hours));
                                    } else {
                                        if (hoursValue < 1) {
                                            if (hoursValue == 0)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));
                                            else if (hoursValue < 1)
                                                durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + minutesVal + " " + getResources().getString(R.string.minutes));

                                        } else
                                            durationTxt.setText(getResources().getString(R.string.additional_disconnect_time) + " " + hourVal + " " + getResources().getString(R.string.hours));

                                    }
                                }

                                accessOnce.setVisibility(View.GONE);


                                cancelBTN.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        alertDialog.dismiss();
                                    }
                                });

                                // Dismisses before starting the task so the dialog cannot be
                                // confirmed twice from the same window.
                                confirmBTN.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        alertDialog.dismiss();
                                        // Each request parameter is passed as a two-element
                                        // key/value array. This activity is passed as both
                                        // arguments and implements ResponseListener and
                                        // PairResultHandler.
                                        new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", commentData.balance}, new String[]{"duration", commentData.duration}, new String[]{"disconnect_time", commentData.disconnectTime}, new String[]{"is_renew", commentData.isRenew});
                                    }
                                });


                            } catch (Exception e) {
                                Log.v("onItemclick", "" + e.getMessage());
                            }


                        } else {
                            // When confirmation is off, tapping a price starts the purchase at
                            // once, with the same parameters the confirm button would send.
                            new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", commentData.balance}, new String[]{"duration", commentData.duration}, new String[]{"disconnect_time", commentData.disconnectTime}, new String[]{"is_renew", commentData.isRenew});
                        }
                    } catch (Exception e) {
                        Log.v("onItemclick", "" + e.getMessage());
                    }
                }
            });
        } else {
            // No network: only the connection dialog appears and alertDialog2 is left unchanged.
            AppDialogs.showWifiConnectionDialog(this);
        }
    }


    String balanceText = "";

    String lastUrl="";
    String currency = "";

    int attemptCounter = 0;
    Date currentDate = new Date();
    long startTimeMs = 0;

    String liveFlag = "";



}
