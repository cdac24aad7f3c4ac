/*
 * Shows one shop service from the local service database and lets the user favourite, share,
 * preview, buy or gift it. Each action runs a background server task, and those built with this
 * activity as listener report back through onResponse. onCreate either draws the stored service at
 * once with loadServiceDetails or, when opened from a notification, first refreshes the service
 * and its prices from the server and draws them when that reply arrives. Buying runs from the
 * subscribe dialog through an optional confirmation of payment mode and auto-renew to
 * MakeServicePurchaseTask. Gifting picks a price, then a phone contact in onActivityResult, then
 * runs SendServiceGiftTask. Fields such as serviceId, currentService, priceChoices, selectedPrice,
 * paymentMode and pendingChargingFlow carry state between these steps, and hasPurchased or
 * favouriteChanged make finish return result 200.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.ChannelPreviewTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask2;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SendServiceGiftTask;

import com.google.android.exoplayer2.util.Util;

import helpers.ActivityHelper;

import models.BundleItem;
import models.NotificationRecord;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static apli.tv.yabadoo.classes.AppConfig.CountryNameKey;
import static apli.tv.yabadoo.classes.AppConfig.HideBalanceFlag;
import static apli.tv.yabadoo.classes.AppConfig.LanguagesKey;
import static apli.tv.yabadoo.classes.AppConfig.LiveChannelPreviewName;
import static apli.tv.yabadoo.classes.AppConfig.MobileMoneyKey;
import static apli.tv.yabadoo.classes.AppConfig.NotificationCountKey;
import static apli.tv.yabadoo.classes.AppConfig.OperatorNameKey;
import static apli.tv.yabadoo.classes.AppConfig.PreferencesName;
import static apli.tv.yabadoo.classes.AppConfig.ZeroSettingTwo;
import static apli.tv.yabadoo.classes.AppDialogs.createSafeLoadingDialog;
import static apli.tv.yabadoo.classes.AppDialogs.getBundlesByServiceId;
import static apli.tv.yabadoo.classes.AppDialogs.getNoBalanceMessage;
import static apli.tv.yabadoo.classes.AppDialogs.isNetworkAvailable;
import static apli.tv.yabadoo.classes.AppDialogs.logPurchaseEvent;
import static apli.tv.yabadoo.classes.AppDialogs.openPlayerForServiceType;
import static apli.tv.yabadoo.classes.AppDialogs.shareContentLink;
import static apli.tv.yabadoo.classes.AppDialogs.showContactPermissionDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showInfoDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showInfoMessageDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showLogoutDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showMessageWithOptionalFinish;
import static apli.tv.yabadoo.classes.AppDialogs.showNotConnectedDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showNotOperatorNumberDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showPushAppDialog;
import static apli.tv.yabadoo.classes.AppDialogs.showWifiConnectionDialog;

/**
 * Implements ResponseListener so the purchase, gift, favourite, preview and content-info tasks
 * started here all reply through onResponse, which branches on each task's request name.
 */
