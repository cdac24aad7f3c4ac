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
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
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

/**
 * Implements ResponseListener and QuadStringResultListener because the server tasks started in
 * onCreate are built with this activity as both constructor arguments, so their results come back
 * to this object.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {

    ImageButton  playButton,backButton2,buyButton,buyServiceButton,backButton,shareButton,shareButton2,favButton;
    /**
     * executingImage carries the loading animation that starts in onCreate just before
     * ContentInfoTask2 is launched.
     */
    ImageView executingImage,coverImage,arrowIcon,backdropImage,backgroundImage;
    TextView priceView, mayAlsoLikeText, durationView, readmore, notforsale;
    RelativeLayout backLayout,castContainer,contentLayout;
    LinearLayout buttonsLayout,packageContainer,descriptionToggle;
    MenuItem menuItem;
    ScrollView scrollView;
    /**
     * castState holds the Google Play services availability code from onCreate; casting is
     * attempted only while it equals ConnectionResult.SUCCESS, and a Cast failure sets it to -1.
     */
    int castState, selectedIndex;
    SharedPreferences preferences;
    ArrayList<ServicePrice> serviceVideos;
    ArrayList<BundleItem> bundleList = new ArrayList<>();
    String accessToken, authToken, cachedBalance, cachedCurrency, contentType, lastVideoName;
    /**
     * These start as empty strings rather than null, so equals calls such as
     * packageUserId.equals("") in SubscriptionFetchTask work even when nothing has assigned them.
     */
    String lastToken = "", packageUserId = "", currency = "", autoShare = "", pendingBalance = "", phoneDigits = "", countryCode = "", mobileMoneyNumber = "", mobileMoneyNetwork = "";
    Bundle extras;
    //--------------to display video details-----------
    String serviceId="", videoId ="", videoName;
    /**
     * Replaced by the VideoDatabase lookup in onCreate; the instance created here is what the
     * fields point to if that lookup never runs.
     */
    VideoItem videoInfo = new VideoItem();
    ServiceItem userInfo = new ServiceItem();
    /**
     * active and isLoading are both set to true only after a successful content-link response,
     * immediately before loadDetails is called.
     */
    boolean active = false, isLoading = false, dialogShown = false;
    CardView seriesPosterCard, cardView;
    TextView durationText;
    private long lastSyncTime = 0;

    /**
     * Filled at the end of onCreate from SubscriptionManager.checkPurchase, so it stays false if
     * an earlier step in onCreate throws.
     */
    Boolean hasPurchase = false;
    /**
     * notificationAction stays empty unless the intent carries videos_notificationbackground;
     * onDestroy redirects only when it is non-empty. languageCode holds the notify_id extra, not a
     * language.
     */
    String notificationAction = "",languageCode= "";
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

        preferences = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
        // authToken and contentType are read from the VodPreviewName and VodPackagesName keys.
        authToken = preferences.getString(PreferenceKeys.VodPreviewName, "");
        contentType = preferences.getString(PreferenceKeys.VodPackagesName,"");

        pendingBalance = preferences.getString(PreferenceKeys.PhoneRegexKey, "");


        // The locale is applied before setContentView, so the layout inflates with the stored
        // language; onStart applies it again.
        setLocale(preferences.getString(PreferenceKeys.LanguagesKey,""));

        cachedBalance = preferences.getString(PreferenceKeys.OperatorNameKey, "");
        cachedCurrency = preferences.getString(PreferenceKeys.CountryNameKey, "");
        phoneDigits = preferences.getString(PreferenceKeys.GiftPhoneLengthKey, "");
        countryCode = preferences.getString(PreferenceKeys.CountryCodeKey, "");

        // saveOperatorParams runs before the three ChannelUtils lookups below, which all take
        // cachedCurrency and cachedBalance as read from preferences above.
        ChannelUtils.saveOperatorParams(this);
        currency = ChannelUtils.getCurrencyName(ShopVODDetailsActivity.this, cachedCurrency, cachedBalance);
        mobileMoneyNumber = ChannelUtils.getMobileMoneyName(ShopVODDetailsActivity.this, cachedCurrency, cachedBalance);
        mobileMoneyNetwork = ChannelUtils.getSupportNumber(ShopVODDetailsActivity.this, cachedCurrency, cachedBalance);

        accessToken = preferences.getString(PreferenceKeys.LanguagesKey, "");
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
                    autoShare = extras.getString("continueWatching");
                }

                if (extras.containsKey("videoid")) {
                    videoId = extras.getString("videoid");
                }
                Log.v("ServiceId ShopVOD", "" + serviceId);
                // The presence of videos_notificationbackground marks a launch from a
                // notification. That path looks up the notification record, fetches the service's
                // video list, and clears the status bar.
                if (extras.containsKey("videos_notificationbackground")) {

                    languageCode = extras.getString("notify_id", "");
                    NotificationDao notificationbd = new NotificationDao(ShopVODDetailsActivity.this);
                    notificationbd.openDatabase();

                    // The notification's status is copied into lastToken; when no record exists,
                    // lastToken keeps its initial "", so the ContentInfoTask branch below is
                    // skipped.
                    NotificationRecord item = notificationbd.getNotification(languageCode);
                    if(item != null)
                        lastToken = item.status;
                    notificationbd.closeDatabase();

                    if(lastToken.equals("0")) {
                        if ( languageCode != null || languageCode.equals("") ){
                            new ContentInfoTask(this, ShopVODDetailsActivity.this).execute(languageCode);
                        }
                    }

                    //starting Activity on Clicking Notification
                    notificationAction = extras.getString("videos_notificationbackground", "");
                    videoName = extras.getString("videoname");
                    Log.v("VideoNamee",""+videoName);
                    // Starts the video-list request for the service from the extras; its result
                    // reaches this activity through the listener interfaces it implements.
                    new GetVideosOfServiceTask(this, ShopVODDetailsActivity.this).execute(serviceId);


                    // cancelAll removes every notification this app has posted, not only the one
                    // that was tapped.
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancelAll();

                } else {
                    VideoDatabase db = new VideoDatabase(this);
                    db.openDatabase();
                    // Video rows are keyed by videoId + "_" + serviceId; for example, videoId "12"
                    // and serviceId "7" give "12_7".
                    videoInfo = db.getVideo(videoId+"_"+serviceId);
                    db.closeDatabase();

                    videoId = extras.getString("videoid"); //Video Id
                    // Outside the notification path, the video name comes from the stored row
                    // rather than from the intent; that name is later sent to ContentInfoTask2 and
                    // SubscriptionFetchTask.
                    videoName = videoInfo.name;

                    Log.v("VideoId", "" + videoId);
                }
            }

            // Runs on both paths and overwrites videoInfo with a fresh read using the same key, so
            // on the notification path this is the first read.
            VideoDatabase db = new VideoDatabase(this);
            db.openDatabase();
            videoInfo = db.getVideo(videoId+"_"+serviceId);
            db.closeDatabase();

            ServiceDao dbs = new ServiceDao(this);
            dbs.openDatabase();
            userInfo = dbs.getService(serviceId);
            dbs.closeDatabase();

            PriceDatabase prics = new PriceDatabase(this);
            prics.openDatabase();
            // The price list and the bundle list are both keyed by serviceId alone, not by the
            // video key.
            serviceVideos = prics.getPrices(serviceId);
            prics.closeDatabase();
            bundleList = ChannelUtils.getServiceBundles(ShopVODDetailsActivity.this, serviceId);

            Toolbar toolbar = findViewById(R.id.toolbar);
            durationText = toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // The built-in title is hidden; toolbar_title, held in durationText, is the text view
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


            durationText2 = (TextView) findViewById(R.id.duration);
            genreText = (TextView) findViewById(R.id.rating);
            serviceTitleView = (TextView) findViewById(R.id.spacing);
            iconView = (ImageView) findViewById(R.id.rate_image);
            logoView = (ImageView) findViewById(R.id.time_image);
            titleView = (TextView) findViewById(R.id.description);
            buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
            executingImage = (ImageView) findViewById(R.id.executing);
            // The button row and both image cards start hidden; nothing in onCreate makes them
            // visible again.
            buttonsLayout.setVisibility(View.GONE);

            durationView = (TextView) findViewById(R.id.name);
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
            packageContainer = (LinearLayout) findViewById(R.id.may_also_like);


            contentLayout = (RelativeLayout) findViewById(R.id.imagebuttonrelativeLayout);
            backButton2 = (ImageButton) findViewById(R.id.send_as_gift);
            backButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
            shareButton2 = (ImageButton) findViewById(R.id.share_button);
            backLayout = (RelativeLayout) findViewById(R.id.share_button_relativeLayout);
            playButton = (ImageButton) findViewById(R.id.watchmovie);
            castContainer = (RelativeLayout) findViewById(R.id.watch_trailer_layout);
            shareButton = (ImageButton) findViewById(R.id.watchtrailer);
            buyButton = (ImageButton) findViewById(R.id.buy_btn);
            notforsale = (TextView) findViewById(R.id.notforsale);
            buyServiceButton = (ImageButton) findViewById(R.id.buy_btn_service);
            favButton = (ImageButton) findViewById(R.id.favimg);
            descriptionToggle = (LinearLayout) findViewById(R.id.readmore_linearLayout);
            arrowIcon = (ImageView) findViewById(R.id.readmore_arrow);
            readmore = (TextView) findViewById(R.id.txtShowmore);

            Log.v("onCreate","onCreate");

            // The animation starts just before ContentInfoTask2, which is given the literal type
            // "Video", the video name and the service id.
            ChannelUtils.startLoadingAnimation(ShopVODDetailsActivity.this, executingImage);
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
     * MainActivity with the disableContinueWatchingDialog extra. This happens on every destroy,
     * including one caused by a configuration change.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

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
    TextView serviceTitleView;


    /**
     * Bound in onCreate to the duration, rating and description views.
     */
    TextView durationText2,genreText,titleView;
    /**
     * Bound in onCreate to the rate_image and time_image views.
     */
    ImageView iconView,logoView;



    //------------------------------------------------------------------
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 150 is handled here; results for any other code go only to the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 150) {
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
                    ChannelUtils.showContactPermissionDialog(ShopVODDetailsActivity.this, true);
                } else {
                    // The user chose never ask again
                    Log.e("set to never ask again", permission);
                    ChannelUtils.showContactPermissionDialog(ShopVODDetailsActivity.this, false);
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

        preferences = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
        setLocale(preferences.getString(PreferenceKeys.LanguagesKey,""));

    }

    /**
     * Forwards the action with this screen's serviceId and the loaded video's title; videoInfo
     * must already be loaded, because its title is read here.
     */
    void handleVideoAction(String action) {
        ChannelUtils.handleVideoAction(this, serviceId, action, videoInfo.title);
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
        SharedPreferences pref = ShopVODDetailsActivity.this.getSharedPreferences(PreferenceKeys.PreferencesName, Activity.MODE_PRIVATE);
        Dialog progressDialog =  ChannelUtils.createSafeLoadingDialog(ShopVODDetailsActivity.this);

        public SubscriptionFetchTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // The token is read from the key "auth" directly. An empty value returns before
                // any connection is opened, leaving responseCode at 0.
                String auth_token = pref.getString("auth", "");
                if (auth_token.equals("")) {
                    return null;// Stop further process
                }

                String uri = pref.getString(PreferenceKeys.ApiUrlKey, "") + PreferenceKeys.ContentLinkEndpointPath;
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
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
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
                Log.v("MainActivity Async", ex.getMessage());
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
                                    // userInfo is reloaded from it.
                                    if (videoInfo.name.equals("")) {
                                        ServiceDao dbs = new ServiceDao(ShopVODDetailsActivity.this);
                                        dbs.openDatabase();
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceId;
                                        url = serviceItem.link = jo.getString("msg");
                                        dbs.insertService(serviceItem);
                                        userInfo = dbs.getService(serviceId);

                                        dbs.closeDatabase();
                                    } else {

                                        VideoDatabase db = new VideoDatabase(ShopVODDetailsActivity.this);
                                        db.openDatabase();
                                        // Otherwise the video is marked unlocked and saved, then
                                        // reloaded by videoId_serviceId. userInfo is re-read from
                                        // the service table, and url takes msg.
                                        videoInfo.lockStatus = "unlocked";

                                        ServiceDao dbs = new ServiceDao(ShopVODDetailsActivity.this);
                                        dbs.openDatabase();
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceId;
                                        url = serviceItem.link = jo.getString("msg");
                                        db.updateVideo(videoInfo);
                                        userInfo = dbs.getService(serviceId);

                                        videoInfo = db.getVideo(videoInfo.videoId+"_"+serviceId);
                                        Log.v("serv.link", "" + userInfo.link);
                                        dbs.closeDatabase();
                                        db.closeDatabase();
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
                                                        MediaMetadata moveMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                                        moveMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.title);
                                                        moveMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                        moveMetadata.addImage(new WebImage(Uri.parse(videoInfo.thumbnailUrl)));
                                                        moveMetadata.addImage(new WebImage(Uri.parse(videoInfo.thumbnailUrl)));

                                                        Log.v("serv.link URL", "" + url);

                                                        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                .setContentType("videos/mp4")
                                                                .setMetadata(moveMetadata)
                                                                .build();
                                                        // This callback is added on every load. It starts
                                                        // ExpandedControlsActivity on each status update the
                                                        // receiver sends.
                                                        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                                            @Override
                                                            public void onStatusUpdated() {
                                                                super.onStatusUpdated();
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
                                if(!videoInfo.name.equals("")) {
                                    VideoDatabase db = new VideoDatabase(ShopVODDetailsActivity.this);
                                    db.openDatabase();

                                    // Re-reads the row using the video's own serviceId field
                                    // rather than the activity's serviceId, and checks the result
                                    // for null before marking it locked.
                                    videoInfo = db.getVideo(videoInfo.videoId + "_" + videoInfo.serviceId);
                                    if (videoInfo != null) {
                                        videoInfo.lockStatus = "locked";
                                        db.updateVideo(videoInfo);
                                        Log.v("onPostExecute", " " + videoInfo.lockStatus.toString());
                                    }
                                    db.closeDatabase();
                                    loadDetails();
                                }

                            }
                        }
                        break;
                    case 500:
                        // A 500 shows an informational dialog built from the server_issue and
                        // please_try_again_later strings and changes no stored data.
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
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
}
