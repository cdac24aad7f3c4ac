/*
 * Shows the screen for a live event that has ended: the channel's image, its nickname, a follow
 * toggle and, on Android 6.0 and newer, a go-live button. onCreate reads the event and
 * notification ids from the launching intent and starts server calls for the nickname and the
 * follow status. When opened from a notification, it can also mark that notification read. Each
 * call reports to onResponse, which branches on the request name. The go-live dialog hands an id
 * back through onResult, which starts a permission request. followState is shared between the
 * follow click handler and onResponse, and notificationAction decides in onDestroy which screen
 * opens next.
 */
package apli.tv.yabadoo.mobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.servercalls.CheckFollowStatusTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.servercalls.GoLivePermissionRequest;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import helpers.ActivityHelper;

import models.NotificationRecord;

import org.json.JSONObject;

public class LiveEventEndedActivity extends AppCompatActivity implements ResponseListener , StringCallback {

    Bundle extras;
    CircleImageView profileImage;
    TextView usernameView ,toolbarTitle, broadcastEndedView;
    ImageView followIcon;
    Button goLiveButton;
    SharedPreferences prefs;
    /**
     * followState is "1" while the channel is shown as followed (unfollow icon) and "0" otherwise.
     * storedState is the read flag of the stored notification and stays empty when no record is
     * found.
     */
    String eventId = "" ,notifyId= "" ,followState ="0" ,notificationAction= "",storedState= "";
    public static com.nostra13.universalimageloader.core.ImageLoader scaleType;
    /**
     * displayOptions is static and rebuilt in each onCreate, so all instances share the options
     * built last.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Records the id last received in onResult.
     */
    String pendingId ="";


