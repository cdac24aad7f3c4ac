/*
 * Runs a phone-camera live broadcast over RTMP through SrsPublisher and adds a group chat, a
 * viewer counter, a filter strip and profile and follow pop-ups around it. onCreate reads the
 * user, stream and chat settings from SharedPreferences, wires the views and starts a one-minute
 * viewer-count timer, then calls checkPermissions, which runs init to build the publisher and
 * camera preview once camera and audio access are held. Tapping publish starts RTMP, and the
 * publisher's callbacks switch the screen between its idle and live layouts. onRtmpConnected
 * queues connectXmpp for thirty seconds later; that method logs in on a worker thread and joins a
 * multi-user room named from the user id and service name. Results of server tasks come back
 * through onResponse and onResult and fill dialogs and the viewer sheet. Shared flags (publishing,
 * streamEnded, handleExceptionFlag, sharing) and the shared lastClickTime debounce clock tie the
 * buttons, the RTMP callbacks and the lifecycle teardown together.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.ChatDao;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.FilterAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ViewersAdapter;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.servercalls.LiveEventViewersTask;
import apli.tv.yabadoo.servercalls.LiveViewerCountTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.StatusListener2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seu.magicfilter.utils.MagicFilterType;

import models.ChatMessage;
import models.FilterItem;
import models.ViewerInfo;

import rtmp.RtmpHandler;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the RTMP, record and encode listener interfaces of the streaming library, so the
 * handlers built in init call back into these methods. ResponseListener results arrive in
 * onResponse, keyed by each task's request name, and PairResultHandler results arrive in onResult.
 */
