/*
 * onCreate builds the toolbar and the grid with the service header on top, then fills the screen
 * from the cached service or asks the server through ContentInfoTask2. Every server reply comes
 * back to onResponse, chosen by request name: the service reply stores the service and its plans
 * then calls loadServiceHeader and loadVideos, a video reply adds a page, the notification reply
 * marks it read, and a favourite reply updates the stored flag and menu. pageOffset, loadingMore
 * and videoRows are shared by loadVideos, onScroll, restorePage and onResponse so that one page
 * request is out at a time.
 */
package apli.tv.yabadoo.mobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.GridViewWithHeaderAndFooter;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask2;
import apli.tv.yabadoo.servercalls.GetVideosOfServiceTask;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import helpers.ActivityHelper;

import models.NotificationRecord;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one VOD service whose content is videos (series, clips, plays): a header with the
 * cached name, description, badge and big image of the service, then a paged grid of its videos
 * loaded from the server and mirrored into the local video table. A locked video opens
 * ShopVODDetailsActivity, where it is bought or the service subscribed; an unlocked one opens its
 * player. The toolbar toggles the service's favourite state. Opened from a notification, the
 * service is read from the server first and the notification is marked read.
 */
public class DisplayVODServiceDetails extends AppCompatActivity implements ResponseListener,
        AbsListView.OnScrollListener {
    /**
     * Key of the service in ServiceDao and part of the key under which its videos are read; the
     * server's id replaces it after a ContentInfoTask2 reply.
     */
    String serviceId = "";
    /**
     * Null until the cached row is read; the favourite item and video clicks wait for it.
     */
    ServiceItem service;
    ImageView listHeaderImage, hotNewView, readMoreArrow, executingView;
    TextView descriptionView, bundleNameView, readMoreText;
    LinearLayout readMoreLayout;
    GridViewWithHeaderAndFooter gridView;
    MayAlsoLikeAdapter adapter;
    /**
     * One row per video for MayAlsoLikeAdapter: video id, title, logo, status and badge code.
     */
    ArrayList<String[]> videoRows = new ArrayList<String[]>();
    SharedPreferences prefs;
    Bundle extras;
    /**
     * Items per page, kept as text and parsed at each page step.
     */
    String pageSize;
    /**
     * Offset of the last requested page: with a page size of 20 it goes 0, 20, 40.
     */
    int pageOffset = 0;
    int lineCount = 0;
    /**
     * True while a page request is out, and left true once the server has no further page, which
     * stops onScroll from asking.
     */
    boolean loadingMore = false;
    /**
     * Set after a favourite change or when a screen opened from here asked for a reload; finish
     * then returns 200 so the caller reloads too.
     */
    boolean changed = false;
    /**
     * "1" returns to the splash screen on destroy, any other non-empty value to MainActivity, and
     * empty starts nothing.
     */
    String notificationBackground = "";
    String notifyId = "";
    MenuItem favoriteMenuItem;
    /**
     * Shared by video clicks and the favourite toggle, so a click on one also holds back the
     * other.
     */
    private long mLastItemClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // An empty value cannot be parsed, so onScroll catches the failure and no page past the
        // first is asked for.
        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");
        // Set before the layout is inflated so its strings come out in the chosen language.
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));
        setContentView(R.layout.display_vod_service_details);
        extras = getIntent().getExtras();
        // A missing bundle becomes an empty one, so the key lookups here and in finish need no
        // null check.
        if (extras == null) {
            extras = new Bundle();
        }
        serviceId = extras.getString("serviceid", "");
        Log.v("serviceid", "" + serviceId);

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.videos_grid);
        executingView = (ImageView) findViewById(R.id.executing);
        AppDialogs.startLoadingAnimation(this, executingView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, 2131231061));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_services_categories_header, gridView, false);
        listHeaderImage = (ImageView) headerView.findViewById(R.id.listHeaderImage);
        descriptionView = (TextView) headerView.findViewById(R.id.description);
        bundleNameView = (TextView) headerView.findViewById(R.id.bundle_name);
        hotNewView = (ImageView) headerView.findViewById(R.id.hot_new);
        readMoreLayout = (LinearLayout) headerView.findViewById(R.id.readmore_linearLayout);
        readMoreArrow = (ImageView) headerView.findViewById(R.id.readmore_arrow);
        readMoreText = (TextView) headerView.findViewById(R.id.txtShowmore);
        // Added before the adapter, so the first setAdapter already builds the wrapper with the
        // header row.
        gridView.addHeaderView(headerView, null, false);
        adapter = new MayAlsoLikeAdapter(this, videoRows, "");
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastItemClickTime < 1000) {
                    return;
                }
                mLastItemClickTime = SystemClock.elapsedRealtime();
                // The row's serviceid text view holds the video id.
                String videoId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();
                VideoDatabase videoDatabase = new VideoDatabase(DisplayVODServiceDetails.this);
                videoDatabase.open();
                // The key joins the video id and serviceId with an underscore: video 12 of service
                // 7 is looked up as 12_7.
                VideoItem video = videoDatabase.getVideoById(videoId + "_" + serviceId);
                videoDatabase.close();
                // Nothing opens before the service row is loaded, since openVideo reads its flags.
                if (video != null && service != null) {
                    openVideo(video);
                }
            }
        });

        readMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the label: showing the read_more text means the
                // description is collapsed.
                if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    readMoreText.setText(getResources().getString(R.string.read_less));
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayVODServiceDetails.this, R.drawable.arrow_upp));
                } else {
                    // Three lines, as loadServiceHeader collapses it after layout.
                    descriptionView.setMaxLines(3);
                    readMoreText.setText(getResources().getString(R.string.read_more));
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayVODServiceDetails.this, R.drawable.arrow_downn));
                }
            }
        });
        readMoreArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow forwards to the layout, so both toggle the same way.
                readMoreLayout.performClick();
            }
        });

        // Opened from a notification: where to go on destroy and the notification id are kept, and
        // the stored notification is looked up.
        if (extras.containsKey("services_notificationbackground")) {
            notificationBackground = extras.getString("services_notificationbackground", "");
            notifyId = extras.getString("notify_id", "");
            NotificationDao notificationDao = new NotificationDao(this);
            notificationDao.open();
            NotificationRecord notification = notificationDao.getNotificationById(notifyId);
            notificationDao.close();
            // The server read call is made only while the stored notification is unread.
            if (notification != null && notification.isRead.equals("0")) {
                // The ContentInfoTask reply marks the notification read in the local table.
                new ContentInfoTask(this, this).execute(notifyId);
            }
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification the app is showing, not only this one.
            notifManager.cancelAll();
        }
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        service = serviceDao.getServiceById(serviceId);
        serviceDao.close();
        // From a notification, or when the service is not cached, the details come from the
        // server and the screen is filled when the ContentInfoTask2 reply arrives.
        if (extras.containsKey("services_notificationbackground") || service == null) {
            if (AppDialogs.isNetworkAvailable(this)) {
                new ContentInfoTask2(this, this).execute("Service", serviceId);
            } else {
                // Offline, nothing is loaded, even for a cached service when opened from a
                // notification.
                AppDialogs.showWifiConnectionDialog(this);
            }
        } else {
            loadServiceHeader();
            loadVideos();
        }
    }

    /**
     * Fills the header from the cached row for serviceId and refreshes the favourite icon.
     */
    void loadServiceHeader() {
        try {
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            // Read again because a server reply may have just stored or changed the row.
            service = serviceDao.getServiceById(serviceId);
            serviceDao.close();
            if (service == null) {
                return;
            }
            bundleNameView.setText(service.name);
            descriptionView.setText(service.description);
            // isHotNew picks the badge: "0" hides it, "1", "2" and "3" show the newservice, hot
            // and free images; any other value leaves the badge as it was.
            if (service.isHotNew.equals("0")) {
                hotNewView.setVisibility(View.GONE);
            } else if (service.isHotNew.equals("1")) {
                hotNewView.setVisibility(View.VISIBLE);
                hotNewView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
            } else if (service.isHotNew.equals("2")) {
                hotNewView.setVisibility(View.VISIBLE);
                hotNewView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
            } else if (service.isHotNew.equals("3")) {
                hotNewView.setVisibility(View.VISIBLE);
                hotNewView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
            }
            // Rebuilds the menu, so the favourite item appears with the icon for isFav.
            invalidateOptionsMenu();
            // Descriptions longer than 3 lines start collapsed with a "read more" toggle; the line
            // count is known only after layout.
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    lineCount = descriptionView.getLineCount();
                    if (lineCount > 3) {
                        descriptionView.setMaxLines(3);
                        readMoreText.setText(getResources().getString(R.string.read_more));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayVODServiceDetails.this, R.drawable.arrow_downn));
                    } else {
                        readMoreLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Loads the big image through the image loader and options held by MainActivity.
            MainActivity.imageLoader.displayImage(service.logoBig, listHeaderImage, MainActivity.imageOptions);
        } catch (Exception e) {
            // Any failure is logged and the header keeps what it showed.
            Log.e("Exception", "Error!", e);
        }
    }

    /**
     * Requests the page of videos that starts at pageOffset.
     */
    void loadVideos() {
        if (AppDialogs.isNetworkAvailable(this)) {
            // Set before the request so onScroll sends no second one; onResponse or restorePage
            // clears it.
            loadingMore = true;
            executingView.setVisibility(View.VISIBLE);
            // Sends the service id and the page offset as text.
            new GetVideosOfServiceTask(this, this).execute(serviceId, String.valueOf(pageOffset));
        } else {
            AppDialogs.showWifiConnectionDialog(this);
        }
    }

    /**
     * An unlocked video plays as ShopVODDetailsActivity plays it: a free or subscription service
     * plays films (is_movie "1") in the single-video player and its other videos in the series
     * player, any other service in the single-video player. A locked video opens its details.
     */
    void openVideo(VideoItem video) {
        Intent intent;
        if (video.status.equals("unlocked")) {
            // A service with isPpv, isFree and isOwnership all "0", or with isFree "1", opens the
            // series player unless isMovie is "1"; a service with isPpv "1" always opens
            // VideoPlayerEXOActivity.
            if (((service.isPpv.equals("0") && service.isFree.equals("0") && service.isOwnership.equals("0")) || service.isFree.equals("1"))
                    && !service.isMovie.equals("1")) {
                intent = new Intent(this, VideoPlayerEXOWatchSeries.class);
            } else {
                intent = new Intent(this, VideoPlayerEXOActivity.class);
            }
            intent.putExtra("serviceid", serviceId);
            intent.putExtra("videoid", video.videoId);
            intent.putExtra("videoname", video.videoName);
            intent.putExtra("ParentServiceID", service.serviceIdFk);
            // 2000 (player) and 4000 (details) are the codes onActivityResult checks for a reload.
            startActivityForResult(intent, 2000);
        } else {
            intent = new Intent(this, ShopVODDetailsActivity.class);
            intent.putExtra("serviceid", serviceId);
            intent.putExtra("videoid", video.videoId);
            startActivityForResult(intent, 4000);
        }
    }

    public void setAppLocale(String localeCode) {
        Resources resources = getResources();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(new Locale(localeCode.toLowerCase()));
        // Changes the configuration of this activity's resources in place; onStart calls it again.
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    @Override
    public void finish() {
        // A screen opened with from_favorite gets 200 every time, any other only after a change;
        // otherwise the default result stays.
        if (changed || extras.containsKey("from_favorite")) {
            // The launching intent goes back as the result data.
            setResult(200, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change is followed by a new instance of this screen, so
        // nothing is started.
        if (isChangingConfigurations()) return;
        // A screen opened from a notification starts a new screen when it is destroyed: "1" goes
        // to the splash screen and any other non-empty value to MainActivity.
        if (notificationBackground.equals("1")) {
            startActivity(new Intent(this, SplashScreenActivity.class));
        } else if (!notificationBackground.equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 from a video's details or player asks for a reload: a purchase there may have
        // unlocked videos of this service.
        if ((requestCode == 4000 || requestCode == 2000) && resultCode == 200) {
            changed = true;
            loadServiceHeader();
            // Offset 0 makes the reply replace the stored videos and the rows.
            pageOffset = 0;
            loadVideos();
        }
    }

    @Override
    public void onResponse(String name, int statusCode, String response) {
        try {
            // Each branch is chosen by request name; an exception in any of them is caught at the
            // end.
            if (name.equals(GetVideosOfServiceTask.requestName)) {
                executingView.setVisibility(View.GONE);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonroot = new JSONObject(response);
                    // A 200 reply whose status is Failed carries its error text in msg.
                    if (jsonroot.getString("status").equals("Failed")) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jsonroot.getString("msg"));
                        restorePage();
                        return;
                    }
                    JSONArray videos = jsonroot.getJSONArray("msg");
                    VideoDatabase videoDatabase = new VideoDatabase(this);
                    videoDatabase.open();
                    // The first page replaces the stored videos of this service; later pages
                    // append.
                    if (pageOffset == 0) {
                        videoRows.clear();
                        // The service's stored videos are deleted before the first page is
                        // inserted, so videos no longer on the server leave the cache.
                        videoDatabase.deleteByService(serviceId);
                    }
                    // A bad entry is logged and skipped; the rest of the page still loads.
                    for (int i = 0; i < videos.length(); i++) {
                        try {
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
                            videoItem.serviceId = serviceId;
                            videoItem.isTrailer = d.getString("is_trailer");
                            videoItem.status = d.getString("status");
                            videoItem.logoBig = d.getString("logo_big");
                            videoItem.rating = d.getString("rating");
                            videoItem.duration = d.getString("duration");
                            // Optional fields are read only when present and not null; otherwise
                            // the item keeps its default.
                            if (!d.isNull("pk_id")) {
                                videoItem.pkId = d.getString("pk_id");
                            }
                            if (!d.isNull("is_movie")) {
                                videoItem.isMovie = d.getString("is_movie");
                            }
                            if (!d.isNull("is_bookmark")) {
                                videoItem.isBookmark = d.getString("is_bookmark");
                            }
                            // meta_data is JSON text nested in the entry; keys missing in it
                            // become empty strings, and text that is not a JSON object skips the
                            // whole entry.
                            if (!d.isNull("meta_data")) {
                                videoItem.metaData = d.getString("meta_data");
                                JSONObject metaData = new JSONObject(videoItem.metaData);
                                videoItem.writers = metaData.optString("writers");
                                videoItem.releaseDate = metaData.optString("release_date");
                                videoItem.cast = metaData.optString("cast");
                                videoItem.genres = metaData.optString("genres");
                                videoItem.voteAverage = metaData.optString("vote_average");
                                videoItem.directors = metaData.optString("directors");
                            }
                            // Videos stored from a page get "0"; the service stored from
                            // ContentInfoTask2 gets "1".
                            videoItem.fromSearch = "0";
                            videoDatabase.insertVideo(videoItem);
                            videoRows.add(new String[]{videoItem.videoId, videoItem.videoTitle, videoItem.logo, videoItem.status, videoItem.isHotNew});
                        } catch (Exception ex) {
                            Log.v("SQLITE INSERT VIDEOS", "" + ex.getMessage());
                        }
                    }
                    videoDatabase.close();
                    adapter.notifyDataSetChanged();
                    // Cleared only after the page is in, so the next scroll to the end may ask for
                    // the next page.
                    loadingMore = false;
                } else if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // No further page: loadingMore stays true so scrolling asks no more.
                    if (pageOffset == 0) {
                        // An empty first page empties the grid.
                        videoRows.clear();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Any other code shows its dialog and rewinds the offset: with a page size of
                    // 20 a failed page at 40 goes back to 20, and the next scroll asks for 40
                    // again.
                    showError(statusCode);
                    restorePage();
                }
            } else if (name.equals(ContentInfoTask2.requestName)) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonroot = new JSONObject(response);
                    if (jsonroot.getString("status").equals("Failed")) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jsonroot.getString("msg"));
                        return;
                    }
                    JSONObject s = jsonroot.getJSONObject("msg");
                    ServiceItem item = new ServiceItem();
                    item.serviceId = s.getString("service_id");
                    item.name = s.getString("service_name");
                    item.description = s.getString("service_description");
                    item.type = s.getString("service_type");
                    item.logo = s.getString("logo");
                    item.isPpm = s.getString("is_ppm");
                    item.isPpv = s.getString("is_ppv");
                    item.isFree = s.getString("is_free");
                    item.status = s.getString("status");
                    item.isHotNew = s.getString("is_hotnew");
                    item.isVideosParent = s.getString("is_videos_parent");
                    item.serviceCategory = s.getString("service_categorie");
                    item.favId = s.getString("fav_id");
                    item.isFav = s.getString("is_fav");
                    item.logoBig = s.getString("logo_big");
                    item.isMovie = s.getString("is_movie");
                    item.isOwnership = s.getString("is_ownership");
                    // These three may be missing and default to empty; a missing field above makes
                    // the whole reply fail into the catch.
                    item.servicePrice = s.optString("service_price");
                    item.isBookmark = s.optString("is_bookmark");
                    item.serviceIdFk = s.optString("service_id_fk");
                    if (!s.isNull("meta_data")) {
                        item.metaData = s.getString("meta_data");
                        JSONObject metaData = new JSONObject(item.metaData);
                        item.numberOfSeasons = metaData.optString("number_of_seasons");
                        item.cast = metaData.optString("cast");
                        item.releaseDate = metaData.optString("release_date");
                        item.createdBy = metaData.optString("created_by");
                        item.genres = metaData.optString("genres");
                        item.voteAverage = metaData.optString("vote_average");
                    }
                    item.fromSearch = "1";
                    ServiceDao serviceDao = new ServiceDao(this);
                    serviceDao.open();
                    // Inserts the row when it is absent, then updates it in both cases.
                    if (serviceDao.getServiceById(item.serviceId) == null) {
                        serviceDao.insertService(item);
                    }
                    serviceDao.updateService(item);
                    serviceDao.close();
                    // The plans are stored as the other detail screens store them, for the
                    // subscribe dialog of a video's details.
                    JSONArray prices = s.optJSONArray("prices");
                    if (prices != null) {
                        PriceDatabase priceDao = new PriceDatabase(this);
                        priceDao.open();
                        // The old plans of the service are removed first, so the stored ones match
                        // the reply.
                        priceDao.deletePricesForService(item.serviceId);
                        for (int j = 0; j < prices.length(); j++) {
                            JSONObject priceobject = prices.getJSONObject(j);
                            ServicePrice sp = new ServicePrice();
                            sp.serviceId = item.serviceId;
                            sp.balance = priceobject.getString("balance");
                            sp.duration = priceobject.getString("duration");
                            sp.disconnectTime = priceobject.getString("disconnect_time");
                            sp.planModel = priceobject.getString("plan_model");
                            sp.oldBalance = priceobject.getString("old_balance");
                            sp.isRenew = priceobject.getString("is_renew");
                            sp.oneTime = priceobject.getString("one_time");
                            sp.id = priceobject.getString("id");
                            priceDao.insertPrice(sp);
                        }
                        priceDao.close();
                    }
                    // The server's id replaces the one from the extras before the header and
                    // videos are loaded with it.
                    serviceId = item.serviceId;
                    loadServiceHeader();
                    // Paging starts again at the first page.
                    pageOffset = 0;
                    loadVideos();
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Cleared so that onDestroy launches nothing after the tutorial dialog.
                    notificationBackground = "";
                    AppDialogs.showPushAppDialog(this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else {
                    showError(statusCode);
                }
            } else if (name.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    NotificationDao notificationDao = new NotificationDao(this);
                    notificationDao.open();
                    // The local notification is marked read only after the server accepted the
                    // call.
                    notificationDao.markReadById(notifyId);
                    notificationDao.close();
                    // The stored count is reset to "0" and the badge redrawn from it.
                    prefs.edit().putString(AppConfig.NotificationCountKey, "0").apply();
                    ActivityHelper.updateNotificationBadge(this);
                } else {
                    showError(statusCode);
                }
            } else if (name.equals(AddFavoriteTask.ADD_FAVORITES_TAG) || name.equals(RemoveUserFavoritesTask.requestName)) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    boolean added = name.equals(AddFavoriteTask.ADD_FAVORITES_TAG);
                    ServiceItem serviceItem = new ServiceItem();
                    serviceItem.serviceId = serviceId;
                    // On an add the server returns the new favourite id in "msg"; a later remove
                    // sends it back.
                    serviceItem.favId = added ? new JSONObject(response).getString("msg") : "";
                    serviceItem.isFav = added ? "1" : "0";
                    ServiceDao serviceDao = new ServiceDao(this);
                    serviceDao.open();
                    serviceDao.updateFavorite(serviceItem);
                    // Read again so that isFav and favId drive the menu icon and the next toggle.
                    service = serviceDao.getServiceById(serviceId);
                    serviceDao.close();
                    // Makes finish return 200.
                    changed = true;
                    invalidateOptionsMenu();
                } else {
                    showError(statusCode);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "Error!", e);
            // Only a failed page request that was still loading is rewound; other requests leave
            // paging alone.
            if (loadingMore && GetVideosOfServiceTask.requestName.equals(name)) {
                restorePage();
            }
        }
    }

    /**
     * The failure dialogs the other screens show for a reply code.
     */
    void showError(int statusCode) {
        // 401 opens the logout dialog, 400 and 500 a server-issue message, and any other code the
        // not-connected dialog.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
        } else {
            AppDialogs.showNotConnectedDialog(this);
        }
    }

    /**
     * Steps back to the page that failed so that a later scroll requests it again.
     */
    private void restorePage() {
        if (pageOffset > 0) {
            // The first page is never rewound, and a step below zero stops at 0.
            pageOffset = Math.max(0, pageOffset - Integer.parseInt(pageSize));
        }
        loadingMore = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vod_menu, menu);
        menu.findItem(R.id.searchvod).setVisible(false);
        favoriteMenuItem = menu.findItem(R.id.fav);
        // The favourite item shows only once the service row is known.
        favoriteMenuItem.setVisible(service != null);
        if (service != null) {
            favoriteMenuItem.setIcon(service.isFav.equals("1") ? 2131231034 : 2131231037);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Favourite toggles are throttled to one per 2000 ms; the icon follows the server's reply.
        if (item.getItemId() == R.id.fav && service != null) {
            if (SystemClock.elapsedRealtime() - mLastItemClickTime > 2000) {
                mLastItemClickTime = SystemClock.elapsedRealtime();
                // Removing sends the stored favourite id; adding sends the type and the service
                // id.
                if (service.isFav.equals("1")) {
                    new RemoveUserFavoritesTask(this, this).execute(service.favId);
                } else {
                    new AddFavoriteTask(this, this).execute("service", serviceId);
                }
            }
            // The tap is consumed even while held back by the throttle.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // End of the grid with no request in flight: ask for the next page.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && videoRows.size() > 0
                && AppDialogs.isNetworkAvailable(this)) {
            try {
                // Raised before the request: a page size of 20 moves 0 to 20, and a failed reply
                // rewinds it.
                pageOffset = pageOffset + Integer.parseInt(pageSize);
                loadVideos();
            } catch (NumberFormatException ex) {
                // An unparsable page size leaves the offset and loadingMore as they were, so no
                // page is asked for.
                Log.e("NumberFormatException", "" + ex);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied again on each start, so a language chosen on another screen shows here on
        // return.
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));
    }
}
