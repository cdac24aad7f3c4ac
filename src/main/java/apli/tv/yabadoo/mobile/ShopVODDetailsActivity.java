/*
 * Shows the detail screen for one video of a service, fetches the video's playback link, and hands
 * that link to a Cast receiver when a Cast session is active. onCreate reads preferences and
 * intent extras, then loads the video, service, prices and bundles from the local databases under
 * the keys serviceId and videoId_serviceId. It then binds the views and starts ContentInfoTask2
 * with the video name. When the screen is opened from a notification, onCreate also starts
 * GetVideosOfServiceTask, may start ContentInfoTask, and clears all notifications; onDestroy then
 * sends the user on to the splash or main screen. SubscriptionFetchTask posts the auth token and
 * ids to the content-link endpoint. Back on the UI thread, it marks the video unlocked or locked,
 * sends the returned link to the Cast receiver, and calls loadDetails.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.GetVideosOfServiceTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ContentInfoTask2;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import models.BundleItem;
import models.NotificationRecord;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.widget.EditText;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import models.PackageItem;
import models.PackageType;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import androidx.appcompat.widget.SwitchCompat;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import java.math.BigDecimal;
import android.os.SystemClock;
import android.view.LayoutInflater;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import android.content.Context;
import androidx.annotation.ColorRes;
import androidx.core.graphics.drawable.DrawableCompat;
import apli.tv.yabadoo.database.ChannelDatabase2;
import com.google.android.exoplayer2.util.Util;
import models.FavoriteEntry;
import android.graphics.Bitmap;
import apli.tv.yabadoo.servercalls.ChannelPreviewTask;
import apli.tv.yabadoo.servercalls.RetrieveSeriesPlaylistTask;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import jp.wasabeef.blurry.Blurry;
import apli.tv.yabadoo.servercalls.MakeVodPurchaseTask;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import apli.tv.yabadoo.servercalls.SendPackageGiftTask;
import apli.tv.yabadoo.servercalls.SendServiceGiftTask;
import apli.tv.yabadoo.servercalls.SendServiceVodGiftTask;
import helpers.ActivityHelper;
import models.Episode;
import org.json.JSONArray;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;

/**
 * Implements ResponseListener and QuadStringResultListener because the server tasks started in
 * onCreate are built with this activity as both constructor arguments, so their results come back
 * to this object.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {

    ImageButton  playButton,sendGiftButton,buyButton,buyServiceButton,giftSubscriptionButton,shareButton,trailerButton,favButton;
    /**
     * executingImage carries the loading animation that starts in onCreate just before
     * ContentInfoTask2 is launched.
     */
    ImageView executingImage,coverImage,arrowIcon,backdropImage,backgroundImage;
    TextView priceView, mayAlsoLikeText, videoTitleView, readMoreLabel, subscribeMessageView;
    RelativeLayout shareLayout,trailerContainer,contentLayout;
    LinearLayout buttonsLayout,mayAlsoLikeLayout,descriptionToggle;
    MenuItem menuItem;
    ScrollView scrollView;
    /**
     * castState holds the Google Play services availability code from onCreate; casting is
     * attempted only while it equals ConnectionResult.SUCCESS, and a Cast failure sets it to -1.
     */
    int castState, selectedIndex;
    /**
     * Holds the app preferences. They supply the stored msisdn passed to every purchase event, the
     * two values used in the no-balance message and the notification counter, so the field must be
     * assigned before any reply that reads it.
     */
    SharedPreferences preferences;
    ArrayList<ServicePrice> servicePriceList;
    /**
     * Bundles drawn as tappable items in the gallery row; when it is empty and price plans exist,
     * the row lists the service's videos instead, with no click handling.
     */
    ArrayList<BundleItem> bundleList = new ArrayList<>();
    String languageCode, previewMode, cachedOperatorName, cachedCountryName, packagesEnabled, lastVideoName;
    /**
     * These start as empty strings rather than null, so equals calls such as
     * packageUserId.equals("") in SubscriptionFetchTask work even when nothing has assigned them.
     */
    String notificationReadStatus = "", packageUserId = "", currency = "", continueWatching = "", phoneRegex = "", phoneDigits = "", countryCode = "", mobileMoneyName = "", mobileMoneySupportNumber = "";
    /**
     * Must be non-null before showPurchaseDialog runs, because it is queried for the
     * "continueWatching" key; a null Bundle throws there and setup ends in the catch block.
     */
    Bundle extras;
    //--------------to display video details-----------
    String serviceId="", videoId ="", videoName;
    /**
     * Replaced by the VideoDatabase lookup in onCreate; the instance created here is what the
     * fields point to if that lookup never runs.
     */
    VideoItem videoInfo = new VideoItem();
    /**
     * Starts as an empty object; showPurchasedPlanDialog replaces it with the stored service row.
     */
    ServiceItem serviceInfo = new ServiceItem();
    /**
     * active and isLoading are both set to true only after a successful content-link response,
     * immediately before loadDetails is called.
     */
    boolean active = false, isLoading = false, favoriteChanged = false;
    CardView seriesPosterCard, cardView;
    TextView toolbarTitle;
    private long lastClickTime = 0;

    /**
     * Filled at the end of onCreate from SubscriptionManager.checkPurchase, so it stays false if
     * an earlier step in onCreate throws.
     */
    Boolean hasPurchase = false;
    /**
     * notificationAction stays empty unless the intent carries videos_notificationbackground;
     * onDestroy redirects only when it is non-empty. notificationId holds the notify_id extra.
     */
    String notificationAction = "",notificationId= "";
    /**
     * pendingRequests holds String arrays and starts out empty.
     */
    ArrayList<String[]> pendingRequests = new ArrayList<String[]>();

    private Locale locale;

    // Chooses which contact-pick request code is used once the permission is granted
    boolean isFirstLoad = true;

    /**
     * Created near the end of onCreate with the application context, after all views are bound.
     */
    SubscriptionManager subscriptionManager;


    /**
     * The two codes are distinct private constants, so a comparison against one never matches the
     * other, and any code that checks them has to use these same values.
     */
    private static final int DEFAULT_REQUEST_CODE = 22;
    private static final int REQUEST_PLAY = 23;
    TextView emptyPackageLabel;
    LinearLayout readMoreLayout;
    PackagesGridAdapter packagesGridAdapter;
    PackageDurationAdapter packageDurationAdapter;
    ImageView posterImage;
    RelativeLayout loadingLayout;
    RelativeLayout detailsLayout;
    String baseUrl;
    String selectedPackageId;
    String selectedDurationId;
    /**
     * Package shown in the packages tab: set to the first entry by the tab button and to the
     * tapped entry by the list, then read by the buy button, the confirmation dialog and
     * WatchVodTask.
     */
    PackageItem selectedPackage;
    PackageType selectedPackageType;
    String paymentMethod;
    String transactionId;
    LinearLayout packagesLayout;
    LinearLayout readMoreContainer;
    ImageView logoImage;
    PackageGridAdapter packageGridAdapter;
    RelativeLayout bottomLayout;
    ImageButton closeButton;
    /**
     * selectedPackageIndex and selectedDurationIndex default to 0, which is also a valid first
     * position, so an unset selection cannot be told apart from a choice of the first item.
     */
    int selectedPackageIndex;
    EditText promoCodeInput;
    CardView trailerCard;
    PricesDurationAdapter pricesDurationAdapter;
    MayAlsoLikeAdapter mayAlsoLikeAdapter;
    DurationPricesAdapter durationPricesAdapter;
    int videoPosition;
    PurchasingPackageAdapter purchasingPackageAdapter;
    TextView durationText2;
    AlertDialog progressDialog;
    int selectedDurationIndex;
    ImageButton shareButton2;
    TextView yearText;
    MenuItem searchMenuItem;
    MenuItem shareMenuItem;
    MenuItem favoriteMenuItem;
    MenuItem languageMenuItem;
    MenuItem logoutMenuItem;
    String trailerUrl;
    TextView ratingText;
    RelativeLayout headerLayout;
    /**
     * shopProducts and the lists below are created with the object, so they are empty, never null,
     * until filled.
     */
    ArrayList<PackageType> shopProducts = new ArrayList<>();
    /**
     * isPurchased is a boxed Boolean set to Boolean.FALSE, and unboxing it would throw
     * NullPointerException if null were ever assigned.
     */
    Boolean isPurchased = Boolean.FALSE;
    String videoSlug = "";
    /**
     * Read right after loadFavoriteState in the owned-packages path; when true it is reset to
     * false and the rest of setup is skipped.
     */
    boolean isFavorite = false;
    String serviceSlug = "";
    /**
     * Sent as the second argument when a favorite is added.
     */
    String currentVideoName = "";
    ArrayList<String[]> durationOptions = new ArrayList<>();
    ArrayList<VideoItem> similarVideos = new ArrayList<>();
    /**
     * firstLoad starts true, unlike the other boolean flags around it, which start false.
     */
    boolean firstLoad = true;
    ArrayList<PackageItem> purchasedPackages = new ArrayList<>();
    /**
     * Both counters are set to 0 explicitly, which is the same as the int default.
     */
    int selectedPriceIndex = 0;
    int retryCount = 0;
    /**
     * Package types of selectedPackage from VodPackageTypeDao, shown in the grid and reloaded on
     * every package selection.
     */
    ArrayList<PackageType> giftItems = new ArrayList<>();
    ArrayList<PackageType> rentalItems = new ArrayList<>();
    ArrayList<PackageType> subscriptionItems = new ArrayList<>();
    ArrayList<ServicePrice> servicePrices = new ArrayList<>();
    /**
     * hasMorePages starts true, so any check on it passes until some code sets it false.
     */
    boolean hasMorePages = true;
    ArrayList<ServicePrice> selectedServicePrices = new ArrayList<>();
    boolean shouldAutoShare = false;
    boolean isPlaying = false;
    ArrayList<BundleItem> bundleItems = new ArrayList<>();
    /**
     * Copied from service_id_fk in the details reply and forwarded to the preview player as the
     * ParentServiceID extra.
     */
    String parentServiceId = "";

    /**
     * Price plan tapped in the subscription list; read by its confirmation dialog and by the
     * ServicePurchaseTask parameters, and its isRenew is overwritten from the renewal switch.
     */
    ServicePrice selectedPlan;
    LinearLayout mainLayout;
    MayAlsoLikeAdapter episodesAdapter;
    /**
     * Rebuilt over servicePlans on every opening; the subscription tab button calls
     * notifyDataSetChanged on it.
     */
    DurationPricesAdapter pricesAdapter;
    PackageGridAdapter bundleItemAdapter;
    /**
     * Numeric form of the selected package id, parsed with Integer.parseInt, so package ids must
     * be decimal integers or the selection handlers throw NumberFormatException.
     */
    int selectedIndex2;
    /**
     * Adapter over packageItems for the package row; created in the purchasable branch and again
     * by the packages tab button, and refreshed by the list click handler after the selected flag
     * moves.
     */
    PurchasingPackageAdapter packageAdapter2;
    AlertDialog purchaseDialog;
    /**
     * packageList backs the horizontal package list and is the list every click handler indexes
     * into; availablePackages2 holds the raw query result copied into it; selectedPackages only
     * ever has whole lists appended to it here.
     */
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    String orderId = "";
    /**
     * Price plans of serviceId, cleared and refilled from PriceDatabase on each opening; backs the
     * subscription list and decides what the gallery row and the final tab show.
     */
    ArrayList<ServicePrice> servicePlans = new ArrayList<>();
    /**
     * Backing list of the package row, indexed by list position in the click handler; cleared and
     * refilled from packageItems2 so each entry appears once per opening.
     */
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    /**
     * Active packages for the content type, fetched only in the owned-packages path to choose
     * between purchaseSelectedPackage and showPurchasedPlanDialog.
     */
    ArrayList<PackageItem> remainingPackageItems = new ArrayList<>();
    /**
     * Result of the latest VodPackageDao query: first the owned packages, then owned or available
     * ones depending on that first result.
     */
    ArrayList<PackageItem> packageItems2 = new ArrayList<>();
    String pendingKey = "";

   /**
    * Rebuilt each time the dialog opens, wrapping servicePlans; the subscription tab handler calls
    * notifyDataSetChanged on it.
    */
   DurationPricesAdapter giftPricesAdapter;
   PricesDurationAdapter episodeItem;
   /**
    * The dialog built in showPurchaseDialog is a local of the same name, and the click handlers
    * capture that local, so this field is not assigned by the code here.
    */
   AlertDialog dialog;
   /**
    * Holds the packages whose type matches serviceInfo.videoType, refilled in place like
    * servicePlans; selectedPackageIndex indexes into it.
    */
   ArrayList<PackageItem> packageList = new ArrayList<>();
   String pendingAction;
   /**
    * Set to true only when a package is picked. It is reset to false when the dialog opens, when
    * the subscription tab is chosen and when a price is picked.
    */
   boolean isGiftMode = false;

    ImageView mThumb, image_cover;
    TextView textView_title_bar;
    String packageId;
    /**
     * Replaced on every loadRelatedVideos call; tile click listeners index into it by position, so
     * it must stay the same list the tiles were built from.
     */
    ArrayList<VideoItem> relatedVideos = new ArrayList<VideoItem>();
    /**
     * 1 makes retry repeat an add-favorite call and 2 a remove call; any other value makes retry
     * only dismiss the dialog.
     */
    int lastFavoriteRequest = 0;

    String serviceTitle;
    String seriesType;
    TextView seasonLabel;
    AlertDialog alertDialog;
    /**
     * Holds the description's laid-out line count, measured after layout in the posted Runnable; 0
     * until then.
     */
    int descriptionLines = 0;
    /**
     * Replaced on every purchase click with the result of getPurchasedPackagesWithQuantity; when
     * packageList is non-empty, this list being empty routes to showPurchasedPlanDialog instead of
     * purchaseSelectedPackage.
     */
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    /**
     * Filled once per loadDetails call; its size alone decides whether a locked video gets a play
     * button or a purchase path.
     */
    ArrayList<PackageItem> availablePackages2 = new ArrayList<>();

    LinearLayout packages_container;
    String ref;
    TextView balanceText;

    String sourceLabel;
    Boolean stateFlag = Boolean.FALSE;
    String textValue = "";
    String labelValue = "";
    String detailValue = "";
    String noteValue = "";

    PackagesGridAdapter packageAdapter;

    LinearLayout VodMayAlsoLike ;
    String serviceName;
    String pendingVideoId ;
    Boolean previewSuccessMode = Boolean.FALSE;
    boolean firstStart = true;
    /**
     * Passed to logPurchaseEvent right after the item name in every success path, next to the
     * msisdn read from preferences.
     */
    String msisdn = "";
    String shareText = "";

    TextView titleTextView;
    ImageView posterImageView;
    ImageButton giftButton;
    EditText editText;
    boolean isRenewing = false;
    String statusMessage = "";
    /**
     * phoneDigits holds a decimal count of trailing digits to keep; giftPhone stores the field's
     * text at the moment Send is pressed.
     */
    String giftPhone;

    /**
     * Setup runs in a fixed order: preferences and locale first, then the layout, then extras,
     * then database lookups, then view binding, then the network task. All of it after
     * setContentView sits in one try block whose catch only logs, so an exception leaves every
     * later field unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared casting flag on VideoPlayerEXOWatchNow to "0" each time this screen is
        // created.
        VideoPlayerEXOWatchNow.castingStatus = "0";

        //--Cast media Availability
        castState = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ShopVODDetailsActivity.this);

        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // previewMode and packagesEnabled are read from the VodPreviewName and VodPackagesName keys.
        previewMode = preferences.getString(AppConfig.VodPreviewName, "");
        packagesEnabled = preferences.getString(AppConfig.VodPackagesName,"");

        phoneRegex = preferences.getString(AppConfig.PhoneRegexKey, "");


        // The locale is applied before setContentView, so the layout inflates with the stored
        // language; onStart applies it again.
        setLocale(preferences.getString(AppConfig.LanguagesKey,""));

        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");
        phoneDigits = preferences.getString(AppConfig.GiftPhoneLengthKey, "");
        countryCode = preferences.getString(AppConfig.CountryCodeKey, "");

        // saveOperatorParams runs before the three ChannelUtils lookups below, which all take
        // cachedCountryName and cachedOperatorName as read from preferences above.
        AppDialogs.saveOperatorParams(this);
        currency = AppDialogs.getCurrencyName(ShopVODDetailsActivity.this, cachedCountryName, cachedOperatorName);
        mobileMoneyName = AppDialogs.getMobileMoneyName(ShopVODDetailsActivity.this, cachedCountryName, cachedOperatorName);
        mobileMoneySupportNumber = AppDialogs.getSupportNumber(ShopVODDetailsActivity.this, cachedCountryName, cachedOperatorName);

        languageCode = preferences.getString(AppConfig.LanguagesKey, "");
        setContentView(R.layout.shop_vod_details_activity_new);


        try {
            // getExtras can return null, for example when the intent has no extras. In that case
            // this block is skipped and the lookups below use the default empty serviceId and
            // videoId, giving the key "_".
            extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("serviceid")) {
                    serviceId = extras.getString("serviceid");
                }
                if (extras.containsKey("continueWatching")) {
                    continueWatching = extras.getString("continueWatching");
                }

                if (extras.containsKey("videoid")) {
                    videoId = extras.getString("videoid");
                }
                Log.v("ServiceId ShopVOD", "" + serviceId);
                // The presence of videos_notificationbackground marks a launch from a
                // notification. That path looks up the notification record, fetches the service's
                // video list, and clears the status bar.
                if (extras.containsKey("videos_notificationbackground")) {

                    notificationId = extras.getString("notify_id", "");
                    NotificationDao notificationbd = new NotificationDao(ShopVODDetailsActivity.this);
                    notificationbd.open();

                    // The notification's status is copied into notificationReadStatus; when no
                    // record exists, notificationReadStatus keeps its initial "", so the
                    // ContentInfoTask branch below is skipped.
                    NotificationRecord item = notificationbd.getNotificationById(notificationId);
                    if(item != null)
                        notificationReadStatus = item.isRead;
                    notificationbd.close();

                    if(notificationReadStatus.equals("0")) {
                        if ( notificationId != null || notificationId.equals("") ){
                            new ContentInfoTask(this, ShopVODDetailsActivity.this).execute(notificationId);
                        }
                    }

                    //starting Activity on Clicking Notification
                    notificationAction = extras.getString("videos_notificationbackground", "");
                    videoName = extras.getString("videoname");
                    Log.v("VideoNamee",""+videoName);
                    // Starts the video-list request for the service from the extras; its result
                    // reaches this activity through the listener interfaces it implements.
                    new GetVideosOfServiceTask(this, ShopVODDetailsActivity.this).execute(serviceId, "0");


                    // cancelAll removes every notification this app has posted, not only the one
                    // that was tapped.
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancelAll();

                } else {
                    VideoDatabase db = new VideoDatabase(this);
                    db.open();
                    // Video rows are keyed by videoId + "_" + serviceId; for example, videoId "12"
                    // and serviceId "7" give "12_7".
                    videoInfo = db.getVideoById(videoId+"_"+serviceId);
                    db.close();

                    videoId = extras.getString("videoid"); //Video Id
                    // Outside the notification path, the video name comes from the stored row, or
                    // from the intent when no row is stored; that name is later sent to
                    // ContentInfoTask2 and SubscriptionFetchTask.
                    videoName = videoInfo != null ? videoInfo.videoName : extras.getString("videoname");

                    Log.v("VideoId", "" + videoId);
                }
            }

            // Runs on both paths and overwrites videoInfo with a fresh read using the same key, so
            // on the notification path this is the first read.
            VideoDatabase db = new VideoDatabase(this);
            db.open();
            videoInfo = db.getVideoById(videoId+"_"+serviceId);
            db.close();

            ServiceDao dbs = new ServiceDao(this);
            dbs.open();
            serviceInfo = dbs.getServiceById(serviceId);
            dbs.close();

            PriceDatabase priceDatabase = new PriceDatabase(this);
            priceDatabase.open();
            // The price list and the bundle list are both keyed by serviceId alone, not by the
            // video key.
            servicePriceList = priceDatabase.getPricesByService(serviceId);
            priceDatabase.close();
            bundleList = AppDialogs.getServiceBundles(ShopVODDetailsActivity.this, serviceId);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // The built-in title is hidden; toolbar_title, held in toolbarTitle, is the text view
            // inside the toolbar layout.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable backArrow;
            backArrow = ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationIcon(backArrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // onBackPressed only calls finish, so the navigation arrow ends up running
                        // the same onDestroy redirect as the system back key.
                        onBackPressed();
                    }catch(Exception ex){
                        finish();
                        Log.v("Toolbar EX", "" + ex.getMessage());
                    }
                }
            });


            videoDurationView = (TextView) findViewById(R.id.duration);
            ratingView = (TextView) findViewById(R.id.rating);
            ratingSpacer = (TextView) findViewById(R.id.spacing);
            ratingIcon = (ImageView) findViewById(R.id.rate_image);
            durationIcon = (ImageView) findViewById(R.id.time_image);
            descriptionView = (TextView) findViewById(R.id.description);
            buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
            executingImage = (ImageView) findViewById(R.id.executing);
            // The button row and both image cards start hidden; nothing in onCreate makes them
            // visible again.
            buttonsLayout.setVisibility(View.GONE);

            videoTitleView = (TextView) findViewById(R.id.name);
            scrollView = (ScrollView) findViewById(R.id.ScrollView01);

            seriesPosterCard = (CardView) findViewById(R.id.parent_layout_serviceimages);
            cardView = (CardView) findViewById(R.id.parent_layout_serviceimage);
            coverImage = (ImageView) findViewById(R.id.serviceimage);
            backdropImage = (ImageView) findViewById(R.id.serviceimages);
            seriesPosterCard.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            backgroundImage = (ImageView) findViewById(R.id.serviceimagebackground);
            priceView = (TextView) findViewById(R.id.price);
            mayAlsoLikeText = (TextView) findViewById(R.id.may_also_like_text);
            mayAlsoLikeLayout = (LinearLayout) findViewById(R.id.may_also_like);


            contentLayout = (RelativeLayout) findViewById(R.id.imagebuttonrelativeLayout);
            sendGiftButton = (ImageButton) findViewById(R.id.send_as_gift);
            giftSubscriptionButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
            shareButton = (ImageButton) findViewById(R.id.share_button);
            shareLayout = (RelativeLayout) findViewById(R.id.share_button_relativeLayout);
            playButton = (ImageButton) findViewById(R.id.watchmovie);
            trailerContainer = (RelativeLayout) findViewById(R.id.watch_trailer_layout);
            trailerButton = (ImageButton) findViewById(R.id.watchtrailer);
            buyButton = (ImageButton) findViewById(R.id.buy_btn);
            subscribeMessageView = (TextView) findViewById(R.id.notforsale);
            buyServiceButton = (ImageButton) findViewById(R.id.buy_btn_service);
            favButton = (ImageButton) findViewById(R.id.favimg);
            descriptionToggle = (LinearLayout) findViewById(R.id.readmore_linearLayout);
            arrowIcon = (ImageView) findViewById(R.id.readmore_arrow);
            readMoreLabel = (TextView) findViewById(R.id.txtShowmore);

            Log.v("onCreate","onCreate");

            // The animation starts just before ContentInfoTask2, which is given the literal type
            // "Video", the video name and the service id.
            AppDialogs.startLoadingAnimation(ShopVODDetailsActivity.this, executingImage);
            new ContentInfoTask2(this, ShopVODDetailsActivity.this).execute("Video", videoName, serviceId);

            subscriptionManager = new SubscriptionManager(getApplicationContext());
            // checkPurchase receives this activity, while the manager itself was built with the
            // application context.
            hasPurchase = subscriptionManager.checkPurchase(this);

        }catch(Exception ex){
            Log.v("ShopVODDetails",""+ex.getMessage());
        }
    }



    /**
     * The redirect runs after super.onDestroy, and only when the screen was opened from a
     * notification. The value "1" starts SplashScreenActivity. Any other non-empty value starts
     * MainActivity with the disableContinueWatchingDialog extra. A destroy caused by a
     * configuration change skips it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change is followed by a new instance of this screen, so
        // nothing is started.
        if (isChangingConfigurations()) return;

            if (!notificationAction.equals("")) {
                if (notificationAction.equals("1")) {
                    Intent intent = new Intent(this, SplashScreenActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ShopVODDetailsActivity.this, MainActivity.class);
                    intent.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");
                    startActivity(intent);
                }
            }

    }

    /**
     * Bound in onCreate to the view with id spacing.
     */
    TextView ratingSpacer;


    /**
     * Bound in onCreate to the duration, rating and description views.
     */
    TextView videoDurationView,ratingView,descriptionView;
    /**
     * Bound in onCreate to the rate_image and time_image views.
     */
    ImageView ratingIcon,durationIcon;



    //------------------------------------------------------------------
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 150 is handled here; results for any other code go only to the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CONTACTS) {
            // Each permission is checked again with checkSelfPermission instead of being read from
            // grantResults. A phone-contact picker is opened once for each granted permission in
            // the array.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    // isFirstLoad selects the result code: 22 when it is true and 23 when it is
                    // false, so onActivityResult can tell the two picks apart.
                    if(!isFirstLoad) {
                        Intent contactIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactIntent, 23);
                    }else
                    if (isFirstLoad) {
                        Intent contactIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactIntent, 22);
                    }
                    // User allowed
                    Log.e("allowed", permission);
                } else if (shouldShowRequestPermissionRationale(permission)) {
                    AppDialogs.showContactPermissionDialog(ShopVODDetailsActivity.this, true);
                } else {
                    // The user chose never ask again
                    Log.e("set to never ask again", permission);
                    AppDialogs.showContactPermissionDialog(ShopVODDetailsActivity.this, false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v("onResume","onResume");

    }

    /**
     * Re-reads preferences and reapplies the stored language each time the screen becomes visible,
     * so a language changed on another screen takes effect when the user returns.
     */
    @Override
    protected void onStart() {
        super.onStart();

        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        setLocale(preferences.getString(AppConfig.LanguagesKey,""));

    }

    /**
     * Forwards the action with this screen's serviceId and the loaded video's title; videoInfo
     * must already be loaded, because its title is read here.
     */
    void handleVideoAction(String action) {
        AppDialogs.handleVideoAction(this, serviceId, action, videoInfo.videoTitle);
    }

    @Override
    public void onBackPressed() {
        // Finishing without calling super still ends the activity, and onDestroy then decides
        // whether to open the splash or main screen.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Fetches the playback link for one video. The video id is passed as params[0]; the service
     * id, video name and packageUserId come from the activity. Field initializers run on the
     * thread that creates the task, so the progress dialog is built there; onPostExecute only
     * dismisses it if it is showing.
     */
    class SubscriptionFetchTask extends AsyncTask<String, Void, Void> {

        Activity activity;
        /**
         * Stays 0 when no auth token is stored or when an exception occurs before getResponseCode;
         * onPostExecute's default branch then only logs.
         */
        int responseCode = 0;
        String responseString = "";
        SharedPreferences pref = ShopVODDetailsActivity.this.getSharedPreferences(AppConfig.PreferencesName, Activity.MODE_PRIVATE);
        Dialog progressDialog =  AppDialogs.createSafeLoadingDialog(ShopVODDetailsActivity.this);

        public SubscriptionFetchTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection uc = null;
            try {

                // The token is read from the key "auth" directly. An empty value returns before
                // any connection is opened, leaving responseCode at 0.
                String auth_token = pref.getString("auth", "");
                if (auth_token.equals("")) {
                    return null;// Stop further process
                }

                String uri = pref.getString(AppConfig.ApiUrlKey, "") + AppConfig.ContentLinkEndpointPath;
                URL url = new URL(uri);
                // A LinkedHashMap keeps insertion order, so the body is always auth, service_id,
                // optional object_name, optional pkg_usr_id_fk, then video_id.
                Map<String, Object> arguments = new LinkedHashMap<>();
                arguments.put("auth", auth_token);
                arguments.put("service_id", serviceId);
							            Log.v("service_id",""+serviceId);
                // object_name is sent only for a non-empty video name, and pkg_usr_id_fk only when
                // packageUserId has been set.
                if(!videoName.equals("")) {
                    arguments.put("object_name", videoName);
							                Log.v("VideoNamee", "" + videoName);
                }
                if (packageUserId.equals("") == false){
                    arguments.put("pkg_usr_id_fk", packageUserId);
                    Log.v("pkg_usr_id_fk",""+packageUserId);
                }
                arguments.put("video_id",params[0]);
							               Log.v("video_id",""+params[0]);

                StringBuilder requestbody = new StringBuilder();
                // Builds a form-encoded body: pairs joined by '&', with keys and values
                // URL-encoded as UTF-8. For example, auth "a b", service_id "7" and video_id "12"
                // give auth=a+b&service_id=7&video_id=12.
                for (Map.Entry<String, Object> entry : arguments.entrySet()) {
                    if (requestbody.length() != 0) {
                        requestbody.append('&');
                    }
                    requestbody.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                byte[] postData = requestbody.toString().getBytes("UTF-8");
                uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(AppConfig.LongIntervalMs);
                uc.setReadTimeout(AppConfig.LongIntervalMs);
                uc.setRequestMethod("POST");
                uc.setDoOutput(true);
                // The body is written before connect; getOutputStream already opens the
                // connection, so the connect call that follows has no extra effect.
                uc.getOutputStream().write(postData);
                uc.connect();
                responseCode = uc.getResponseCode();
                StringBuffer sb = new StringBuffer();
                BufferedInputStream bis;
                // A 200 response is read from the input stream; any other code is read from the
                // error stream, so error bodies still reach onPostExecute for the JSON status
                // check.
                if (responseCode == 200) {
                    bis = new BufferedInputStream(uc.getInputStream());
                } else {
                    bis = new BufferedInputStream(uc.getErrorStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                String inputLine = "";
                // readLine drops line breaks, so a multi-line response is joined into one string.
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                responseString = sb.toString();
						            Log.v("shopvodlllll",""+responseString);

            } catch (Exception ex) {
                Log.v("MainActivity Async", "" + ex.getMessage());
            } finally {
                if (uc != null) uc.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                switch (responseCode) {
                    case 200:
                        // A 200 response acts only when the body is non-empty, its status is
                        // exactly "Success", and msg is present; msg holds the playback link.
                        if (!responseString.equals("")) {

                            JSONObject jo = new JSONObject(responseString);
                            if (!jo.isNull("status") && jo.getString("status").equals("Success")) {
                                if (!jo.isNull("msg")) {
                                    String url = "";


                                    // An empty video name means there is no video row to update,
                                    // so the link is stored as a new service row for serviceId and
                                    // serviceInfo is reloaded from it.
                                    if (videoInfo.videoName.equals("")) {
                                        ServiceDao dbs = new ServiceDao(ShopVODDetailsActivity.this);
                                        dbs.open();
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceId;
                                        url = serviceItem.link = jo.getString("msg");
                                        dbs.insertService(serviceItem);
                                        serviceInfo = dbs.getServiceById(serviceId);

                                        dbs.close();
                                    } else {

                                        VideoDatabase db = new VideoDatabase(ShopVODDetailsActivity.this);
                                        db.open();
                                        // Otherwise the video is marked unlocked and saved, then
                                        // reloaded by videoId_serviceId. serviceInfo is re-read from
                                        // the service table, and url takes msg.
                                        videoInfo.status = "unlocked";

                                        ServiceDao dbs = new ServiceDao(ShopVODDetailsActivity.this);
                                        dbs.open();
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceId;
                                        url = serviceItem.link = jo.getString("msg");
                                        db.updateVideoStatus(videoInfo);
                                        serviceInfo = dbs.getServiceById(serviceId);

                                        videoInfo = db.getVideoById(videoInfo.videoId+"_"+serviceId);
                                        Log.v("serv.link", "" + serviceInfo.link);
                                        dbs.close();
                                        db.close();
                                    }
                                    try {

                                        // Casting is tried only when Play services was available
                                        // at creation and a Cast session with a remote media
                                        // client exists; without a session, the link is stored and
                                        // the details are reloaded.
                                        if (castState == ConnectionResult.SUCCESS) {
                                            if (CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null) {
                                                if (CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                                    RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                                    int playerState = remoteMediaClient.getPlayerState();
                                                    // If the receiver already holds media with metadata
                                                    // whose content id equals this link and is not idle,
                                                    // only the expanded controls screen opens; the
                                                    // stream is not reloaded.
                                                    if (remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null && url.equals(remoteMediaClient.getMediaInfo().getContentId()) && playerState != MediaStatus.PLAYER_STATE_IDLE) {
                                                        Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        // Builds movie metadata from the video's title and
                                                        // thumbnail, with an empty subtitle, and adds the
                                                        // thumbnail image twice.
                                                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                                        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.videoTitle);
                                                        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                        movieMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                                        movieMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));

                                                        Log.v("serv.link URL", "" + url);

                                                        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                .setContentType("application/x-mpegURL")
                                                                .setMetadata(movieMetadata)
                                                                .build();
                                                        // This callback is added on every load. It starts
                                                        // ExpandedControlsActivity on each status update the
                                                        // receiver sends.
                                                        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                                            @Override
                                                            public void onStatusUpdated() {
                                                                super.onStatusUpdated();
                                                                remoteMediaClient.unregisterCallback(this);
                                                                Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                                startActivity(intent);
                                                            }

                                                            @Override
                                                            public void onMetadataUpdated() {
                                                                super.onMetadataUpdated();
                                                            }

                                                            @Override
                                                            public void onQueueStatusUpdated() {
                                                                super.onQueueStatusUpdated();
                                                            }

                                                            @Override
                                                            public void onPreloadStatusUpdated() {
                                                            }

                                                            @Override
                                                            public void onSendingRemoteMediaRequest() {
                                                            }

                                                            @Override
                                                            public void onAdBreakStatusUpdated() {
                                                            }
                                                        });


                                                        // Loads the link on the receiver, playing from
                                                        // position 0 with autoplay on.
                                                        remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).setCurrentTime(0).build());
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any Cast error sets castState to -1; because the check
                                        // above requires SUCCESS, later responses in this activity
                                        // skip casting.
                                        castState = -1;
                                    }
                                    // These run whether or not casting happened, so the details
                                    // are refreshed after every successful link fetch.
                                    active = true;
                                    isLoading = true;
                                    loadDetails();


                                }
                            }

                        }

                        break;
                    // 204, 400 and 401 share one path: a non-empty body with a status field marks
                    // the stored video locked and reloads the details. A 204 normally has no body,
                    // so in practice it does nothing.
                    case 204:
                    case 400:
                    case 401:
                        if (!responseString.equals("")) {
                            JSONObject jo = new JSONObject(responseString);
                            if (!jo.isNull("status")) {
                                // Only a response for a named video is recorded; when the name is
                                // empty there is no video row to lock.
                                if(!videoInfo.videoName.equals("")) {
                                    VideoDatabase db = new VideoDatabase(ShopVODDetailsActivity.this);
                                    db.open();

                                    // Re-reads the row using the video's own serviceId field
                                    // rather than the activity's serviceId, and checks the result
                                    // for null before marking it locked.
                                    videoInfo = db.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId);
                                    if (videoInfo != null) {
                                        videoInfo.status = "locked";
                                        db.updateVideoStatus(videoInfo);
                                        Log.v("onPostExecute", " " + videoInfo.status.toString());
                                    }
                                    db.close();
                                    loadDetails();
                                }

                            }
                        }
                        break;
                    case 500:
                        // A 500 shows an informational dialog built from the server_issue and
                        // please_try_again_later strings and changes no stored data.
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        break;


                    // Every other code, including 0 from a missing token or a failed request, is
                    // only logged.
                    default:
                        Log.v("Shop","1");
                }

            } catch (Exception ex) {
                Log.v("Catch Shop","1");
            }

        }

    }


    /**
     * Opens the trailer link given by the trailer button in a video player through ACTION_VIEW.
     */
    void playTrailer(String trailerUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(trailerUrl), "video/*");
        startActivity(intent);
    }

    /**
     * Hands the link given as params[0] to the receiver of the current Cast session, with the
     * title and logo of videoInfo, and opens the expanded controls. The trailer button uses it for
     * the trailer link, which needs no content-link request. A Cast failure sets castState to -1, as
     * the button handlers do.
     */
    class CastVideoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String link) {
            try {
                RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.videoTitle);
                mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                MediaInfo mediaInfo = new MediaInfo.Builder(link)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("application/x-mpegURL")
                        .setMetadata(mediaMetadata).build();
                remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).setCurrentTime(0).build());
                startActivity(new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class));
            } catch (Exception ex) {
                castState = -1;
                Log.v("CastVideoTask", "" + ex.getMessage());
            }
        }
    }

    /*
     * Builds and drives the purchase dialog for a video-on-demand service. showPurchaseDialog reads
     * the service row, its videos, its price plans and the package tables from local databases. It
     * fills one dialog with a subscription tab (plan list plus a horizontal row of bundles or videos)
     * and a packages tab (package row, types grid, duration text and a buy button). Fields carry state
     * from the dialog to its listeners: servicePlans and packageItems back the two lists, while
     * selectedPlan and selectedPackage hold the tapped entry until ServicePurchaseTask,
     * PackagePurchaseTask or WatchVodTask is started. When the user already owns packages, the dialog
     * is dismissed at once and control passes to purchaseSelectedPackage or showPurchasedPlanDialog.
     */
    /**
     * Fills and shows the purchase dialog; isRtl is handed to DurationPricesAdapter for the plan
     * rows. All setup runs in one try block, so an exception during setup, including one raised
     * from the performClick calls at the end, is logged and ends the method with the dialog as far
     * as it was built. Exceptions thrown later from a user's tap run outside this try and are not
     * caught here.
     */
    private void showPurchaseDialog(boolean isRtl, boolean isPurchased) {
        // Check if network is available
        try {
            // Without a network connection only the connection dialog is shown and nothing is read
            // from the databases or built.
            if (!AppDialogs.isNetworkAvailable(this)) {
                AppDialogs.showWifiConnectionDialog(this);
                return;
            }
            // extras is dereferenced here, so a null Bundle throws and ends setup in the catch
            // block before any dialog exists.
            if (extras.containsKey("continueWatching")) {
                continueWatching = "0";

            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            alertDialog.setView(dialogView);
            // The dialog is shown before its contents are filled, so every later view change
            // happens inside an already visible window.
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            // VideoDatabase stays open until the title has been built, because videoItems2 comes
            // from it; it is closed right after the title branches.
            VideoDatabase database = new VideoDatabase(ShopVODDetailsActivity.this);
            database.open();
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            // serviceInfo is replaced by the stored service row; if the lookup gives null, the
            // contentType reads below throw and setup stops in the catch block.
            serviceInfo = serviceDao.getServiceById(serviceId);
            serviceDao.close();
            ArrayList<VideoItem> videoItems2 = database.getVideosByService(serviceId);
            // This DAO stays open across the all-packages, owned and available queries below and
            // is closed only after the package lists are settled.
            VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
            vodPackageDao.open();
            ArrayList<PackageItem> availablePackages = vodPackageDao.getAllPackages();
            // Tab buttons, their indicator views and the two content layouts; the tab listeners
            // below always change these together.
            Button subscription = dialogView.findViewById(R.id.subscription);
            Button packages = dialogView.findViewById(R.id.package_btn);
            View subscriptionView = dialogView.findViewById(R.id.subscription_view);
            View packageTabView = dialogView.findViewById(R.id.package_view);

            LinearLayout subscriptionBtnLayout = dialogView.findViewById(R.id.subscription_btn_linearlayout);
            LinearLayout packageBtnLayout = dialogView.findViewById(R.id.package_btn_linearlayout);

            LinearLayout subscriptionLayout = dialogView.findViewById(R.id.subscription_linearlayout);
            LinearLayout packagesLayout = dialogView.findViewById(R.id.packages_linearlayout);
            TextView youGet = dialogView.findViewById(R.id.get_text);
            youGet.setText(getResources().getString(R.string.you_get));
            // Initial state is the subscription tab: packages layout hidden, subscription label
            // white and packages label grey, packageTabView shown and subscriptionView hidden; the
            // subscription button restores the same combination.
            packagesLayout.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
            packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
            subscriptionView.setVisibility(View.GONE);
            packageTabView.setVisibility(View.VISIBLE);
            packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
            // A packagesEnabled of "0" removes the packages tab button, so only the subscription
            // side can be reached by tapping.
            if(packagesEnabled.equals("0")){
                packageBtnLayout.setVisibility(View.GONE);
                subscriptionView.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.GONE);
            }
            TextView dialogTitle = dialogView.findViewById(R.id.dialogtitle);
            // Title wording: when any package exists, the text begins with the "or" string,
            // offering subscription as an alternative; contentType "0", "1", "2" and "3" pick the
            // clips, movies, episodes and plays strings. Example: 12 videos and contentType "1"
            // give or, subscribe_to_access, "12" and movies joined by spaces. Any other
            // contentType leaves the layout's own title text.
            if (availablePackages.size() > 0) {
                if (serviceInfo.isMovie.equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.clips));
                }
                if (serviceInfo.isMovie.equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.movies));
                }
                if (serviceInfo.isMovie.equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.episodes));
                }if (serviceInfo.isMovie.equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.plays));
                }
            } else {

                // Same four content types without the leading "or", used when no package exists at
                // all.
                if (serviceInfo.isMovie.equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.clips));
                }
                if (serviceInfo.isMovie.equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.movies));
                }
                if (serviceInfo.isMovie.equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.episodes));
                }
                if (serviceInfo.isMovie.equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.plays));
                }

            }
            // Closed only after videoItems2 has been read; the list itself stays usable for the
            // gallery loop below.
            database.close();



            // Caption above the gallery row; it stays hidden unless bundles are found.
            TextView buyinbundle = dialogView.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            ListView priceslist = dialogView.findViewById(R.id.priceslist);
            TextView packageTitle = dialogView.findViewById(R.id.packagetitle);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView packageList = dialogView.findViewById(R.id.packagelist);
            // packageLayoutClicked holds the details of a chosen package and packageLayout the
            // state before any choice; the code always shows exactly one of them.
            LinearLayout packageLayoutClicked = dialogView.findViewById(R.id.package_linearlayout_clicked);
            LinearLayout packageLayout = dialogView.findViewById(R.id.package_linearlayout_not_clicked);
            GridView gridView  = dialogView.findViewById(R.id.packages_gridview);
            TextView durationText = dialogView.findViewById(R.id.duration);
            Button buy = dialogView.findViewById(R.id.buy);


            // The details panel starts collapsed and is expanded only once a package is chosen.
            packageLayout.setVisibility(View.VISIBLE);
            packageLayoutClicked.setVisibility(View.GONE);
            PriceDatabase priceDatabase = new PriceDatabase(ShopVODDetailsActivity.this);
            priceDatabase.open();
            // An empty plan list means no subscription can be bought directly; that changes the
            // gallery content, the caption and the tab finally opened.
            ArrayList<ServicePrice> pricePlans = priceDatabase.getPricesByService(serviceId);
            priceDatabase.close();
            // Cleared before refilling so reopening the dialog does not repeat plans.
            servicePlans.clear();
            servicePlans.addAll(pricePlans);
            // This first owned-packages query only decides which branch below runs; both branches
            // query again.
            packageItems2 = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
            HorizontalScrollView horizontalScrollView = dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = dialogView.findViewById(R.id.gallery);
            // Emptied so items from an earlier opening do not remain in the gallery.
            linearLayout.removeAllViewsInLayout();

            // Without price plans the gallery holds only bundles, under the
            // by_vod_from_bundle_rowscrol caption; with no bundles either, the row stays empty and
            // the caption is hidden.
            if (servicePlans.size() <= 0) {
                if (bundleList.size() > 0) {
                    buyinbundle.setVisibility(View.VISIBLE);
                    buyinbundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
                }else{
                    buyinbundle.setVisibility(View.GONE);
                }

                for (int k = 0; k < bundleList.size(); k++) {
                    final AlertDialog finalDialog = dialog;
                    View bundlesItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView tvId = bundlesItemView.findViewById(R.id.bundleid);
                    tvId.setText(bundleList.get(k).bundleId);
                    TextView tvName = bundlesItemView.findViewById(R.id.bundlename);
                    tvName.setText(bundleList.get(k).name);
                    ImageView ivIcon = bundlesItemView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(bundleList.get(k).logo, ivIcon, MainActivity.imageOptions);
                    linearLayout.addView(bundlesItemView);
                    // Tapping a bundle closes this dialog and opens ShopBundlesDetailsActivity for
                    // result with request code 2000, passing the bundle id, "1" for
                    // opensubscriptiondialog and the current serviceId.
                    bundlesItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalDialog.dismiss();
                            Bundle bundle = new Bundle();
                            // The id is read back from this item's own TextView, so each listener
                            // carries its own bundle although all are created in one loop.
                            bundle.putString("bundleid",tvId.getText().toString());
                            bundle.putString("opensubscriptiondialog","1");
                            bundle.putString("service_id",serviceId);
                            Intent intent1 = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                            intent1.putExtras(bundle);
                            startActivityForResult(intent1,2000);
                        }
                    });

                }
            }else{
                // Reached with at least one price plan: bundles take the gallery under the
                // buyinbundle caption when they exist, otherwise the service's videos are listed
                // there.
                if (servicePlans.size() > 0) {
                    if (bundleList.size() > 0) {
                        buyinbundle.setVisibility(View.VISIBLE);
                        buyinbundle.setText(getResources().getString(R.string.buyinbundle));
                        for (int k = 0; k < bundleList.size(); k++) {
                            final AlertDialog finalDialog = dialog;
                            View bundlesItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                            TextView tvId = bundlesItemView.findViewById(R.id.bundleid);
                            tvId.setText(bundleList.get(k).bundleId);
                            TextView tvName = bundlesItemView.findViewById(R.id.bundlename);
                            tvName.setText(bundleList.get(k).name);
                            ImageView ivIcon = bundlesItemView.findViewById(R.id.bundlebutton);
                            MainActivity.imageLoader.displayImage(bundleList.get(k).logo, ivIcon, MainActivity.imageOptions);
                            linearLayout.addView(bundlesItemView);
                            bundlesItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finalDialog.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bundleid",tvId.getText().toString());
                                    bundle.putString("opensubscriptiondialog","1");
                                    bundle.putString("service_id",serviceId);
                                    Intent intent1 = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                    intent1.putExtras(bundle);
                                    startActivityForResult(intent1,2000);
                                }
                            });

                        }
                    }else{
                        buyinbundle.setVisibility(View.GONE);
                        // Video items reuse the bundle item layout, putting the video id in the id
                        // field and the title in the name field; no click listener is attached to
                        // them.
                        for (int k = 0; k < videoItems2.size(); k++) {
                            View bundlesItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                            TextView tvId = bundlesItemView.findViewById(R.id.bundleid);
                            tvId.setText(videoItems2.get(k).videoId);
                            TextView tvName = bundlesItemView.findViewById(R.id.bundlename);
                            tvName.setText(videoItems2.get(k).videoTitle);
                            ImageView ivIcon = bundlesItemView.findViewById(R.id.bundlebutton);
                            MainActivity.imageLoader.displayImage(videoItems2.get(k).logo, ivIcon, MainActivity.imageOptions);
                            linearLayout.addView(bundlesItemView);
                        }

                    }
                }
            }
            // true when the user owns no package yet, so purchasable packages are listed
            boolean showPurchasable;
            // Owned mode: when the user owns packages for this content type, the gallery, plan
            // list and title are hidden and the list is reloaded with owned packages; otherwise
            // available packages are loaded and the gallery is shown.
            if (packageItems2.size() > 0) {

                horizontalScrollView.setVisibility(View.GONE);
                packageTitle.setText(getResources().getString(R.string.owenedpackages));
                priceslist.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);
                packageItems.clear();
                packageItems2 = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                showPurchasable = false;

            } else {
                packageTitle.setText(getResources().getString(R.string.purchased_packages));
                horizontalScrollView.setVisibility(View.VISIBLE);
                packageItems.clear();
                // Available packages for the content type become the list the user can buy from.
                packageItems2 = vodPackageDao.getUnpurchasedPackagesByType(serviceInfo.isMovie);
                showPurchasable = true;

            }
            // With neither owned nor available packages, the packages tab is removed and the
            // indicator views flip to subscriptionView shown and packageTabView hidden.
            if(packageItems2.size() <= 0){
                packageBtnLayout.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.GONE);
                subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                subscriptionView.setVisibility(View.VISIBLE);
                packageTabView.setVisibility(View.GONE);
                packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
            }
            // Last use of this DAO; the later active-packages lookup opens a separate instance.
            vodPackageDao.close();
            // The plan adapter is created in both modes; in owned mode its list view is already
            // hidden.
            pricesAdapter = new DurationPricesAdapter(ShopVODDetailsActivity.this, servicePlans, isRtl);

            priceslist.setAdapter(pricesAdapter);
            // packageItems was cleared in both branches above, so it now holds exactly the latest
            // query result.
            packageItems.addAll(packageItems2);
            // Only purchasable packages get an adapter here; the flag tells
            // PurchasingPackageAdapter which kind of entries it shows.
            if (showPurchasable) {
                packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageItems, showPurchasable);

                packageList.setAdapter(packageAdapter2);

            } else {
                // Owned mode closes this dialog right away; what the user sees next depends on
                // loadFavoriteState and on the active packages.
                dialog.dismiss();
                loadFavoriteState();
                // when the flag is set, it is consumed once and the dialog setup stops here
                if(isFavorite){
                    isFavorite  = false;
                    return;
                }
                // Active packages decide the next step: if any remain, purchaseSelectedPackage
                // runs, otherwise showPurchasedPlanDialog.
                if(packageItems.size() > 0){
                    // A second DAO is opened because vodPackageDao has already been closed above.
                    VodPackageDao vodPackageDao2 = new VodPackageDao(ShopVODDetailsActivity.this);
                    vodPackageDao2.open();
                    remainingPackageItems.clear();
                    remainingPackageItems = vodPackageDao2.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);
                    vodPackageDao2.close();
                    if(remainingPackageItems.size()>0){
                        purchaseSelectedPackage();
                    }else{
                        showPurchasedPlanDialog();
                    }
                }
            }
            // The subscription button starts disabled because its tab is current; the two buttons
            // swap enabled state on every tab switch, so the active tab's button does not respond
            // to taps.
            subscription.setEnabled(false);
            subscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packages.setEnabled(true);
                    subscription.setEnabled(false);
                    subscriptionLayout.setVisibility(View.VISIBLE);
                    packagesLayout.setVisibility(View.GONE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                    packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                    subscriptionView.setVisibility(View.GONE);
                    packageTabView.setVisibility(View.VISIBLE);
                    packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
                    // Refreshes the plan rows when returning to this tab.
                    pricesAdapter.notifyDataSetChanged();
                }
            });
            packages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packages.setEnabled(false);
                    subscription.setEnabled(true);
                    // The packages tab always opens on the first package, so packageItems must not
                    // be empty; when the list is empty the tab button is hidden and the scripted
                    // clicks below are guarded by size checks.
                    selectedPackage = packageItems.get(0);
                    // Only entries whose id equals the first entry's id keep the selected flag;
                    // selectedIndex2 receives that id as an int.
                    for (int k = 0; k < packageItems.size(); k++) {
                        packageItems.get(k).selected = false;
                        String itemId = packageItems.get(k).id;
                        if (itemId.equals(packageItems.get(0).id)) {
                            packageItems.get(k).selected = true;
                            selectedIndex2 = Integer.parseInt(itemId);
                        }
                    }
                    selectedPackages.addAll(packageItems);
                    // A fresh adapter is installed so the selection flags just set are drawn.
                    packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageItems, showPurchasable);
                    packageList.setAdapter(packageAdapter2);
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    giftItems.clear();
                    // The types grid is rebuilt for the chosen package from VodPackageTypeDao.
                    giftItems = vodPackageTypeDao.getPackageTypesById(selectedPackage.id);
                    vodPackageTypeDao.close();
                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this,giftItems);
                    gridView.setAdapter(bundleItemAdapter);
                    packageLayout.setVisibility(View.GONE);
                    packageLayoutClicked.setVisibility(View.VISIBLE);
                    // Durations are stored in hours: dividing by 24 gives days as a float, its
                    // integer part is the whole days, and the fraction times 24 is the remaining
                    // hours, printed without decimals. Example: "36" gives 1.5, so string is "1"
                    // and string2 is "12"; "12" gives 0.5 and shows only 12 hours; "48" gives 2.0
                    // with no remainder and shows days only.
                    float povTypeDuration = Float.parseFloat(selectedPackage.duration)/24;
                    int povTypeDuration2 = (int) (povTypeDuration);
                    String string = String.valueOf(povTypeDuration2);
                    float povTypeDuration3 = povTypeDuration - povTypeDuration2;
                    povTypeDuration3 = (povTypeDuration3 * 24);
                    String string2 = String.format("%.0f", povTypeDuration3);


                    // A duration of 0 hours is shown as permanent access instead of a validity
                    // period.
                    if (povTypeDuration == 0) {
                        durationText.setText(getResources().getString(R.string.permanent_access));
                    } else if ((povTypeDuration) < 1) {
                        String firstString = getResources().getString(R.string.valid_for) + " ";
                        String secondString = " " + getResources().getString(R.string.hours);
                        Spannable spannable = new SpannableString(firstString + string2 + secondString);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string2.length(), 0); // set size
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstString.length(), firstString.length() + string2.length(), 0);// set color
                        durationText.setText(spannable);
                    } else if ((povTypeDuration) >= 1) {
                        // Days and hours: the second size span starts after firstString, the days
                        // number and secondString, so both numbers are enlarged while the words
                        // around them keep their size.
                        if (povTypeDuration3 > 0) {
                            String firstString = getResources().getString(R.string.valid_for) + " ";
                            String secondString = " " + getResources().getString(R.string.days) + " ";
                            String thirdString = " " + getResources().getString(R.string.hours);
                            Spannable spannable = new SpannableString(firstString + string + secondString + string2 + thirdString);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                            spannable.setSpan(new RelativeSizeSpan(1.25f), (firstString.length() + string.length() + secondString.length()), (firstString.length() + string.length() + secondString.length() + string2.length()), 0); // set size
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstString.length(), firstString.length() + string.length(), 0);// set color
                            durationText.setText(spannable);
                        } else {
                            String firstString = getResources().getString(R.string.valid_for) + " ";
                            String secondString = " " + getResources().getString(R.string.days);
                            Spannable spannable = new SpannableString(firstString + string + secondString);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstString.length(), firstString.length() + string.length(), 0);// set color
                            durationText.setText(spannable);
                        }
                    }
                    // The buy label is the buy string, a line break, the price and the currency;
                    // only the price range is enlarged 1.5 times. Example: with a firstWord 5
                    // characters long and price "4.99", characters 5 to 9 are enlarged.
                    String firstWord = getResources().getString(R.string.buy) + " \n";
                    String lastWord = selectedPackage.price;
                    String color = " " + currency;
                    Spannable spannable = new SpannableString(firstWord + lastWord + color);
                    spannable.setSpan(new RelativeSizeSpan(1.5f), firstWord.length(), firstWord.length() + lastWord.length(), 0); // set size
                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstWord.length(), firstWord.length() + lastWord.length(), 0);// set color
                    buy.setText(spannable);
                    // Each package selection replaces this listener, so the buy button always
                    // purchases the package chosen last.
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The main dialog closes first; the confirmation, if any, is a
                            // separate dialog.
                            dialog.dismiss();
                            // PreferenceKeys.ZeroSettingTwo of "1" inserts a confirmation step;
                            // any other value starts PackagePurchaseTask at once.
                            if (AppConfig.ZeroSettingTwo.equals("1")) {
                                getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                alertDialog.setView(dialogView);
                                // This local dialog shadows the outer one, so the cancel and
                                // confirm buttons below dismiss only the confirmation.
                                final android.app.AlertDialog dialog = alertDialog.create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                                final TextView message = dialogView.findViewById(R.id.icon_type_description);
                                final TextView questionText = dialogView.findViewById(R.id.name);

                                message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                questionText.setText(R.string.Question1);


                                final TextView balanceLabel = dialogView.findViewById(R.id.titlee);
                                final TextView userBalance = dialogView.findViewById(R.id.titleee);
                                final TextView oneTimeText = dialogView.findViewById(R.id.titleeee);
                                final TextView message3 = dialogView.findViewById(R.id.duration);
                                final TextView message4 = dialogView.findViewById(R.id.access_once);
                                message4.setText(getResources().getString(R.string.access_once));
                                final TextView message5 = dialogView.findViewById(R.id.balance);
                                final TextView message6 = dialogView.findViewById(R.id.warning);
                                final RelativeLayout charginOption = dialogView.findViewById(R.id.charging_option_relativelayout);
                                final RelativeLayout autorenew = dialogView.findViewById(R.id.autorenew_linearlayout);
                                final TextView autorenewText = dialogView.findViewById(R.id.autorenew_label);
                                final SwitchCompat switchCompat = dialogView.findViewById(R.id.switch1);
                                autorenew.setVisibility(View.VISIBLE);
                                charginOption.setVisibility(View.GONE);
                                // Renewal switch: a non-renewable package hides the switch,
                                // unchecks it and shows not_renewed; otherwise the switch starts
                                // from the package's isRenew, where "0" means off and any other
                                // value means on.
                                if (selectedPackage.oneTime.equals("1")) {
                                    autorenew.setVisibility(View.VISIBLE);
                                    switchCompat.setVisibility(View.GONE);
                                    switchCompat.setChecked(false);
                                    autorenewText.setText(getResources().getString(R.string.not_renewed));
                                } else {
                                    if (selectedPackage.isRenew.equals("0")) {
                                        autorenewText.setText(getResources().getString(R.string.not_renewed));
                                        autorenew.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(false);
                                    } else {
                                        autorenew.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(true);
                                    }
                                }
                                // HideBalance of "1" hides the balance line; any other value shows
                                // it.
                                if (AppConfig.HideBalance.equals("1")) {
                                    message5.setVisibility(View.GONE);
                                } else {
                                    message5.setVisibility(View.VISIBLE);
                                }
                                final Button messageCancelButton = dialogView.findViewById(R.id.cancel);
                                final Button messageOkButton = dialogView.findViewById(R.id.confirmed);
                                Button recharge = dialogView.findViewById(R.id.recharge);
                                recharge.setVisibility(View.GONE);
                                // Same hours-to-days split as the buy button, written as plain
                                // text: e.g. "30" hours gives 1.25 days, so validity reads 1 days
                                // 6 hours.
                                float subDuration = Float.parseFloat(selectedPackage.duration)/24;
                                int subDuration2 = (int) (subDuration);
                                String duration = String.valueOf(subDuration2);
                                BigDecimal subDuration3 = new BigDecimal(subDuration);
                                float subDuration4 = (subDuration - subDuration2);
                                subDuration4 = (subDuration4 * 24);
                                String duration2 = String.format("%.0f", subDuration4);

                                balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                                String firstString = selectedPackage.price + " ";
                                String secondString = currency;
                                userBalance.setText(firstString +secondString);
                                oneTimeText.setText(" "+  getResources().getString(R.string.one_time_access));
                                oneTimeText.setVisibility(View.GONE);
                                // A zero duration replaces the validity line with the access_once
                                // text; any other duration hides access_once.
                                if (subDuration == 0) {
                                    message3.setVisibility(View.GONE);
                                    message4.setVisibility(View.VISIBLE);
                                } else {
                                    if (subDuration < 1) {
                                        message3.setText(getResources().getString(R.string.validity) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                    } else if (subDuration >= 1) {
                                        if(subDuration4 > 0){
                                            message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                        }else{
                                            message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    message4.setVisibility(View.GONE);
                                }
                                messageCancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                messageOkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The switch state is written back into selectedPackage
                                        // before the task is built, so the is_renew sent matches
                                        // what was left on screen.
                                        if (switchCompat.isChecked()) {
                                            selectedPackage.isRenew = "1";
                                        } else {
                                            selectedPackage.isRenew = "0";
                                        }
                                        PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                        // Parameters are passed as name-value pairs, and this
                                        // activity is given as both the context and the listener
                                        // argument.
                                        packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});
                                    }
                                });

                            } else {
                                // Without the confirmation step the purchase starts immediately
                                // with the package's stored isRenew value.
                                PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});

                            }

                        }
                    });
                    // After filling the details the packages tab becomes the visible one: packages
                    // label white, subscription label grey, and the indicator views swapped.
                    packageLayout.setVisibility(View.GONE);
                    packageLayoutClicked.setVisibility(View.VISIBLE);
                    subscriptionLayout.setVisibility(View.GONE);
                    packagesLayout.setVisibility(View.VISIBLE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                    packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                    packageTabView.setVisibility(View.GONE);
                    subscriptionView.setVisibility(View.VISIBLE);
                    subscriptionView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
                }
            });


            // With packages but no price plans, the subscription tab stays reachable only when
            // bundles exist for its gallery, and the dialog switches to the packages tab straight
            // away.
            if(servicePlans.size() == 0 && packageItems.size() > 0){
                if(bundleList.size() > 0){
                    subscriptionBtnLayout.setVisibility(View.VISIBLE);
                    subscription.setVisibility(View.VISIBLE);

                }else{
                    subscriptionBtnLayout.setVisibility(View.GONE);
                    subscription.setVisibility(View.GONE);
                }
                packages.setEnabled(false);
                subscription.setEnabled(true);
                // performClick runs the packages listener synchronously, which selects the first
                // package and fills the details before the layout calls that follow.
                packages.performClick();
                packageLayout.setVisibility(View.GONE);
                packageLayoutClicked.setVisibility(View.VISIBLE);
                subscriptionLayout.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.VISIBLE);
                subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                subscriptionView.setVisibility(View.GONE);
                subscriptionView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                packageTabView.setVisibility(View.VISIBLE);
                packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
            }

            // Tapping a package: one already bought starts playback of this video through
            // WatchVodTask with its package-user id; any other becomes the selection and refreshes
            // the details panel and buy button the same way the packages tab does.
            packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPackage = packageItems.get(position);
                    // An isPurchased of "1" marks an owned entry; this dialog stays open while
                    // WatchVodTask runs.
                    if(selectedPackage.isPurchased.equals("1")){
                        packageUserId = selectedPackage.packageUserId;
                        WatchVodTask watchVodTask = new WatchVodTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                        watchVodTask.execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId},
                                new String[]{"pkg_price",selectedPackage.price},
                                new String[]{"pkg_duration", selectedPackage.duration},
                                new String[]{"video_id", videoInfo.videoId},
                                new String[]{"service_id", serviceId});
                        Log.v("packageId",selectedPackage.packageUserId+"packageId.package_user_id "+selectedPackage.packageUserId+" "+selectedPackage.duration+" "+videoInfo.videoName+" "+serviceId);
                    }else{
                        String clickedPackageId = packageItems.get(position).id;
                        // The selected flag moves to the tapped entry and every other entry is
                        // cleared; selectedIndex2 receives its numeric id.
                        for (int i = 0; i < packageItems.size(); i++) {
                            packageItems.get(i).selected = false;
                            String itemId = packageItems.get(i).id;
                            if (itemId.equals(clickedPackageId)) {
                                packageItems.get(i).selected = true;
                                selectedIndex2 = Integer.parseInt(itemId);
                            }
                        }
                        selectedPackages.addAll(packageItems);
                        // Unlike the tab button, this reuses packageAdapter2, which must already
                        // be installed on packageList.
                        packageAdapter2.notifyDataSetChanged();
                        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                        vodPackageTypeDao.open();
                        giftItems.clear();
                        giftItems = vodPackageTypeDao.getPackageTypesById(selectedPackage.id);
                        vodPackageTypeDao.close();

                        bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this,giftItems);
                        gridView.setAdapter(bundleItemAdapter);
                        packageLayout.setVisibility(View.GONE);
                        packageLayoutClicked.setVisibility(View.VISIBLE);
                        // Same hours-to-days split as before: e.g. "60" hours gives 2.5 days,
                        // shown as 2 days and 12 hours.
                        float povTypeDuration = Float.parseFloat(selectedPackage.duration)/24;
                        int povTypeDuration2 = (int) (povTypeDuration);
                        String string = String.valueOf(povTypeDuration2);
                        float povTypeDuration3 = povTypeDuration - povTypeDuration2;
                        povTypeDuration3 = (povTypeDuration3 * 24);
                        String string2 = String.format("%.0f", povTypeDuration3);


                        if (povTypeDuration == 0) {
                            durationText.setText(getResources().getString(R.string.permanent_access));
                        } else if ((povTypeDuration) < 1) {
                            String firstString = getResources().getString(R.string.valid_for) + " ";
                            String secondString = " " + getResources().getString(R.string.hours);
                            Spannable spannable = new SpannableString(firstString + string2 + secondString);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string2.length(), 0); // set size
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstString.length(), firstString.length() + string2.length(), 0);// set color
                            durationText.setText(spannable);
                        } else if ((povTypeDuration) >= 1) {
                            if (povTypeDuration3 > 0) {
                                String firstString = getResources().getString(R.string.valid_for) + " ";
                                String secondString = " " + getResources().getString(R.string.days) + " ";
                                String thirdString = " " + getResources().getString(R.string.hours);
                                Spannable spannable = new SpannableString(firstString + string + secondString + string2 + thirdString);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                                spannable.setSpan(new RelativeSizeSpan(1.25f), (firstString.length() + string.length() + secondString.length()), (firstString.length() + string.length() + secondString.length() + string2.length()), 0); // set size
                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstString.length(), firstString.length() + string.length(), 0);// set color
                                durationText.setText(spannable);
                            } else {
                                String firstString = getResources().getString(R.string.valid_for) + " ";
                                String secondString = " " + getResources().getString(R.string.days);
                                Spannable spannable = new SpannableString(firstString + string + secondString);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstString.length(), firstString.length() + string.length(), 0);// set color
                                durationText.setText(spannable);
                            }
                        }
                        String firstWord = getResources().getString(R.string.buy) + " \n";
                        String lastWord = selectedPackage.price;
                        String color = " " + currency;
                        Spannable spannable = new SpannableString(firstWord + lastWord + color);
                        spannable.setSpan(new RelativeSizeSpan(1.5f), firstWord.length(), firstWord.length() + lastWord.length(), 0); // set size
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), firstWord.length(), firstWord.length() + lastWord.length(), 0);// set color
                        buy.setText(spannable);
                        // Replaces any earlier buy listener, so the purchase uses the tapped
                        // package; its flow matches the tab button's buy listener.
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (AppConfig.ZeroSettingTwo.equals("1")) {
                                    getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    alertDialog.setView(dialogView);
                                    // Shadows the main dialog, so the cancel and confirm buttons
                                    // close only this confirmation.
                                    final android.app.AlertDialog dialog = alertDialog.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                    final TextView message = dialogView.findViewById(R.id.icon_type_description);
                                    final TextView questionText = dialogView.findViewById(R.id.name);

                                    message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                    questionText.setText(R.string.Question1);


                                    final TextView balanceLabel = dialogView.findViewById(R.id.titlee);
                                    final TextView userBalance = dialogView.findViewById(R.id.titleee);
                                    final TextView oneTimeText = dialogView.findViewById(R.id.titleeee);
                                    final TextView message3 = dialogView.findViewById(R.id.duration);
                                    final TextView message4 = dialogView.findViewById(R.id.access_once);
                                    message4.setText(getResources().getString(R.string.access_once));
                                    final TextView message5 = dialogView.findViewById(R.id.balance);
                                    final TextView message6 = dialogView.findViewById(R.id.warning);
                                    final RelativeLayout charginOption = dialogView.findViewById(R.id.charging_option_relativelayout);
                                    final RelativeLayout autorenew = dialogView.findViewById(R.id.autorenew_linearlayout);
                                    final TextView autorenewText = dialogView.findViewById(R.id.autorenew_label);
                                    final SwitchCompat switchCompat = dialogView.findViewById(R.id.switch1);
                                    autorenew.setVisibility(View.VISIBLE);
                                    charginOption.setVisibility(View.GONE);
                                    if (selectedPackage.oneTime.equals("1")) {
                                        autorenew.setVisibility(View.VISIBLE);
                                        switchCompat.setVisibility(View.GONE);
                                        switchCompat.setChecked(false);
                                        autorenewText.setText(getResources().getString(R.string.not_renewed));
                                    } else {
                                        if (selectedPackage.isRenew.equals("0")) {
                                            autorenewText.setText(getResources().getString(R.string.not_renewed));
                                            autorenew.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(false);
                                        } else {
                                            autorenew.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(true);
                                        }
                                    }
                                    if (AppConfig.HideBalance.equals("1")) {
                                        message5.setVisibility(View.GONE);
                                    } else {
                                        message5.setVisibility(View.VISIBLE);
                                    }
                                    final Button messageCancelButton = dialogView.findViewById(R.id.cancel);
                                    final Button messageOkButton = dialogView.findViewById(R.id.confirmed);
                                    Button recharge = dialogView.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);
                                    float subDuration = Float.parseFloat(selectedPackage.duration)/24;
                                    int subDuration2 = (int) (subDuration);
                                    String duration = String.valueOf(subDuration2);
                                    BigDecimal subDuration3 = new BigDecimal(subDuration);
                                    float subDuration4 = (subDuration - subDuration2);
                                    subDuration4 = (subDuration4 * 24);
                                    String duration2 = String.format("%.0f", subDuration4);

                                    balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                                    String firstString = selectedPackage.price + " ";
                                    String secondString = currency;
                                    userBalance.setText(firstString +secondString);
                                    oneTimeText.setText(" "+  getResources().getString(R.string.one_time_access));
                                    oneTimeText.setVisibility(View.GONE);
                                    if (subDuration == 0) {
                                        message3.setVisibility(View.GONE);
                                        message4.setVisibility(View.VISIBLE);
                                    } else {
                                        if (subDuration < 1) {
                                            message3.setText(getResources().getString(R.string.validity) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                        } else if (subDuration >= 1) {
                                            if(subDuration4 > 0){
                                                message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                            }else{
                                                message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        message4.setVisibility(View.GONE);
                                    }
                                    messageCancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageOkButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // The switch state becomes the package's isRenew and
                                            // is sent as is_renew.
                                            if (switchCompat.isChecked()) {
                                                selectedPackage.isRenew = "1";
                                            } else {
                                                selectedPackage.isRenew = "0";
                                            }
                                            PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                            packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});

                                        }
                                    });

                                } else {
                                    // Without confirmation the purchase starts at once with the
                                    // stored isRenew.
                                    PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                    packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});

                                }

                            }
                        });
                    }
                }
            });

            // Tapping a price plan closes the main dialog and buys a subscription to serviceId
            // with that plan, optionally after a confirmation dialog.
            priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The position indexes servicePlans directly, which lines up because
                    // pricesAdapter was built over the same list.
                    selectedPlan = servicePlans.get(position);
                    if (AppConfig.ZeroSettingTwo.equals("1")) {
                        getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        alertDialog.setView(dialogView);
                        final AlertDialog  dialog = alertDialog.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        final TextView message = dialogView.findViewById(R.id.icon_type_description);
                        final TextView questionText = dialogView.findViewById(R.id.name);

                        // This confirmation names the service from serviceInfo rather than a package.
                        message.setText(getResources().getString(R.string.ServiceName) + " " + serviceInfo.name + ".");
                        questionText.setText(R.string.Question1);


                        final TextView balanceLabel = dialogView.findViewById(R.id.titlee);
                        final TextView userBalance = dialogView.findViewById(R.id.titleee);
                        final TextView oneTimeText = dialogView.findViewById(R.id.titleeee);
                        final TextView message3 = dialogView.findViewById(R.id.duration);
                        final TextView message4 = dialogView.findViewById(R.id.access_once);
                        message4.setText(getResources().getString(R.string.access_once));
                        final TextView message5 = dialogView.findViewById(R.id.balance);
                        final TextView message6 = dialogView.findViewById(R.id.warning);
                        final RelativeLayout charginOption = dialogView.findViewById(R.id.charging_option_relativelayout);
                        final RelativeLayout autorenew = dialogView.findViewById(R.id.autorenew_linearlayout);
                        final TextView autorenewText = dialogView.findViewById(R.id.autorenew_label);
                        final SwitchCompat switchCompat = dialogView.findViewById(R.id.switch1);
                        autorenew.setVisibility(View.VISIBLE);
                        charginOption.setVisibility(View.GONE);
                        // The switch follows the plan: non-renewable hides it and shows
                        // not_renewed, otherwise isRenew "0" leaves it off and any other value
                        // turns it on.
                        if (selectedPlan.oneTime.equals("1")) {
                            switchCompat.setVisibility(View.GONE);
                            switchCompat.setChecked(false);
                            autorenewText.setText(getResources().getString(R.string.not_renewed));
                        } else {
                            if (selectedPlan.isRenew.equals("0")) {
                                autorenewText.setText(getResources().getString(R.string.not_renewed));
                                autorenew.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(false);
                            } else {
                                autorenew.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(true);
                            }
                        }
                        if (AppConfig.HideBalance.equals("1")) {
                            message5.setVisibility(View.GONE);
                        } else {
                            message5.setVisibility(View.VISIBLE);
                        }
                        final Button messageCancelButton = dialogView.findViewById(R.id.cancel);
                        final Button messageOkButton = dialogView.findViewById(R.id.confirmed);
                        Button recharge = dialogView.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);
                        // Plan durations use the same hours-to-days split; e.g. "24" gives 1.0, so
                        // validity reads 1 days with no hours part.
                        float subDuration = Float.parseFloat(selectedPlan.duration)/24;
                        int subDuration2 = (int) (subDuration);
                        String duration = String.valueOf(subDuration2);
                        BigDecimal subDuration3 = new BigDecimal(subDuration);
                        float subDuration4 = (subDuration - subDuration2);
                        subDuration4 = (subDuration4 * 24);
                        String duration2 = String.format("%.0f", subDuration4);

                        balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                        String firstString = selectedPlan.balance + " ";
                        String secondString = currency;
                        userBalance.setText(firstString +secondString);
                        oneTimeText.setText(" "+ getResources().getString(R.string.one_time_access));
                        oneTimeText.setVisibility(View.GONE);
                        // A zero-hour plan only hides the validity line.
                        if (subDuration == 0) {
                            message3.setVisibility(View.GONE);
                        } else {
                            if (subDuration < 1) {
                                message3.setText(getResources().getString(R.string.validity) + " " + duration2 + " " + getResources().getString(R.string.hours));
                            } else if (subDuration >= 1) {
                                if(subDuration4 > 0){
                                    message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                }else{
                                    message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days));
                                }
                            }
                        }
                        // The access_once line is hidden for every plan, whatever its duration.
                        message4.setVisibility(View.GONE);
                        messageCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        messageOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The switch state is stored in selectedPlan before the dialog
                                // closes and is sent as is_renew.
                                if (switchCompat.isChecked()) {
                                    selectedPlan.isRenew = "1";
                                } else {
                                    selectedPlan.isRenew = "0";
                                }
                                dialog.dismiss();
                                ServicePurchaseTask servicePurchaseTask = new ServicePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                // Sends service_id, duration, the plan price as balance,
                                // disconnect_time and is_renew; the activity is given as context
                                // and listener.
                                servicePurchaseTask.execute(new String[]{"service_id", serviceId},new String[]{"duration",selectedPlan.duration},new String[]{"balance", selectedPlan.balance},new String[]{"disconnect_time", selectedPlan.disconnectTime},new String[]{"is_renew", selectedPlan.isRenew});

                            }
                        });
                    } else {
                        // Without confirmation the plan is bought at once with its stored isRenew.
                        ServicePurchaseTask servicePurchaseTask = new ServicePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                        servicePurchaseTask.execute(new String[]{"service_id", serviceId},new String[]{"duration",selectedPlan.duration},new String[]{"balance", selectedPlan.balance},new String[]{"disconnect_time", selectedPlan.disconnectTime},new String[]{"is_renew", selectedPlan.isRenew});

                    }
                }

            });
            // Final tab: PreferenceKeys.ZeroSettingOne of "1" opens the packages tab when packages
            // exist and the subscription tab otherwise; any other value always opens the
            // subscription tab, even after the no-plans case above switched to packages.
            if(AppConfig.ZeroSettingOne.equals("1")){
                if(packageItems.size() > 0){
                    packages.performClick();
                }else{
                    subscription.performClick();
                }
            }else{
                subscription.performClick();
            }
        } catch (Exception e) {
            // Only the message is logged; appending an empty string makes a null message print as
            // "null" instead of throwing.
            Log.v("Exception ", e.getMessage() + "");
        }
    }

    /*
     * Builds the shop detail screen's purchase dialog for a video service and wires the screen's
     * favorite button. The dialog reads the service, its videos, its prices and its packages from
     * local databases and sorts them into two tabs: a price list and a package list. A scrolling
     * gallery above the tabs shows either bundles that lead to ShopBundlesDetailsActivity or the
     * service's related videos. A price pick either goes through the hasContactsPermission and requestContactsPermission
     * path or opens the contact picker. The shared fields serviceId, packagesEnabled, bundleList,
     * selectedIndex, selectedPackageIndex and isGiftMode carry this state between the dialog, its
     * listeners and the rest of the activity. The favorite button starts add or remove tasks, with a
     * two second gap enforced between taps.
     * The favorite tasks receive this activity for both constructor arguments, so it implements the
     * two listener interfaces the server calls report back through.
     */
   private void showSubscriptionDialog() {
      try {
         // Without a network the dialog is never built and the Wi-Fi connection dialog is shown
         // instead.
         if (AppDialogs.isNetworkAvailable(this)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the AlertDialog, not a layout, hosts this view.
            View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            // Shown before its contents are filled; every step below changes views that are
            // already visible.
            alertDialog.show();
            LinearLayout linearLayout;
            LinearLayout packagelinearLayout;
            GridView gridView;
            TextView validDate;
            Button buyButton;
            ListView allPrices;
            Button packageButton;
            LinearLayout packageLayoutClicked, packageLayoutNotClicked;
            HorizontalListView packagelist;
            Button subscriptionButton;
            View packageView;
            View subscriptionView;
            try {
               // The service is read first because its videoType drives both the title and the
               // package filter. The service DAO is closed at once, while the video database stays
               // open until the related videos have been counted.
               VideoDatabase videoDatabase = new VideoDatabase(this);
               videoDatabase.open();
               ServiceDao servicesDatabase = new ServiceDao(this);
               servicesDatabase.open();
               serviceInfo = servicesDatabase.getServiceById(serviceId);
               servicesDatabase.close();

               ArrayList<VideoItem> relatedVideos = videoDatabase.getVideosByService(serviceId);
               VodPackageDao packagesDatabase = new VodPackageDao(this);
               packagesDatabase.open();
               ArrayList<PackageItem> allPackages;
               // Covers every package regardless of type; only its size is used, to decide whether
               // the title gets the "or" prefix.
               allPackages = packagesDatabase.getAllPackages();
               subscriptionButton = dialogView.findViewById(R.id.subscription);
               packageButton = dialogView.findViewById(R.id.package_btn);
               subscriptionView = dialogView.findViewById(R.id.subscription_view);
               packageView = dialogView.findViewById(R.id.package_view);
               LinearLayout subscriptionBtnlinearLayout = dialogView.findViewById(R.id.subscription_btn_linearlayout);
               LinearLayout packageBtnlinearLayout = dialogView.findViewById(R.id.package_btn_linearlayout);
               linearLayout = dialogView.findViewById(R.id.subscription_linearlayout);
               packagelinearLayout = dialogView.findViewById(R.id.packages_linearlayout);
               TextView theyGet = dialogView.findViewById(R.id.get_text);
               theyGet.setText(getResources().getString(R.string.they_get));
               // Initial look of the subscription tab: white subscription label, grey package
               // label, and the package indicator visible.
               packagelinearLayout.setVisibility(View.GONE);
               subscriptionView.setVisibility(View.GONE);
               subscriptionButton.setTextColor(ContextCompat.getColor(this, R.color.white));
               packageButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
               subscriptionView.setVisibility(View.GONE);
               packageView.setVisibility(View.VISIBLE);
               packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
               // Content type "0" removes the package tab button and the package list.
               if (packagesEnabled.equals("0")) {
                  packageBtnlinearLayout.setVisibility(View.GONE);
                  subscriptionView.setVisibility(View.GONE);
                  packagelinearLayout.setVisibility(View.GONE);
               }
               isGiftMode = false;
               TextView dialogTitle = dialogView.findViewById(R.id.dialogtitle);
               // videoType "0" to "3" chooses the clips, movies, episodes or plays wording, and
               // any other value leaves the layout's title as it is. For example, videoType "1"
               // with 12 related videos and at least one package in the database gives "or", then
               // subscribe_to_access, then "12", then the movies string, joined by spaces.
               if (allPackages.size() > 0) {
                  if (serviceInfo.isMovie.equals("0")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.clips));
                  }
                  if (serviceInfo.isMovie.equals("1")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.movies));
                  }
                  if (serviceInfo.isMovie.equals("2")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.episodes));
                  }
                  if (serviceInfo.isMovie.equals("3")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.plays));
                  }
               } else {
                  // Same four cases without the "or" prefix, used when the package table is empty.
                  if (serviceInfo.isMovie.equals("0")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.clips));
                  }
                  if (serviceInfo.isMovie.equals("1")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.movies));
                  }
                  if (serviceInfo.isMovie.equals("2")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.episodes));
                  }
                  if (serviceInfo.isMovie.equals("3")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.plays));
                  }
               }
               videoDatabase.close();
               // Hidden by default; only the gallery branches below show it, each with its own
               // text.
               final TextView buyinbundle = dialogView.findViewById(R.id.buyinbundle);
               buyinbundle.setVisibility(View.GONE);
               allPrices = dialogView.findViewById(R.id.priceslist);
               TextView packageTitle = dialogView.findViewById(R.id.packagetitle);
               packageTitle.setText(getResources().getString(R.string.purchased_packages));
               packagelist = dialogView.findViewById(R.id.packagelist);
               packageLayoutClicked = dialogView.findViewById(R.id.package_linearlayout_clicked);
               packageLayoutNotClicked = dialogView.findViewById(R.id.package_linearlayout_not_clicked);
               gridView = dialogView.findViewById(R.id.packages_gridview);
               validDate = dialogView.findViewById(R.id.duration);
               buyButton = dialogView.findViewById(R.id.buy);
               packageLayoutNotClicked.setVisibility(View.VISIBLE);
               packageLayoutClicked.setVisibility(View.GONE);
               final LinearLayout linearLayoutFinal = linearLayout;
               final LinearLayout packagelinearLayoutFinal = packagelinearLayout;
               final View packageViewFinal = packageView;
               final View subscriptionViewFinal = subscriptionView;
               final Button subscriptionButtonFinal = subscriptionButton;
               final Button packageButtonFinal = packageButton;
               PriceDatabase priceDatabase = new PriceDatabase(this);
               priceDatabase.open();
               // Prices are copied into the servicePlans field rather than used directly, so the
               // later price click can resolve selectedIndex against the field.
               ArrayList<ServicePrice> prices = priceDatabase.getPricesByService(serviceId);
               servicePlans.clear();
               servicePlans.addAll(prices);
               // Unlike allPackages, these packages are filtered by the service's videoType, and
               // packagesDatabase has to stay open until this call.
               ArrayList<PackageItem> allPackagesShow = packagesDatabase.getPackagesByType(serviceInfo.isMovie);
               packageList.clear();
               packageList.addAll(allPackagesShow);
               HorizontalScrollView scrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
               scrollView.setVisibility(View.VISIBLE);
               LinearLayout gallery = (LinearLayout) dialogView.findViewById(R.id.gallery);
               // Cleared first so tiles from an earlier opening of the dialog do not pile up.
               gallery.removeAllViewsInLayout();
               // Three gallery cases. With no prices, the bundles are shown with the gift wording.
               // With prices and bundles, the bundles are shown with the buy-in-bundle wording.
               // With prices but no bundles, the related videos are shown without click handling.
               if (servicePlans.size() <= 0) {
                  //also show Bundles in gallery
                  if (bundleList.size() > 0) {
                     buyinbundle.setVisibility(View.VISIBLE);
                     buyinbundle.setText(this.getResources().getString(R.string.by_vod_from_bundle_rowscrol_gift));
                   } else {
                     buyinbundle.setVisibility(View.GONE);
                   }
                  for (int i = 0; i < bundleList.size(); i++) {
                     View in = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                     final TextView etBundle_id = (TextView) in.findViewById(R.id.bundleid);
                     // Each tile keeps its bundle id in its own TextView, and the click handler
                     // reads the id back from there. The loop index i cannot be captured, because
                     // it is not effectively final.
                     etBundle_id.setText(bundleList.get(i).bundleId);
                     TextView etBundle_title = (TextView) in.findViewById(R.id.bundlename);
                     etBundle_title.setText(bundleList.get(i).name);
                     ImageView imButton = (ImageView) in.findViewById(R.id.bundlebutton);
                     MainActivity.imageLoader.displayImage((bundleList.get(i).logo), imButton, MainActivity.imageOptions);
                     gallery.addView(in);
                     final AlertDialog alertDialogFinal = alertDialog;
                     in.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // The dialog is dismissed before the bundle screen starts, so it does
                           // not stay behind that screen.
                           alertDialogFinal.dismiss();
                           Intent intent = null;
                           Bundle dataBundle = null;
                           dataBundle = new Bundle();
                           String id = etBundle_id.getText().toString();
                           dataBundle.putString("bundleid", id);
                           // Both gallery branches send "opengiftdialog" as "1" along with the
                           // bundle id.
                           dataBundle.putString("opengiftdialog", "1");
                           intent = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                           intent.putExtras(dataBundle);
                           startActivity(intent);
                        }
                     });
                  }
               } else {
                  if (servicePlans.size() > 0) {
                     if (bundleList.size() > 0) {
                        buyinbundle.setVisibility(View.VISIBLE);
                        buyinbundle.setText(this.getResources().getString(R.string.buyinbundle));
                        for (int i = 0; i < bundleList.size(); i++) {
                           View in = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                           final TextView etBundle_id = (TextView) in.findViewById(R.id.bundleid);
                           etBundle_id.setText(bundleList.get(i).bundleId);
                           TextView etBundle_title = (TextView) in.findViewById(R.id.bundlename);
                           etBundle_title.setText(bundleList.get(i).name);
                           ImageView imButton = (ImageView) in.findViewById(R.id.bundlebutton);
                           MainActivity.imageLoader.displayImage((bundleList.get(i).logo), imButton, MainActivity.imageOptions);
                           gallery.addView(in);
                           final AlertDialog alertDialogFinal = alertDialog;
                           in.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                 alertDialogFinal.dismiss();
                                 Intent intent = null;
                                 Bundle dataBundle = null;
                                 dataBundle = new Bundle();
                                 String id = etBundle_id.getText().toString();
                                 dataBundle.putString("bundleid", id);
                                 dataBundle.putString("opengiftdialog", "1");
                                 intent = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                 intent.putExtras(dataBundle);
                                 startActivity(intent);
                              }
                           });
                        }
                     }else{
                        buyinbundle.setVisibility(View.GONE);
                        // Related-video tiles get no click listener; they only display the title
                        // and image.
                        for (int i = 0; i < relatedVideos.size(); i++) {
                           View in = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                           TextView etBundle_id = (TextView) in.findViewById(R.id.bundleid);
                           etBundle_id.setText(relatedVideos.get(i).videoId);
                           TextView etBundle_title = (TextView) in.findViewById(R.id.bundlename);
                           etBundle_title.setText(relatedVideos.get(i).videoTitle);
                           ImageView imButton = (ImageView) in.findViewById(R.id.bundlebutton);
                           MainActivity.imageLoader.displayImage((relatedVideos.get(i).logo), imButton, MainActivity.imageOptions);
                           gallery.addView(in);
                        }
                     }
                  }
               }
               // When no package matches the service type, the package tab button and list are
               // hidden and the subscription indicator is shown instead.
               if (allPackagesShow.size() <= 0) {
                  packageBtnlinearLayout.setVisibility(View.GONE);
                  packagelinearLayout.setVisibility(View.GONE);
                  subscriptionButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                  packageButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
                  subscriptionView.setVisibility(View.VISIBLE);
                  packageView.setVisibility(View.GONE);
                  packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
               }
               // Both databases close only now, because the prices and the filtered packages were
               // read above.
               priceDatabase.close();
               packagesDatabase.close();
               giftPricesAdapter = new DurationPricesAdapter(this, servicePlans, true);
               allPrices.setAdapter(giftPricesAdapter);
               packageAdapter2 = new PurchasingPackageAdapter(this, packageList, true);
               packagelist.setAdapter(packageAdapter2);
               // A disabled tab button marks the selected tab; each tab handler enables the other
               // button and disables its own.
               subscriptionButton.setEnabled(false);
               // Final copies let the anonymous listeners capture these locals.
               final GridView finalGridView = gridView;
               final LinearLayout finalPackageLayoutNotClicked = packageLayoutNotClicked;
               final LinearLayout finalPackageLayoutClicked = packageLayoutClicked;
               final Button finalButton = buyButton;
               final AlertDialog finalAlertDialog = alertDialog;
               // Switches to the price list, clears gift mode and refreshes the price adapter.
               subscriptionButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     isGiftMode = false;
                     //region click subscription
                     packageButtonFinal.setEnabled(true);
                     subscriptionButtonFinal.setEnabled(false);
                     linearLayoutFinal.setVisibility(View.VISIBLE);
                     packagelinearLayoutFinal.setVisibility(View.GONE);
                     subscriptionButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                     packageButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                     subscriptionViewFinal.setVisibility(View.GONE);
                     packageViewFinal.setVisibility(View.VISIBLE);
                     packageViewFinal.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                     giftPricesAdapter.notifyDataSetChanged();
                     //endregion
                  }
               });
               // Switches to the package list. Unlike the subscription handler, it leaves
               // isGiftMode unchanged.
               packageButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     subscriptionButtonFinal.setEnabled(true);
                     packageButtonFinal.setEnabled(false);
                     linearLayoutFinal.setVisibility(View.GONE);
                     packagelinearLayoutFinal.setVisibility(View.VISIBLE);
                     packageButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                     subscriptionButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                     subscriptionViewFinal.setVisibility(View.GONE);
                     packageViewFinal.setVisibility(View.VISIBLE);
                     packageViewFinal.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                  }
               });
               // no prices but packages available: open the packages tab
               if (servicePlans.size() == 0 && packageList.size() > 0) {
                  // With no prices, the subscription tab only has the bundle gallery to offer, so
                  // its button is kept visible only when bundles exist.
                  if (bundleList.size() > 0) {
                     subscriptionBtnlinearLayout.setVisibility(View.VISIBLE);
                     subscriptionButton.setVisibility(View.VISIBLE);
                  } else {
                     subscriptionBtnlinearLayout.setVisibility(View.GONE);
                     subscriptionButton.setVisibility(View.GONE);
                  }
                  packageButton.setEnabled(false);
                  subscriptionButton.setEnabled(true);
                  packageButton.performClick();
                  // After the package handler runs, the package area is also switched to its
                  // clicked layout and the tab colors are applied again.
                  packageLayoutNotClicked.setVisibility(View.GONE);
                  packageLayoutClicked.setVisibility(View.VISIBLE);
                  linearLayout.setVisibility(View.GONE);
                  packagelinearLayout.setVisibility(View.VISIBLE);
                  subscriptionButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
                  packageButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                  subscriptionView.setVisibility(View.GONE);
                  subscriptionView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                  packageView.setVisibility(View.VISIBLE);
                  packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
               }
               // Picking a package turns gift mode on, records the position, clears the grid's
               // adapter and swaps to the clicked layout. The buy button then only dismisses the
               // dialog.
               packagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                     isGiftMode = true;
                     selectedPackageIndex = position;
                     finalGridView.setAdapter(null);
                     finalPackageLayoutNotClicked.setVisibility(View.GONE);
                     finalPackageLayoutClicked.setVisibility(View.VISIBLE);
                     finalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           finalAlertDialog.dismiss();
                        }
                     });
                  }
               });
               // Picking a price records its position and closes the dialog. It then either calls
               // isPurchaseAllowed when isLocked returns true, or opens the phone contact picker.
               allPrices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @SuppressLint("InflateParams")
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     isGiftMode = false;
                     alertDialog.dismiss();
                     selectedIndex = position;
                     if (hasContactsPermission()) {
                        requestContactsPermission();
                     } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        // The picked contact comes back through onActivityResult with request code
                        // 22.
                        startActivityForResult(intent, 22);
                     }
                  }
               });
               if (AppConfig.ZeroSettingOne.equals("1")) {
                  if (packageList.size() > 0) {
                     packageButtonFinal.performClick();
                  } else {
                     subscriptionButtonFinal.performClick();
                  }
               } else {
                  subscriptionButtonFinal.performClick();
               }
            } catch(Exception ex){
               // Appending "" turns a null exception message into the text "null", because Log.v
               // throws on a null message.
               Log.v("Exception ", ex.getMessage() + "");
            }
         } else {
            // Shown instead of the dialog when no network is available.
            AppDialogs.showWifiConnectionDialog(this);
         }
      } catch (Exception ex) {
         Log.v("Exception ", ex.getMessage() + "");
      }
   }

   /**
    * The icon follows videoInfo.favorite, and the click handler starts the matching server task.
    * favorite must be non-null here, because equals is called on it outside the click handler's
    * null check.
    */
   private void setupFavoriteButton(){
      if (videoInfo != null) {
         if (videoInfo.isFav.equals("1")) {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favorites));
         } else {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_favorites));
         }
         favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  // Taps are ignored until more than 2000 ms have passed since the stored time.
                  // For example, with the last time at 10000, a tap at 11500 is dropped and a tap
                  // at 12100 goes through. The stored time is updated before the task starts, so a
                  // quick double tap cannot start two tasks.
                  if((SystemClock.elapsedRealtime() - lastClickTime) > 2000) {
                     lastClickTime = SystemClock.elapsedRealtime();
                     // The handler never changes videoInfo.favorite or the icon itself. Which task
                     // runs on the next tap depends on whatever updates the favorite state after a
                     // task finishes.
                     if (videoInfo.isFav != null) {
                        if (videoInfo.isFav.equals("1")) {
                           RemoveUserFavoritesTask myTask = new RemoveUserFavoritesTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                           myTask.execute(videoInfo.favId);
                        } else {
                           AddFavoriteTask addFavoriteTask = new AddFavoriteTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                           addFavoriteTask.execute("video", currentVideoName, serviceId);
                        }
                     }
                  }
               } catch (Exception ex) {
                  // Any failure while starting a task is logged and the tap is lost, though the
                  // stored time has already moved forward.
                  Log.v("Ex itemselected", ex.getMessage() + "");
               }
            }
         });
      }
   }

    /*
     * Builds parts of a video-on-demand details screen: a "may also like" strip of related videos read
     * from the local VideoDatabase, a favorite check against the local ChannelDatabase2, a Chromecast
     * prompt and a connection-failure dialog with retry. The methods share the activity's fields.
     * videoId and serviceId choose which related videos and favorites are read. Tapping a related tile
     * rewrites videoId and currentVideoName, then calls loadDetails. lastFavoriteRequest records which
     * favorite server call the retry button repeats. extras, serviceInfo, buttonsLayout, mayAlsoLikeText and
     * scrollView must be set before loadRelatedVideos runs.
     */
    /**
     * Reads related videos, rebuilds the horizontal tile list and decides whether the section is
     * shown; safe to call repeatedly because old tiles are removed first.
     */
    private void loadRelatedVideos() {
        //loop for all the related videos and add them into the layout
        pendingRequests.clear();

        VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
        videoDatabase.open();
        // The second argument joins the current ids, e.g. videoId "42" and serviceId "7" give
        // "42_7".
        relatedVideos = videoDatabase.getRandomLockedVideos(serviceId, videoId + "_" + serviceId);

        //collect the basic fields of each related video
        for (int i = 0; i < relatedVideos.size(); i++) {
            VideoItem currentItem = relatedVideos.get(i);
            pendingRequests.add(new String[]{currentItem.videoId, currentItem.videoName, currentItem.logo, currentItem.status, currentItem.isHotNew});
        }
        // The database is closed before any view work because the results already sit in
        // relatedVideos.
        videoDatabase.close();


        // Without clearing, each reload would append a second set of tiles after the old ones.
        mayAlsoLikeLayout.removeAllViewsInLayout();

        for (int i = 0; i < relatedVideos.size(); i++) {

            View v = getLayoutInflater().inflate(R.layout.may_also_like_movies, null);

            TextView videoIdText = ((TextView) v.findViewById(R.id.serviceid));
            videoIdText.setText(relatedVideos.get(i).videoId);

            TextView Name = ((TextView) v.findViewById(R.id.service_name));
            Name.setText(relatedVideos.get(i).videoName);

            ImageView Image = (ImageView) v.findViewById(R.id.serviceimage);
            MainActivity.imageLoader.displayImage(relatedVideos.get(i).logo, Image, MainActivity.imageOptions);

            ImageView LockedImage = (ImageView) v.findViewById(R.id.lockedimage);
            ImageView NewService = (ImageView) v.findViewById(R.id.new_service);
            View view = v.findViewById(R.id.view);

            // lockState and newFlag are compared by calling equals on them, so every related video
            // needs both non-null or this loop throws.
            if (relatedVideos.get(i).status.equals("locked")) {
                LockedImage.setVisibility(View.VISIBLE);
                view.bringToFront();
                LockedImage.bringToFront();
                view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, android.R.color.transparent));
            } else {
                LockedImage.setVisibility(View.GONE);
                view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, android.R.color.transparent));
            }

            // Badge choice by newFlag: "0" hides it, "1" shows the new icon, "2" hot, "3" free;
            // any other value leaves the badge as inflated.
            if (relatedVideos.get(i).isHotNew.equals("0")) {
                NewService.setVisibility(View.GONE);
            } else if (relatedVideos.get(i).isHotNew.equals("1")) {
                NewService.setVisibility(View.VISIBLE);
                NewService.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.newservice));
            } else if (relatedVideos.get(i).isHotNew.equals("2")) {
                NewService.setVisibility(View.VISIBLE);
                NewService.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.hot));

            } else if (relatedVideos.get(i).isHotNew.equals("3")) {
                NewService.setVisibility(View.VISIBLE);
                NewService.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.free));
            }

            mayAlsoLikeLayout.addView(v);

            // Copied into a final local so the anonymous listener captures this tile's index
            // rather than the loop variable.
            final int position = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the tile of the video already on screen does nothing, avoiding a
                    // needless reload.
                    if (!videoId.equals(relatedVideos.get(position).videoId)) {

                        //set the correct parameters for the request to work
                        videoId = relatedVideos.get(position).videoId;
                        currentVideoName = relatedVideos.get(position).link;
                        parentServiceId = parentServiceId;

                        // Both branches reload; only when opened with the notification-background
                        // extra is the scroll view also moved back to the top.
                        if (!extras.containsKey("videos_notificationbackground")){
                            loadDetails();
                        } else {
                            loadDetails();
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }
                }
            });
        }
        //show the related videos only when enabled and not opened from search
        mayAlsoLikeLayout.setVisibility(View.GONE);
        mayAlsoLikeText.setVisibility(View.GONE);
        // The section appears only when isVideosParent is "1", at least one related video exists and
        // the screen was not opened from search; every other case keeps both views hidden.
        if (serviceInfo.isVideosParent.equals("1")) {
            if (relatedVideos.size() != 0 && !extras.containsKey("fromSearchMovies"))  {
                mayAlsoLikeLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);
            } else {
                mayAlsoLikeLayout.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);
            }
        } else {
            mayAlsoLikeLayout.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);
        }

    }


    /**
     * Request code passed with the READ_CONTACTS request so its result can be told apart in the
     * permission callback.
     */
    private static final int REQUEST_CONTACTS = 150;

    @TargetApi(23)
    private boolean requestContactsPermission() {
        if (hasContactsPermission()) {
            requestPermissions(
                    new String[] {android.Manifest.permission.READ_CONTACTS},
                    REQUEST_CONTACTS);
            return true;
        }
        return false;
    }

    // true while the contacts permission still has to be granted on API 23 and above
    @TargetApi(23)
    private boolean hasContactsPermission() {
        return Util.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wrapping through DrawableCompat lets the tint apply on older API levels too; the wrapped
     * drawable must be set back on the item for the tint to show.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        // Wrap the item icon and tint it with the given color
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));
        }
        item.setIcon(drawable);
    }

    /**
     * Must run after videoId is set. For each returned favorite whose videoId matches, it records
     * the entry id, marks the video favorite and calls playVideo(true), so duplicate entries call
     * playVideo more than once and the last id wins.
     */
    public void loadFavoriteState() {
        //load all the favorites and check if this video is already added to favorites
        ChannelDatabase2 favoritesDatabase = new ChannelDatabase2(ShopVODDetailsActivity.this);
        favoritesDatabase.open();

        ArrayList<FavoriteEntry> favorites = favoritesDatabase.getPackagesForVideo(videoId);
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteEntry currentFavorite = favorites.get(i);
            if (currentFavorite.videoId.equals(videoId)) {
                packageUserId = currentFavorite.packageUserId;
                isFavorite = true;
                playVideo(true);
            }
        }

        favoritesDatabase.close();
    }

    @SuppressLint("InflateParams")
    public void showChromecastDialog(Activity activity) {
        //initialize the dialog first
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.wifi_second_access, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final TextView icon_type = (TextView) view.findViewById(R.id.icon_type_description);
        icon_type.setText("Chromcast Video");

        final TextView dialogTitle = ((TextView) view.findViewById(R.id.name));
        dialogTitle.setText("Do you want to chromcast this video");

        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.confirmed);
        btnOk.setText(R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
                startActivity(new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class));
            }
        });
    }

    /**
     * Sends result code 1 with the launching intent, extras included, back to the caller, then
     * closes.
     */
    void returnWithResult() {
        Intent returnIntent = getIntent();
        setResult(1,returnIntent);
        finish();
    }

    @SuppressLint("InflateParams")
    public void showConnectionError(final Activity activity) {
        //initialize the dialog first
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.server_issue_retry, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final TextView title = (TextView) view.findViewById(R.id.icon_type_description);
        final TextView description = (TextView) view.findViewById(R.id.name);
        final SharedPreferences mSettings = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operatorName = mSettings.getString(AppConfig.OperatorNameKey, "");
        String countryName = mSettings.getString(AppConfig.CountryNameKey, "");

        title.setText(getResources().getString(R.string.Connection_failure_title, "" + operatorName));
        description.setText(getResources().getString(R.string.Connection_failure_subtitle, "" + operatorName));

        // The button with id confirmed ends the whole screen, not just the dialog.
        Button btnCancel = (Button) view.findViewById(R.id.confirmed);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });

        Button btnRetry = (Button) view.findViewById(R.id.retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // repeat the server call that failed
                switch (lastFavoriteRequest) {
                    case 1:
                        // Resends the add request with the currentVideoName field, as the favorite button does.
                        new AddFavoriteTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute("video", ShopVODDetailsActivity.this.currentVideoName, serviceId);
                        break;

                    case 2:
                        // Removal is keyed by videoInfo.videoId, not by the videoId field that
                        // related-tile taps change.
                        new RemoveUserFavoritesTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute(videoInfo.videoId);
                        break;
                }
            }
        });
    }

    /*
     * Shows the store detail screen for one video of a service. loadDetails reads the service row, the
     * service's purchased packages and the video row from local databases. It then decides which of
     * the play, buy, subscribe and back buttons are visible and wires their click handlers. Every
     * handler first passes a one-second throttle shared through lastClickTime
     * and checks the network. It then starts a preview task, runs the package purchase flow against
     * VodPackageDao, casts through the shared CastContext or plays locally. serviceId, videoId,
     * previewMode and continueWatching are read by loadDetails and its handlers, so they need their
     * values before it runs.
     * Acts as the listener for the server tasks it starts: ChannelPreviewTask and
     * RetrieveSeriesPlaylistTask receive this activity as both of their constructor arguments.
     */
    // Loads the service and the video from the local database and binds the
    // detail views and buttons to them.
    void loadDetails() {
        // Made visible before any lookup, so the button row shows even when the service or video
        // row turns out to be null.
        buttonsLayout.setVisibility(View.VISIBLE);

        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // The DAO is closed right after the single lookup. serviceInfo is then read at the next
        // call without a null check; the null test comes only later, before the button logic.
        serviceInfo = serviceDao.getServiceById(serviceId);
        serviceDao.close();

        VodPackageDao vodPackageDao = new VodPackageDao(this);
        vodPackageDao.open();

        // Counts the purchased packages that match serviceInfo.l. Per the branches below, a count
        // above zero unlocks playback of a locked video without another purchase.
        availablePackages2 = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);

        int purchasedPackagesCount = availablePackages2.size();

        vodPackageDao.close();

        try {
            VideoDatabase videoDB = new VideoDatabase(this);

            videoDB.open();
            // Rows are keyed by video id and service id joined with an underscore, so videoId "42"
            // and serviceId "7" look up "42_7". If this throws, videoInfo keeps its previous
            // value, which is the empty VideoItem on first use.
            videoInfo = videoDB.getVideoById(videoId + "_" + serviceId);
            videoDB.close();

        } catch (Exception e) {
            Log.v("EXception", "" + e.getMessage());
        }

        // All three are hidden first, so each branch below only turns on the controls it needs.
        buyServiceButton.setVisibility(View.GONE);
        giftSubscriptionButton.setVisibility(View.GONE);
        subscribeMessageView.setVisibility(View.GONE);

        // Both rows are required; if either lookup returned null, no view is filled and no handler
        // is attached.
        if (serviceInfo != null && videoInfo != null) {

            // The checks run in order and the first match wins. Example: serviceInfo.h "0",
            // serviceInfo.g "0", videoInfo.i "locked" and no purchased packages gives the
            // subscribe button plus giftSubscriptionButton. The same case with one or more packages
            // gives play plus giftSubscriptionButton.
            if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("locked")) {

                if (purchasedPackagesCount > 0) {
                    sendGiftButton.setVisibility(View.GONE);
                    giftSubscriptionButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);
                } else {
                    buyButton.setVisibility(View.GONE);

                    subscribeMessageView.setText(getResources().getString(R.string.to_watch_please_subscribe) + " \"" + serviceInfo.name + "\"");

                    subscribeMessageView.setVisibility(View.GONE);
                    buyServiceButton.setVisibility(View.VISIBLE);
                    giftSubscriptionButton.setVisibility(View.VISIBLE);
                }

            } else if (videoInfo.status.equals("locked")) {
                if (purchasedPackagesCount > 0) {

                    playButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);

                    // The back button variant follows the same h/g test as in the unlocked branch:
                    // giftSubscriptionButton when both are "0", otherwise sendGiftButton.
                    if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0")) {
                        giftSubscriptionButton.setVisibility(View.VISIBLE);
                        sendGiftButton.setVisibility(View.GONE);
                    } else {
                        giftSubscriptionButton.setVisibility(View.GONE);
                        sendGiftButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    playButton.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                    sendGiftButton.setVisibility(View.VISIBLE);
                    giftSubscriptionButton.setVisibility(View.GONE);
                }
            } else if (serviceInfo.isFree.equals("1") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("unlocked")) {

                sendGiftButton.setVisibility(View.GONE);
                giftSubscriptionButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);

            } else if (videoInfo.status.equals("unlocked")) {

                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0")) {
                    giftSubscriptionButton.setVisibility(View.VISIBLE);
                    sendGiftButton.setVisibility(View.GONE);
                } else {
                    giftSubscriptionButton.setVisibility(View.GONE);
                    sendGiftButton.setVisibility(View.VISIBLE);
                }

            } else if (videoInfo.status.equals("") && serviceInfo.isFree.equals("") && serviceInfo.isPpv.equals("")) {
                playButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                buyServiceButton.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.GONE);
                giftSubscriptionButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.GONE);
            }

            // Chooses between the cover card layout (serviceInfo.l equal to "1") and the series
            // poster layout. Either way videoInfo.p is loaded twice: once straight into the
            // visible image and once as a bitmap for the background.
            if (serviceInfo.isMovie.equals("1")) {
                seriesPosterCard.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                backdropImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(videoInfo.logoBig, coverImage, MainActivity.imageOptions);
                // The bitmap callback feeds Blurry, which renders into backgroundImage. An empty
                // image URI skips it, and any exception from the blur is logged and swallowed so
                // the screen still loads.
                MainActivity.imageLoader.loadImage(videoInfo.logoBig, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        try {

                            if (!imageUri.equals("")) {
                                Blurry.with(ShopVODDetailsActivity.this)
                                        .radius(25)
                                        .sampling(2).from(loadedImage)
                                        .into(ShopVODDetailsActivity.this.backgroundImage);
                            }

                        } catch (Exception e) {
                            Log.v("Blurry ex", "" + e.getMessage());
                        }
                    }
                });

            } else {
                seriesPosterCard.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                backdropImage.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(videoInfo.logoBig, backdropImage, MainActivity.imageOptions);
                // Same background blur path as the cover layout, only the foreground image
                // differs.
                MainActivity.imageLoader.loadImage(videoInfo.logoBig, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        try {

                            if (!imageUri.equals("")) {
                                Blurry.with(ShopVODDetailsActivity.this)
                                        .radius(25)
                                        .sampling(2).from(loadedImage)
                                        .into(ShopVODDetailsActivity.this.backgroundImage);
                            }

                        } catch (Exception e) {
                            Log.v("Blurry ex", "" + e.getMessage());
                        }
                    }
                });
            }

            // videoInfo.c is shown in videoTitleView and is used again as the shared item's text in
            // the share link.
            String videoTitle = videoInfo.videoTitle;
            Log.v("Tarif", "5");

            videoTitleView.setText(videoTitle);

            videoDurationView.setText(" " + videoInfo.videoDuration + " ");
            // Keeps videoInfo.b in the currentVideoName field for the share handler. videoInfo.d is
            // what the description view displays.
            currentVideoName = videoInfo.videoName;

            // The genre row starts hidden and is shown below only when videoInfo.q holds a real
            // value.
            videoDurationView.setVisibility(View.VISIBLE);
            durationIcon.setVisibility(View.VISIBLE);
            ratingView.setVisibility(View.GONE);
            ratingSpacer.setVisibility(View.GONE);
            ratingIcon.setVisibility(View.GONE);

            // Both the literal "NULL" and an empty string count as missing, so either keeps the
            // genre, service title and icon hidden.
            if (!videoInfo.rating.equals("NULL") && !videoInfo.rating.equals("")) {
                ratingSpacer.setVisibility(View.VISIBLE);
                ratingIcon.setVisibility(View.VISIBLE);
                ratingView.setVisibility(View.VISIBLE);
                ratingView.setText(" " + videoInfo.rating + " ");
            }

            descriptionView.setText(videoInfo.videoDescription);

            // getLineCount returns 0 before the TextView has been laid out, so the count is taken
            // in a posted Runnable. Example: a 5-line text is capped at 3 lines with "read more";
            // a 2-line text is shown whole with the toggle hidden.
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    descriptionLines = descriptionView.getLineCount();
                    //If Text is larger than TextView
                    if (descriptionLines > 3) {
                        descriptionView.setMaxLines(3);
                        readMoreLabel.setText(getResources().getString(R.string.read_more));
                        descriptionToggle.setVisibility(View.VISIBLE);
                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_downn));
                    } else if (descriptionLines <= 3) {
                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        readMoreLabel.setVisibility(View.GONE);
                        descriptionToggle.setVisibility(View.GONE);
                        readMoreLabel.setText("");
                    } else {
                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        readMoreLabel.setText(getResources().getString(R.string.read_less));
                        descriptionToggle.setVisibility(View.VISIBLE);
                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_upp));
                    }
                }
            });

            arrowIcon.setSoundEffectsEnabled(false);
            descriptionToggle.setSoundEffectsEnabled(false);

            // The toggle keeps its state in the label text. It compares that text with the
            // read_more and read_less strings, ignoring case, and flips between 3 lines and
            // unlimited lines together with the arrow drawable.
            descriptionToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (readMoreLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {

                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        readMoreLabel.setText(getResources().getString(R.string.read_less));
                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_upp));

                    }
                    //If read more is already visible, then text will be shrunk on click
                    else if (readMoreLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                        descriptionView.setMaxLines(3);
                        readMoreLabel.setText(getResources().getString(R.string.read_more));

                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_downn));
                    }
                }
            });

            // Routes arrow taps through the toggle so both share one state change.
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptionToggle.performClick();
                }
            });

            Log.v("Fillview desc", videoInfo.videoDescription + " is_movieeee: " + serviceInfo.isMovie + " vidfav " + videoInfo.favId);
            // videoInfo.g is shown as the price text.
            priceView.setText(videoInfo.price);

            // A trailer value of "0" hides the trailer controls; any other value, including an
            // empty string, shows them.
            if (videoInfo.videoTrailer.equals("0")) {
                trailerContainer.setVisibility(View.GONE);
                trailerButton.setVisibility(View.GONE);
            } else {
                trailerContainer.setVisibility(View.VISIBLE);
                trailerButton.setVisibility(View.VISIBLE);
            }

            loadRelatedVideos();
            setupFavoriteButton();

            // A tap on the image repeats the visibility decision above and clicks whichever button
            // that case shows. That way the image follows the same throttle, network check and
            // purchase flow as the buttons.
            backdropImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("locked")) {
                            buyServiceButton.performClick();
                        } else if (videoInfo.status.equals("locked")) {
                            buyButton.performClick();
                        } else if (serviceInfo.isFree.equals("1") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("unlocked")) {
                            playButton.performClick();
                        } else if (videoInfo.status.equals("unlocked")) {
                            playButton.performClick();
                        }

                    } catch (Exception ex) {
                        Log.v("imageViews Ex", "" + ex.getMessage());
                    }
                }
            });

            // Same mapping for the cover image used by the movie layout. The last two branches
            // both end in play because an unlocked video always plays.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("locked")) {
                            buyServiceButton.performClick();
                        } else if (videoInfo.status.equals("locked")) {
                            buyButton.performClick();
                        } else if (serviceInfo.isFree.equals("1") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("unlocked")) {
                            playButton.performClick();
                        } else if (videoInfo.status.equals("unlocked")) {
                            playButton.performClick();
                        }

                    } catch (Exception ex) {
                        Log.v("imageView Ex", "" + ex.getMessage());
                    }
                }
            });

            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One-second debounce on elapsed real time. If the last recorded tap was at
                    // 5000 ms and this one is at 5600 ms, the difference of 600 is under 1000 and
                    // the tap is dropped; otherwise the new time is recorded before continuing.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (AppDialogs.isNetworkAvailable(ShopVODDetailsActivity.this)) {

                        // Casts only when castState is still 0 and the shared CastContext has a
                        // current session with a remote media client. If any of that throws,
                        // castState drops to -1 and the trailer plays locally from then on.
                        try {
                            // Send the trailer to the cast device when a session is connected
                            if (castState == 0
                                    && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                    && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                new CastVideoTask().execute(new String[]{videoInfo.videoTrailer});
                                return;
                            }
                        } catch (Exception e) {
                            castState = -1;
                        }

                        playTrailer(videoInfo.videoTrailer);

                    } else {
                        AppDialogs.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    }

                }
            });

            buyServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Unlike buyButton and playButton, this handler reads the preview flag from
                    // shared preferences on each click rather than from previewMode.
                    preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                    String previewStatus = preferences.getString(AppConfig.VodPreviewName, "");

                    if (AppDialogs.isNetworkAvailable(ShopVODDetailsActivity.this)) {

                        if (previewStatus.equals("1")) {
                            ChannelPreviewTask task = new ChannelPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                            task.execute(serviceInfo.serviceId, videoInfo.videoName);
                        } else {

                            // Reloads both package lists at click time so a purchase made since
                            // loadDetails is taken into account. The old lists are emptied before
                            // the new query results replace them.
                            VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                            vodPackageDao.open();

                            packageList.clear();
                            availablePackages.clear();
                            packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                            availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);

                            vodPackageDao.close();
                            loadFavoriteState();
                            if (isFavorite) {
                                isFavorite = false;
                                return;
                            }

                            // Decision: no purchased packages leads to updateControls with false
                            // and true. Packages with remaining quantity lead to
                            // purchaseSelectedPackage. Packages without quantity lead to
                            // showPurchasedPlanDialog.
                            if (packageList.size() > 0) {

                                if (availablePackages.size() > 0) {
                                    purchaseSelectedPackage();
                                } else {
                                    showPurchasedPlanDialog();
                                }

                            } else {
                                showPurchaseDialog(false, true);
                            }

                        }

                    } else {
                        AppDialogs.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    }

                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Checks the network first. When online, preview mode "1" starts a
                    // ChannelPreviewTask for serviceInfo.a and videoInfo.b in place of the
                    // purchase flow.
                    if (!AppDialogs.isNetworkAvailable(ShopVODDetailsActivity.this)) {
                        AppDialogs.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    } else if (previewMode.equals("1")) {
                        ChannelPreviewTask task = new ChannelPreviewTask(
                                ShopVODDetailsActivity.this,
                                ShopVODDetailsActivity.this);
                        task.execute(serviceInfo.serviceId, videoInfo.videoName);
                    } else {

                        VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                        vodPackageDao.open();

                        packageList.clear();
                        availablePackages.clear();
                        packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                        availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);

                        vodPackageDao.close();
                        loadFavoriteState();
                        if (isFavorite) {
                            isFavorite = false;
                            return;
                        }

                        if (packageList.size() > 0) {

                            if (availablePackages.size() > 0) {
                                purchaseSelectedPackage();
                            } else {
                                showPurchasedPlanDialog();
                            }

                        } else {
                            // The same package flow as the subscribe button, except that having no
                            // packages opens showPurchaseDialog(true) instead of calling
                            // updateControls.
                            showPurchaseDialog(true);
                        }
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (AppDialogs.isNetworkAvailable(ShopVODDetailsActivity.this)) {

                        // This test also requires serviceInfo.i to be "locked". A locked video
                        // whose service is not locked falls to the next branch and gets the
                        // buy-style flow.
                        if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("locked") && serviceInfo.status.equals("locked")) {
                            if (previewMode.equals("1")) {
                                ChannelPreviewTask task = new ChannelPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                task.execute(serviceInfo.serviceId, videoInfo.videoName);
                            } else {

                                VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                vodPackageDao.open();

                                packageList.clear();
                                availablePackages.clear();

                                packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                                availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);

                                vodPackageDao.close();
                                loadFavoriteState();
                                if (isFavorite) {
                                    isFavorite = false;
                                    return;
                                }

                                if (packageList.size() > 0) {

                                    if (availablePackages.size() > 0) {
                                        purchaseSelectedPackage();
                                    } else {
                                        showPurchasedPlanDialog();
                                    }

                                } else {
                                    showPurchaseDialog(false, true);
                                }

                            }

                        } else if (videoInfo.status.equals("locked")) {
                            if (previewMode.equals("1")) {
                                ChannelPreviewTask task = new ChannelPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                task.execute(serviceInfo.serviceId, videoInfo.videoName);
                            } else {

                                VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                vodPackageDao.open();

                                packageList.clear();
                                availablePackages.clear();
                                packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                                availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);

                                vodPackageDao.close();
                                loadFavoriteState();
                                if (isFavorite) {
                                    isFavorite = false;
                                    return;
                                }

                                if (packageList.size() > 0) {

                                    if (availablePackages.size() > 0) {
                                        purchaseSelectedPackage();
                                    } else {
                                        showPurchasedPlanDialog();
                                    }

                                } else {
                                    showPurchaseDialog(false, true);
                                }
                            }

                        } else {

                            // Casting starts only if castState is 0 and a connected session with a
                            // remote media client exists. A videoInfo.m of "3" fetches the series
                            // playlist for serviceId; any other value casts videoInfo.a directly.
                            // The return skips local playback after a cast starts.
                            try {
                                // Play on the cast device when a session is connected
                                if (castState == 0
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    if (videoInfo.isHotNew.equals("3")) {
                                        RetrieveSeriesPlaylistTask playlistTask = new RetrieveSeriesPlaylistTask(
                                                ShopVODDetailsActivity.this,
                                                ShopVODDetailsActivity.this);
                                        playlistTask.execute(new String[]{serviceId});

                                    } else {
                                        new SubscriptionFetchTask().execute(new String[]{videoInfo.videoId});
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                // A cast failure falls through to local playback on this click,
                                // and castState -1 keeps later clicks local.
                                castState = -1;
                            }

                            playVideo(false);
                        }

                    } else {
                        AppDialogs.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    }
                    Log.v("watch movie", "1");
                }
            });

            giftSubscriptionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // giftSubscriptionButton passes the activity itself to refreshView;
                    // sendGiftButton instead opens showPurchaseDialog with no arguments.
                    showSubscriptionDialog();
                }
            });

            sendGiftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    showPurchaseDialog();
                }
            });

            // The share area is shown only once both rows were found and every handler is attached.
            shareLayout.setVisibility(View.VISIBLE);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This handler checks the shared throttle but does not record a new time, so a
                    // share only follows another throttled tap by the one-second gap.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    // The message puts videoInfo.c between two resource strings; serviceId and the
                    // stored currentVideoName go in as separate arguments.
                    AppDialogs.shareContentLink(ShopVODDetailsActivity.this, "Video", serviceId, currentVideoName, "", videoInfo.videoTitle,
                            getResources().getString(R.string.share_deep_link_message) + " " + videoInfo.videoTitle + " " +
                                    getResources().getString(R.string.share_deep_link_messagee));

                }
            });

            // Runs last, after every handler is wired. When serviceInfo.g, serviceInfo.h and
            // serviceInfo.m are all "0", it calls showPurchaseDialog(false, true); otherwise it
            // calls showPurchaseDialog(true).
            if (continueWatching.equals("1")) {
                if (serviceInfo.isPpv.equals("0") && serviceInfo.isFree.equals("0") && serviceInfo.isOwnership.equals("0")) {
                    showPurchaseDialog(false, true);
                } else {
                    showPurchaseDialog(true);
                }
            }

        }

    }

    /*
     * Builds and drives the pay-per-view purchase dialog for the video held in videoInfo. It offers
     * either a one-off purchase of that video or a VOD package. showPurchaseDialog reads package rows
     * through VodPackageDao, owned ones first and purchasable ones otherwise, and fills shared fields
     * such as packageList, selectedPackage and giftItems. It then wires click listeners that may lead
     * through a confirmation dialog. A chosen purchase starts MakeVodPurchaseTask, PackagePurchaseTask
     * or WatchVodTask, each constructed with this activity for both arguments. videoInfo, serviceInfo,
     * extras, packagesEnabled and
     * currency must be set before the dialog is shown.
     */
    // Shows the pay-per-view dialog offering a single purchase or a package.
    void showPurchaseDialog(boolean is_renew) {
        // Nothing happens when videoInfo is null. Inside this block, extras, packagesEnabled and
        // serviceInfo.packageIds are dereferenced without checks, so they must be non-null whenever
        // the dialog is requested.
        if(videoInfo!=null){
            if(extras.containsKey("continueWatching"))
            {

                continueWatching="0";
            }
            // The DAO has to stay open from here until close() runs after the owned and
            // purchasable queries. Every query on this instance runs before that close.
            VodPackageDao vodPackageDao = new VodPackageDao(this);

            vodPackageDao.open();

            SharedPreferences settings;

            // These preferences supply the cached "balance" string, which defaults to "0" when it
            // is absent. The same settings object is read again later inside the subscription tab
            // listener.
            settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            View dialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_ppv, null);
            dialogBuilder.setView(dialogView);
            // Outside taps do not close this dialog. It closes through dismiss() on the purchase
            // paths, or through the default back-key cancel.
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);

            // The dialog is shown before its views are filled. All later text, visibility and
            // listener changes apply to the live dialog.
            alertDialog.show();

            Button subscription = (Button) dialogView.findViewById(R.id.subscription);

            Button package_btn = (Button) dialogView.findViewById(R.id.package_btn);
            View subscription_view = dialogView.findViewById(R.id.subscription_view);
            View package_view = dialogView.findViewById(R.id.package_view);
            LinearLayout package_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);

            LinearLayout packages_linearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);

            ((TextView) dialogView.findViewById(R.id.get_text)).setText(getResources().getString(R.string.you_get));

            // Starts in the single-purchase tab state: the packages area is hidden, the
            // subscription label is white, the package label is grey, and package_view is visible
            // with the primary background.
            packages_linearlayout.setVisibility(View.GONE);
            subscription_view.setVisibility(View.GONE);

            subscription.setTextColor(ContextCompat.getColor(this, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));

            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.VISIBLE);

            package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // A packagesEnabled of "0" hides the whole package tab row, which leaves only the single
            // purchase available. A null packagesEnabled throws here.
            if(packagesEnabled.equals("0"))
            {
                package_btn_linearlayout.setVisibility(View.GONE);
                subscription_view.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
            }
            TextView buy_text = (TextView) dialogView.findViewById(R.id.buy_text);
            TextView duration = (TextView) dialogView.findViewById(R.id.duration);
            View discount_percentage = dialogView.findViewById(R.id.discount_percentage);

            // The current price and the original price are both parsed as floats. A non-numeric
            // value throws NumberFormatException after the dialog is already on screen.
            float currentPrice = Float.parseFloat(videoInfo.price);
            float originalPrice = Float.parseFloat(videoInfo.oldVideoPrice);
            int discount;


            // The discount is shown only when the original price exceeds the current one. Example:
            // price 7.5 and original 10 give 100 - 750/10 = 25, which "%.0f" formats to "25" and
            // the label shows as " 25%". discount is assigned exactly once on each branch, which
            // keeps it effectively final so the subscription listener can read it.
            if((originalPrice-currentPrice)>0) {
                discount =  Integer.parseInt(String.format("%.0f", 100-((currentPrice * 100) / originalPrice)));

                ((TextView) discount_percentage).setText(" " + discount + "%");

            }
            else
            {
                ((TextView) discount_percentage).setVisibility(View.GONE);
                // A zero discount goes with a hidden percentage label. The subscription listener
                // decides visibility again later by comparing the two price strings.
                discount = 0;

            }


            LinearLayout parent_linear_layout = (LinearLayout) dialogView.findViewById(R.id.parent_linear_layout);


            // The balance label starts with the cached balance. It is overwritten with the video
            // price and currency when serviceInfo is non-null.
            View balance_text = (TextView) dialogView.findViewById(R.id.balance);
            ((TextView) balance_text).setText(getResources().getString(R.string.balance) + " " + settings.getString("balance", "0"));
            ((TextView) balance_text).setVisibility(View.GONE);

            // A hideBalance value of "1" keeps the label hidden; any other value shows it.
            if (AppConfig.HideBalance.equals("1")) {
                ((TextView) balance_text).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) balance_text).setVisibility(View.VISIBLE);

            }

            // Integer.valueOf rejects decimals such as "2.5". The exception is caught and logged,
            // so a non-integer price or balance cannot stop the dialog here.
            if (!AppConfig.HideBalance.equals("1")) {
                try {
                    if (Integer.valueOf(videoInfo.price) <=
                            Integer.valueOf(settings.getString("balance", "0"))) {

                        buy_text.setText(R.string.gift);
                    }
                }
                catch (Exception ex){
                    Log.v("Parse",ex.getMessage());

                }
            }

            buy_text.setText(R.string.buy);


            // When permanentAccess is "1", the permanent access string replaces the validity text.
            // Otherwise validity is derived from videoInfo.duration. permanentAccess must be
            // non-null because equals is called on it.
            if (serviceInfo != null) {

                if(serviceInfo.permanentAccess.equals("1"))
                {

                    duration.setText(getResources().getString(R.string.permanent_access));

                    ((TextView) balance_text).setText(videoInfo.price+" "+currency);
                }
                else {
                    // The duration is held in hours and split into days and hours. Example: "30"
                    // gives 1.25 days, which is 1 day plus (1.25 - 1) * 24 = 6 hours. "12" gives
                    // 0.5, which shows as 12 hours. "48" gives 2 days with no hour part. The (int)
                    // casts truncate toward zero.
                    float duration1 = Float.parseFloat(videoInfo.duration) / 24;
                    BigDecimal duration2 = new BigDecimal(duration1);
                    int duration_in_days = (int) duration1;
                    String duration_str = String.valueOf(duration_in_days);
                    float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                    int duration_in_hours = (int) duration_in_hours_float;
                    String duration_in_hours_str = String.valueOf(duration_in_hours);


                    ((TextView) balance_text).setText(videoInfo.price+" "+currency);
                    // A duration of 0 hides the validity line entirely instead of showing zero
                    // hours.
                    if (duration1 != 0) {

                        if (duration1 < 1) {
                            String durationText = getResources().getString(R.string.valid_for) + " ";
                            String durationTextUnit = " " + getResources().getString(R.string.hours);
                            SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                            // Span offsets are computed from the lengths of the concatenated
                            // pieces. The number starts right after durationText and is enlarged
                            // 1.25x, so changing the prefix or unit strings moves the spans with
                            // them.
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                            duration.setText(spannableString);
                        } else if (duration1 >= 1) {
                            if (duration_in_hours_float > 0) {
                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                // The second enlarged span covers the hour number. Its offset
                                // skips the day number and the padded days unit, so for 1 day 6
                                // hours both "1" and "6" are enlarged.
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                        durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                duration.setText(spannableString);
                            } else {

                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit = " " + getResources().getString(R.string.days);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                duration.setText(spannableString);
                            }
                        }
                    } else {

                        // Zero validity removes the line from the layout with GONE, so nothing is
                        // left in its place.
                        duration.setVisibility(View.GONE);

                    }
                    ((TextView) balance_text).setVisibility(View.VISIBLE);

                }
            }


            // The title defaults to purchased_packages and becomes owenedpackages when owned
            // packages are found.
            TextView packagetitle = (TextView) dialogView.findViewById(R.id.packagetitle);
            packagetitle.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView packages_list_view = (HorizontalListView) dialogView.findViewById(R.id.packagelist);

            // The package area has two states. not_clicked applies before a package is chosen;
            // clicked applies once a single package's details, gift grid and buy button are shown.
            LinearLayout package_linearlayout_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_clicked);
            LinearLayout package_linearlayout_not_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_not_clicked);

            GridView packages_gridview = (GridView) dialogView.findViewById(R.id.packages_gridview);
            TextView package_duration = (TextView) dialogView.findViewById(R.id.package_duration);
            Button buy = (Button) dialogView.findViewById(R.id.buy);


            
            boolean is_purchased;
            package_linearlayout_not_clicked.setVisibility(View.VISIBLE);
            package_linearlayout_clicked.setVisibility(View.GONE);
            // Owned packages are looked up by the user's packageIds. A non-empty result switches
            // the dialog into owned mode; otherwise purchasable packages are listed.
            availablePackages = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);

            if (availablePackages.size()>0) {
                packagetitle.setText(getResources().getString(R.string.owenedpackages));
                packageList.clear();
                availablePackages = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                // is_purchased is false in owned mode and true in purchasable mode. It is assigned
                // once per branch, so it stays effectively final for the packages tab listener,
                // which passes it to PackageAdapter.
                is_purchased=false;

            }
            else {
                packagetitle.setText(getResources().getString(R.string.purchased_packages));
                packageList.clear();
                availablePackages = vodPackageDao.getUnpurchasedPackagesByType(serviceInfo.isMovie);
                is_purchased=true;

            }

            // When there are no packages of either kind, the package tab row and packages area are
            // hidden, and subscription_view is shown in place of package_view.
            if(availablePackages.size()<=0)
            {
                packages_linearlayout.setVisibility(View.GONE);
                package_btn_linearlayout.setVisibility(View.GONE);

                subscription.setTextColor(ContextCompat.getColor(this, R.color.white));
                package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));

                subscription_view.setVisibility(View.VISIBLE);
                package_view.setVisibility(View.GONE);

                package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }

            // Closes the DAO after its last query. packageList is filled afterwards from the
            // in-memory result.
            vodPackageDao.close();
            packageList.addAll(availablePackages);

            // In purchasable mode the list gets an adapter immediately. In owned mode an adapter
            // is only created once the packages tab listener runs.
            if(is_purchased) {
                packageAdapter2 = new PurchasingPackageAdapter(this, packageList, is_purchased);
                packages_list_view.setAdapter(packageAdapter2);

            }

            else {

                // Packages are already owned: close the dialog and continue with them
                alertDialog.dismiss();

                // Owned mode closes the purchase dialog and hands control to onOwnedPackagesFound.
                // If isLoading is true afterwards, setup returns before the listeners and the
                // initial tab click below are attached.
                loadFavoriteState();
                if(isFavorite)
                {
                    isFavorite=false;
                    return;
                }

                // With owned packages present, a second DAO fetches the active ones among
                // packageIds. Any result leads to onActivePackagesFound and an empty result to
                // onNoActivePackages. Listener setup then continues on the views of the dismissed
                // dialog.
                if(packageList.size()>0)
                {

                    VodPackageDao vodPackageDao3 = new VodPackageDao(this);

                    vodPackageDao3.open();

                    availablePackages2.clear();

                    availablePackages2 = vodPackageDao3.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);
                    vodPackageDao3.close();

                    if(availablePackages2.size()>0) {

                        purchaseSelectedPackage();
                    }
                    else {
                        showPurchasedPlanDialog();
                    }
                }

            }

            // The single purchase tab starts as the selected one, so its button stays disabled
            // until the package tab is chosen.
            subscription.setEnabled(false);

            packages_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int pos, long id) {

                    // The click position indexes packageList directly, so the adapter must present
                    // packageList in the same order.
                    selectedPackage = packageList.get(pos);

                    // A package marked purchased "1" is used for this video through UsePackageTask
                    // instead of being bought. The request carries the package-user id, price,
                    // duration, video id and service id.
                    if (selectedPackage.isPurchased.equals("1")) {

                        packageUserId = selectedPackage.packageUserId;

                                new WatchVodTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                        .execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId},
                                                new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"video_id", videoInfo.videoId},
                                                new String[]{"service_id", serviceId});

                        Log.v("packageId", packageUserId+ "packageId.package_user_id "+selectedPackage.packageUserId+" "+selectedPackage.duration+" "+videoInfo.videoName+" "+serviceId);


                    } else {

                        // Only entries whose id equals the clicked package's id keep selected =
                        // true and all others are cleared, so the adapter highlights the chosen
                        // package. selectedIndex2 ends as that id parsed to an int.
                        String clickedPackageId = packageList.get(pos).id;

                        for (int i = 0; i < packageList.size(); i++) {

                            packageList.get(i).selected = false;
                            String currentId = packageList.get(i).id;


                            if (currentId.equals(clickedPackageId)) {

                                packageList.get(i).selected = true;
                                selectedIndex2 = Integer.parseInt(currentId);

                            }
                        }

                        selectedPackages.addAll(packageList);
                        // Redraws the list so the new selection flags become visible.
                        packageAdapter2.notifyDataSetChanged();

                        // The chosen package's gift items are read by package id through a
                        // short-lived DAO. They replace giftItems before a fresh BundleItemAdapter
                        // is set on the grid.
                        VodPackageTypeDao typeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                        typeDao.open();

                        giftItems.clear();
                        giftItems = typeDao.getPackageTypesById(selectedPackage.id);

                        typeDao.close();
                        bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this, giftItems);
                        packages_gridview.setAdapter(bundleItemAdapter);
                        {


                            // Switches the package area to its clicked state so the details, gift
                            // grid and buy button are visible.
                            package_linearlayout_not_clicked.setVisibility(View.GONE);
                            package_linearlayout_clicked.setVisibility(View.VISIBLE);

                            // Uses the same hours-to-days split as the video, but the hour
                            // remainder is formatted with "%.0f", which rounds to the nearest
                            // hour. Here a duration of 0 shows the permanent access text instead
                            // of hiding the line.
                            float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                            int duration_in_days = (int) duration1;
                            String duration_str = String.valueOf(duration_in_days);
                            float duration_in_hours_float = (duration1 - duration_in_days) * 24;

                            String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                            if (duration1 == 0) {

                                package_duration.setText(getResources().getString(R.string.permanent_access));
                            } else if (duration1 < 1) {
                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit = " " + getResources().getString(R.string.hours);
                                SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                                package_duration.setText(spannableString);
                            } else if (duration1 >= 1) {
                                if (duration_in_hours_float > 0) {

                                    String durationText = getResources().getString(R.string.valid_for) + " ";
                                    String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                    String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                    SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                            durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                    package_duration.setText(spannableString);
                                } else {
                                    String durationText = getResources().getString(R.string.valid_for) + " ";
                                    String durationTextUnit = " " + getResources().getString(R.string.days);
                                    SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                    package_duration.setText(spannableString);

                                }

                            }

                            // The buy label puts the price on a second line and enlarges it 1.5x.
                            // The text is the buy string, " \n", the price, a space and the
                            // currency, and the enlarged span starts right after the buy text.
                            String buyText = getResources().getString(R.string.buy) + " \n";
                            String numberText = selectedPackage.price;
                            String currencyText = " " + currency;
                            SpannableString spannableString = new SpannableString(buyText + numberText + currencyText);
                            spannableString.setSpan(new RelativeSizeSpan(1.5f), buyText.length(), buyText.length() + numberText.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), buyText.length(), buyText.length() + numberText.length(), 0);
                            buy.setText(spannableString);

                            buy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {

                                    // Buy closes the package dialog first. When confirmPurchase is
                                    // "1" the purchase continues through a confirmation dialog;
                                    // otherwise the request is sent straight away.
                                    alertDialog.dismiss();

                                    if (AppConfig.ZeroSettingTwo.equals("1")) {

                                        SharedPreferences settings;
                                        settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                        View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                        dialogBuilder.setView(dialogView);
                                        AlertDialog alertDialog2 = dialogBuilder.create();
                                        // The confirmation can be closed by an outside tap, which
                                        // cancels without sending anything.
                                        alertDialog2.setCanceledOnTouchOutside(true);
                                        alertDialog2.show();
                                        TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                        TextView questionText = (TextView) dialogView.findViewById(R.id.name);
                                        icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                        questionText.setText(R.string.Question1);
                                        TextView balanceLabel = (TextView) dialogView.findViewById(R.id.titlee);
                                        TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                                        TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                                        TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                                        TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);

                                        access_once.setText(getResources().getString(R.string.access_once));

                                        View balance_text = (TextView) dialogView.findViewById(R.id.balance);
                                        TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                                        // Charging options and recharge are hidden, leaving the
                                        // package name, price, validity and auto-renew row.
                                        RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                                        charging_option_relativelayout.setVisibility(View.GONE);

                                        RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                                        TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                                        SwitchCompat autorenewSwitch = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                                        autorenew_linearlayout.setVisibility(View.VISIBLE);

                                        // Auto-renew precedence: noRenew "1" hides the switch,
                                        // forces it off and shows not_renewed. Otherwise isRenew
                                        // "0" starts the switch off, and any other isRenew starts
                                        // it on. The switch only affects isRenew when confirm is
                                        // pressed.
                                        if (selectedPackage.oneTime.equals("1")) {
                                            autorenew_linearlayout.setVisibility(View.VISIBLE);
                                            autorenewSwitch.setVisibility(View.GONE);
                                            autorenewSwitch.setChecked(false);
                                            autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                        } else if (selectedPackage.isRenew.equals("0")) {

                                            autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                            autorenew_linearlayout.setVisibility(View.VISIBLE);
                                            autorenewSwitch.setChecked(false);
                                        } else {
                                            autorenew_linearlayout.setVisibility(View.VISIBLE);
                                            autorenewSwitch.setChecked(true);
                                        }

                                        if (AppConfig.HideBalance.equals("1")) {
                                            ((TextView) balance_text).setVisibility(View.GONE);
                                        } else {
                                            ((TextView) balance_text).setVisibility(View.VISIBLE);
                                        }
                                        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                                        Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                                        Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                                        recharge.setVisibility(View.GONE);

                                        // Validity text for the confirmation. Example: duration
                                        // "36" gives 1.5 days, which shows as 1 day and 12 hours.
                                        // "0" hides validity and shows access_once instead.
                                        float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                                        int duration_in_days = (int) duration1;
                                        String duration_str = String.valueOf(duration_in_days);
                                        BigDecimal duration2 = new BigDecimal(duration1);
                                        float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                                        String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                                        balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");

                                        // userBalance shows the package price with the currency.
                                        // oneTimeText is given the one_time_access text but then
                                        // hidden.
                                        userBalance.setText(selectedPackage.price + " " + currency);


                                        oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                        oneTimeText.setVisibility(View.GONE);
                                        if (duration1 != 0) {

                                            if (duration1 < 1) {
                                                duration.setText(getResources().getString(R.string.validity) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                            } else if (duration1 >= 1) {
                                                if (duration_in_hours_float > 0) {
                                                    duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                                } else {
                                                    duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days));
                                                }
                                            }
                                            access_once.setVisibility(View.GONE);
                                        } else {
                                            duration.setVisibility(View.GONE);
                                            access_once.setVisibility(View.VISIBLE);
                                        }

                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view3) {
                                                alertDialog2.dismiss();
                                            }
                                        });

                                        confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view3) {

                                                // The switch writes "1" or "0" into
                                                // selectedPackage.isRenew before that value is sent
                                                // as is_renew. The value stays on the package object
                                                // for any later dialog.
                                                if (autorenewSwitch.isChecked()) {
                                                    selectedPackage.isRenew = "1";

                                                } else {
                                                    selectedPackage.isRenew = "0";
                                                }

                                                alertDialog2.dismiss();

                                                // The request carries the package id, the price, the
                                                // duration in hours and is_renew, with this activity
                                                // passed for both constructor arguments.
                                                new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                                        new String[]{"pkg_price", selectedPackage.price},
                                                        new String[]{"pkg_duration", selectedPackage.duration},
                                                        new String[]{"is_renew", selectedPackage.isRenew});
                                            }
                                        });
                                    } else {

                                        // Without confirmation, the stored isRenew is sent
                                        // unchanged because no switch is shown to alter it.
                                        new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                                new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"is_renew", selectedPackage.isRenew});
                                    }
                                }

                            });

                        }

                    }
                }
            });

            // Listener for the single-video purchase, attached to parent_linear_layout. It always
            // closes the pay-per-view dialog before anything else.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                           alertDialog.dismiss();

                        if (AppConfig.ZeroSettingTwo.equals("1")) {

                            SharedPreferences settings;
                            settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                            View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            dialogBuilder.setView(dialogView);
                            AlertDialog alertDialog2 = dialogBuilder.create();
                            alertDialog2.setCanceledOnTouchOutside(true);
                            alertDialog2.show();
                            TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                            TextView questionText = (TextView) dialogView.findViewById(R.id.name);
                            // This confirmation names the video rather than a package.
                            icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + videoInfo.videoName + ".");
                            questionText.setText(R.string.Question1);
                            TextView balanceLabel = (TextView) dialogView.findViewById(R.id.titlee);
                            TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                            TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                            TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                            TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);

                            access_once.setText(getResources().getString(R.string.access_once));

                            View balance_text = (TextView) dialogView.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);

                            RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                            SwitchCompat autorenewSwitch = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                            // Auto-renew is not offered for a single purchase, so the row is
                            // hidden and the switch is left off.
                            autorenew_linearlayout.setVisibility(View.GONE);
                            autorenewSwitch.setChecked(false);

                            if (AppConfig.HideBalance.equals("1")) {
                                ((TextView) balance_text).setVisibility(View.GONE);
                            } else {
                                ((TextView) balance_text).setVisibility(View.VISIBLE);
                            }
                            Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                            Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // Validity comes from videoInfo.duration, with the same rounding and
                            // zero rules as the package confirmation.
                            float duration1 = Float.parseFloat(videoInfo.duration) / 24;
                            int duration_in_days = (int) duration1;
                            String duration_str = String.valueOf(duration_in_days);
                            BigDecimal duration2 = new BigDecimal(duration1);
                            float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                            String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                            balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");

                            // The single-purchase confirmation shows videoInfo.price with the
                            // currency.
                            userBalance.setText(videoInfo.price + " " + currency);


                            oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                            oneTimeText.setVisibility(View.GONE);
                            if (duration1 != 0) {

                                if (duration1 < 1) {
                                    duration.setText(getResources().getString(R.string.validity) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                } else if (duration1 >= 1) {
                                    if (duration_in_hours_float > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days));
                                    }
                                }
                                access_once.setVisibility(View.GONE);
                            } else {
                                duration.setVisibility(View.GONE);
                                access_once.setVisibility(View.VISIBLE);
                            }

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog2.dismiss();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view3) {
                                    alertDialog2.dismiss();
                                    // Sends the service id, the duration, the price under the key
                                    // "balance", and objectName. The confirm path and the direct
                                    // path send identical requests.
                                    new MakeVodPurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id", serviceId},
                                            new String[]{"duration", videoInfo.duration},
                                            new String[]{"balance", videoInfo.price},
                                            new String[]{"object_name", videoInfo.videoName});
                                }
                            });
                        } else {

                            new MakeVodPurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id", serviceId},
                                    new String[]{"duration", videoInfo.duration},
                                    new String[]{"balance", videoInfo.price},
                                    new String[]{"object_name", videoInfo.videoName});
                        }
                }
            };

            parent_linear_layout.setOnClickListener(onClickListener);

            // Switches to the single purchase tab. It re-enables the package button, shows the
            // single purchase area and repeats the discount, balance and validity rendering from
            // dialog setup, so the two copies must be changed together.
            subscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    package_btn.setEnabled(true);
                    subscription.setEnabled(false);
                    parent_linear_layout.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.GONE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));

                    subscription_view.setVisibility(View.GONE);
                    package_view.setVisibility(View.VISIBLE);

                    package_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                    // Visibility is decided here by comparing the price and original price
                    // strings, and the label reuses the discount number computed during setup.
                    if(!videoInfo.price.equals(videoInfo.oldVideoPrice)) {

                        ((TextView) discount_percentage).setText(" " + discount + "%");

                    }
                    else
                    {
                        ((TextView) discount_percentage).setVisibility(View.GONE);
                    }
                    ((TextView) balance_text).setVisibility(View.GONE);

                    if (AppConfig.HideBalance.equals("1")) {
                        ((TextView) balance_text).setVisibility(View.GONE);
                    }
                    else
                    {
                        ((TextView) balance_text).setVisibility(View.VISIBLE);

                    }

                    if (!AppConfig.HideBalance.equals("1")) {
                        try {
                            // As during setup, a decimal price or balance throws inside
                            // Integer.valueOf; the exception is caught and logged.
                            if (Integer.valueOf(videoInfo.price) <=
                                    Integer.valueOf(settings.getString("balance", "0"))) {

                                buy_text.setText(R.string.gift);
                            }
                        }
                        catch (Exception ex){
                            Log.v("Parse",ex.getMessage());

                        }
                    }

                    buy_text.setText(R.string.buy);


                    if (serviceInfo != null) {

                        if(serviceInfo.permanentAccess.equals("1"))
                        {
                            duration.setText(getResources().getString(R.string.permanent_access));
                            ((TextView) balance_text).setText(videoInfo.price+" "+currency);

                        }
                        else {
                            // Uses the same days and truncated hours split as during setup.
                            // Example: "30" shows as 1 day 6 hours.
                            float duration1 = Float.parseFloat(videoInfo.duration) / 24;
                            BigDecimal duration2 = new BigDecimal(duration1);
                            int duration_in_days = (int) duration1;
                            String duration_str = String.valueOf(duration_in_days);
                            float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                            int duration_in_hours = (int) duration_in_hours_float;
                            String duration_in_hours_str = String.valueOf(duration_in_hours);

                            ((TextView) balance_text).setText(videoInfo.price+" "+currency);

                            if (duration1 != 0) {

                                if (duration1 < 1) {
                                    String durationText = getResources().getString(R.string.valid_for) + " ";
                                    String durationTextUnit = " " + getResources().getString(R.string.hours);
                                    SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                                    duration.setText(spannableString);
                                } else if (duration1 >= 1) {
                                    if (duration_in_hours_float > 0) {
                                        String durationText = getResources().getString(R.string.valid_for) + " ";
                                        String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                        String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                        SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                                durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                        duration.setText(spannableString);
                                    } else {

                                        String durationText = getResources().getString(R.string.valid_for) + " ";
                                        String durationTextUnit = " " + getResources().getString(R.string.days);
                                        SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                        duration.setText(spannableString);
                                    }
                                }
                            } else {
                                duration.setVisibility(View.GONE);
                            }
                            ((TextView) balance_text).setVisibility(View.VISIBLE);

                        }
                    }
                }
            });

            View.OnClickListener onClickListener1;

            // Packages tab: the button disables itself and enables the single tab, then selects
            // the first package. It rebuilds the adapter with is_purchased and renders that
            // package's gift items, validity and buy button. packageList must be non-empty because
            // get(0) runs unconditionally; the row holding this button is hidden when no packages
            // exist.
            package_btn.setOnClickListener(onClickListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    package_btn.setEnabled(false);

                    subscription.setEnabled(true);

                    // The first package is the default selection, and the loop marks every entry
                    // that shares its id.
                    selectedPackage = packageList.get(0);

                    for( int i = 0; i < packageList.size();i++){

                        packageList.get(i).selected=false;
                        String currentId = packageList.get(i).id;


                        if(currentId.equals(packageList.get(0).id)){

                            packageList.get(i).selected=true;
                            selectedIndex2=Integer.parseInt(currentId);

                        }
                    }

                    selectedPackages.addAll(packageList);
                    // The adapter is rebuilt on every tab open, so in owned mode this is the first
                    // adapter the list receives.
                    packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageList,is_purchased);
                    packages_list_view.setAdapter(packageAdapter2);

                    VodPackageTypeDao typeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    typeDao.open();

                    giftItems.clear();
                    giftItems = typeDao.getPackageTypesById(selectedPackage.id);

                    typeDao.close();

                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this, giftItems);
                    packages_gridview.setAdapter(bundleItemAdapter);
                    {

                        // Hides the single purchase area while package details are shown.
                        parent_linear_layout.setVisibility(View.GONE);

                        package_linearlayout_not_clicked.setVisibility(View.GONE);
                        package_linearlayout_clicked.setVisibility(View.VISIBLE);

                        // Same rounding split as in the list click handler. Example: "6" gives
                        // 0.25 days and shows as 6 hours; "0" shows permanent access.
                        float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                        int duration_in_days = (int) duration1;
                        String duration_str = String.valueOf(duration_in_days);
                        float duration_in_hours_float = (duration1 - duration_in_days) * 24;

                        String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                        if (duration1 == 0) {

                            package_duration.setText(getResources().getString(R.string.permanent_access));
                        } else if (duration1 < 1) {
                            String durationText = getResources().getString(R.string.valid_for) + " ";
                            String durationTextUnit = " " + getResources().getString(R.string.hours);
                            SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                            package_duration.setText(spannableString);
                        } else if (duration1 >= 1) {
                            if (duration_in_hours_float > 0) {

                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                        durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                package_duration.setText(spannableString);
                            } else {
                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit = " " + getResources().getString(R.string.days);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), durationText.length(), durationText.length() + duration_str.length(), 0);
                                package_duration.setText(spannableString);

                            }

                        }

                        String buyText = getResources().getString(R.string.buy) + " \n";
                        String numberText = selectedPackage.price;
                        String currencyText = " "+currency;
                        SpannableString spannableString = new SpannableString(buyText + numberText + currencyText);
                        spannableString.setSpan(new RelativeSizeSpan(1.5f), buyText.length(), buyText.length() + numberText.length(), 0);
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), buyText.length(), buyText.length() + numberText.length(), 0);
                        buy.setText(spannableString);

                        // Repeats the buy flow of the list click handler, including confirmation
                        // and auto-renew handling, so the two must stay identical.
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {

                                alertDialog.dismiss();

                                if (AppConfig.ZeroSettingTwo.equals("1")) {

                                    SharedPreferences settings;
                                    settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    dialogBuilder.setView(dialogView);
                                    AlertDialog alertDialog2 = dialogBuilder.create();
                                    alertDialog2.setCanceledOnTouchOutside(true);
                                    alertDialog2.show();
                                    TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                    TextView questionText = (TextView) dialogView.findViewById(R.id.name);
                                    icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                    questionText.setText(R.string.Question1);
                                    TextView balanceLabel = (TextView) dialogView.findViewById(R.id.titlee);
                                    TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                                    TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                                    TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                                    TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);

                                    access_once.setText(getResources().getString(R.string.access_once));

                                    View balance_text = (TextView) dialogView.findViewById(R.id.balance);
                                    TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                                    RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                                    charging_option_relativelayout.setVisibility(View.GONE);

                                    RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                                    TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                                    SwitchCompat autorenewSwitch = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                                    autorenew_linearlayout.setVisibility(View.VISIBLE);

                                    // Same auto-renew precedence as the list-click confirmation:
                                    // noRenew first, then isRenew "0", then on.
                                    if (selectedPackage.oneTime.equals("1")) {
                                        autorenew_linearlayout.setVisibility(View.VISIBLE);
                                        autorenewSwitch.setVisibility(View.GONE);
                                        autorenewSwitch.setChecked(false);
                                        autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                    } else if (selectedPackage.isRenew.equals("0")) {

                                        autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                        autorenew_linearlayout.setVisibility(View.VISIBLE);
                                        autorenewSwitch.setChecked(false);
                                    } else {
                                        autorenew_linearlayout.setVisibility(View.VISIBLE);
                                        autorenewSwitch.setChecked(true);
                                    }

                                    if (AppConfig.HideBalance.equals("1")) {
                                        ((TextView) balance_text).setVisibility(View.GONE);
                                    } else {
                                        ((TextView) balance_text).setVisibility(View.VISIBLE);
                                    }
                                    Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                                    Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                                    Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);

                                    float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                                    int duration_in_days = (int) duration1;
                                    String duration_str = String.valueOf(duration_in_days);
                                    BigDecimal duration2 = new BigDecimal(duration1);
                                    float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                                    String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                                    balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");

                                    userBalance.setText(selectedPackage.price+" "+currency);


                                    oneTimeText.setText(" "+getResources().getString(R.string.one_time_access));
                                    oneTimeText.setVisibility(View.GONE);
                                    if (duration1 != 0) {

                                        if (duration1 < 1) {
                                            duration.setText(getResources().getString(R.string.validity) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                        } else if (duration1 >= 1) {
                                            if (duration_in_hours_float > 0) {
                                                duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                            } else {
                                                duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        access_once.setVisibility(View.GONE);
                                    } else {
                                        duration.setVisibility(View.GONE);
                                        access_once.setVisibility(View.VISIBLE);
                                    }

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog2.dismiss();
                                        }
                                    });

                                    confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view3) {
                                            alertDialog2.dismiss();

                                            // The switch state is stored on selectedPackage before
                                            // PackagePurchaseTask reads isRenew.
                                            if (autorenewSwitch.isChecked()) {
                                                selectedPackage.isRenew = "1";

                                            } else {
                                                selectedPackage.isRenew = "0";
                                            }

                                            new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                                    new String[]{"pkg_price", selectedPackage.price},
                                                    new String[]{"pkg_duration", selectedPackage.duration},
                                                    new String[]{"is_renew", selectedPackage.isRenew});
                                        }
                                    });
                                } else {

                                    new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                            new String[]{"pkg_price", selectedPackage.price},
                                            new String[]{"pkg_duration", selectedPackage.duration},
                                            new String[]{"is_renew", selectedPackage.isRenew});
                                }
                            }
                        });

                        // Tab visuals: the packages area becomes visible, the package label turns
                        // white and the single label grey, and subscription_view replaces
                        // package_view.
                        package_linearlayout_not_clicked.setVisibility(View.GONE);
                        package_linearlayout_clicked.setVisibility(View.VISIBLE);
                        packages_linearlayout.setVisibility(View.VISIBLE);

                        subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                        package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));

                        package_view.setVisibility(View.GONE);
                        subscription_view.setVisibility(View.VISIBLE);

                        subscription_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                    }
                }
            });

            // Open the packages tab first when configured and packages exist
            if(AppConfig.ZeroSettingOne.equals("1")) {

                // When showPackagesFirst is "1", the packages tab opens only if there is something
                // to list. performClick runs the listener immediately, so this block must stay
                // after every listener is attached.
                if (packageList.size() > 0) {

                    package_btn.performClick();

                } else {

                    // The default path runs the subscription listener, which renders price,
                    // discount, balance and validity for the single purchase.
                    subscription.performClick();

                }
            }
            else
                subscription.performClick();

        }

    }

    /*
     * Builds and runs the purchase dialog for one VOD item, offered either as the single item or as
     * one of the packages the user has not yet bought. showPurchaseDialog inflates the dialog, fills
     * in the price, discount, balance and validity of videoInfo, and loads the unpurchased packages
     * for serviceInfo.typeId into a horizontal list. The item and package tabs, the list-item handler and
     * the price buttons share the activity fields packageList, selectedPackage, giftItems, isGiftMode,
     * isFirstLoad and the selected indexes. Every buy path closes the dialog and then calls either
     * requestContactsPermission or starts a phone-contact picker with request code 23, so the flags set just
     * before must already hold the choice when that result comes back. The dialog ends by preselecting
     * a tab with performClick, and that click is what fills in the chosen tab's views.
     * Activity that shows a VOD item's purchase options, declared as both a ResponseListener and a
     * QuadStringResultListener from the servercalls package so it can be handed to those calls as
     * their callback.
     */
    /**
     * Builds the dialog in one pass. It reads preferences and the package table, wires four click
     * handlers that share local views and the activity fields, and ends by simulating a tab click
     * so the visible tab is fully filled in before the user touches anything.
     */
    void showPurchaseDialog() {

        // videoInfo is created non-null at construction, so this skips the dialog only if it was
        // later set to null; serviceInfo has no such guard before serviceInfo.typeId is read further
        // down.
        if (videoInfo != null) {

            VodPackageDao vodPackageDao = new VodPackageDao(this);
            // The DAO must be opened before the package queries below and stays open until the
            // list is loaded; the package handlers open their own VodPackageTypeDao instead of
            // reusing this one.
            vodPackageDao.open();

            // Mode 0 is MODE_PRIVATE; the "balance" entry is read as a string, with "0" when it is
            // absent.
            SharedPreferences preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.tab_layout_new_ppv, null);
            builder.setView(view);
            // Local dialog: the handlers below close this instance, not the activity field of the
            // same name.
            AlertDialog dialog = builder.create();

            // Touching outside does not close the dialog, so it is left through a buy button or
            // the back key.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
            Button subscribe = view.findViewById(R.id.subscription);
            Button packagebtn = view.findViewById(R.id.package_btn);

            View subscribeView = view.findViewById(R.id.subscription_view);

            View packagebtnView = view.findViewById(R.id.package_view);

            LinearLayout packagebtnlinearlayout = view.findViewById(R.id.package_btn_linearlayout), packages_linearlayout = view.findViewById(R.id.packages_linearlayout);
            ((TextView) view.findViewById(R.id.get_text)).setText(getResources().getString(R.string.they_get));
            // Initial state: the package grid is hidden and the item tab is styled active, with
            // white text and the indicator under the package button.
            packages_linearlayout.setVisibility(View.GONE);
            subscribeView.setVisibility(View.GONE);
            subscribe.setTextColor(ContextCompat.getColor(this, R.color.white));
            packagebtn.setTextColor(ContextCompat.getColor(this, R.color.grey));

            subscribeView.setVisibility(View.GONE);
            packagebtnView.setVisibility(View.VISIBLE);
            packagebtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            // Content type "0" removes the package tab and the package area entirely, leaving only
            // the single-item purchase.
            if (packagesEnabled.equals("0")) {
                packagebtnlinearlayout.setVisibility(View.GONE);
                subscribeView.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
            }

            isGiftMode = false;

            TextView buy = view.findViewById(R.id.buy_text), duration = view.findViewById(R.id.duration), balance = view.findViewById(R.id.balance), discount = view.findViewById(R.id.discount_percentage);
            LinearLayout parentlinearLayout = view.findViewById(R.id.parent_linear_layout);
            // Shown until the user-info branch below overwrites this text with the item price and
            // currency.
            balance.setText(getResources().getString(R.string.balance) + " " + preferences.getString("balance", "0"));

            int discount_int;

            // calculate discount:
            float total_price = Float.parseFloat(videoInfo.price);
            float original_price = Float.parseFloat(videoInfo.oldVideoPrice);

            // A discount shows only when the original price exceeds the current one. For example,
            // price 8 and original 10 give 100 - (800 / 10) = 20, formatted "20" and shown as "
            // 20%". "%.0f" rounds, so 7.5 becomes 8.
            if ((original_price - total_price) > 0) {

                float discount_for_calculations = 100 - ((total_price * 100) / original_price);
                String discountStr = String.format("%.0f", discount_for_calculations);
                // discount_int is kept so the item tab handler can show the same percentage again
                // without recomputing it.
                discount_int = Integer.parseInt(discountStr);


                discount.setText(" " + discount_int + "%");


            } else {
                discount.setVisibility(View.GONE);
                discount_int = 0;
            }

            // check if the user balance covers the total price

            if (!AppConfig.CountryIndexFlag.equals("1")) {
                try {
                    if (Integer.valueOf(videoInfo.price) <= Integer.valueOf(preferences.getString("balance", "0"))) {
                        buy.setText(R.string.gift);
                    }
                } catch (Exception ex) {
                    Log.v("Parse", ex.getMessage());
                }
            }

            // The buy label is set to the gift text whatever the balance check above decided.
            buy.setText(R.string.gift);


            if (serviceInfo != null) {

                // "1" means permanent access, so no validity period is computed and the balance
                // line shows the item price instead.
                if (serviceInfo.permanentAccess.equals("1")) {
                    duration.setText(getResources().getString(R.string.permanent_access));
                    balance.setText(videoInfo.price + " " + currency);
                } else {
                    // Validity hours are turned into days plus leftover hours. For example, "36"
                    // gives 1.5 days, so days = 1 and the leftover is 0.5 * 24 = 12, shown as "1
                    // days 12 hours". "12" gives 0.5 days, which takes the hours-only branch with
                    // "12". The hours are truncated with an int cast.
                    float number = (Float.parseFloat(videoInfo.duration) / 24);
                    BigDecimal actual = new BigDecimal(number);
                    int days = (int) number;
                    String day = String.valueOf(days);

                    float remainingHours = (number - days) * 24;

                    String hours = String.valueOf((int) remainingHours);
                    balance.setText(videoInfo.price + " " + currency);
                    // Zero validity on a non-permanent item hides the duration line instead of
                    // showing a period.
                    if (number != 0) {
                        if (number < 1) {
                            String validForPrefix = getResources().getString(R.string.valid_for) + " ";
                            String hours_word = " " + getResources().getString(R.string.hours);

                            SpannableString spannableString = new SpannableString(validForPrefix + hours + hours_word);
                            // The size span starts right after the "valid for " prefix and runs
                            // for the number's length, so only the number is enlarged.
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text color to white

                            duration.setText(spannableString);
                        } else if (number >= 1) {

                            if (remainingHours > 0) {
                                String validForPrefix = getResources().getString(R.string.valid_for) + " ";
                                String days_word = " " + getResources().getString(R.string.days) + " ";
                                String hours_word = " " + getResources().getString(R.string.hours);

                                SpannableString spannableString = new SpannableString(validForPrefix + day + days_word + hours + hours_word);

                                // The second span starts after the day number and the days word,
                                // so it enlarges the hours number and none of the text between.
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length() + day.length() + days_word.length(), validForPrefix.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                                duration.setText(spannableString);


                            } else {
                                String validForPrefix = getResources().getString(R.string.valid_for) + " ";
                                String days_word = " " + getResources().getString(R.string.days);

                                SpannableString spannableString = new SpannableString(validForPrefix + day + days_word);

                                spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                                duration.setText(spannableString);
                            }
                        }
                    } else {
                        duration.setVisibility(View.GONE);
                    }

                }
            }
            // Package section: the title, the horizontal list of packages and the two layouts that
            // swap between the "nothing chosen" view and the details of the chosen package.
            TextView packageTitle = view.findViewById(R.id.packagetitle);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView hlv = (HorizontalListView) view.findViewById(R.id.packagelist);

            LinearLayout packagelinearLayoutClicked = view.findViewById(R.id.package_linearlayout_clicked), packagelinearLayoutNOTClicked = view.findViewById(R.id.package_linearlayout_not_clicked);


            GridView bundlesGridView = view.findViewById(R.id.packages_gridview);
            TextView package_duration = view.findViewById(R.id.package_duration);
            Button price_text = view.findViewById(R.id.buy);

            // Until a package is chosen, the placeholder layout shows and the details layout stays
            // hidden.
            packagelinearLayoutNOTClicked.setVisibility(View.VISIBLE);
            packagelinearLayoutClicked.setVisibility(View.GONE);

            // load available packages onto horizontal list view:
            availablePackages2 = vodPackageDao.getUnpurchasedPackagesByType(serviceInfo.isMovie);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));


            packageList.clear();
            // The unpurchased packages for serviceInfo.typeId are read again after the identical
            // query above, and this second result is the one copied into packageList.
            availablePackages2 = vodPackageDao.getUnpurchasedPackagesByType(serviceInfo.isMovie);
            // With no package left to buy, the package tab and area are hidden and the indicator
            // moves under the item tab, so the dialog shows only the single-item purchase.
            if (availablePackages2.size() <= 0) {
                packagebtnlinearlayout.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);

                subscribe.setTextColor(ContextCompat.getColor(this, R.color.white));
                packagebtn.setTextColor(ContextCompat.getColor(this, R.color.grey));

                subscribeView.setVisibility(View.VISIBLE);
                packagebtnView.setVisibility(View.GONE);
                packagebtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }
            // Closed once the list is loaded; the returned ArrayList stays in use after the DAO
            // closes.
            vodPackageDao.close();
            // packageList is cleared above and refilled here so the adapter and every click
            // handler index into the same list object.
            packageList.addAll(availablePackages2);
            this.packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageList, true);
            hlv.setAdapter(this.packageAdapter2);


            // The item tab starts disabled because it is the active tab; its handler re-enables
            // the package button and the package handler re-enables it.
            subscribe.setEnabled(false);
            hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    isGiftMode = true;

                    selectedPackage = packageList.get(position);

                    String selectedID = packageList.get(position).id;
                    // Clears every selection flag and sets only those whose id matches the tapped
                    // one, so the adapter draws a single highlighted package unless ids repeat.
                    // Ids must be numeric strings or parseInt throws.
                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).selected = false;
                        String currentId = packageList.get(i).id;
                        if (currentId.equals(selectedID)) {
                            packageList.get(i).selected = true;
                            selectedIndex2 = Integer.parseInt(currentId);
                        }
                    }
                    selectedPackages.addAll(packageList);
                    // The adapter reads the isSelected flags changed above, so this redraw is what
                    // moves the highlight.
                    packageAdapter2.notifyDataSetChanged();

                    // get bundle items:
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    // clear empties the list the previous grid adapter still holds; the field then
                    // points at a fresh result, which gets a new adapter.
                    giftItems.clear();
                    giftItems = vodPackageTypeDao.getPackageTypesById(selectedPackage.id);
                    vodPackageTypeDao.close();

                    // display the bundle items in grid view
                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this, giftItems);

                    bundlesGridView.setAdapter(bundleItemAdapter);

                    packagelinearLayoutNOTClicked.setVisibility(View.GONE);
                    packagelinearLayoutClicked.setVisibility(View.VISIBLE);


                    // set the selected package details
                    // set duration:
                    float dur = Float.parseFloat(selectedPackage.duration) / 24;

                    int days = (int) dur;
                    String day = String.valueOf(days);

                    float remainingHours = (dur - days) * 24;

                    String hours = String.format("%.0f", remainingHours);

                    if (dur == 0) {
                        package_duration.setText(ShopVODDetailsActivity.this.getResources().getString(R.string.permanent_access)); // permanent access

                    } else if (dur < 1) {// valid for a number of hours
                        String validForPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                        String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                        SpannableString spannableString = new SpannableString(validForPrefix + hours + hours_word);
                        spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text larger
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text color to white

                        package_duration.setText(spannableString);

                    } else if (dur >= 1) {

                        if (remainingHours > 0) {
                            String validForPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days) + " ";
                            String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                            SpannableString spannableString = new SpannableString(validForPrefix + day + days_word + hours + hours_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length() + day.length() + days_word.length(), validForPrefix.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white


                            package_duration.setText(spannableString);

                        } else {
                            String validForPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days);

                            SpannableString spannableString = new SpannableString(validForPrefix + day + days_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                            package_duration.setText(spannableString);
                        }


                    }


                    // set price

                    String giftPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.gift) + " \n";
                    String actual_price = selectedPackage.price;

                    String currencyText = " " + ShopVODDetailsActivity.this.currency;

                    SpannableString spannableString = new SpannableString(giftPrefix + actual_price + currencyText);
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), giftPrefix.length(), giftPrefix.length() + actual_price.length(), 0); // Set text larger
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), giftPrefix.length(), giftPrefix.length() + actual_price.length(), 0); // Set text color to white

                    price_text.setText(spannableString);

                    // Replaces any listener set by an earlier tap, so the button always buys the
                    // last package tapped.
                    price_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            isFirstLoad = false;
                            isGiftMode = true;
                            // Records the tapped list position for whatever handles the purchase
                            // once this dialog is closed.
                            selectedIndex = position;

                            // Both buy paths branch the same way: when isLocked reports true,
                            // isPurchaseAllowed is called; otherwise a phone-number contact picker
                            // opens and its result returns with request code 23.
                            if (hasContactsPermission()) {
                                requestContactsPermission();
                            } else {

                                Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(myIntent, 23);
                            }

                        }
                    });
                }
            });

            // Tapping the item area buys the single item rather than a package, so isGiftMode is
            // cleared before the same lock check or contact picker as the package buy button.
            parentlinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isGiftMode = false;
                    isFirstLoad = false;

                    if (hasContactsPermission()) {
                        requestContactsPermission();
                    } else {
                        Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(myIntent, 23);
                    }

                }
            });

            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isGiftMode = false;

                    packagebtn.setEnabled(true);
                    subscribe.setEnabled(false);


                    parentlinearLayout.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.GONE);

                    subscribe.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    packagebtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));

                    subscribeView.setVisibility(View.GONE);
                    packagebtnView.setVisibility(View.VISIBLE);
                    packagebtnView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                    // Unlike the first pass, the discount is shown whenever the two price strings
                    // differ, reusing discount_int computed then.
                    if (!videoInfo.price.equals(videoInfo.oldVideoPrice)) {
                        discount.setText(" " + discount_int + "%");
                    } else {
                        discount.setVisibility(View.GONE);
                    }

                    // Balance is hidden here and made visible again only on the non-permanent path
                    // below, so for a permanent item it stays hidden after this tab is chosen.
                    balance.setVisibility(View.GONE);

                    if (!AppConfig.CountryIndexFlag.equals("1")) {
                        try {
                            if (Integer.valueOf(videoInfo.price) <= Integer.valueOf(preferences.getString("balance", "0"))) {
                                buy.setText(R.string.gift);
                            }
                        } catch (Exception ex) {
                            Log.v("Parse", ex.getMessage());
                        }
                    }

                    buy.setText(R.string.gift);


                    if (serviceInfo != null) {

                        if (serviceInfo.permanentAccess.equals("1")) {
                            duration.setText(getResources().getString(R.string.permanent_access));
                            balance.setText(videoInfo.price + " " + currency);
                        } else {
                            float number = (Float.parseFloat(videoInfo.duration) / 24);
                            BigDecimal actual = new BigDecimal(number);
                            int days = (int) number;
                            String day = String.valueOf(days);

                            float remainingHours = (number - days) * 24;

                            String hours = String.valueOf((int) remainingHours);
                            balance.setText(videoInfo.price + " " + currency);

                            if (number != 0) {
                                if (number < 1) {
                                    String validForPrefix = getResources().getString(R.string.valid_for) + " ";
                                    String hours_word = " " + getResources().getString(R.string.hours);

                                    SpannableString spannableString = new SpannableString(validForPrefix + hours + hours_word);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text larger
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text color to white

                                    duration.setText(spannableString);
                                } else if (number >= 1) {

                                    if (remainingHours > 0) {
                                        String validForPrefix = getResources().getString(R.string.valid_for) + " ";
                                        String days_word = " " + getResources().getString(R.string.days) + " ";
                                        String hours_word = " " + getResources().getString(R.string.hours);

                                        SpannableString spannableString = new SpannableString(validForPrefix + day + days_word + hours + hours_word);

                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length() + day.length() + days_word.length(), validForPrefix.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                                        duration.setText(spannableString);


                                    } else {
                                        String validForPrefix = getResources().getString(R.string.valid_for) + " ";
                                        String days_word = " " + getResources().getString(R.string.days);

                                        SpannableString spannableString = new SpannableString(validForPrefix + day + days_word);

                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                                        duration.setText(spannableString);
                                    }
                                }
                            } else {
                                duration.setVisibility(View.GONE);
                            }

                            balance.setVisibility(View.VISIBLE);


                        }
                    }
                }
            });


            packagebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isGiftMode = true;

                    packagebtn.setEnabled(false);
                    subscribe.setEnabled(true);

                    selectedPackage = packageList.get(0);

                    // Highlights the package whose id matches the first entry, using the same id
                    // matching and numeric-id rule as the list-item handler.
                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).selected = false;
                        String currentId = packageList.get(i).id;
                        if (currentId.equals(selectedPackage.id)) {
                            packageList.get(i).selected = true;
                            selectedIndex2 = Integer.parseInt(currentId);
                        }
                    }
                    selectedPackages.addAll(packageList);
                    // A new adapter is built instead of notifying the old one, so the list shows
                    // the flags just set.
                    packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageList, true);
                    hlv.setAdapter(packageAdapter2);

                    // get bundle items:
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    giftItems.clear();
                    giftItems = vodPackageTypeDao.getPackageTypesById(selectedPackage.id);
                    vodPackageTypeDao.close();

                    // display the bundle items in grid view
                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this, giftItems);

                    bundlesGridView.setAdapter(bundleItemAdapter);

                    // The item area is hidden so only the package details and the package buy
                    // button remain.
                    parentlinearLayout.setVisibility(View.GONE);
                    packagelinearLayoutNOTClicked.setVisibility(View.GONE);
                    packagelinearLayoutClicked.setVisibility(View.VISIBLE);
                    // set the selected package details
                    // set duration:
                    float dur = Float.parseFloat(selectedPackage.duration) / 24;
                    int days = (int) dur;
                    String day = String.valueOf(days);

                    float remainingHours = (dur - days) * 24;

                    String hours = String.format("%.0f", remainingHours);

                    if (dur == 0) {
                        package_duration.setText(ShopVODDetailsActivity.this.getResources().getString(R.string.permanent_access)); // permanent access
                    } else if (dur < 1) {// valid for a number of hours
                        String validForPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                        String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                        SpannableString spannableString = new SpannableString(validForPrefix + hours + hours_word);
                        spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text larger
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + hours.length(), 0); // Set text color to white

                        package_duration.setText(spannableString);
                    } else if (dur >= 1) {

                        if (remainingHours > 0) {
                            String validForPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days) + " ";
                            String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                            SpannableString spannableString = new SpannableString(validForPrefix + day + days_word + hours + hours_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length() + day.length() + days_word.length(), validForPrefix.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                            package_duration.setText(spannableString);
                        } else {
                            String validForPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days);

                            SpannableString spannableString = new SpannableString(validForPrefix + day + days_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), validForPrefix.length(), validForPrefix.length() + day.length(), 0); // Set text color to white

                            package_duration.setText(spannableString);
                        }
                    }
                    // set price
                    String giftPrefix = ShopVODDetailsActivity.this.getResources().getString(R.string.gift) + " \n";
                    String actual_price = selectedPackage.price;

                    String currencyText = " " + ShopVODDetailsActivity.this.currency;
                    SpannableString spannableString = new SpannableString(giftPrefix + actual_price + currencyText);
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), giftPrefix.length(), giftPrefix.length() + actual_price.length(), 0); // Set text larger
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), giftPrefix.length(), giftPrefix.length() + actual_price.length(), 0); // Set text color to white

                    price_text.setText(spannableString);


                    // Buys the first package, the one shown; selectedIndex points at it, as the
                    // list-item handler stores the tapped position.
                    price_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            isFirstLoad = false;
                            isGiftMode = true;
                            selectedIndex = 0;

                            if (hasContactsPermission()) {
                                requestContactsPermission();
                            } else {

                                Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(myIntent, 23);
                            }

                        }
                    });

                    // Moves the indicator and the white text to the package tab and shows the
                    // package grid area.
                    packagelinearLayoutNOTClicked.setVisibility(View.GONE);
                    packagelinearLayoutClicked.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.VISIBLE);

                    subscribe.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    packagebtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));

                    packagebtnView.setVisibility(View.GONE);
                    subscribeView.setVisibility(View.VISIBLE);
                    subscribeView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                }
            });

            // preselect a tab:

            if (AppConfig.ZeroSettingOne.equals("1")) {
                if (packageList.size() > 0) {
                    packagebtn.performClick();


                } else {
                    subscribe.performClick();
                }
            } else {
                subscribe.performClick();
            }


        }
    }

    /*
     * Shows a shop detail screen for one video service. It opens a dialog listing purchased packages
     * whose type matches the service's content type, sends a watch request through WatchVodTask
     * charged to a package, and starts the matching player. serviceId, videoInfo, serviceInfo and
     * packageUserId are shared across these steps. showPurchasedPlanDialog must run before onResult
     * because it creates the dialog that onResult dismisses. finish reads extras, so extras must be
     * set before the activity closes.
     */
    /**
     * Builds and shows a modal dialog that outside taps cannot close, then fills it. The header
     * shows the count and content label, the video image, and the purchased packages matching
     * serviceInfo.contentType.
     */
    void showPurchasedPlanDialog() {
        AlertDialog.Builder packagePurchaseDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = ShopVODDetailsActivity.this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.package_purchased_plan_new_row, null);
        packagePurchaseDialogBuilder.setView(dialogView);
        dialog = packagePurchaseDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Reloads serviceInfo first so that contentType below matches serviceId; a null contentType
        // would throw on the equals checks.
        ServiceDao serviceDao = new ServiceDao(ShopVODDetailsActivity.this);
        serviceDao.open();
        serviceInfo = serviceDao.getServiceById(serviceId);
        serviceDao.close();

        TextView packageText = (TextView) dialogView.findViewById(R.id.packagetext);
        ImageView movie_img = (ImageView) dialogView.findViewById(R.id.movie_image);
        TextView movie_title = (TextView) dialogView.findViewById(R.id.movie_text);
        TextView movie_type = (TextView) dialogView.findViewById(R.id.movie_desc);
        ListView package_list = (ListView) dialogView.findViewById(R.id.packagelist);
        package_list.setFocusableInTouchMode(true);
        package_list.setFocusable(true);

        // Codes "0" to "3" map to clips, movies, episodes and plays. Any other code leaves the
        // label empty, so the title is just "1".
        String contentLabel = "";
        if (serviceInfo.isMovie.equals("0")) {
            contentLabel = contentLabel + " " + getResources().getString(R.string.clips);
        }
        if (serviceInfo.isMovie.equals("1")) {
            contentLabel = contentLabel + " " + getResources().getString(R.string.movies);
        }
        if (serviceInfo.isMovie.equals("2")) {
            contentLabel = contentLabel + " " + getResources().getString(R.string.episodes);
        }
        if (serviceInfo.isMovie.equals("3")) {
            contentLabel = contentLabel + " " + getResources().getString(R.string.plays);
        }

        // For contentType "1" the text is "1 " plus the movies label; only character 0, the "1",
        // is enlarged 1.5 times and coloured white.
        SpannableString formattedText = new SpannableString("1" + contentLabel);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.WHITE);
        formattedText.setSpan(sizeSpan, 0, 1, 0);
        formattedText.setSpan(foregroundSpan, 0, 1, 0);
        movie_title.setText(formattedText);

        movie_type.setText(getResources().getString(R.string.deducted_from));
        packageText.setText(getResources().getString(R.string.owenedpackages));

        MainActivity.imageLoader.displayImage(videoInfo.logo, movie_img, MainActivity.imageOptions);

        VodPackageDao packageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        packageDao.open();
        packageList.clear();
        availablePackages2 = packageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
        packageList.addAll(availablePackages2);
        packageDao.close();
        packageAdapter = new PackagesGridAdapter(ShopVODDetailsActivity.this, packageList, ShopVODDetailsActivity.this, serviceInfo.isMovie);
        package_list.setAdapter(packageAdapter);
    }

    /**
     * Lowercases the code, so "EN" becomes "en". API 17 and newer use setLocale and older versions
     * set the locale field; updateConfiguration then applies the change to this activity's
     * resources.
     */
    public void setLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * The "fromshop" extra tells UserProfile where it was opened from.
     */
    void openUserProfile() {
        Intent intent = new Intent(ShopVODDetailsActivity.this, UserProfile.class);
        Bundle myExtras = new Bundle();
        myExtras.putString("fromshop", "shopbundle");
        intent.putExtras(myExtras);
        startActivity(intent);
    }

    /**
     * Trailers use request code 3000 and include packageUserId. Full playback uses request code
     * 2000 and omits the package user id.
     */
    void playVideo(boolean isTrailer) {
        Intent intent;
        if (isTrailer) {
            intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
            intent.putExtra("serviceid", serviceId);
            intent.putExtra("videoname", videoInfo.videoName);
            intent.putExtra("pkg_usr_id_fk", packageUserId);
            intent.putExtra("videoid", videoInfo.videoId);
            intent.putExtra("ParentServiceID", parentServiceId);
            startActivityForResult(intent, 3000);
        } else {
            // Free means all three flags are "0" or freeFlag is "1". For example, paid "1", free
            // "0" and purchase "0" takes the else branch. On the free path, contentType "1" opens
            // the single-video player and anything else opens the series player.
            if ((serviceInfo.isPpv.equals("0") && serviceInfo.isFree.equals("0") && serviceInfo.isOwnership.equals("0")) || serviceInfo.isFree.equals("1")) {
                if (serviceInfo.isMovie.equals("1")) {
                    intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
                } else {
                    intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                }
                Bundle myExtras = new Bundle();
                myExtras.putString("serviceid", serviceId);
                myExtras.putString("videoid", videoInfo.videoId);
                myExtras.putString("ParentServiceID", parentServiceId);
                intent.putExtra("videoname", videoInfo.videoName);
                intent.putExtras(myExtras);
                startActivityForResult(intent, 2000);
            } else {
                intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
                intent.putExtra("serviceid", serviceId);
                intent.putExtra("videoname", videoInfo.videoName);
                intent.putExtra("videoid", videoInfo.videoId);
                intent.putExtra("ParentServiceID", parentServiceId);
                startActivityForResult(intent, 2000);
            }
        }
    }

    /**
     * Reads purchased packages that still have a quantity for this content type, then requests the
     * watch charged to the first one. If the list is empty, the loop never runs and the request
     * goes out with empty package fields.
     */
    public void purchaseSelectedPackage() {
        VodPackageDao packageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        packageDao.open();
        availablePackages.clear();
        availablePackages = packageDao.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);
        packageDao.close();

        String packageId = "", packageUserFk = "", packagePrice = "", packageDuration = "";

        // Always takes the first package and marks it as selected
        for (int i = 0; i < availablePackages.size(); i++) {
            availablePackages.get(0).selected = false;

            packageId = availablePackages.get(0).id;
            packageUserFk = availablePackages.get(0).packageUserId;
            packagePrice = availablePackages.get(0).price;
            packageDuration = availablePackages.get(0).duration;
            availablePackages.get(0).selected = true;

            // Integer.parseInt throws NumberFormatException if the package id is not numeric.
            selectedIndex2 = Integer.parseInt(packageId);
        }
        // Stored so that a later trailer playback can pass the same package user id.
        packageUserId = packageUserFk;
        // Each inner array is a key and value pair for the request; the activity is passed both as
        // context and as the response listener.
        new WatchVodTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[][]{
                {"pkg_usr_id_fk", packageUserFk},
                {"pkg_price", packagePrice},
                {"pkg_duration", packageDuration},
                {"video_id", videoInfo.videoId},
                {"service_id", serviceId}
        });
    }

    @Override
    public void onResult(String resultCode, String packageUser, String packagePrice, String packageDuration) {
        dialog.dismiss();
        packageUserId = packageUser;
        new WatchVodTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[][]{
                {"pkg_usr_id_fk", packageUser},
                {"pkg_price", packagePrice},
                {"pkg_duration", packageDuration},
                {"video_id", videoInfo.videoId},
                {"service_id", serviceId}
        });
    }

    @Override
    public void finish() {
        // Returns result code 200 with the launching intent when loading started, a favorite
        // changed, or the screen was opened from favourites.
        if (isLoading || favoriteChanged || extras.containsKey("from_favorite")) setResult(200, getIntent());
        super.finish();
    }

    /*
     * Handles every server reply for the video details screen through one callback that branches on
     * the request tag. Each branch parses the JSON body and writes what it learned into the local
     * video, service, price and package tables. It then updates shared fields such as videoInfo,
     * active and isLoading, and either redraws the screen with loadDetails, starts playback locally or
     * on a Cast receiver, or shows a dialog. The purchase, gift, package and watch branches share one
     * status-code scheme for pending, failed, owned and low-balance outcomes, so their dialogs read
     * the same. Fields such as serviceId, selectedPlan, selectedPackage and the mobile-money values
     * must be set before the matching request returns, because the branches read them when the reply
     * arrives.
     * The activity is the ResponseListener handed to its server-call tasks, as in the WatchVodTask
     * call in the package branch. Every reply therefore comes back through onResponse on this object
     * and works directly on its views and fields, with no separate result object passed between
     * requests.
     */
    @Override
    public void onResponse(String tag, int code, String response)
    {
        // Handles the playlist reply. It finds a stream url and, when a Cast session with a media
        // client exists, sends it to the receiver. With no Cast session the branch ends without
        // playing anything and without a message.
        if (tag.equals(RetrieveSeriesPlaylistTask.taskName)) {
            try {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status")) {
                            // A 200 body that has a status must also have playlist. getJSONArray
                            // throws otherwise, and the catch below only logs.
                            JSONArray jsonArray = jsonObject.getJSONArray("playlist");

                            // An empty playlist shows the no-purchased-episodes dialog and returns
                            // before any Cast lookup is made.
                            if (jsonArray.length() == 0) {
                                AppDialogs.showNoPurchasedEpisodesDialog(ShopVODDetailsActivity.this);
                                return;
                            }
                            String link = "";
                            // After the loop, link holds the url of the last entry only. With
                            // three entries the third url is the one compared and cast. With a
                            // single entry the loop simply reads that entry.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject media = jsonArray.getJSONObject(i);
                                Episode episode = new Episode();
                                episode.videoId = media.getString("video_id");
                                episode.name = media.getString("video_name");
                                link = media.getString("url");
                                episode.url = link;
                            }

                            // Both the current session and its RemoteMediaClient must exist. Each
                            // check walks the getSharedInstance chain again instead of reusing a
                            // stored reference.
                            if(CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null)
                            {
                                if(CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
                                {
                                    final RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                    int currentState = remoteMediaClient.getPlayerState();
                                    // The skip test needs both media info and metadata on the
                                    // receiver. If either is missing, the code falls through and
                                    // loads the video as new.
                                    if(remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null)
                                    {
                                        // The same video is already loaded on the receiver and not idle: just show the controls
                                        if(link.equals(remoteMediaClient.getMediaInfo().getContentId()))
                                        {
                                            // When the same url is already on the receiver but the
                                            // state equals 1, the code does not return. It falls
                                            // through and reloads the video from position zero.
                                            if(currentState != 1)
                                            {
                                                Intent intent = new Intent(ShopVODDetailsActivity.this,ExpandedControlsActivity.class);
                                                startActivity(intent);
                                                return;
                                            }
                                        }
                                    }

                                    // Builds the receiver metadata from videoInfo: the title, an
                                    // empty subtitle and the logo as image. videoInfo must
                                    // therefore already hold this video's details, or the Uri
                                    // built from the logo and the title shown will not match the
                                    // stream.
                                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.videoTitle);
                                    mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

                                    mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                    mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));

                                    Log.v("serv.link URL", ""+link);

                                    // The media is identified by its stream url as content id and
                                    // marked as a buffered stream. The receiver therefore treats
                                    // it as a finite file with a known position rather than a live
                                    // feed.
                                    MediaInfo mediaInfo = new MediaInfo.Builder(link)
                                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                            .setContentType("application/x-mpegURL")
                                            .setMetadata(mediaMetadata).build();

                                    // The listener opens the expanded controls on every status
                                    // update the media client reports after registration. It is
                                    // registered again on each cast load and is not removed in
                                    // onResponse, so each load adds one more listener.
                                    remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                        @Override
                                        public void onStatusUpdated() {

                                            super.onStatusUpdated();
                                            remoteMediaClient.unregisterCallback(this);
                                            Intent intent = new Intent(ShopVODDetailsActivity.this,ExpandedControlsActivity.class);
                                            startActivity(intent);


                                        }

                                        @Override
                                        public void onMetadataUpdated() {

                                            super.onMetadataUpdated();
                                        }

                                        @Override
                                        public void onQueueStatusUpdated() {

                                            super.onQueueStatusUpdated();
                                        }

                                        @Override
                                        public void onPreloadStatusUpdated() {

                                        }

                                        @Override
                                        public void onSendingRemoteMediaRequest() {

                                        }

                                        @Override
                                        public void onAdBreakStatusUpdated() {

                                        }
                                    });
                                    // Loads with autoplay at position zero. A video already on the
                                    // receiver but in state 1 therefore starts again from the
                                    // beginning.
                                    remoteMediaClient   .load(new MediaLoadRequestData.Builder()
                                            .setMediaInfo(mediaInfo)
                                            .setAutoplay(true)
                                            .setCurrentTime(0).build());
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Non-200 playlist codes: 401 shows the logout dialog, 400 and 500 a try-later
                    // dialog, and any other code the not-connected dialog.
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception 333",""+ex.getMessage());
            }
        }
        else if(tag.equals(MakeVodPurchaseTask.vodPurchaseAction)) {
            // Handles the single-video purchase reply. A 200 whose status is not exactly "Failed"
            // counts as success, so any other status value takes the unlock and play path.
            try {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);

                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                // The local row is marked unlocked first and then read back by its
                                // key; videoId "42" in service "7" reads row "42_7". videoInfo
                                // then holds whatever the table stores for that row, not the item
                                // built before the purchase.
                                videoInfo.status = "unlocked";
                                VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                videoDatabase.open();
                                videoDatabase.updateVideoStatus(videoInfo);
                                videoInfo = videoDatabase.getVideoById(videoInfo.videoId+"_"+videoInfo.serviceId);
                                videoDatabase.close();

                                SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();

                                // Balance and expiry are stored only when
                                // AppConfig.CountryIndexExpresso is not "1". In that case the
                                // reply must carry balance and expires, or getString throws and
                                // the screen is never redrawn or played.
                                if (!AppConfig.CountryIndexExpresso.equals("1")) {
                                    editor.putString("balance", jsonObject.getString("balance"));
                                    editor.putString("expirydate", jsonObject.getString("expires"));
                                    editor.apply();
                                }

                                // The screen is redrawn before playback starts, so it shows the
                                // unlocked state, and focus moves to the play button.
                                loadDetails();
                                playButton.requestFocus();
                                active = true;
                                isLoading = true;
                                // With an active cast session the video is sent to the receiver instead of the local player
                                if (castState == 0
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
                                {
                                    new SubscriptionFetchTask().execute(videoInfo.videoId);
                                }
                                else
                                {
                                    // Without a usable Cast session the purchase is logged and the
                                    // video plays locally with playVideo(false). The cast path
                                    // above starts SubscriptionFetchTask and logs no purchase
                                    // event.
                                    AppDialogs.logPurchaseEvent(this, videoId, videoInfo.videoTitle, msisdn, "", preferences.getString("msisdn", ""), videoInfo.price);
                                    playVideo(false);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Error codes used by all purchase and gift branches: 401 logout, 400 or 500
                    // try later, 408 the active-subscription dialog, 202, 410 and 405 the
                    // transaction messages, 403 the no-balance dialog, 409 a content dialog, and
                    // any other code the not-connected dialog.
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        // The 202, 410 and 405 bodies carry payment_mode. "1" picks the
                        // mobile-money text filled with mobileMoneyName, and for 202 also
                        // mobileMoneySupportNumber; any other value picks the airtime text. An
                        // empty body shows nothing, and a missing payment_mode throws into the
                        // catch.
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        // Both values are read from preferences at reply time, not at request
                        // time, so the message uses whatever those keys hold when the reply
                        // arrives.
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        // A 409 unlocks the video locally and redraws the screen as on success,
                        // sets the same flags, and shows the owned-content dialog. Playback does
                        // not start, and videoInfo is not re-read from the table here.
                        videoInfo.status = "unlocked";
                        VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                        videoDatabase.open();
                        videoDatabase.updateVideoStatus(videoInfo);
                        videoDatabase.close();

                        getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();

                        loadDetails();
                        playButton.requestFocus();
                        active = true;
                        isLoading = true;
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(ServicePurchaseTask.operationName))
        {
            // Handles the service purchase reply. On success the service row is unlocked through
            // ServiceDao, and updateStatusAndHotNew receives an item that carries only status
            // "unlocked", isHotNew "0" and the serviceId.
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                ServiceDao serviceDatabase = new ServiceDao(ShopVODDetailsActivity.this);
                                serviceDatabase.open();
                                serviceDatabase.unlockService(serviceId);
                                serviceDatabase.close();

                                VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                videoDatabase.open();
                                // videoInfo is replaced by this bare item. After this point it
                                // holds no title, logo or video id until another reply or lookup
                                // assigns it, and both the cast path and the redraw below use this
                                // item.
                                videoInfo = new VideoItem();
                                videoInfo.status = "unlocked";
                                videoInfo.isHotNew = "0";
                                videoInfo.serviceId = serviceId;
                                videoDatabase.updateStatusAndHotNew(videoInfo);
                                videoDatabase.close();

                                loadDetails();
                                isLoading = true;
                                // With an active cast session the video is sent to the receiver instead of the local player
                                if (castState == 0
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
                                {
                                    new SubscriptionFetchTask().execute(videoInfo.videoId);
                                }
                                else
                                {
                                    // The event uses the service name from serviceInfo and
                                    // selectedPlan.balance as the price, so a plan must have been
                                    // picked before the service purchase was sent.
                                    AppDialogs.logPurchaseEvent(this, serviceId, serviceInfo.name, msisdn, "", preferences.getString("msisdn", ""), selectedPlan.balance);
                                    playVideo(false);
                                }
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        // A 409 repeats the service and video unlocking of the success path and
                        // redraws the screen. It then shows the owned-content dialog instead of
                        // playing and, unlike the video branch, leaves active unchanged.
                        ServiceDao serviceDatabase = new ServiceDao(ShopVODDetailsActivity.this);
                        serviceDatabase.open();
                        serviceDatabase.unlockService(serviceId);
                        serviceDatabase.close();

                        VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                        videoDatabase.open();
                        videoInfo = new VideoItem();
                        videoInfo.status = "unlocked";
                        videoInfo.isHotNew = "0";
                        videoInfo.serviceId = serviceId;
                        videoDatabase.updateStatusAndHotNew(videoInfo);
                        videoDatabase.close();

                        loadDetails();
                        isLoading = true;
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(SendPackageGiftTask.requestName))
        {
            // Handles the package gift reply. Success only logs the event with selectedPackage and
            // shows the gift-sent dialog; no local table is changed.
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                AppDialogs.logPurchaseEvent(this, selectedPackage.id, selectedPackage.name, msisdn, "", preferences.getString("msisdn", ""), selectedPackage.price);

                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));

                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        // Gift replies answer 409 with the gift-already-owned dialog. Code 406
                        // shows the not-operator-number dialog, a code the purchase branches send
                        // to the not-connected dialog instead.
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                    }
                    else if(code == 406)
                    {
                        AppDialogs.showNotOperatorNumberDialog(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(SendServiceVodGiftTask.requestName))
        {
            // Handles the video gift reply. The log line is written before the code is checked, so
            // it appears for every reply to this request.
            Log.v("MakeServiceVODPurchase", "3");
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {

                                // A successful video gift logs the video id, title and price and
                                // shows the gift-sent dialog. Like the other gift branches, it
                                // writes nothing to the local tables.
                                AppDialogs.logPurchaseEvent(this, videoId, videoInfo.videoTitle, msisdn, "", preferences.getString("msisdn", ""), videoInfo.price);

                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                    }
                    else if(code == 406)
                    {
                        AppDialogs.showNotOperatorNumberDialog(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(SendServiceGiftTask.requestName))
        {
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                // The service gift success path also reads selectedPlan.balance,
                                // so a plan must be selected before a service gift is sent, just
                                // as for a purchase.
                                AppDialogs.logPurchaseEvent(this, serviceId, serviceInfo.name, msisdn, "", preferences.getString("msisdn", ""), selectedPlan.balance);
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));

                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                    }
                    else if(code == 406)
                    {
                        AppDialogs.showNotOperatorNumberDialog(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(ContentInfoTask2.requestName))
        {
            // Handles the details reply. It rebuilds the service, its prices and the video from
            // the server, stores them locally, updates videoId and videoInfo and redraws. A
            // missing service_id or video_id closes the screen.
            try {

                // The loading image is hidden first, so it disappears on every code, errors
                // included. executingImage must already be bound to a view when this reply
                // arrives.
                executingImage.setVisibility(View.GONE);
                if (code == 200)
                {
                    if (!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                // On success msg is an object holding service and video, not a
                                // message string as in the Failed case.
                                jsonObject = jsonObject.getJSONObject("msg");

                                // All three tables are opened together before parsing, and closed
                                // together only after the video has been stored and read back.
                                VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                ServiceDao serviceDatabase = new ServiceDao(ShopVODDetailsActivity.this);
                                PriceDatabase priceDB = new PriceDatabase(ShopVODDetailsActivity.this);
                                priceDB.open();
                                serviceDatabase.open();
                                videoDatabase.open();

                                JSONObject service = jsonObject.getJSONObject("service");

                                // A null service_id finishes the activity and returns at once, so
                                // nothing from this reply is stored or shown.
                                if(service.isNull("service_id"))
                                {
                                    finish();
                                    return;
                                }
                                // Required keys are read with getString, which throws when a key
                                // is absent and ends the branch. Optional keys are guarded by
                                // isNull, so a missing one leaves the model's own default in
                                // place.
                                ServiceItem serviceItem = new ServiceItem();
                                serviceItem.serviceId = service.getString("service_id");
                                serviceItem.name = service.getString("service_name");
                                serviceItem.description = service.getString("service_description");
                                serviceItem.type = service.getString("service_type");
                                serviceItem.logo = service.getString("logo");
                                serviceItem.isPpm = service.getString("is_ppm");

                                serviceItem.isPpv = service.getString("is_ppv");
                                serviceItem.isFree = service.getString("is_free");
                                serviceItem.status = service.getString("status");
                                serviceItem.isHotNew = service.getString("is_hotnew");

                                if(!service.isNull("is_videos_parent"))
                                {
                                    serviceItem.isVideosParent = service.getString("is_videos_parent");
                                }

                                if(!service.isNull("is_bookmark"))
                                {
                                    serviceItem.isBookmark = service.getString("is_bookmark");
                                }

                                if(!service.isNull("radio_url"))
                                {
                                    serviceItem.radioUrl = service.getString("radio_url");
                                }

                                if(!service.isNull("is_radio"))
                                {
                                    serviceItem.isRadio = service.getString("is_radio");
                                }

                                serviceItem.favId = service.getString("fav_id");
                                serviceItem.logoBig = service.getString("logo_big");
                                serviceItem.isFav = service.getString("is_fav");

                                // service_price is optional, while label is always reset to an
                                // empty string whatever the reply holds.
                                if (!service.isNull("service_price")) {
                                    serviceItem.servicePrice = service.getString("service_price");
                                }

                                serviceItem.link = "";

                                serviceItem.isMovie = service.getString("is_movie");
                                serviceItem.isOwnership = service.getString("is_ownership");
                                serviceItem.serviceIdFk = service.getString("service_id_fk");
                                // Copied to the field here so the preview branch can forward it to
                                // the player later, even though serviceItem itself is local to
                                // this branch.
                                parentServiceId = serviceItem.serviceIdFk;

                                // meta_data arrives as a JSON string inside the reply, so it is
                                // parsed a second time. Each of its keys is copied only when
                                // present; a non-JSON string throws and ends the branch.
                                if(!service.isNull("meta_data"))
                                {
                                    serviceItem.metaData = service.getString("meta_data");

                                    JSONObject seviceMetaData = new JSONObject(serviceItem.metaData);
                                    if(!seviceMetaData.isNull("number_of_seasons"))
                                    {
                                        serviceItem.numberOfSeasons = seviceMetaData.getString("number_of_seasons");
                                        Log.v("number_of_seasons",""+serviceItem.numberOfSeasons);
                                    }
                                    if(!seviceMetaData.isNull("cast"))
                                    {
                                        serviceItem.cast = seviceMetaData.getString("cast");
                                        Log.v("cast",""+serviceItem.cast);
                                    }
                                    if(!seviceMetaData.isNull("release_date"))
                                    {
                                        serviceItem.releaseDate = seviceMetaData.getString("release_date");
                                        Log.v("release_date",""+serviceItem.releaseDate);
                                    }
                                    if(!seviceMetaData.isNull("created_by"))
                                    {
                                        serviceItem.createdBy = seviceMetaData.getString("created_by");
                                        Log.v("created_by",""+serviceItem.createdBy);
                                    }
                                    if(!seviceMetaData.isNull("genres"))
                                    {
                                        serviceItem.genres = seviceMetaData.getString("genres");
                                        Log.v("genres",""+serviceItem.genres);
                                    }
                                    if(!seviceMetaData.isNull("vote_average"))
                                    {
                                        serviceItem.voteAverage = seviceMetaData.getString("vote_average");
                                        Log.v("vote_average",""+serviceItem.voteAverage);
                                    }

                                }
                                // The service is inserted, with loadedFromDetails "1", only when
                                // no local row exists. An existing row is not rewritten here, so
                                // changed service fields from this reply do not reach it; only the
                                // prices below are replaced.
                                ServiceItem dbService = serviceDatabase.getServiceById(serviceItem.serviceId);

                                if(dbService == null)
                                {
                                    serviceItem.fromSearch = "1";
                                    serviceDatabase.insertService(serviceItem);
                                }
                                serviceDatabase.getServiceById(serviceItem.serviceId);

                                // deletePrices runs before the inserts, so old price rows are not
                                // kept next to the new ones. An empty prices array leaves only the
                                // delete. prices itself is required and throws when absent.
                                JSONArray prices = service.getJSONArray("prices");
                                priceDB.deletePricesForService(serviceItem.serviceId);
                                ServicePrice servicePrice;
                                for(int i=0;i<prices.length();i++)
                                {
                                    JSONObject d = prices.getJSONObject(i);
                                    servicePrice = new ServicePrice();
                                    servicePrice.serviceId = serviceItem.serviceId;
                                    servicePrice.balance = d.getString("balance");
                                    servicePrice.duration = d.getString("duration");
                                    servicePrice.disconnectTime = d.getString("disconnect_time");
                                    servicePrice.planModel = d.getString("plan_model");
                                    servicePrice.oldBalance = d.getString("old_balance");
                                    servicePrice.isRenew = d.getString("is_renew");
                                    servicePrice.oneTime = d.getString("one_time");
                                    servicePrice.id = d.getString("id");
                                    priceDB.insertPrice(servicePrice);
                                }

                                JSONObject video = jsonObject.getJSONObject("video");
                                if(video.isNull("video_id"))
                                {
                                    finish();
                                    return;
                                }
                                // videoInfo points at the new item immediately. If a later
                                // getString throws, videoInfo keeps this partly filled item and no
                                // redraw happens.
                                VideoItem vidItem = new VideoItem();
                                videoInfo = vidItem;
                                vidItem.videoId = video.getString("video_id");
                                vidItem.videoName = video.getString("video_name");
                                vidItem.videoTitle = video.getString("video_title");
                                vidItem.videoDescription = video.getString("video_description");

                                Log.v("VideoNotification desc", ""+video.getString("video_description"));

                                vidItem.videoDuration = video.getString("video_duration");
                                vidItem.logo = video.getString("logo");
                                // The video's serviceId is taken from the service object of the
                                // reply, not from the video object.
                                vidItem.serviceId = service.getString("service_id");

                                vidItem.price = video.getString("video_price");
                                vidItem.videoTrailer = video.getString("video_trailer");
                                vidItem.isTrailer = video.getString("is_trailer");
                                vidItem.status = video.getString("status");
                                vidItem.isHotNew = video.getString("is_hotnew");
                                vidItem.oldVideoPrice = video.getString("old_video_price");
                                vidItem.favId = video.getString("fav_id");
                                vidItem.isFav = video.getString("is_fav");
                                vidItem.logoBig = video.getString("logo_big");
                                vidItem.rating = video.getString("rating");
                                vidItem.duration = video.getString("duration");
                                // pk_id, is_movie, is_bookmark and meta_data are optional here;
                                // every other video key is required and throws when missing.
                                if(!video.isNull("pk_id"))
                                {
                                    vidItem.pkId = video.getString("pk_id");
                                }

                                if(!video.isNull("is_movie"))
                                {
                                    vidItem.isMovie = video.getString("is_movie");
                                }

                                if(!video.isNull("is_bookmark"))
                                {
                                    vidItem.isBookmark = video.getString("is_bookmark");
                                }

                                if(!video.isNull("meta_data"))
                                {
                                    vidItem.metaData = video.getString("meta_data");
                                    JSONObject vidMetaData = new JSONObject(vidItem.metaData);

                                    if(!vidMetaData.isNull("writers"))
                                    {
                                        vidItem.writers = vidMetaData.getString("writers");
                                        Log.v("writers", ""+vidItem.writers);
                                    }

                                    if(!vidMetaData.isNull("release_date"))
                                    {
                                        vidItem.releaseDate = vidMetaData.getString("release_date");
                                        Log.v("release_date", ""+vidItem.releaseDate);
                                    }


                                    if(!vidMetaData.isNull("cast"))
                                    {
                                        vidItem.cast = vidMetaData.getString("cast");
                                        Log.v("cast", ""+vidItem.cast);
                                    }


                                    if(!vidMetaData.isNull("genres"))
                                    {
                                        vidItem.genres = vidMetaData.getString("genres");
                                        Log.v("genres", ""+vidItem.genres);
                                    }


                                    if(!vidMetaData.isNull("vote_average"))
                                    {
                                        vidItem.voteAverage = vidMetaData.getString("vote_average");
                                        Log.v("vote_average", ""+vidItem.voteAverage);
                                    }


                                    if(!vidMetaData.isNull("directors"))
                                    {
                                        vidItem.directors = vidMetaData.getString("directors");
                                        Log.v("directors", ""+vidItem.directors);
                                    }

                                }

                                // As with the service, the video is inserted only when its key
                                // "videoId_serviceId" is not stored yet. An existing row receives
                                // only the favorite update and, when unlocked, the status update
                                // below.
                                VideoItem dbVideo = videoDatabase.getVideoById(vidItem.videoId+"_"+vidItem.serviceId);

                                if(dbVideo == null)
                                {
                                    vidItem.fromSearch = "1";
                                    videoDatabase.insertVideo(vidItem);
                                }

                                videoDatabase.updateFavorite(vidItem);
                                // updateVideoStatus is called only when the server reports
                                // "unlocked". A locked status in the reply is not written through
                                // this call.
                                if(vidItem.status.equals("unlocked"))
                                {
                                    videoDatabase.updateVideoStatus(vidItem);
                                }

                                videoId = vidItem.videoId;
                                // The row is read back with the activity's serviceId field, not
                                // the service id from the reply, so the two must agree for this
                                // lookup to find the row just stored or updated.
                                videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                                String videoStatus = videoInfo.status;

                                // active becomes true only for an unlocked video whose service has
                                // no prices. Status "unlocked" with an empty prices array sets it;
                                // one price entry leaves it unchanged. A null status also leaves
                                // it unchanged.
                                if(videoStatus != null && videoStatus.equals("unlocked") && prices.length() == 0)
                                {
                                    active = true;
                                }
                                Log.v("Tarif", "1");
                                priceDB.close();
                                serviceDatabase.close();
                                videoDatabase.close();

                                // The redraw runs after all three tables are closed and after
                                // videoId and videoInfo are set from this reply.
                                loadDetails();
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        // In this branch a 401 clears notificationAction and shows the tutorial
                        // dialog instead of the logout dialog used elsewhere.
                        notificationAction = "";
                        AppDialogs.showPushAppDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (Exception ex)
            {
                Log.e("Exception", "Error!", ex);
            }
        }
        else if(tag.equals(GetVideosOfServiceTask.requestName))
        {
            // Handles the related-videos reply. It replaces the stored videos of this service with
            // the list from the server and mirrors them in relatedVideos.
            try
            {
                if(code == 200)
                {
                    // The list is cleared before the body is checked, so a 200 with an empty body
                    // or a Failed status leaves it empty.
                    relatedVideos.clear();
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                JSONArray videos = jsonObject.getJSONArray("msg");
                                VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                videoDatabase.open();
                                // deleteByService runs before the inserts. If one entry throws in
                                // the loop, the entries before it are already stored and listed,
                                // later ones are neither, and the video table is not closed by
                                // this branch.
                                videoDatabase.deleteByService(serviceId);
                                for(int i=0;i<videos.length();i++)
                                {
                                    JSONObject d = videos.getJSONObject(i);
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.videoId = d.getString("video_id");
                                    videoItem.videoName = d.getString("video_name");
                                    videoItem.videoTitle = d.getString("video_title");
                                    videoItem.videoDescription = d.getString("video_description");
                                    videoItem.videoDuration = d.getString("video_duration");
                                    videoItem.logo = d.getString("logo");
                                    videoItem.price = d.getString("video_price");
                                    videoItem.videoTrailer = d.getString("video_trailer");
                                    videoItem.isHotNew = d.getString("is_hotnew");
                                    videoItem.oldVideoPrice = d.getString("old_video_price");
                                    videoItem.favId = d.getString("fav_id");
                                    videoItem.isFav = d.getString("is_fav");
                                    // Every entry takes the activity's serviceId, never a value
                                    // from the reply. loadedFromDetails "0" marks these rows as
                                    // coming from the list, while the details branch uses "1".
                                    videoItem.serviceId = serviceId;
                                    videoItem.isTrailer = d.getString("is_trailer");
                                    videoItem.status = d.getString("status");

                                    videoItem.logoBig = d.getString("logo_big");
                                    videoItem.rating = d.getString("rating");
                                    videoItem.duration = d.getString("duration");
                                    if(!d.isNull("pk_id"))
                                    {
                                        videoItem.pkId = d.getString("pk_id");
                                    }

                                    if(!d.isNull("is_movie"))
                                    {
                                        videoItem.isMovie = d.getString("is_movie");
                                    }

                                    if(!d.isNull("is_bookmark"))
                                    {
                                        videoItem.isBookmark = d.getString("is_bookmark");
                                    }

                                    if(!d.isNull("meta_data"))
                                    {
                                        videoItem.metaData = d.getString("meta_data");
                                        JSONObject vidMetaData = new JSONObject(videoItem.metaData);

                                        if(!vidMetaData.isNull("writers"))
                                        {
                                            videoItem.writers = vidMetaData.getString("writers");
                                            Log.v("writers", ""+videoItem.writers);
                                        }

                                        if(!vidMetaData.isNull("release_date"))
                                        {
                                            videoItem.releaseDate = vidMetaData.getString("release_date");
                                            Log.v("release_date", ""+videoItem.releaseDate);
                                        }


                                        if(!vidMetaData.isNull("cast"))
                                        {
                                            videoItem.cast = vidMetaData.getString("cast");
                                            Log.v("cast", ""+videoItem.cast);
                                        }


                                        if(!vidMetaData.isNull("genres"))
                                        {
                                            videoItem.genres = vidMetaData.getString("genres");
                                            Log.v("genres", ""+videoItem.genres);
                                        }


                                        if(!vidMetaData.isNull("vote_average"))
                                        {
                                            videoItem.voteAverage = vidMetaData.getString("vote_average");
                                            Log.v("vote_average", ""+videoItem.voteAverage);
                                        }


                                        if(!vidMetaData.isNull("directors"))
                                        {
                                            videoItem.directors = vidMetaData.getString("directors");
                                            Log.v("directors", ""+videoItem.directors);
                                        }

                                    }

                                    videoItem.fromSearch = "0";
                                    relatedVideos.add(videoItem);
                                    videoDatabase.insertVideo(videoItem);
                                }
                                videoDatabase.close();
                            }
                        }
                    }
                }
                else
                {
                    // Non-200 codes show a failure dialog only when the body is non-empty and the
                    // screen was not opened with the videos_notificationbackground extra;
                    // otherwise the error passes silently.
                    if(!response.equals("") && !extras.containsKey("videos_notificationbackground"))
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.please_try_again_later));
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e("Exception", "Error!", ex);
            }
        }
        else if(tag.equals(AddFavoriteTask.ADD_FAVORITES_TAG))
        {
            // Handles the add-favorite reply. On success msg holds the new favorite id, which is
            // stored together with isFav "1" under the current videoId and serviceId key.
            try {
                lastFavoriteRequest = 1;
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if(!jsonObject.isNull("status"))
                        {
                            // A bare item with only the favorite fields and the key is written,
                            // then videoInfo is read back from the table, so the full record is
                            // restored with the new favorite state.
                            VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                            videoDatabase.open();
                            videoInfo = new VideoItem();
                            videoInfo.favId = jsonObject.getString("msg");
                            videoInfo.videoId = videoId;
                            videoInfo.serviceId = serviceId;
                            videoInfo.isFav = "1";
                            videoDatabase.updateFavorite(videoInfo);

                            videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                            videoDatabase.close();
                            favoriteChanged = true;

                            // isFavorite and the full-heart icon change only on a 200 reply that
                            // has a status field. A failed request leaves the old icon.
                            favButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.fav_full));
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 105)
                    {
                        // Code 105 calls showConnectionError, while any code not listed falls to
                        // the not-connected dialog.
                        showConnectionError(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (Exception ex) {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(RemoveUserFavoritesTask.requestName))
        {
            try {
                lastFavoriteRequest = 2;
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if(!jsonObject.isNull("status"))
                        {
                            VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                            videoDatabase.open();
                            // Removal writes isFav "0" without a favId under the current key,
                            // reads the row back into videoInfo and switches the icon to the empty
                            // heart.
                            videoInfo = new VideoItem();
                            videoInfo.videoId = videoId;
                            videoInfo.serviceId = serviceId;
                            videoInfo.isFav = "0";
                            videoDatabase.updateFavorite(videoInfo);

                            videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                            favoriteChanged = true;
                            videoDatabase.close();

                            favButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.fav_empty));
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 105)
                    {
                        showConnectionError(ShopVODDetailsActivity.this);
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (Exception ex) {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(ContentInfoTask.CONTENT_INFO_NAME))
        {
            // Handles the content-info reply. On success it marks the notification read, resets
            // the stored counter and refreshes the notification display.
            try
            {
                if(code == 200)
                {
                    if (!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);

                        if(!jsonObject.isNull("status"))
                        {
                            Log.v("Success", "200");
                            NotificationDao notificationDB = new NotificationDao(ShopVODDetailsActivity.this);
                            notificationDB.open();
                            notificationDB.markReadById(notificationId);
                            notificationDB.getAllNotifications();
                            notificationDB.close();

                            SharedPreferences.Editor editor = preferences.edit();
                            // The counter is set to "0" outright rather than decreased by one, so
                            // any other unread count stored under that key is cleared as well.
                            editor.putString(AppConfig.NotificationCountKey, "0");
                            editor.apply();

                            ActivityHelper.refreshNotifications(this);
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (Exception ex)
            {
                Log.v("notificationActivity Ex",""+ex.getMessage());
            }
        }
        else if(tag.equals(PackagePurchaseTask.operationName))
        {
            // Handles the package purchase reply. It replaces the stored purchased packages and
            // their type quotas with the server's list, finds the package bought by this order,
            // then asks WatchVodTask to use it for the current video.
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if(!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if(status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                VodPackageDao packageDB = new VodPackageDao(ShopVODDetailsActivity.this);
                                VodPackageTypeDao typeDB = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                                packageDB.open();
                                typeDB.open();
                                // Custom package types and purchased packages are deleted before
                                // the loop, so the local copy follows the server's list. An absent
                                // msg leaves both emptied.
                                typeDB.deleteCustomPackageTypes();
                                packageDB.deletePurchasedPackages();
                                String pkgUsrId = "";
                                String pkgPrice = "";
                                String pkgDuration = "";
                                String orderId = "";

                                // orderid is optional. When it is missing, orderId stays "" and
                                // only a package whose orderid_fk is also "" would match below.
                                if(!jsonObject.isNull("orderid"))
                                {
                                    orderId = jsonObject.getString("orderid");
                                }

                                if(!jsonObject.isNull("msg"))
                                {
                                    JSONArray packages = jsonObject.getJSONArray("msg");
                                    for(int i=0;i<packages.length();i++)
                                    {
                                        // Each package has its own try/catch, so a bad entry is
                                        // logged and skipped while the entries around it are still
                                        // stored.
                                        try
                                        {
                                            JSONObject pack = packages.getJSONObject(i);
                                            PackageItem packageItem = new PackageItem();
                                            packageItem.id = pack.getString("pkg_id_fk");
                                            packageItem.packageUserId = pack.getString("pkg_usr_id");
                                            packageItem.price = pack.getString("pkg_usr_price");
                                            packageItem.orderId = pack.getString("orderid_fk");

                                            // The package name comes from the row already stored
                                            // under pkg_id_fk, read through a second DAO. pack2 is
                                            // used without a null check, so a null result makes
                                            // this entry throw and be skipped.
                                            VodPackageDao packageDao2 = new VodPackageDao(ShopVODDetailsActivity.this);
                                            packageDao2.open();
                                            PackageItem pack2 = packageDao2.getPackageById(packageItem.id);
                                            packageDao2.close();
                                            packageItem.name = pack2.name;

                                            packageItem.isPurchased = "1";
                                            if(!pack.isNull("pkg_usr_created"))
                                            {
                                                packageItem.purchaseDate = pack.getString("pkg_usr_created");
                                            }

                                            packageItem.duration = pack.getString("pkg_usr_duration");
                                            packageItem.isRenew = pack.getString("is_renew");

                                            // one_time defaults to "0" when absent or null in the
                                            // reply.
                                            if(!pack.isNull("one_time"))
                                            {
                                                packageItem.oneTime = pack.getString("one_time");
                                            }
                                            else
                                            {
                                                packageItem.oneTime = "0";
                                            }

                                            // Remember the package bought by this order
                                            if(orderId.equals(packageItem.orderId))
                                            {
                                                // With orderid "55" and entries whose orderid_fk are
                                                // "54" and "55", the second entry's pkg_usr_id,
                                                // price and duration are kept. If several entries
                                                // match, the last one wins.
                                                pkgUsrId = packageItem.packageUserId;
                                                packageUserId = pkgUsrId;
                                                pkgPrice = packageItem.price;
                                                pkgDuration = packageItem.duration;
                                            }


                                            packageDB.insertPackage(packageItem);
                                            // types is required. If it is missing, the package row
                                            // inserted just above stays stored but gets no type
                                            // rows.
                                            JSONArray types = pack.getJSONArray("types");

                                            for(int w=0;w<types.length();w++)
                                            {
                                                JSONObject ty = types.getJSONObject(w);
                                                PackageType packageType = new PackageType();
                                                packageType.packageId = packageItem.id;
                                                packageType.packageUserId = packageItem.packageUserId;
                                                packageType.type = ty.getString("usr_video_type_id");
                                                packageType.remaining = ty.getString("usr_type_remaining");
                                                packageType.quantity = ty.getString("usr_type_quantity");
                                                typeDB.insertPackageType(packageType);
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            Log.v("SQLITE INSERT Packages",""+ex.getMessage());
                                        }
                                    }
                                }
                                typeDB.close();
                                packageDB.close();
                                // The flags are set and the purchase logged before WatchVodTask
                                // starts, whether or not any package matched the order.
                                active = true;
                                isLoading = true;
                                AppDialogs.logPurchaseEvent(this, selectedPackage.id, selectedPackage.name, msisdn, "", preferences.getString("msisdn", ""), selectedPackage.price);
                                // WatchVodTask is sent the matched package-user id, price and
                                // duration with the current video and service, and its reply
                                // returns to the watch branch. When no package matched, the three
                                // package values are sent as empty strings.
                                new WatchVodTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_usr_id_fk", pkgUsrId},
                                        new String[]{"pkg_price", pkgPrice},
                                        new String[]{"pkg_duration", pkgDuration},
                                        new String[]{"video_id", videoInfo.videoId},
                                        new String[]{"service_id", serviceId});
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.e("MakeServiceVODPur EX", "Error!", ex);
            }
        }
        else if(tag.equals(WatchVodTask.WATCH_VOD_NAME))
        {
            // Handles the watch reply. It refreshes purchased packages, their quotas and the
            // videos linked to each package, then plays the video on the Cast receiver or locally.
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if(!jsonObject.isNull("status"))
                        {
                            String status = jsonObject.getString("status");
                            if(status.equals("Failed"))
                            {
                                AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {

                                VodPackageDao packageDB = new VodPackageDao(ShopVODDetailsActivity.this);
                                VodPackageTypeDao typeDB = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                                ChannelDatabase2 db2 = new ChannelDatabase2(ShopVODDetailsActivity.this);
                                packageDB.open();
                                typeDB.open();
                                db2.open();
                                // Three stores are cleared before they are refilled: custom
                                // package types, purchased packages and the entries in
                                // ChannelDatabase2. The local state therefore follows this reply,
                                // even when msg is absent.
                                typeDB.deleteCustomPackageTypes();
                                packageDB.deletePurchasedPackages();
                                db2.deleteAll();
                                if(!jsonObject.isNull("msg"))
                                {
                                    JSONArray packages = jsonObject.getJSONArray("msg");
                                    for(int i=0;i<packages.length();i++)
                                    {
                                        try
                                        {
                                            JSONObject pack = packages.getJSONObject(i);
                                            PackageItem packageItem = new PackageItem();
                                            packageItem.id = pack.getString("pkg_id_fk");
                                            packageItem.packageUserId = pack.getString("pkg_usr_id");
                                            packageItem.price = pack.getString("pkg_usr_price");

                                            VodPackageDao packageDao2 = new VodPackageDao(ShopVODDetailsActivity.this);
                                            packageDao2.open();
                                            PackageItem pack2 = packageDao2.getPackageById(packageItem.id);
                                            packageDao2.close();
                                            packageItem.name = pack2.name;

                                            packageItem.isPurchased = "1";
                                            if(!pack.isNull("pkg_usr_created"))
                                            {
                                                packageItem.purchaseDate = pack.getString("pkg_usr_created");
                                            }

                                            packageItem.duration = pack.getString("pkg_usr_duration");
                                            packageItem.isRenew = pack.getString("is_renew");

                                            if(!pack.isNull("one_time"))
                                            {
                                                packageItem.oneTime = pack.getString("one_time");
                                            }
                                            else
                                            {
                                                packageItem.oneTime = "0";
                                            }
                                            packageDB.insertPackage(packageItem);
                                            JSONArray types = pack.getJSONArray("types");

                                            for(int w=0;w<types.length();w++)
                                            {
                                                JSONObject ty = types.getJSONObject(w);
                                                PackageType packageType = new PackageType();
                                                packageType.packageId = packageItem.id;
                                                packageType.packageUserId = packageItem.packageUserId;
                                                packageType.type = ty.getString("usr_video_type_id");
                                                packageType.remaining = ty.getString("usr_type_remaining");
                                                packageType.quantity = ty.getString("usr_type_quantity");

                                                typeDB.insertPackageType(packageType);
                                            }

                                            // VOD is optional per package. Each listed video_id_fk
                                            // is stored as a FavoriteEntry linked to that
                                            // package's pkg_usr_id.
                                            if(pack.has("VOD"))
                                            {
                                                JSONArray vods = pack.getJSONArray("VOD");
                                                for(int j=0;j<vods.length();j++)
                                                {
                                                    JSONObject vod = vods.getJSONObject(j);
                                                    FavoriteEntry favorite = new FavoriteEntry();
                                                    favorite.packageUserId = packageItem.packageUserId;
                                                    favorite.videoId = vod.getString("video_id_fk");
                                                    db2.insertPackageVideo(favorite);
                                                }
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            Log.v("SQLITE INSERT Packages",""+ex.getMessage());
                                        }
                                    }
                                }

                                typeDB.close();
                                packageDB.close();
                                db2.close();
                                active = true;
                                isLoading = true;

                                // Network availability is checked first. Offline the cast test is
                                // skipped and playback goes straight to playVideo(true).
                                boolean networkAvailable = AppDialogs.isNetworkAvailable(ShopVODDetailsActivity.this);
                                try
                                {
                                    // With an active cast session the video is sent to the receiver instead of the local player
                                    if(networkAvailable && castState == 0
                                            && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                            && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
                                    {
                                        // On the cast path the screen is redrawn and
                                        // SubscriptionFetchTask started, then the method returns
                                        // before any local playback.
                                        loadDetails();
                                        new SubscriptionFetchTask().execute(videoInfo.videoId);
                                        return;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    // Casting is not available on this device
                                    castState = -1;
                                }
                                // Reached when not casting or when the Cast lookup threw. This
                                // path calls playVideo without a redraw and passes true, while the
                                // purchase branches pass false.
                                playVideo(true);
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        AppDialogs.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        AppDialogs.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, mobileMoneySupportNumber), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 410)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                            }
                        }

                    }
                    else if(code == 405)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName), "", false);
                            }
                            else
                            {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedOperatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCountryName = preferences.getString(AppConfig.CountryNameKey, "");

                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, cachedCountryName, cachedOperatorName));
                    }
                    else if(code == 409)
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.e("MakeServiceVODPur EX", "Error!", ex);
            }
        }
        else if(tag.equals(ChannelPreviewTask.operationName))
        {
            // Handles the preview reply. It either opens a player on the preview stream or, when
            // no preview is allowed, decides between using an owned package, listing owned plans
            // and offering a purchase.
            try
            {
                if(code == 200)
                {
                    if(!response.equals(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if(!jsonObject.isNull("status"))
                        {
                            // On this reply msg holds the preview url, and can_preview and
                            // duration are required as well. A missing key throws, and nothing
                            // opens.
                            String previewUrl = jsonObject.getString("msg");
                            String canPreview = jsonObject.getString("can_preview");
                            String duration = jsonObject.getString("duration");

                            if(canPreview.equals("1"))
                            {
                                // Result code 1 is set with this screen's own intent before the
                                // player starts, so the caller receives it when this screen
                                // finishes.
                                setResult(1, getIntent());
                                Intent intent;
                                // isPpv "1" opens VideoPlayerEXOActivity, any other value
                                // VideoPlayerEXOWatchSeries. Both receive the same extras, and
                                // request code 2000 identifies their result.
                                if(serviceInfo.isPpv.equals("1"))
                                {
                                    intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
                                }
                                else
                                {
                                    intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                                }
                                intent.putExtra("preview_url", previewUrl);
                                intent.putExtra("preview_duration", duration);
                                intent.putExtra("videoname", videoInfo.videoName);
                                intent.putExtra("serviceid", serviceInfo.serviceId);
                                intent.putExtra("videoid", videoId);
                                intent.putExtra("ParentServiceID", parentServiceId);

                                startActivityForResult(intent, 2000);
                            }
                            else
                            {

                                // Both lists are cleared and then replaced by the lists returned
                                // by the DAO for the service's isMovie value.
                                VodPackageDao packageDB = new VodPackageDao(ShopVODDetailsActivity.this);
                                packageDB.open();
                                selectedPackages.clear();
                                availablePackages.clear();
                                selectedPackages = packageDB.getPurchasedPackagesByType(serviceInfo.isMovie);
                                availablePackages = packageDB.getPurchasedPackagesWithQuantity(serviceInfo.isMovie);
                                packageDB.close();

                                // Favorite state is reloaded on every reply that does not allow a
                                // preview, including the first load.
                                loadFavoriteState();

                                if(isFavorite)
                                {
                                    isFavorite = false;
                                }
                                else
                                {
                                    // With two purchased packages of this type and one left in
                                    // availablePackages, purchaseSelectedPackage runs. With
                                    // purchased packages but an empty availablePackages,
                                    // showPurchasedPlanDialog runs. With no purchased package, a
                                    // purchase dialog opens. The two isPpv branches differ only in
                                    // which showPurchaseDialog form they call.
                                    if(serviceInfo.isPpv.equals("1"))
                                    {
                                        if(selectedPackages.size() > 0)
                                        {
                                            if(availablePackages.size() > 0)
                                            {
                                                purchaseSelectedPackage();
                                            }
                                            else
                                            {
                                                showPurchasedPlanDialog();
                                            }
                                        }
                                        else
                                        {
                                            showPurchaseDialog(true);
                                        }
                                    }
                                    else
                                    {
                                        if(selectedPackages.size() > 0)
                                        {
                                            if(availablePackages.size() > 0)
                                            {
                                                purchaseSelectedPackage();
                                            }
                                            else
                                            {
                                                showPurchasedPlanDialog();
                                            }
                                        }
                                        else
                                        {
                                            showPurchaseDialog(false, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        // As in the details branch, a 401 here shows the tutorial dialog rather
                        // than the logout dialog.
                        AppDialogs.showPushAppDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                    }
                    else if(code == 400 || code == 500)
                    {
                        AppDialogs.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (Exception ex)
            {
                Log.e("Exception", "Error!", ex);
            }
        }
    }

    /*
     * Handles the results of activities started from a VOD shop details screen. A status return either
     * reloads the screen or rechecks the service, and a picked contact opens a gift dialog. For a
     * contact pick, the phone number is read from the returned contact row, stripped of formatting,
     * trimmed to a configured digit count and prefixed with a country code. The service, video and,
     * when needed, package records are then reread from local databases, so the dialog text and Send
     * handler use current stored values. Pressing Send checks connectivity and the number, then starts
     * one of three gift tasks that report back to this activity.
     * Acts as the callback target for the gift server tasks, which receive this activity both as their
     * context and as their listener.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,  Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v("onActivityResult","1");
        Log.v("resultCode shop",""+requestCode);

        if(requestCode==2000) {
            // Result code 200 reloads the whole screen; any other result only rechecks the service
            // status, and only when the stored service status string is "1".
            if( resultCode == 200) {
                // Marks a load in progress before the reload or status task starts.
                isLoading = true;
                Log.v("Statussss", ""+videoInfo.status);
                loadDetails();
            }else {
                try{
                    isLoading = true;
                    // A null status makes equals throw; the catch below logs the message and no
                    // task starts.
                    if(serviceInfo != null) {
                        if (serviceInfo.status.equals("1"))
                            new SubscriptionFetchTask().execute(videoInfo.videoId);
                    }
                }catch (Exception ex){
                    Log.v("Exception",ex.getMessage());
                }

            }
        }else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                // Stays null if the contact row cannot be read, and the later replaceFirst then
                // throws, ending setup in the outer catch with only a log line.
                String contactNumber = null;
                String contactName = null;
                try {
                    Uri contactData = intent.getData();
                    // The contact URI returned by the picker is queried for all columns, and only
                    // the first row is read.
                    Cursor cursor = getContentResolver()
                            .query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    contactNumber = cursor.getString(column);
                    contactName = cursor.getString(nameColumn);
                    cursor.close();
                    // Worked example: "(012) 345-6789" becomes "0123456789" once spaces, dashes
                    // and parentheses are removed; with phoneDigits "9", substring starts at 10 -
                    // 9 = 1, leaving "123456789". A number shorter than phoneDigits, or a
                    // non-numeric phoneDigits, throws here, leaving the stripped form in
                    // contactNumber.
                    contactNumber = contactNumber.replace(" ", "");
                    contactNumber = contactNumber.replace("-", "");
                    contactNumber = contactNumber.replace("(", "");
                    contactNumber = contactNumber.replace(")", "");
                    // keep only the configured number of trailing digits
                    contactNumber = contactNumber.substring(contactNumber.length() - Integer.parseInt(phoneDigits));
                    Log.v("phoneNo", ""+contactNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The dialog is shown first and filled in afterwards, so everything below runs
                    // while it is already visible.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView ;
                    dialogView= inflater.inflate(R.layout.send_gift_layout, null);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    // Reloads the service and video records so the dialog text and the Send
                    // handler use current stored values rather than those the screen was built
                    // with.
                    ServiceDao dbHelper = new ServiceDao(this);
                    dbHelper.open();
                    serviceInfo = dbHelper.getServiceById(serviceId);
                    dbHelper.close();

                    VideoDatabase videoDatabase = new VideoDatabase(this);
                    videoDatabase.open();
                    videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                    videoDatabase.close();

                    PackageItem packageDetails = new PackageItem();
                    // In package gift mode with at least one package, the full record of the
                    // package at selectedIndex is fetched for its name; otherwise packageDetails
                    // stays an empty item.
                    if(isGiftMode) {
                        if (packageList.size() > 0) {
                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            vodPackageDao.open();
                            packageDetails = vodPackageDao.getPackageById(packageList.get(selectedIndex).id);
                            vodPackageDao.close();
                        }
                    }

                    Button pick_contact = (Button)dialogView.findViewById(R.id.pick_contact);
                    Button btnSend = (Button)dialogView.findViewById(R.id.send);
                    Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
                    TextView title = (TextView) dialogView.findViewById(R.id.sendgift);
                    TextView giftMessage = (TextView) dialogView.findViewById(R.id.textview1);

                    // The message names the video's title here, or the package's name in package
                    // mode, followed by the picked contact's name.
                    if(!isGiftMode) {
                        String title_VOD = videoInfo.videoTitle;
                        giftMessage.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);
                    }else{
                        String title_VOD = packageDetails.name;
                        giftMessage.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);

                    }

                    // Hides the charging option row of the shared gift layout, since this flow
                    // offers no voucher choice.
                    RelativeLayout chargingOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                    chargingOptionLayout.setVisibility(View.GONE);

                    editText = (EditText) dialogView.findViewById(R.id.phonenumber);
                    // Prefixes the country code and strips leading zeros while keeping at least
                    // one digit: "0123" becomes "123" and "000" becomes "0"; with countryCode
                    // "33", "0612" shows as "33612".
                    editText.setText(countryCode+contactNumber.replaceFirst("^0+(?!$)", ""));

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The number is read when Send is pressed, so any edit the user made
                            // to the prefilled field is what gets sent.
                            giftPhone = editText.getText().toString();
                            Log.v("GiftPhoneNum", "" + giftPhone);
                            // Hides the keyboard before any notice appears.
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            if(AppDialogs.isOnline(ShopVODDetailsActivity.this)) {
                                // matches requires the whole string to fit the pattern in
                                // phoneRegex. A failing number closes the dialog and shows the
                                // invalid number notice, while being offline leaves the dialog
                                // open so the user can retry.
                                if (giftPhone.matches(phoneRegex)) {
                                    if(isGiftMode == false) {
                                        SendServiceVodGiftTask giftTask = new SendServiceVodGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        // The item gift sends the service id with the video's
                                        // duration, balance and object name, plus the recipient,
                                        // as name/value pairs.
                                        giftTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", videoInfo.duration}, new String[]{"balance", videoInfo.price}, new String[]{"object_name", videoInfo.videoName}, new String[]{"gift_to", giftPhone});
                                        Log.v("service_id", serviceId + " " + videoInfo.price + " " + videoInfo.videoName + " " + giftPhone);

                                        dialog.dismiss();
                                    }else if(isGiftMode == true) {
                                        String[] param = {"pkg_id", "pkg_price", "pkg_duration", "gift_to", "is_renew"};

                                        // The chosen package is stored in selectedPackage, and its
                                        // id, price, duration and renew flag are sent with the
                                        // recipient number, keyed by the names in param.
                                        selectedPackage = packageList.get(selectedIndex);
                                        SendPackageGiftTask task = new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        task.execute(new String[]{param[0], selectedPackage.id}, new String[]{param[1], selectedPackage.price}, new String[]{param[2], selectedPackage.duration}, new String[]{param[3], giftPhone}, new String[]{param[4], selectedPackage.isRenew});
                                        dialog.dismiss();
                                    }
                                } else {
                                    dialog.dismiss();
                                    AppDialogs.showInvalidPhoneNumber(ShopVODDetailsActivity.this);
                                }
                            }else{
                                AppDialogs.showNoConnection(ShopVODDetailsActivity.this);
                            }
                        }
                    });


                    // Cancel only closes the dialog; nothing is sent and giftPhone keeps its last
                    // value.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                } catch (Exception ex) {
                    Log.v("OnActivityResultgift ex", "" + ex.getMessage());
                }
            }
        }else if(requestCode == 22) {
            // Uses the same contact parsing and dialog as request 23. The differences are that the
            // message names the service and that the non-package Send gifts a price plan from
            // servicePlans.
            if (resultCode == RESULT_OK) {
                String contactNumber = null;
                String contactName = null;
                try {
                    Uri contactData = intent.getData();
                    Cursor cursor = getContentResolver()
                            .query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    contactNumber = cursor.getString(column);
                    contactName = cursor.getString(nameColumn);
                    cursor.close();
                    contactNumber = contactNumber.replace(" ","");
                    contactNumber = contactNumber.replace("-","");
                    contactNumber = contactNumber.replace("(","");
                    contactNumber = contactNumber.replace(")","");
                    // keep only the configured number of trailing digits
                    contactNumber = contactNumber.substring(contactNumber.length() - Integer.parseInt(phoneDigits));
                    Log.v("phoneNo", ""+contactNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView ;
                    dialogView= inflater.inflate(R.layout.send_gift_layout, null);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    ServiceDao dbHelper = new ServiceDao(this);
                    dbHelper.open();
                    // serviceInfo is replaced here, so a later status check for request 2000 reads
                    // this reloaded record.
                    serviceInfo = dbHelper.getServiceById(serviceId);
                    dbHelper.close();

                    VideoDatabase videoDatabase = new VideoDatabase(this);
                    videoDatabase.open();
                    videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                    videoDatabase.close();

                    PackageItem packageDetails = new PackageItem();
                    if(isGiftMode) {
                        if (packageList.size() > 0) {
                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            vodPackageDao.open();
                            packageDetails = vodPackageDao.getPackageById(packageList.get(selectedIndex).id);
                            vodPackageDao.close();
                        }
                    }

                    Button pick_contact = (Button)dialogView.findViewById(R.id.pick_contact);
                    Button btnSend = (Button)dialogView.findViewById(R.id.send);
                    Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
                    TextView title = (TextView) dialogView.findViewById(R.id.sendgift);
                    TextView giftMessage = (TextView) dialogView.findViewById(R.id.textview1);

                    if(!isGiftMode) {
                        // Names the service rather than the video title.
                        String title_VOD = serviceInfo.name;
                        giftMessage.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);
                    }else{
                        String title_VOD = packageDetails.name;
                        giftMessage.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);

                    }

                    RelativeLayout chargingOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                    chargingOptionLayout.setVisibility(View.GONE);

                    editText = (EditText) dialogView.findViewById(R.id.phonenumber);
                    editText.setText(countryCode+contactNumber.replaceFirst("^0+(?!$)", ""));

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            giftPhone = editText.getText().toString();

                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            if(AppDialogs.isOnline(ShopVODDetailsActivity.this)) {
                                if (giftPhone.matches(phoneRegex)) {
                                    if(isGiftMode == false) {
                                        // selectedIndex here indexes servicePlans; the plan's
                                        // duration, balance, disconnect time and renew flag go to
                                        // the service gift task with the recipient.
                                        selectedPlan = servicePlans.get(selectedIndex);
                                        SendServiceGiftTask giftTask = new SendServiceGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        giftTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", selectedPlan.duration}, new String[]{"balance", selectedPlan.balance}, new String[]{"disconnect_time", selectedPlan.disconnectTime}, new String[]{"gift_to", giftPhone}, new String[]{"is_renew", selectedPlan.isRenew});
                                    }else if(isGiftMode == true) {

                                        String[] param = {"pkg_id", "pkg_price", "pkg_duration", "gift_to", "is_renew"};

                                        selectedPackage = packageList.get(selectedIndex);
                                        SendPackageGiftTask task = new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        task.execute(new String[]{param[0], selectedPackage.id}, new String[]{param[1], selectedPackage.price}, new String[]{param[2], selectedPackage.duration}, new String[]{param[3], giftPhone}, new String[]{param[4], selectedPackage.isRenew});
                                    }
                                    // Unlike request 23, the dialog is closed once here, after
                                    // whichever task was started.
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    AppDialogs.showInvalidPhoneNumber(ShopVODDetailsActivity.this);
                                }
                            }else{
                                AppDialogs.showNoConnection(ShopVODDetailsActivity.this);
                            }
                        }
                    });

                    // Cancel closes the dialog without starting any task.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                } catch (Exception ex) {
                    Log.v("OnActivityResultgift ex", "" + ex.getMessage());
                }
            }
        }
    }
}