public class LiveStreamEventActivity extends AppCompatActivity implements RtmpHandler.RtmpListener,
        SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener, ResponseListener,
        PairResultHandler, StatusListener2 {
    /**
     * Tag for the bitrate and frame-rate logs written by the encode callbacks at the end of the
     * class.
     */
    static final String LOG_TAG = "Yasea";
    /**
     * Static, so it is not tied to one instance of the activity. init assigns it, and
     * onBackPressed and onDestroy set it to null, after which onStart and onConfigurationChanged
     * would dereference null; onStart's catch absorbs that case.
     */
    public static SrsPublisher publisher;
    /**
     * Static like publisher. It is assigned in init, and many handlers show or hide it, so any of
     * them that runs before init would dereference null.
     */
    public static RecyclerView filterRecycler;
    SharedPreferences prefs;
    FilterAdapter filterAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; a result
     * carrying any other code is ignored there.
     */
    int requestCode = 100;
    /**
     * Local file that the record button writes to through publisher.startRecord. Each new
     * recording reuses the same path.
     */
    String recordPath = Environment.getExternalStorageDirectory().getPath() + "/test.mp4";
    SrsCameraView cameraView;
    int previewWidth = 320;
    int previewHeight = 640;
    /**
     * Set once checkPermissions or the permission result finds access granted. onStart only
     * restarts the camera when this is true.
     */
    boolean permissionsGranted = false;
    RelativeLayout viewerCountLayout;
    /**
     * Read from the "user" preference in onCreate. It is appended to the stream URL base to form
     * the publish address, and it is copied into userMsisdn, which names the chat room and the
     * server queries.
     */
    String msisdn = "";
    String rtmpUrl = "";
    ImageButton publishButton, stopPublishButton, filterButton, swapCamButton, sendButton;
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    Button recordButton, encoderButton, pauseButton, reconnectButton;
    LinearLayout reconnectLayout, msgBox;
    TextView statusText, nameText, descText, followersText;
    EditText messageInput;
    ListView chatList;
    ChatAdapter chatAdapter;
    ImageView viewerCountIcon, loadingView;
    AnimationDrawable loadingAnimation;
    TextView viewerCountText;
    /**
     * Used as the XMPP resource when logging in. onCreate prefixes the secure Android id with
     * "Android/" and falls back to a random UUID if that lookup throws.
     */
    String androidId = "";
    /**
     * Built with no Looper argument while the activity is being constructed, so it posts to the
     * main thread. The chat packet listener uses it to move each incoming message onto the UI
     * thread before it touches the adapter.
     */
    Handler uiHandler = new Handler();
    /**
     * Holds reconnectRunnable, the delayed chat connect. The end, error and back paths remove that
     * callback so a stream that has already stopped does not join chat later.
     */
    Handler retryHandler = new Handler();
    Runnable reconnectRunnable;
    AlertDialog endDialog;
    Dialog profileDialog;
    /**
     * Tracks whether chat input is usable. It is set by connectXmpp and by the connection listener
     * callbacks and is only read for logging here.
     */
    boolean chatConnected = true;
    String imageBase = "", chatUserName = "", countryName = "", userMsisdn = "";
    /**
     * One debounce clock shared by the publish, end, viewer-count and share handlers, so a tap on
     * one control also blocks the others. Example: publish at 10000 ms elapsed, then share at
     * 11500 ms gives 1500 < 2000, so the share tap is dropped.
     */
    private long lastClickTime = 0;
    FrameLayout chatFrame;
    RelativeLayout rightLayout;
    boolean audioOn = true;
    ImageButton volumeButton, pauseResumeButton, shareButton, chatIcon, liveIcon, followButton;
    /**
     * True from the publish tap until the stream is ended, fails or is paused. onBackPressed uses
     * it to choose between the stop dialog and leaving the screen. The pause toggle also flips it,
     * so a paused stream counts as not live there.
     */
    boolean publishing = false;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Drives the viewer-count poll scheduled at the end of onCreate. onPause, onBackPressed and
     * onDestroy cancel it and set it to null, so later checks skip it.
     */
    Timer pollTimer = new Timer();
    /**
     * Period of the viewer-count poll: 60 × 1000 = 60000 ms, one request a minute. The teardown
     * paths set it to 0 when they cancel the timer.
     */
    int pollIntervalMs = 60 * 1000;
    /**
     * Set by handleStreamError and cleared when RTMP connects or the chat connect runs. While it
     * is true, onRtmpStopped skips its "live ended" toast, so a failure is reported only by the
     * server-issue dialog.
     */
    boolean handleExceptionFlag = false;
    ArrayList<FilterItem> filterItems = new ArrayList<>();
    /**
     * Index of the last filter picked in the strip. The filter button scrolls the strip back to it
     * each time the strip opens.
     */
    int selectedFilter = 0;
    /**
     * Set by the share button before the system share sheet covers the screen. onPause and
     * onDestroy skip their stream teardown while it is true, and onResume clears it.
     */
    boolean sharing = false;
    BottomSheetDialog viewersSheet;
    /**
     * Filled by the LiveEventViewersTask response and shown by showViewersSheet. The list is
     * cleared before each rebuild, so it always holds the latest response only.
     */
    ArrayList<ViewerInfo> viewers = new ArrayList<>();
    ViewerInfo currentViewer = new ViewerInfo();
    /**
     * userName and userImage hold the profile last passed to onResult. roomName is set when
     * connectXmpp joins the chat room.
     */
    String userName = "", nickName = "", password = "", roomName = "", userImage = "";
    boolean chatDisabled = false;
    String operatorName, xmppServiceName = "";
    XMPPConnection xmppConnection;
    MultiUserChat chatRoom;
    Thread connectThread;
    /**
     * Set by onRtmpStreamEnded. The loading dialog's dismiss handler uses it to reset the screen
     * and then clears it; onBackPressed uses it to hide the loading view.
     */
    boolean streamEnded = false;
    /**
     * Follow state of the profile in the open dialog, "1" for followed and any other value for not
     * followed. The follow tap sets it before the request, and onResponse confirms or reverts it.
     */
    String followState = "0";
    String currencyName = "";

    /**
     * Chat server host and port, read from preferences in onCreate. connectXmpp runs
     * Integer.parseInt on the port before its try block, so an empty or non-numeric value throws
     * NumberFormatException on the worker thread and no catch here handles it.
     */
    String xmppHost = "";
    String xmppPort = "";
    private ConnectionConfiguration connectionConfig;
    /**
     * The listener the send button last registered. Each send removes the previous one before
     * adding a new one, so at most one stays attached to the connection.
     */
    private ConnectionListener sendConnectionListener;


    /**
     * Closes the soft keyboard that belongs to the window holding editText. The camera touch
     * handler calls it so a tap on the preview dismisses typing.
     */
    private static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Builds a string of count characters drawn from the 26 lowercase letters and 10 digits, each
     * picked on its own from a fresh Random. A count of 0 gives "".
     */
    private static String randomAlphanumeric(int count) {
        String chars =
                "abcdefghijklmnopqrstuvwxyz" +
                        "0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < count; ++i) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }

        return sb.toString();

    }

    /**
     * Like randomAlphanumeric but draws from the 26 lowercase letters only. For example, count 3
     * could give "qdk".
     */
    private static String randomLowercase(int count) {
        String chars = "abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < count; ++i) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }

        return sb.toString();

    }

    /**
     * Shared failure path for RTMP I/O, socket and illegal-argument errors. It cancels the pending
     * chat connect, reports a server issue, stops publishing and recording and returns the
     * controls to the pre-live layout. The outer catch swallows everything, so an exception
     * partway through leaves the later steps undone.
     */
    private void handleStreamError(Exception e) {
        try {
            Log.v("handle Ex", "" + e.getMessage());
            Log.v("handleExceptionFlag 22 ", "" + handleExceptionFlag);
            // Without this, the chat connect queued by onRtmpConnected would still fire thirty
            // seconds later and join chat for a stream that has already failed.
            retryHandler.removeCallbacks(reconnectRunnable);
            chatIcon.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            try {
                // Set before anything else here so that a later onRtmpStopped knows the stop came
                // from an error and skips the "live ended" toast. The inner try keeps a dialog
                // failure from skipping the UI reset below.
                handleExceptionFlag = true;
                liveIcon.setVisibility(View.GONE);
                AppDialogs.showInfoMessageDialog(this,
                        getResources().getString(R.string.server_issue),
                        getResources().getString(R.string.please_try_again_later));
                Log.v("showAlertServerIssue", "121");
            } catch (Exception ex) {
                Log.v("handelEX", "" + ex.getMessage());
            }
            // Brings the filter strip back for the idle screen before publishing and recording are
            // stopped.
            filterRecycler.setVisibility(View.VISIBLE);
            publisher.stopPublish();
            publisher.stopRecord();
            swapCamButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            viewerCountLayout.setVisibility(View.GONE);
            stopPublishButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            pauseResumeButton.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            chatFrame.setVisibility(View.GONE);
            publishButton.setVisibility(View.VISIBLE);
            stopPublishButton.setVisibility(View.GONE);
            // The record button's handler steers by this label, so resetting it makes the next tap
            // start a fresh recording.
            recordButton.setText("record");
            encoderButton.setEnabled(true);
            publishing = false;
            // Restarts the preview so the user can retry publishing from the same screen.
            cameraView.startCamera();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the profile pop-up for a chat user and stores its name, followers, description and
     * follow views in fields. The GetNickNameTask and CheckFollowStatusTask responses later write
     * into those fields, so they always refer to the dialog built most recently. Empty name,
     * followers or desc values hide their rows.
     */
    private void showProfileDialog(String image, String userName, String name, String desc,
                                   String followers) {
        Log.v("NumberOfFollowersss", "NumberOfFollowers: " + followers);
        // The follow state is only looked up for someone other than the signed-in user, matched
        // against the "msisdn" preference; the follow button is hidden for one's own profile
        // further down.
        if (!userName.equals(prefs.getString("msisdn", ""))) {
            new CheckFollowStatusTask(this, this).execute(userName);
        }
        profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(apli.tv.yabadoo.R.layout.photopopup_load_chat);
        // Copies the dialog's current window attributes and widens it to full screen width while
        // the height follows its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(profileDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        profileDialog.getWindow().setAttributes(lp);
        MyCircleImageView img = ((MyCircleImageView) profileDialog.findViewById(apli.tv.yabadoo.R.id.imageview));
        // Loads the avatar through the shared image loader from MainActivity, using the display
        // options defined on VideoPlayerEXOWatchNow.
        MainActivity.imageLoader.displayImage(image, img, apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow.displayOptions);
        TextView number = ((TextView) profileDialog.findViewById(apli.tv.yabadoo.R.id.usernumber));
        followButton = (ImageButton) profileDialog.findViewById(apli.tv.yabadoo.R.id.follow);
        nameText = (TextView) profileDialog.findViewById(apli.tv.yabadoo.R.id.name);
        followersText = (TextView) profileDialog.findViewById(apli.tv.yabadoo.R.id.numberOfFollowers);
        descText = (TextView) profileDialog.findViewById(apli.tv.yabadoo.R.id.desc);

        // For other users onResult passes "" for the name, followers and description, so these
        // rows start hidden and the nickname response reveals and fills them.
        if (!name.equals("")) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(name);
        } else {
            nameText.setVisibility(View.GONE);
        }

        if (!followers.equals("")) {
            followersText.setVisibility(View.VISIBLE);
            followersText.setText(followers + " " + getResources().getString(R.string.followers));
        } else {
            followersText.setVisibility(View.GONE);
        }

        if (!desc.equals("")) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        } else {
            descText.setVisibility(View.GONE);
        }
        // The raw user name is shown only when the test flag in preferences equals "1".
        if (prefs.getString(AppConfig.IsTestKey, "").equals("1")) {
            number.setVisibility(View.VISIBLE);
            number.setText(userName);
        }
        if (userName.equals(prefs.getString("msisdn", ""))) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        // Flips followState before the request goes out, as an optimistic update. Example: state
        // "0", tap, "1" is sent; if the server answers 500, onResponse turns it back to "0" and
        // shows the follow icon again.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!followState.equals("1")) {
                        followState = "1";
                        new FollowUnfollowChannelTask(LiveStreamEventActivity.this, LiveStreamEventActivity.this).execute(userName , followState);
                    } else {
                        followState = "0";
                        new FollowUnfollowChannelTask(LiveStreamEventActivity.this, LiveStreamEventActivity.this).execute(userName , followState);
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Removes the window's default background drawable so only the layout's own background
        // shows.
        profileDialog.getWindow().setBackgroundDrawable(null);
        profileDialog.show();
    }

    /**
     * Builds the publisher, camera preview, filter strip and the handlers for the broadcast
     * controls. checkPermissions calls it once access is held, and the permission result calls it
     * as well. It relies on fields that onCreate sets earlier, such as messageInput, chatAdapter
     * and the control buttons, and each call creates a new publisher and new listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // onCreate stores the full stream address under "rtmpUrl", so this reads back that value
        // and falls back to the current field if the key is missing.
        rtmpUrl = prefs.getString("rtmpUrl", rtmpUrl);
        // The URL field stays hidden but holds the address; the publish handler reads it back from
        // here and saves it again.
        final EditText etRtmpUrl = findViewById(apli.tv.yabadoo.R.id.url);
        etRtmpUrl.setVisibility(View.GONE);
        etRtmpUrl.setText(rtmpUrl);
        Log.v("rtmpUrl", "" + prefs.getString("rtmpUrl", ""));
        publishButton.bringToFront();
        stopPublishButton.bringToFront();
        filterButton.bringToFront();
        swapCamButton.bringToFront();
        recordButton = (Button) findViewById(apli.tv.yabadoo.R.id.record);
        encoderButton = (Button) findViewById(apli.tv.yabadoo.R.id.swEnc);
        pauseButton = (Button) findViewById(apli.tv.yabadoo.R.id.pause);
        pauseButton.setEnabled(false);

        cameraView = (SrsCameraView) findViewById(apli.tv.yabadoo.R.id.glsurfaceview_camera);

        filterRecycler = findViewById(apli.tv.yabadoo.R.id.filter_linearlayout);
        filterRecycler.setVisibility(View.VISIBLE);

        // One FilterItem per entry in filters_array, with its index as the id. onFilterSelected
        // maps positions 0 to 18 to filters, so the array order has to match that mapping, and
        // entries past 18 apply no filter.
        String[] values = getResources().getStringArray(apli.tv.yabadoo.R.array.filters_array);
        filterItems.clear();
        try {
            for (int i = 0; i < values.length; i++) {
                FilterItem filterItem = new FilterItem();
                filterItem.id = String.valueOf(i);
                filterItem.name = getResources().getStringArray(R.array.filters_array)[i];
                filterItems.add(filterItem);
            }
            Log.v("filterArraaaa", "" + filterItems.size());
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setLayoutManager(layoutManager);
            filterAdapter = new FilterAdapter(this, filterItems, this);
            filterRecycler.setAdapter(filterAdapter);

        } catch (Exception ex) {
            Log.v("ppppppp Exception", "" + ex.getMessage());
        }

        // The encode, RTMP and record handlers are attached before the camera starts, so every
        // callback from the publisher lands in this activity.
        publisher = new SrsPublisher(cameraView);
        publisher.setEncodeHandler(new SrsEncodeHandler(this));
        publisher.setRtmpHandler(new RtmpHandler(this));
        publisher.setRecordHandler(new SrsRecordHandler(this));

        // setPreviewResolution returns a two-element array of width and height, and the stream is
        // encoded at that same size.
        final int[] resolution = publisher.setPreviewResolution();
        publisher.setOutputResolution(resolution[0], resolution[1]);

        publisher.setVideoSmoothMode();
        publisher.startCamera();

        cameraView.setCameraCallbacksHandler(new SrsCameraView.CameraCallbacksHandler() {
            @Override
            public void onCameraParameters(Camera.Parameters params) {
            }
        });
        // A tap on the preview hides the keyboard. It closes the filter strip only while live,
        // which is shown by the publish button being gone. Returning true consumes the touch.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(LiveStreamEventActivity.this, messageInput);
                if (filterRecycler.getVisibility() == View.VISIBLE &&
                        publishButton.getVisibility() == View.GONE) {
                    filterRecycler.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Starts a broadcast. It needs a network and a non-empty customer name and ignores taps
        // within 2000 ms of the last debounced tap. It then clears the chat, shows the spinner and
        // hides the live controls, which onRtmpConnected later reveals, or handleStreamError
        // resets on failure.
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (AppDialogs.isNetworkAvailable(LiveStreamEventActivity.this)) {
                        if (!prefs.getString(AppConfig.CustomerNameKey, "").equals("")) {
                            // Example: the last tap at 5000 ms elapsed and this one at 6500 ms
                            // gives 1500 < 2000, so it returns with nothing changed.
                            if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) {
                                return;
                            }
                            chatMessages.clear();
                            chatAdapter.notifyDataSetChanged();
                            loadingView.setVisibility(View.VISIBLE);
                            lastClickTime = SystemClock.elapsedRealtime();
                            publishing = true;
                            filterRecycler.setVisibility(View.GONE);
                            swapCamButton.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.GONE);
                            viewerCountLayout.setVisibility(View.GONE);
                            stopPublishButton.setVisibility(View.GONE);
                            filterButton.setVisibility(View.GONE);
                            pauseResumeButton.setVisibility(View.GONE);
                            volumeButton.setVisibility(View.GONE);
                            // The address is taken from the hidden field and persisted so init
                            // picks up the same value on its next run.
                            rtmpUrl = etRtmpUrl.getText().toString();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("rtmpUrl", rtmpUrl);
                            editor.apply();
                            // The stream is opened before the camera is restarted, so the first
                            // frames go to the new connection.
                            publisher.startPublish(rtmpUrl);
                            publisher.startCamera();
                            publishButton.setVisibility(View.GONE);
                            // The software-encoder switch is disabled while live and pause is
                            // enabled; the end paths reverse both.
                            encoderButton.setEnabled(false);
                            pauseButton.setEnabled(true);
                        } else {
                            AppDialogs.showInfoDialog(LiveStreamEventActivity.this, "",
                                    getResources().getString(R.string.enter_name_to_go_live));
                        }
                    } else {
                        AppDialogs.showWifiConnectionDialog(LiveStreamEventActivity.this);
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Ending goes through a confirmation dialog rather than stopping at once. The dialog's own
        // button does the teardown.
        stopPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showStopDialog(LiveStreamEventActivity.this,
                            getResources().getString(R.string.stop_publish_title),
                            getResources().getString(R.string.stop_publish_subtitle));
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });


        // The button's label is the state: "Pause" means live, so a tap pauses and relabels it
        // "resume". Any other label resumes, so changing these strings changes the behaviour.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (pauseButton.getText().toString().equals("Pause")) {
                        publisher.pausePublish();
                        pauseButton.setText("resume");
                    } else {
                        publisher.resumePublish();
                        pauseButton.setText("Pause");
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Steps to the next camera id and wraps with the modulo. With 2 cameras, id 1 becomes
        // (1+1)%2 = 0 and id 0 becomes 1; with 1 camera it stays 0.
        swapCamButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                publisher.switchCameraFace((publisher.getCameraId() + 1) % Camera.getNumberOfCameras());
            }
        });

        // The label cycles record, then pause, then resume, then back to pause. If startRecord
        // returns false, the label stays at "record" so the next tap tries again.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (recordButton.getText().toString().contentEquals("record")) {
                        if (publisher.startRecord(recordPath)) {
                            recordButton.setText("pause");
                        }
                    } else if (recordButton.getText().toString().contentEquals("pause")) {
                        publisher.pauseRecord();
                        recordButton.setText("resume");
                    } else if (recordButton.getText().toString().contentEquals("resume")) {
                        publisher.resumeRecord();
                        recordButton.setText("pause");
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Switches encoding to the software encoder. The button is disabled while publishing and
        // is enabled again by the stop paths.
        encoderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    publisher.switchToSoftEncoder();
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());

                }
            }
        });

        // Toggles the filter strip and hides the keyboard if it is open. Opening the strip closes
        // the chat panel, since both share the same area, and then scrolls to the last chosen
        // filter.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isAcceptingText()) {
                        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    }
                    if (filterRecycler.getVisibility() == View.VISIBLE) {
                        filterRecycler.setVisibility(View.GONE);
                    } else {
                        filterRecycler.setVisibility(View.VISIBLE);
                        chatFrame.setVisibility(View.GONE);
                    }
                    filterRecycler.smoothScrollToPosition(selectedFilter);

                } catch (Exception ex) {
                    Log.v("changeFilterButton Ex", "" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Bad RTMP arguments are handled like an I/O failure, through the shared error reset.
     */
    @Override
    public void onRtmpIllegalArgument(IllegalArgumentException e) {
        Log.v("showAlertServerIssue", "34" + e.getMessage());
        handleStreamError(e);
        Log.v("onRtmp", "8");
    }

    @SuppressLint("InflateParams")
    public Dialog createLoadingDialog(Activity context) {
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // The dialog is inset from the screen: 120 px narrower and 140 px shorter. On a 1080 ×
            // 1920 screen that gives 960 × 1780.
            int dialogwidth = context.getResources().getDisplayMetrics().widthPixels - 120;
            int dialogheight = context.getResources().getDisplayMetrics().heightPixels - 140;
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.gravity = Gravity.CENTER;
            wlp.height = dialogheight;
            wlp.width = dialogwidth;
            window.setAttributes(wlp);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setContentView(R.layout.executing_dialog);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            ImageView exec = (ImageView) loadingDialog.findViewById(R.id.executing);
            exec.setVisibility(View.VISIBLE);
            BitmapDrawable f1;
            BitmapDrawable f2;
            BitmapDrawable f3;
            BitmapDrawable f4;
            BitmapDrawable f5;
            BitmapDrawable f6;
            BitmapDrawable f7;
            BitmapDrawable f8;
            BitmapDrawable f9;
            BitmapDrawable f10;
            BitmapDrawable f11;
            BitmapDrawable f12;

            f1 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b1);
            f2 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b2);
            f3 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b3);
            f4 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b4);
            f5 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b5);
            f6 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b6);
            f7 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b7);
            f8 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b8);
            f9 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b9);
            f10 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b10);
            f11 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b11);
            f12 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b12);
            BitmapDrawable f13 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b13);
            BitmapDrawable f14 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b14);

            // Fourteen frames at 200 ms each make a 2800 ms cycle, and setOneShot(false) repeats
            // it until the dialog goes.
            AnimationDrawable animation = new AnimationDrawable();
            animation.addFrame(f1, 200);
            animation.addFrame(f2, 200);
            animation.addFrame(f3, 200);
            animation.addFrame(f4, 200);
            animation.addFrame(f5, 200);
            animation.addFrame(f6, 200);
            animation.addFrame(f7, 200);
            animation.addFrame(f8, 200);
            animation.addFrame(f9, 200);
            animation.addFrame(f10, 200);
            animation.addFrame(f11, 200);
            animation.addFrame(f12, 200);
            animation.addFrame(f13, 200);
            animation.addFrame(f14, 200);
            animation.setOneShot(false);
            exec.setBackground(animation);
            animation.start();

            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            // Only a dismissal that comes after the stream has ended resets the controls. Clearing
            // streamEnded at the end keeps a later dismissal from repeating the reset.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Log.v("onDismiss", "55   " + streamEnded);
                    if (streamEnded == true) {
                        Log.v("onDismiss", "2");
                        Log.v("onDismiss", "3");
                        publisher.stopPublish();
                        publisher.stopRecord();
                        swapCamButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.GONE);
                        viewerCountLayout.setVisibility(View.GONE);
                        stopPublishButton.setVisibility(View.GONE);
                        filterButton.setVisibility(View.GONE);
                        pauseResumeButton.setVisibility(View.GONE);
                        volumeButton.setVisibility(View.GONE);
                        chatFrame.setVisibility(View.GONE);
                        publishButton.setVisibility(View.VISIBLE);
                        stopPublishButton.setVisibility(View.GONE);
                        recordButton.setText("record");
                        encoderButton.setEnabled(true);
                        publishing = false;
                        cameraView.startCamera();
                        streamEnded = false;
                        Log.v("onDismiss", "4");
                    }
                }
            });

        } catch (WindowManager.BadTokenException e) {
            Log.e("BadTokenException", "" + e.getMessage());
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ee) {
            Log.e("Exception", "" + ee.getMessage());
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        return loadingDialog;
    }


    /**
     * Leaves the chat room if it is joined and joins a fresh instance under the same room name and
     * chat user name. It does nothing before connectXmpp has created a room. If the join throws,
     * the message list stays cleared and the adapter is not notified.
     */
    public void rejoinChatRoom() {
        if (chatRoom != null) {
            try {
                if (chatRoom.isJoined()) {
                    chatRoom.leave();
                }
                chatMessages.clear();
                chatRoom = new MultiUserChat(xmppConnection, userMsisdn + xmppServiceName);
                chatRoom.join(chatUserName);
                chatAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                Log.v("LeaveJoinRoom Ex", "" + ex.getMessage());
            }
        }
    }

    @SuppressLint("InflateParams")
    public void showPermissionDialog(final Activity host, Boolean requestPermission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        View dialogLayout = host.getLayoutInflater().inflate(R.layout.wifi_second_access, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        final TextView titleView = (TextView) dialogLayout.findViewById(R.id.icon_type_description);
        final TextView descView = (TextView) dialogLayout.findViewById(R.id.name);
        final Button mainButton = (Button) dialogLayout.findViewById(R.id.cancel);
        titleView.setText(R.string.audio_permission_title);
        descView.setText(R.string.audio_access_denied);

        if (requestPermission) {
            mainButton.setText(R.string.confirm);
        } else {
            mainButton.setText(R.string.go_to_settings);
        }
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    if (requestPermission) {
                        checkPermissions();
                    } else {
                        // The activity is finished first and the settings page is then started in
                        // a new task, because it is launched from a finishing activity.
                        host.finish();
                        Intent i = new Intent(android.provider.Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + host.getPackageName()));
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.startActivity(i);
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        Button cancelButton = (Button) dialogLayout.findViewById(R.id.confirmed);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    finish();
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showStopDialog(final Activity host, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        View dialogLayout = host.getLayoutInflater().inflate(R.layout.wifi_second_access, null);
        builder.setView(dialogLayout);
        endDialog = builder.create();
        endDialog.setCanceledOnTouchOutside(false);
        endDialog.show();
        final TextView titleView = (TextView) dialogLayout.findViewById(R.id.icon_type_description);
        final TextView descView = (TextView) dialogLayout.findViewById(R.id.name);
        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(apli.tv.yabadoo.R.string.cancel);
        final Button endButton = (Button) dialogLayout.findViewById(R.id.confirmed);
        endButton.setText(R.string.end_video);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.dismiss();
                // Offline, the dialog closes but the stream keeps running and only the connection
                // dialog appears.
                if (AppDialogs.isNetworkAvailable(host)) {
                    try {
                        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // The queued chat connect is removed and any live connection and connect
                        // thread are stopped before the UI reset, so chat cannot come back for the
                        // ended stream.
                        retryHandler.removeCallbacks(reconnectRunnable);
                        chatIcon.setVisibility(View.GONE);
                        if (xmppConnection != null) {
                            xmppConnection.disconnect();
                        }
                        if (connectThread != null) {
                            connectThread.interrupt();
                            connectThread = null;
                        }
                        // The spinner stays up until onRtmpStopped hides it when the publisher
                        // reports the stop.
                        loadingView.setVisibility(View.VISIBLE);
                        publishing = false;
                        chatMessages.clear();
                        chatFrame.setVisibility(View.GONE);
                        filterRecycler.setVisibility(View.VISIBLE);
                        swapCamButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.GONE);
                        chatIcon.setVisibility(View.GONE);
                        viewerCountLayout.setVisibility(View.GONE);
                        stopPublishButton.setVisibility(View.GONE);
                        filterButton.setVisibility(View.GONE);
                        pauseResumeButton.setVisibility(View.GONE);
                        volumeButton.setVisibility(View.GONE);
                        chatFrame.setVisibility(View.GONE);
                        publishButton.setVisibility(View.VISIBLE);
                        stopPublishButton.setVisibility(View.GONE);
                        // Failures while stopping are caught here so the controls still show the
                        // idle layout; the label and encoder resets after this block then run
                        // either way.
                        try {
                            publisher.stopPublish();
                            publisher.stopRecord();

                        } catch (Exception e) {
                            publishButton.setVisibility(View.VISIBLE);
                            stopPublishButton.setVisibility(View.GONE);
                            swapCamButton.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.GONE);
                            viewerCountLayout.setVisibility(View.GONE);
                            stopPublishButton.setVisibility(View.GONE);
                            filterButton.setVisibility(View.GONE);
                            pauseResumeButton.setVisibility(View.GONE);
                            volumeButton.setVisibility(View.GONE);
                            chatFrame.setVisibility(View.GONE);
                        }
                        recordButton.setText("record");
                        encoderButton.setEnabled(true);
                        pauseButton.setEnabled(false);
                        // The camera is stopped and started again to give a fresh preview for the
                        // next broadcast.
                        publisher.stopCamera();
                        publisher.startCamera();
                    } catch (Exception e) {
                        Log.v("Exception", "" + e.getMessage());
                        publishButton.setVisibility(View.VISIBLE);
                        stopPublishButton.setVisibility(View.GONE);
                        publisher.stopPublish();
                        filterRecycler.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppDialogs.showWifiConnectionDialog(LiveStreamEventActivity.this);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endDialog.dismiss();
            }
        });

        titleView.setText(title);
        descView.setText(text);
    }

    /**
     * Applies the saved language, closes any open sheet and shows a bottom sheet listing viewers.
     * The list comes from the LiveEventViewersTask response, which fills viewers just before it
     * calls this.
     */
    public void showViewersSheet(Activity host) {
        setLocale(prefs.getString(AppConfig.LanguagesKey, ""));
        if (viewersSheet != null && viewersSheet.isShowing()) {
            viewersSheet.dismiss();
        }
        viewersSheet = new BottomSheetDialog(host, apli.tv.yabadoo.R.style.BottomSheetDialog);
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.viewers_layout, null);
        viewersSheet.setContentView(bottomSheetLayout);
        AppDialogs.expandBottomSheet(viewersSheet, host);
        viewersSheet.show();
        ListView lvViewers = (ListView) bottomSheetLayout.findViewById(R.id.bottom_report_sheet_listview);
        final ViewersAdapter viewersAdapter = new ViewersAdapter(LiveStreamEventActivity.this,
                viewers);
        lvViewers.setAdapter(viewersAdapter);
    }

    /**
     * Replaces the locale in the app's resource configuration with the given language code in
     * lowercase. On API 17 and up it uses setLocale, and below that the public locale field. An
     * empty code gives the root locale.
     */
    public void setLocale(String locale) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(locale.toLowerCase()));
        } else {
            conf.locale = new Locale(locale.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Connects to chat on a new worker thread. It builds the connection from host and port, logs
     * in with the chat user name, password and device resource, announces presence, adds the
     * group-chat listener and joins the room. View changes go through runOnUiThread, and each
     * failure disables the send button and input. onRtmpConnected calls it thirty seconds after
     * going live, and the reconnect button calls it too.
     */
    public void connectXmpp() {
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.setProperty("smack.debugEnabled", "true");

                Connection.DEBUG_ENABLED = true;
                // Enable SASL PLAIN authentication
                SASLAuthentication.supportSASLMechanism("PLAIN", 0);
                // The port is parsed here, outside the try below, so a bad value ends the thread
                // before any connect is tried.
                connectionConfig = new ConnectionConfiguration(xmppHost,
                        Integer.parseInt(xmppPort));

                // TLS is used when the server offers it but not demanded, and SASL login is turned
                // on for the PLAIN mechanism registered above.
                connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

                connectionConfig.setSASLAuthenticationEnabled(true);
                connectionConfig.setDebuggerEnabled(false);
                xmppConnection = new XMPPConnection(connectionConfig);

                try {
                    // The connection was just constructed, so the else branch runs: a disconnect
                    // on a fresh connection, then the connect below.
                    if (xmppConnection == null) {
                        xmppConnection.connect();
                    } else {
                        xmppConnection.disconnect();
                    }
                    try {
                        if (xmppConnection != null) {
                            xmppConnection.connect();
                        }

                    } catch (Exception e) {
                        Log.e("mXmppConnection Ex", "" + e.getMessage());
                    }
                    try {
                        Log.v("Connectt()()", "connect");
                        // An IllegalStateException here is logged as already logged in and the
                        // flow carries on to presence. Any other failure disables chat input and
                        // returns without joining the room.
                        xmppConnection.login(chatUserName, password, androidId);
                        Log.v("mXmppConnection", "UserName: " + chatUserName);
                    } catch (IllegalStateException ex) {
                        Log.e("Connectt()() Ex", "Already Logged in as " + xmppConnection.getUser());
                    } catch (Exception e) {
                        Log.v("Connectt()()XMPPP Erorr", "" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                chatConnected = false;
                                Log.v("Connectt(ssssss)()ss", "1122");
                                getWindow()
                                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            }
                        });
                        return;
                    }

                    // Marks the user as available before joining, since the room join below comes
                    // after the presence is sent.
                    Presence presence = new Presence(Presence.Type.available);

                    try {
                        xmppConnection.sendPacket(presence);
                        // The packet listener is added before the join, so messages the room sends
                        // on joining also reach the chat list.
                        addChatListener(xmppConnection);
                        // The room name is userMsisdn + xmppServiceName. rejoinChatRoom and the send button
                        // build the same string, so all three must change together.
                        roomName = userMsisdn + xmppServiceName;
                        chatRoom = new MultiUserChat(xmppConnection, roomName);
                        chatRoom.join(chatUserName);
                        chatConnected = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(true);
                                messageInput.setEnabled(true);
                                chatConnected = true;
                                chatIcon.setVisibility(View.VISIBLE);
                                Log.v("Connectt()()ss", "1122");
                            }
                        });
                    } catch (IllegalStateException e) {
                        Log.e("Connectt()() presence", "" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatIcon.setVisibility(View.GONE);
                                final int orientation = getResources().getConfiguration().orientation;
                                sendButton.setEnabled(false);
                                messageInput.setEnabled(false);
                                chatConnected = false;
                                getWindow()
                                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("presence ex", "" + e.getMessage());
                    }

                } catch (XMPPException e) {
                    Log.e("XMPPException ex", "" + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatIcon.setVisibility(View.GONE);
                            sendButton.setEnabled(false);
                            messageInput.setEnabled(false);
                            chatConnected = false;
                            getWindow()
                                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    });
                }
            }

        });
        // The thread was created just above, so it is still NEW here and this starts it.
        if (connectThread.getState().equals(Thread.State.NEW)) {
            connectThread.start();
        }
    }

    /**
     * Checks access for broadcasting and asks for whatever is missing, or runs init when nothing
     * is. On API 33 and up it checks camera, microphone and the three media-read permissions;
     * below that, camera, microphone and external-storage write. Below API 23 the version test
     * fails and init runs straight away.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // && binds tighter than ||, so this asks when camera is missing, or audio is missing,
            // or all three media permissions are missing together. Example: camera and audio
            // granted, images denied, video granted gives false for the media group, so init runs
            // with no request.
            if ((ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                            Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                    Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                    Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(LiveStreamEventActivity.this,
                        new String[]
                                {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                                        Manifest.permission.READ_MEDIA_VIDEO}, requestCode);
            } else {
                permissionsGranted = true;
                init();
            }
        } else {
            if ((ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(LiveStreamEventActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(LiveStreamEventActivity.this,
                        new String[]
                                {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                permissionsGranted = true;
                init();
            }
        }
    }

    /**
     * Adds a listener for group-chat packets on the connection and stores the connection in the
     * field. Each message that has a body becomes a ChatMessage on the main thread, coloured by
     * sender and given an avatar URL from imageBase plus the sender's nickname.
     */
    public void addChatListener(final XMPPConnection connection) {
        xmppConnection = connection;
        if (xmppConnection != null) {
            MessageTypeFilter filter = new MessageTypeFilter(Message.Type.groupchat);
            connection
                    .addPacketListener(new PacketListener() {
                        @Override
                        public void processPacket(Packet packet) {
                            Message message = (Message) packet;
                            String fromAddress = message.getFrom();
                            // Room messages come from an address of the form room/nick, so the
                            // part after "/" is the sender's nickname. A message with no "/" part
                            // is dropped.
                            final String[] str = fromAddress.split("/");
                            if (str.length < 2) {
                                return;
                            }
                            Log.v("SenderPhone", "" + str[1]);
                            final String senderPhone = str[1];

                            if (!chatUserName.equals(fromAddress)) {
                                if (message.getBody() != null) {
                                    String from = StringUtils.parseBareAddress(message.getFrom());
                                    final String body = message.getBody();

                                    Log.i("XMPPChatDemoActivity ",
                                            " Text Recieved " + message.getBody() + " from " + from
                                                    + " NickName: " + connection.getUser() + "   " +
                                                    "SenderPhone: " + senderPhone);

                                    // processPacket runs on the chat library's thread, and the
                                    // adapter and list may only be changed on the UI thread, so
                                    // the work is posted through uiHandler.
                                    uiHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            try {
                                                ChatMessage msg = new ChatMessage();
                                                msg.sender = senderPhone;
                                                msg.text = body;
                                                // each sender keeps the colour stored on first sight
                                                ChatDao dao = new ChatDao(LiveStreamEventActivity.this);
                                                dao.open();
                                                // Looks up the first stored message for this sender
                                                // to reuse its colour. A sender seen for the first
                                                // time gets a random colour and one stored row, so
                                                // later messages from them match it.
                                                ChatMessage checkColor = dao.getFirstByUsername(senderPhone);
                                                dao.close();
                                                if (checkColor == null) {
                                                    msg.color = randomColor();
                                                    ChatDao dao_ = new ChatDao(LiveStreamEventActivity.this);
                                                    dao_.open();
                                                    dao_.insert(msg);
                                                    dao_.close();
                                                } else {
                                                    msg.color = (checkColor.color);
                                                }
                                                // The cached avatar for this sender is evicted from
                                                // the loader's memory and disk caches so the next
                                                // display fetches the current image.
                                                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(imageBase + msg.sender,
                                                        MainActivity.imageLoader.getMemoryCache());
                                                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(imageBase + msg.sender,
                                                        MainActivity.imageLoader.getDiskCache());
                                                msg.imageUrl = imageBase + msg.sender;

                                                chatMessages.add(msg);
                                                chatAdapter.notifyDataSetChanged();
                                            } catch (Exception ex) {
                                                Log.v("DbChat EX", "" + ex.getMessage());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, filter);
        }
    }

    /**
     * A weak-network signal from the encoder needs no action here.
     */
    @Override
    public void onNetworkWeak() {
    }

    @Override
    public void onNetworkResume() {
        Log.v("EEEEE", "1");
    }

    /**
     * Encoder argument errors are ignored here; the RTMP failure callbacks do the error reset.
     */
    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {

    }

    /**
     * Picks random red, green and blue values from 0 to 255 with full alpha and returns them as
     * uppercase six-digit hex. The 0xFFFFFF mask drops the alpha byte. Example: r=255, g=0, b=16
     * gives "#FF0010".
     */
    public String randomColor() {
        Random objGenerator = new Random();
        int color = Color.argb(255,
                objGenerator.nextInt(256), objGenerator.nextInt(256), objGenerator.nextInt(256));
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * The recording callbacks need no UI change; the record button keeps its own label state.
     */
    @Override
    public void onRecordPause() {
    }

    @Override
    public void onRecordResume() {
    }

    @Override
    public void onRecordStarted(String msg) {
    }

    @Override
    public void onRecordFinished(String msg) {
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
    }

    @Override
    public void onRecordIOException(IOException e) {
    }

    /**
     * Runs when the publisher reports the stream stopped. It hides the spinner and live badge and
     * closes an open end dialog. The "live ended" toast appears only when handleStreamError has
     * not flagged this stop as a failure.
     */
    @Override
    public void onRtmpStopped() {
        Log.v("onRtmp", "4");
        loadingView.setVisibility(View.GONE);
        liveIcon.setVisibility(View.GONE);
        if (endDialog != null) {
            if (endDialog.isShowing()) {
                endDialog.dismiss();
            }
        }
        Log.v("handleExceptionFlag 11 ", "" + handleExceptionFlag);
        Log.v("showAlertServerIssue", "33888");
        if (!handleExceptionFlag) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.live_ended_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRtmpStopped2() {
    }

    /**
     * Runs once the RTMP connection is up. It queues the chat connect, shows the live controls,
     * records a go-live event with the user id, customer name, currency and stored number, and
     * shows the "live" toast. Clearing handleExceptionFlag here means a later plain stop shows its
     * toast again.
     */
    @Override
    public void onRtmpConnected(String msg) {
        Log.v("onRtmp", "2");
        // A new runnable is built on each connect, and the end, error and back paths remove this
        // latest one from retryHandler.
        reconnectRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    handleExceptionFlag = false;
                    connectXmpp();
                } catch (Exception e) {
                    Log.v("connectt Ex", "" + e.getMessage());
                }
            }
        };
        // Chat joins 30000 ms, or 30 s, after the stream goes live, not at once.
        retryHandler.postDelayed(reconnectRunnable, 30000);
        loadingView.setVisibility(View.GONE);
        liveIcon.setVisibility(View.VISIBLE);
        streamEnded = false;
        swapCamButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        viewerCountLayout.setVisibility(View.VISIBLE);
        stopPublishButton.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        pauseResumeButton.setVisibility(View.GONE);
        volumeButton.setVisibility(View.GONE);
        handleExceptionFlag = false;
        AppDialogs.logGoLiveEvent(LiveStreamEventActivity.this, userMsisdn, prefs.getString(AppConfig.CustomerNameKey, ""), currencyName, prefs.getString("MSISDN", ""));
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.live_message),
                Toast.LENGTH_SHORT).show();

    }

    /**
     * An illegal-state report only clears the spinner; the controls stay as they are.
     */
    @Override
    public void onRtmpIllegalState(IllegalStateException e) {
        loadingView.setVisibility(View.GONE);
        Log.v("onRtmp", "9");
    }

    /**
     * Receives the user whose profile is to be shown. For the signed-in user, the name,
     * description and follower count come from preferences. For anyone else the dialog opens with
     * empty rows and GetNickNameTask fetches them, and its response fills the rows through
     * onResponse.
     */
    @Override
    public void onResult(String userName, String userImage) {
        this.userName = userName;
        this.userImage = userImage;
        Log.v("username", "username: " + userName + "   Image: " + userImage);
        if (userName.equals(prefs.getString("msisdn", ""))) {
            String name = prefs.getString(AppConfig.CustomerNameKey, "");
            String desc = prefs.getString(AppConfig.CustomerDescriptionKey, "");
            String followers = prefs.getString(AppConfig.FollowersCountKey, "");
            Log.v("NumberOfFollowers", "NumberOfFollowers: " + followers);
            showProfileDialog(userImage, userName, name, desc, followers);
        } else {
            showProfileDialog(userImage, userName, "", "", "");
            new GetNickNameTask(LiveStreamEventActivity.this, LiveStreamEventActivity.this).execute(this.userName);
        }
    }

    /**
     * I/O failures on the stream go through the shared error reset.
     */
    @Override
    public void onRtmpIoError(IOException e) {
        Log.v("onRtmp", "7");
        Log.v("showAlertServerIssue", "33   " + e);
        handleStreamError(e);
    }

    /**
     * Only records that the stream ended; the loading dialog's dismiss handler and onBackPressed
     * act on the flag.
     */
    @Override
    public void onRtmpStreamEnded(String s) {
        streamEnded = true;
        Log.v("onRtmp", "1");
    }

    /**
     * Maps a strip position to a camera filter. Position 0 removes the filter, 1 to 18 pick a
     * filter in the order of the resource array, and any other position changes nothing but is
     * still saved as selectedFilter.
     */
    @Override
    public void onFilterSelected(int position) {
        try {
            selectedFilter = position;
            if (position == 0) {
                publisher.switchCameraFilter(MagicFilterType.NONE);
            } else if (position == 1) {
                publisher.switchCameraFilter(MagicFilterType.WHITECAT);
            } else if (position == 2) {
                publisher.switchCameraFilter(MagicFilterType.HEALTHY);
            } else if (position == 3) {
                publisher.switchCameraFilter(MagicFilterType.KEVIN);
            } else if (position == 4) {
                publisher.switchCameraFilter(MagicFilterType.SAKURA);
            } else if (position == 5) {
                publisher.switchCameraFilter(MagicFilterType.RISE);
            } else if (position == 6) {
                publisher.switchCameraFilter(MagicFilterType.BEAUTY);
            } else if (position == 7) {
                publisher.switchCameraFilter(MagicFilterType.EARLYBIRD);
            } else if (position == 8) {
                publisher.switchCameraFilter(MagicFilterType.EVERGREEN);
            } else if (position == 9) {
                publisher.switchCameraFilter(MagicFilterType.N1977);
            } else if (position == 10) {
                publisher.switchCameraFilter(MagicFilterType.NOSTALGIA);
            } else if (position == 11) {
                publisher.switchCameraFilter(MagicFilterType.ROMANCE);
            } else if (position == 12) {
                publisher.switchCameraFilter(MagicFilterType.SUNRISE);
            } else if (position == 13) {
                publisher.switchCameraFilter(MagicFilterType.SUNSET);
            } else if (position == 14) {
                publisher.switchCameraFilter(MagicFilterType.TENDER);
            } else if (position == 15) {
                publisher.switchCameraFilter(MagicFilterType.TOASTER2);
            } else if (position == 16) {
                publisher.switchCameraFilter(MagicFilterType.VALENCIA);
            } else if (position == 17) {
                publisher.switchCameraFilter(MagicFilterType.WALDEN);
            } else if (position == 18) {
                publisher.switchCameraFilter(MagicFilterType.WARM);
            }
        } catch (Exception ex) {
            Log.v("SelectFilter ex", "" + ex.getMessage());
        }
    }

    /**
     * A retry notice clears the spinner; the publisher does the retry itself.
     */
    @Override
    public void onRtmpRetry() {
        loadingView.setVisibility(View.GONE);
        Log.v("onRtmp", "4");
    }

    @Override
    public void onRtmpCleanup() {
    }

    /**
     * Back first closes the chat panel if it is open. While publishing it asks to confirm ending,
     * so it does not leave. Otherwise it finishes the screen and tears down chat, the viewer poll
     * and the publisher.
     */
    @Override
    public void onBackPressed() {
        Log.v("onBackPressed", "1  " + streamEnded);
        // After the stream has ended, the spinner left up by the end dialog is hidden before going
        // on.
        if (streamEnded == true) {
            loadingView.setVisibility(View.GONE);
        }
        try {
            if (chatFrame.getVisibility() == View.VISIBLE) {
                chatFrame.setVisibility(View.GONE);
            } else {
                if (publishing) {
                    Log.v("isPublishing1", "" + publishing);
                    showStopDialog(LiveStreamEventActivity.this,
                            getResources().getString(R.string.stop_publish_title),
                            getResources().getString(R.string.stop_publish_subtitle));
                } else {
                    Log.v("isPublishing2", "" + publishing);
                    // The activity is finished first; the cleanup below still runs in the same
                    // call, before the screen is destroyed.
                    super.onBackPressed();
                    retryHandler.removeCallbacks(reconnectRunnable);
                    if (xmppConnection != null) {
                        xmppConnection.disconnect();
                    }
                    if (connectThread != null) {
                        connectThread.interrupt();
                        connectThread = null;
                    }
                    if (pollTimer != null) {
                        // Timer.cancel drops the pending poll. The field is then set to null so
                        // onPause and onDestroy skip it.
                        pollIntervalMs = 0;
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                    if (publisher != null) {
                        Log.v("share", "4");
                        swapCamButton.setVisibility(View.VISIBLE);
                        chatIcon.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        viewerCountLayout.setVisibility(View.GONE);
                        stopPublishButton.setVisibility(View.GONE);
                        filterButton.setVisibility(View.GONE);
                        pauseResumeButton.setVisibility(View.GONE);
                        volumeButton.setVisibility(View.GONE);
                        publisher.stopPublish();
                        chatFrame.setVisibility(View.GONE);
                        publishButton.setVisibility(View.VISIBLE);
                        stopPublishButton.setVisibility(View.GONE);
                        recordButton.setText("record");
                        encoderButton.setEnabled(true);
                        // Dropping the static publisher makes onDestroy skip its own publisher
                        // teardown.
                        publisher = null;
                    }
                }
            }
        } catch (Exception ex) {
            Log.v("onBackpress EX", "" + ex.getMessage());
        }
    }

    /**
     * On a configuration change, encoding and recording are stopped and the new orientation is
     * passed to the publisher. Encoding restarts only while live, which is shown by the stop
     * button being visible, and the camera is restarted to pick up the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        publisher.stopEncode();
        publisher.stopRecord();
        recordButton.setText("record");
        publisher.setScreenOrientation(newConfig.orientation);
        if (stopPublishButton.getVisibility() == View.VISIBLE) {
            publisher.startEncode();
        }
        publisher.stopCamera();
        publisher.startCamera();
    }

    /**
     * Loads settings, builds the stream address and wires every view and handler that init and the
     * callbacks depend on. It starts the viewer-count poll and then calls checkPermissions last,
     * so init only runs after messageInput, chatAdapter and the buttons exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_event_stream_activity);

        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        msisdn = prefs.getString("user", "");
        userMsisdn = msisdn;
        // The publish address is the stored stream base with msisdn appended; a base B and msisdn
        // M give BM. It is saved under "rtmpUrl", where init reads it.
        rtmpUrl = prefs.getString(AppConfig.LiveStreamEventUrlKey, "") + msisdn;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rtmpUrl", rtmpUrl);
        editor.apply();
        Log.v("MSISDN", msisdn + " " + rtmpUrl);
        try {
            // Settings.Secure can throw; the UUID fallback still gives the login a unique
            // resource.
            androidId = "Android/" + Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            androidId = "Android/" + UUID.randomUUID().toString();
        }
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        // countryName is assigned inside the argument list, so the field is set and passed in the
        // same step.
        currencyName = AppDialogs.getCurrencyName(this, countryName = prefs.getString(AppConfig.CountryNameKey, ""), operatorName);
        imageBase = prefs.getString(AppConfig.ProfileImageKey, "");
        // The chat user name, password and nickname are all read from the same "msisdn"
        // preference.
        chatUserName = prefs.getString("msisdn", "");
        password = prefs.getString("msisdn", "");
        nickName = prefs.getString("msisdn", "");
        xmppServiceName = prefs.getString(AppConfig.XmppServiceNameKey, "");

        xmppHost = prefs.getString(AppConfig.ChatHostIpKey, "");
        xmppPort = prefs.getString(AppConfig.ChatPortKey, "");

        // Portrait is locked for the broadcast screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // App42 SDK flag
        com.shephertz.app42.paas.sdk.android.App42Log.setDebug(true);


        publishButton = (ImageButton) findViewById(R.id.publish);
        stopPublishButton = (ImageButton) findViewById(R.id.stop_publish);
        filterButton = (ImageButton) findViewById(R.id.change_filter_btn);
        swapCamButton = (ImageButton) findViewById(R.id.swCam);
        msgBox = findViewById(R.id.msg_box);
        sendButton = findViewById(R.id.send);
        rightLayout = findViewById(R.id.right_layout);
        volumeButton = findViewById(R.id.volume);
        pauseResumeButton = findViewById(R.id.pause_resume_btn);
        shareButton = findViewById(R.id.share_button);
        chatIcon = findViewById(R.id.chat_icon);
        chatFrame = findViewById(R.id.chatframe_layout);
        viewerCountLayout = findViewById(R.id.viewer_count_relativelayout);
        viewerCountIcon = findViewById(R.id.viewer_count);
        viewerCountText = findViewById(R.id.number_of_viewers_textview);
        liveIcon = findViewById(R.id.live_icon);

        // Starts in the idle layout: the chat panel, chat icon, live-only controls and live badge
        // are hidden and only the camera switch shows.
        chatFrame.setVisibility(View.GONE);
        chatIcon.setVisibility(View.GONE);
        swapCamButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        viewerCountLayout.setVisibility(View.GONE);
        stopPublishButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        pauseResumeButton.setVisibility(View.GONE);
        volumeButton.setVisibility(View.GONE);
        liveIcon.setVisibility(View.GONE);

        reconnectButton = (Button) findViewById(R.id.reconnect);
        statusText = (TextView) findViewById(R.id.textView);
        messageInput = (EditText) findViewById(R.id.message);
        chatList = (ListView) findViewById(R.id.chat_listview);
        // New chat lines fill from the bottom, so the latest message stays in view.
        chatList.setStackFromBottom(true);
        reconnectLayout = (LinearLayout) findViewById(R.id.reconnect_relativelayout);
        reconnectLayout.setVisibility(View.GONE);
        // The keyboard shows a send action. The second setRawInputType replaces the first and adds
        // the no-suggestions flag.
        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        loadingView = (ImageView) findViewById(R.id.executing);
        loadingView.setVisibility(View.GONE);

        BitmapDrawable f1;
        BitmapDrawable f2;
        BitmapDrawable f3;
        BitmapDrawable f4;
        BitmapDrawable f5;
        BitmapDrawable f6;
        BitmapDrawable f7;
        BitmapDrawable f8;
        BitmapDrawable f9;
        BitmapDrawable f10;
        BitmapDrawable f11;
        BitmapDrawable f12;
        BitmapDrawable f13;
        BitmapDrawable f14;

        f1 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b1);
        f2 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b2);
        f3 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b3);
        f4 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b4);
        f5 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b5);
        f6 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b6);
        f7 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b7);
        f8 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b8);
        f9 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b9);
        f10 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b10);
        f11 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b11);
        f12 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b12);
        f13 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b13);
        f14 = (BitmapDrawable) ContextCompat.getDrawable(LiveStreamEventActivity.this, R.drawable.b14);

        // The same 14-frame, 200 ms spinner as the loading dialog, here on the in-layout view: 14
        // × 200 = 2800 ms per loop.
        loadingAnimation = new AnimationDrawable();
        loadingAnimation.addFrame(f1, 200);
        loadingAnimation.addFrame(f2, 200);
        loadingAnimation.addFrame(f3, 200);
        loadingAnimation.addFrame(f4, 200);
        loadingAnimation.addFrame(f5, 200);
        loadingAnimation.addFrame(f6, 200);
        loadingAnimation.addFrame(f7, 200);
        loadingAnimation.addFrame(f8, 200);
        loadingAnimation.addFrame(f9, 200);
        loadingAnimation.addFrame(f10, 200);
        loadingAnimation.addFrame(f11, 200);
        loadingAnimation.addFrame(f12, 200);
        loadingAnimation.addFrame(f13, 200);
        loadingAnimation.addFrame(f14, 200);
        loadingAnimation.setOneShot(false);
        loadingView.setBackground(loadingAnimation);
        loadingAnimation.start();

        // Opens the viewer list. It closes any sheet already showing, applies the 1000 ms
        // debounce, shows the spinner and asks the server for viewers; the response rebuilds the
        // list and opens the sheet.
        viewerCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (viewersSheet != null && viewersSheet.isShowing()) {
                        viewersSheet.dismiss();
                    }
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.bringToFront();
                    new LiveEventViewersTask(LiveStreamEventActivity.this,
                            LiveStreamEventActivity.this).execute(userMsisdn);
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Shares a link to the live event. sharing is set before the chooser opens so the onPause
        // that follows keeps the stream and chat running; onResume clears it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    chatFrame.setVisibility(View.GONE);
                    sharing = true;
                    AppDialogs.shareContentLink(LiveStreamEventActivity.this, "Event",
                            userMsisdn, "", "", prefs.getString(AppConfig.CustomerNameKey,
                                    ""), getResources().getString(R.string.share_live_event_publisher_title) + " ");

                } catch (Exception ex) {
                    Log.e("shareEvent Ex", "" + ex.getMessage());
                }
            }
        });

        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                try {
                    if (focused) {
                        Log.v("hasFocus", "true == " + focused);
                    } else {
                        Log.v("hasFocus", "false == " + focused);
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Pauses or resumes the stream and flips publishing with it. While paused, onBackPressed
        // therefore leaves the screen without the stop dialog.
        pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (publishing) {
                        publisher.pausePublish();
                        pauseResumeButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
                        publishing = false;
                    } else {
                        publisher.resumePublish();
                        pauseResumeButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        publishing = true;
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Mutes or unmutes the stream's audio and swaps the icon; audioOn records the state.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (audioOn) {
                        publisher.stopAudio();
                        volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.mute));
                        audioOn = false;
                    } else {
                        publisher.startAudio();
                        volumeButton.setImageDrawable(getResources().getDrawable(
                                com.google.android.gms.cast.framework.R.drawable.quantum_ic_volume_up_white_36));
                        audioOn = true;
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        // Sends the message on the keyboard's send action by clicking the send button with its
        // click sound muted.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        sendButton.setSoundEffectsEnabled(false);
                        sendButton.performClick();
                        return true;
                    } catch (Exception ex) {
                        Log.v("Ex LiveStream", "" + ex.getMessage());
                        return false;
                    }
                }
                return false;
            }
        });

        // Consumes Enter key events so they do not add a new line. A view holds one key listener,
        // so the identical listener set later in this method replaces this one.
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                boolean consumed = false;
                if (arg1 == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                } else if (arg1 == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                }
                return consumed;
            }
        });

        try {
            // rejects leading spaces and repeated spaces
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned dst,
                                           int dstart, int dend) {
                    String typedText = src.toString();
                    String currentText = dst.toString();
                    if (typedText.equals(" ")) {
                        if (currentText.length() == 0) {
                            return "";
                        } else if (currentText.length() >= 1) {
                            if (dstart > 0 && dst.charAt(dstart - 1) == ' ') {
                                return "";
                            } else if (messageInput.length() > dstart && dst.charAt(dstart)
                                    == ' ') {
                                return "";
                            } else if (dstart == 0) {
                                return "";
                            }
                        }
                    }
                    return null;
                }
            };
            // Caps a message at 160 characters; the space rule runs first, then the length limit.
            InputFilter.LengthFilter f = new InputFilter.LengthFilter(160);
            messageInput.setFilters(new InputFilter[]{filter, f});
        } catch (Exception ex) {
            Log.v("multiplespacing Ex", "" + ex.getMessage());
        }


        // The adapter reads chatMessages directly, so every change to that list must be followed
        // by notifyDataSetChanged on the UI thread.
        chatAdapter = new ChatAdapter(this, chatMessages, this);
        chatList.setAdapter(chatAdapter);

        // Reconnects chat only when a connection object exists and the network is up. It
        // re-enables input, then disconnects and runs a fresh connectXmpp thread.
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (AppDialogs.isNetworkAvailable(LiveStreamEventActivity.this)) {
                        if (xmppConnection != null) {
                            messageInput.setEnabled(true);
                            sendButton.setEnabled(true);
                            xmppConnection.disconnect();
                            connectXmpp();
                        }
                    }
                } catch (Exception ex) {
                    Log.v("reconnect", "" + ex.getMessage());
                }
            }
        });

        // Toggles the chat panel, which needs a network. Opening it hides the filter strip, since
        // both share the same area.
        chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppDialogs.isNetworkAvailable(LiveStreamEventActivity.this)) {
                        if (chatFrame.getVisibility() == View.VISIBLE) {
                            chatFrame.setVisibility(View.GONE);
                        } else {
                            chatFrame.setVisibility(View.VISIBLE);
                            filterRecycler.setVisibility(View.GONE);
                            Log.v("isXMPPConnecteddd", "" + chatConnected);
                        }
                    } else {
                        AppDialogs.showWifiConnectionDialog(LiveStreamEventActivity.this);
                    }
                } catch (Exception ex) {
                    Log.v("Ex LiveStream", "" + ex.getMessage());
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.v("afterTextChanged", "afterTextChanged");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // A message that begins with a space is wiped entirely, which also covers pasted text.
            // Example: pasting " hello" into the empty field leaves it empty.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().startsWith(" ")) {
                    messageInput.setText("");
                }
            }
        });
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                boolean consumed = false;
                if (arg1 == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                } else if (arg1 == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                }

                return consumed;
            }
        });
        // Sends the typed text to the room and clears the field. Before sending, it swaps the
        // connection listener for a new one that disables input when the connection closes and
        // enables it again on reconnection. Empty text is not sent, and any exception disables
        // chat input.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (AppDialogs.isNetworkAvailable(LiveStreamEventActivity.this)) {
                        if (sendConnectionListener != null) {
                            // The previous listener is removed first so repeated sends do not
                            // stack listeners on the connection.
                            xmppConnection.removeConnectionListener(sendConnectionListener);
                        }
                        sendConnectionListener = new ConnectionListener() {

                            @Override
                            public void connectionClosed() {
                                try {
                                    chatMessages.clear();
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    chatConnected = false;
                                    InputMethodManager inputMethodManager = (InputMethodManager)
                                            getSystemService(
                                                    Activity.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(
                                            messageInput.getWindowToken(), 0);
                                } catch (Exception ex) {
                                    Log.v("connectionClosed", "" + ex.getMessage());
                                }
                            }

                            @Override
                            public void connectionClosedOnError(Exception e) {
                                // A close on error is handled on the UI thread because it clears
                                // the list the adapter shows and disables views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            chatMessages.clear();
                                            chatAdapter.notifyDataSetChanged();
                                            sendButton.setEnabled(false);
                                            messageInput.setEnabled(false);
                                            chatConnected = false;
                                            InputMethodManager inputMethodManager = (InputMethodManager)
                                                    getSystemService(
                                                            Activity.INPUT_METHOD_SERVICE);
                                            inputMethodManager.hideSoftInputFromWindow(
                                                    messageInput.getWindowToken(), 0);

                                        } catch (Exception ex) {
                                            Log.v("connectionClosedOnError", ex.getMessage() + ex.getMessage());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void reconnectingIn(int arg0) {

                            }

                            @Override
                            public void reconnectionFailed(Exception arg0) {

                            }

                            // A successful reconnect enables input again on the UI thread.
                            @Override
                            public void reconnectionSuccessful() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatConnected = true;
                                        messageInput.setEnabled(true);
                                        sendButton.setEnabled(true);
                                    }
                                });
                            }

                        };
                        // With no connection yet this call throws, and the outer catch then
                        // disables chat input and hides the keyboard.
                        xmppConnection.addConnectionListener(sendConnectionListener);
                        // Built the same way as the room name in connectXmpp, so the message is
                        // addressed to the joined room.
                        String to = userMsisdn + xmppServiceName;
                        Log.v("tooooo", "" + to);
                        final String textMsg = messageInput.getText().toString();
                        if (!textMsg.equals("")) {
                            Message message = new Message(to, Message.Type.groupchat);
                            message.setBody(textMsg);
                            try {
                                if (xmppConnection != null) {
                                    chatRoom.sendMessage(message);
                                    String chatColor = randomColor();
                                    ChatMessage msg = new ChatMessage();
                                    msg.sender = chatUserName;
                                    msg.text = textMsg;
                                    msg.color = chatColor;
                                    chatAdapter.notifyDataSetChanged();
                                    Log.v("notifydata", "sss");
                                    messageInput.setText("");
                                } else {
                                    sendButton.setEnabled(false);
                                    messageInput.setEnabled(false);
                                    chatConnected = false;
                                }
                            } catch (XMPPException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AppDialogs.showWifiConnectionDialog(LiveStreamEventActivity.this);
                    }
                } catch (Exception e) {
                    sendButton.setEnabled(false);
                    messageInput.setEnabled(false);
                    chatConnected = false;
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            messageInput.getWindowToken(), 0);
                }
            }
        });

        // refreshes the viewer count on the main thread at each interval
        TimerTask viewerCountTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            new LiveViewerCountTask(
                                    LiveStreamEventActivity.this,
                                    LiveStreamEventActivity.this)
                                    .execute(userMsisdn);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        };
        // A delay of 0 with a 60000 ms period: the first count request goes out at once, then one
        // each minute until the timer is cancelled.
        pollTimer.schedule(viewerCountTask, 0, pollIntervalMs);
        checkPermissions();
    }

    /**
     * Final teardown: every queued callback on retryHandler is dropped, chat is disconnected and
     * its thread interrupted, and the poll is cancelled. The publisher is stopped unless a share
     * is in progress. Exceptions are swallowed so teardown never throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            retryHandler.removeCallbacksAndMessages(null);
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            if (pollTimer != null) {
                pollIntervalMs = 0;
                pollTimer.cancel();
                pollTimer = null;
            }

            if (publisher != null && sharing == false) {
                publisher.stopPublish();
                publisher.stopRecord();
                swapCamButton.setVisibility(View.VISIBLE);
                chatIcon.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                viewerCountLayout.setVisibility(View.GONE);
                stopPublishButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                pauseResumeButton.setVisibility(View.GONE);
                volumeButton.setVisibility(View.GONE);
                chatFrame.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                stopPublishButton.setVisibility(View.GONE);
                recordButton.setText("record");
                encoderButton.setEnabled(true);
                pauseButton.setEnabled(false);
                publisher = null;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Leaving the screen cancels the viewer poll and closes the chat panel. Unless a share is in
     * progress, it also drops chat, marks the stream as not live, stops publishing and recording
     * and restores the idle controls. During a share it keeps the chat icon and marks publishing
     * true, so back still asks before ending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (sharing == false) {
                publishing = false;
                chatIcon.setVisibility(View.GONE);
                if (xmppConnection != null) {
                    xmppConnection.disconnect();
                }
                if (connectThread != null) {
                    connectThread.interrupt();
                    connectThread = null;
                }
            } else {
                chatIcon.setVisibility(View.VISIBLE);
                publishing = true;
            }
            Log.v("isPublishing11111", "" + publishing);
            chatFrame.setVisibility(View.GONE);

            if (pollTimer != null) {
                pollIntervalMs = 0;
                pollTimer.cancel();
                pollTimer = null;
            }

            if (publisher != null && sharing == false) {
                Log.v("share", "2");
                filterRecycler.setVisibility(View.VISIBLE);
                swapCamButton.setVisibility(View.VISIBLE);
                chatIcon.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                viewerCountLayout.setVisibility(View.GONE);
                stopPublishButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                pauseResumeButton.setVisibility(View.GONE);
                volumeButton.setVisibility(View.GONE);
                chatFrame.setVisibility(View.GONE);
                publisher.stopPublish();
                publisher.stopRecord();
                publishButton.setVisibility(View.VISIBLE);
                stopPublishButton.setVisibility(View.GONE);
                recordButton.setText("record");
                encoderButton.setEnabled(true);
                pauseButton.setEnabled(false);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Only the first result, the camera, decides success. On success it recreates the activity and
     * runs init. On refusal it checks whether the system would still show a rationale for every
     * permission in either set: if so, the dialog offers to ask again; if not, it sends the user
     * to settings.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    permissionsGranted = true;
                    recreate();
                    init();
                } catch (Exception ex) {
                    Log.v("onReqPermissionsRes Ex", "" + ex.getMessage());
                }

            } else {
                if ((shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO))) {
                    showPermissionDialog(LiveStreamEventActivity.this, true);
                } else {
                    showPermissionDialog(LiveStreamEventActivity.this, false);
                }
            }
        }
    }

    /**
     * Ends any share in progress, enables the publish button and, once a publisher exists,
     * restarts the camera and resumes any recording that was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            sharing = false;
            Log.v("share", "1");
            ImageButton btnPublish = (ImageButton) findViewById(R.id.publish);
            btnPublish.setEnabled(true);
            if (publisher != null) {
                publisher.stopCamera();
                publisher.startCamera();
                publisher.resumeRecord();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Restarts the camera if it is not open and access is held. Before init has built a publisher,
     * the call throws and the catch ignores it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (publisher.getCamera() == null && permissionsGranted) {
                publisher.startCamera();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * At 1000 bps or more the rate is logged in kbps, and below that as whole bps. Example:
     * 2500000 logs "2500.000000 kbps", and 800 logs "800 bps".
     */
    @Override
    public void onVideoBitrate(double v) {
        int i = (int) v;
        if (i / 1000 > 0) {
            Log.i(LOG_TAG, String.format("Video bitrate: %f kbps", v / 1000));
        } else {
            Log.i(LOG_TAG, String.format("Video bitrate: %d bps", i));
        }
    }

    @Override
    public void onOutputFps(double v) {
        Log.v("onRtmp", "5");
        Log.i(LOG_TAG, String.format("Output Fps: %f", v));
    }

    /**
     * Same scaling as the video rate: 128000 logs "128.000000 kbps", and 900 logs "900 bps".
     */
    @Override
    public void onAudioBitrate(double v) {
        int i = (int) v;
        if (i / 1000 > 0) {
            Log.i(LOG_TAG, String.format("Audio bitrate: %f kbps", v / 1000));
        } else {
            Log.i(LOG_TAG, String.format("Audio bitrate: %d bps", i));
        }
    }

    /**
     * Routes each server result by the task's request name. The nickname result fills the profile
     * dialog's rows. The count result sets the viewer number. The viewer list result rebuilds
     * viewers and opens the sheet. The follow results set followState and the follow icon. The
     * nickname and viewer list results show a logout dialog on 401 and a server-issue dialog on
     * 400 or 500.
     */
    @Override
    public void onResponse(String apiName, int responseCode, String responseString) {
        if (apiName.equals(apli.tv.yabadoo.servercalls.GetNickNameTask.requestName)) {
            try {
                if (responseCode == 200) {
                    JSONObject json = new JSONObject(responseString);
                    // Each profile field is shown only when the response includes it non-null, so
                    // rows with no data stay hidden from showProfileDialog.
                    if (!json.isNull("status")) {
                        if (!json.isNull("nickname")) {
                            final String name = json.getString("nickname");
                            nameText.setVisibility(View.VISIBLE);
                            nameText.setText(name);
                        }
                        if (!json.isNull("followers")) {
                            final String followers = json.getString("followers");
                            followersText.setVisibility(View.VISIBLE);
                            followersText.setText(followers + " " + getResources().getString(R.string.followers));
                        }
                        if (!json.isNull("description")) {
                            final String desc = json.getString("description");
                            descText.setVisibility(View.VISIBLE);
                            Log.v("CustomerDescriptionssss", "CustomerDescription: " + desc);
                            descText.setText(desc);
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(this,
                            getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 105) {
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(LiveStreamEventActivity.this,
                            getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                    Log.v("showAlertServerIssue", "11");
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (apiName.equals(LiveViewerCountTask.operationName)) {
            try {
                if (responseCode == 200) {
                    JSONObject json = new JSONObject(responseString);
                    if (!json.isNull("status")) {
                        String count = "";
                        if (!json.isNull("msg")) {
                            count = json.getString("msg");
                        }
                        // A missing or empty count and any non-200 reply both show "0".
                        if (count.equals("")) {
                            viewerCountText.setText("0");
                        } else {
                            viewerCountText.setText(count);
                        }
                    }
                } else {
                    viewerCountText.setText("0");
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        } else if (apiName.equals(apli.tv.yabadoo.servercalls.LiveEventViewersTask.requestName)) {
            try {
                loadingView.setVisibility(View.GONE);
                // The list is cleared and the spinner hidden before the code is checked, so a
                // failed request leaves an empty list rather than stale entries.
                viewers.clear();
                chatFrame.setVisibility(View.GONE);
                if (responseCode == 200) {
                    JSONObject json = new JSONObject(responseString);
                    if (!json.isNull("status")) {
                        JSONArray jsonArray = json.getJSONArray("msg");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject infoObject = jsonArray.getJSONObject(i);
                            ViewerInfo info = new ViewerInfo();
                            // Both branches set the id to the array index, so ids run from 0 to
                            // n-1 in response order.
                            if (!infoObject.isNull("viewerid")) {
                                info.id = String.valueOf(i);
                            } else {
                                info.id = String.valueOf(i);
                            }
                            if (!infoObject.isNull("name")) {
                                info.title = infoObject.getString("name");
                            }
                            if (!infoObject.isNull("username")) {
                                info.username = infoObject.getString("username");
                            }
                            if (!infoObject.isNull("logo")) {
                                info.logo = infoObject.getString("logo");
                            }
                            if (!infoObject.isNull("followers")) {
                                info.followers = infoObject.getString("followers");
                            }
                            if (!infoObject.isNull("is_follow")) {
                                // Each viewer's follow state sits in a nested object whose "msg"
                                // field is copied into followStatus.
                                JSONObject followInfo = infoObject.getJSONObject("is_follow");
                                Log.v("jsoninfo", "" + followInfo);
                                if (!followInfo.isNull("msg")) {
                                    info.followStatus = (followInfo.getString("msg"));
                                }
                            }
                            viewers.add(info);
                        }
                        // The sheet opens only when the response has a status field; otherwise
                        // nothing is shown.
                        showViewersSheet(this);
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(this,
                            getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(LiveStreamEventActivity.this,
                            getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        }
        else if (apiName.equals(FollowUnfollowChannelTask.taskName)) {
            try {
                if (responseCode == 200) {
                    JSONObject json = new JSONObject(responseString);
                    if (!json.isNull("status")) {
                        if (followState.equals("1")) {
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                        } else {
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        }
                    }
                } else {

                    if (followState.equals("1")) {
                        followState = "0";
                        followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                    } else {
                        followState = "1";
                        followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                    }
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        }
        else if (apiName.equals(CheckFollowStatusTask.requestName)) {
            try {
                if (responseCode == 200) {
                    JSONObject json = new JSONObject(responseString);
                    // The server's "msg" becomes followState, and "1" shows the unfollow icon. A
                    // non-200 reply shows the follow icon but leaves followState unchanged.
                    if (!json.isNull("status")) {
                        if (!json.isNull("msg")) {
                            followState = (json.getString("msg"));
                        }
                        if (followState.equals("1")) {
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                        } else {
                            followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        }
                    }
                } else {
                    followButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        }
    }



    /**
     * Socket failures on the stream go through the shared error reset.
     */
    @Override
    public void onRtmpSocketError(SocketException e) {
        Log.v("onRtmp", "6");
        handleStreamError(e);
        Log.v("showAlertServerIssue", "22" + e.getMessage());
    }
}
