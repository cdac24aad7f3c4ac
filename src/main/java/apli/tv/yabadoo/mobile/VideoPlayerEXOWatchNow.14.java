package apli.tv.yabadoo.mobile;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.AddPredictionTask;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.RetrieveEpgTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;
import apli.tv.yabadoo.servercalls.UserPredictionTask;
import apli.tv.yabadoo.swipe.SwipeListener;
import models.BundleItem;
import models.BundlePrice;
import models.ChannelEntry;
import models.ChatMessage;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * This activity plays a purchased channel either locally with ExoPlayer or on a cast device. It
  * also carries chat, the EPG, the prediction poll and the follow state, and all server tasks
  * report back through onResponse.
  */
 public class VideoPlayerEXOWatchNow extends AppCompatActivity implements
          SurfaceHolder.Callback,
          SwipeListener, ResponseListener,
          ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
          SimpleExoPlayer.VideoListener, AudioRendererEventListener,
          VideoRendererEventListener, MetadataRenderer.Output,
          AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
          CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {
    public static com.nostra13.universalimageloader.core.d_2 imageLoader;
    TextView chatTitleText;
    TextView chatStatusText;
    TextView followersText;
    ImageButton followButton;
    ListView epgList;
    ListView channelList;
    ProgressBar progressBar;
    RelativeLayout predictionLayout;
    EpgListAdapter channelAdapter;
    LinearLayout answerPanel;
    Button answerButton;
    View overlayView;
    TextView predictionSubtitle;
    TextView answerOneButton;
    TextView availableText;
    LinearLayout overlayLayout;
    TextView answerTwoButton;
    TextView epgStatusText;
    PricesDurationAdapter channelAdapter3;
    ImageView answerImage;
    ProgressBar answerOneBar;
    ProgressBar answerTwoBar;
    ServicePrice planItem;
    private int posterImage;
    BundlePrice commentData;
    CountDownTimer hideControlsTimer;
    String countryId;
    String userNetworkId;
    SimpleExoPlayer player;
    Button previousButton;
    Button hideButton;
    SharedPreferences prefs;
    RelativeLayout overlayLayout3;
    ImageView leftArrow;
    ArrayList<PlaylistItem> channels;
    ListView bottomList;
    ImageView rightArrow;
    ChatAdapter chatAdapter;
    LinearLayout castLayout2;
    int castMode;
    ImageButton sendButton;
    EditText messageInput;
    LinearLayout errorLayout;
    LinearLayout bottomLayout;
    /**
     * Index into channels; every url and serviceId lookup in this class uses it.
     */
    int currentIndex = 0;
    ArrayList<ChannelEntry> epgEntries = new ArrayList<>();
    String source = "";
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    String serviceId = "";
    String bundleId = "";
    boolean autoplayEnabled = false;
    String castUrl = "";
    boolean answered = false;
    String lastUrl = "";
    String chatMessage = "";
    String avatarBaseUrl = "";
    String currency = "";
    long currentTimer = 0L;
    boolean chatEnabled = true;
    String mobileMoneyNumber = "";
    String amountText = "";
    String displayMode = "";
    String lastUpdate = "";
    String pollToken = "";
    /**
     * Holds the raw answer objects in server order; only the first two are displayed.
     */
    ArrayList<JSONObject> answers = new ArrayList<>();
    boolean answersPending = false;
    boolean answerPanelShown = false;
    Date currentDate = new Date();
    long startTimeMs = 0L;
    String liveFlag = "";
    /**
     * Starts at "0", so the follow icon is the default until a status check says otherwise.
     */
    String currentVolume = "0";

@Override
public void onResponse(String requestTag, int responseCode, final String responseBody) {
            // For a service purchase, 200 starts playback. 202, 410 and 405 report a pending,
            // failed or already pending payment, 403 reports no balance, and 409 reloads the
            // channel. Each code has its own try, so an error only logs.
            if (requestTag.equals(ServicePurchaseTask.operationName)) {
                if (responseCode == 200) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (!responseObject.isNull("status")) {
                                // With castMode 0 and a cast session that has a remote media
                                // client, the purchased stream goes to the cast device and the
                                // local player is not created. The purchase event is not logged on
                                // this path.
                                if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    loadCastMedia();
                                } else {

                                    // An exception from the service lookup or the logging call
                                    // ends this branch in the catch below before createPlayer
                                    // runs. Local playback therefore comes only after the purchase
                                    // event is logged.
                                    ServiceDao serviceDAO = new ServiceDao(VideoPlayerEXOWatchNow.this);
                                    serviceDAO.open();
                                    ServiceItem serviceItem = serviceDAO.getServiceById(serviceId);
                                    serviceDAO.close();
                                    ChannelUtils.logPurchaseEvent(VideoPlayerEXOWatchNow.this, serviceId, serviceItem.name, currency, "", prefs.getString("msisdn", ""), planItem.amount);
                                    updateRadioVisibility();
                                    createPlayer();
                                    // currentIndex must be a valid index into channels. Otherwise
                                    // get throws and joinRoom is skipped.
                                    startPlayback(channels.get(currentIndex).url, false);
                                    joinRoom();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Concatenating with "" turns a null exception message into the text
                        // "null", so Log.v never gets a null message here.
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 401) {
                    try {
                        ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 400 || responseCode == 500) {
                    try {
                        ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 408) {
                    try {
                        ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 202) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            // payment_mode "1" selects the mobile-money wording, which fills in
                            // mobileMoneyNumber and amountText; any other value uses the airtime
                            // wording. A body without payment_mode throws, and no message is
                            // shown.
                            if (responseObject.getString("payment_mode").equals("1")) {
                                ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, amountText), "", true);
                            }
                            else {
                                ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 410) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (responseObject.getString("payment_mode").equals("1")) {
                                ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", true);
                            }
                            else {
                                ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 405) {
                    try {
                        if (!responseBody.equals("")) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (responseObject.getString("payment_mode").equals("1")) {
                                ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", true);
                            }
                            else {
                                ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 403) {
                    try {
                        // Operator and country are reread from preferences each time, so the
                        // no-balance text follows the values stored now. The fields keep these
                        // values afterwards.
                        userNetworkId = prefs.getString(PreferenceKeys.OperatorNameKey,"");
                        countryId = prefs.getString(PreferenceKeys.CountryNameKey, "");
                        ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(VideoPlayerEXOWatchNow.this, countryId, userNetworkId));
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }

                } else if (responseCode == 409) {
                    try {
                        reloadChannel();
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
                else {
                    try {
                        ChannelUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                    }
                }
            }
            else if (requestTag.equals(MakeBundlePurchaseTask.requestName)) {

                        if (responseCode == 200) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (!responseObject.isNull("status")) {
                                        // An empty castUrl means only playback needs to start.
                                        // Otherwise the bundle is unlocked locally and the channel
                                        // list is rebuilt from the response.
                                        if (castUrl.equals("")) {
                                            if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                                loadCastMedia();
                                                // Returning here also skips the bundle purchase
                                                // logging at the end of this branch.
                                                return;
                                            }
                                            createPlayer();
                                            startPlayback(channels.get(currentIndex).url, true);
                                            joinRoom();
                                        }
                                        else {
                                            // The bundle and its services are marked unlocked in
                                            // the local database before their videos are read, so
                                            // the lookups below see the unlocked state.
                                            BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                                            bundleDao.open();
                                            bundleDao.unlock(bundleId);
                                            bundleDao.close();
                                            ServiceDao serviceDao = new ServiceDao(VideoPlayerEXOWatchNow.this);
                                            serviceDao.open();
                                            VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOWatchNow.this);
                                            videoDatabase.open();
                                            VideoItem videoItem = new VideoItem();
                                            serviceDao.unlockBundleServices(bundleId);
                                            // Errors while unlocking videos are logged and
                                            // swallowed. The purchase flow continues, and both
                                            // databases are still closed below.
                                            try {
                                                ArrayList<ServiceItem> serviceItems = serviceDao.getServicesByBundleId(bundleId);
                                                for (int i = 0; i < serviceItems.size(); i++) {
                                                    ServiceItem serviceItem = serviceItems.get(i);
                                                    if (serviceItem.type.equals("vod")) {
                                                        serviceItem.id = serviceItems.get(i).id;
                                                        ArrayList<VideoItem> videoItems = serviceDao.getVideosByServiceId(serviceItem.id);
                                                        for (int j = 0; j < videoItems.size(); j++) {
                                                            videoItem = videoItems.get(j);
                                                            videoItem.status = "unlocked";
                                                        }
                                                        videoDatabase.updateStatusAndHotNew(videoItem);
                                                    }
                                                }
                                            }
                                            catch (Exception exception) {
                                                Log.v("Exc", exception.getMessage() + "");
                                            }
                                            videoDatabase.close();
                                            serviceDao.close();

                                            // The channel array is read before clearChannels runs,
                                            // so a response without a "msg" array throws here and
                                            // leaves the stored channel list untouched.
                                            JSONArray jsonArray = responseObject.getJSONArray("msg");
                                            ChannelDatabase channelDatabase = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                            channelDatabase.open();
                                            // The stored channel list is replaced as a whole by
                                            // the bundle's channels. The single-service branch
                                            // below keeps existing rows instead.
                                            channelDatabase.clearChannels();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject item = jsonArray.getJSONObject(i);
                                                PlaylistItem channel = new PlaylistItem();
                                                channel.serviceId = item.getString("service_id");
                                                channel.serviceName = item.getString("service_name");
                                                channel.url = item.getString("url");
                                                channel.logo = item.getString("logo");
                                                // radio_url and is_radio are optional; when absent,
                                                // the item keeps its default values.
                                                if (!item.isNull("radio_url")) {
                                                    channel.radioUrl = item.getString("radio_url");
                                                }
                                                if (!item.isNull("is_radio")) {
                                                    channel.isRadio = item.getString("is_radio");
                                                }
                                                // Every bundle channel gets sortOrder 0.
                                                channel.sortOrder = 0;
                                                channelDatabase.insertChannel(channel);
                                            }
                                            channelDatabase.close();
                                            SharedPreferences.Editor editor = getSharedPreferences(PreferenceKeys.PreferencesName, 0).edit();
                                            // Balance is written only when CountryIndex is not
                                            // "1". In that case the response must carry "balance",
                                            // or getString throws and the catch below skips apply,
                                            // the playlist reload and playback.
                                            if (!PreferenceKeys.CountryIndex.equals("1")) {
                                                editor.putString("balance", responseObject.getString("balance"));
                                            }
                                            // expires is optional; when absent, the stored expiry
                                            // date is kept.
                                            if (!responseObject.isNull("expires")) {
                                                editor.putString("expirydate", responseObject.getString("expires"));
                                            }
                                            // apply updates the in-memory preferences at once and
                                            // writes to disk later.
                                            editor.apply();
                                            // castUrl is cleared before initPlaylist and the
                                            // layout code below, which read it.
                                            castUrl = "";
                                            initPlaylist();
                                            // Portrait shows the channel list and chat panel and
                                            // clears old chat messages. Landscape shows the error
                                            // layout and disables chat input.
                                            int orientation = getResources().getConfiguration().orientation;
                                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                errorLayout.setVisibility(View.GONE);
                                                bottomList.setVisibility(View.VISIBLE);
                                                bottomLayout.setVisibility(View.GONE);
                                                if (castUrl.equals("")) {
                                                    bottomLayout.setVisibility(View.VISIBLE);
                                                }
                                                leftArrow.setVisibility(View.GONE);
                                                rightArrow.setVisibility(View.GONE);
                                                chatMessages.clear();
                                                chatAdapter.notifyDataSetChanged();
                                            } else {
                                                errorLayout.setVisibility(View.VISIBLE);
                                                bottomList.setVisibility(View.GONE);
                                                bottomLayout.setVisibility(View.GONE);
                                                if (castUrl.equals("")) {
                                                    bottomLayout.setVisibility(View.GONE);
                                                    sendButton.setEnabled(false);
                                                    messageInput.setEnabled(false);
                                                    chatEnabled = false;
                                                }
                                            }
                                            joinRoom();
                                            updateChannelInfo();

                                            // When casting, the cast session is refreshed with the
                                            // new playlist and chat is cleared. Returning skips
                                            // the local player and the purchase logging.
                                            if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                                refreshCastSession();
                                                chatMessages.clear();
                                                chatAdapter.notifyDataSetChanged();
                                                answered = true;
                                                return;
                                            }
                                            castLayout2.setVisibility(View.GONE);
                                            // A player is created only if none exists. In every
                                            // case playback restarts on the channel at
                                            // currentIndex.
                                            if (player == null) {
                                                createPlayer();
                                                if (PreferenceKeys.DisabledValue.equals("1")) {
                                                    if (!isStreamReady()) {
                                                        startPlayback(channels.get(currentIndex).url, false);
                                                    } else {
                                                        startPlayback(channels.get(currentIndex).url, false);
                                                    }
                                                } else {
                                                    startPlayback(channels.get(currentIndex).url, false);
                                                }
                                            } else {
                                                startPlayback(channels.get(currentIndex).url, false);
                                            }
                                            // Track selection is restored only after the new
                                            // source has been started.
                                            restoreTrackSelection();
                                            overlayLayout3.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            epgList.setVisibility(View.VISIBLE);
                                            answered = true;
                                            // For a live channel, the prediction panel is hidden
                                            // and the current poll is fetched again. Its response
                                            // is handled in the UserPredictionTask branch.
                                            if (liveFlag.equals("1")) {
                                                predictionLayout.setVisibility(View.GONE);
                                                UserPredictionTask userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                                userPredictionTask.execute(channels.get(currentIndex).serviceId);
                                            }
                                        }

                                        // The bundle purchase is logged with commentData.amount on
                                        // both paths of this branch, unless a cast return happened
                                        // above.
                                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                                        bundleDao.open();
                                        BundleItem bundleItem = bundleDao.getBundleById(bundleId);
                                        bundleDao.close();
                                        ChannelUtils.logPurchaseEvent(VideoPlayerEXOWatchNow.this, bundleId, bundleItem.name, currency, "", prefs.getString("msisdn", ""), commentData.amount);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 401) {
                            try {
                                ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 400 || responseCode == 500) {
                            try {
                                ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 408) {
                            try {
                                ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 202) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (responseObject.getString("payment_mode").equals("1")) {
                                        ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, amountText), "", true);
                                    }
                                    else {
                                        ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 410) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (responseObject.getString("payment_mode").equals("1")) {
                                        ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", true);
                                    }
                                    else {
                                        ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 405) {
                            try {
                                if (!responseBody.equals("")) {
                                    JSONObject responseObject = new JSONObject(responseBody);
                                    if (responseObject.getString("payment_mode").equals("1")) {
                                        ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", true);
                                    }
                                    else {
                                        ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 403) {
                            try {
                                userNetworkId = prefs.getString(PreferenceKeys.OperatorNameKey,"");
                                countryId = prefs.getString(PreferenceKeys.CountryNameKey, "");
                                ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(VideoPlayerEXOWatchNow.this, countryId, userNetworkId));
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }

                        } else if (responseCode == 409) {
                            try {
                                reloadChannel();
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }
                        }
                        else {
                            try {
                                ChannelUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                            } catch (Exception e) {
                                Log.v("Exception", "" + e.getMessage());
                            }
                        }
                    }
                    else if (requestTag.equals(RetrieveEpgTask.requestName)) {
                     try {
                         // The stored language is applied before any strings are read, so the EPG
                         // texts and dialogs use it.
                         setAppLocale(getSharedPreferences(PreferenceKeys.PreferencesName, 0).getString(PreferenceKeys.LanguagesKey, ""));
                         if (responseCode == 200) {
                             if (!responseBody.equals("")) {
                                 JSONObject responseObject = new JSONObject(responseBody);
                                 if (!responseObject.isNull("status")) {
                                     String epgStatus = responseObject.getString("status");
                                     // A status of "Failed" shows the server's msg as text. Any
                                     // other status means msg is the programme array.
                                     if (!epgStatus.equals("Failed")) {
                                         JSONArray jsonArray = responseObject.getJSONArray("msg");
                                         // Entries are replaced, not appended, so each response
                                         // shows only its own programme list.
                                         epgEntries.clear();
                                         for (int i = 0; i < jsonArray.length(); i++) {
                                             JSONObject item = jsonArray.getJSONObject(i);
                                             ChannelEntry epgItem = new ChannelEntry();
                                             // title, start, stop and link are all required. A
                                             // missing key throws, ends the loop with a partly
                                             // filled list, and skips the view updates below.
                                             epgItem.title = item.getString("title");
                                             epgItem.start = item.getString("start");
                                             epgItem.stop = item.getString("stop");
                                             epgItem.link = item.getString("link");
                                             epgEntries.add(epgItem);
                                             Log.v("EPG", "" + epgItem.link.toString());
                                         }
                                         availableText.setText(getResources().getString(R.string.available_rec));
                                         epgList.smoothScrollToPosition(0);
                                         channelAdapter.notifyDataSetChanged();
                                         progressBar.setVisibility(View.GONE);
                                         epgList.setVisibility(View.VISIBLE);
                                         epgList.requestFocus();
                                         availableText.setVisibility(View.VISIBLE);
                                         epgStatusText.setVisibility(View.GONE);
                                     } else {
                                         ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), responseObject.getString("msg"));
                                     }
                                 }

                             }
                         } else if (!responseBody.equals("")) {
                             // the body has to be valid JSON before any error is shown
                             new JSONObject(responseBody);
                             // This is reached only with a non-empty body. An error code with an
                             // empty body leaves the screen unchanged.
                             if (responseCode == 400) {
                                 // 400 marks the EPG as inactive: the alert text replaces the
                                 // list, the spinner and the availability label.
                                 epgStatusText.setVisibility(View.VISIBLE);
                                 epgStatusText.setText(getResources().getString(R.string.inactive_epg_alert));
                                 progressBar.setVisibility(View.GONE);
                                 epgList.setVisibility(View.GONE);
                                 availableText.setVisibility(View.GONE);
                             } else if (responseCode == 401) {
                                 ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                             } else if (responseCode == 500) {
                                 ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                             } else {
                                 ChannelUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                             }
                         }
                     } catch (Exception e ) {
                         Log.v("Exception", "" + e.getMessage());
                     }
                 }
        // This starts a new if chain rather than continuing the else-if chain above, so a response
        // that went through an earlier branch without returning is still compared against the tags
        // below.
        if (requestTag.equals(MakeServicePurchaseTask.contentLinkAction)) {
            // A single try covers the whole branch, so an exception anywhere in it, including in
            // the error-code handling, ends the branch with a log entry.
            try {


                if (responseCode == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (!responseObject.isNull("status")) {
                            String epgStatus = responseObject.getString("status");
                            // Any status other than "Failed" means msg holds the stream URL for
                            // this service.
                            if (!epgStatus.equals("Failed")) {
                                ServiceDao serviceDAO = new ServiceDao(VideoPlayerEXOWatchNow.this);
                                serviceDAO.open();
                                ServiceItem serviceItem = new ServiceItem();
                                serviceItem.id = serviceId;
                                serviceItem.url = responseObject.getString("msg");
                                if (!responseObject.isNull("radio_url")) {
                                    serviceItem.radioUrl = responseObject.getString("radio_url");
                                }
                                // The URL is saved first and the service is read back, so the
                                // channel row takes its name, logo and radio fields from the
                                // stored record.
                                serviceDAO.saveSeries(serviceItem);
                                ServiceItem serviceItem1 = serviceDAO.getServiceById(serviceId);
                                serviceDAO.close();
                                ChannelDatabase channelDatabase = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                                channelDatabase.open();
                                PlaylistItem channelItem = new PlaylistItem();
                                channelItem.serviceId = serviceId;
                                channelItem.serviceName = serviceItem1.name;
                                channelItem.url = serviceItem1.url;
                                channelItem.logo = serviceItem1.logo;
                                channelItem.radioUrl = serviceItem1.radioUrl;
                                channelItem.isRadio = serviceItem1.isRadio;
                                // The channel is added to the stored list, and existing channels
                                // are kept.
                                channelDatabase.insertChannel(channelItem);
                                channelDatabase.close();
                                castUrl = "";
                                initPlaylist();
                                int orientation = getResources().getConfiguration().orientation;
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    errorLayout.setVisibility(View.GONE);
                                    bottomList.setVisibility(View.VISIBLE);
                                    bottomLayout.setVisibility(View.GONE);
                                    if (castUrl.equals("")) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    leftArrow.setVisibility(View.GONE);
                                    rightArrow.setVisibility(View.GONE);
                                    chatMessages.clear();
                                    chatAdapter.notifyDataSetChanged();
                                } else {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    bottomList.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);
                                    if (castUrl.equals("")) {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        sendButton.setEnabled(false);
                                        messageInput.setEnabled(false);
                                        chatEnabled = false;
                                    }
                                }
                                joinRoom();
                                updateChannelInfo();
                            } else {
                                ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, "Failed", responseObject.getString("msg"));
                            }

                            // With an active cast session, the cast device is refreshed and the
                            // method returns, skipping the local player and the purchase logging.
                            if (castMode == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                refreshCastSession();
                                chatMessages.clear();
                                chatAdapter.notifyDataSetChanged();
                                answered = true;
                                return;
                            }
                            castLayout2.setVisibility(View.GONE);
                            if (player == null) {
                                createPlayer();
                                if (PreferenceKeys.DisabledValue.equals("1")) {
                                    if (!isStreamReady()) {
                                        startPlayback(channels.get(currentIndex).url, false);
                                    } else {
                                        startPlayback(channels.get(currentIndex).url, false);
                                    }
                                } else {
                                    startPlayback(channels.get(currentIndex).url, false);
                                }
                            } else {
                                startPlayback(channels.get(currentIndex).url, false);
                            }
                            restoreTrackSelection();
                            overlayLayout3.setVisibility(View.GONE);
                            channelList.setVisibility(View.VISIBLE);
                            epgList.setVisibility(View.VISIBLE);
                            answered = true;
                            if (liveFlag.equals("1")) {
                                predictionLayout.setVisibility(View.GONE);
                                UserPredictionTask userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                userPredictionTask.execute(channels.get(currentIndex).serviceId);
                            }

                            // The purchase is logged last, with planItem.amount, and only on the
                            // local-playback path.
                            ServiceDao serviceDAO1 = new ServiceDao(VideoPlayerEXOWatchNow.this);
                            serviceDAO1.open();
                            ServiceItem serviceItem2 = serviceDAO1.getServiceById(serviceId);
                            serviceDAO1.close();
                            ChannelUtils.logPurchaseEvent(VideoPlayerEXOWatchNow.this, serviceId, serviceItem2.name, currency, "", prefs.getString("msisdn", ""), planItem.amount);
                        }
                    }
                } else if (responseCode == 401) {
                    ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 408) {
                    ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                } else if (responseCode == 202) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.getString("payment_mode").equals("1")) {
                            ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyNumber, amountText), "", true);
                        }
                        else {
                            ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.pending_airtime_transaction), "", true);
                        }
                    }
                } else if (responseCode == 410) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.getString("payment_mode").equals("1")) {
                            ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyNumber), "", true);
                        }
                        else {
                            ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failure_airtime_transaction), "", true);
                        }
                    }
                } else if (responseCode == 405) {
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.getString("payment_mode").equals("1")) {
                            ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyNumber), "", true);
                        }
                        else {
                            ChannelUtils.showMessageWithOptionalFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.already_pending_airtime_transaction), "", true);
                        }
                    }
                } else if (responseCode == 403) {
                    userNetworkId = prefs.getString(PreferenceKeys.OperatorNameKey,"");
                    countryId = prefs.getString(PreferenceKeys.CountryNameKey, "");
                    ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.no_balance_title), ChannelUtils.getNoBalanceMessage(VideoPlayerEXOWatchNow.this, countryId, userNetworkId));
                } else if (responseCode == 409) {
                    // 409 is treated as already owned. The returned URL is stored and the channel
                    // added as on success, but nothing starts playing. The owned-content dialog
                    // shows even when the body is empty.
                    if (!responseBody.equals("")) {
                        JSONObject responseObject = new JSONObject(responseBody);
                        ServiceDao serviceDAO1 = new ServiceDao(VideoPlayerEXOWatchNow.this);
                        serviceDAO1.open();
                        ServiceItem serviceItem3 = new ServiceItem();
                        serviceItem3.id = serviceId;
                        serviceItem3.url = responseObject.getString("msg");
                        if (!responseObject.isNull("radio_url")) {
                            serviceItem3.radioUrl = responseObject.getString("radio_url");
                        }
                        serviceDAO1.saveSeries(serviceItem3);
                        ServiceItem serviceItem4 = serviceDAO1.getServiceById(serviceId);
                        serviceDAO1.close();
                        ChannelDatabase channelDatabase = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                        channelDatabase.open();
                        PlaylistItem channelItem = new PlaylistItem();
                        channelItem.serviceId = serviceId;
                        channelItem.serviceName = serviceItem4.name;
                        channelItem.url = serviceItem4.url;
                        channelItem.logo = serviceItem4.logo;
                        channelItem.radioUrl = serviceItem4.radioUrl;
                        channelItem.isRadio = serviceItem4.isRadio;
                        channelDatabase.insertChannel(channelItem);
                        channelDatabase.close();
                    }
                    ChannelUtils.showInfoDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                }
                else {
                    ChannelUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        } else if (requestTag.equals(GetNickNameTask.requestName)) {
            try {
                if (responseCode == 200) {
                    // A 200 response must carry a JSON body; otherwise the catch below only logs.
                    JSONObject responseObject = new JSONObject(responseBody);
                    if (!responseObject.isNull("status")) {
                        String nickName = "";
                        String followersCount = "";
                        String description = "";
                        // nickname, followers and description are each optional. A view is made
                        // visible and filled only when its field is present, so an absent field
                        // leaves its view as it was.
                        if (!responseObject.isNull("nickname")) {
                            nickName = responseObject.getString("nickname");
                            chatTitleText.setVisibility(View.VISIBLE);
                            chatTitleText.setText(nickName);
                        }
                        if (!responseObject.isNull("followers")) {
                            followersCount = responseObject.getString("followers");
                            followersText.setVisibility(View.VISIBLE);
                            // The count is followed by a space and the localized followers label,
                            // e.g. "12" becomes "12 " plus that label.
                            followersText.setText(followersCount + " " + getResources().getString(R.string.followers));
                        }
                        if (!responseObject.isNull("description")) {
                            description = responseObject.getString("description");
                            chatStatusText.setVisibility(View.VISIBLE);
                            chatStatusText.setText(description);
                        }
                    }
                } else if (responseCode == 401) {
                    ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode != 105) {
                    ChannelUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }

        } else if (requestTag.equals(UserPredictionTask.PREDICTION_NAME)) {
            if (responseCode == 200) {
                try {
                    // Both timestamps are taken when the prediction response arrives, before
                    // parsing, so they are reset even if parsing then fails.
                    currentDate = Calendar.getInstance().getTime();
                    startTimeMs = Calendar.getInstance().getTimeInMillis();
                    // The previous answers and bar progress are cleared before parsing, so a
                    // failed or empty response never shows stale values.
                    answers.clear();
                    answerOneBar.setProgress(0);
                    answerTwoBar.setProgress(0);
                    JSONObject responseObject = new JSONObject(responseBody);
                    if (!responseObject.isNull("prediction")) {
                        JSONObject predictionTitle = responseObject.getJSONObject("prediction");
                        displayMode = predictionTitle.getString("is_predicit");
                        lastUpdate = predictionTitle.getString("prediction_question");
                        pollToken = predictionTitle.getString("prediction_id");
                        JSONArray answersArr = predictionTitle.getJSONArray("answers");
                        for (int x = 0; x < answersArr.length(); x++) {
                            try {
                                JSONObject answer = answersArr.getJSONObject(x);
                                String id = "";
                                String title = "";
                                String total = "";
                                if (!answer.isNull("answer_id")) {
                                    id = answer.getString("answer_id");
                                }
                                if (!answer.isNull("answer_id")) {
                                    title = answer.getString("answer_title");
                                }
                                if (!answer.isNull("total_answers")) {
                                    total = answer.getString("total_answers");
                                }
                                answers.add(answer);
                            } catch (Exception e) {
                                // a malformed answer is skipped
                            }
                        }
                        predictionLayout.setVisibility(View.VISIBLE);
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.bringToFront();
                        predictionLayout.bringToFront();
                        answerButton.setText(lastUpdate);
                        predictionSubtitle.setText(lastUpdate);
                        // answerPanelShown is a one-shot flag set after a successful answer
                        // submission. It reopens the answer panel on this refresh and is cleared,
                        // so later refreshes start with the panel closed.
                        if (answerPanelShown) {
                            answerPanelShown = false;
                            answerPanel.setVisibility(View.VISIBLE);
                        }
                        else {
                            answerPanel.setVisibility(View.GONE);
                        }
                        // answersPending is also used once: the bars are zeroed before
                        // showAnswers, and the flag is cleared afterwards.
                        if (answersPending) {
                            answerOneBar.setProgress(0);
                            answerTwoBar.setProgress(0);
                            showAnswers();
                            answersPending = false;
                        }

                        // Both display modes read answers 0 and 1. A prediction with fewer than
                        // two usable answers throws, and the catch below hides the prediction
                        // layout.
                        if (displayMode.equals("1")) {
                            answerImage.setVisibility(View.GONE);
                            answerOneButton.setEnabled(false);
                            answerTwoButton.setEnabled(false);
                            answerOneBar.setEnabled(false);
                            answerTwoBar.setEnabled(false);
                            // Results mode shows each answer's title, a space, its total and a
                            // percent sign. For example, title "Yes" with total "40" gives "Yes
                            // 40%", and its bar animates from 0 to 40 over 2000 ms.
                            answerOneButton.setText(answers.get(0).getString("answer_title") + " " + String.valueOf(answers.get(0).getString("total_answers")+"%"));
                            answerTwoButton.setText(answers.get(1).getString("answer_title") + " " + String.valueOf(answers.get(1).getString("total_answers")+"%"));

                            // total_answers must parse as an int. A value such as "40.5" throws,
                            // and the outer catch hides the prediction layout.
                            ObjectAnimator animation = ObjectAnimator.ofInt(answerOneBar, "progress", 0,  Integer.parseInt(answers.get(0).getString("total_answers")));
                            animation.setDuration(2000); //in milliseconds
                            animation.start();

                            ObjectAnimator animation2 = ObjectAnimator.ofInt(answerTwoBar, "progress", 0, Integer.parseInt(answers.get(1).getString("total_answers")));
                            animation2.setDuration(2000); //in milliseconds
                            animation2.start();

                        }
                        else {
                            // Answer mode runs the answer button's click handler as if it were
                            // tapped, then enables both answers and shows their titles without
                            // totals.
                            answerButton.performClick();
                            answerOneButton.setEnabled(true);
                            answerTwoButton.setEnabled(true);
                            answerOneBar.setEnabled(true);
                            answerTwoBar.setEnabled(true);
                            answerOneButton.setText(String.valueOf(answers.get(0).getString("answer_title")));
                            answerTwoButton.setText(String.valueOf(answers.get(1).getString("answer_title")));
                            // Animating from 0 to 0 sets both bars back to empty while answers are
                            // still open.
                            ObjectAnimator animation = ObjectAnimator.ofInt(answerOneBar, "progress", 0, 0);
                            animation.setDuration(2000); //in milliseconds
                            animation.start();

                            ObjectAnimator animation2 = ObjectAnimator.ofInt(answerTwoBar, "progress", 0, 0);
                            animation2.setDuration(2000); //in milliseconds
                            animation2.start();
                        }

                    }
                    else {
                        // A response without a "prediction" object hides the poll.
                        predictionLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // an unreadable prediction hides the prediction layout
                    try {
                        predictionLayout.setVisibility(View.GONE);
                    } catch (Exception e1) {
                        Log.v("Exception", e1.getMessage());
                    }
                }
            } else {
                try {
                    if (responseCode == 401) {
                        ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (responseCode == 400 || responseCode == 500) {
                        ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                    else if (responseCode != 404 && responseCode != 105) {
                            ChannelUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);
                     }
                }
                catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (requestTag.equals(AddPredictionTask.ADD_PREDICTION_TAG)) {
         try {
             // Codes other than 200, 401, 400 and 500 show nothing in this branch, 105 included.
             if (responseCode == 200) {
                 // The flag is set before the refetch, so the prediction handler reopens the
                 // answer panel once with the totals the server now returns.
                 answerPanelShown = true;
                 UserPredictionTask userPredictionTask = new UserPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                   userPredictionTask.execute(channels.get(currentIndex).serviceId);
             }
             else if (responseCode == 401) {
                 ChannelUtils.showLogoutDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
             }
             else if (responseCode == 105) {

             }
             else if (responseCode == 400 || responseCode == 500) {
                 ChannelUtils.showOfflineDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
             }
         }
         catch (Exception e) {
             Log.v("Exception", e.getMessage());
         }
        }
        else if (requestTag.equals(BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)) {

        }
        else if (requestTag.equals(FollowUnfollowChannelTask.taskName)) {
         try {
             if (responseCode == 200) {
                 JSONObject responseObject = new JSONObject(responseBody);
                 if (!responseObject.isNull("status")) {
                     // On 200 with a status, the icon follows currentVolume: "1" shows the
                     // unfollow icon, anything else the follow icon.
                     if (currentVolume.equals("1")) {
                         followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.unfollow));
                     }
                     else {
                         followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                     }
                 }
             }
             else {
                 // On any other code, currentVolume is flipped between "1" and "0" and the icon is
                 // set to match the new value.
                 if (currentVolume.equals("1")) {
                     currentVolume = "0";
                     followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                 }
                 else {
                     currentVolume = "1";
                     followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.unfollow));
                 }
             }
         }
         catch (Exception e) {
             Log.v("Exception", e.getMessage());
         }
        }
        else if (requestTag.equals(CheckFollowStatusTask.requestName)) {
            try {
                if (responseCode == 200) {
                    JSONObject responseObject = new JSONObject(responseBody);
                    if (!responseObject.isNull("status")) {
                        // msg carries the follow state. When it is absent, currentVolume keeps its
                        // previous value.
                        if (!responseObject.isNull("msg")) {
                            currentVolume = responseObject.getString("msg");
                        }
                        if (currentVolume.equals("1")) {
                            followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.unfollow));
                        }
                        else {
                            followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                        }
                    }
                }
                else {
                    // On a non-200 code the follow icon is shown, and currentVolume is left
                    // unchanged.
                    followButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.follow));
                }
            }
            catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }
}