    /**
     * Every task started here passes this activity as its listener, so the request name picks the
     * branch for each reply.
     */
    @Override
    public void onResponse(String serverRequestName, int requestResult, String responseBody) {
        if (serverRequestName.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
            try {
                if (requestResult == 200) {
                    if (!responseBody.equals("")) {
                        JSONObject responseData = new JSONObject(responseBody);
                        // After a 200 reply with a status field, the notification is marked read
                        // locally and the stored unread count is reset before the badge is
                        // refreshed, so the refresh reads the new count.
                        if (!responseData.isNull("status")) {
                            NotificationDao notificationDao = new NotificationDao(this);
                            notificationDao.open();
                            notificationDao.markReadById(notifyId);
                            notificationDao.getAllNotifications();
                            notificationDao.close();
                            SharedPreferences.Editor editor = prefs.edit();
                            // The count is set to "0" rather than lowered by one.
                            editor.putString(AppConfig.NotificationCountKey, "0");
                            editor.apply();
                            ActivityHelper.refreshNotificationCount(this);

                        }
                    }
                }else   if (requestResult == 401) {
                    AppDialogs.showLogoutDialog(LiveEventEndedActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (requestResult == 500) {
                    AppDialogs.showInfoMessageDialog(LiveEventEndedActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (requestResult == 400) {
                    AppDialogs.showInfoMessageDialog(LiveEventEndedActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(LiveEventEndedActivity.this);
                }
            } catch (Exception e) {
                Log.v("notificationActivity Ex", "" + e.getMessage());
            }
        }else if (serverRequestName.equals(FollowUnfollowChannelTask.taskName)) {
            try {
                if (requestResult == 200) {
                    JSONObject mainObject = new JSONObject(responseBody);
                    if (!mainObject.isNull("status")) {

                        if (followState.equals("1")) {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                        } else {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        }
                    }
                }else {
                    if (followState.equals("1"))
                    {
                        followState = "0";
                        followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                    }else{
                        followState = "1";
                        followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                    }
                }
            } catch (Exception e) {

                Log.v("Exception", e.getMessage());
            }
        } else if (serverRequestName.equals(CheckFollowStatusTask.requestName)) {
            try {
                if (requestResult == 200) {
                    JSONObject mainObject = new JSONObject(responseBody);
                    if (!mainObject.isNull("status")) {
                        if (!mainObject.isNull("msg"))
                            followState = mainObject.getString("msg");

                        if (followState.equals("1")) {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfollow));
                        } else {
                            followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                        }
                    }
                } else{
                    followIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.follow));
                }
            } catch (Exception e) {

                Log.v("Exception", e.getMessage());
            }
        } else if (serverRequestName.equals(GetNickNameTask.requestName)) {
            try {
                if (requestResult == 200) {
                    JSONObject mainObject = new JSONObject(responseBody);
                    if (!mainObject.isNull("status")) {
                        if (!mainObject.isNull("nickname")) {
                            String nickname = mainObject.getString("nickname");
                            usernameView.setVisibility(View.VISIBLE);
                            usernameView.setText(nickname);
                        }
                    }
                }else   if (requestResult == 401) {
                    AppDialogs.showLogoutDialog(LiveEventEndedActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (requestResult == 105) {

                } else if (requestResult == 500) {
                    AppDialogs.showInfoMessageDialog(LiveEventEndedActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (requestResult == 400) {
                    AppDialogs.showInfoMessageDialog(LiveEventEndedActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                }
                else {

                    AppDialogs.showNotConnectedDialog(LiveEventEndedActivity.this);
                    Log.v("showAlertServerIssue" , "11");
                }

            } catch (Exception e) {

                Log.v("Exception", e.getMessage());
            }
        } else  if (serverRequestName.equals(GoLivePermissionRequest.requestName) && requestResult != 200) {
            try {
                if (requestResult == 401) {
                    AppDialogs.showLogoutDialog(LiveEventEndedActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (requestResult == 500) {
                    AppDialogs.showInfoMessageDialog(LiveEventEndedActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                }else if (requestResult == 400) {
                    AppDialogs.showInfoMessageDialog(LiveEventEndedActivity.this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(LiveEventEndedActivity.this);
                }

            }catch (Exception e){
                Log.v("Exception", e.getMessage());
            }
        }
    }

    /**
     * This activity is handed to showGoLiveDialog as its callback. The id supplied there is kept
     * and sent as a permission request, whose reply comes back to onResponse.
     */
    @Override
    public void onResult(String pushedId) {
        pendingId =pushedId;
        new GoLivePermissionRequest(LiveEventEndedActivity.this, this).execute(pushedId);
    }


    @Override
protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_event_ended);
        extras = getIntent().getExtras();
        prefs = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        // Each extra is read only when its key is present, so missing keys leave the fields at
        // their empty defaults.
        if (extras != null) {
            if(extras.containsKey("id")) {
                eventId = extras.getString("id");
            }
        }
        if (extras != null) {
            if(extras.containsKey("notify_id")) {
                notifyId = extras.getString("notify_id");
            }
        }
        if (extras != null) {
            if(extras.containsKey("event_notificationbackground")) {
                notificationAction = extras.getString("event_notificationbackground");
            }
        }

        // Only a launch carrying this key touches the notification store. A read request is sent
        // only when the stored record's read flag is "0".
        if(extras != null && extras.containsKey("event_notificationbackground")) {
            NotificationDao notificationDao = new NotificationDao(this);
            notificationDao.open();
            NotificationRecord notificationRecord = notificationDao.getNotificationById(notifyId);
            // With no record, storedState stays empty, so no read request is sent.
            if(notificationRecord!=null)
            {
                storedState = notificationRecord.isRead;
            }
            notificationDao.close();
            if(storedState.equals("0")) {
                if(notifyId!=null || notifyId.equals("")) {
                    new ContentInfoTask(this, this).execute(notifyId);
                }
            }

            // The empty default keeps notificationAction non-null even when the key maps to null,
            // and onDestroy calls equals on it.
            notificationAction =  extras.getString("event_notificationbackground" , "");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This clears all of the app's notifications, not only the one that opened this
            // screen.
            notificationManager.cancelAll();
        }
        // The same placeholder shows while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk and decoded as RGB_565, which uses half the memory of
        // ARGB_8888.
        displayOptions= new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ppppp).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.ppppp).showImageOnFail(R.drawable.ppppp).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();

        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        usernameView = (TextView)findViewById(R.id.username);
        broadcastEndedView = (TextView) findViewById(R.id.broadcast_ended_textview);
        goLiveButton = (Button)findViewById(R.id.go_live_buton);
        followIcon = (ImageButton) findViewById(R.id.follow_icon);

        Toolbar src_toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) src_toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(src_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText("");
        src_toolbar.setNavigationIcon(ContextCompat.getDrawable(LiveEventEndedActivity.this, 2131231061));
        src_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LiveEventEndedActivity.this.onBackPressed();
                }catch (Exception e){
                    finish();
                    Log.v("Toolbar EX" , ""+e.getMessage());
                }
            }
        });

        NotificationDao notificationDao = new NotificationDao(LiveEventEndedActivity.this);
        notificationDao.open();

        NotificationRecord notificationRecord = new NotificationRecord();
        // This second lookup runs for every launch. notifyId is still empty when the screen did
        // not come from a notification.
        notificationRecord = notificationDao.getNotificationById(notifyId);
        notificationDao.close();

        // With no record, the image URL is the stored profile-image prefix followed by the event
        // id, loaded with MainActivity's options. For example, prefix P and id 42 give P42. With a
        // record, its logo is loaded with this screen's options.
        if(notificationRecord==null)
            {

                MainActivity.imageLoader.displayImage(prefs.getString(AppConfig.ProfileImageKey, "") + eventId, profileImage, MainActivity.imageOptions);
            }else
            {
                MainActivity.imageLoader.displayImage(notificationRecord.logo, profileImage, displayOptions);
            }

        broadcastEndedView.setText(getResources().getString(R.string.event_ended_subtitle));

        // LOLLIPOP_MR1 is API 22, so the button shows only on API 23 (Android 6.0) and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            goLiveButton.setVisibility(View.VISIBLE);

        }
        else
        {
            goLiveButton.setVisibility(View.GONE);
        }

        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing unless the go-live module flag is "1". With permission
                // "0" the dialog asks for permission; any other permission value opens the live
                // stream screen and closes this one.
                String goLiveModule = prefs.getString( AppConfig.GoLiveModuleKey,"");
                String goLivePermission = prefs.getString(AppConfig.GoLivePermissionKey, "");
                if (goLiveModule.equals("1"))
                {
                    if(goLivePermission.equals("0"))
                    {
                        AppDialogs.showGoLiveDialog(LiveEventEndedActivity.this, LiveEventEndedActivity.this);

                    }
                    else
                    {
                        Intent intent = new Intent(LiveEventEndedActivity.this, LiveStreamEventActivity.class);
                        startActivity(intent);
                        LiveEventEndedActivity.this.finish();

                    }
                }
            }
        });

        followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipped value is the one sent with the event id, so the request carries the
                // state being asked for: "1" after a tap from "0", and "0" after a tap from "1".
                if (followState.equals("0")) {
                    followState = "1";
                    new FollowUnfollowChannelTask(LiveEventEndedActivity.this, LiveEventEndedActivity.this).execute(eventId, followState);

                } else {
                    followState = "0";
                    new FollowUnfollowChannelTask(LiveEventEndedActivity.this, LiveEventEndedActivity.this).execute(eventId, followState);
                }
            }
        });

        Log.v("ServiceIDDD" ,"" +eventId);
        // Both lookups start as soon as the screen is built. Until the follow status returns,
        // followState is "0", and taps toggle from there.
        new GetNickNameTask(this, this).execute(eventId);
        new CheckFollowStatusTask(LiveEventEndedActivity.this, LiveEventEndedActivity.this).execute(eventId);
    }
    /**
     * Runs whenever the activity is destroyed, including after the go-live button finishes it,
     * but not for a configuration change. A value of "1" opens the splash screen. Any other
     * non-empty value opens MainActivity with the continue-watching dialog suppressed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change is followed by a new instance of this screen, so
        // nothing is started.
        if (isChangingConfigurations()) return;
        // notificationAction is only set from the launching intent's
        // "event_notificationbackground" extra, so a screen opened any other way starts nothing
        // when destroyed.
        if (!notificationAction.equals("") )
        {
            if(notificationAction.equals("1")){
                Intent mainIntent = new Intent(LiveEventEndedActivity.this,SplashScreenActivity.class);
                startActivity(mainIntent);
            }else{
                Intent detailIntent = new Intent(LiveEventEndedActivity.this, MainActivity.class);
                // The extra uses the same string for both its key and its value.
                detailIntent.putExtra("disableContinueWatchingDialog","disableContinueWatchingDialog");
                startActivity(detailIntent);
            }

        }
    }
}