public class ShopServicesDetailsActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Id of the service on screen. It changes when a related channel is tapped or when
     * ContentInfoTask2 answers, and every database lookup, price load and server call reads this
     * field rather than the intent extra.
     */
    String serviceId = "";
    String serviceName = "";
    TextView serviceNameText, descriptionText, priceText, serviceIdText, notForSaleText;
    ImageView serviceImage;
    Bundle intentExtras;
    /**
     * Starts as an empty ServiceItem and is replaced from ServiceDao or from the server reply.
     * Most click handlers read its status, isFree, isFav and isRadio strings, so it must be loaded
     * before they run.
     */
    ServiceItem currentService = new ServiceItem();
    ImageButton favouriteButton, shareButton, sendGiftButton, watchButton, buyButton;
    AlertDialog subscribeDialog, giftDialog;
    ArrayList<ServicePrice> priceOptions;
    ArrayList<String> pendingNames, pendingIds;
    TextView toolbarTitle, readMoreText;
    LinearLayout readMoreLayout, channelsList, channelsLayout;
    ImageView readMoreArrow, backgroundImage, hotNewImage;
    ScrollView scrollView;
    /**
     * Set after a purchase, an unlock reply or a preview that returns 200. finish then sends
     * result 200 to the caller.
     */
    boolean hasPurchased = false;
    PricesDurationAdapter channelAdapter;
    DurationPricesAdapter priceAdapter;
    /**
     * Position tapped in the gift price list. It is kept across the contact picker round trip
     * because the gift is only sent after onActivityResult, and it indexes priceChoices, which is
     * reloaded every time either dialog opens.
     */
    int selectedPriceIndex;
    String giftRecipient;
    boolean favouriteChanged = false;
    /**
     * Non-empty only when the screen was started from a notification. onDestroy uses it to choose
     * which screen to start next, and a 401 reply to ContentInfoTask2 clears it.
     */
    String notificationBackground = "";
    EditText phoneNumberField;
    /**
     * One request code for every contact picker launch, so onActivityResult handles picks from the
     * price list, from the permission callback and from the gift form's own pick button in the
     * same way.
     */
    private static final int CONTACT_PICK_REQUEST = 22;
    String notifyId = "";
    String notifyStatus = "";
    RelativeLayout sendGiftLayout, shareLayout;
    /**
     * Backing list for the price adapters. It is cleared and refilled in place rather than
     * replaced, so an adapter built on it earlier still points at the same list.
     */
    ArrayList<ServicePrice> priceChoices = new ArrayList<ServicePrice>();
    ServicePrice selectedPrice;
    String operator, country;
    SharedPreferences preferences;
    /**
     * Records which favourite call replied last, 1 for add and 2 for remove, so the retry button
     * in showConnectionError repeats that same call.
     */
    int lastActionType = 0;
    int descriptionLineCount = 0;
    MenuItem menuItem;
    ArrayList<String[]> relatedServiceData = new ArrayList<String[]>();
    ArrayList<String[]> channelStrings = new ArrayList<String[]>();
    ArrayList<ServiceItem> channelList = new ArrayList<ServiceItem>();
    /**
     * One timestamp shared by several buttons, so a tap on one also blocks taps on the others for
     * the same window: one second for most buttons, two seconds for the favourite button.
     */
    private long lastClickTime = 0;
    TextView mayAlsoLikeText;
    String currency = "", chargingOptionPrefix;
    ArrayList<BundleItem> serviceBundles = new ArrayList<BundleItem>();
    /**
     * String flags, most read from preferences in onCreate. paymentMode holds "0" for airtime and
     * "1" for mobile money and is sent with purchases and gifts. pendingChargingFlow is set to "1"
     * when the buy button defers to a server refresh, and it is cleared by whichever reply then
     * carries the purchase on.
     */
    String phoneRegex = "", phoneNumberLength = "", phonePrefix = "", paymentMode = "",
            mobileMoneyName = "", supportNumber = "", pendingChargingFlow = "",
            asyncChargingFlag = "", mobileMoneyFlag = "";

    private Locale locale;

    /**
     * Reads operator, country, phone format and charging flags from preferences, applies the saved
     * language, then wires the toolbar and views. When the intent carries
     * services_notificationbackground, drawing waits for ContentInfoTask2 to refresh the service;
     * otherwise loadServiceDetails draws from the local database at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_services_details_new);
        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        operator = preferences.getString(AppConfig.OperatorNameKey, "");
        country = preferences.getString(AppConfig.CountryNameKey, "");
        phoneNumberLength = preferences.getString(AppConfig.GiftPhoneLengthKey, "");
        asyncChargingFlag = preferences.getString(AppConfig.AsyncChargingFlowKey, "");
        mobileMoneyFlag = preferences.getString(AppConfig.MobileMoneyKey, "");
        phonePrefix = preferences.getString(AppConfig.CountryCodeKey, "");
        Log.v("AsyncChargingFlow", "" + asyncChargingFlag);
        phoneRegex = preferences.getString(AppConfig.PhoneRegexKey, "");
        // The language is applied before any view text is set, so resource strings loaded later in
        // onCreate come from the chosen language.
        applyLocale(preferences.getString(AppConfig.LanguagesKey, ""));
        AppDialogs.saveOperatorParams(this);
        currency = AppDialogs.getCurrencyName(this, country, operator);
        mobileMoneyName = AppDialogs.getMobileMoneyName(this, country, operator);
        supportNumber = AppDialogs.getSupportNumber(this, country, operator);


        // Everything after this point is inside one try. An exception at any step is only logged,
        // and the views after that step are left unbound.
        try {
            intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                serviceId = intentExtras.getString("serviceid");
                Log.v("ServiceId", "" + serviceId);
                // Notification path. It reads the stored read flag for notify_id and asks
                // ContentInfoTask to mark the notification read on the server only when the flag
                // is "0". Then it requests the full service and clears all shown notifications.
                if (intentExtras.containsKey("services_notificationbackground")) {
                    notifyId = intentExtras.getString("notify_id", "");
                    NotificationDao notificationDao = new NotificationDao(this);
                    notificationDao.open();
                    NotificationRecord notificationSql = notificationDao.getNotificationById(notifyId);
                    if (notificationSql != null) {
                        notifyStatus = notificationSql.isRead;
                    }
                    notificationDao.close();
                    if (notifyStatus.equals("0")) {
                        if (notifyId != null || notifyId.equals("")) {
                            new ContentInfoTask(this, this).execute(notifyId);
                        }
                    }
                    notificationBackground = intentExtras.getString("services_notificationbackground", "");
                    // The reply to this call, handled in onResponse, stores the service and prices
                    // and then calls loadServiceDetails, which is why the direct call further down
                    // is skipped on this path.
                    new ContentInfoTask2(this,this).execute("Service",serviceId);
                    NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.cancelAll();
                }
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // The built-in title is hidden so only the custom toolbar_title view shows.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            //back navigation - start
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, 2131231061));
            // The back arrow goes through onBackPressed. If that throws, the activity is closed
            // with finish so the screen can still be left.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                        finish();
                        Log.v("Toolbar EX", "" + ex.getMessage());
                    }
                }
            });
            //back navigation - end

            serviceImage = findViewById(R.id.serviceimage);
            // The poster is sized from the screen width: half the width, and 1.4 times that for
            // the height. For a screen 1080 px wide this gives 540 by 756 px.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            width = width / 2;
            double tempW = width;
            tempW = tempW * 1.4;

            serviceImage.getLayoutParams().width = width;
            serviceImage.getLayoutParams().height = (int)tempW;
            priceText = findViewById(R.id.price);
            serviceIdText = findViewById(R.id.serviceid);
            serviceNameText = findViewById(R.id.service_name);
            serviceNameText.setVisibility(View.GONE);
            descriptionText = findViewById(R.id.description);


            sendGiftButton = findViewById(R.id.send_as_gift_subscription);
            sendGiftLayout = findViewById(R.id.send_as_gift_subscription_relativeLayout);
            shareButton = findViewById(R.id.share_button);
            shareLayout = findViewById(R.id.share_button_relativeLayout);
            watchButton = findViewById(R.id.watch);
            buyButton = findViewById(R.id.buy_btn);
            notForSaleText = findViewById(R.id.notforsale);
            readMoreLayout = findViewById(R.id.readmore_linearLayout);
            readMoreArrow = findViewById(R.id.readmore_arrow);
            readMoreText = findViewById(R.id.txtShowmore);
            favouriteButton = findViewById(R.id.favimg);
            backgroundImage = findViewById(R.id.serviceimagebackground);
            backgroundImage.setVisibility(View.GONE);
            mayAlsoLikeText = findViewById(R.id.may_also_like_text);
            channelsList = findViewById(R.id.may_also_like);
            channelsLayout = findViewById(R.id.layout_channels);
            scrollView = findViewById(R.id.ScrollView01);
            hotNewImage = findViewById(R.id.hot_new);
            // Draws from the local database only outside the notification path. On that path,
            // drawing waits for the ContentInfoTask2 reply.
            if (!intentExtras.containsKey("services_notificationbackground")) {
                loadServiceDetails();
            }

        } catch (Exception ex) {
            Log.v("" + ShopServicesDetailsActivity.class.getName(), ex.getMessage());
        }

    }

    /**
     * Switches the app resources to the given language code, lower-cased, using setLocale on API
     * 17 and newer and the locale field before that. An empty value yields a locale with an empty
     * language. It is called from onCreate, onStart and onPause, so the language is applied again
     * whenever the screen comes back.
     */
    public void applyLocale(String languageSetValue) {

        try {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(new Locale(languageSetValue.toLowerCase()));
            } else {
                conf.locale = new Locale(languageSetValue.toLowerCase());
            }
            res.updateConfiguration(conf, dm);
        } catch (Exception ex) {
            Log.v("changeLang EX", "" + ex.getMessage());
        }
    }

    /**
     * When the screen was opened from a notification, closing it starts the next one: the splash
     * screen when the flag is "1", otherwise MainActivity with the disableContinueWatchingDialog
     * extra.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // A destroy for a configuration change is followed by a new instance of this screen, so
        // nothing is started.
        if (isChangingConfigurations()) return;
        if (!notificationBackground.equals("")) {
            if (notificationBackground.equals("1")) {
                Intent intent = new Intent(this, SplashScreenActivity.class);
                startActivity(intent);
            } else if(!notificationBackground.equals("")){

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("disableContinueWatchingDialog","disableContinueWatchingDialog");
                startActivity(intent);
            }
        }
    }

    /**
     * Draws currentService from ServiceDao and its prices from PriceDatabase, binds every button
     * listener and decides which of buy, watch, gift and not-for-sale show. It can run several
     * times on the same screen: after a related channel tap, after ContentInfoTask2 answers and
     * after a preview returns 200. Each run replaces the listeners and refills priceChoices, so
     * none of these keep state from an earlier service.
     */
    void loadServiceDetails() {

        try {

            serviceIdText.setText(serviceId);
            Log.v("ServiceIdss","" + serviceId);
            // Bundles containing this service are fetched before the visibility checks below,
            // which fall back to them when the service has no direct prices.
            serviceBundles = getBundlesByServiceId(this, serviceId);
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            // The rest of the method expects a stored row for serviceId. If getServiceById returns
            // null, the next field access throws and the outer catch ends drawing here.
            currentService = serviceDao.getServiceById(serviceId);
            String tempServiceName = currentService.name;
            serviceNameText.setText(tempServiceName);
            // isHotNew codes pick the badge drawable: "1" new, "2" hot, "3" free. Here the badge
            // view is set to GONE in every branch, while populateChannels shows the same badges on
            // the related items.
            if (currentService.isHotNew.equals("0")) {
                hotNewImage.setVisibility(View.GONE);
            } else if (currentService.isHotNew.equals("1")) {
                hotNewImage.setVisibility(View.GONE);
                hotNewImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
            } else if (currentService.isHotNew.equals("2")) {
                hotNewImage.setVisibility(View.GONE);
                hotNewImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
            } else if (currentService.isHotNew.equals("3")) {
                hotNewImage.setVisibility(View.GONE);
                hotNewImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
            }
            MainActivity.imageLoader.displayImage(currentService.logo, serviceImage, MainActivity.imageOptions);
            // The price line shows only when isPpm is "1". The amount is the service's own price
            // string followed by the cfa resource string.
            if (currentService.isPpm.equals("1")) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(currentService.servicePrice + " " + getString(R.string.cfa));
            }
            serviceDao.close();

            // priceChoices is refilled from the database so that adapters built on it list the
            // current service's prices.
            priceChoices.clear();

            pendingNames = new ArrayList<String>();
            pendingIds = new ArrayList<String>();
            PriceDatabase priceDb = new PriceDatabase(this);
            priceDb.open();
            priceOptions = priceDb.getPricesByService(serviceId);
            priceChoices.addAll(priceOptions);
            priceDb.close();

            // The gift flow starts here. The one-second check on the shared lastClickTime drops
            // double taps before a second dialog can open.
            sendGiftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        showGiftDialog();
                    } catch (Exception ex) {
                        Log.e("Exception", "" + ex.getMessage());
                    }
                }
            });

            // Reloads the service row first, so a purchase or unlock saved since drawing decides
            // the action. An unlocked service opens the player, and a locked one replays a tap on
            // the buy button, which runs its own checks. Any other status does nothing.
            serviceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ServiceDao serviceDao = new ServiceDao(ShopServicesDetailsActivity.this);
                        serviceDao.open();
                        currentService = serviceDao.getServiceById(serviceId);
                        serviceDao.close();
                        if (currentService.status.equals("unlocked")) {
                            openPlayerForServiceType(ShopServicesDetailsActivity.this, serviceId, false, currentService.isRadio);
                        } else if (currentService.status.equals("locked")) {
                            buyButton.performClick();
                        }
                    } catch (Exception ex) {
                        Log.v("image Ex", "" + ex.getMessage());
                    }
                }
            });

            shareLayout.setVisibility(View.VISIBLE);
            // Shares a link for this service. This handler reads lastClickTime but never updates
            // it, so only taps that follow another button within one second are dropped.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        shareContentLink(
                                ShopServicesDetailsActivity.this,
                                "Service",
                                serviceId,
                                "",
                                "live",
                                currentService.name,
                                getResources().getString(R.string.share_deep_link_message) + " " + currentService.name + " " +getResources().getString(R.string.share_deep_link_messagee));

                    } catch (Exception ex) {
                        Log.e("shareButton Exception", "" + ex.getMessage());
                    }


                }
            });

            // Related channels and the favourite state are refreshed on each drawing because
            // serviceId may have changed since the last one.
            populateChannels();
            updateFavouriteButton();

            watchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        playService();
                    } catch (Exception ex) {
                        Log.e("Exception", "" + ex.getMessage());
                    }
                }
            });

            // Buttons by case. With prices and not free, buy and gift show, and an unlocked
            // service swaps buy for watch. With no prices, bundles take the place of prices, and
            // with no bundles every action is hidden. The last branch is reached only when isFree
            // is "1" and shows watch alone.
            if (priceOptions.size() > 0 && !currentService.isFree.equals("1")) {
                buyButton.setEnabled(true);
                buyButton.setVisibility(View.VISIBLE);
                notForSaleText.setVisibility(View.GONE);
                sendGiftLayout.setVisibility(View.VISIBLE);
                sendGiftButton.setVisibility(View.VISIBLE);

                if (currentService.status.equals("unlocked")) {
                    watchButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);
                } else {

                    buyButton.setVisibility(View.VISIBLE);
                    watchButton.setVisibility(View.GONE);
                }
            } else if (priceOptions.size() == 0 && !currentService.isFree.equals("1")) {

                if (serviceBundles != null) {
                    if (serviceBundles.size() > 0) {
                        buyButton.setEnabled(true);
                        buyButton.setVisibility(View.VISIBLE);
                        notForSaleText.setVisibility(View.GONE);
                        sendGiftLayout.setVisibility(View.VISIBLE);
                        sendGiftButton.setVisibility(View.VISIBLE);
                        if (currentService.status.equals("unlocked")) {
                            watchButton.setVisibility(View.VISIBLE);
                            buyButton.setVisibility(View.GONE);
                        } else {

                            buyButton.setVisibility(View.VISIBLE);
                            watchButton.setVisibility(View.GONE);
                        }
                    } else {
                        buyButton.setVisibility(View.GONE);
                        notForSaleText.setVisibility(View.GONE);
                        sendGiftLayout.setVisibility(View.GONE);
                        sendGiftButton.setVisibility(View.GONE);
                        watchButton.setVisibility(View.GONE);
                    }
                } else {
                    buyButton.setVisibility(View.GONE);
                    notForSaleText.setVisibility(View.GONE);
                    sendGiftLayout.setVisibility(View.GONE);
                    sendGiftButton.setVisibility(View.GONE);
                    watchButton.setVisibility(View.GONE);
                }
            } else if (currentService.isFree.equals("1") || currentService.status.equals("unlocked")) {
                Log.v("FillView", "clservice.status : " + currentService.status);
                watchButton.setVisibility(View.VISIBLE);
                notForSaleText.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sendGiftLayout.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.GONE);
            }

            // After the one-second guard and a network check, the buy button takes one of three
            // paths. With async charging or mobile money on, the service is first refreshed
            // through ContentInfoTask2, and pendingChargingFlow makes that reply continue the
            // purchase. Otherwise ChannelPreviewTask decides between preview and purchase when
            // live previews are enabled and the service is not radio; in every other case the
            // subscribe dialog opens.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View view) {
                    try {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        String serviceStatus = currentService.status;
                        preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE);
                        if (isNetworkAvailable(ShopServicesDetailsActivity.this)) {
                            if (asyncChargingFlag.equals("1") || mobileMoneyFlag.equals("1")) {
                                pendingChargingFlow = "1";
                                new ContentInfoTask2(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute("Service", serviceId);
                            } else {

                                // The live preview switch is read from preferences at tap time, so
                                // a change made elsewhere applies without drawing the screen
                                // again.
                                String livePreviewState = preferences.getString(LiveChannelPreviewName, "");
                                if (isNetworkAvailable(ShopServicesDetailsActivity.this)) {
                                    if (livePreviewState.equals("1") && !currentService.isRadio.equals("1")) {
                                        new ChannelPreviewTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute(currentService.serviceId);
                                    } else {

                                        showSubscribeDialog();
                                    }
                                }
                            }
                        } else {
                            showNotConnectedDialog(ShopServicesDetailsActivity.this);
                        }
                    } catch (Exception ex) {
                        Log.e("Exception", "" + ex.getMessage());
                    }
                }
            });
            descriptionText.setText(currentService.description);

            // The line count is only known after layout, so it is read in a posted runnable. More
            // than three lines collapses the text to three and shows the read-more row; three or
            // fewer shows the full text and hides the row.
            descriptionText.post(new Runnable() {
                @Override
                public void run() {
                    descriptionLineCount = descriptionText.getLineCount();
                    if (descriptionLineCount > 3) {
                        descriptionText.setMaxLines(3);
                        readMoreText.setText(getResources().getString(R.string.read_more));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_downn));
                    } else if (descriptionLineCount <= 3) {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                        readMoreText.setVisibility(View.GONE);
                        readMoreLayout.setVisibility(View.GONE);
                        readMoreText.setText("");
                    } else {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                        readMoreText.setText(getResources().getString(R.string.read_less));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_upp));
                    }
                }
            });

            //read more read less bottom layout - start
            readMoreArrow.setSoundEffectsEnabled(false);
            // Sound effects are turned off on both the arrow and the row, which share one toggle.
            readMoreLayout.setSoundEffectsEnabled(false);
            // The toggle state is the label itself. A label equal to read_more expands to
            // unlimited lines and switches to read_less, and read_less collapses back to three
            // lines. Any other label, such as the empty one set for short text, leaves the text
            // unchanged.
            readMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {
                            descriptionText.setMaxLines(Integer.MAX_VALUE);
                            readMoreText.setText(getResources().getString(R.string.read_less));
                            readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_upp));
                        } else if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                            descriptionText.setMaxLines(3);
                            readMoreText.setText(getResources().getString(R.string.read_more));
                            readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_downn));
                        }
                    } catch (Exception ex) {
                        Log.e("Exception", "" + ex.getMessage());
                    }
                }
            });
            //read more read less bottom layout - end

            readMoreArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // Arrow taps are debounced, then forwarded to the row so both use the same
                        // toggle.
                        readMoreLayout.performClick();
                    } catch (Exception ex) {
                        Log.e("Exception", "" + ex.getMessage());
                    }
                }
            });


        } catch (Exception ex) {
            Log.v("FillView Ex", "" + ex.getMessage());
        }


    }

    /**
     * Asks for READ_CONTACTS with request code 150 when hasContactsPermission reports that it is
     * still needed, and returns true in that case. onRequestPermissionsResult then opens the
     * picker once access is granted. It returns false and makes no request when nothing is needed.
     */
    @TargetApi(23)
    private boolean requestContactsPermission() {
        if (hasContactsPermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 150);
            return true;
        }

        return false;
    }

    // true when the contacts permission still has to be requested
    @TargetApi(23)
    private boolean hasContactsPermission() {
        // Below API 23 the first term is false, so no runtime request is made and callers open the
        // picker directly.
        return (Util.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Shows the full heart when isFav is "1" and the other drawable otherwise, and binds the tap
     * to add or remove through the server. A tap acts only if more than two seconds have passed
     * since the shared lastClickTime. The heart and currentService change only when the server
     * reply arrives in onResponse.
     */
    private void updateFavouriteButton() {
        if (currentService != null) {
            if (currentService.isFav.equals("1")) {
                favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullheartfavourite));
            } else {
                favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.category_play));
            }

            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (SystemClock.elapsedRealtime() - lastClickTime > 2000) {
                            lastClickTime = SystemClock.elapsedRealtime();

                            if (currentService.isFav != null) {
                                if (currentService.isFav.equals("1")) {
                                    // Removal is keyed by the favourite record id favId, while
                                    // adding is keyed by the type "service" and serviceId.
                                    new RemoveUserFavoritesTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute(currentService.favId);
                                } else {
                                    new AddFavoriteTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute("service", serviceId);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        Log.v("Ex itemselected", "" + ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fills the related-channels row with the services returned by
     * getRandomLiveExcluding(serviceId), copying id, name, logo, status and badge into
     * channelStrings and inflating one item view per service. A locked item brings the lock icon
     * to the front, and both states leave the overlay transparent. The row and its heading show
     * only when at least one channel was found and the intent lacks fromSearchMovies.
     */
    private void populateChannels() {

        try {
            channelStrings.clear();
            ServiceDao serviceDao = new ServiceDao(ShopServicesDetailsActivity.this);
            serviceDao.open();
            channelList = serviceDao.getRandomLiveExcluding(serviceId);
            for (int i = 0; i < channelList.size(); i++) {
                ServiceItem tempService = channelList.get(i);
                String[] tempItem = new String[5];
                tempItem[0] = tempService.serviceId;
                tempItem[1] = tempService.name;
                tempItem[2] = tempService.logo;
                tempItem[3] = tempService.status;
                tempItem[4] = tempService.isHotNew;
                channelStrings.add(tempItem);
            }
            serviceDao.close();
            // Old item views are removed so that drawing again after a channel tap does not append
            // to the previous list.
            channelsList.removeAllViewsInLayout();
            for (int i = 0; i < channelList.size(); i++) {
                View chLayout = getLayoutInflater().inflate(R.layout.may_also_like_channels, null);
                TextView channelIdText = (TextView) chLayout.findViewById(R.id.serviceid);
                channelIdText.setText(channelList.get(i).serviceId);
                TextView chName = (TextView) chLayout.findViewById(R.id.service_name);
                chName.setText(channelList.get(i).name);
                chName.setVisibility(View.GONE);
                ImageView channelLogo = (ImageView) chLayout.findViewById(R.id.serviceimage);
                MainActivity.imageLoader.displayImage(channelList.get(i).logo, channelLogo, MainActivity.imageOptions);
                ImageView lockedImage = (ImageView) chLayout.findViewById(R.id.lockedimage);
                ImageView hotNew = (ImageView) chLayout.findViewById(R.id.new_service);
                View view = chLayout.findViewById(R.id.view);
                if (channelList.get(i).status.equals("locked")) {
                    lockedImage.setVisibility(View.VISIBLE);
                    view.bringToFront();
                    lockedImage.bringToFront();
                    view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                } else {
                    lockedImage.setVisibility(View.GONE);
                    view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                }

                if (channelList.get(i).isHotNew.equals("0")) {
                    hotNew.setVisibility(View.GONE);
                } else if (channelList.get(i).isHotNew.equals("1")) {
                    hotNew.setVisibility(View.VISIBLE);
                    hotNew.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
                } else if (channelList.get(i).isHotNew.equals("2")) {
                    hotNew.setVisibility(View.VISIBLE);
                    hotNew.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
                } else if (channelList.get(i).isHotNew.equals("3")) {
                    hotNew.setVisibility(View.VISIBLE);
                    hotNew.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
                }

                // The position is copied to a final local so each listener keeps its own index
                // into channelList.
                final int position = i;
                channelsList.addView(chLayout);
                // Tapping an item switches the screen to that service in place: serviceId and
                // serviceName are replaced and loadServiceDetails draws again. On the notification
                // path the scroll view also jumps to the top. Views from older drawings are
                // removed first, so the index matches the channelList built by the latest call.
                chLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!serviceIdText.equals(channelList.get(position).serviceId)) {
                                serviceId = channelList.get(position).serviceId;
                                serviceName = channelList.get(position).name;
                                if (!intentExtras.containsKey("services_notificationbackground")) {
                                    loadServiceDetails();
                                } else {
                                    loadServiceDetails();
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);

                                }
                            }
                        } catch (Exception ex) {
                            Log.e("Exception", "" + ex.getMessage());
                        }
                    }
                });
            }
            // Both are hidden first, then shown only when there is something to list.
            channelsList.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);
            if (channelList.size() == 0 || intentExtras.containsKey("fromSearchMovies")) {
                channelsList.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);
            } else {
                channelsList.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.v("Exception", "" + ex.getMessage());
        }
    }

    /**
     * Shown when a favourite call reports code 105. OK closes the given activity. Retry repeats
     * the add or remove call chosen by lastActionType, which onResponse sets before checking the
     * code. Title and body are formatted with the operator name from preferences.
     */
    @SuppressLint("InflateParams")
    public void showConnectionError(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View promptView = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);
        builder.setView(promptView);
        final AlertDialog alert_dialog = builder.create();
        alert_dialog.show();
        alert_dialog.setCancelable(true);
        alert_dialog.setCanceledOnTouchOutside(true);

        TextView titleText = promptView.findViewById(R.id.icon_type_description);
        TextView descrText = promptView.findViewById(R.id.name);

        SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        String operatorName = preferences.getString(AppConfig.OperatorNameKey,"");
        String operatorCountry = preferences.getString(AppConfig.CountryNameKey,"");

        titleText.setText("" + getResources().getString(R.string.Connection_failure_title,operatorName));
        descrText.setText("" + getResources().getString(R.string.Connection_failure_subtitle,operatorName));
        Button ok_button = promptView.findViewById(R.id.confirmed);

        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
                alert_dialog.dismiss();
            }
        });

        Button retry_button = promptView.findViewById(R.id.retry);

        retry_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert_dialog.dismiss();
                if (lastActionType == 1) {
                    new AddFavoriteTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute("service", serviceId);
                } else if (lastActionType == 2) {
                    new RemoveUserFavoritesTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute(currentService.favId);
                }
            }
        });


    }

    /**
     * Opens the purchase dialog with the prices from PriceDatabase for serviceId and a row of
     * bundles that contain the service. Tapping a price closes the dialog and either shows a
     * confirmation with payment mode and auto-renew, when ZeroSettingTwo is "1", or starts
     * MakeServicePurchaseTask at once. Tapping a bundle hands over to ShopBundlesDetailsActivity
     * and closes this screen.
     */
    void showSubscribeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopServicesDetailsActivity.this);
        View promptView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(promptView);
        subscribeDialog = builder.create();
        subscribeDialog.setCanceledOnTouchOutside(true);
        subscribeDialog.show();

        ArrayList<ServicePrice> priceOptions;
        ArrayList<String> pendingNames = new ArrayList<String>();
        ArrayList<String> pendingIds = new ArrayList<String>();

        PriceDatabase priceDb = new PriceDatabase(ShopServicesDetailsActivity.this);
        priceDb.open();
        // Prices are reloaded here rather than reused, since a ContentInfoTask2 reply may have
        // replaced them in the database since the screen was drawn.
        priceOptions = priceDb.getPricesByService(serviceId);
        priceChoices.clear();
        priceChoices.addAll(priceOptions);
        priceDb.close();

        Button sub_button = (Button) promptView.findViewById(R.id.subscription);
        Button pack_button = (Button) promptView.findViewById(R.id.package_btn);
        // Only the subscription tab of the shared layout is used; the package tab, its underline
        // and its list are hidden.
        pack_button.setVisibility(View.GONE);
        View subLIne = promptView.findViewById(R.id.subscription_view);
        View packLIne = promptView.findViewById(R.id.package_view);
        LinearLayout packbtnLayout = (LinearLayout) promptView.findViewById(R.id.package_btn_linearlayout);
        LinearLayout subbtnLayout = (LinearLayout) promptView.findViewById(R.id.subscription_linearlayout);
        LinearLayout packlistLayout = (LinearLayout) promptView.findViewById(R.id.packages_linearlayout);
        TextView youget = (TextView) promptView.findViewById(R.id.get_text);
        youget.setText(getResources().getString(R.string.you_get));

        packlistLayout.setVisibility(View.GONE);
        packbtnLayout.setVisibility(View.GONE);
        subbtnLayout.setVisibility(View.VISIBLE);

        sub_button.setTextColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.white));
        pack_button.setTextColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.grey));
        subLIne.setVisibility(View.VISIBLE);
        packLIne.setVisibility(View.GONE);
        packLIne.setBackgroundColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.background_primary));
        //add name of service
        TextView title = (TextView) promptView.findViewById(R.id.dialogtitle);
        title.setText(getResources().getString(R.string.subscribe_to_access) + " " + currentService.name);


        TextView buyInBundle = (TextView) promptView.findViewById(R.id.buyinbundle);
        ListView priceList = (ListView) promptView.findViewById(R.id.priceslist);
        // The false flag marks this as the buy list. showGiftDialog builds the same adapter with
        // true.
        priceAdapter = new DurationPricesAdapter(ShopServicesDetailsActivity.this, priceChoices, false);
        priceList.setAdapter(priceAdapter);

        // When bundles exist and the service has no prices, the heading switches to the
        // bundle-only wording. The bundle row shows whenever at least one bundle exists.
        if (serviceBundles.size() > 0) {

            if(priceChoices.size()<=0){
                buyInBundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
            }
            buyInBundle.setVisibility(View.VISIBLE);
            HorizontalScrollView buyInBundleScroll = (HorizontalScrollView) promptView.findViewById(R.id.horizontalscrollview);
            buyInBundleScroll.setVisibility(View.VISIBLE);
            LinearLayout bundles = (LinearLayout) promptView.findViewById(R.id.gallery);
            bundles.removeAllViewsInLayout();
            for (int i = 0; i < serviceBundles.size(); i++) {
                View packLayout = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                final TextView bundleIdTxt = (TextView) packLayout.findViewById(R.id.bundleid);
                bundleIdTxt.setText(serviceBundles.get(i).bundleId);
                TextView bundleNameTxt = (TextView) packLayout.findViewById(R.id.bundlename);
                bundleNameTxt.setText(serviceBundles.get(i).name);
                ImageView bundleBtn = (ImageView) packLayout.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(serviceBundles.get(i).logo, bundleBtn, MainActivity.imageOptions);
                bundles.addView(packLayout);
                // The bundle id is read back from the item's text view. The extras ask the bundle
                // screen to open its subscription dialog for this service, and this screen
                // finishes so Back does not return to it.
                packLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            subscribeDialog.dismiss();
                            Bundle bundles = new Bundle();
                            bundles.putString("bundleid", bundleIdTxt.getText().toString());
                            bundles.putString("opensubscriptiondialog", "1");
                            bundles.putString("service_id", serviceId);
                            Intent intent = new Intent(ShopServicesDetailsActivity.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundles);
                            startActivity(intent);
                            finish();
                        } catch (Exception ex) {
                            Log.e("Exception", "" + ex.getMessage());
                        }
                    }
                });
            }
        } else {
            buyInBundle.setVisibility(View.GONE);
        }

        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    subscribeDialog.dismiss();
                    // selectedPrice is set before either path, because onResponse reads its
                    // balance when it logs a successful purchase.
                    selectedPrice = priceChoices.get(position);
                    // ZeroSettingTwo is an AppConfig constant. With "1" the purchase needs an
                    // extra confirmation; otherwise it is sent right after the tap.
                    if (ZeroSettingTwo.equals("1")) {
                        final SharedPreferences preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShopServicesDetailsActivity.this);
                        View promptView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        builder.setView(promptView);
                        // The confirmation reuses the giftDialog field, which the gift form also
                        // uses, so the field refers to whichever of the two opened last.
                        giftDialog = builder.create();
                        giftDialog.setCanceledOnTouchOutside(true);
                        giftDialog.show();

                        TextView serviceNameLine = (TextView) promptView.findViewById(R.id.icon_type_description);
                        TextView questionText = (TextView) promptView.findViewById(R.id.name);

                        serviceNameLine.setText(getResources().getString(R.string.ServiceName) + " " + currentService.name + ".");
                        questionText.setText(R.string.Question1);

                        TextView balanceLabel = (TextView) promptView.findViewById(R.id.titlee);
                        TextView userBalance = (TextView) promptView.findViewById(R.id.titleee);
                        TextView oneTimeText = (TextView) promptView.findViewById(R.id.titleeee);
                        TextView duration = (TextView) promptView.findViewById(R.id.duration);
                        TextView access_once = (TextView) promptView.findViewById(R.id.access_once);
                        access_once.setText(getResources().getString(R.string.access_once));
                        TextView balance = (TextView) promptView.findViewById(R.id.balance);
                        TextView warningText = (TextView) promptView.findViewById(R.id.warning);
                        RelativeLayout chargingOptionLayout = (RelativeLayout) promptView.findViewById(R.id.charging_option_relativelayout);
                        chargingOptionLayout.setVisibility(View.GONE);

                        // The two boxes act as a radio pair for the payment mode. The checked box
                        // is disabled so a tap cannot clear it, and paymentMode mirrors the
                        // choice: "0" for airtime, "1" for mobile money. Airtime starts checked,
                        // and the pair shows only when mobile money is enabled in preferences.
                        AppCompatCheckBox chargingCheckBoxAirtime = (AppCompatCheckBox) promptView.findViewById(R.id.airtime_checkbox);
                        final AppCompatCheckBox chargingCheckBoxMobileMoney = (AppCompatCheckBox) promptView.findViewById(R.id.mobilemoney_checkbox);
                        String mobileMoneyEnabled = preferences.getString(MobileMoneyKey, "");
                        chargingCheckBoxAirtime.setChecked(true);
                        chargingCheckBoxMobileMoney.setChecked(false);
                        paymentMode = "0";
                        chargingCheckBoxAirtime.setEnabled(false);
                        chargingCheckBoxMobileMoney.setEnabled(true);
                        if (mobileMoneyEnabled.equals("1")) {
                            chargingOptionLayout.setVisibility(View.VISIBLE);
                            chargingCheckBoxMobileMoney.setText(getResources().getString(R.string.frommobilemony, mobileMoneyName));
                        } else {
                            chargingOptionLayout.setVisibility(View.GONE);
                        }

                        final AppCompatCheckBox finalChargingCheckBoxAirtime = chargingCheckBoxAirtime;
                        // If airtime is cleared while paymentMode is still "0", it is checked
                        // again, which keeps airtime selected. If it is cleared because mobile
                        // money was chosen, it stays enabled so the user can switch back.
                        chargingCheckBoxAirtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                                chargingCheckBoxAirtime.setEnabled(false);
                                chargingCheckBoxMobileMoney.setEnabled(true);
                                if (check) {
                                    paymentMode = "0";
                                    chargingCheckBoxMobileMoney.setChecked(false);
                                    chargingCheckBoxAirtime.setChecked(true);
                                } else {
                                    if (paymentMode.equals("0")) {
                                        finalChargingCheckBoxAirtime.setChecked(true);
                                    } else {
                                        chargingCheckBoxAirtime.setEnabled(true);
                                        chargingCheckBoxMobileMoney.setEnabled(false);
                                    }
                                }
                            }
                        });

                        final AppCompatCheckBox finalChargingCheckBoxMobileMoney = chargingCheckBoxMobileMoney;
                        // Trace from the start state: tapping mobile money sets paymentMode to "1"
                        // and clears airtime, which fires the airtime listener with false. That
                        // listener first swaps the enabled states, then, since paymentMode is "1",
                        // sets them back, leaving airtime enabled and mobile money disabled. The
                        // end state is mobile money checked and locked, with airtime free to tap.
                        chargingCheckBoxMobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                                chargingCheckBoxAirtime.setEnabled(true);
                                chargingCheckBoxMobileMoney.setEnabled(false);
                                if (check) {
                                    paymentMode = "1";
                                    chargingCheckBoxAirtime.setChecked(false);
                                    finalChargingCheckBoxMobileMoney.setChecked(true);
                                } else {
                                    if (paymentMode.equals("1")) {
                                        finalChargingCheckBoxMobileMoney.setChecked(true);
                                    } else {
                                        chargingCheckBoxAirtime.setEnabled(false);
                                        chargingCheckBoxMobileMoney.setEnabled(true);
                                    }
                                }
                            }
                        });

                        // For a one-time price the switch is hidden and the text says the plan is
                        // not renewed. Otherwise the switch starts from the price's isRenew. On
                        // confirm the switch value is written back into selectedPrice.isRenew and
                        // sent to the server.
                        RelativeLayout autoRenewLinearLayout = (RelativeLayout) promptView.findViewById(R.id.autorenew_linearlayout);
                        TextView autoRenewText = (TextView) promptView.findViewById(R.id.autorenew_label);
                        SwitchCompat autoRenewSwitch = (SwitchCompat) promptView.findViewById(R.id.switch1);
                        autoRenewLinearLayout.setVisibility(View.VISIBLE);
                        if (selectedPrice.oneTime.equals("1")) {
                            autoRenewSwitch.setVisibility(View.GONE);
                            autoRenewSwitch.setChecked(false);
                            autoRenewText.setText(getResources().getString(R.string.not_renewed));
                        } else {

                            if (selectedPrice.isRenew.equals("0")) {
                                autoRenewText.setText(getResources().getString(R.string.not_renewed));
                                autoRenewLinearLayout.setVisibility(View.VISIBLE);
                                autoRenewSwitch.setChecked(false);
                            } else {
                                autoRenewLinearLayout.setVisibility(View.VISIBLE);
                                autoRenewSwitch.setChecked(true);
                            }
                        }

                        // HideBalanceFlag is an AppConfig constant; "1" hides the balance line.
                        if (HideBalanceFlag.equals("1")) {
                            balance.setVisibility(View.GONE);
                        } else {
                            balance.setVisibility(View.VISIBLE);
                        }

                        Button cancelBtn = (Button) promptView.findViewById(R.id.cancel);
                        Button confirmBtn = (Button) promptView.findViewById(R.id.confirmed);
                        Button rechargeBtn = (Button) promptView.findViewById(R.id.recharge);
                        rechargeBtn.setVisibility(View.GONE);
                        // The duration is divided by 24 into days, and the fraction of a day
                        // becomes hours. For duration "30", dur is 1.25, the days print as "1" and
                        // the hours are 0.25 times 24, so 6, giving a validity of 1 days 6 hours.
                        // For "6", dur is 0.25, below 1, so only 6 hours show. For "48" it is 2
                        // days with no hours, and a zero duration hides the line.
                        float dur = Float.parseFloat(selectedPrice.duration) / 24;
                        BigDecimal bd = new BigDecimal(dur);
                        String prod_type_desc = "" + String.format("%.0f", dur);
                        float durHours = dur - (int) dur;
                        durHours = durHours * 24;
                        String prod_type_desc_hour = "" + String.format("%.0f", durHours);

                        balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                        userBalance.setText(selectedPrice.balance + " " + currency);
                        oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));

                        oneTimeText.setVisibility(View.GONE);

                        if (dur != 0) {
                            if (dur < 1) {
                                duration.setText(getResources().getString(R.string.validity) + " " + prod_type_desc_hour + " " + getResources().getString(R.string.hours));
                            } else if (dur >= 1) {
                                if (durHours > 0) {
                                    duration.setText(getResources().getString(R.string.validity) + " " + prod_type_desc + " " + getResources().getString(R.string.days) + " " + prod_type_desc_hour + " " + getResources().getString(R.string.hours));
                                } else {
                                    duration.setText(getResources().getString(R.string.validity) + " " + prod_type_desc + " " + getResources().getString(R.string.days));
                                }
                            }
                        } else {
                            duration.setVisibility(View.GONE);
                        }

                        access_once.setVisibility(View.GONE);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                giftDialog.dismiss();
                            }
                        });
                        // On confirm, the checkbox and switch are read again into paymentMode and
                        // selectedPrice.isRenew. The purchase is then sent with service id,
                        // duration, balance, disconnect time, renew flag and payment mode, and the
                        // reply reaches onResponse under MakeServicePurchaseTask.requestName.
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {

                                    if (chargingCheckBoxMobileMoney.isChecked()) {
                                        paymentMode = "1";
                                    } else {
                                        paymentMode = "0";
                                    }
                                    if (autoRenewSwitch.isChecked()) {
                                        selectedPrice.isRenew = "1";
                                    } else {
                                        selectedPrice.isRenew = "0";
                                    }

                                    giftDialog.dismiss();

                                    MakeServicePurchaseTask purchaseTask = new MakeServicePurchaseTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this, serviceId);
                                    purchaseTask.execute(
                                            new String[]{"service_id", serviceId},
                                            new String[]{"duration", selectedPrice.duration},
                                            new String[]{"balance", selectedPrice.balance},
                                            new String[]{"disconnect_time", selectedPrice.disconnectTime},
                                            new String[]{"is_renew", selectedPrice.isRenew},
                                            new String[]{"payment_mode", paymentMode});
                                } catch (Exception ex) {
                                    Log.e("Exception", "" + ex.getMessage());
                                }


                            }
                        });
                    } else {
                        // Without the confirmation step, the request omits payment_mode and uses
                        // the price's stored isRenew.
                        MakeServicePurchaseTask purchaseTask = new MakeServicePurchaseTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this, serviceId);
                        purchaseTask.execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", selectedPrice.duration},
                                new String[]{"balance", selectedPrice.balance},
                                new String[]{"disconnect_time", selectedPrice.disconnectTime},
                                new String[]{"is_renew", selectedPrice.isRenew});
                    }

                } catch (Exception ex) {
                    Log.e("Exception", "" + ex.getMessage());
                }
            }

        });
    }

    /**
     * Uses the same layout and price source as showSubscribeDialog, but the adapter gets true and
     * the texts address a recipient. Tapping a price only records its index and moves on to
     * choosing a contact, asking for READ_CONTACTS first when needed; the gift form itself opens
     * in onActivityResult. A bundle tap opens ShopBundlesDetailsActivity with its gift dialog
     * requested, without passing the service id.
     */
    void showGiftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopServicesDetailsActivity.this);
        View promptView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(promptView);
        subscribeDialog = builder.create();
        subscribeDialog.setCanceledOnTouchOutside(true);
        subscribeDialog.show();

        ArrayList<ServicePrice> priceOptions;
        ArrayList<String> pendingNames = new ArrayList<String>();
        ArrayList<String> pendingIds = new ArrayList<String>();

        PriceDatabase priceDb = new PriceDatabase(ShopServicesDetailsActivity.this);
        priceDb.open();
        priceOptions = priceDb.getPricesByService(serviceId);
        priceChoices.clear();
        priceChoices.addAll(priceOptions);
        priceDb.close();

        Button sub_button = (Button) promptView.findViewById(R.id.subscription);
        Button pack_button = (Button) promptView.findViewById(R.id.package_btn);
        pack_button.setVisibility(View.GONE);
        View subLIne = promptView.findViewById(R.id.subscription_view);
        View packLIne = promptView.findViewById(R.id.package_view);
        LinearLayout packbtnLayout = (LinearLayout) promptView.findViewById(R.id.package_btn_linearlayout);
        LinearLayout subbtnLayout = (LinearLayout) promptView.findViewById(R.id.subscription_linearlayout);
        LinearLayout packlistLayout = (LinearLayout) promptView.findViewById(R.id.packages_linearlayout);
        TextView youget = (TextView) promptView.findViewById(R.id.get_text);
        youget.setText(getResources().getString(R.string.they_get));

        packlistLayout.setVisibility(View.GONE);
        packbtnLayout.setVisibility(View.GONE);
        subbtnLayout.setVisibility(View.VISIBLE);

        sub_button.setTextColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.white));
        pack_button.setTextColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.grey));
        subLIne.setVisibility(View.VISIBLE);
        packLIne.setVisibility(View.GONE);
        packLIne.setBackgroundColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.background_primary));
        TextView title = (TextView) promptView.findViewById(R.id.dialogtitle);
        title.setText(getResources().getString(R.string.send_gift_dialogtitle));


        TextView buyInBundle = (TextView) promptView.findViewById(R.id.buyinbundle);
        ListView priceList = (ListView) promptView.findViewById(R.id.priceslist);
        priceAdapter = new DurationPricesAdapter(ShopServicesDetailsActivity.this, priceChoices, true);
        priceList.setAdapter(priceAdapter);


        if (serviceBundles.size() > 0) {

            if(priceChoices.size()<=0){
                buyInBundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol_gift));
            }

            buyInBundle.setVisibility(View.VISIBLE);
            HorizontalScrollView buyInBundleScroll = (HorizontalScrollView) promptView.findViewById(R.id.horizontalscrollview);
            buyInBundleScroll.setVisibility(View.VISIBLE);
            LinearLayout bundles = (LinearLayout) promptView.findViewById(R.id.gallery);
            bundles.removeAllViewsInLayout();
            for (int i = 0; i < serviceBundles.size(); i++) {
                View packLayout = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                final TextView bundleIdTxt = (TextView) packLayout.findViewById(R.id.bundleid);
                bundleIdTxt.setText(serviceBundles.get(i).bundleId);
                TextView bundleNameTxt = (TextView) packLayout.findViewById(R.id.bundlename);
                bundleNameTxt.setText(serviceBundles.get(i).name);
                ImageView bundleBtn = (ImageView) packLayout.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(serviceBundles.get(i).logo, bundleBtn, MainActivity.imageOptions);
                bundles.addView(packLayout);
                packLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            subscribeDialog.dismiss();
                            Bundle bundles = new Bundle();
                            bundles.putString("bundleid", bundleIdTxt.getText().toString());
                            bundles.putString("opengiftdialog", "1");
                            Intent intent = new Intent(ShopServicesDetailsActivity.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundles);
                            startActivity(intent);
                            finish();
                        } catch (Exception ex) {
                            Log.e("Exception", "" + ex.getMessage());
                        }
                    }
                });
            }
        } else {
            buyInBundle.setVisibility(View.GONE);
        }

        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    subscribeDialog.dismiss();
                    // The index is kept rather than the price; the send button looks the price up
                    // in priceChoices after the contact is picked.
                    selectedPriceIndex = position;

                    // When the permission is still needed, the picker opens from
                    // onRequestPermissionsResult after a grant instead of here.
                    if (hasContactsPermission()) {
                        requestContactsPermission();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, CONTACT_PICK_REQUEST);
                    }

                } catch (Exception ex) {
                    Log.e("Exception", "" + ex.getMessage());
                }
            }

        });

    }

    /**
     * Opens the player for serviceId as video or radio, according to currentService.isRadio. The
     * watch button uses it, and so does every reply path that ends with the service unlocked.
     */
    void playService() {
        openPlayerForServiceType(ShopServicesDetailsActivity.this, serviceId, false, currentService.isRadio);
        Log.v("ClClCLCL", currentService.name + "   " + currentService.serviceId);
    }

    /**
     * Opens UserProfile with fromshop set to shopbundle.
     */
    void openUserProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromshop", "shopbundle");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Closes that go through finish, including those after bundle taps, set result 200 with the
     * original intent when something was bought or a favourite changed. This replaces any result 1
     * set earlier by a purchase or preview reply.
     */
    @Override
    public void finish() {

        if (hasPurchased || favouriteChanged) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    /**
     * Single callback for the server tasks that name this activity as listener, chosen by request
     * name. The purchase and gift branches share these codes: 200 means success, or a Failed
     * status with a message; 401 logs out; 400 and 500 mean a server issue; 408 means an active
     * subscription; 202 pending; 410 failed; 405 already pending; and 403 no balance. In those two
     * branches any other code shows the not-connected dialog, and each branch only logs its
     * exceptions.
     */
    @Override
    public void onResponse(String serverCall, int responseCode, String jsonResponse) {

        if (serverCall.equals(MakeServicePurchaseTask.requestName)) {
            try {
                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            if (jsonRoot.getString("status").equals("Failed")) {
                                showInfoDialog(this, "Failed", jsonRoot.getString("msg"));
                            } else {
                                // A successful purchase unlocks the service locally. The stream
                                // link from msg and any radio_url are stored, the refreshed row is
                                // copied into the channel database as a playlist item, the player
                                // opens and the buy button is swapped for watch.
                                ServiceDao serviceDao = new ServiceDao(this);
                                serviceDao.open();
                                ServiceItem tempService = new ServiceItem();
                                tempService.serviceId = serviceId;
                                tempService.link = jsonRoot.getString("msg");
                                if (!jsonRoot.isNull("radio_url")) {
                                    tempService.radioUrl = jsonRoot.getString("radio_url");
                                }
                                serviceDao.updateServiceLinkRadioUnlocked(tempService);
                                ServiceItem newService = serviceDao.getServiceById(serviceId);
                                serviceDao.close();
                                ChannelDatabase channelsDb = new ChannelDatabase(this);
                                channelsDb.open();
                                PlaylistItem mChannel = new PlaylistItem();
                                mChannel.id = serviceId;
                                mChannel.name = newService.name;
                                mChannel.url = newService.link;
                                mChannel.logo = newService.logo;
                                mChannel.radioUrl = newService.radioUrl;
                                mChannel.isRadio = newService.isRadio;
                                channelsDb.insertPlaylistItem(mChannel);
                                channelsDb.close();
                                setResult(1, getIntent());
                                playService();
                                watchButton.setVisibility(View.VISIBLE);
                                buyButton.setVisibility(View.GONE);
                                hasPurchased = true;
                                // The purchase event uses selectedPrice, set when the price was
                                // tapped, plus the msisdn from preferences.
                                logPurchaseEvent(this, serviceId, currentService.name, selectedPrice.balance + " " + currency, "",preferences.getString("msisdn",""),selectedPrice.balance);
                            }

                        }
                    }
                } else if (responseCode == 401) {
                    showLogoutDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 408) {
                    showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                } else if (responseCode == 202) {
                    // For 202, 410 and 405, the payment_mode in the reply picks the mobile money
                    // or the airtime wording. The mobile money texts are formatted with the
                    // provider name, and the pending one also with the support number.
                    String returnMessage = "";
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        String paymentModeReturn=jsonRoot.getString("payment_mode");
                        Log.v("PaymentMode",""+paymentModeReturn);
                        if (paymentModeReturn.equals("1")) {
                            returnMessage = getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }else{
                            returnMessage = getResources().getString(R.string.pending_airtime_transaction);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }

                    }

                } else if (responseCode == 410) {
                    String returnMessage = "";
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (jsonRoot.getString("payment_mode").equals("1")) {
                            returnMessage = getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }else{
                            returnMessage = getResources().getString(R.string.failure_airtime_transaction);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }

                    }
                } else if (responseCode == 405) {
                    String returnMessage = "";
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (jsonRoot.getString("payment_mode").equals("1")) {
                            returnMessage = getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }else{
                            returnMessage = getResources().getString(R.string.already_pending_airtime_transaction);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }

                    }

                } else if (responseCode == 403) {
                    // Operator and country are read again from preferences so the no-balance text
                    // matches the current operator settings.
                    operator = preferences.getString(OperatorNameKey, "");
                    country = preferences.getString(CountryNameKey, "");

                    showInfoDialog(this, getResources().getString(R.string.no_balance_title), getNoBalanceMessage(this, country, operator));
                } else if (responseCode == 409) {
                    // A 409 stores the returned link and unlocks the service exactly as a
                    // successful purchase does, but logs no purchase event.
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        ServiceDao serviceDao = new ServiceDao(this);
                        serviceDao.open();
                        ServiceItem tempService = new ServiceItem();
                        tempService.serviceId = serviceId;
                        tempService.link = jsonRoot.getString("msg");
                        if (!jsonRoot.isNull("radio_url")) {
                            tempService.radioUrl = jsonRoot.getString("radio_url");
                        }
                        serviceDao.updateServiceLinkRadioUnlocked(tempService);
                        ServiceItem newService = serviceDao.getServiceById(serviceId);
                        serviceDao.close();
                        ChannelDatabase channelsDb = new ChannelDatabase(this);
                        channelsDb.open();
                        PlaylistItem mChannel = new PlaylistItem();
                        mChannel.id = serviceId;
                        mChannel.name = newService.name;
                        mChannel.url = newService.link;
                        mChannel.logo = newService.logo;
                        mChannel.radioUrl = newService.radioUrl;
                        mChannel.isRadio = newService.isRadio;
                        channelsDb.insertPlaylistItem(mChannel);
                        channelsDb.close();
                        setResult(1, getIntent());
                        playService();
                        watchButton.setVisibility(View.VISIBLE);
                        buyButton.setVisibility(View.GONE);
                        hasPurchased = true;
                    }
                } else {
                    showNotConnectedDialog(this);
                }


            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (serverCall.equals(SendServiceGiftTask.requestName)) {
            // Gift replies follow the purchase code table, except that 409 shows the
            // gift_already_owened texts and 406 shows the not-operator-number dialog. A success
            // shows a confirmation and logs the event, and nothing is unlocked locally.
            Log.v("SendServiceGift service", "1");
            try {
                if (responseCode == 200) {

                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            String returnMessage = "";
                            if (jsonRoot.getString("status").equals("Failed")) {
                                showInfoDialog(this, "Failed", jsonRoot.getString("msg"));
                            } else {
                                returnMessage = getResources().getString(R.string.gift_sent_successfully);
                                showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), returnMessage);
                                logPurchaseEvent(this, serviceId, currentService.name, selectedPrice.balance + " " + currency, "",preferences.getString("msisdn",""),selectedPrice.balance);
                            }
                        }
                    }
                } else if (responseCode == 401) {
                    showLogoutDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 408) {
                    showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                } else if (responseCode == 202) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (jsonRoot.getString("payment_mode").equals("1")) {
                            String returnMessage = "";
                            returnMessage = getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyName, supportNumber);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }else{
                            String returnMessage = "";
                            returnMessage = getResources().getString(R.string.pending_airtime_transaction);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }

                    }

                } else if (responseCode == 410) {
                    String returnMessage = "";
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (jsonRoot.getString("payment_mode").equals("1")) {
                            returnMessage = getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyName);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }else{
                            returnMessage = getResources().getString(R.string.failure_airtime_transaction);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }

                    }
                } else if (responseCode == 405) {
                    String returnMessage = "";
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (jsonRoot.getString("payment_mode").equals("1")) {
                            returnMessage = getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyName);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }else{
                            returnMessage = getResources().getString(R.string.already_pending_airtime_transaction);
                            showMessageWithOptionalFinish(this, returnMessage, "", false);
                        }

                    }

                } else if (responseCode == 403) {
                    operator = preferences.getString(OperatorNameKey, "");
                    country = preferences.getString(CountryNameKey, "");

                    showInfoDialog(this, getResources().getString(R.string.no_balance_title), getNoBalanceMessage(this, country, operator));
                } else if (responseCode == 409) {
                    showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                } else if (responseCode == 406) {
                    showNotOperatorNumberDialog(ShopServicesDetailsActivity.this);
                } else {
                    showNotConnectedDialog(this);
                }


            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (serverCall.equals(ContentInfoTask2.requestName)) {
            // Full service refresh, reached from the notification path and from the buy button in
            // async or mobile money mode. The msg object becomes a ServiceItem, and a service
            // missing from the database is first inserted with fromSearch set to "1". Its prices
            // are replaced by the reply's list, and the row is updated before loadServiceDetails
            // draws again. A reply without service_id closes the screen.
            try {
                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            if (jsonRoot.getString("status").equals("Failed")) {
                                showInfoDialog(this, getResources().getString(R.string.failed), jsonRoot.getString("msg"));
                            } else {
                                jsonRoot = jsonRoot.getJSONObject("msg");
                                ServiceDao serviceDao = new ServiceDao(this);
                                PriceDatabase priceDb = new PriceDatabase(this);
                                priceDb.open();
                                serviceDao.open();

                                try {
                                    if (!jsonRoot.isNull("service_id")) {

                                        ServiceItem tempService = new ServiceItem();
                                        tempService.serviceId = jsonRoot.getString("service_id");
                                        tempService.name = jsonRoot.getString("service_name");
                                        tempService.description = jsonRoot.getString("service_description");
                                        tempService.type = jsonRoot.getString("service_type");
                                        tempService.logo = jsonRoot.getString("logo");
                                        tempService.isPpm = jsonRoot.getString("is_ppm");
                                        tempService.isPpv = jsonRoot.getString("is_ppv");
                                        tempService.isFree = jsonRoot.getString("is_free");
                                        tempService.status = jsonRoot.getString("status");
                                        tempService.isHotNew = jsonRoot.getString("is_hotnew");
                                        tempService.isVideosParent = jsonRoot.getString("is_videos_parent");
                                        tempService.serviceCategory = jsonRoot.getString("service_categorie");
                                        tempService.favId = jsonRoot.getString("fav_id");
                                        tempService.isFav = jsonRoot.getString("is_fav");
                                        tempService.logoBig = jsonRoot.getString("logo_big");
                                        if (!jsonRoot.isNull("service_price")) {
                                            tempService.servicePrice = jsonRoot.getString("service_price");
                                        }
                                        if (!jsonRoot.isNull("is_bookmark")) {
                                            tempService.isBookmark = jsonRoot.getString("is_bookmark");
                                        }
                                        if (!jsonRoot.isNull("radio_url")) {
                                            tempService.radioUrl = jsonRoot.getString("radio_url");
                                        }
                                        if (!jsonRoot.isNull("is_radio")) {
                                            tempService.isRadio = jsonRoot.getString("is_radio");
                                        }
                                        tempService.link = "";
                                        tempService.isMovie = jsonRoot.getString("is_movie");
                                        tempService.isOwnership = jsonRoot.getString("is_ownership");
                                        if (!jsonRoot.isNull("meta_data")) {
                                            tempService.metaData = jsonRoot.getString("meta_data");
                                            // meta_data is a JSON string inside the reply. It is
                                            // parsed again to fill the season count, cast, release
                                            // date, creator, genres and vote average when present.
                                            JSONObject jsonMetadata = new JSONObject(tempService.metaData);

                                            if (!jsonMetadata.isNull("number_of_seasons")) {
                                                tempService.numberOfSeasons = jsonMetadata.getString("number_of_seasons");
                                                Log.v("number_of_seasons", "" + tempService.numberOfSeasons);
                                            }
                                            if (!jsonMetadata.isNull("cast")) {
                                                tempService.cast = jsonMetadata.getString("cast");
                                                Log.v("cast", "" + tempService.cast);
                                            }
                                            if (!jsonMetadata.isNull("release_date")) {
                                                tempService.releaseDate = jsonMetadata.getString("release_date");
                                                Log.v("release_date", "" + tempService.releaseDate);
                                            }
                                            if (!jsonMetadata.isNull("created_by")) {
                                                tempService.createdBy = jsonMetadata.getString("created_by");
                                                Log.v("created_by", "" + tempService.createdBy);
                                            }
                                            if (!jsonMetadata.isNull("genres")) {
                                                tempService.genres = jsonMetadata.getString("genres");
                                                Log.v("genres", "" + tempService.genres);
                                            }
                                            if (!jsonMetadata.isNull("vote_average")) {
                                                tempService.voteAverage = jsonMetadata.getString("vote_average");
                                                Log.v("vote_average", "" + tempService.voteAverage);
                                            }
                                        }
                                        if (serviceDao.getServiceById(tempService.serviceId) == null) {
                                            tempService.fromSearch = "1";
                                            serviceDao.insertService(tempService);
                                        }


                                        // Old prices are deleted before the new ones are inserted,
                                        // so the stored list matches the reply exactly; an empty
                                        // array leaves the service with no prices.
                                        JSONArray servicePrices = jsonRoot.getJSONArray("prices");

                                        priceDb.deletePricesForService(tempService.serviceId);
                                        for (int j = 0; j < servicePrices.length(); j++) {
                                            JSONObject servicePrice = servicePrices.getJSONObject(j);
                                            ServicePrice tempPrice = new ServicePrice();
                                            tempPrice.serviceId = tempService.serviceId;
                                            tempPrice.balance = servicePrice.getString("balance");
                                            tempPrice.duration = servicePrice.getString("duration");
                                            tempPrice.disconnectTime = servicePrice.getString("disconnect_time");
                                            tempPrice.planModel = servicePrice.getString("plan_model");
                                            tempPrice.oldBalance = servicePrice.getString("old_balance");
                                            tempPrice.isRenew = servicePrice.getString("is_renew");
                                            tempPrice.oneTime = servicePrice.getString("one_time");
                                            tempPrice.id = servicePrice.getString("id");
                                            priceDb.insertPrice(tempPrice);
                                        }

                                        serviceDao.updateService(tempService);
                                        serviceId = tempService.serviceId;
                                        currentService = tempService;
                                        loadServiceDetails();
                                        // An unlocked service gets its stream link from
                                        // ServiceUnlockTask, whose reply plays it if a buy tap is
                                        // still pending. A locked service continues a pending buy
                                        // here: pendingChargingFlow is cleared so a later refresh
                                        // does not reopen the dialog, then the preview or the
                                        // subscribe dialog runs as the buy button would.
                                        if (tempService.status.equals("unlocked")) {
                                            new ServiceUnlockTask().execute(serviceId);
                                            hasPurchased = true;
                                        } else {
                                            if (asyncChargingFlag.equals("1") || mobileMoneyFlag.equals("1")) {
                                                if (pendingChargingFlow.equals("1")) {
                                                    pendingChargingFlow = "";
                                                    String livePreviewState = preferences.getString(LiveChannelPreviewName, "");
                                                    if (livePreviewState.equals("1") && !tempService.isRadio.equals("1")) {

                                                        new ChannelPreviewTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute(tempService.serviceId);
                                                    } else {

                                                        showSubscribeDialog();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Both databases are closed before finishing because the
                                        // return skips the closes below.
                                        priceDb.close();
                                        serviceDao.close();
                                        finish();
                                        return;
                                    }

                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                                }

                                priceDb.close();
                                serviceDao.close();
                            }
                        }
                    }
                } else if (responseCode == 401) {
                    // On a 401 the notification flag is cleared, so onDestroy starts nothing after
                    // this screen closes.
                    notificationBackground = "";
                    showPushAppDialog(this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    showNotConnectedDialog(this);
                }

            } catch (Exception ex) {
                Log.e("Exception", "Error!", ex);
            }


        } else if (serverCall.equals(AddFavoriteTask.ADD_FAVORITES_TAG)) {
            try {
                // lastActionType is set before the code is checked so that a 105 retry repeats
                // this call. On success the favourite id from msg is saved, currentService is
                // reloaded and the heart is filled.
                lastActionType = 1;
                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();
                            ServiceItem tempService = new ServiceItem();
                            tempService.favId = jsonRoot.getString("msg");
                            tempService.serviceId = serviceId;
                            tempService.isFav = "1";
                            serviceDao.updateFavorite(tempService);
                            currentService = serviceDao.getServiceById(serviceId);
                            serviceDao.close();
                            favouriteChanged = true;
                            favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullheartfavourite));
                        }

                    }
                } else if (responseCode == 401) {
                    showLogoutDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 105) {
                    showConnectionError(this);
                } else {
                    showNotConnectedDialog(this);
                }


            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }

        } else if (serverCall.equals(RemoveUserFavoritesTask.requestName)) {
            try {
                // Mirror of the add branch: isFav becomes "0", currentService is reloaded and the
                // empty heart returns.
                lastActionType = 2;
                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();
                            ServiceItem tempService = new ServiceItem();
                            tempService.serviceId = serviceId;
                            tempService.isFav = "0";
                            serviceDao.updateFavorite(tempService);
                            currentService = serviceDao.getServiceById(serviceId);
                            favouriteChanged = true;
                            serviceDao.close();
                            favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.category_play));

                        }

                    }
                } else if (responseCode == 401) {
                    showLogoutDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 105) {
                    showConnectionError(this);
                } else {
                    showNotConnectedDialog(this);
                }


            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (serverCall.equals(ContentInfoTask.CONTENT_INFO_NAME)) {

            // Confirms that the notification was read: the local record is marked read, the unread
            // count stored in preferences resets to "0" and the badge is redrawn.
            try {

                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            Log.v("Success", "200");
                            NotificationDao notificationDao = new NotificationDao(this);
                            notificationDao.open();
                            notificationDao.markReadById(notifyId);
                            notificationDao.getAllNotifications();
                            notificationDao.close();

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(NotificationCountKey, "0");
                            editor.apply();
                            ActivityHelper.updateNotificationBadge(this);
                        }

                    }
                } else if (responseCode == 401) {
                    showLogoutDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    showNotConnectedDialog(this);
                }
            } catch (Exception ex) {
                Log.v("notificationActivity Ex", "" + ex.getMessage());
            }
        } else if (serverCall.equals(ChannelPreviewTask.operationName)) {
            // A can_preview of "1" opens the preview player with its URL, duration and service id
            // and waits for a result under request code 2000. Otherwise an unlocked service plays
            // and a locked one opens the subscribe dialog.
            try {
                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            String previewUrl = jsonRoot.getString("msg");
                            String canPreview = jsonRoot.getString("can_preview");
                            String previewDuration = jsonRoot.getString("duration");
                            if (canPreview.equals("1")) {
                                setResult(1, getIntent());
                                Intent activityVideoPlayer = new Intent(this, VideoPlayerEXOWatchNow.class);
                                activityVideoPlayer.putExtra("preview_url", previewUrl);
                                activityVideoPlayer.putExtra("preview_duration", previewDuration);
                                activityVideoPlayer.putExtra("serviceid", currentService.serviceId);
                                startActivityForResult(activityVideoPlayer, 2000);
                            } else {
                                if (currentService.status.equals("unlocked")) {
                                    playService();
                                } else {
                                    showSubscribeDialog();
                                }
                            }
                        }
                    }
                } else if (responseCode == 401) {
                    showPushAppDialog(this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else if (responseCode == 400 || responseCode == 500) {
                    showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    showNotConnectedDialog(this);
                }

            } catch (Exception ex) {
                Log.e("Exception", "Error!", ex);
            }
        }


    }

    /**
     * Handles two returns. A picked contact opens the gift form, and the preview player reporting
     * 200 under request 2000 marks a purchase and draws the screen again. A cancelled pick or any
     * other code is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICK_REQUEST:
                    String phoneNo = null;
                    String name = null;
                    Cursor cursor = null;
                    try {
                        Uri uri = data.getData();
                        // The contact's number is stripped of spaces, dashes and brackets and cut
                        // to its last phoneNumberLength characters. For "(012) 345-6789" and a
                        // length of 9 this gives "123456789". A failure in the lookup, including a
                        // number shorter than the length, is printed, and phoneNo keeps the value
                        // it had reached.
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        phoneNo = cursor.getString(phoneIndex);
                        name = cursor.getString(nameIndex);
                        phoneNo = phoneNo.replace(" ", "");
                        phoneNo = phoneNo.replace("-", "");
                        phoneNo = phoneNo.replace("(", "");
                        phoneNo = phoneNo.replace(")", "");
                        phoneNo = phoneNo.substring(phoneNo.length() - Integer.parseInt(phoneNumberLength));

                        Log.v("phoneNo", "" + phoneNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    ServiceDao serviceDao = new ServiceDao(this);
                    serviceDao.open();
                    // The service row is reloaded so that the gift text names the current service.
                    currentService = serviceDao.getServiceById(serviceId);
                    serviceDao.close();
                    Log.v("is_favvv", "" + currentService.isFav);

                    String tempServiceName = currentService.name;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View promptView = getLayoutInflater().inflate(R.layout.send_gift_layout, null);
                    builder.setView(promptView);
                    giftDialog = builder.create();
                    giftDialog.setCanceledOnTouchOutside(true);
                    giftDialog.show();

                    Button pickButton = (Button) promptView.findViewById(R.id.pick_contact);
                    Button sendButton = (Button) promptView.findViewById(R.id.send);
                    Button cancelBtn = (Button) promptView.findViewById(R.id.cancel);
                    TextView txtGift = (TextView) promptView.findViewById(R.id.sendgift);

                    TextView msg = (TextView) promptView.findViewById(R.id.textview1);
                    msg.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + tempServiceName + " " + getResources().getString(R.string.enter_phonenumber_gift1) + " " + name);
                    RelativeLayout chargingOptionLayout = (RelativeLayout) promptView.findViewById(R.id.charging_option_relativelayout);
                    chargingOptionLayout.setVisibility(View.GONE);

                    // The same payment mode pair as in the purchase confirmation, with the same
                    // rules and airtime as the first choice.
                    AppCompatCheckBox chargingCheckBoxAirtime = (AppCompatCheckBox) promptView.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox chargingCheckBoxMobileMoney = (AppCompatCheckBox) promptView.findViewById(R.id.mobilemoney_checkbox);
                    String mobileMoneyEnabled = preferences.getString(MobileMoneyKey, "");
                    chargingCheckBoxAirtime.setChecked(true);
                    chargingCheckBoxMobileMoney.setChecked(false);
                    paymentMode = "0";
                    chargingCheckBoxAirtime.setEnabled(false);
                    chargingCheckBoxMobileMoney.setEnabled(true);
                    if (mobileMoneyEnabled.equals("1")) {
                        chargingOptionLayout.setVisibility(View.VISIBLE);
                        chargingCheckBoxMobileMoney.setText(getResources().getString(R.string.frommobilemony, mobileMoneyName));
                    } else {
                        chargingOptionLayout.setVisibility(View.GONE);
                    }

                    final AppCompatCheckBox finalChargingCheckBoxAirtime = chargingCheckBoxAirtime;
                    chargingCheckBoxAirtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                            chargingCheckBoxAirtime.setEnabled(false);
                            chargingCheckBoxMobileMoney.setEnabled(true);
                            if (check) {
                                paymentMode = "0";
                                chargingCheckBoxMobileMoney.setChecked(false);
                                chargingCheckBoxAirtime.setChecked(true);
                            } else {
                                if (paymentMode.equals("0")) {
                                    finalChargingCheckBoxAirtime.setChecked(true);
                                } else {
                                    chargingCheckBoxAirtime.setEnabled(true);
                                    chargingCheckBoxMobileMoney.setEnabled(false);
                                }
                            }
                        }
                    });

                    final AppCompatCheckBox finalChargingCheckBoxMobileMoney = chargingCheckBoxMobileMoney;
                    chargingCheckBoxMobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                            chargingCheckBoxAirtime.setEnabled(true);
                            chargingCheckBoxMobileMoney.setEnabled(false);
                            if (check) {
                                paymentMode = "1";
                                chargingCheckBoxAirtime.setChecked(false);
                                finalChargingCheckBoxMobileMoney.setChecked(true);
                            } else {
                                if (paymentMode.equals("1")) {
                                    finalChargingCheckBoxMobileMoney.setChecked(true);
                                } else {
                                    chargingCheckBoxAirtime.setEnabled(false);
                                    chargingCheckBoxMobileMoney.setEnabled(true);
                                }
                            }
                        }
                    });


                    phoneNumberField = (EditText) promptView.findViewById(R.id.phonenumber);
                    // The form is filled in advance with the country code from preferences
                    // followed by the number without its leading zeros; the pattern keeps a lone
                    // zero. For "0123456789" this puts "123456789" after the prefix.
                    phoneNumberField.setText(phonePrefix + phoneNo.replaceFirst("^0+(?!$)", ""));
                    // Picking again uses the same request code, so the new contact comes back to
                    // onActivityResult and builds a fresh form.
                    pickButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(intent, CONTACT_PICK_REQUEST);
                            } catch (Exception ex) {
                                Log.e("Exception", "" + ex.getMessage());
                            }
                        }
                    });
                    // Sending needs a network and a recipient that fully matches the phone pattern
                    // from preferences; otherwise the form closes and the matching dialog shows.
                    // The price is fetched by the index kept from showGiftDialog, and the reply
                    // arrives under SendServiceGiftTask.requestName.
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                giftRecipient = phoneNumberField.getText().toString();
                                Log.v("GiftPhoneNum", "" + giftRecipient);
                                if (isNetworkAvailable(ShopServicesDetailsActivity.this)) {
                                    if (giftRecipient.matches(phoneRegex)) {
                                        if (chargingCheckBoxMobileMoney.isChecked()) {
                                            paymentMode = "1";
                                        } else {
                                            paymentMode = "0";
                                        }
                                        Log.v("chargingCheckValuea", "" + paymentMode);
                                        selectedPrice = priceChoices.get(selectedPriceIndex);
                                        SendServiceGiftTask sendGift = new SendServiceGiftTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this);
                                        sendGift.execute(
                                                new String[]{"service_id", serviceId},
                                                new String[]{"duration", selectedPrice.duration},
                                                new String[]{"balance", selectedPrice.balance},
                                                new String[]{"disconnect_time", selectedPrice.disconnectTime},
                                                new String[]{"gift_to", giftRecipient},
                                                new String[]{"is_renew", selectedPrice.isRenew},
                                                new String[]{"payment_mode", paymentMode});
                                        giftDialog.dismiss();
                                    } else {
                                        giftDialog.dismiss();
                                        showNotOperatorNumberDialog(ShopServicesDetailsActivity.this);
                                    }

                                } else {
                                    giftDialog.dismiss();
                                    showWifiConnectionDialog(ShopServicesDetailsActivity.this);
                                }
                            } catch (Exception ex) {
                                Log.e("Exception", "" + ex.getMessage());
                            }
                        }
                    });


                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            giftDialog.dismiss();

                        }
                    });


                    break;

            }
        } else if (resultCode == 200) {
            // Result 200 from the preview player under request 2000 is treated as a completed
            // purchase, and the screen is drawn again in its unlocked state.
            if (requestCode == 2000) {
                try {
                    hasPurchased = true;
                    loadServiceDetails();
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage());

                }
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }

    }

    /**
     * Answers the request made with code 150. A granted permission opens the contact picker. A
     * denied one shows the contact permission dialog, passing whether Android would still show the
     * rationale, which is false after never-ask-again.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 150) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    //permission given by user
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, CONTACT_PICK_REQUEST);
                    Log.e("allowed", permission);
                } else {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        //permission denied without checking never ask again
                        Log.e("ask again if denied", permission);
                        showContactPermissionDialog(ShopServicesDetailsActivity.this, true);
                    } else {
                        //permission denied by checking never ask again
                        Log.e("set to never ask again", permission);
                        showContactPermissionDialog(ShopServicesDetailsActivity.this, false);
                    }
                }
            }
        }
    }

    /**
     * The saved language is applied again when the screen pauses, as onStart does when it returns,
     * so the resources keep the language stored in preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE);
            String lang = preferences.getString(LanguagesKey,"");
            applyLocale(lang);
        } catch (Exception ex) {
            Log.v("onPause ex", "" + ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE);
        String lang = preferences.getString(LanguagesKey, "");
        applyLocale(lang);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fetches the stream link of a service the server reports as unlocked. doInBackground posts
     * auth and serviceId as a form to the content link endpoint and keeps the response code and
     * body. onPostExecute, on the main thread, stores the link with status unlocked, adds a
     * playlist entry if none exists, and plays the service when a buy tap is still pending.
     */
    public class ServiceUnlockTask extends AsyncTask<String, Void, Void> {

        int responseCode = 0;
        String jsonResponse = "";
        /**
         * These fields are set when the task is constructed, on the caller's thread. The loading
         * dialog is created here and dismissed once the reply is handled.
         */
        SharedPreferences preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        Dialog progressDialog = createSafeLoadingDialog(ShopServicesDetailsActivity.this);
        Activity activityRef;

        @Override
        protected Void doInBackground(String... x) {

            HttpURLConnection httpUrlConnection = null;
            try {
                String AUTH = preferences.getString("auth", "");
                // Without a saved auth value no request is made and responseCode stays 0, so
                // onPostExecute shows nothing.
                if (!AUTH.equals("")) {

                    String mURLCall = preferences.getString(AppConfig.ApiUrlKey, "") + AppConfig.ContentLinkEndpointPath;
                    URL urlObj = null;
                    urlObj = new URL(mURLCall);
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("auth", AUTH);
                    params.put("service_id", serviceId);
                    StringBuilder postData = new StringBuilder();
                    // Builds a URL-encoded form body; the LinkedHashMap keeps auth before
                    // service_id. For example, auth "a b" and service id 7 give
                    // auth=a+b&service_id=7.
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                    httpUrlConnection = (HttpURLConnection) urlObj.openConnection();
                    httpUrlConnection.setConnectTimeout(AppConfig.LongIntervalMs);
                    httpUrlConnection.setReadTimeout(AppConfig.LongIntervalMs);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setDoOutput(true);
                    OutputStream os = httpUrlConnection.getOutputStream();
                    os.write(postDataBytes);
                    os.close();
                    httpUrlConnection.connect();
                    responseCode = httpUrlConnection.getResponseCode();
                    StringBuffer b = new StringBuffer();
                    BufferedInputStream bis = null;
                    // Non-200 bodies are read from the error stream so the reply text is kept for
                    // any code.
                    if (responseCode == 200) {
                        bis = new BufferedInputStream(httpUrlConnection.getInputStream());
                    }else{
                        bis = new BufferedInputStream(httpUrlConnection.getErrorStream());
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                    String inputLine = "";
                    while ((inputLine = br.readLine()) != null) {
                        b.append(inputLine);
                    }
                    br.close();
                    jsonResponse = b.toString();
                    Log.v("jsonRes Getlink", "" + jsonResponse);
                }

            } catch (Exception ex) {
                Log.v("ShopServices EX", ex.getMessage());
            } finally {
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (responseCode == 200) {
                    if (!jsonResponse.equals("")) {
                        JSONObject jsonRoot = new JSONObject(jsonResponse);
                        if (!jsonRoot.isNull("status")) {
                            if (jsonRoot.getString("status").equals("Success")) {
                                if (!jsonRoot.isNull("msg")) {

                                    ServiceDao serviceDao = new ServiceDao(ShopServicesDetailsActivity.this);
                                    serviceDao.open();
                                    currentService.serviceId = serviceId;
                                    currentService.link = jsonRoot.getString("msg");
                                    if (!jsonRoot.isNull("radio_url")) {
                                        currentService.radioUrl = jsonRoot.getString("radio_url");
                                    }

                                    serviceDao.updateServiceLinkAndStatus(currentService, "unlocked");
                                    currentService = serviceDao.getServiceById(serviceId);
                                    serviceDao.close();

                                    ChannelDatabase channelsDb = new ChannelDatabase(ShopServicesDetailsActivity.this);
                                    channelsDb.open();
                                    PlaylistItem channelItem = new PlaylistItem();
                                    channelItem.id = serviceId;
                                    channelItem.name = currentService.name;
                                    channelItem.url = currentService.link;
                                    channelItem.logo = currentService.logo;
                                    channelItem.radioUrl = currentService.radioUrl;
                                    channelItem.isRadio = currentService.isRadio;
                                    // Unlike the purchase paths, an existing playlist entry is
                                    // kept rather than inserted again.
                                    PlaylistItem existingItem = channelsDb.getPlaylistItem(serviceId);
                                    if (existingItem == null) {
                                        channelsDb.insertPlaylistItem(channelItem);
                                    }
                                    channelsDb.close();

                                }
                            }
                        }
                        // This runs for any non-empty 200 body, even one whose status is not
                        // Success, so a pending buy tap still plays the service.
                        if (asyncChargingFlag.equals("1") || mobileMoneyFlag.equals("1")) {
                            if (pendingChargingFlow.equals("1")) {
                                pendingChargingFlow = "";
                                playService();
                            }
                        }
                    }

                }else if (responseCode == 400 || responseCode == 401 || responseCode == 204) {
                // Codes 400, 401 and 204 show the server issue dialog; other codes other than 200
                // show nothing.
                showInfoMessageDialog(ShopServicesDetailsActivity.this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                Log.v("Shop","1");
                }
            } catch (Exception ex) {

                Log.v("Catch Shop","1");
            }

        }
    }


}
