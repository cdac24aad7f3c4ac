package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundleItem;
import models.Episode;
import models.PackageType;
import models.SeriesData;
import models.SeriesEntry;
import models.ServicePrice;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener, SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    public static boolean active;
    ArrayList<SeriesEntry> seriesEntries = new ArrayList<>();
    SimpleExoPlayerView playerView;
    int castMode;
    PackageGridAdapter episodeAdapter;
    /**
     * A value of -1 means no episode has been chosen yet.
     */
    int currentIndex = -1;
    boolean isLoading = false;
    ArrayList<Episode> episodes = new ArrayList<>();
    String serviceId = "";
    boolean controlsHidden2 = false;
    SeriesData dataCache = new SeriesData();
    ArrayList<PackageType> bundleList = new ArrayList<>();
    ArrayList<ServicePrice> episodeItems = new ArrayList<>();
    DurationPricesAdapter categoryAdapter;
    AlertDialog errorDialog2;
    String currency = "";
    ArrayList<BundleItem> bundleList2 = new ArrayList<>();
    Button backButton;
    SharedPreferences preferences;
    SimpleExoPlayer player;
    String cachedSessionId;
    private DefaultTrackSelector trackSelector;
    private Boolean playWhenReady = true;
    private boolean errorOccurred;
    ImageView posterImage;
    PurchasingPackageAdapter homeAdapter;
    AnimationDrawable loadingAnimation;
    LinearLayout landscapeOverlay;
    ImageView fullscreenIcon;
    ServicePrice episodeInfo;
    Button cancelButton;
    Button captionsButton;
    Button audioButton;
    Button actionButton;

    /**
     * Builds the subscription dialog for serviceId. It loads stored prices for that service, lists
     * them, adds a row for each bundle in bundleList2, and starts or confirms a purchase when a
     * price is tapped.
     */
    void showSubscriptionDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
        View ad_layout = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        adb.setView(ad_layout);
        // The dialog is kept in a field so the bundle and price click handlers can close it before
        // they move on.
        errorDialog2 = adb.create();
        errorDialog2.setCanceledOnTouchOutside(true);
        errorDialog2.show();

        // *** get data

        PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchSeries.this);
        priceDatabase.open();
        ArrayList<ServicePrice> priceItems = priceDatabase.getPrices(serviceId);
        // The list is cleared and refilled in place, not replaced, because the adapter below and
        // the item click handler both use this same list object.
        episodeItems.clear();
        episodeItems.addAll(priceItems);
        priceDatabase.close();

        final Button subscription = (Button) ad_layout.findViewById(R.id.subscription);
        final Button package_btn = (Button) ad_layout.findViewById(R.id.package_btn);
        package_btn.setVisibility(View.GONE);
        final View subscription_view = ad_layout.findViewById(R.id.subscription_view);
        final View package_view = ad_layout.findViewById(R.id.package_view);
        final LinearLayout package_btn_linearlayout = (LinearLayout) ad_layout.findViewById(R.id.package_btn_linearlayout);
        final LinearLayout subscription_linearlayout = (LinearLayout) ad_layout.findViewById(R.id.subscription_linearlayout);
        final LinearLayout packages_linearlayout = (LinearLayout) ad_layout.findViewById(R.id.packages_linearlayout);

        TextView get_text = (TextView) ad_layout.findViewById(R.id.get_text);
        String new_text = getResources().getString(R.string.you_get);
        get_text.setText(new_text);

        packages_linearlayout.setVisibility(View.GONE);
        package_btn_linearlayout.setVisibility(View.GONE);
        subscription_linearlayout.setVisibility(View.VISIBLE);

        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
        package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
        subscription_view.setVisibility(View.GONE);
        package_view.setVisibility(View.GONE);
        final TextView dialogtitle = (TextView) ad_layout.findViewById(R.id.dialogtitle);
        package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
        ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchSeries.this);
        serviceDao.open();
        serviceDao.getServiceById(serviceId);
        serviceDao.close();
        dialogtitle.setText(getResources().getString(R.string.watchnow_limit_reached));

        //buy in a bundle
        final TextView buyinbundle = (TextView) ad_layout.findViewById(R.id.buyinbundle);
        final ListView priceslist = (ListView) ad_layout.findViewById(R.id.priceslist);
        categoryAdapter = new DurationPricesAdapter(VideoPlayerEXOWatchSeries.this, episodeItems, false);
        priceslist.setAdapter(categoryAdapter);

        if (bundleList2.size() > 0) {
            buyinbundle.setVisibility(View.GONE);
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ad_layout.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.GONE);

            final LinearLayout gallery = (LinearLayout) ad_layout.findViewById(R.id.gallery);
            // The gallery is emptied before one row per bundle is added, so rows never pile up.
            gallery.removeAllViewsInLayout();
            // reload content

            for (int ii = 0; ii < bundleList2.size(); ii++) {

                View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                final TextView bundleid = (TextView) view.findViewById(R.id.bundleid);
                // The bundle id is stored on the row's own TextView and read back on click, so
                // each row opens its own bundle and not the last one in the loop.
                bundleid.setText(bundleList2.get(ii).id);
                final TextView bundlename = (TextView) view.findViewById(R.id.bundlename);
                bundlename.setText(bundleList2.get(ii).name);
                final ImageView image = (ImageView) view.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(bundleList2.get(ii).imageUrl, image, MainActivity.imageOptions);
                gallery.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog2.dismiss();
                        Bundle params = new Bundle();
                        params.putString("bundleid", bundleid.getText().toString());
                        // The bundle screen is asked to open a subscription dialog only when this
                        // service has no stored prices at all.
                        if (episodeItems.size() <= 0) {
                            params.putString("opensubscriptiondialog", "1");
                        }
                        params.putString("service_id", serviceId);
                        Intent i = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                        i.putExtras(params);
                        startActivity(i);
                        // The player activity closes once the bundle screen has started, so
                        // returning from that screen does not resume playback here.
                        finish();
                    }

                });
            }
        } else {
            buyinbundle.setVisibility(View.GONE);
        }


        priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                errorDialog2.dismiss();
                // The tapped position indexes episodeItems directly. The adapter must therefore
                // show that list in its own order and must not filter or reorder it.
                episodeInfo = episodeItems.get(position);


                // With this setting at "1" the user must confirm the price first. With any other
                // value the purchase starts as soon as a price row is tapped.
                if (AppConfig.ZeroSettingTwo.equals("1")) {
                    getSharedPreferences(AppConfig.PreferencesName, 0);

                    AlertDialog.Builder adb = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                    View ad_layout = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    adb.setView(ad_layout);
                    // This local dialog hides the errorDialog2 field. The cancel and confirm
                    // handlers below close only this confirmation dialog; the price list dialog
                    // was already dismissed above.
                    final AlertDialog errorDialog2 = adb.create();
                    errorDialog2.setCanceledOnTouchOutside(true);
                    errorDialog2.show();

                    TextView icon_type_description = (TextView) ad_layout.findViewById(R.id.icon_type_description);
                    TextView name = (TextView) ad_layout.findViewById(R.id.name);
                    icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + icon_type_description + ".");
                    name.setText(R.string.watchnow_limit_reached);

                    TextView titlee = (TextView) ad_layout.findViewById(R.id.titlee);
                    TextView titleee = (TextView) ad_layout.findViewById(R.id.titleee);
                    TextView titleeee = (TextView) ad_layout.findViewById(R.id.titleeee);
                    TextView duration = (TextView) ad_layout.findViewById(R.id.duration);
                    final TextView access_once = (TextView) ad_layout.findViewById(R.id.access_once);
                    access_once.setText(getResources().getString(R.string.access_once));
                    TextView balance = (TextView) ad_layout.findViewById(R.id.balance);
                    TextView warning = (TextView) ad_layout.findViewById(R.id.warning);

                    RelativeLayout charging_option_relativelayout = (RelativeLayout) ad_layout.findViewById(R.id.charging_option_relativelayout);

                    final RelativeLayout autorenew_linearlayout = (RelativeLayout) ad_layout.findViewById(R.id.autorenew_linearlayout);
                    final TextView autorenew_label = (TextView) ad_layout.findViewById(R.id.autorenew_label);
                    final SwitchCompat simpleSwitch = (SwitchCompat) ad_layout.findViewById(R.id.switch1);

                    charging_option_relativelayout.setVisibility(View.GONE);

                    autorenew_linearlayout.setVisibility(View.GONE);
                    simpleSwitch.setChecked(false);

                    if (AppConfig.HideBalance.equals("1")) {
                        balance.setVisibility(View.GONE);
                    } else {
                        balance.setVisibility(View.VISIBLE);
                    }


                    Button cancel = (Button) ad_layout.findViewById(R.id.cancel);
                    Button confirmed = (Button) ad_layout.findViewById(R.id.confirmed);
                    Button recharge = (Button) ad_layout.findViewById(R.id.recharge);

                    recharge.setVisibility(View.GONE);

                    // Disconnect time is read as seconds. For example, "5400" gives 1.5 hours,
                    // disconnect_time_min = "90" and disconnect_time_hours_final = "1.5", rounded
                    // to one decimal. A null or non-numeric value throws here, inside the click
                    // handler, and nothing catches it.
                    float disconnect_time_sec = Float.parseFloat(episodeInfo.disconnectTime);
                    float disconnect_time_hours = disconnect_time_sec / 3600;
                    String disconnect_time_min = String.valueOf(Math.round(disconnect_time_sec / 60));
                    String disconnect_time_hours_final = String.valueOf((double) Math.round(disconnect_time_hours * 10) / 10);

                    Log.v("Service disconnect_time", "" + disconnect_time_hours_final);
                    // Duration is treated as hours and split into whole days plus leftover hours.
                    // For example, "36" gives duration2 = 1.5, number = "1" and duration3 = 12,
                    // shown as "1 days 12 hours". A value of zero means permanent access.
                    float duration2 = (Float.parseFloat(episodeInfo.duration)) / 24;
                    new BigDecimal(duration2);
                    int intValue = (int) (duration2);
                    String number = String.valueOf(intValue);
                    float duration3 = (duration2 - intValue) * 24;
                    // "%.0f" rounds rather than truncates, so 11.6 leftover hours shows as "12".
                    // The format follows the default locale.
                    String number_hours = String.format("%.0f", duration3);

                    String new_text = getResources().getString(R.string.userbalance);
                    titlee.setText(new_text + " ");
                    titleee.setText(episodeInfo.price + " " + currency);
                    String new_title = getResources().getString(R.string.one_time_access);
                    titleeee.setText(" " + new_title);
                    titleeee.setVisibility(View.GONE);
                    // This is a plain string comparison. Only the exact text "0" counts as having
                    // no disconnect time, so "0.0" takes the disconnect-time branch.
                    if (episodeInfo.disconnectTime.equals("0")) {
                        if (duration2 == 0) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                        } else if (duration2 < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + number_hours + " " + getResources().getString(R.string.hours));
                        } else if (duration2 >= 1) {
                            if (duration3 > 0) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + number + " " + getResources().getString(R.string.days) + " " + number_hours + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + number + " " + getResources().getString(R.string.days));
                            }
                        }
                    } else {

                        if (episodeInfo.duration.equals("0")) {
                            // Under one hour the time is shown in whole minutes, so "1800" seconds
                            // shows as "30 minutes". From one hour up it is shown in hours with
                            // one decimal.
                            if (disconnect_time_hours < 1) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_min + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_hours_final + " " + getResources().getString(R.string.hours));
                            }
                        } else {
                            if (disconnect_time_hours < 1) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_min + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_hours_final + " " + getResources().getString(R.string.hours));
                            }
                        }

                    }
                    access_once.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog2.dismiss();
                        }
                    });
                    confirmed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog2.dismiss();
                            MakeServicePurchaseTask listTask = new MakeServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);
                            // Arguments are sent as key and value pairs, and the price is sent
                            // under the "balance" key. All four values come from the price row
                            // that was tapped.
                            listTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration}, new String[]{"balance", episodeInfo.price}, new String[]{"disconnect_time", episodeInfo.disconnectTime});
                        }
                    });

                } else {
                    MakeServicePurchaseTask listTask = new MakeServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);
                    listTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration}, new String[]{"balance", episodeInfo.price}, new String[]{"disconnect_time", episodeInfo.disconnectTime});
                }

            }
        });


    }

    public void hideLandscapeOverlay() {
        try {
            // Controls stay as they are while content is loading.
            if (isLoading == false) {
                controlsHidden2 = true;
                playerView.hideController();
                landscapeOverlay.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);
                showControls2();
            }
        } catch (Exception ex) {
            Log.v("LandscapeChannels Ex", "" + ex.getMessage());
        }
    }

    // restore track selections
    public void restoreTrackSelection() {
        try {
            // Re-applies track overrides kept in static fields of TrackSelectionDialog. Each
            // override is applied only when its stored renderer index matches the slot this code
            // expects: captions 2, audio 1, quality 0. Nothing is applied until a track selector
            // has been stored.
            if (TrackSelectionDialog.trackSelector != null) {
                if (TrackSelectionDialog.captionRenderer == 2) {
                    TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex,
                            TrackSelectionDialog.captionTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);
                }
                if (TrackSelectionDialog.audioRenderer == 1) {
                    TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex,
                            TrackSelectionDialog.audioTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);
                }
                if (TrackSelectionDialog.qualityRenderer == 0) {
                    TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex,
                            TrackSelectionDialog.qualityTrackIndex);
                    TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);
                }
            }
        } catch (Exception ex) {
            Log.v("RestorePlayerSelect Ex", "" + ex.getMessage());
        }


    }

    @SuppressLint("InflateParams")
    void playChannelAt(int index, long position) {
        playWhenReady = true;
        currentIndex = index;

        // The old player is released before setLocale is called with the new episode's URL.
        releasePlayer();
        setLocale(episodes.get(currentIndex).url);

        Log.v("resume channel index", "index: " + currentIndex);

        // The seek goes to whatever player exists once setLocale returns. If there is none, the
        // position is dropped.
        if (player != null) {
            player.seekTo(position);
        }

    }

    /**
     * Stores the name of the current episode for later use. While currentIndex is still -1 the
     * lookup throws, the exception is logged, and nothing is saved.
     */
    public void saveLastChannelName() {
        try {
            preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
            SharedPreferences.Editor editZor = preferences.edit();
            editZor.putString("lastchannelnameSeries", episodes.get(currentIndex).name);
            // apply writes to disk in the background, so the call returns before the value is
            // stored.
            editZor.apply();
        } catch (Exception ex) {
            Log.v("SavingChannelIndex Ex", "" + ex.getMessage());
        }
    }
}
