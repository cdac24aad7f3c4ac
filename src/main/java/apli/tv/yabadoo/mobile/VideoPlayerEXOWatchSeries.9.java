package apli.tv.yabadoo.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.servercalls.ChannelLoadTask;
import apli.tv.yabadoo.servercalls.SaveBookmarkTask;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import apli.tv.yabadoo.swipe.SwipeDetector;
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import models.FavoriteEntry;
import models.VideoItem;
import models.Episode;
import models.PackageItem;
import models.PackageType;
import models.PlaylistItem;
import models.BundleItem;
import models.BundlePrice;
import models.ServicePrice;
import models.ServiceItem;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Series player screen. ExoPlayer plays the episodes locally, and the screen can hand playback to
 * a Cast receiver. Every server call made here reports back through onResponse, which also handles
 * the follow-up for bundle, service and package purchases.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements
        PlaybackControlView.VisibilityListener,
        ExoPlayer.EventListener,
        SimpleExoPlayer.VideoListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        MetadataRenderer.Output, ServerCallListener, SurfaceHolder.Callback, SwipeListener, PlaybackStateListener, CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface {

    public static boolean isStreamFlagS;
    ImageView loadingAnimation;
    SharedPreferences prefPlayback;
    ArrayAdapter<String> adapter2;
    SwipeDetector swipeDetector;
    TextView titleView;
    LinearLayout loadingOverlay;
    ImageView hdBadge;
    Button backButton;
    Button selectChannel;
    Button selectPackage;
    String currentUrl;
    String contentType;
    SharedPreferences prefs;
    String pendingData;
    PackageGridAdapter adp;
    private Locale locale;
    private AsyncTask loadTask;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    PackagesGridAdapter packGridAdp;
    int mode;
    ServicePrice episodeInfo;
    PackageItem selectedPackage;
    private boolean inErrorState;
    BundlePrice channelInfo;
    private String accessToken;
    String balanceAmount;
    private CastManager castController;
    String sessionId;
    MediaInfo mediaInfo;
    int castMode;
    ImageView fullscreenIcon;
    ImageView imageView;
    ArrayList<PackageItem> channelItems = new ArrayList<PackageItem>();
    /**
     * -1 means no episode has been chosen yet. The playlist load then falls back to index 0.
     */
    int currentIndex = -1;
    ArrayList<String> channelNames = new ArrayList<String>();
    boolean isLoading = false;
    ArrayList<Episode> episodes = new ArrayList<Episode>();
    String serviceId = "";
    String videoId = "";
    boolean autoPlay = false;
    private Boolean playWhenReady = true;
    /**
     * Must stay non-null, because it is unboxed at every "> 0" check before seeking.
     */
    Long resumePosition = Long.valueOf("0");
    boolean isActive = false;
    ServiceItem dataCache = new ServiceItem();
    boolean controlsHidden = false;
    /**
     * A non-empty value sends purchase responses down the unlock-and-reload path. It is cleared
     * after each successful purchase.
     */
    String bundleId = "";
    String selectedBundleId = "";
    boolean isAdPlaying = false;
    String accountId = "";
    String videoName = "";
    ArrayList<PackageType> packageTypes = new ArrayList<PackageType>();
    String currency = "";
    String parentServiceId = "";
    String castStatus = "";
    String codecName = "";
    String channelDetailA = "";
    String channelDetailB = "";

    @Override
    public void onResponse(String responseName, int statusCode, String responseBody) {
        if (responseName.equals(ChannelLoadTask.taskName)) {
            // The loading animation is shown for every channel-load response, errors included, and
            // this method never hides it.
            loadingAnimation.setVisibility(View.VISIBLE);
            if (statusCode == 200) {
                try {
                    // An empty body, or one whose "status" is null, leaves the current playlist
                    // and player untouched. A missing "playlist" array throws and is logged below.
                    if (!responseBody.equals("")) {
                        JSONObject channels = new JSONObject(responseBody);

                        if (!channels.isNull("status")) {
                            JSONArray jArr = channels.getJSONArray("playlist");
                            // Both lists are cleared together so that channelNames.get(i) always
                            // labels episodes.get(i).
                            episodes.clear();
                            channelNames.clear();
                            prefPlayback = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
                            releasePlayer();
                            if (jArr.length() != 0) {
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObject = jArr.getJSONObject(i);
                                    Episode episode = new Episode();
                                    episode.videoId = jObject.getString("video_id");
                                    episode.videoName = jObject.getString("video_name");
                                    episode.url = jObject.getString("url");

                                    if (!jObject.isNull("bookmark")) {
                                        episode.bookmark = jObject.getString("bookmark");
                                    }
                                    episodes.add(episode);
                                    // Labels are 1-based. For example, the third episode named
                                    // "Pilot" becomes "3 - Pilot".
                                    channelNames.add((i + 1) + " - " + episodes.get(i).videoName);

                                    // A non-empty codecName switches the match key from videoId to
                                    // castStatus. With duplicate ids the last match wins. With no
                                    // match, currentIndex keeps the value it held before this
                                    // load, and only -1 falls back to the first episode.
                                    if (!codecName.equals("")) {
                                        if (episode.videoId.equals(castStatus)) {
                                            currentIndex = i;
                                        }
                                    } else {
                                        if (episode.videoId.equals(videoId)) {
                                            currentIndex = i;
                                        }
                                    }
                                }
                                if (currentIndex == -1) {
                                    currentIndex = 0;
                                }

                                // A bookmark that is not a whole number throws
                                // NumberFormatException, which is caught below, and no playback is
                                // started.
                                if (!episodes.get(currentIndex).bookmark.equals("")) {
                                    Long time = Long.parseLong(episodes.get(currentIndex).bookmark);
                                    playChannelAt(currentIndex, time);
                                } else {
                                    releasePlayer();
                                    if (player == null) {
                                        // When AppConfig.DisabledValue is "1", local playback is
                                        // skipped while a cast session is active. Otherwise local
                                        // playback always starts here.
                                        if (AppConfig.DisabledValue.equals("1")) {
                                            if (!isCastSessionActive()) {
                                                preparePlayback(episodes.get(currentIndex).url);
                                            }
                                        } else {
                                            preparePlayback(episodes.get(currentIndex).url);
                                        }
                                    } else {
                                        preparePlayback(episodes.get(currentIndex).url);
                                    }
                                }

                                // This runs after either start path, so a positive resumePosition
                                // overrides the bookmark passed to playChannelAt.
                                if (resumePosition > 0) {
                                    player.seekTo(resumePosition);
                                }

                                saveLastChannelName();
                                adapter2.notifyDataSetChanged();
                                hideMenu();
                                startWatchTimer();
                                saveLastChannelName();
                                fillTitleAndRate();

                                // Hand-off to the receiver happens only when castMode is 0 and the
                                // current cast session has a remote media client.
                                if (castMode == 0) {
                                    if (CastContext.getSharedInstance(this).getSessionManager()
                                            .getCurrentCastSession() != null) {
                                        if (CastContext.getSharedInstance(this).getSessionManager()
                                                .getCurrentCastSession().getRemoteMediaClient()
                                                != null) {
                                            String urlFin = episodes.get(currentIndex).url;
                                            RemoteMediaClient client = CastContext.getSharedInstance(this)
                                                    .getSessionManager().getCurrentCastSession()
                                                    .getRemoteMediaClient();
                                            int state = client.getPlayerState();
                                            if (client.getMediaInfo() != null
                                                    && urlFin.equals(client.getMediaInfo().getContentId())
                                                    && state != MediaStatus.PLAYER_STATE_IDLE) {

                                                // The receiver already holds this URL and is not
                                                // idle, so the media is not reloaded and the
                                                // expanded controls open directly. The VideoDatabase
                                                // below has not been opened yet on this path, so
                                                // nothing needs closing.
                                                finish();
                                                startActivity(new Intent(this, ExpandedControlsActivity.class));
                                                return;
                                            }

                                            VideoDatabase db = new VideoDatabase(this);
                                            db.open();

                                            // An empty videoId is filled from the selected
                                            // episode, which also fixes it for later purchase
                                            // calls. The lookup key joins the two ids: videoId
                                            // "12" and serviceId "7" give "12_7".
                                            if (videoId.equals("")) {
                                                videoId = episodes.get(currentIndex).videoId;
                                            }

                                            VideoItem video = db.getVideoById(videoId + "_" + serviceId);
                                            String castImageUrl = "", castTitle = "";
                                            // Without a local record, or with empty fields, the
                                            // title and image URL sent to the receiver stay "".
                                            if (video != null) {
                                                if (!video.imageUrl.equals("")) {
                                                    castImageUrl = video.imageUrl;
                                                }
                                                if (!video.title.equals("")) {
                                                    castTitle = video.title;
                                                }
                                            }

                                            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                            movieMetadata.putString(MediaMetadata.KEY_TITLE, castTitle);
                                            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                            movieMetadata.addImage(
                                                    new WebImage(Uri.parse(castImageUrl)));

                                            movieMetadata.addImage(
                                                    new WebImage(Uri.parse(castImageUrl)));

                                            // The content id is the episode URL. The check above
                                            // compares the receiver's content id against it on the
                                            // next load to detect that the same media is already
                                            // playing.
                                            mediaInfo = new MediaInfo.Builder(urlFin)
                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                    .setContentType("videos/mp4")
                                                    .setMetadata(movieMetadata)
                                                    .build();

                                            RemoteMediaClient.Callback mediaClientCallBack =
                                                    new RemoteMediaClient.Callback() {
                                                        @Override
                                                        public void onStatusUpdated() {
                                                            super.onStatusUpdated();
                                                            finish();
                                                            Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onMetadataUpdated() {
                                                            // Rebuilds mediaInfo for the current episode with an
                                                            // empty title and empty images, replacing the
                                                            // metadata set before load.
                                                            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                                            movieMetadata.putString(MediaMetadata.KEY_TITLE, "");
                                                            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                            movieMetadata.addImage(
                                                                    new WebImage(Uri.parse("")));

                                                            movieMetadata.addImage(
                                                                    new WebImage(Uri.parse("")));
                                                            // set the current instance of MediaInfo
                                                            mediaInfo = new MediaInfo.Builder(episodes.get(currentIndex).url)
                                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                    .setContentType("videos/mp4")
                                                                    .setMetadata(movieMetadata).build();
                                                        }

                                                        @Override
                                                        public void onSendingRemoteMediaRequest() {
                                                        }

                                                        @Override
                                                        public void onAdBreakStatusUpdated() {
                                                        }

                                                        @Override
                                                        public void onPreloadStatusUpdated() {
                                                        }

                                                        @Override
                                                        public void onQueueStatusUpdated() {
                                                            super.onQueueStatusUpdated();
                                                        }
                                                    };

                                            // The callback is registered before load. The status
                                            // update this load produces therefore closes this
                                            // screen and opens the expanded controls, and any
                                            // later status update does the same.
                                            client.registerCallback(mediaClientCallBack);
                                            // Cast playback always starts at 0 with autoplay.
                                            // Neither the episode bookmark nor resumePosition is
                                            // sent to the receiver.
                                            client.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo)
                                                    .setAutoplay(true).setCurrentTime(0).build());
                                            db.close();
                                        }
                                    }
                                }
                            } else {
                                // An empty playlist shows the no-purchased-episodes dialog. The
                                // player has already been released above.
                                AppDialogs.showNoPurchasedEpisodesDialog(this);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.v("Exception 333", ex.getMessage() + "");
                }
            } else {
                // 401 forces the logout dialog, and 400 or 500 show the retry-later message. Every
                // other code, including any non-200 success code, shows the not-connected dialog.
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.v("Exception 333", ex.getMessage() + "");
                }
            }
        } else if (responseName.equals(SaveBookmarkTask.saveBookmarkName)) {
            try {
                // Any bookmark response releases the player, whatever its status or body. With
                // autoPlay, the activity also finishes with result code 1111 and its launching
                // intent.
                if (autoPlay) {
                    releasePlayer();
                    setResult(1111, getIntent());
                    finish();
                } else {
                    releasePlayer();
                }
            } catch (Exception ex) {
                Log.v("SaveVideoBookmark call", ex.getMessage() + "");
            }
        } else if (responseName.equals(MakeBundlePurchaseTask.requestName)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    // With a live cast session this returns before the bundle is unlocked locally,
                    // before the channel table is rebuilt and before the purchase event is logged.
                    if (castMode == 0) {
                        if (CastContext.getSharedInstance(this).getSessionManager()
                                .getCurrentCastSession() != null) {
                            if (CastContext.getSharedInstance(this).getSessionManager()
                                    .getCurrentCastSession().getRemoteMediaClient()
                                    != null) {
                                startCastPlayback();
                                return;
                            }
                        }
                    }

                    // A non-empty bundleId selects the unlock path, but the bundle and its
                    // services are looked up by selectedBundleId.
                    if (!bundleId.equals("")) {
                        if (!bundleId.equals("")) {
                            BundleDao bundleDao = new BundleDao(this);
                            bundleDao.open();
                            bundleDao.unlock(selectedBundleId);
                            bundleDao.close();

                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();

                            VideoDatabase db = new VideoDatabase(this);
                            db.open();

                            VideoItem video = new VideoItem();
                            ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

                            // The bundle's services are unlocked first, then read back by the same
                            // id to update their videos.
                            serviceDao.unlockBundleServices(selectedBundleId);
                            try {
                                services = serviceDao.getServicesByBundleId(selectedBundleId);
                                for (int i = 0; i < services.size(); i++) {
                                    ServiceItem service = services.get(i);
                                    // Only services of type "vod" touch the video table.
                                    if (service.serviceType.equals("vod")) {
                                        ArrayList<VideoItem> videos = serviceDao.getVideosByServiceId(service.serviceId);
                                        for (int j = 0; j < videos.size(); j++) {
                                            video = videos.get(j);
                                            video.status = "unlocked";
                                        }
                                        db.updateStatusAndHotNew(video);
                                    }

                                }
                            } catch (Exception ex) {
                                // A failure while walking the services is logged, and both
                                // databases are still closed below.
                                Log.v("Exc", ex.getMessage() + "");
                            }

                            db.close();
                            serviceDao.close();

                            // In a bundle response, "msg" is the channel list. The channel table
                            // is cleared first and refilled with every channel at position 0.
                            // radio_url and is_radio are read only when present.
                            JSONArray jarrChannels = jObj.getJSONArray("msg");

                            ChannelDatabase db2 = new ChannelDatabase(this);
                            db2.open();
                            db2.clearChannels();

                            for (int i = 0; i < jarrChannels.length(); i++) {
                                JSONObject jObject = jarrChannels.getJSONObject(i);
                                PlaylistItem item = new PlaylistItem();
                                item.serviceId = jObject.getString("service_id");
                                item.serviceName = jObject.getString("service_name");
                                item.url = jObject.getString("url");
                                item.logo = jObject.getString("logo");
                                if (!jObject.isNull("radio_url")) {
                                    item.radioUrl = jObject.getString("radio_url");
                                }
                                if (!jObject.isNull("is_radio")) {
                                    item.isRadio = jObject.getString("is_radio");
                                }

                                item.position = 0;
                                db2.insertChannel(item);
                            }

                            db2.close();

                            SharedPreferences.Editor prefEditor = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();

                            // The balance is stored unless AppConfig.CountryIndexExpresso is "1",
                            // and the expiry date only when the response carries one. Both go out
                            // in a single apply.
                            if (!AppConfig.CountryIndexExpresso.equals("1")) {
                                prefEditor.putString("balance", jObj.getString("balance"));
                            }

                            if (!jObj.isNull("expires")) {
                                prefEditor.putString("expirydate", jObj.getString("expires"));
                            }

                            prefEditor.apply();
                            // Clearing bundleId makes the next purchase response take the replay
                            // branch instead of the unlock branch. The reload below rebuilds the
                            // playlist through the ChannelLoadTask branch.
                            bundleId = "";

                            loadingOverlay.setVisibility(View.VISIBLE);
                            isAdPlaying = true;
                            loadTask = new ChannelLoadTask(this, this).execute(serviceId);
                        }
                    } else {

                        // Replays the current episode locally from resumePosition. This relies on
                        // episodes and currentIndex from an earlier playlist load.
                        if (player != null) {
                            releasePlayer();
                            preparePlayback(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        } else {
                            releasePlayer();
                            preparePlayback(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        }

                        // controlsHidden is reset to match the controller being hidden, and the
                        // overlay is removed so the video is visible.
                        controlsHidden = false;
                        playerView.hideController();
                        loadingOverlay.setVisibility(View.GONE);
                        restoreTrackSelection();
                    }

                    // Runs after either branch. The bundle name comes from the local bundle table
                    // by selectedBundleId, and channelInfo.name is passed as the last argument.
                    BundleDao bundleDao = new BundleDao(this);
                    bundleDao.open();
                    BundleItem bundle = bundleDao.getBundleById(selectedBundleId);
                    bundleDao.close();

                    AppDialogs.logPurchaseEvent(this, selectedBundleId, bundle.bundleName, currency,
                            "", prefs.getString("msisdn", ""), channelInfo.name);

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        // 202, 410 and 405 read payment_mode from the body. "1" picks the
                        // mobile-money message, filled with channelDetailA, plus channelDetailB
                        // for 202. Any other value picks the airtime message. An empty body shows
                        // nothing.
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, channelDetailA, channelDetailB), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        // For 403, balanceAmount and sessionId are overwritten from the
                        // preferences before the no-balance message is built from them.
                        balanceAmount = prefs.getString(AppConfig.OperatorNameKey, "");
                        sessionId = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, sessionId, balanceAmount));
                    } else if (statusCode == 409) {
                        // For bundle and service purchases, 409 restarts playback. Package and
                        // watch responses show the owned-content dialog for 409 instead.
                        restartPlayback();
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }

        } else if (responseName.equals(ServicePurchaseTask.operationName)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    // Service path: serviceId is unlocked, and its videos are marked unlocked and
                    // not hot-new. The VideoItem carries only serviceId, status and hotNew.
                    if (!bundleId.equals("")) {
                        if (!bundleId.equals("")) {
                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();
                            serviceDao.unlockService(serviceId);
                            serviceDao.close();

                            VideoDatabase db = new VideoDatabase(this);
                            db.open();

                            VideoItem video = new VideoItem();
                            video.status = "unlocked";
                            video.hotNew = "0";
                            video.serviceId = serviceId;

                            db.updateStatusAndHotNew(video);
                            db.close();
                            bundleId = "";

                            loadingOverlay.setVisibility(View.VISIBLE);
                            isAdPlaying = true;
                            loadTask = new ChannelLoadTask(this, this).execute(serviceId);
                        }
                    } else {

                        // Only the non-bundle path checks for a cast session here. The bundle path
                        // always unlocks locally and reloads the playlist.
                        if (castMode == 0) {
                            if (CastContext.getSharedInstance(this).getSessionManager()
                                    .getCurrentCastSession() != null) {
                                if (CastContext.getSharedInstance(this).getSessionManager()
                                        .getCurrentCastSession().getRemoteMediaClient()
                                        != null) {
                                    startCastPlayback();
                                    return;
                                }
                            }
                        }

                        if (player != null) {
                            releasePlayer();
                            preparePlayback(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        } else {
                            releasePlayer();
                            preparePlayback(episodes.get(currentIndex).url);
                            if (resumePosition > 0) {
                                player.seekTo(resumePosition);
                            }
                        }

                        controlsHidden = false;
                        playerView.hideController();
                        loadingOverlay.setVisibility(View.GONE);
                        restoreTrackSelection();
                    }

                    // Logged after either branch unless the cast path returned earlier. It uses
                    // dataCache.serviceName and episodeInfo.name.
                    AppDialogs.logPurchaseEvent(this, serviceId, dataCache.serviceName, currency,
                            "", prefs.getString("msisdn", ""), episodeInfo.name);

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, channelDetailA, channelDetailB), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        balanceAmount = prefs.getString(AppConfig.OperatorNameKey, "");
                        sessionId = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, sessionId, balanceAmount));
                    } else if (statusCode == 409) {
                        restartPlayback();
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage() + "");
                }
            }
        } else if (responseName.equals(PackagePurchaseTask.operationName)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    // A "Failed" status shows the server's msg and leaves the local package tables
                    // unchanged.
                    if (jObj.getString("status").equals("Failed")) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jObj.getString("msg"));
                        return;
                    }

                    VodPackageDao packdb = new VodPackageDao(this);
                    VodPackageTypeDao typedb = new VodPackageTypeDao(this);

                    packdb.open();
                    typedb.open();

                    // Purchased packages and custom package types are deleted, then rebuilt from
                    // "msg", so the server list replaces the local one instead of adding to it. If
                    // "msg" is null, both tables are left empty.
                    typedb.deleteCustomPackageTypes();
                    packdb.deletePurchasedPackages();

                    String userId = "", price = "", duration = "", orderId = "";

                    if (!jObj.isNull("orderid")) {
                        orderId = jObj.getString("orderid");
                    }

                    if (!jObj.isNull("msg")) {
                        JSONArray jarrPackages = jObj.getJSONArray("msg");

                        for (int i = 0; i < jarrPackages.length(); i++) {
                            // Each entry has its own try, so a malformed entry is logged and
                            // skipped while the others are still stored. An entry that fails after
                            // insertPackage keeps its package row without all of its types.
                            try {
                                JSONObject jObject = jarrPackages.getJSONObject(i);

                                PackageItem item = new PackageItem();
                                item.packageId = jObject.getString("pkg_id_fk");
                                item.userId = jObject.getString("pkg_usr_id");
                                item.price = jObject.getString("pkg_usr_price");
                                item.orderId = jObject.getString("orderid_fk");

                                VodPackageDao dao = new VodPackageDao(this);
                                dao.open();
                                PackageItem packageData = dao.getPackageById(item.packageId);
                                dao.close();

                                item.name = packageData.name;
                                item.status = "1";
                                if (!jObject.isNull("pkg_usr_created")) {
                                    item.createdAt = jObject.getString("pkg_usr_created");
                                }
                                item.duration = jObject.getString("pkg_usr_duration");
                                item.isRenew = jObject.getString("is_renew");

                                if (!jObject.isNull("one_time")) {
                                    item.oneTime = jObject.getString("one_time");
                                } else {
                                    item.oneTime = "0";
                                }

                                // Only the entry whose orderid_fk equals the top-level orderid
                                // supplies userId, price and duration for the follow-up watch
                                // call, and accountId for the next screen. With no match these
                                // stay "", and accountId keeps its earlier value.
                                if (orderId.equals(item.orderId)) {
                                    accountId = item.userId;
                                    userId = item.userId;
                                    price = item.price;
                                    duration = item.duration;
                                }

                                packdb.insertPackage(item);
                                JSONArray jarrPackageTypes = jObject.getJSONArray("types");
                                for (int j = 0; j < jarrPackageTypes.length(); j++) {
                                    JSONObject jObj2 = jarrPackageTypes.getJSONObject(j);

                                    PackageType packType = new PackageType();
                                    packType.packageId = item.packageId;
                                    packType.userId = item.userId;

                                    packType.typeId = jObj2.getString("usr_video_type_id");
                                    packType.remaining = jObj2.getString("usr_type_remaining");
                                    packType.quantity = jObj2.getString("usr_type_quantity");

                                    typedb.insertPackageType(packType);

                                }

                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Packages", ex.getMessage());
                            }
                        }
                    }

                    typedb.close();
                    packdb.close();
                    fullscreenIcon.setVisibility(View.GONE);
                    bundleId = "";

                    isAdPlaying = true;

                    AppDialogs.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.name, currency,
                            "", prefs.getString("msisdn", ""), selectedPackage.price);

                    // Key-value pairs for the watch call. userId, price and duration are "" when
                    // no entry matched orderid.
                    String[][] params = new String[][]{{"pkg_usr_id_fk", "" + userId},
                            {"pkg_price", price}, {"pkg_duration", duration},
                            {"video_id", videoId}, {"service_id", serviceId}};
                    // The reply arrives in the WatchVodTask branch below, which rebuilds the same
                    // package tables again together with the favorites.
                    new WatchVodTask(this, this).execute(params);

                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, channelDetailA, channelDetailB), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        balanceAmount = prefs.getString(AppConfig.OperatorNameKey, "");
                        sessionId = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, sessionId, balanceAmount));
                    } else if (statusCode == 409) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            }
        } else if (responseName.equals(WatchVodTask.WATCH_VOD_NAME)) {
            if (statusCode == 200) {
                try {
                    if (responseBody.equals("")) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(responseBody);
                    if (jObj.isNull("status")) {
                        return;
                    }

                    // Same rule as the package purchase: "Failed" shows msg, and nothing local is
                    // rebuilt and no player is started.
                    if (jObj.getString("status").equals("Failed")) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), jObj.getString("msg"));
                        return;
                    }

                    VodPackageDao packdb = new VodPackageDao(this);
                    VodPackageTypeDao typedb = new VodPackageTypeDao(this);
                    ChannelDatabase2 fdb = new ChannelDatabase2(this);

                    packdb.open();
                    typedb.open();
                    fdb.open();

                    // Favorites are cleared along with the packages. They are refilled only from
                    // entries that carry a "VOD" array, one row per video_id_fk under that entry's
                    // userId.
                    typedb.deleteCustomPackageTypes();
                    packdb.deletePurchasedPackages();
                    fdb.clearFavorites();

                    if (!jObj.isNull("msg")) {
                        JSONArray jarrPackages = jObj.getJSONArray("msg");

                        for (int i = 0; i < jarrPackages.length(); i++) {
                            try {
                                JSONObject jObject = jarrPackages.getJSONObject(i);

                                PackageItem item = new PackageItem();
                                item.packageId = jObject.getString("pkg_id_fk");
                                item.userId = jObject.getString("pkg_usr_id");
                                item.price = jObject.getString("pkg_usr_price");

                                VodPackageDao dao = new VodPackageDao(this);
                                dao.open();
                                PackageItem packageData = dao.getPackageById(item.packageId);
                                dao.close();

                                item.name = packageData.name;
                                item.status = "1";
                                if (!jObject.isNull("pkg_usr_created")) {
                                    item.createdAt = jObject.getString("pkg_usr_created");
                                }
                                item.duration = jObject.getString("pkg_usr_duration");
                                item.isRenew = jObject.getString("is_renew");

                                if (!jObject.isNull("one_time")) {
                                    item.oneTime = jObject.getString("one_time");
                                } else {
                                    item.oneTime = "0";
                                }

                                packdb.insertPackage(item);
                                JSONArray jarrPackageTypes = jObject.getJSONArray("types");
                                for (int j = 0; j < jarrPackageTypes.length(); j++) {
                                    JSONObject jObj2 = jarrPackageTypes.getJSONObject(j);

                                    PackageType packType = new PackageType();
                                    packType.packageId = item.packageId;
                                    packType.userId = item.userId;

                                    packType.typeId = jObj2.getString("usr_video_type_id");
                                    packType.remaining = jObj2.getString("usr_type_remaining");
                                    packType.quantity = jObj2.getString("usr_type_quantity");

                                    typedb.insertPackageType(packType);

                                }

                                // A "VOD" key holding JSON null passes has() and then fails in
                                // getJSONArray. The per-entry catch logs it after the package and
                                // its types are already stored.
                                if (jObject.has("VOD")) {
                                    JSONArray jarrVideos = jObject.getJSONArray("VOD");
                                    for (int k = 0; k < jarrVideos.length(); k++) {
                                        JSONObject jObj2 = jarrVideos.getJSONObject(k);
                                        FavoriteEntry entry = new FavoriteEntry();
                                        entry.userId = item.userId;
                                        entry.videoId = jObj2.getString("video_id_fk");
                                        fdb.insertFavorite(entry);
                                    }
                                }

                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Packages", ex.getMessage() + "");
                            }
                        }
                    }

                    typedb.close();
                    packdb.close();
                    fdb.close();

                    bundleId = "";
                    fullscreenIcon.setVisibility(View.GONE);
                    isAdPlaying = true;
                    Intent intent = new Intent(this, VideoPlayerEXOActivity.class);
                    intent.putExtra("serviceid", serviceId);
                    intent.putExtra("videoname", videoName);
                    intent.putExtra("pkg_usr_id_fk", accountId);
                    intent.putExtra("videoid", videoId);
                    intent.putExtra("ParentServiceID", parentServiceId);
                    // This activity finishes right after starting the player. The player gets
                    // serviceid, videoname, pkg_usr_id_fk, videoid and ParentServiceID as extras,
                    // and accountId comes from the package purchase response.
                    startActivityForResult(intent, 2000);
                    finish();
                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            } else {
                try {
                    if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (statusCode == 408) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } else if (statusCode == 202) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_mobile_money_transaction, channelDetailA, channelDetailB), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 410) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 405) {
                        if (!responseBody.equals("")) {
                            JSONObject jObject = new JSONObject(responseBody);
                            String paymentMode = jObject.getString("payment_mode");
                            if (paymentMode.equals("1")) {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_mobile_money_transaction, channelDetailA), "", true);
                            } else {
                                AppDialogs.showMessageWithOptionalFinish(this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } else if (statusCode == 403) {
                        balanceAmount = prefs.getString(AppConfig.OperatorNameKey, "");
                        sessionId = prefs.getString(AppConfig.CountryNameKey, "");
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(this, sessionId, balanceAmount));
                    } else if (statusCode == 409) {
                        AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppDialogs.showNotConnectedDialog(this);
                    }
                } catch (Exception ex) {
                    Log.e("ServiceVODPurchase Ex", "Error!", ex);
                }
            }
        }
    }

}
