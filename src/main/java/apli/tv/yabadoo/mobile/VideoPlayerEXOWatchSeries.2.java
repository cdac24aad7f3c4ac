package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import apli.tv.yabadoo.servercalls.WatchVodTask;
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
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own listener for player, renderer, media-source, cast-session and
 * server-task callbacks. Results of the purchase and watch tasks started here come back to this
 * instance.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity
        implements
        SurfaceHolder.Callback
        , QuadStringResultListener
        , SwipeListener
        , ResponseListener
        , PlaybackControlView.VisibilityListener
        , SimpleExoPlayer.VideoListener
        , ExoPlayer.EventListener
        , AudioRendererEventListener
        , VideoRendererEventListener
        , MetadataRenderer.Output
        , AdaptiveMediaSourceEventListener
        , ExtractorMediaSource.EventListener
        , CastStateListener
        , SessionManagerListener<Session>
        , PlayerForwardPreviousInterface
{

    public static boolean isRunning;
    AnimationDrawable loadingAnimation;
    DurationPricesAdapter categoryAdapter;
    AlertDialog errorDialog2;
    private int playbackState;
    LinearLayout bottomLayout;
    ImageView posterImage;
    Button nextButton;
    String currentUrl;
    PurchasingPackageAdapter homeAdapter;
    PackageGridAdapter adapter;
    private Locale locale;
    private boolean playWhenReady;
    private DefaultTrackSelector trackSelector;
    PricesDurationAdapter pricesAdapter;
    int mode;
    /**
     * The price row chosen last in the subscription list. The confirm handler reads it at tap
     * time.
     */
    ServicePrice episodeInfo;
    private TextView debugTextView;
    private boolean errorOccurred;
    /**
     * The package shown in the purchase pane. The buy and confirm handlers read it when tapped, so
     * a later selection changes what is bought.
     */
    PackageItem selectedPackage;
    private boolean controlsShown;
    private Uri videoUri;
    private String accessToken;
    String cachedSessionId;
    LinearLayout contentLayout;
    TextView dialogTitle;
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    private int connectionRetries = 2;
    int currentIndex = -1;
    ArrayList<String> channelNames = new ArrayList<>();
    boolean controlsHidden = false;
    String serviceId = "";
    String videoId = "";
    int pendingTaskCount = 0;
    /**
     * Replaced by the service row each time the purchase dialog is built.
     */
    ServiceItem dataCache =  new ServiceItem();
    boolean isLoading = false;
    String accountId = "";
    String videoName  ="";
    ArrayList<PackageType> bundleList = new ArrayList<>();
    ArrayList<ServicePrice> episodeItems = new ArrayList<>();
    /**
     * Holds either the owned packages or the packages available to buy, depending on what the
     * purchase dialog found.
     */
    ArrayList<PackageItem> ownedPackages = new ArrayList<>();
    ArrayList<PackageItem> channelItems = new ArrayList<>();
    ArrayList<PackageItem> packageList = new ArrayList<>();
    String currency = "";
    /**
     * One-shot flag. When set, the next owned-package path opens the player and skips the
     * active-package check, then clears the flag.
     */
    boolean isLive = false;
    /**
     * When non-empty, the purchase dialog shows clickable bundle tiles that lead to the bundle
     * screen.
     */
    ArrayList<BundleItem> bundleList2 = new ArrayList<>();

    // Shows the dialog for buying a subscription to the current service or one of its packages.
    private void showPackageDialog(final boolean isDialogErrorShow, final boolean secondaryFlag) {

        // Everything below runs inside one try. Any exception, for example from a missing service
        // row or an unparsable duration, is only logged, and the dialog stays in whatever state it
        // had reached.
        try {
            // Without a network no database is opened and no dialog is built. Only the wifi dialog
            // is shown.
            if (!AppDialogs.isNetworkAvailable(VideoPlayerEXOWatchSeries.this))
            {
                AppDialogs.showWifiConnectionDialog(VideoPlayerEXOWatchSeries.this);
                return;
            }
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
            alertDialog.setView(dialogView);
            // The dialog is shown before its views are filled. Everything below changes a layout
            // that is already visible.
            final AlertDialog errorDialog = alertDialog.create();
            errorDialog.show();

            VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            videoDatabase.open();

            ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchSeries.this);
            serviceDao.open();
            // dataCache is replaced by this service's row. Its type selects the title wording and
            // which packages are listed, and its name appears in the service purchase dialog.
            dataCache = serviceDao.getServiceById(serviceId);

            serviceDao.close();
            ArrayList<VideoItem> videoItems = videoDatabase.getVideosByService(serviceId);
            VodPackageDao packageDetailsDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
            packageDetailsDao.open();
            ArrayList<PackageItem> pkgItem = packageDetailsDao.getAllPackages();

            TextView get_text = (TextView) dialogView.findViewById(R.id.get_text);

            final Button package_btn = (Button) dialogView.findViewById(R.id.package_btn);
            final Button subscription_btn = (Button) dialogView.findViewById(R.id.subscription);
            final View subscription_view = (View) dialogView.findViewById(R.id.subscription_view);
            final View package_view = (View) dialogView.findViewById(R.id.package_view);
            final LinearLayout package_btn_linear_layout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout subscription_btn_linear_layout = (LinearLayout) dialogView.findViewById(R.id.subscription_btn_linearlayout);
            final LinearLayout subscriptionLinearLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout packagesLinearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);

            get_text.setText(getResources().getString(R.string.you_get));
            packagesLinearlayout.setVisibility(View.GONE);
            subscription_view.setVisibility(View.GONE);
            subscription_btn.setTextColor(ContextCompat.getColor(this, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));

            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.VISIBLE);
            package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // currentUrl must be set before this method runs, because equals is called on it
            // directly. "0" hides the package tab and views.
            if (currentUrl.equals("0")) {
                package_btn_linear_layout.setVisibility(View.GONE);
                subscription_view.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.GONE);
            }

            final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogtitle);
            // The title starts with the "or" wording only when any package exists, because a
            // package option is then offered next to the subscription. Types "0" to "3" pick
            // clips, movies, episodes or plays. Any other type keeps the title from the layout.
            // For example, type "2" with 12 videos gives "... 12 episodes".
            if (pkgItem.size() > 0) {
                if ((dataCache.type).equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.clips));
                }
                if ((dataCache.type).equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.movies));
                }
                if ((dataCache.type).equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.episodes));
                }
                if ((dataCache.type).equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.plays));
                }
            } else {
                if ((dataCache.type).equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.clips));
                }
                if ((dataCache.type).equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.movies));
                }
                if ((dataCache.type).equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.episodes));
                }
                if ((dataCache.type).equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems.size() + " " + getResources().getString(R.string.plays));
                }
            }
            // The video database stays open until the title has used the video count.
            videoDatabase.close();
            final TextView buy_in_bundle_tv = (TextView) dialogView.findViewById(R.id.buyinbundle);
            buy_in_bundle_tv.setVisibility(View.GONE);

            final ListView priceListView = (ListView) dialogView.findViewById(R.id.priceslist);
            final TextView titleTextView = (TextView) dialogView.findViewById(R.id.packagetitle);
            titleTextView.setText(getResources().getString(R.string.purchased_packages));
            final HorizontalListView pkgListView = (HorizontalListView) dialogView.findViewById(R.id.packagelist);
            final LinearLayout packageLayoutClicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_clicked);

            final LinearLayout packageLayoutNotClicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView episodeGridView = (GridView) dialogView.findViewById(R.id.packages_gridview);
            final TextView durationTextView = (TextView) dialogView.findViewById(R.id.duration);
            final Button buy = (Button) dialogView.findViewById(R.id.buy);

            packageLayoutNotClicked.setVisibility(View.VISIBLE);
            packageLayoutClicked.setVisibility(View.GONE);

            PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchSeries.this);
            priceDatabase.open();
            ArrayList<ServicePrice> prices = priceDatabase.getPricesByService(serviceId);
            // episodeItems holds this service's price options. It backs the price list and decides
            // the strip and tab layout below.
            episodeItems.clear();
            episodeItems.addAll(prices);
            packageList = packageDetailsDao.getOwnedPackages(dataCache.type);
            channelItems.clear();
            // Clearing before reassigning empties the previous list object, which may still be
            // shared.
            channelItems = packageDetailsDao.getActivePackages(dataCache.type);

            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout horizontallinearLayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
            horizontallinearLayout.removeAllViewsInLayout();
            // The horizontal strip has four cases. With prices and bundles, it shows clickable
            // bundle tiles. With prices but no bundles, it shows non-clickable tiles of the
            // service's videos. Without prices, it shows clickable bundle tiles, and the strip is
            // empty when there are no bundles. The caption text differs between the price and
            // no-price cases.
            if (episodeItems.size() > 0) {
                if (bundleList2.size() > 0) {
                    buy_in_bundle_tv.setVisibility(View.VISIBLE);
                    buy_in_bundle_tv.setText(getResources().getString(R.string.buyinbundle));
                    for (int b = 0; b < bundleList2.size(); b++) {
                        LayoutInflater start_layout_inflate = getLayoutInflater();
                        View start_layout = start_layout_inflate.inflate(R.layout.shopservicesbundleitemnew, null);

                        final TextView bundle_id = (TextView) start_layout.findViewById(R.id.bundleid);
                        bundle_id.setText(bundleList2.get(b).id);

                        final TextView bundle_name = (TextView) start_layout.findViewById(R.id.bundlename);
                        bundle_name.setText(bundleList2.get(b).name);
                        final ImageView bundle_button = (ImageView) start_layout.findViewById(R.id.bundlebutton);

                        MainActivity.imageLoader.displayImage((bundleList2.get(b).imageUrl), bundle_button, MainActivity.imageOptions);

                        horizontallinearLayout.addView(start_layout);

                        // Tapping a bundle closes this dialog and opens the bundle screen with
                        // this service id. finish() then closes the player, so the bundle screen
                        // replaces it instead of sitting on top of it.
                        start_layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                errorDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("bundleid", bundle_id.getText().toString());

                                bundle.putString("opensubscriptiondialog", "1");

                                bundle.putString("service_id", serviceId);

                                Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                                intent.putExtras(bundle);

                                startActivityForResult(intent, 4000);
                                finish();
                            }
                        });
                    }
                } else {
                    buy_in_bundle_tv.setVisibility(View.GONE);
                    // These video tiles get no click listener. They only preview what the
                    // subscription gives access to.
                    for (int b = 0; b < videoItems.size(); b++) {
                        LayoutInflater start_layout_inflate = getLayoutInflater();
                        View start_layout = start_layout_inflate.inflate(R.layout.shopservicesbundleitemnew, null);
                        final TextView bundle_id = (TextView) start_layout.findViewById(R.id.bundleid);
                        bundle_id.setText(videoItems.get(b).id);

                        final TextView bundle_name = (TextView) start_layout.findViewById(R.id.bundlename);
                        bundle_name.setText(videoItems.get(b).name);
                        final ImageView bundle_button = (ImageView) start_layout.findViewById(R.id.bundlebutton);

                        MainActivity.imageLoader.displayImage((videoItems.get(b).imageUrl), bundle_button, MainActivity.imageOptions);
                        horizontallinearLayout.addView(start_layout);
                    }
                }
            } else {
                if (bundleList2.size() > 0) {
                    buy_in_bundle_tv.setVisibility(View.VISIBLE);
                    buy_in_bundle_tv.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
                } else {
                    buy_in_bundle_tv.setVisibility(View.GONE);
                }
                for (int b = 0; b < bundleList2.size(); b++) {
                    LayoutInflater start_layout_inflate = getLayoutInflater();
                    View start_layout = start_layout_inflate.inflate(R.layout.shopservicesbundleitemnew, null);

                    final TextView bundle_id = (TextView) start_layout.findViewById(R.id.bundleid);
                    bundle_id.setText(bundleList2.get(b).id);

                    final TextView bundle_name = (TextView) start_layout.findViewById(R.id.bundlename);
                    bundle_name.setText(bundleList2.get(b).name);
                    final ImageView bundle_button = (ImageView) start_layout.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.displayImage((bundleList2.get(b).imageUrl), bundle_button, MainActivity.imageOptions);

                    horizontallinearLayout.addView(start_layout);

                    start_layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            errorDialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("bundleid", bundle_id.getText().toString());

                            // The bundle screen is asked to open its subscription dialog only when
                            // this service has no direct price options. episodeItems is read at
                            // click time, not when the tile is built.
                            if (episodeItems.size() <= 0) {
                                bundle.putString("opensubscriptiondialog", "1");
                            }

                            bundle.putString("service_id", serviceId);

                            Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundle);

                            startActivityForResult(intent, 4000);
                            finish();
                        }
                    });
                }
            }
            boolean isPackageClick = false;
            // packageList first holds the owned packages of this type. If any exist, the dialog
            // switches to the owned view and hides the bundle strip, price list and title.
            // Otherwise it is reloaded with the packages available to buy.
            if (packageList.size() > 0) {
                horizontalScrollView.setVisibility(View.GONE);
                titleTextView.setText(getResources().getString(R.string.owenedpackages));
                priceListView.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);
                ownedPackages.clear();
                packageList = packageDetailsDao.getOwnedPackages(dataCache.type);
                channelItems.clear();
                channelItems = packageDetailsDao.getActivePackages(dataCache.type);
            } else {
                titleTextView.setText(getResources().getString(R.string.purchased_packages));
                horizontalScrollView.setVisibility(View.VISIBLE);
                ownedPackages.clear();
                packageList = packageDetailsDao.getAvailablePackages(dataCache.type);
                channelItems.clear();
                channelItems = packageDetailsDao.getActivePackages(dataCache.type);
                isPackageClick = true;
            }

            // No packages at all, owned or available. The package tab is hidden and the
            // subscription tab is styled as the only choice.
            if (packageList.size() <= 0) {
                package_btn_linear_layout.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.GONE);
                subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                subscription_view.setVisibility(View.VISIBLE);
                package_view.setVisibility(View.GONE);
                package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }
            packageDetailsDao.close();
            // isDialogErrorShow is passed unchanged to the price adapter.
            categoryAdapter = new DurationPricesAdapter(this, episodeItems, isDialogErrorShow);
            priceListView.setAdapter(categoryAdapter);
            // From here on ownedPackages holds whichever list was chosen above: the owned
            // packages, or the packages available to buy when none is owned. The adapters, tab
            // handlers and item clicks all index into it.
            ownedPackages.addAll(packageList);

            // isPackageClick is true only when the user owns no package of this service type, so
            // the list offers packages to buy. Otherwise the dialog is dismissed at once and
            // playback starts through openVideoPlayer. The listeners below are still attached to
            // the dismissed dialog.
            if (isPackageClick) {
                homeAdapter = new PurchasingPackageAdapter(this, ownedPackages, isPackageClick);
                pkgListView.setAdapter(homeAdapter);
            } else {
                errorDialog.dismiss();
                openVideoPlayer();

                // isLive is a one-shot flag. It is reset here so that only this call skips the
                // active-package check after opening the player.
                if (isLive) {
                    isLive = false;
                    return;
                }

                // channelItems holds the active packages of this service type. It decides whether
                // playback goes through a package or through the no-active-package path.
                if (channelItems.size() > 0) {
                    startPackagePlayback();
                } else {
                    handleNoActivePackage();
                }
            }
            final LinearLayout package_linear_layoutfinal = packagesLinearlayout;

            final View subscription_tv_final = subscription_view;
            final View package_tv_final = package_view;

            final AlertDialog dialogfinal = errorDialog;
            final boolean isPackageClickFinal = isPackageClick;
            // The two tab buttons disable whichever one is active, so the current tab cannot be
            // clicked again. The subscription tab starts as the active one.
            subscription_btn.setEnabled(false);
            subscription_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    package_btn.setEnabled(true);
                    subscription_btn.setEnabled(false);
                    subscriptionLinearLayout.setVisibility(View.VISIBLE);
                    package_linear_layoutfinal.setVisibility(View.GONE);
                    subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                    package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                    subscription_tv_final.setVisibility(View.GONE);
                    package_tv_final.setVisibility(View.VISIBLE);
                    package_tv_final.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
                    categoryAdapter.notifyDataSetChanged();
                }
            });

            // Switching to the package tab rebuilds the adapter and the purchase pane for the
            // first package each time it is opened.
            package_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    package_btn.setEnabled(false);
                    subscription_btn.setEnabled(true);

                    // The package tab always preselects the first entry, and get(0) throws on an
                    // empty list. This handler is only clicked programmatically when ownedPackages
                    // is non-empty. The tab itself is hidden when no packages were found.
                    selectedPackage = ownedPackages.get(0);

                    for( int p = 0; p < ownedPackages.size(); p++ ){
                        ownedPackages.get(p).selected = false;
                        String selectedId = ownedPackages.get(p).id;
                        if (selectedId.equals(ownedPackages.get(0).id)) {
                            ownedPackages.get(p).selected = true;
                            // Package ids must be numeric strings. A user tap runs this handler
                            // outside the method's try block, so a parse failure here is not
                            // caught by it.
                            mode = Integer.parseInt(selectedId);
                        }
                    }

                    // packageItems is appended to and never cleared in this method.
                    packageItems.addAll(ownedPackages);

                    homeAdapter = new PurchasingPackageAdapter(VideoPlayerEXOWatchSeries.this, ownedPackages, isPackageClickFinal);
                    pkgListView.setAdapter(homeAdapter);

                    final LinearLayout lLayout = packageLayoutClicked;

                    // Package types are loaded for the selected package id and shown in the grid.
                    // The DAO is closed before the adapter uses the returned list.
                    VodPackageTypeDao packageDetailsDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);
                    packageDetailsDao.open();
                    bundleList.clear();
                    bundleList = packageDetailsDao.getTypesByPackage(selectedPackage.id);
                    packageDetailsDao.close();

                    adapter = new PackageGridAdapter(VideoPlayerEXOWatchSeries.this, bundleList);
                    episodeGridView.setAdapter(adapter);

                    (packageLayoutNotClicked).setVisibility(View.GONE);
                    (lLayout).setVisibility(View.VISIBLE);

                    // the package duration is stored in hours
                    float duration = ((float) Float.parseFloat(selectedPackage.duration)) / ((float) 24);
                    // Worked example: "30" hours gives 1.25 days, so the integer part is 1 and the
                    // remainder is 0.25 * 24 = 6, shown as 1 day 6 hours. "12" gives 0.5 and shows
                    // 12 hours, "48" gives exactly 2 days, and "0" means permanent access. The
                    // same split appears in every dialog below, so keep the copies in step.
                    int durationintpart = (int) duration;
                    String durationintpartinstring = String.valueOf(durationintpart);
                    float dec_durationhours = (duration - durationintpart) * 24;
                    String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                    if (duration == 0)
                    {
                        durationTextView.setText(getResources().getString(R.string.permanent_access));
                    }
                    else if (duration < 1) {
                        String beginning = getResources().getString(R.string.valid_for) + " ";
                        String separator = " " + getResources().getString(R.string.hours);
                        SpannableString sss1 = new SpannableString(beginning + dec_durationhoursinstring + separator);
                        int intlength =  dec_durationhoursinstring.length();
                        // The enlarged span starts right after the "valid for" prefix and covers
                        // exactly the digits of the number. It is built from the string lengths,
                        // so it follows the localized prefix.
                        sss1.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                        sss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dec_durationhoursinstring.length(), 0);
                        durationTextView.setText(sss1);

                    } else if (duration >= 1) {
                        if (dec_durationhours > 0) {
                            String beginning = getResources().getString(R.string.valid_for) + " ";
                            String middle = " " + getResources().getString(R.string.days) + " ";
                            String separator = " " + getResources().getString(R.string.hours);
                            SpannableString sss1 = new SpannableString(beginning + durationintpartinstring + middle + dec_durationhoursinstring + separator);
                            int intlength =  durationintpartinstring.length();
                            int decl =  dec_durationhoursinstring.length();
                            sss1.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                            // The second span skips the day count and the day word to enlarge only
                            // the hour digits. For "1 days 6 hours", that is the "6".
                            sss1.setSpan(new RelativeSizeSpan(1.25f), beginning.length() + intlength + middle.length(), beginning.length() + intlength + middle.length() + decl, 0);
                            sss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, durationintpartinstring.length(), 0);

                            durationTextView.setText(sss1);
                        } else {
                            String beginning = getResources().getString(R.string.valid_for) + " ";
                            String ending = " " + getResources().getString(R.string.days);
                            SpannableString sss3 = new SpannableString(beginning + durationintpartinstring + ending);
                            int intlength =  durationintpartinstring.length();
                            sss3.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                            sss3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, durationintpartinstring.length(), 0);

                            durationTextView.setText(sss3);
                        }
                    }

                    // Buy label: the word, a line break, then the price and currency. Only the
                    // price, which starts right after the break, is enlarged 1.5 times.
                    String beginning = getResources().getString(R.string.buy) + " \n";
                    String middle = selectedPackage.price;
                    String ending = " " + currency;
                    SpannableString sss2 = new SpannableString(beginning + middle + ending);
                    int intlength =  middle.length();
                    sss2.setSpan(new RelativeSizeSpan(1.5f), beginning.length(), beginning.length() + intlength, 0);
                    sss2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, middle.length(), 0);

                    buy.setText(sss2);
                    buy.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialogfinal.dismiss();
                            // When ZeroSettingTwo is "1", the user must confirm in a second
                            // dialog. Otherwise the purchase request is sent at once with the
                            // package's stored renew flag.
                            if (AppConfig.ZeroSettingTwo.equals("1")) {
                                getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View builderLayout;
                                builderLayout = inflater.inflate(R.layout.purchase_confirmation, null);
                                builder.setView(builderLayout);
                                AlertDialog alertD = builder.create();
                                alertD.setCanceledOnTouchOutside(true);
                                alertD.show();

                                TextView icon_type_tv = (TextView) builderLayout.findViewById(R.id.icon_type_description);
                                TextView name_tv = (TextView) builderLayout.findViewById(R.id.name);
                                icon_type_tv.setText(getResources().getString(R.string.ServiceName) + " " + (selectedPackage.name) + ".");
                                name_tv.setText(R.string.Question1);

                                TextView balance = (TextView) builderLayout.findViewById(R.id.titlee);
                                TextView balance2 = (TextView) builderLayout.findViewById(R.id.titleee);
                                TextView oneTimeText = (TextView) builderLayout.findViewById(R.id.titleeee);
                                TextView durationTextView = (TextView) builderLayout.findViewById(R.id.duration);
                                TextView AccessOnce =  builderLayout.findViewById(R.id.access_once);
                                AccessOnce.setText(getResources().getString(R.string.access_once));
                                TextView availableTextView = (TextView) builderLayout.findViewById(R.id.balance);
                                TextView notNow = (TextView) builderLayout.findViewById(R.id.warning);
                                RelativeLayout rs = (RelativeLayout) builderLayout.findViewById(R.id.charging_option_relativelayout);
                                rs.setVisibility(View.GONE);
                                RelativeLayout autoRenewForm = (RelativeLayout) builderLayout.findViewById(R.id.autorenew_linearlayout);
                                TextView statusBalance = (TextView) builderLayout.findViewById(R.id.autorenew_label);
                                SwitchCompat switchCompat = (SwitchCompat) builderLayout.findViewById(R.id.switch1);
                                autoRenewForm.setVisibility(View.VISIBLE);

                                // A non-renewable package hides the switch and forces it off, so
                                // confirming always sends is_renew "0". Otherwise the switch
                                // starts from the package's stored renew flag.
                                if (selectedPackage.nonRenewable.equals("1")) {
                                    autoRenewForm.setVisibility(View.VISIBLE);
                                    switchCompat.setVisibility(View.GONE);
                                    switchCompat.setChecked(false);
                                    statusBalance.setText(getResources().getString(R.string.not_renewed));
                                } else {
                                    if (selectedPackage.renew.equals("0")) {
                                        statusBalance.setText(getResources().getString(R.string.not_renewed));
                                        autoRenewForm.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(false);

                                    } else {
                                        autoRenewForm.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(true);
                                    }
                                }

                                if (AppConfig.HideBalance.equals("1")) {
                                    availableTextView.setVisibility(View.GONE);
                                } else {
                                    availableTextView.setVisibility(View.VISIBLE);
                                }

                                Button cancel = (Button) builderLayout.findViewById(R.id.cancel);
                                Button confirmed = (Button) builderLayout.findViewById(R.id.confirmed);

                                Button charging = builderLayout.findViewById(R.id.recharge);
                                charging.setVisibility(View.GONE);

                                // Same split as the pane above. For example, "72" hours gives 3
                                // days with no hour part.
                                float duration = ((float) Float.parseFloat(selectedPackage.duration)) / ((float) 24);
                                int durationintpart = (int) duration;
                                String durationintpartinstring = String.valueOf(durationintpart);
                                new BigDecimal(duration);
                                float dec_durationhours = (duration - durationintpart) * 24;
                                String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                                balance.setText(getResources().getString(R.string.userbalance) + " ");
                                balance2.setText(selectedPackage.price + " " + currency);

                                oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                oneTimeText.setVisibility(View.GONE);

                                // A zero duration hides the validity line and shows the one-time
                                // access label instead.
                                if (duration != 0) {
                                    if (duration < 1) {
                                        durationTextView.setText(getResources().getString(R.string.validity) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                    } else if (duration >= 1) {
                                        if (dec_durationhours > 0) {
                                            durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                        } else {
                                            durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    AccessOnce.setVisibility(View.GONE);
                                } else {
                                    durationTextView.setVisibility(View.GONE);
                                    AccessOnce.setVisibility(View.VISIBLE);
                                }

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        alertD.dismiss();
                                    }
                                });


                                confirmed.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        // The switch state is written back onto selectedPackage
                                        // before the request, so later dialogs for the same
                                        // package start from the user's last choice.
                                        if (switchCompat.isChecked()) {
                                            selectedPackage.renew = "1";
                                        } else {
                                            selectedPackage.renew = "0";
                                        }

                                        alertD.dismiss();
                                        // This activity is passed both as context and as listener,
                                        // so the purchase result comes back to this instance.
                                        // Every value is sent as a key/value pair.
                                        new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"is_renew", selectedPackage.renew});
                                    }
                                });
                            } else {
                                // With no confirmation step, renew is sent exactly as stored on
                                // the package, because no switch was shown to change it.
                                new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                        new String[]{"pkg_duration", selectedPackage.duration},
                                        new String[]{"is_renew", selectedPackage.renew});
                            }
                        }
                    });

                    packageLayoutNotClicked.setVisibility(View.GONE);
                    lLayout.setVisibility(View.VISIBLE);
                    subscriptionLinearLayout.setVisibility(View.GONE);
                    package_linear_layoutfinal.setVisibility(View.VISIBLE);
                    subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                    package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                    package_tv_final.setVisibility(View.GONE);
                    subscription_tv_final.setVisibility(View.VISIBLE);

                    subscription_tv_final.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
                }
            });

            final LinearLayout lLayout = packageLayoutClicked;


            // The tapped entry comes from the same list the adapter shows. A package already
            // bought ("1") is not sold again: WatchVodTask requests playback with the user's
            // package id. Any other entry is selected for purchase.
            pkgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    selectedPackage = ownedPackages.get(position);
                    if (selectedPackage.purchased.equals("1")) {
                        // accountId keeps the user package id of the purchased package that
                        // playback was requested with.
                        accountId = selectedPackage.userPackageId;

                        new WatchVodTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_usr_id_fk", selectedPackage.userPackageId}, new String[]{"pkg_price", selectedPackage.price},
                                new String[]{"pkg_duration", selectedPackage.duration},
                                new String[]{"video_id", videoId},
                                new String[]{"service_id", serviceId});
                    } else {

                        String selected_id = ownedPackages.get(position).id;
                        for (int p = 0; p < ownedPackages.size(); p++) {
                            ownedPackages.get(p).selected = false;
                            String id = ownedPackages.get(p).id;
                            if (id.equals(selected_id)) {
                                ownedPackages.get(p).selected = true;
                                mode = Integer.parseInt(id);
                            }
                        }

                        packageItems.addAll(ownedPackages);

                        // homeAdapter was created either during setup or by the package tab click.
                        // Here it is only told that the selected flags changed.
                        homeAdapter.notifyDataSetChanged();

                        VodPackageTypeDao packageDetailsDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);
                        packageDetailsDao.open();
                        bundleList.clear();
                        bundleList = packageDetailsDao.getTypesByPackage(selectedPackage.id);
                        packageDetailsDao.close();

                        adapter = new PackageGridAdapter(VideoPlayerEXOWatchSeries.this, bundleList);
                        episodeGridView.setAdapter(adapter);

                        (packageLayoutNotClicked).setVisibility(View.GONE);
                        (lLayout).setVisibility(View.VISIBLE);

                        // Same hours-to-days split as in the package tab handler. For example,
                        // "36" hours gives 1.5 days and is shown as 1 day 12 hours.
                        float duration = ((float) Float.parseFloat(selectedPackage.duration)) / ((float) 24);
                        int durationintpart = (int) duration;
                        String durationintpartinstring = String.valueOf(durationintpart);
                        float dec_durationhours = (duration - durationintpart) * 24;
                        String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                        if (duration == 0) {
                            durationTextView.setText(getResources().getString(R.string.permanent_access));
                        } else if (duration < 1) {
                            String beginning = getResources().getString(R.string.valid_for) + " ";
                            String separator = " " + getResources().getString(R.string.hours);
                            SpannableString sss1 = new SpannableString(beginning + dec_durationhoursinstring + separator);
                            int intlength =  dec_durationhoursinstring.length();
                            sss1.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                            sss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dec_durationhoursinstring.length(), 0);

                            durationTextView.setText(sss1);

                        } else if (duration >= 1) {
                            if (dec_durationhours > 0) {
                                String beginning = getResources().getString(R.string.valid_for) + " ";
                                String middle = " " + getResources().getString(R.string.days) + " ";
                                String separator = " " + getResources().getString(R.string.hours);
                                SpannableString sss1 = new SpannableString(beginning + durationintpartinstring + middle + dec_durationhoursinstring + separator);
                                int intlength =  durationintpartinstring.length();
                                int decl =  dec_durationhoursinstring.length();
                                sss1.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                                sss1.setSpan(new RelativeSizeSpan(1.25f), beginning.length() + intlength + middle.length(), beginning.length() + intlength + middle.length() + decl, 0);
                                sss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, durationintpartinstring.length(), 0);
                                durationTextView.setText(sss1);
                            } else {
                                String beginning = getResources().getString(R.string.valid_for) + " ";
                                String ending = " " + getResources().getString(R.string.days);
                                SpannableString sss3 = new SpannableString(beginning + durationintpartinstring + ending);
                                int intlength =  durationintpartinstring.length();
                                sss3.setSpan(new RelativeSizeSpan(1.25f), beginning.length(), beginning.length() + intlength, 0);
                                sss3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, durationintpartinstring.length(), 0);
                                durationTextView.setText(sss3);
                            }
                        }

                        String beginning = getResources().getString(R.string.buy) + " \n";
                        String middle = selectedPackage.price;
                        String ending = " " + currency;
                        SpannableString sss2 = new SpannableString(beginning + middle + ending);
                        int intlength = middle.length();
                        sss2.setSpan(new RelativeSizeSpan(1.5f), beginning.length(), beginning.length() + intlength, 0);
                        sss2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, middle.length(), 0);

                        buy.setText(sss2);
                        buy.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialogfinal.dismiss();
                                // Same confirm-or-buy-now rule as the package tab's buy button.
                                if (AppConfig.ZeroSettingTwo.equals("1")) {
                                    getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View builderLayout;
                                    builderLayout = inflater.inflate(R.layout.purchase_confirmation, null);
                                    builder.setView(builderLayout);
                                    AlertDialog alertD = builder.create();
                                    alertD.setCanceledOnTouchOutside(true);
                                    alertD.show();

                                    TextView data = (TextView) builderLayout.findViewById(R.id.icon_type_description);
                                    TextView name = (TextView) builderLayout.findViewById(R.id.name);
                                    data.setText(getResources().getString(R.string.ServiceName) + " " + (selectedPackage.name) + ".");
                                    name.setText(R.string.Question1);

                                    TextView balance = (TextView) builderLayout.findViewById(R.id.titlee);
                                    TextView balance2 = (TextView) builderLayout.findViewById(R.id.titleee);
                                    TextView oneTimeText = (TextView) builderLayout.findViewById(R.id.titleeee);
                                    TextView durationTextView = (TextView) builderLayout.findViewById(R.id.duration);
                                    TextView AccessOnce =  builderLayout.findViewById(R.id.access_once);
                                    AccessOnce.setText(getResources().getString(R.string.access_once));
                                    TextView availableTextView = (TextView) builderLayout.findViewById(R.id.balance);
                                    RelativeLayout rs = (RelativeLayout) builderLayout.findViewById(R.id.charging_option_relativelayout);
                                    rs.setVisibility(View.GONE);
                                    RelativeLayout autoRenewForm = (RelativeLayout) builderLayout.findViewById(R.id.autorenew_linearlayout);
                                    TextView statusBalance = (TextView) builderLayout.findViewById(R.id.autorenew_label);
                                    SwitchCompat switchCompat = (SwitchCompat) builderLayout.findViewById(R.id.switch1);
                                    autoRenewForm.setVisibility(View.VISIBLE);
                                    // Same renew rule as in the package tab dialog. A
                                    // non-renewable package can never be sent with is_renew "1".
                                    if (selectedPackage.nonRenewable.equals("1"))
                                    {
                                        autoRenewForm.setVisibility(View.VISIBLE);
                                        switchCompat.setVisibility(View.GONE);
                                        switchCompat.setChecked(false);
                                        statusBalance.setText(getResources().getString(R.string.not_renewed));
                                    }
                                    else
                                    {
                                        if (selectedPackage.renew.equals("0")) {

                                            statusBalance.setText(getResources().getString(R.string.not_renewed));
                                            autoRenewForm.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(false);
                                        } else {

                                            autoRenewForm.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(true);
                                        }
                                    }
                                    TextView notNow = (TextView) builderLayout.findViewById(R.id.warning);
                                    if (AppConfig.HideBalance.equals("1"))
                                    {
                                        availableTextView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        availableTextView.setVisibility(View.VISIBLE);
                                    }

                                    Button cancel = (Button) builderLayout.findViewById(R.id.cancel);
                                    Button confirmed = (Button) builderLayout.findViewById(R.id.confirmed);


                                    Button charging =  builderLayout.findViewById(R.id.recharge);
                                    charging.setVisibility(View.GONE);

                                    float duration = ((float) Float.parseFloat(selectedPackage.duration)) / ((float) 24);
                                    int durationintpart = (int) duration;
                                    String durationintpartinstring = String.valueOf(durationintpart);
                                    new BigDecimal(duration);
                                    float dec_durationhours = (duration - durationintpart) * 24;
                                    String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                                    balance.setText(getResources().getString(R.string.userbalance) + " ");
                                    balance2.setText(selectedPackage.price + " " + currency);

                                    oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                    oneTimeText.setVisibility(View.GONE);

                                    if (duration != 0) {
                                        if (duration < 1) {
                                            durationTextView.setText(getResources().getString(R.string.validity) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                        } else if (duration >= 1) {
                                            if (dec_durationhours > 0) {
                                                durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                            } else {
                                                durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        AccessOnce.setVisibility(View.GONE);
                                    } else {
                                        durationTextView.setVisibility(View.GONE);
                                        AccessOnce.setVisibility(View.VISIBLE);
                                    }

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            alertD.dismiss();
                                        }
                                    });


                                    confirmed.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // The switch state is written back onto
                                            // selectedPackage before sending, as in the package
                                            // tab dialog.
                                            if ( switchCompat.isChecked() ){
                                                selectedPackage.renew = "1";
                                            } else{
                                                selectedPackage.renew = "0";
                                            }

                                            alertD.dismiss();
                                            new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                                    new String[]{"pkg_duration", selectedPackage.duration},
                                                    new String[]{"is_renew", selectedPackage.renew});
                                        }
                                    });
                                }
                                else
                                {
                                    new PackagePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price},
                                            new String[]{"pkg_duration", selectedPackage.duration},
                                            new String[]{"is_renew", selectedPackage.renew});
                                }
                            }
                        });
                    }
                }
            });
            // With no direct price options but some packages, the dialog opens on the package tab.
            // The subscription tab stays visible only when bundles exist, since then it still
            // offers the bundle strip.
            if (episodeItems.size() == 0 && ownedPackages.size() > 0) {
                if (bundleList2.size() > 0) {
                    subscription_btn_linear_layout.setVisibility(View.VISIBLE);
                    subscription_btn.setVisibility(View.VISIBLE);

                } else {
                    subscription_btn_linear_layout.setVisibility(View.GONE);
                    subscription_btn.setVisibility(View.GONE);
                }
                package_btn.setEnabled(false);
                subscription_btn.setEnabled(true);
                // This runs the package tab handler synchronously. That handler selects the first
                // package and fills the purchase pane before the layout changes below.
                package_btn.performClick();
                packageLayoutNotClicked.setVisibility(View.GONE);
                packageLayoutClicked.setVisibility(View.VISIBLE);
                subscriptionLinearLayout.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.VISIBLE);

                subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                subscription_view.setVisibility(View.GONE);
                subscription_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));

                package_view.setVisibility(View.VISIBLE);
                package_view.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }
            // A price row buys the whole service rather than a package. The main dialog is closed
            // first and the chosen row is kept in episodeInfo for the confirm handler.
            priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressLint("InflateParams")
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    errorDialog.dismiss();
                    episodeInfo = episodeItems.get(position);
                    if (AppConfig.ZeroSettingTwo.equals("1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View builderLayout;
                        builderLayout = inflater.inflate(R.layout.purchase_confirmation, null);
                        builder.setView(builderLayout);
                        // The dialog is kept in a field so that both buttons dismiss the same
                        // instance.
                        errorDialog2 = builder.create();
                        errorDialog2.setCanceledOnTouchOutside(true);
                        errorDialog2.show();

                        TextView data = (TextView) builderLayout.findViewById(R.id.icon_type_description);
                        TextView name = (TextView) builderLayout.findViewById(R.id.name);
                        data.setText(getResources().getString(R.string.ServiceName) + " " + dataCache.name + ".");
                        name.setText(R.string.Question1);

                        TextView balance = (TextView) builderLayout.findViewById(R.id.titlee);
                        TextView balance2 = (TextView) builderLayout.findViewById(R.id.titleee);
                        TextView oneTimeText = (TextView) builderLayout.findViewById(R.id.titleeee);
                        TextView durationTextView = (TextView) builderLayout.findViewById(R.id.duration);
                        TextView AccessOnce =  builderLayout.findViewById(R.id.access_once);
                        AccessOnce.setText(getResources().getString(R.string.access_once));
                        TextView availableTextView = (TextView) builderLayout.findViewById(R.id.balance);
                        TextView notNow = (TextView) builderLayout.findViewById(R.id.warning);

                        RelativeLayout rs = (RelativeLayout) builderLayout.findViewById(R.id.charging_option_relativelayout);
                        rs.setVisibility(View.GONE);
                        RelativeLayout autoRenewForm = (RelativeLayout) builderLayout.findViewById(R.id.autorenew_linearlayout);
                        TextView  statusBalance = (TextView) builderLayout.findViewById(R.id.autorenew_label);
                        SwitchCompat  switchCompat = (SwitchCompat) builderLayout.findViewById(R.id.switch1);
                        autoRenewForm.setVisibility(View.VISIBLE);
                        // A non-renewable price hides the switch and leaves it off. Otherwise the
                        // switch starts from the row's renew flag.
                        if (episodeInfo.nonRenewable.equals("1"))
                        {
                            switchCompat.setVisibility(View.GONE);
                            switchCompat.setChecked(false);
                            statusBalance.setText(getResources().getString(R.string.not_renewed));
                        }
                        else
                        {
                            if (episodeInfo.renew.equals("0"))
                            {

                                statusBalance.setText(getResources().getString(R.string.not_renewed));
                                autoRenewForm.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(false);
                            }
                            else
                            {

                                autoRenewForm.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(true);
                            }
                        }
                        if (AppConfig.HideBalance.equals("1"))
                        {
                            availableTextView.setVisibility(View.GONE);
                        }
                        else
                        {
                            availableTextView.setVisibility(View.VISIBLE);
                        }

                        Button cancel = (Button) builderLayout.findViewById(R.id.cancel);
                        Button confirmed = (Button) builderLayout.findViewById(R.id.confirmed);

                        Button charging =  builderLayout.findViewById(R.id.recharge);
                        charging.setVisibility(View.GONE);

                        // episodeInfo.duration is also in hours and uses the same split as the
                        // package dialogs. For example, "6" hours gives 0.25 days and is shown as
                        // 6 hours.
                        float duration = ((float) Float.parseFloat(  episodeInfo.duration)) / ((float) 24);
                        int durationintpart = (int) duration;
                        String durationintpartinstring = String.valueOf(durationintpart);
                        new BigDecimal(duration);

                        float dec_durationhours = (duration - durationintpart) * 24;
                        String dec_durationhoursinstring = String.format("%.0f", dec_durationhours);

                        balance.setText(getResources().getString(R.string.userbalance) + " ");
                        balance2.setText(episodeInfo.price + " " + currency);

                        oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                        oneTimeText.setVisibility(View.GONE);

                        if (duration != 0) {
                            if (duration < 1) {
                                durationTextView.setText(getResources().getString(R.string.validity) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                            } else if (duration >= 1) {
                                if (dec_durationhours > 0) {
                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days) + " " + dec_durationhoursinstring + " " + getResources().getString(R.string.hours));
                                } else {
                                    durationTextView.setText(getResources().getString(R.string.validity) + " " + durationintpartinstring + " " + getResources().getString(R.string.days));
                                }
                            }

                        } else {
                            durationTextView.setVisibility(View.GONE);
                        }
                        // For service prices the one-time access label stays hidden even when the
                        // duration is zero. Only the validity line is hidden then.
                        AccessOnce.setVisibility(View.GONE);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                errorDialog2.dismiss();
                            }
                        });


                        confirmed.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // The switch state is stored on the price row, so reopening the
                                // dialog shows the user's last choice.
                                if ( switchCompat.isChecked() ){
                                    episodeInfo.renew = "1";
                                } else{
                                    episodeInfo.renew = "0";
                                }
                                errorDialog2.dismiss();
                                // The service purchase sends the service id, and the row's price
                                // goes under the "balance" key.
                                new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration},
                                        new String[]{"balance", episodeInfo.price},
                                        new String[]{"disconnect_time", episodeInfo.disconnectTime});
                            }
                        });
                    }
                    else
                    {
                        // With no confirmation step the purchase is sent straight from the tapped
                        // row.
                        new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"service_id", serviceId}, new String[]{"duration", episodeInfo.duration},
                                new String[]{"balance", episodeInfo.price},
                                new String[]{"disconnect_time", episodeInfo.disconnectTime});
                    }
                }
            });

            // Final tab choice. This runs after the package-only case above has already opened the
            // package tab. When ZeroSettingOne is not "1", the subscription tab is forced even if
            // that case opened packages. Change the two steps together.
            if (AppConfig.ZeroSettingOne.equals("1")) {
                if (ownedPackages.size() > 0) {
                    package_btn.performClick();
                } else {
                    subscription_btn.performClick();
                }
            } else {
                // performClick calls the listener directly, so this still works although the
                // subscription button was disabled when the listeners were set up.
                subscription_btn.performClick();
            }

        } catch (Exception e) {
            Log.v("Exception " , "" + e.getMessage());
        }
    }
}
