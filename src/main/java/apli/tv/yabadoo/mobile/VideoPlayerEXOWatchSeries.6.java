package apli.tv.yabadoo.mobile;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundleItem;
import models.BundlePrice;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Player activity for series playback. It also acts as the listener for purchase server calls it
 * starts from the watch-limit dialog.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener,
        SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface {



    public static boolean isStreamFlagS;
    DurationPriceAdapter priceListAdapter;
    LinearLayout containerLayout;
    ImageView posterImage;
    private boolean errorOccurred;
    private boolean stateFlag;
    private DefaultTrackSelector trackSelector;
    AlertDialog chooserDialog;
    PurchasingPackageAdapter homeAdapter;
    PackageGridAdapter episodeAdapter;
    PackagesGridAdapter bundleAdapter;
    ArrayList<PackageItem> channelItems = new ArrayList<>();
    String cachedSessionId;
    int currentIndex = -1;
    boolean isLoading = false;
    Long resumePosition = Long.valueOf("0");
    /**
     * Backs the price list in the limit dialog and is refilled each time the dialog opens.
     */
    ArrayList<BundlePrice> channelList = new ArrayList<>();
    /**
     * This is the key for the service, price and bundle lookups and the bundle_id sent with a
     * purchase. It must be set before showWatchLimitDialog runs.
     */
    String bundleId = "";
    ArrayList<PackageType> bundleList = new ArrayList<>();
    ArrayList<PackageItem> ownedPackages = new ArrayList<>();
    BundlePrice channelInfo;
    /**
     * This is appended after the price in the confirmation dialog. Left empty, only the amount and
     * a trailing space are shown.
     */
    String currency = "";

    /**
     * Shows the limit-reached dialog with the bundle's services and prices for bundleId. Picking a
     * price starts a purchase, either directly or after a confirmation dialog. With no network,
     * only the connection dialog is shown.
     */
    public void showWatchLimitDialog() {

        if (ChannelUtils.isNetworkAvailable(VideoPlayerEXOWatchSeries.this)) {


            AlertDialog.Builder builder1;
            builder1 = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            View view = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            builder1.setView(view);
            // The dialog is shown before its views are filled in. Everything below works on the
            // inflated view directly.
            chooserDialog = builder1.create();
            chooserDialog.setCanceledOnTouchOutside(true);
            chooserDialog.show();


            ServiceDao dba = new ServiceDao(VideoPlayerEXOWatchSeries.this);
            dba.b();
            ArrayList<ServiceItem> services = dba.s(bundleId);


            Button subscription = view.findViewById(R.id.subscription);
            Button package_btn = view.findViewById(R.id.package_btn);

            // The package button and its layout are hidden, leaving only the subscription path.
            package_btn.setVisibility(View.GONE);


            View subscription_view = view.findViewById(R.id.subscription_view);
            View package_view = view.findViewById(R.id.package_view);

            LinearLayout package_btn_linearlayout = view.findViewById(R.id.package_btn_linearlayout);
            LinearLayout subscription_linearlayout = view.findViewById(R.id.subscription_linearlayout);
            LinearLayout packages_linearlayout = view.findViewById(R.id.packages_linearlayout);


            TextView get_text = (TextView) view.findViewById(R.id.get_text);
            get_text.setText(getResources().getString(R.string.you_get));

            packages_linearlayout.setVisibility(View.GONE);
            package_btn_linearlayout.setVisibility(View.GONE);
            subscription_linearlayout.setVisibility(View.VISIBLE);


            subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
            subscription.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));

            package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));

            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.GONE);
            package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));

            TextView dialogtitle = view.findViewById(R.id.dialogtitle);
            dialogtitle.setText(getResources().getString(R.string.watchnow_limit_reached));
            dba.a();

            TextView buyinbundle = view.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);

            ListView priceslist;

            priceslist = view.findViewById(R.id.priceslist);

            final HorizontalScrollView horizontalscrollview = view.findViewById(R.id.horizontalscrollview);
            horizontalscrollview.setVisibility(View.VISIBLE);
            LinearLayout shopservicegallery = view.findViewById(R.id.gallery);
            shopservicegallery.removeAllViewsInLayout();



            try {

                // One failing row ends the loop in the catch below. Rows added before it stay in
                // the gallery.
                for (int i = 0; i < services.size(); i++) {

                    View convertView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                    TextView shopservicegallery_bundleid = convertView.findViewById(R.id.bundleid);
                    shopservicegallery_bundleid.setText(services.get(i).a);

                    TextView shopservicegallery_bundlename = convertView.findViewById(R.id.bundlename);
                    shopservicegallery_bundlename.setText(services.get(i).b);

                    String shopservicesgallerybundlename = services.get(i).b;
                    Log.v("services.get(i).name", "" + services.get(i).b);


                    ImageView shopservicesgallerybundlebutton = convertView.findViewById(R.id.bundlebutton);


                    String pw = services.get(i).e;

                    MainActivity.imageLoader.k(pw, shopservicesgallerybundlebutton, MainActivity.imageOptions);
                    shopservicegallery.addView(convertView);


                }
            } catch (Exception e) {
                Log.v("ppppppp Exception", "" + e.getMessage());
            }

            BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
            bundlePriceDao.b();
            ArrayList<BundlePrice> pricelist = bundlePriceDao.h(bundleId);
            // The list is cleared and refilled rather than replaced, keeping the same instance the
            // adapter holds.
            channelList.clear();
            channelList.addAll(pricelist);
            bundlePriceDao.a();


            priceListAdapter = new DurationPriceAdapter(VideoPlayerEXOWatchSeries.this, channelList, false);
            priceslist.setAdapter(priceListAdapter);

            priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    try {
                        // Dismissed first, so a failure later in this handler leaves no dialog
                        // open.
                        chooserDialog.dismiss();

                        // The position indexes channelList, which the price adapter was built on,
                        // so the list must not be replaced while the dialog is showing.
                        channelInfo = channelList.get(position);
                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                        bundleDao.b();

                        BundleItem checkShop = bundleDao.l(bundleId);
                        bundleDao.a();

                        // purchase right away unless a confirmation dialog is configured
                        if (!AppConfig.ZeroSettingTwo.equals("1")) {

                            // The activity is passed as both context and listener. The parameters
                            // are price c as balance, b as duration and d as disconnect_time.
                            AsyncTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", channelInfo.c}, new String[]{"duration", channelInfo.b}, new String[]{"disconnect_time", channelInfo.d});
                        } else {
                            SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                            AlertDialog.Builder builder1;
                            builder1 = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                            View view = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);


                            builder1.setView(view);
                            // This local dialog shadows the chooserDialog field, so the cancel and
                            // confirm handlers below dismiss the confirmation dialog, not the
                            // chooser that was already dismissed at the top of the click handler.
                            AlertDialog chooserDialog;
                            chooserDialog = builder1.create();

                            chooserDialog.setCanceledOnTouchOutside(true);

                            chooserDialog.show();

                            TextView icondescription = view.findViewById(R.id.icon_type_description);
                            TextView name = view.findViewById(R.id.name);

                            icondescription.setText("" + getResources().getString(R.string.ServiceName) + " " + checkShop.b + ".");

                            name.setText(R.string.watchnow_limit_reached);
                            final TextView titlee = (TextView) view.findViewById(R.id.titlee);
                            final TextView titleee = (TextView) view.findViewById(R.id.titleee);
                            final TextView titleeee = (TextView) view.findViewById(R.id.titleeee);
                            final TextView duration = (TextView) view.findViewById(R.id.duration);

                            final TextView access_once = (TextView) view.findViewById(R.id.access_once);
                            access_once.setText(getResources().getString(R.string.access_once));
                            final TextView balance = (TextView) view.findViewById(R.id.balance);
                            final TextView warning = (TextView) view.findViewById(R.id.warning);

                            RelativeLayout charging_option_relativelayout = view.findViewById(R.id.charging_option_relativelayout);

                            charging_option_relativelayout.setVisibility(View.GONE);
                            RelativeLayout autorenew_linearlayout = view.findViewById(R.id.autorenew_linearlayout);

                            TextView autorenewlabel = view.findViewById(R.id.autorenew_label);

                            SwitchCompat switch1 = view.findViewById(R.id.switch1);
                            autorenew_linearlayout.setVisibility(View.GONE);

                            switch1.setChecked(false);
                            // Only "1" hides the balance. Any other value shows it.
                            if (AppConfig.hideBalanceFlag.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }

                            final Button cancel = (Button) view.findViewById(R.id.cancel);
                            final Button confirmed = (Button) view.findViewById(R.id.confirmed);
                            final Button recharge = (Button) view.findViewById(R.id.recharge);

                            recharge.setVisibility(View.GONE);

                            // Parsing happens before any branch, so a non-numeric d or b throws
                            // NumberFormatException into the outer catch. The chooser is already
                            // dismissed by then, so the user sees no dialog at all.
                            float channels_millisec = Float.parseFloat(channelInfo.d);
                            // d is divided as seconds. For example, 5400 gives 1.5 hours and 90
                            // minutes.
                            float channels_hr = (float) (channels_millisec / 3600.0f);
                            float channels_min = (float) (channels_millisec / 60.0f);

                            String channels_min2 = String.valueOf(Math.round(channels_min));
                            // Rounds the hours to one decimal place. For example, 5000 seconds is
                            // 1.3889 hours, which becomes 14, then 1.4, shown as "1.4".
                            int channels_hr2 = Math.round(channels_hr * 10.0f);
                            double channels_hr3 = (double) channels_hr2 / 10.0;
                            String channels_hour2 = String.valueOf(channels_hr3);
                            Log.v("Service disconnect_time", "" + channels_hour2);

                            String checkduration = channelInfo.b;
                            float FL2 = Float.parseFloat(checkduration);
                            // b is treated as hours. For example, 30 becomes 1.25 days.
                            float Daysnew = (float) FL2 / 24.0f;


                            BigDecimal big = new BigDecimal(Daysnew);


                            // Casting truncates toward zero, so 1.25 becomes 1.
                            int Daysnew2 = (int) Daysnew;//just divided by 24 hours remainder is discarded to get days


                            String Daysnew3 = String.valueOf(Daysnew2);//converted Daysnew2 to string


                            // Gives the hours left over after whole days. For example, (1.25 - 1)
                            // * 24 = 6, shown as "1 days 6 hours".
                            float balance2 = (Daysnew - Daysnew2) * 24.0f;

                            // "%.0f" rounds away float noise, for example 5.9999995 to "6".
                            String balance3 = String.format("%.0f", balance2);


                            titlee.setText("" + getResources().getString(R.string.userbalance) + " ");
                            titleee.setText("" + channelInfo.c + " " + currency);

                            titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                            titleeee.setVisibility(View.GONE);


                            //Disconnect time Value is 0 - means duration value will be taken to display approriately
                            if (channelInfo.d.equals("0")) {
                                //show days and hours


                                if (Daysnew == 0) {


                                    // Only reached when d is "0". A b of zero means both values
                                    // are zero, which is shown as permanent access.
                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));

                                } else if (Daysnew < 1) {
                                    // Under one day, only hours are shown. For example, b = 12
                                    // gives 0.5 days and "12 hours".
                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + balance3 + " " + getResources().getString(R.string.hours));

                                } else if (Daysnew >= 1) {


                                    // Whole days, such as b = 48, leave balance2 at 0, so the
                                    // hours part is left off.
                                    if (balance2 > 0) {
                                        duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + Daysnew3 + " " + getResources().getString(R.string.days) + " " + balance3 + " " + getResources().getString(R.string.hours));

                                    } else {
                                        duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + Daysnew3 + " " + getResources().getString(R.string.days));

                                    }

                                }
                            }
                            //duration value 0 - take disconnect time and display it in the duration textview
                            else if (channelInfo.b.equals("0")) {
                                // Below 3600 seconds the time is shown in minutes. For example,
                                // 1800 gives "30 minutes".
                                if (channels_hr < 1) {


                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + channels_min2 + " " + getResources().getString(R.string.minutes));

                                } else {

                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + channels_hour2 + " " + getResources().getString(R.string.hours));

                                }
                            }
                            //show hours and minutes
                            else {
                                // This has the same output as the b == "0" branch. Only a d of "0"
                                // switches the display to b.
                                if (channels_hr < 1) {

                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + channels_min2 + " " + getResources().getString(R.string.minutes));

                                } else {

                                    duration.setText("" + getResources().getString(R.string.additional_disconnect_time) + " " + channels_hour2 + " " + getResources().getString(R.string.hours));

                                }

                            }
                            access_once.setVisibility(View.GONE);


                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chooserDialog.dismiss();
                                }
                            });

                            confirmed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chooserDialog.dismiss();

                                    // Reads the channelInfo field when the button is clicked, not
                                    // when the dialog was built.
                                    AsyncTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", channelInfo.c}, new String[]{"duration", channelInfo.b}, new String[]{"disconnect_time", channelInfo.d});

                                }
                            });


                        }

                    } catch (Exception e) {
                        Log.v("onItemclick", "" + e.getMessage());
                    }


                }
            });
        } else {
            ChannelUtils.showWifiConnectionDialog(VideoPlayerEXOWatchSeries.this);
        }
    }
}
