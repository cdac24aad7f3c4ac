package apli.tv.yabadoo.mobile;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.servercalls.LiveEventViewersTask;
import apli.tv.yabadoo.servercalls.LiveViewerCountTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ReportLiveSessionTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SessionReportOptionsTask;
import apli.tv.yabadoo.swipe.SwipeListener;
import apli.tv.yabadoo.database.NotificationDao;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import utils.ActivityHelper;
import models.ChannelEntry;
import models.ChatClient;
import models.EventItem;
import models.ViewerInfo;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen for a live event. Server replies for every request it sends come back through
 * onResponse, told apart by request tag. Each branch catches its own exceptions and only logs
 * them.
 */
public class VideoPlayerEXOGoLiveEvent extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener,
        ResponseListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, PlayerForwardPreviousInterface, PairResultHandler {

    SimpleExoPlayer player;
    Dialog dialog;
    TextView nickname;
    TextView description;
    ImageView progressBar;
    TextView followers;
    ImageButton dialogFollowButton;
    Button actionButton;
    ImageButton followButton;
    Button menuButton;
    ImageButton followIcon;
    FrameLayout chatLayout;
    SharedPreferences prefs;
    RelativeLayout headerLayout;
    ImageView countImage;
    TextView countText;
    CountDownTimer retryTimer;
    ImageButton sendButton;
    ImageButton backButton;
    long futureBufferDuration;
    EventItem eventItem;
    LinearLayout linearLayout2;
    BottomSheetDialog optionsSheet;
    BottomSheetDialog menuSheet;
    ArrayList<ChannelEntry> streamUrls;
    SharedPreferences loginPrefs;
    Bundle savedState;
    SimpleExoPlayerView simpleExoPlayerView;
    int newIndex = 0;
    private int maxRetryCount = 2;
    String eventId3;
    boolean isReady;
    boolean isBuffering;
    String roomSubject;
    String profileImage;
    Long setPosition;
    Timer timer;
    /**
     * Reset to 0 whenever the viewer timer is stopped in finish.
     */
    int viewerIndex;
    String followStatus;
    String eventId2;
    ArrayList<ChatClient> options;
    ArrayList<ViewerInfo> tagList;
    ChatClient chatClient;
    boolean isJoined;
    boolean isActionBusy;
    String myId;

    // Watchdog for buffering: when it runs out while still buffering, the player is rebuilt at the last position
    void startCountdown() {
        if (retryTimer != null) {
            futureBufferDuration = 0;
            retryTimer.cancel();
            retryTimer = null;
        }
        // A new watchdog always replaces the old one, so at most one countdown runs.
        // futureBufferDuration is reset so it never shows seconds left from a cancelled timer.
        retryTimer = new CountDownTimer(AppConfig.DefaultTimeoutMs, 1000) {
            public void onFinish() {
                try {
                    // The player is rebuilt only if it is still buffering when time runs out.
                    // Clearing the flag first means a rebuild that fails part way is not retried
                    // by this timer.
                    if (isBuffering) {
                        isBuffering = false;
                        // The old player is released before a new one is created, so two players
                        // never hold the surface at once.
                        releasePlayer();
                        initPlayer(VideoPlayerEXOGoLiveEvent.this);
                        // Plays the stream at newIndex again, so newIndex must stay within
                        // streamUrls. An index out of range throws, and the catch only logs it.
                        applyState(VideoPlayerEXOGoLiveEvent.this, streamUrls.get(newIndex).streamUrl, false);
                        // Seeks only to a position above zero, otherwise playback starts from the
                        // default position. setPosition is a Long, so a null value throws on
                        // unboxing after the player is already rebuilt. The catch logs it and
                        // playback stays at the default position.
                        if (setPosition > 0) {
                            player.seekTo(setPosition);
                        }
                        // This timer has already finished. Clearing the field lets the next
                        // startCountdown skip the cancel step.
                        if (retryTimer != null) {
                            futureBufferDuration = 0;
                            retryTimer.cancel();
                            retryTimer = null;
                        }
                    }
                } catch (Exception ex) {
                    Log.v("Exception", "" + ex.getMessage());
                }

            }

            // Fires once a second until AppConfig.DefaultTimeoutMs runs out, then onFinish runs
            // once.
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down by integer division. For example, 7500 ms left
                // gives 7.
                futureBufferDuration = millisUntilFinished / 1000;
                Log.v("futureBufferDuration", "" + futureBufferDuration);
            }
        }.start();
    }

    /**
     * Stops the viewer timer before the activity closes, so it does not keep running afterwards.
     */
    @Override
    public void finish() {
        try {
            if (timer != null) {
                viewerIndex = 0;
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            Log.v("Finish Ex", "" + ex.getMessage());
        }
        // Result 200 is set only when isReady is true. It must be set before super.finish() so the
        // caller receives it.
        if (isReady) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    @Override
    public void onResponse(String requestTag, int status, String response) {
        // A reply only needs a non-null "status" key to count as valid. Each profile field is
        // shown only when the server sends it, and a missing field keeps its current visibility.
        if (requestTag.equals(GetNickNameTask.requestName)) {
            try {
                if (status == 200) {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        if (!jsonobject.isNull("nickname")) {
                            String nickname_ = jsonobject.getString("nickname");
                            nickname.setVisibility(View.VISIBLE);
                            nickname.setText(nickname_);
                        }
                        if (!jsonobject.isNull("followers")) {
                            String followers_ = jsonobject.getString("followers");
                            followers.setVisibility(View.VISIBLE);
                            followers.setText(followers_ + " " + VideoPlayerEXOGoLiveEvent.this.getResources().getString(R.string.followers));
                        }
                        if (!jsonobject.isNull("description")) {
                            String description_ = jsonobject.getString("description");
                            description.setVisibility(View.VISIBLE);
                            description.setText(description_);
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(VideoPlayerEXOGoLiveEvent.this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    //Do Nothing
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(LiveViewerCountTask.operationName)) {
            try {
                if (status == 200) {
                    // The header and count image are made visible before parsing, so they appear
                    // even if the body cannot be parsed.
                    headerLayout.setVisibility(View.VISIBLE);
                    countImage.setVisibility(View.VISIBLE);
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        String msg = "";
                        if (!jsonobject.isNull("msg")) {
                            msg = jsonobject.getString("msg");
                        }
                        // A missing or empty "msg" shows 0, the same as any status other than 200.
                        if (msg.equals("")) {
                            countText.setText("0");
                        } else {
                            countText.setText(msg);
                        }
                    }
                } else {
                    countText.setText("0");
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
            try {
                if (status == 200) {
                    // An empty body is skipped without any dialog.
                    if (!response.equals("")) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("status")) {
                            // Marks this event's notification as read and sets the stored count to
                            // "0". Both happen before the app restarts, so the restarted app sees
                            // them.
                            NotificationDao notificationDao = new NotificationDao(this);
                            notificationDao.open();
                            notificationDao.markReadById(eventId2);
                            notificationDao.getAllNotifications();
                            notificationDao.close();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.NotificationCountKey, "0");
                            editor.apply();
                            ActivityHelper.restartApp(this);
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception e) {
                Log.v("notificationActivity Ex", "" + e.getMessage());
            }
        } else if (requestTag.equals(BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME)) {
            //Do Nothing
        } else if (requestTag.equals(FollowUnfollowChannelTask.taskName)) {
            try {
                if (status == 200) {
                    countImage.setVisibility(View.VISIBLE);
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        // On success the icons follow followStatus: "1" shows the unfollow
                        // drawable and anything else shows follow. The dialog button is updated
                        // only while the dialog is showing.
                        if (followStatus.equals("1")) {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231034));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                                }
                            }
                        } else {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                                }
                            }
                        }
                    }
                } else {
                    // Any status other than 200 flips followStatus ("1" becomes "0", anything else
                    // becomes "1") and redraws the icons to match. A null followStatus throws
                    // here, and the catch only logs it.
                    if (followStatus.equals("1")) {
                        followStatus = "0";
                        followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                        followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                            }
                        }
                    } else {
                        followStatus = "1";
                        followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231034));
                        followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(CheckFollowStatusTask.requestName)) {
            try {
                if (status == 200) {
                    countImage.setVisibility(View.VISIBLE);
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        // If "msg" is missing, followStatus keeps its previous value but the icons
                        // are still redrawn from it.
                        if (!jsonobject.isNull("msg")) {
                            followStatus = jsonobject.getString("msg");
                        }
                        if (followStatus.equals("1")) {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231034));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                                }
                            }
                        } else {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                                }
                            }
                        }
                    }
                } else {
                    // A failed check shows the follow icons but leaves followStatus unchanged.
                    followIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131231037));
                    followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialogFollowButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(SessionReportOptionsTask.requestTag)) {
            try {
                // The list is cleared before the status is checked, so a failed request leaves it
                // empty.
                options.clear();
                progressBar.setVisibility(View.GONE);
                chatLayout.setVisibility(View.GONE);
                if (status == 200) {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        JSONArray options_ = jsonobject.getJSONArray("options");
                        for (int i = 0; i < options_.length(); i++) {
                            JSONObject option = options_.getJSONObject(i);
                            ChatClient client = new ChatClient();
                            if (!option.isNull("reportid")) {
                                // The id is always the array position; "reportid" is checked but
                                // its value is not used.
                                client.id = String.valueOf(i);
                            } else {
                                client.id = String.valueOf(i);
                            }
                            if (!option.isNull("name")) {
                                client.name = option.getString("name");
                            }
                            if (!option.isNull("subtitle")) {
                                client.subtitle = option.getString("subtitle");
                            }
                            if (!option.isNull("logo")) {
                                client.logo = option.getString("logo");
                            }
                            options.add(client);
                        }
                        // The report sheet opens only when isJoined is false.
                        if (!isJoined) {
                            showReportSheet(VideoPlayerEXOGoLiveEvent.this);
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
                // isActionBusy is cleared on both the normal and the exception path, so a failed
                // reply does not lock further actions.
                isActionBusy = false;
            } catch (Exception ex) {
                isActionBusy = false;
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(ReportLiveSessionTask.requestName)) {
            try {
                if (status == 200) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.already_voted_title),
                            getResources().getString(R.string.voted_subtitle_success));
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (status == 406) {
                    // Status 406 means a vote already exists. Open sheets are closed before the
                    // dialog so they do not cover it.
                    if (optionsSheet != null) {
                        if (optionsSheet.isShowing()) {
                            optionsSheet.dismiss();
                        }
                    }
                    if (menuSheet != null) {
                        if (menuSheet.isShowing()) {
                            menuSheet.dismiss();
                        }
                    }
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.already_voted_title),
                            getResources().getString(R.string.already_voted_subtitle));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (requestTag.equals(LiveEventViewersTask.requestName)) {
            try {
                progressBar.setVisibility(View.GONE);
                // Same ordering as the report options: the list is emptied before the status
                // check.
                tagList.clear();
                chatLayout.setVisibility(View.GONE);
                if (status == 200) {
                    JSONObject jsonobject = new JSONObject(response);
                    if (!jsonobject.isNull("status")) {
                        JSONArray tag_names = jsonobject.getJSONArray("msg");
                        for (int i = 0; i < tag_names.length(); i++) {
                            JSONObject viewer = tag_names.getJSONObject(i);
                            ViewerInfo subject = new ViewerInfo();
                            if (!viewer.isNull("viewerid")) {
                                // The id is always the array position; "viewerid" is checked but
                                // its value is not used.
                                subject.id = String.valueOf(i);
                            } else {
                                subject.id = String.valueOf(i);
                            }
                            if (!viewer.isNull("name")) {
                                subject.name = viewer.getString("name");
                            }
                            if (!viewer.isNull("username")) {
                                subject.username = viewer.getString("username");
                            }
                            if (!viewer.isNull("followers")) {
                                subject.followers = viewer.getString("followers");
                            }
                            if (!viewer.isNull("logo")) {
                                subject.logo = viewer.getString("logo");
                            }
                            // Follow state comes from a nested object, {"is_follow": {"msg":
                            // ...}}. A viewer without it keeps the default followStatus.
                            if (!viewer.isNull("is_follow")) {
                                JSONObject follow_status = viewer.getJSONObject("is_follow");
                                Log.v("jsoninfo", "" + follow_status);
                                if (!follow_status.isNull("msg")) {
                                    subject.followStatus = follow_status.getString("msg");
                                }
                            }
                            tagList.add(subject);
                        }
                        // The viewers sheet opens only when the list is not empty and eventId3
                        // equals myId. The log before the check reads streamUrls at newIndex, so
                        // an index out of range stops the sheet from opening.
                        if (jsonobject.getJSONArray("msg").length() > 0) {
                            Log.v("Viewer Beforeee ServiceeeeeeeeeIDDDD",
                                    eventId3 + "      " + streamUrls.get(newIndex).itemId + "      " + myId);
                            if (eventId3.equals(myId)) {
                                Log.v("Viewer Afterrr ServiceeeeeeeeeIDDDD",
                                        eventId3 + "      " + streamUrls.get(newIndex).itemId + "      " + myId);
                                showViewersSheet(VideoPlayerEXOGoLiveEvent.this);
                            }
                        }
                    }
                } else if (status == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
                // Cleared on both paths, as in the report options branch.
                isActionBusy = false;
            } catch (Exception ex) {
                isActionBusy = false;
                Log.v("Exception", ex.getMessage());
            }
        }
    }

    /**
     * Changes the locale only on these Resources. The language code is lowercased before the
     * Locale is built, so "EN" and "en" give the same result.
     */
    public void setLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // From API 17 on, setLocale is used; older versions set the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Receives a room name and image path. When the name matches the stored msisdn, the profile is
     * filled from stored values and no request is sent.
     */
    @Override
    public void onResult(String name, String path) {
        roomSubject = name;
        profileImage = path;
        Log.v("username", "" + "username: " + name + "   Image: " + path);
        if (name.equals(loginPrefs.getString("msisdn", ""))) {
            showUserInfo(path, name, prefs.getString(AppConfig.CustomerNameKey, ""),
                    prefs.getString(AppConfig.CustomerDescriptionKey, ""),
                    loginPrefs.getString(AppConfig.FollowersCountKey, ""));
        } else {
            // For another user, the text fields start empty. GetNickNameTask fills them later
            // through the matching branch in onResponse.
            showUserInfo(path, name, "", "", "");
            //Get Nickname
            GetNickNameTask nickNameTask = new GetNickNameTask(VideoPlayerEXOGoLiveEvent.this,
                    VideoPlayerEXOGoLiveEvent.this);
            nickNameTask.execute(roomSubject);
        }
    }
}
