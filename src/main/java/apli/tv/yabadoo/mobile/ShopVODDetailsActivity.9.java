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
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.ChannelLoadTask;
import apli.tv.yabadoo.servercalls.ChannelPreviewTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.GetVideosOfServiceTask;
import apli.tv.yabadoo.servercalls.MakeVodPurchaseTask;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SendPackageGiftTask;
import apli.tv.yabadoo.servercalls.SendServiceGiftTask;
import apli.tv.yabadoo.servercalls.SendServiceVodGiftTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import apli.tv.yabadoo.servercalls.VideoDetailsTask;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import helpers.ActivityHelper;
import java.util.ArrayList;
import model.Episode;
import model.FavoriteEntry;
import model.PackageItem;
import model.PackageType;
import model.ServiceItem;
import model.ServicePrice;
import model.VideoItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the ResponseListener handed to its server-call tasks, as in the WatchVodTask
 * call in the package branch. Every reply therefore comes back through onResponse on this object
 * and works directly on its views and fields, with no separate result object passed between
 * requests.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {

    TextView titleView,genreText,priceView,descriptionView,balanceText,durationView;
    TextView serviceTitleView,durationText2;
    ImageView backdropImage, coverImage, executingImage;
    ImageView iconView, logoView;
    ImageButton shareButton,buyButton;
    ImageButton shareButton2;
    ImageButton playButton;
    ImageButton favButton;
    ImageButton backButton, backButton2;
    RelativeLayout contentLayout;
    LinearLayout VodMayAlsoLike ;
    /**
     * Holds the intent extras of this screen. The related-videos error path calls containsKey on
     * it, so it must be non-null before a GetVideosOfServiceTask reply with a non-200 code
     * arrives.
     */
    Bundle extras;
    /**
     * Holds the app preferences. They supply the stored msisdn passed to every purchase event, the
     * two values used in the no-balance message and the notification counter, so the field must be
     * assigned before any reply that reads it.
     */
    SharedPreferences preferences;
    /**
     * Holds the price plan the user picked. The service purchase and service gift success paths
     * pass its balance to logPurchaseEvent as the price, so a plan must be selected before either
     * request is sent.
     */
    ServicePrice selectedPlan;
    /**
     * Holds the package the user picked. Its id, name and price feed logPurchaseEvent after a
     * package purchase or a package gift succeeds, so it must be set before those requests go out.
     */
    PackageItem selectedPackage;
    MayAlsoLikeAdapter episodesAdapter;
    PricesDurationAdapter episodeItem;
    SubscriptionManager detailsLayout;
    /**
     * While this is 0, purchase and watch replies hand playback to the Cast session when one
     * exists. The watch branch sets it to -1 when looking up the Cast context throws, and every
     * later reply then skips the cast check and plays locally.
     */
    int castState;
    int selectedIndex2;

    AlertDialog dialog;

    String serviceName;
    String pendingVideoId ;
    /**
     * Filled from two preference keys just before the no-balance dialog is shown, then passed to
     * getNoBalanceMessage with cachedCurrency first and cachedBalance second.
     */
    String cachedBalance;
    String cachedCurrency;
    ArrayList<PackageItem> packageList = new ArrayList<>();
    Boolean previewSuccessMode = Boolean.FALSE;
    /**
     * Identifies the service the shown video belongs to. Together with videoId it forms the local
     * video key videoId + "_" + serviceId, so videoId "42" and serviceId "7" give "42_7". It also
     * scopes the related-videos refresh and is sent with WatchVodTask.
     */
    String serviceId = "";
    /**
     * Id of the shown video. The details reply overwrites it with the server's video_id, and the
     * favorite branches combine it with serviceId to build the key of the row they update and
     * re-read.
     */
    String videoId = "";
    String autoShare = "";
    /**
     * Holds the current video record and is replaced often: by the table row after a lookup, by a
     * bare item that carries only status, isHotNew and serviceId after a service purchase, and by
     * a favorite-only item before the favorite branches re-read the row. Any code that reads its
     * title, logo, id or price depends on which of these was assigned last.
     */
    VideoItem videoInfo = new VideoItem();
    /**
     * Service record whose isPpv, isMovie, serviceId and serviceName drive the preview routing and
     * the service purchase events. It is never assigned inside onResponse, so it must be filled
     * before a preview or service-purchase reply arrives.
     */
    ServiceItem userInfo = new ServiceItem();
    /**
     * Set true once playback is allowed. That happens after a video, service, package or watch
     * success, after a 409 reply to a single-video purchase, and when the details reply shows the
     * video unlocked while the service has no prices. Nothing in onResponse sets it back to false.
     */
    boolean active = false;
    /**
     * Set true next to every successful purchase or watch reply, and on the 409 paths of the video
     * and service purchases, just before playback or a redraw. onResponse never clears it.
     */
    boolean isLoading = false;
    boolean isFavorite = false;
    String notificationAction = "";
    /**
     * The content-info reply passes this value to NotificationDao.markReadById, so there it is
     * used as the id of the notification to mark as read.
     */
    String languageCode = "";
    /**
     * Mirrors the videos of the same service from the latest GetVideosOfServiceTask reply. It is
     * cleared only when that reply has code 200, so an error reply keeps the previous list on
     * screen.
     */
    ArrayList<VideoItem> relatedVideos = new ArrayList<>();
    boolean firstStart = true;
    /**
     * Becomes 1 whenever an add-favorite reply arrives and 2 whenever a remove-favorite reply
     * arrives. It is set before the code is checked, so it records which favorite request answered
     * last even when that request failed.
     */
    int previewState = 0;
    /**
     * Both lists are filled by the preview branch from the local package table for the service's
     * isMovie value. selectedPackages holds the purchased packages of that type and
     * availablePackages those that getPurchasedPackagesWithQuantity returns. Their sizes choose
     * between using a package, listing owned plans and offering a purchase.
     */
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    /**
     * Holds the pkg_usr_id of the package whose orderid_fk matches the orderid of the last package
     * purchase reply. It keeps its earlier value when no package in the reply matches.
     */
    String packageUserId = "";
    /**
     * Passed to logPurchaseEvent right after the item name in every success path, next to the
     * msisdn read from preferences.
     */
    String msisdn = "";
    /**
     * When true, the next preview reply that does not allow a preview only refreshes the package
     * lists and the favorite state and clears this flag. No purchase or plan dialog opens on that
     * reply.
     */
    boolean isFirstLoad = false;
    String shareText = "";
    /**
     * Copied from service_id_fk in the details reply and forwarded to the preview player as the
     * ParentServiceID extra.
     */
    String parentServiceId = "";
    /**
     * Number and network inserted into the mobile-money pending, failure and already-pending
     * messages. The failure and already-pending texts use only the number. Both values must be set
     * before a purchase request is sent.
     */
    String mobileMoneyNumber = "";
    String mobileMoneyNetwork = "";

    @Override
    public void onResponse(String tag, int code, String response)
    {
        // Handles the playlist reply. It finds a stream url and, when a Cast session with a media
        // client exists, sends it to the receiver. With no Cast session the branch ends without
        // playing anything and without a message.
        if (tag.equals(ChannelLoadTask.taskName)) {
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
                                ChannelUtils.showNoPurchasedEpisodesDialog(ShopVODDetailsActivity.this);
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
                                episode.videoName = media.getString("video_name");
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
                                            .setContentType("videos/mp4")
                                            .setMetadata(mediaMetadata).build();

                                    // The listener opens the expanded controls on every status
                                    // update the media client reports after registration. It is
                                    // registered again on each cast load and is not removed in
                                    // onResponse, so each load adds one more listener.
                                    remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                        @Override
                                        public void onStatusUpdated() {

                                            super.onStatusUpdated();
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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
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
                                    ChannelUtils.logPurchaseEvent(this, videoId, videoInfo.videoTitle, msisdn, "", preferences.getString("msisdn", ""), videoInfo.videoPrice);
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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        // The 202, 410 and 405 bodies carry payment_mode. "1" picks the
                        // mobile-money text filled with mobileMoneyNumber, and for 202 also
                        // mobileMoneyNetwork; any other value picks the airtime text. An empty
                        // body shows nothing, and a missing payment_mode throws into the catch.
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        // Both values are read from preferences at reply time, not at request
                        // time, so the message uses whatever those keys hold when the reply
                        // arrives.
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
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
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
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
                                    // The event uses the service name from userInfo and
                                    // selectedPlan.balance as the price, so a plan must have been
                                    // picked before the service purchase was sent.
                                    ChannelUtils.logPurchaseEvent(this, serviceId, userInfo.serviceName, msisdn, "", preferences.getString("msisdn", ""), selectedPlan.balance);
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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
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
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                ChannelUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.packageName, msisdn, "", preferences.getString("msisdn", ""), selectedPackage.price);

                                ChannelUtils.showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));

                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
                    }
                    else if(code == 409)
                    {
                        // Gift replies answer 409 with the gift-already-owned dialog. Code 406
                        // shows the not-operator-number dialog, a code the purchase branches send
                        // to the not-connected dialog instead.
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                    }
                    else if(code == 406)
                    {
                        ChannelUtils.showNotOperatorNumberDialog(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {

                                // A successful video gift logs the video id, title and price and
                                // shows the gift-sent dialog. Like the other gift branches, it
                                // writes nothing to the local tables.
                                ChannelUtils.logPurchaseEvent(this, videoId, videoInfo.videoTitle, msisdn, "", preferences.getString("msisdn", ""), videoInfo.videoPrice);

                                ChannelUtils.showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));
                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
                    }
                    else if(code == 409)
                    {
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                    }
                    else if(code == 406)
                    {
                        ChannelUtils.showNotOperatorNumberDialog(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
                            }
                            else
                            {
                                // The service gift success path also reads selectedPlan.balance,
                                // so a plan must be selected before a service gift is sent, just
                                // as for a purchase.
                                ChannelUtils.logPurchaseEvent(this, serviceId, userInfo.serviceName, msisdn, "", preferences.getString("msisdn", ""), selectedPlan.balance);
                                ChannelUtils.showInfoDialog(this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));

                            }
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
                    }
                    else if(code == 409)
                    {
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                    }
                    else if(code == 406)
                    {
                        ChannelUtils.showNotOperatorNumberDialog(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (final Exception ex)
            {
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if(tag.equals(VideoDetailsTask.requestName))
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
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
                                serviceItem.serviceName = service.getString("service_name");
                                serviceItem.serviceDescription = service.getString("service_description");
                                serviceItem.serviceType = service.getString("service_type");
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

                                serviceItem.label = "";

                                serviceItem.isMovie = service.getString("is_movie");
                                serviceItem.isOwnership = service.getString("is_ownership");
                                serviceItem.parentServiceId = service.getString("service_id_fk");
                                // Copied to the field here so the preview branch can forward it to
                                // the player later, even though serviceItem itself is local to
                                // this branch.
                                parentServiceId = serviceItem.parentServiceId;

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
                                    serviceItem.loadedFromDetails = "1";
                                    serviceDatabase.insertService(serviceItem);
                                }
                                serviceDatabase.getServiceById(serviceItem.serviceId);

                                // deletePrices runs before the inserts, so old price rows are not
                                // kept next to the new ones. An empty prices array leaves only the
                                // delete. prices itself is required and throws when absent.
                                JSONArray prices = service.getJSONArray("prices");
                                priceDB.deletePrices(serviceItem.serviceId);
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

                                vidItem.videoPrice = video.getString("video_price");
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
                                    vidItem.loadedFromDetails = "1";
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
                        ChannelUtils.showTutorialDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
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
                                    videoItem.videoPrice = d.getString("video_price");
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

                                    videoItem.loadedFromDetails = "0";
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
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.please_try_again_later));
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
                previewState = 1;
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
                            isFavorite = true;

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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 105)
                    {
                        // Code 105 calls showConnectionError, while any code not listed falls to
                        // the not-connected dialog.
                        showConnectionError(ShopVODDetailsActivity.this);
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                previewState = 2;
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
                            isFavorite = true;
                            videoDatabase.close();

                            favButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.fav_empty));
                        }
                    }
                }
                else
                {
                    if(code == 401)
                    {
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 105)
                    {
                        showConnectionError(ShopVODDetailsActivity.this);
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                            notificationDB.markReadById(languageCode);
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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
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
                                            packageItem.packageId = pack.getString("pkg_id_fk");
                                            packageItem.packageUserId = pack.getString("pkg_usr_id");
                                            packageItem.price = pack.getString("pkg_usr_price");
                                            packageItem.orderId = pack.getString("orderid_fk");

                                            // The package name comes from the row already stored
                                            // under pkg_id_fk, read through a second DAO. pack2 is
                                            // used without a null check, so a null result makes
                                            // this entry throw and be skipped.
                                            VodPackageDao packageDao2 = new VodPackageDao(ShopVODDetailsActivity.this);
                                            packageDao2.open();
                                            PackageItem pack2 = packageDao2.getPackageById(packageItem.packageId);
                                            packageDao2.close();
                                            packageItem.packageName = pack2.packageName;

                                            packageItem.isPurchased = "1";
                                            if(!pack.isNull("pkg_usr_created"))
                                            {
                                                packageItem.createdAt = pack.getString("pkg_usr_created");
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
                                                packageType.packageId = packageItem.packageId;
                                                packageType.packageUserId = packageItem.packageUserId;
                                                packageType.videoTypeId = ty.getString("usr_video_type_id");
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
                                ChannelUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.packageName, msisdn, "", preferences.getString("msisdn", ""), selectedPackage.price);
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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
                    }
                    else if(code == 409)
                    {
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), jsonObject.getString("msg"));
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
                                db2.clearEntries();
                                if(!jsonObject.isNull("msg"))
                                {
                                    JSONArray packages = jsonObject.getJSONArray("msg");
                                    for(int i=0;i<packages.length();i++)
                                    {
                                        try
                                        {
                                            JSONObject pack = packages.getJSONObject(i);
                                            PackageItem packageItem = new PackageItem();
                                            packageItem.packageId = pack.getString("pkg_id_fk");
                                            packageItem.packageUserId = pack.getString("pkg_usr_id");
                                            packageItem.price = pack.getString("pkg_usr_price");

                                            VodPackageDao packageDao2 = new VodPackageDao(ShopVODDetailsActivity.this);
                                            packageDao2.open();
                                            PackageItem pack2 = packageDao2.getPackageById(packageItem.packageId);
                                            packageDao2.close();
                                            packageItem.packageName = pack2.packageName;

                                            packageItem.isPurchased = "1";
                                            if(!pack.isNull("pkg_usr_created"))
                                            {
                                                packageItem.createdAt = pack.getString("pkg_usr_created");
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
                                                packageType.packageId = packageItem.packageId;
                                                packageType.packageUserId = packageItem.packageUserId;
                                                packageType.videoTypeId = ty.getString("usr_video_type_id");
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
                                                    db2.insertFavoriteEntry(favorite);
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
                                boolean networkAvailable = ChannelUtils.isNetworkAvailable(ShopVODDetailsActivity.this);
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
                        ChannelUtils.showLogoutDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if(code == 408)
                    {
                        ChannelUtils.showInfoDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    }
                    else if(code == 202)
                    {
                        if(!response.equals(""))
                        {
                            JSONObject transaction = new JSONObject(response);
                            if(transaction.getString("payment_mode").equals("1"))
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, mobileMoneyNetwork), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", false);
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
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", false);
                            }
                            else
                            {
                                ChannelUtils.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                            }
                        }
                    }
                    else if(code == 403)
                    {
                        cachedBalance = preferences.getString(AppConfig.OperatorNameKey, "");
                        cachedCurrency = preferences.getString(AppConfig.CountryNameKey, "");

                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(this, cachedCurrency, cachedBalance));
                    }
                    else if(code == 409)
                    {
                        ChannelUtils.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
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
                                if(userInfo.isPpv.equals("1"))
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
                                intent.putExtra("serviceid", userInfo.serviceId);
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
                                selectedPackages = packageDB.getPurchasedPackagesByType(userInfo.isMovie);
                                availablePackages = packageDB.getPurchasedPackagesWithQuantity(userInfo.isMovie);
                                packageDB.close();

                                // Favorite state is reloaded on every reply that does not allow a
                                // preview, including the first load.
                                loadFavoriteState();

                                if(isFirstLoad)
                                {
                                    isFirstLoad = false;
                                }
                                else
                                {
                                    // With two purchased packages of this type and one left in
                                    // availablePackages, purchaseSelectedPackage runs. With
                                    // purchased packages but an empty availablePackages,
                                    // showPurchasedPlanDialog runs. With no purchased package, a
                                    // purchase dialog opens. The two isPpv branches differ only in
                                    // which showPurchaseDialog form they call.
                                    if(userInfo.isPpv.equals("1"))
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
                        ChannelUtils.showTutorialDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                    }
                    else if(code == 400 || code == 500)
                    {
                        ChannelUtils.showInfoMessageDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        ChannelUtils.showNotConnectedDialog(ShopVODDetailsActivity.this);
                    }

                }
            }
            catch (Exception ex)
            {
                Log.e("Exception", "Error!", ex);
            }
        }
    }
}
