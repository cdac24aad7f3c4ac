package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.servercalls.MakeVodPurchaseTask;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.RetrieveVideosOfServiceTask;
import apli.tv.yabadoo.servercalls.SaveBookmarkTask;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;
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
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.FavoriteEntry;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import models.VideoItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen built on ExoPlayer. It also receives the results of video purchases, package
 * purchases, watch requests, playlist retrieval and bookmark saving, all through onServerResponse
 * and told apart by action name.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, PlaybackStateListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {

    SimpleExoPlayer player;
    MediaInfo mediaInfo;
    private boolean isPaused;

    private Handler handler;

    SimpleExoPlayerView playerView;
    LinearLayout controlsLayout;

    TextView titleText;

    /**
     * Set only after a successful purchase, package purchase or watch request.
     */
    boolean hasResult = false;

    CountDownTimer hideTimer;

    SharedPreferences prefs, appPrefs;

    /**
     * serviceId and videoId build the local video key and are sent with the watch request.
     */
    String serviceId = "", userId = "", videoId = "";
    ServiceItem contentItem;
    PackageItem currentPurchase;

    /**
     * Each entry is {id, title, logo, status}, at the same index as its playlist item. The video
     * being watched sits at index 0.
     */
    ArrayList<String[]> contentLinks = new ArrayList<>();
    String contentTitle;
    ArrayList<VideoItem> playlist;
    /**
     * prepared decides whether bookmark responses save and whether the screen closes.
     */
    boolean autoPlayed = false, prepared = false;
    String castId = "";
    /**
     * Holds the purchased video after an unlock, but is reused as scratch while the playlist is
     * built.
     */
    VideoItem bookmark = new VideoItem();

    String accountId = "";
    double lastBufferTime = 0.0;
    boolean castActive = false;

    /**
     * Formatted into the pending and failed payment messages.
     */
    String amount = "", phoneNumber = "";
    String balance;

    // Handles the results of the server calls started from this screen.
    @Override
    public void onServerResponse(String action, int error, String response)
    {
        // Each branch matches the action name of one server task. An action none of them matches
        // is ignored.
        if (action.equals(MakeVodPurchaseTask.vodPurchaseAction))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK)
                {
                    if (!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);
                        if (!responseOBJ.isNull("status")) {
                            String status = responseOBJ.getString("status");
                            // A 200 response can still carry status "Failed". The server's msg is
                            // shown and nothing is stored. A body without "status" is ignored
                            // without any dialog.
                            if (status.equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseOBJ.getString("msg"));
                                return;
                            }

                            // The purchase is recorded locally by marking this video unlocked, and
                            // the stored row is then read back.
                            bookmark.id = videoId;
                            bookmark.serviceId = serviceId;
                            bookmark.status = "unlocked";

                            VideoDatabase videoDB = new VideoDatabase(this);
                            videoDB.open();

                            videoDB.updateVideoStatus(bookmark);
                            // The reloaded row replaces the in-memory bookmark, so the title and
                            // price passed to logPurchaseEvent come from the local database, not
                            // from the response. The key joins the video id and service id with an
                            // underscore, e.g. video "42" in service "7" gives "42_7".
                            bookmark = videoDB.getVideoById(bookmark.id + "_" + bookmark.serviceId);
                            Log.v("fffffff",bookmark.status+"  "+bookmark.title);
                            videoDB.close();

                            // When CountryIndex is not "1" the response must carry "balance" and
                            // "expires". If either is missing, getString throws and the outer
                            // catch only logs it. hasResult, the cast reset and ContentLinkTask
                            // are then skipped, even though the video is already stored as
                            // unlocked.
                            if (!AppConfig.CountryIndex.equals("1")) {
                                SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();

                                editor.putString("balance", responseOBJ.getString("balance"));
                                editor.putString("expirydate", responseOBJ.getString("expires"));

                                // apply() writes to disk in the background, but the new values can
                                // be read from the preferences at once.
                                editor.apply();
                            }
                            // hasResult marks that a purchase or watch request succeeded on this
                            // screen.
                            hasResult = true;

                            // Once the content is paid for, a pending cast id is cleared and the
                            // controls are shown again.
                            if (!castId.equals("")) {
                                castId = "";
                                controlsLayout.setVisibility(View.VISIBLE);
                            }

                            AppDialogs.logPurchaseEvent(this,bookmark.id,bookmark.title,accountId,"",prefs.getString("msisdn",""),bookmark.price);
                            // After the unlock, the content links are loaded again through
                            // ContentLinkTask.
                            new ContentLinkTask().execute("");
                        }
                    }
                } else if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                } else if (error == HttpURLConnection.HTTP_BAD_REQUEST || error == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    try {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                } else if (error == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    try {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_ACCEPTED) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            // payment_mode "1" selects the mobile-money wording, formatted with
                            // the amount and phoneNumber fields. Any other mode uses the airtime
                            // wording. A missing key throws and is only logged.
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, amount, phoneNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_GONE) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, amount), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_BAD_METHOD) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, amount), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                    try
                    {
                        // These lines overwrite the balance and contentTitle fields with the
                        // operator and country names from prefs before building the message. Later
                        // readers of either field see those values.
                        balance = prefs.getString(AppConfig.OperatorNameKey, "");
                        contentTitle = prefs.getString(AppConfig.CountryNameKey, "");

                        String message = AppDialogs.getNoBalanceMessage(this,contentTitle,balance);
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), message);
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else if (error == HttpURLConnection.HTTP_CONFLICT) {
                    try
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }else {
                    try
                    {
                        AppDialogs.showNotConnectedDialog(this);
                    }catch (Exception ex){ Log.v("Exception","" + ex.getMessage()); }
                }
            }catch (Exception ex) {
                // Any exception that escapes the branches, such as a malformed 200 body, is only
                // logged and the user sees no dialog.
                Log.v("Exception","" + ex.getMessage());
            }
        }
        else if (action.equals(RetrieveVideosOfServiceTask.taskName))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK)
                {
                    if (!response.equals("")) {
                        JSONObject jSONObjectInfo = new JSONObject(response);

                        if (!jSONObjectInfo.isNull("status")) {
                            if (jSONObjectInfo.getString("status").equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jSONObjectInfo.getString("msg"));
                                return;
                            }
                            // On success "msg" is an array of videos. With a "Failed" status it is
                            // a message string instead.
                            JSONArray result = jSONObjectInfo.getJSONArray("msg");
                            playlist = new ArrayList<>();

                            contentLinks.clear();
                            playlist.clear();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject item = result.getJSONObject(i);
                                // bookmark is reassigned for every item, so after the loop it
                                // holds the last video of the response rather than the one being
                                // watched. Code that reads bookmark afterwards gets that item.
                                bookmark = new VideoItem();
                                bookmark.id = item.getString("video_id");
                                bookmark.name = item.getString("video_name");
                                bookmark.title = item.getString("video_title");
                                bookmark.description = item.getString("video_description");
                                bookmark.videoDuration = item.getString("video_duration");
                                bookmark.logo = item.getString("logo");
                                bookmark.price = item.getString("video_price");
                                bookmark.status = item.getString("status");
                                bookmark.trailer = item.getString("video_trailer");
                                bookmark.isTrailer = item.getString("is_trailer");
                                bookmark.isHotNew = item.getString("is_hotnew");
                                bookmark.oldPrice = item.getString("old_video_price");
                                bookmark.favId = item.getString("fav_id");
                                bookmark.isFav = item.getString("is_fav");
                                bookmark.logoBig = item.getString("logo_big");
                                bookmark.rating = item.getString("rating");
                                bookmark.duration = item.getString("duration");
                                // pk_id, is_movie and is_bookmark are optional and keep
                                // VideoItem's defaults when absent or null. Every other key read
                                // above is required.
                                if (!item.isNull("pk_id")) {
                                    bookmark.pkId = item.getString("pk_id");
                                }
                                if (!item.isNull("is_movie")) {
                                    bookmark.isMovie = item.getString("is_movie");
                                }
                                if (!item.isNull("is_bookmark")) {
                                    bookmark.isBookmark = item.getString("is_bookmark");
                                }
                                bookmark.serviceId = serviceId;
                                // meta_data is itself a JSON string and is parsed a second time. A
                                // malformed value throws out of the loop to the catch below, as
                                // does any missing required key above. Both lists are then left
                                // partly filled, and neither the suggestion dialog nor finish()
                                // happens.
                                if (!item.isNull("meta_data")) {
                                    bookmark.metaData = item.getString("meta_data");
                                    JSONObject metaData = new JSONObject(bookmark.metaData);
                                    if (!metaData.isNull("writers")) {
                                        bookmark.writers = metaData.getString("writers");
                                        Log.v("writers", "" + bookmark.writers);
                                    }
                                    if (!metaData.isNull("release_date")) {
                                        bookmark.releaseDate = metaData.getString("release_date");
                                        Log.v("release_date", "" + bookmark.releaseDate);
                                    }
                                    if (!metaData.isNull("cast")) {
                                        bookmark.cast = metaData.getString("cast");
                                        Log.v("cast", "" + bookmark.cast);
                                    }
                                    if (!metaData.isNull("genres")) {
                                        bookmark.genres = metaData.getString("genres");
                                        Log.v("genres", "" + bookmark.genres);
                                    }
                                    if (!metaData.isNull("vote_average")) {
                                        bookmark.voteAverage = metaData.getString("vote_average");
                                        Log.v("vote_average", "" + bookmark.voteAverage);
                                    }
                                    if (!metaData.isNull("directors")) {
                                        bookmark.directors = metaData.getString("directors");
                                        Log.v("directors", "" + bookmark.directors);
                                    }
                                }
                                // Trailers (is_trailer other than "0") are dropped. The video
                                // being watched is moved to the front and relabelled "Replay
                                // Video": for a response A, B, C where B is playing, both lists
                                // become B, A, C. contentLinks and playlist are filled in step and
                                // must stay index-aligned.
                                if (bookmark.isTrailer.equals("0")) {
                                    if (!bookmark.id.equals(videoId)) {
                                        contentLinks.add(new String[]{bookmark.id, bookmark.title, bookmark.logo, bookmark.status});
                                        playlist.add(bookmark);
                                    } else {
                                        contentLinks.add(0, new String[]{bookmark.id, "Replay Video", bookmark.logo, bookmark.status});
                                        playlist.add(0, bookmark);
                                    }
                                }
                                // autoPlayed is reset whenever the response holds at least one
                                // item.
                                autoPlayed = false;
                            }

                            // contentItem must be set by now. With suggestNext "1" the suggestion
                            // dialog is shown, and the pending hideTimer is cancelled and dropped
                            // so it cannot act on the controls after they are hidden. Any other
                            // value closes the screen.
                            if (contentItem.suggestNext.equals("1")) {
                                showSuggestionDialog();
                                if(hideTimer!=null){
                                    hideTimer.cancel();
                                    hideTimer=null;
                                }
                                playerView.hideController();
                                controlsLayout.setVisibility(View.GONE);
                            } else {
                                finish();
                            }
                        }
                    }
                }else {
                    // Error bodies for this call are read from "result" and "message", unlike the
                    // "msg" key used on success. An empty body shows nothing.
                    if(!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);
                        String result = responseOBJ.getString("result");
                        String message = responseOBJ.getString("message");
                        AppDialogs.showInfoDialog(this, result, message);
                    }
                }
            }catch (Exception ex)
            {
                Log.v("Ex retrieve videos",ex.getStackTrace()+" -- "+ex.getMessage());
            }
        }
        else if (action.equals(SaveBookmarkTask.saveBookmarkName)) {
            try {
                if (player != null) {
                    // The response body and status code are ignored here. The bookmark is saved
                    // either way, and the screen is finished only when the player was prepared or
                    // playback has ended.
                    if (!prepared && player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                        saveBookmark();
                    } else {
                        saveBookmark();

                        finish();
                    }
                }
            }
            catch (Exception exception)
            {
                Log.v("SaveVideoBookmark call",""+exception.getMessage());
            }
        }
        else if (action.equals(SaveBookmarkTask.saveBookmarkSuggestionName)) {
            try {
                // This variant saves only for a prepared player and never closes the screen.
                if (player != null && prepared) {
                    saveBookmark();
                }
            }catch (Exception ex) {
                Log.v("SaveVideoBookmark Ex", "" + ex.getMessage());
            }
        }else if (action.equals(PackagePurchaseTask.operationName))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK)
                {
                    if(!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);
                        if (!responseOBJ.isNull("status")) {
                            if (responseOBJ.getString("status").equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseOBJ.getString("msg"));
                                return;
                            }

                            VodPackageDao packageDb = new VodPackageDao(this);
                            VodPackageTypeDao packageTypeDb = new VodPackageTypeDao(this);
                            packageDb.open();
                            packageTypeDb.open();
                            // The server's list replaces all purchased packages and custom package
                            // types. Both tables are emptied first and then refilled from "msg",
                            // so a response without "msg" leaves them empty.
                            packageTypeDb.deleteCustomPackageTypes();
                            packageDb.deletePurchasedPackages();

                            String packageUserId = "";

                            String price = "";
                            String duration = "";
                            String orderId = "";
                            // Only the package whose orderid_fk equals this order id supplies
                            // packageUserId, price and duration for WatchVodTask, and it also
                            // overwrites userId. If none matches, all three are sent as empty
                            // strings.
                            if(!responseOBJ.isNull("orderid")){
                                orderId = responseOBJ.getString("orderid");
                            }
                            if (!responseOBJ.isNull("msg")) {
                                JSONArray packagesArray = responseOBJ.getJSONArray("msg");
                                for (int i = 0; i < packagesArray.length(); i++) {
                                    // Each package is parsed in its own try, so a bad entry,
                                    // including a failed name lookup, skips only that package. The
                                    // package row is inserted before its types, so a failure in
                                    // the types array leaves the package stored with only the
                                    // types read so far.
                                    try {
                                        JSONObject item = packagesArray.getJSONObject(i);

                                        PackageItem purchaseItem = new PackageItem();

                                        purchaseItem.packageId = item.getString("pkg_id_fk");
                                        purchaseItem.packageUserId = item.getString("pkg_usr_id");
                                        purchaseItem.price = item.getString("pkg_usr_price");
                                        purchaseItem.orderId = item.getString("orderid_fk");

                                        VodPackageDao vodDB = new VodPackageDao(this);
                                        vodDB.open();
                                        // The display name comes from the local package catalogue,
                                        // not from the response. A second DAO instance does the
                                        // lookup while packageDb stays open.
                                        PackageItem vodItem = vodDB.getPackageById(purchaseItem.packageId);
                                        vodDB.close();
                                        purchaseItem.name = vodItem.name;
                                        purchaseItem.purchased = "1";
                                        if (!item.isNull("pkg_usr_created")) {
                                            purchaseItem.created = item.getString("pkg_usr_created");
                                        }

                                        purchaseItem.duration = item.getString("pkg_usr_duration");
                                        purchaseItem.isRenew = item.getString("is_renew");
                                        // A missing or null one_time is stored as "0".
                                        if (!item.isNull("one_time")) {
                                            purchaseItem.oneTime = item.getString("one_time");
                                        } else {
                                            purchaseItem.oneTime = "0";
                                        }


                                        if(orderId.equals(purchaseItem.orderId)){
                                            userId = purchaseItem.packageUserId;
                                            packageUserId = purchaseItem.packageUserId;
                                            price = purchaseItem.price;
                                            duration = purchaseItem.duration;
                                        }
                                        packageDb.insertPackage(purchaseItem);

                                        JSONArray typesArray = item.getJSONArray("types");
                                        for (int j = 0; j < typesArray.length(); j++) {
                                            JSONObject item1 = typesArray.getJSONObject(j);
                                            PackageType typeItem = new PackageType();
                                            typeItem.packageId = purchaseItem.packageId;
                                            typeItem.packageUserId = purchaseItem.packageUserId;
                                            typeItem.videoTypeId = item1.getString("usr_video_type_id");
                                            typeItem.remaining = item1.getString("usr_type_remaining");
                                            typeItem.quantity = item1.getString("usr_type_quantity");

                                            packageTypeDb.insertPackageType(typeItem);
                                        }
                                    } catch (Exception exception) {
                                        Log.v("SQLITE INSERT Packages", exception.getMessage());
                                    }
                                }
                            }

                            packageTypeDb.close();
                            packageDb.close();
                            hasResult = true;
                            if (!castId.equals("")) {
                                castId = "";
                                controlsLayout.setVisibility(View.VISIBLE);
                            }

                            // currentPurchase must be set before the purchase is started. It is
                            // the item logged here, not a package parsed from this response.
                            AppDialogs.logPurchaseEvent(this,currentPurchase.packageId,currentPurchase.name,accountId,"",prefs.getString("msisdn",""),currentPurchase.price);
                            // The purchase is followed by a watch request for the same video. Its
                            // response arrives in the WatchVodTask branch below, which rebuilds
                            // the packages and loads the content links.
                            WatchVodTask watchTask = new WatchVodTask(this,this);
                            watchTask.execute(new String[][]{{"pkg_usr_id_fk",packageUserId},{"pkg_price",price},{"pkg_duration",duration},{"video_id",videoId},{"service_id",serviceId}});
                        }
                    }
                } else if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_BAD_REQUEST || error == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    try {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    try {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_ACCEPTED) {
                    // These two statuses parse the body without checking that it is empty. An
                    // empty body throws, the inner catch logs it, and no dialog appears.
                    try {
                        JSONObject responseOBJ = new JSONObject(response);
                        String mode = responseOBJ.getString("payment_mode");
                        if (mode.equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, amount, phoneNumber), "", true);
                        } else {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_GONE) {
                    try {
                        JSONObject responseOBJ = new JSONObject(response);
                        String mode = responseOBJ.getString("payment_mode");
                        if (mode.equals("1")) {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, amount), "", true);
                        } else {
                            AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_BAD_METHOD) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, amount), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                    try
                    {
                        balance = prefs.getString(AppConfig.OperatorNameKey, "");
                        contentTitle = prefs.getString(AppConfig.CountryNameKey, "");
                        String message = AppDialogs.getNoBalanceMessage(this,contentTitle,balance);
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), message);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_CONFLICT) {
                    try
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }else {
                    try
                    {
                        AppDialogs.showNotConnectedDialog(this);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase Ex", "Error!", ex); }
                }
            }catch (Exception e)
            {
                Log.e("ServiceVODPurchase Ex", "Error!", e);
            }
        }else if (action.equals(WatchVodTask.WATCH_VOD_NAME))
        {
            try {
                if (error == HttpURLConnection.HTTP_OK) {
                    if(!response.equals("")) {
                        JSONObject responseOBJ = new JSONObject(response);

                        if (!responseOBJ.isNull("status")) {
                            String status = responseOBJ.getString("status");
                            if (status.equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), responseOBJ.getString("msg"));
                                return;
                            }

                            VodPackageDao packageDb = new VodPackageDao(this);
                            VodPackageTypeDao packageTypeDb = new VodPackageTypeDao(this);
                            ChannelDatabase2 channelDB = new ChannelDatabase2(this);
                            packageDb.open();
                            packageTypeDb.open();
                            channelDB.open();
                            // Favorites are cleared together with packages and types. All three
                            // are rebuilt from the response, and favorites come only from packages
                            // that carry a "VOD" array.
                            packageTypeDb.deleteCustomPackageTypes();
                            packageDb.deletePurchasedPackages();
                            channelDB.clearFavorites();

                            if (!responseOBJ.isNull("msg")) {
                                JSONArray packagesArray = responseOBJ.getJSONArray("msg");
                                for (int i = 0; i < packagesArray.length(); i++) {
                                    try {
                                        JSONObject item = packagesArray.getJSONObject(i);

                                        PackageItem purchaseItem = new PackageItem();

                                        purchaseItem.packageId = item.getString("pkg_id_fk");
                                        purchaseItem.packageUserId = item.getString("pkg_usr_id");
                                        purchaseItem.price = item.getString("pkg_usr_price");

                                        VodPackageDao vodDB = new VodPackageDao(this);
                                        vodDB.open();
                                        PackageItem vodItem = vodDB.getPackageById(purchaseItem.packageId);
                                        vodDB.close();
                                        purchaseItem.name = vodItem.name;
                                        purchaseItem.purchased = "1";
                                        if (!item.isNull("pkg_usr_created")) {
                                            purchaseItem.created = item.getString("pkg_usr_created");
                                        }

                                        purchaseItem.duration = item.getString("pkg_usr_duration");
                                        purchaseItem.isRenew = item.getString("is_renew");
                                        if (!item.isNull("one_time")) {
                                            purchaseItem.oneTime = item.getString("one_time");
                                        } else {
                                            purchaseItem.oneTime = "0";
                                        }


                                        packageDb.insertPackage(purchaseItem);

                                        JSONArray typesArray = item.getJSONArray("types");
                                        for (int j = 0; j < typesArray.length(); j++) {
                                            JSONObject item1 = typesArray.getJSONObject(j);
                                            PackageType typeItem = new PackageType();
                                            typeItem.packageId = purchaseItem.packageId;
                                            typeItem.packageUserId = purchaseItem.packageUserId;
                                            typeItem.videoTypeId = item1.getString("usr_video_type_id");
                                            typeItem.remaining = item1.getString("usr_type_remaining");
                                            typeItem.quantity = item1.getString("usr_type_quantity");

                                            packageTypeDb.insertPackageType(typeItem);
                                        }

                                        // has() is also true for an explicit null. In that case
                                        // getJSONArray throws, and the rest of this package is
                                        // skipped after its row and types are already stored.
                                        if (item.has("VOD")) {
                                            JSONArray vodChannels = item.getJSONArray("VOD");
                                            for (int ch = 0; ch < vodChannels.length(); ch++) {
                                                JSONObject chItem = vodChannels.getJSONObject(ch);

                                                FavoriteEntry favoriteItem = new FavoriteEntry();
                                                favoriteItem.packageUserId = purchaseItem.packageUserId;
                                                favoriteItem.videoId = chItem.getString("video_id_fk");

                                                channelDB.insertFavorite(favoriteItem);
                                            }
                                        }
                                    } catch (Exception exception) {
                                        Log.v("SQLITE INSERT Packages", "" + exception.getMessage());
                                    }
                                }
                            }
                            packageTypeDb.close();
                            packageDb.close();
                            channelDB.close();
                            hasResult = true;
                            castId = "";

                            new ContentLinkTask().execute("");
                        }
                    }
                } else if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_BAD_REQUEST || error == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    try {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                } else if (error == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    try {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_ACCEPTED) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, amount, phoneNumber), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_GONE) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, amount), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("ServiceVODPurchase EX", "Error!", ex);
                    }
                }else if (error == HttpURLConnection.HTTP_BAD_METHOD) {
                    try {
                        if (!response.equals("")) {
                            JSONObject responseOBJ = new JSONObject(response);
                            String mode = responseOBJ.getString("payment_mode");
                            if (mode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, amount), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    }catch (Exception ex){
                        Log.e("ServiceVODPurchase EX", "Error!", ex);
                    }
                }else if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                    try
                    {
                        balance = prefs.getString(AppConfig.OperatorNameKey, "");
                        contentTitle = prefs.getString(AppConfig.CountryNameKey, "");
                        String message = AppDialogs.getNoBalanceMessage(this,contentTitle,balance);
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), message);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else if (error == HttpURLConnection.HTTP_CONFLICT) {
                    try
                    {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }else {
                    try
                    {
                        AppDialogs.showNotConnectedDialog(this);
                    }catch (Exception ex){ Log.e("ServiceVODPurchase EX", "Error!", ex); }
                }
            }catch (Exception exception){
                Log.e("ServiceVODPurchase EX", "Error!", exception);
            }
        }
    }

}
