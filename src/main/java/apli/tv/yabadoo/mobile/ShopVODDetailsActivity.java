/*
 * Declares an AppCompatActivity that also implements ResponseListener and ServerCallListener, so
 * one object is both the screen and the receiver for server call results. Its body holds only
 * state: view references, list adapters, the current video or service, package and duration
 * selections, purchase lists and payment inputs. Fields without an initializer start as null, zero
 * or false. The collections, the strings and the video and service models are created when the
 * object is built, so code that reads them before any data loads sees empty values rather than
 * null.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ServerCallListener;

import models.BundleItem;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, ServerCallListener {

    /**
     * The two codes are distinct private constants, so a comparison against one never matches the
     * other, and any code that checks them has to use these same values.
     */
    private static final int DEFAULT_REQUEST_CODE = 22;
    private static final int REQUEST_PLAY = 23;

    /**
     * These package-private view, adapter and string fields have no initializer and stay null
     * until something assigns them, so they must not be dereferenced before then.
     */
    TextView titleView;
    TextView mayAlsoLikeText;
    TextView genreText;
    TextView emptyPackageLabel;
    TextView descriptionView;
    ImageButton backButton;
    LinearLayout readMoreLayout;
    ImageButton shareButton;
    ImageView arrowIcon;
    ImageButton favButton;
    PackagesGridAdapter packagesGridAdapter;
    TextView priceView;
    PackageDurationAdapter packageDurationAdapter;
    ImageButton buyButton;
    Bundle extras;
    ImageView backdropImage;
    ImageView posterImage;
    ImageView backgroundImage;
    TextView durationView;
    RelativeLayout loadingLayout;
    RelativeLayout detailsLayout;
    ImageButton buyServiceButton;
    String baseUrl;
    ImageButton trailerButton;
    String selectedPackageId;
    String authToken;
    String selectedDurationId;
    SharedPreferences preferences;
    PackageItem selectedPackage;
    String accessToken;
    PackageType selectedPackageType;
    private Locale locale;
    String paymentMethod;
    String transactionId;
    LinearLayout packagesLayout;
    LinearLayout readMoreContainer;
    TextView readMoreLabel;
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
    CardView seriesPosterCard;
    ScrollView scrollView;
    CardView trailerCard;
    PricesDurationAdapter pricesDurationAdapter;
    MayAlsoLikeAdapter mayAlsoLikeAdapter;
    DurationPricesAdapter durationPricesAdapter;
    int videoPosition;
    PurchasingPackageAdapter purchasingPackageAdapter;
    SubscriptionManager subscriptionManager;
    TextView durationText2;
    AlertDialog progressDialog;
    int selectedDurationIndex;
    ArrayList<PackageItem> packageItems;
    ImageButton shareButton2;
    TextView yearText;
    MenuItem searchMenuItem;
    MenuItem shareMenuItem;
    MenuItem favoriteMenuItem;
    TextView durationText;
    MenuItem languageMenuItem;
    ImageView playButton;
    MenuItem logoutMenuItem;
    ImageView iconView;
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
    /**
     * Identifiers and names start as empty strings instead of null, so string methods can be
     * called on them before any server data arrives.
     */
    String videoId = "";
    String videoSlug = "";
    String videoName = "";
    /**
     * videoInfo and serviceInfo are new model objects, so they can be read before the details
     * load, and what they return at that point depends on the model classes.
     */
    VideoItem videoInfo = new VideoItem();
    ServiceItem serviceInfo = new ServiceItem();
    boolean isLoading = false;
    boolean isFavorite = false;
    boolean dialogShown = false;
    String serviceId = "";
    String serviceSlug = "";
    String description = "";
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
    ArrayList<PackageType> giftItems = new ArrayList<>();
    ArrayList<PackageType> rentalItems = new ArrayList<>();
    ArrayList<PackageType> subscriptionItems = new ArrayList<>();
    ArrayList<ServicePrice> servicePrices = new ArrayList<>();
    /**
     * hasMorePages starts true, so any check on it passes until some code sets it false.
     */
    boolean hasMorePages = true;
    String packageUserId = "";
    ArrayList<ServicePrice> selectedServicePrices = new ArrayList<>();
    private long lastClickTime = 0L;
    boolean shouldAutoShare = false;
    String notificationAction = "";
    boolean isPlaying = false;
    ArrayList<BundleItem> bundleItems = new ArrayList<>();
    String languageCode = "";
    String parentServiceId = "";
    String pendingBalance = "";
    /**
     * The payment input strings also start empty, so length or emptiness checks on them are safe
     * before the user enters anything.
     */
    String phoneDigits = "";
    String countryCode = "";
    String mobileMoneyNumber = "";
    String mobileMoneyNetwork = "";

}
