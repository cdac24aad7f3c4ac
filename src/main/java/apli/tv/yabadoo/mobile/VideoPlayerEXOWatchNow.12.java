package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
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
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundleItem;
import models.ServiceItem;
import models.ServicePrice;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Player activity built on ExoPlayer. It also shows the dialog offered when the watch-now limit is
 * reached, for the service in serviceId.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, ResponseListener,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {

    //Views for Exo Player
    LinearLayout controlsLayout2, bottomControls, overlayLayout2, errorLayout;
    ImageButton backButton2;
    RelativeLayout overlayLayout3;
    TextView titleText;
    ImageView rightArrow, leftArrow;

    Button pauseButton, cancelButton;
    SimpleExoPlayerView playerView;


    Toast toast;
    AlertDialog castDialog;

    int currentIndex = 0;
    private int displayMode = 2;
    double savedPosition;

    boolean controlsLocked = false, channelLoaded = false, chatPending = false;
    /**
     * This must match a service id in the local database. Prices, the service lookup and the
     * purchase request are all keyed by it.
     */
    String serviceId = "";

    CountDownTimer countDownTimer;


/*Subscriptions Dialog*/
    ArrayList<ServicePrice> chatUsers = new ArrayList<>();
    DurationPricesAdapter priceAdapter;
    ServicePrice planItem;
    boolean autoplayEnabled = false;
    /**
     * Empty defaults keep the text built from these fields, such as the price with its currency,
     * free of "null".
     */
    String balanceText = "", lastUrl = "", currency = "";
    ArrayList<BundleItem> bundles = new ArrayList<>();
    String statusText = "";

    /**
     * Builds the "watch now limit reached" dialog. It lists this service's prices from the local
     * price database, adds a row for each bundle, and leads to a purchase or to the bundle screen.
     */
    void showLimitReachedDialog() {

        // The field is about to be replaced. Dismissing here means an earlier dialog is not left
        // on screen after its reference is lost.
        if (castDialog != null && castDialog.isShowing()) {
            castDialog.dismiss();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
        final View layout = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(layout);
        castDialog = builder.create();
        // Touches outside do not close this dialog. The back key can still cancel it, because
        // cancelable is left at its default.
        castDialog.setCanceledOnTouchOutside(false);
        castDialog.show();

        final ArrayList<ServicePrice> listData = new ArrayList<ServicePrice>();
        final ArrayList<BundleItem> bundleData = new ArrayList<BundleItem>();

        final PriceDatabase priceData = new PriceDatabase(VideoPlayerEXOWatchNow.this);
        priceData.open();
        // chatUsers is refilled in place because the adapter built below and the item click both
        // index into it. Clearing it first stops prices from an earlier showing from piling up.
        final ArrayList<ServicePrice> listData2 = priceData.getServicePrices(serviceId);
        chatUsers.clear();
        chatUsers.addAll(listData2);
        priceData.close();


        final Button subscription = (Button) layout.findViewById(R.id.subscription);
        final Button packages = (Button) layout.findViewById(R.id.package_btn);
        packages.setVisibility(View.GONE);
        final View subscription_view = (View) layout.findViewById(R.id.subscription_view);
        final View package_view = (View) layout.findViewById(R.id.package_view);
        final LinearLayout packagetabView = (LinearLayout) layout.findViewById(R.id.package_btn_linearlayout);
        final LinearLayout subscriptiontabView = (LinearLayout) layout.findViewById(R.id.subscription_linearlayout);


        final LinearLayout package_linearlayout = (LinearLayout) layout.findViewById(R.id.packages_linearlayout);

        TextView get_text = (TextView) layout.findViewById(R.id.get_text);

        get_text.setText(getResources().getString(R.string.you_get));

        package_linearlayout.setVisibility(View.GONE);
        packagetabView.setVisibility(View.GONE);
        subscriptiontabView.setVisibility(View.VISIBLE);

        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.white));
        packages.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.grey));

        subscription_view.setVisibility(View.VISIBLE);
        package_view.setVisibility(View.GONE);

        package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.background_primary));

        final ServiceDao sd_2 = new ServiceDao(VideoPlayerEXOWatchNow.this);
        sd_2.open();
        // The service is read once, while the dialog is built. The confirmation text uses this
        // same object later.
        ServiceItem service = sd_2.getService(serviceId);
        sd_2.close();


        TextView dialogtitle = (TextView) layout.findViewById(R.id.dialogtitle);
        dialogtitle.setText(getResources().getString(R.string.watchnow_limit_reached));

        final TextView bundles_txt = (TextView) layout.findViewById(R.id.buyinbundle);

        final ListView dialogList = (ListView) layout.findViewById(R.id.priceslist);
        priceAdapter = new DurationPricesAdapter(VideoPlayerEXOWatchNow.this, chatUsers, false);
        dialogList.setAdapter(priceAdapter);

        if (bundles.size() > 0) {

            bundles_txt.setVisibility(View.GONE);

            HorizontalScrollView horizotalScroll = (HorizontalScrollView) layout.findViewById(R.id.horizontalscrollview);
            horizotalScroll.setVisibility(View.GONE);
            final LinearLayout gallery = (LinearLayout) layout.findViewById(R.id.gallery);
            // Rows from an earlier showing are removed before the current bundles are added.
            gallery.removeAllViewsInLayout();

            for (int i = 0; i < bundles.size(); i++) {
                View newView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                final TextView bundleId = (TextView) newView.findViewById(R.id.bundleid);
                bundleId.setText(bundles.get(i).id);
                TextView bundleName = (TextView) newView.findViewById(R.id.bundlename);
                bundleName.setText(bundles.get(i).name);
                ImageView bundleButton = (ImageView) newView.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(bundles.get(i).imageUrl, bundleButton,
                        MainActivity.imageOptions);

                gallery.addView(newView);
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rowView) {

                        try {

                            // The dialog is dismissed before the activity finishes, so its window
                            // does not outlive the activity.
                            castDialog.dismiss();

                            Bundle bundle = new Bundle();
                            // The bundle id is read back from the row's own TextView. The "1" asks
                            // the next screen to open its subscription dialog.
                            bundle.putString("bundleid", bundleId.getText().toString());
                            bundle.putString("opensubscriptiondialog", "1");
                            bundle.putString("service_id", serviceId);
                            Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing the player means going back from the bundle screen does
                            // not return to this playback.
                            VideoPlayerEXOWatchNow.this.finish();

                        } catch (Exception ex) {
                            Log.v("rowView", "" + ex.getMessage());
                        }
                    }
                });
            }
        } else {
            bundles_txt.setVisibility(View.GONE);

        }


        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                castDialog.dismiss();
                // planItem is a field, not a local. The confirm button reads it later, so it
                // always sends the plan picked most recently. The position indexes chatUsers,
                // which is the list the adapter shows.
                planItem = chatUsers.get(i);


                // When this flag is "1", a confirmation dialog comes first. Otherwise, tapping a
                // price starts the purchase at once.
                if (PreferenceKeys.CountryIndexTwo.equals("1")) {

                    getSharedPreferences(PreferenceKeys.PreferencesName, 0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                    final View layout = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    builder.setView(layout);

                    final AlertDialog alertDialog = builder.create();
                    // Unlike the limit dialog, the confirmation closes on an outside touch, and no
                    // purchase is made.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                    TextView iconTypeDesc = (TextView) layout.findViewById(R.id.icon_type_description);
                    TextView content_name = (TextView) layout.findViewById(R.id.name);
                    iconTypeDesc.setText(getResources().getString(R.string.ServiceName) + " " + service.name + ".");
                    content_name.setText(R.string.watchnow_limit_reached);

                    TextView title_text_balance = (TextView) layout.findViewById(R.id.titlee);
                    TextView title_text_userbalance = (TextView) layout.findViewById(R.id.titleee);
                    TextView title_text_onetime = (TextView) layout.findViewById(R.id.titleeee);
                    TextView txt_duration = (TextView) layout.findViewById(R.id.duration);
                    TextView txt_once = (TextView) layout.findViewById(R.id.access_once);
                    txt_once.setText(getResources().getString(R.string.access_once));
                    TextView txt_balance = (TextView) layout.findViewById(R.id.balance);
                    TextView warning = (TextView) layout.findViewById(R.id.warning);

                    RelativeLayout charging_relativelayout = (RelativeLayout) layout
                            .findViewById(R.id.charging_option_relativelayout);
                    charging_relativelayout.setVisibility(View.GONE);

                    RelativeLayout autorenew_relativelayout = (RelativeLayout) layout.findViewById(R.id.autorenew_linearlayout);
                    TextView autorenew_txt = (TextView) layout.findViewById(R.id.autorenew_label);
                    SwitchCompat autorenew_switch = (SwitchCompat) layout.findViewById(R.id.switch1);

                    autorenew_relativelayout.setVisibility(View.VISIBLE);
                    // The switch starts off and its state is never read. is_renew always comes
                    // from the plan.
                    autorenew_switch.setChecked(false);

                    // A flag value of "1" hides the balance line. Any other value shows it.
                    if (PreferenceKeys.HideBalanceFlag.equals("1")) {
                        txt_balance.setVisibility(View.GONE);
                    } else {
                        txt_balance.setVisibility(View.VISIBLE);
                    }


                    Button cancel = (Button) layout.findViewById(R.id.cancel);
                    Button confirm = (Button) layout.findViewById(R.id.confirmed);
                    Button recharge = (Button) layout.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    float dur_hrs = 0.0f;

                    // disconnectTime must be a plain number of seconds, because this parse is not
                    // guarded and runs inside the click handler. For example, "5400" gives dur_hrs
                    // 1.5, disconnect_minutes "90" and disconnect_hours "1.5".
                    float disconnect_time_seconds = Float.parseFloat(planItem.disconnectTime);
                    dur_hrs = (disconnect_time_seconds / 3600.0f);
                    String disconnect_minutes = String.valueOf(Math.round(disconnect_time_seconds / 60.0f));
                    // Rounds to one decimal place by scaling up, rounding and scaling back. For
                    // example, 1.25 hours becomes 12.5, rounds to 13 and shows as "1.3".
                    String disconnect_hours = String.valueOf(Math.round(dur_hrs * 10) / 10.0);

                    Log.v("Service disconnect_time", "" + disconnect_hours);

                    // duration is given in hours; split it into whole days and remaining hours
                    float dur_days = (Float.parseFloat(planItem.duration) / 24.0f);
                    BigDecimal activationDays = new BigDecimal(dur_days);

                    // The cast truncates toward zero, so the leftover becomes hours. For example,
                    // duration "36" gives dur_days 1.5, duration_Days 1 and dur_rest_hrs 12, shown
                    // as "1 days 12 hours".
                    int duration_Days = (int) dur_days;
                    String duration_Days_txt = String.valueOf(duration_Days);

                    float dur_rest_hrs = (dur_days - duration_Days) * 24;
                    // This formats in the default locale and rounds to a whole number of hours.
                    // For example, duration "24.25" leaves a rest of 0.25, which prints as "0"
                    // hours after the day count.
                    String duration_hrs_txt = String.format("%.0f", dur_rest_hrs);

                    title_text_balance.setText(getResources().getString(R.string.userbalance) + " ");
                    title_text_userbalance.setText(planItem.price + " " + currency);
                    title_text_onetime.setText(" " + getResources().getString(R.string.one_time_access));
                    title_text_onetime.setVisibility(View.GONE);


                    // This is an exact string comparison. Values like "0.0" do not match, so they
                    // take the disconnect-time branch and show minutes or hours from the parsed
                    // seconds.
                    if (planItem.disconnectTime.equals("0")) {

                        // A zero duration together with a zero disconnect time is shown as
                        // permanent access.
                        if (dur_days == 0) {
                            txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                    + getResources().getString(R.string.permanent_access));
                        } else if (dur_days < 1) {
                            txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                    + duration_hrs_txt + " " + getResources().getString(R.string.hours));
                        } else if (dur_days >= 1) {
                            if (dur_rest_hrs > 0) {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + duration_Days_txt + " " + getResources().getString(R.string.days) + " "
                                        + duration_hrs_txt + " " + getResources().getString(R.string.hours));
                            } else {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + duration_Days_txt + " " + getResources().getString(R.string.days));
                            }
                        }
                    } else {
                        // When a disconnect time is set, the text depends only on it. Both
                        // branches below choose between minutes (under 1 hour) and hours with one
                        // decimal place.
                        if (planItem.duration.equals("0")) {
                            if (dur_hrs < 1) {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_minutes + " " + getResources().getString(R.string.minutes));
                            } else {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_hours + " " + getResources().getString(R.string.hours));
                            }
                        } else {
                            if (dur_hrs < 1) {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_minutes + " " + getResources().getString(R.string.minutes));
                            }else {
                                txt_duration.setText(getResources().getString(R.string.additional_disconnect_time) + " "
                                        + disconnect_hours + " " + getResources().getString(R.string.hours));
                            }
                        }
                    }


                    txt_once.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                            // Each array is a name/value pair. The direct path below sends the
                            // same five pairs, so the two calls must be changed together.
                            new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId)
                                    .execute(new String[]{"service_id", serviceId},
                                            new String[]{"duration", planItem.duration},
                                            new String[]{"balance", planItem.price},
                                            new String[]{"disconnect_time", planItem.disconnectTime},
                                            new String[]{"is_renew", planItem.isRenew});

                        }
                    });
                } else {

                    new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId)
                            .execute(new String[]{"service_id", serviceId},
                                    new String[]{"duration", planItem.duration},
                                    new String[]{"balance", planItem.price},
                                    new String[]{"disconnect_time", planItem.disconnectTime},
                                    new String[]{"is_renew", planItem.isRenew});

                }
            }
        });
    }


    /**
     * Only acts in landscape. It hides the on-screen controls and arrows, then does nothing more
     * while chatPending is set.
     */
    public void onLandscapeOrientation() {
        try {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // The keyboard is kept hidden while in landscape.
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                controlsLayout2.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
                overlayLayout2.setVisibility(View.GONE);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);


                if (!chatPending) {
                    if (channelLoaded) {
                        // Once a channel is loaded, only the loading views are cleared and the
                        // channel list is not shown.
                        hideLoadingViews();
                    } else {
                        // autoplayEnabled acts as a one-shot guard here. The controller is hidden
                        // only the first time landscape is entered with no channel loaded.
                        if (autoplayEnabled == false) {
                            autoplayEnabled = true;
                            playerView.hideController();
                        }

                        showChannelList();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is only logged. The steps after the failing one are skipped.
            Log.v("OpenLandscape Ex",""+ ex.getMessage());
        }
    }


}
