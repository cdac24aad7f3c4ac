/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. onMessageReceived copies
 * payload keys into instance fields, then routes by "Type" (Bundle, Service, Video, Event) and
 * "Notification_type". A message either becomes a system notification whose tap opens a matching
 * screen, or becomes an in-app broadcast. For events not yet stored, a ContentLinkTask is started,
 * and its reply arrives in onResponse, which reads the same fields; those fields are the state
 * shared between a message and its asynchronous reply. After routing, the message goes to
 * saveNotification, which stores it when "insert" is "1", bumps the unread count and updates the
 * launcher badge.
 */
package apli.tv.yabadoo.mobile.firebasenotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.mobile.AppSession;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.LiveEventEndedActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOGoLiveEvent;
import apli.tv.yabadoo.servercalls.ContentLinkTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import models.EventItem;
import models.NotificationRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import helpers.ActivityHelper;

import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so ContentLinkTask results come back to onResponse on this
 * same instance and can use the fields set by the message that started the task.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements ResponseListener {

    /**
     * Payload fields. message, title, isLive, imageUrl, logoUrl and notificationType are
     * reassigned on every message. isPopup, isTrial, isPurchased, isGift, link, goLiveEvent,
     * notifyId, goLiveSession and (when "insert" is absent) insertFlag are only assigned when
     * their key is present, so otherwise they keep the value from an earlier message handled by
     * this instance.
     */
    String isLive = "" ;
    String message = "";
    String title = "";
    String imageUrl;
    String logoUrl;
    String objectId = "";
    String serviceId = "";
    String serviceType = "";
    String type = "";
    /**
     * Only "1" makes saveNotification store the message. An empty "insert" value resets it to "0".
     */
    String insertFlag = "0";
    String timestamp = "";
    String isPopup = "";
    String isTrial = "";
    String isPurchased = "";
    String isGift = "";
    String defaultText = "";
    String link = "";
    String goLiveEvent = "";
    /**
     * Not reassigned in this class. It is passed as is into each saved record's notificationCount.
     */
    String notificationCount = "0";
    String notifyId = "";
    String operatorName;
    String countryName;
    String goLiveSession = "";

    /**
     * Set only by createNotificationChannel on Android O and later. Below O, channelId stays "",
     * which NotificationCompat ignores on those versions.
     */
    NotificationChannel notificationChannel;
    String channelId="";
    /**
     * Loaded in onMessageReceived and onNewToken. saveNotification, sendDefaultNotification and
     * broadcastLiveEventAction read it, so they depend on onMessageReceived having assigned it
     * first.
     */
    SharedPreferences prefs;
    String goLivePermission="";

    String fallbackText="";
    String fallbackTitle = "";
    /**
     * null means the key was absent, which is the case that posts a system notification. "0" and
     * "1" turn Bundle and Service messages into broadcasts, and "2" sends Event messages to
     * broadcastLiveEventAction.
     */
    String notificationType ="";
    Uri notificationSound;




    /**
     * Builds a NotificationRecord from the parameters, plus isTrial, isGift and goLiveSession
     * taken from the fields. It persists the record only when insertFlag is "1" and no record with
     * the same id exists. Each new record raises the stored unread count by one, broadcasts it and
     * redraws the badge.
     */
    private void saveNotification(String notifyId, String notficationType, String tittle, String messaage, String objectId, String imageUrl, String type, String serviceId, String serviceType, String insertFlag, String timpstamp, String notCount,String isPopup) {
        try{


            NotificationRecord ni = new NotificationRecord();

            // The null checks leave the record's own defaults in place for any value the payload
            // did not supply.
            if (insertFlag.equals("1")) {
                if (notifyId != null) {
                    ni.id = notifyId;
                }
                if (messaage != null) {
                    ni.message = messaage;
                }
                if (tittle != null) {
                    ni.title = tittle;
                }
                if (imageUrl != null) {
                    ni.logo = imageUrl;
                }
                if (objectId != null) {
                    ni.contentId = objectId;
                }
                if (type != null) {
                    ni.contentType = type;
                }
                if (serviceId != null) {
                    ni.serviceId = serviceId;
                }
                if (serviceType != null) {
                    ni.serviceType = serviceType;
                }

                if (timpstamp != null) {
                    ni.time = timpstamp;
                }
                if (notCount != null) {
                    ni.notificationCount = notCount;
                }
                if (isPopup != null) {
                    ni.isPopup = isPopup;
                }
                if (isTrial != null) {
                    ni.isTrial = isTrial;
                }
                if (isGift != null) {
                    ni.isGift = isGift;
                }
                if (goLiveSession != null) {
                    ni.goLiveSession = goLiveSession;
                }
                NotificationDao nDao = new NotificationDao(MyFirebaseMessagingService.this);
                nDao.open();
                // Duplicate id check: a message delivered twice with the same "id" is neither
                // saved again nor counted again.
                NotificationRecord niCheck = nDao.getNotificationById(notifyId);
                if (niCheck == null) {
                    nDao.saveNotification(ni);

                    int notCountInt;
                    // An empty stored count counts as 0. For example, stored "4" becomes 5, is
                    // written back as "5", and the badge is then set to 5.
                    if (prefs.getString(AppConfig.NotificationCountKey, "").equals("")) {
                        notCountInt = 0;
                    } else {
                        notCountInt = Integer.parseInt(prefs.getString(AppConfig.NotificationCountKey, ""));
                    }
                    notCountInt = notCountInt + 1;

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConfig.NotificationCountKey, String.valueOf(notCountInt));
                    editor.apply();
                    broadcastNotificationCount(notifyId);

                    // apply() updates the in-memory preferences at once, so this read already
                    // returns the incremented value even before it reaches disk.
                    String notcount = prefs.getString(AppConfig.NotificationCountKey,"");
                    // The badge is cleared before the new count is set, so the launcher shows the
                    // stored total rather than adding to an old one.
                    ActivityHelper.clearBadge(MyFirebaseMessagingService.this);
                    ActivityHelper.setBadgeCount(MyFirebaseMessagingService.this,Integer.parseInt(notcount));




                }
                nDao.close();

            }


        }catch (Exception e) {
            // Any failure here, such as a non-numeric stored count reaching parseInt, is logged
            // and swallowed, so it never stops onMessageReceived.
            Log.v("InsertNotification EX", "" + e.getMessage());

        }

    }
    /**
     * Implicit broadcast carrying the saved id under "id", sent only after a new record was
     * stored.
     */
    private void broadcastNotificationCount(String notifyId){
        Intent intent = new Intent("ActionNotificationCount");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("id",notifyId);
        getApplicationContext().sendBroadcast(intent);
    }
    /**
     * Opens an HTTP connection with connect and read timeouts of AppConfig.LongIntervalMs each,
     * then decodes the body into a Bitmap. It returns null on an IOException, and the result is
     * also null when the bytes cannot be decoded. The connection is disconnected in finally, after
     * the bitmap is built.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {

            conn =  (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(AppConfig.LongIntervalMs);
            conn.setReadTimeout(AppConfig.LongIntervalMs);
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } finally {
            if (conn != null) conn.disconnect();
        }

    }
    /**
     * Compares the fully qualified class name against each entry the ActivityManager reports as
     * running, and returns true on the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Downloads the optional image and logo synchronously on the calling thread, places them in a
     * custom expanded layout, and posts the notification. Any download failure leaves that bitmap
     * null, and the notification is still posted with text only.
     */
    private void showNotification(String title, String content, PendingIntent pendingIntent,String logoUrl,String imageUrl) {

        try {

            int color = ContextCompat.getColor(MyFirebaseMessagingService.this, R.color.colorPrimary);

            Bitmap bigPicture = null;
            Bitmap bigLargeIcon = null;

            // Both downloads share one try block: an exception while fetching the image skips the
            // logo fetch as well.
            try {
                // the image goes into the icon view, the logo into the large picture view
                if (!imageUrl.equals("")) {
                    // Only spaces are percent-encoded, so a payload URL containing spaces still
                    // parses. Other unsafe characters are passed through unchanged.
                    imageUrl = imageUrl.replace(" ", "%20");
                    InputStream in = (InputStream) new URL(imageUrl).getContent();
                    try {
                        bigLargeIcon = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }


                }

                if (!logoUrl.equals("")){
                    logoUrl = logoUrl.replace(" ","%20");
                    InputStream in2 = (InputStream) new URL(logoUrl).getContent();
                    try {
                        bigPicture = BitmapFactory.decodeStream(in2);
                    } finally {
                        in2.close();
                    }


                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.v("notificationimage Ex",""+e.getMessage());
            } catch (Exception e) {
                Log.v("notLayout Ex",""+e.getMessage());
            }

            RemoteViews layout = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.notification_layout);
            layout.setTextViewText(R.id.titleeeee, title);
            layout.setTextViewText(R.id.messageee, content);
            // Set even when null; the visibility switch below then hides the icon view so no empty
            // frame is shown.
            layout.setImageViewBitmap(R.id.remoteview_notification_icon, bigLargeIcon);
            if (bigPicture != null) {
                layout.setImageViewBitmap(R.id.image_notification, bigPicture);
            }
            if (bigLargeIcon != null) {
                layout.setViewVisibility(R.id.remoteview_notification_icon, View.VISIBLE);
            } else {
                layout.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
            }
            // Must run before the builder so channelId is "default" on Android O and later.
            // Re-creating an existing channel with the same id is allowed and only refreshes its
            // name and description.
            createNotificationChannel(this);
            // On Android O and later the channel's sound is what plays. This builder sound applies
            // on older versions.
            notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,channelId)
                    .setSmallIcon(R.drawable.ic_stat_apli_notify)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setColor(color)
                    .setContentIntent(pendingIntent)
                    .setCustomBigContentView(layout);


            // From Android 12 (S) on, DecoratedCustomViewStyle lets the system draw the standard
            // frame around the custom layout. Earlier versions fall back to BigTextStyle showing
            // the full content text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }else{
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
            }

            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id comes from the current time cast to int, so each notification gets its own id
            // and does not replace an earlier one, unless two are posted within the same
            // millisecond.
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        }catch (Exception e) {
            Log.v("Notification Ex", "" + e.getMessage());

        }



    }
    /**
     * Sends an implicit "Action" broadcast whose extras hold Service_broadcast = "action".
     */
    private void broadcastAction() {
        Intent intent = new Intent("Action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Bundle data = new Bundle();
        data.putString("Service_broadcast", "action");
        intent.putExtras(data);
        getApplicationContext().sendBroadcast(intent);

    }
    /**
     * Builds a tap intent for ShopBundlesDetailsActivity carrying bundleid, notify_id and a
     * "1"/"0" flag recording whether AppSession reports the app as in the background, then hands
     * it to showNotification.
     */
    private void sendBundleNotification(String notifyId,String title,String message,String bundleID,String imageUrl,String logoUrl) {

        Log.v("sendBundleNotification",""+bundleID);
        Log.v("message",""+message);
        Bundle parameters = new Bundle();


        parameters.putString("bundleid", bundleID);
        parameters.putString("notify_id", notifyId);
        if (AppSession.getInstance().isNotificationBackground()){
            parameters.putString("bundle_notificationbackground", "1");
        }else{
            parameters.putString("bundle_notificationbackground", "0");
        }

        Intent bundleintent = new Intent(MyFirebaseMessagingService.this, ShopBundlesDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which
        // clears the existing task before the details screen opens.
        bundleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Keeps the low 28 bits of the clock, so the request code is non-negative and differs
        // between calls; this keeps the PendingIntents of separate notifications apart. For
        // example, 0x18C12345678 gives 0x2345678 = 36984440.
        int pendingcode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = null;
        // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used.
        // Older versions use FLAG_ONE_SHOT, which lets the tap intent fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title,message, pendingIntent,logoUrl,imageUrl);
    }

    /**
     * Sends an implicit "Action" broadcast with bundleid, type and Notification_type. This is the
     * path for Bundle messages whose Notification_type is "0" or "1".
     */
    private void broadcastBundleWatchNow(String bundleID,String type,String notification_type) {
        Intent intent = new Intent("Action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("bundleid",bundleID);
        intent.putExtra("type",type);
        intent.putExtra("Notification_type",notification_type);
        intent.putExtras(intent);
        getApplicationContext().sendBroadcast(intent);
        Log.v("BundleNotWatchNow","2");
    }
    /**
     * Same pattern as sendBundleNotification, but the tap opens VideoPlayerEXOGoLiveEvent with the
     * event id under "id". It is reached for events already stored locally, or from onResponse
     * after the link has been stored.
     */
    private void sendLiveEventNotification(String notifyId,String title,String message,String eventID,String imageUrl,String logoUrl) {

        Bundle parameters = new Bundle();
        parameters.putString("id", eventID);
        parameters.putString("notify_id", notifyId);
        if (AppSession.getInstance().isNotificationBackground()) {
            parameters.putString("event_notificationbackground", "1");
        }else{
            parameters.putString("event_notificationbackground", "0");
        }
        Intent bundleintent = new Intent(MyFirebaseMessagingService.this, VideoPlayerEXOGoLiveEvent.class);
        bundleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int pendingcode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title,message, pendingIntent,logoUrl,imageUrl);

    }
    /**
     * Does nothing when the event id equals the stored "msisdn" preference. When goLiveEvent is
     * "1", it fetches the event link through ContentLinkTask, and onResponse handles the "2" case.
     * Otherwise it records the session for the event and broadcasts "Event_Action_Notification" at
     * once.
     */
    private void broadcastLiveEventAction(String eventID,String title,String logoUrl,String contentUrl,String type,String message,String goLiveEvent){

        if (!eventID.equals(prefs.getString("msisdn",""))) {
            if (goLiveEvent.equals("1")) {

                // The task is posted to the main looper so it is created and started on the main
                // thread rather than on the messaging worker thread.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        ContentLinkTask task = new ContentLinkTask(MyFirebaseMessagingService.this, MyFirebaseMessagingService.this);
                        // Both values travel to the task in this order: event id first, then
                        // session.
                        String[] taskParams = {eventID,goLiveSession};

                        task.execute(taskParams);

                    }
                });

            } else {
                // The "id" extra is taken from the objectId field, which equals eventID on the
                // only call path in onMessageReceived.
                Intent intent = new Intent("Event_Action_Notification");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("go_live_Event", goLiveEvent);
                intent.putExtra("id", objectId);
                intent.putExtra("go_live_session",goLiveSession);

                EventDao eventDAO = new EventDao(this);
                eventDAO.open();
                // Stores the session for this event before the broadcast goes out, so receivers
                // can read it from EventDao.
                eventDAO.saveEventSession(eventID,goLiveSession);
                eventDAO.close();


                EventDao eventDAO2 = new EventDao(this);
                eventDAO2.open();

                ArrayList<EventItem> eventsList = new ArrayList<>();

                eventsList = eventDAO2.getAll();
                eventDAO2.close();

                intent.putExtras(intent);
                getApplicationContext().sendBroadcast(intent);
            }
        }

    }
    /**
     * Opens MainActivity with notify_id. When the IsTestKey preference is "1", the message text is
     * first broadcast under "code" on "com.apli.tv.notifycode". Because the same Bundle is reused,
     * the MainActivity intent then carries "code" as well as notify_id.
     */
    private void sendDefaultNotification(String notifyId,String title,String message,String imageUrl,String logoUrl) {

        Log.v("message", "" + message);

        Bundle parameters = new Bundle();
        if (prefs.getString(AppConfig.IsTestKey,"").equals("1")){
            Intent intent = new Intent("com.apli.tv.notifycode");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            parameters.putString("code",message);
            intent.putExtras(parameters);
            sendBroadcast(intent);
        }
        parameters.putString("notify_id", notifyId);
        Intent mainactivityintent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward, with
        // the screens above it removed, instead of stacking a new one.
        mainactivityintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int pendingcode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, mainactivityintent.putExtras(parameters), PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, mainactivityintent.putExtras(parameters), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title,message, pendingIntent,logoUrl,imageUrl);
    }
    /**
     * Chooses the tap target by serviceType: "live" opens ShopServicesDetailsActivity and "vod"
     * opens DisplayVODServiceDetails. For null or any other value the intent stays null or
     * equals() throws, and the caller's catch in onMessageReceived posts the default notification
     * instead.
     */
    private void sendServiceNotification(String notifyId,String title,String message,String serviceId,String serviceType,String imageUrl,String logoUrl) {

        Log.v("Notification serviceid", serviceId + " " + serviceType);
        Log.v("message", "" + message);
        Bundle parameters = new Bundle();

        parameters.putString("serviceid", serviceId);
        if (AppSession.getInstance().isNotificationBackground()) {
            parameters.putString("services_notificationbackground", "1");
        }else{
            parameters.putString("services_notificationbackground", "0");
        }
        Intent bundleintent = null;
        if (serviceType.equals("live")) {
            bundleintent = new Intent(MyFirebaseMessagingService.this, ShopServicesDetailsActivity.class);
        } else if (serviceType.equals("vod")) {
            bundleintent = new Intent(MyFirebaseMessagingService.this, DisplayVODServiceDetails.class);
        }
        parameters.putString("notify_id", notifyId);
        bundleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int pendingcode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title,message, pendingIntent,logoUrl,imageUrl);

    }
    /**
     * Implicit "Action" broadcast for Service messages whose Notification_type is "0" or "1",
     * carrying service id, service type, message type and notification type.
     */
    private void broadcastServiceAction(String serviceId,String serviceType,String type, String not_type) {
        Intent intent = new Intent("Action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("serviceid", serviceId);
        intent.putExtra("Service_Type", serviceType);
        intent.putExtra("type", type);
        intent.putExtra("Notification_type", not_type);
        getApplicationContext().sendBroadcast(intent);

    }
    /**
     * secondId is the service id and firstId the video id. They reach ShopVODDetailsActivity as
     * "serviceid" and "videoname". onMessageReceived passes the Service key as secondId and the
     * Object key as firstId.
     */
    private void sendVideoNotification(String notifyId,String title,String message,String secondId,String firstId,String imageUrl,String logoUrl) {

        Log.v("sendVideosNotification", secondId + " " + firstId);
        Bundle parameters = new Bundle();


        parameters.putString("serviceid", secondId);
        parameters.putString("videoname", firstId);
        parameters.putString("notify_id", notifyId);
        if (AppSession.getInstance().isNotificationBackground()) {
            parameters.putString("videos_notificationbackground", "1");
        }else{
            parameters.putString("videos_notificationbackground", "0");
        }

        Intent bundleintent = new Intent(MyFirebaseMessagingService.this, ShopVODDetailsActivity.class);
        bundleintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int pendingcode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                    pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
            pendingcode, bundleintent.putExtras(parameters), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title,message, pendingIntent,logoUrl,imageUrl);

    }
    public void createNotificationChannel(Context context) {

        // Channels exist only from Android O on. Once a channel exists on a device, the system
        // keeps its sound and importance, so changing them here has no effect on existing
        // installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "default";
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationChannel = new NotificationChannel(channelId,getResources().getString(R.string.Channel_Name_Notify), NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationChannel.setSound(soundUri, att);

            notificationChannel.setDescription(getResources().getString(R.string.Channel_Name_Notify));
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
    /**
     * Handles only ContentLinkTask replies with code 200, a non-empty body, status "Success" and a
     * non-null "msg". A msg of "-1" opens LiveEventEndedActivity. Any other msg is stored as the
     * event's link. It reads title, message, objectId, logoUrl, goLiveSession and notificationType
     * from the fields, so the reply is paired with whatever message last set them.
     */
    @Override
    public void onResponse(String requestName, int responseCode, String serverResponse) {
        if (requestName.equals(ContentLinkTask.requestName)) {
            if (responseCode == 200) {
                try {

                    if (!serverResponse.equals("")) {

                            JSONObject json = new JSONObject(serverResponse);

                            if (!json.isNull("status")) {

                                if (json.getString("status").equals("Success")) {
                                    if (!json.isNull("msg")) {

                                        // "-1" means the live event has already ended
                                        if (json.getString("msg").equals("-1")){

                                            Intent dashboardIntent = new Intent(MyFirebaseMessagingService.this, LiveEventEndedActivity.class);
                                            // FLAG_ACTIVITY_NEW_TASK is needed because the
                                            // activity is started from a service context, not from
                                            // an activity.
                                            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Bundle data = new Bundle();
                                            data.putString("id", objectId);

                                            data.putString("event_notificationbackground", "");
                                            data.putString("notify_id", notifyId);
                                            dashboardIntent.putExtras(data);
                                            startActivity(dashboardIntent);
                                        }
                                        else {

                                            // "2" is the broadcastLiveEventAction path with
                                            // go_live_event "1": it stores the event including
                                            // isLive, then broadcasts. Any other non-null value
                                            // does nothing.
                                            if (notificationType!= null && notificationType.equals("2")){
                                                Intent intent = new Intent("Event_Action_Notification");
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.putExtra("go_live_Event", goLiveEvent);
                                                intent.putExtra("id",objectId);
                                                intent.putExtra("go_live_session",goLiveSession);
                                                EventItem eventItem;
                                                EventDao eventDAO = new EventDao(this);
                                                eventDAO.open();

                                                eventItem = new EventItem();
                                                eventItem.name = title;
                                                eventItem.goLiveSession = goLiveSession;
                                                eventItem.id = objectId;
                                                eventItem.logo = logoUrl;
                                                eventItem.link = json.getString("msg");
                                                eventItem.message = message;
                                                eventItem.isLive = isLive;
                                                eventDAO.insert(eventItem);
                                                eventDAO.close();
                                                intent.putExtras(intent);
                                                getApplicationContext().sendBroadcast(intent);

                                            }else if (notificationType == null) {
                                                EventItem eventItem;
                                                EventDao eventDAO = new EventDao(this);
                                                eventDAO.open();

                                                eventItem = new EventItem();
                                                eventItem.name = title;
                                                eventItem.goLiveSession = goLiveSession;
                                                eventItem.id = objectId;
                                                eventItem.logo = logoUrl;
                                                eventItem.link = json.getString("msg");
                                                eventItem.message = message;
                                                eventDAO.insert(eventItem);
                                                eventDAO.close();
                                                sendLiveEventNotification(notifyId,title,message,objectId, imageUrl,logoUrl);
                                            }
                                        }
                                    }
                                }

                            }

                    }

                } catch (Exception e) {
                    // JSON errors and any other failure in this handler are only logged.
                    Log.v("Exception",e.getMessage());
                }

            }
        }
    }
    /**
     * Runs once per data message. It fills the fields, loads preferences, logs trial and purchase
     * analytics, routes by Type and Notification_type, and finally calls saveNotification on every
     * branch.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // These keys are reset on every message: a missing Message, Title, Image or logo becomes
        // "", and a missing is_live becomes "1".
        if (remoteMessage.getData().get("Message") == null) {

            message = "";

        } else {
            message = remoteMessage.getData().get("Message");
            Log.v("Message", "" + message);
        }
        if (remoteMessage.getData().get("Title") == null) {

            title = "";

        } else {
            title = remoteMessage.getData().get("Title");
            Log.v("title", "" + title);
        }
        if (remoteMessage.getData().get("is_live") == null) {
            isLive = "1";

        } else {
            isLive = remoteMessage.getData().get("is_live");
            Log.v("is_live", "" + isLive);
        }

        if (remoteMessage.getData().get("Image") == null) {
            imageUrl = "";

        } else {
            imageUrl = remoteMessage.getData().get("Image");
        }
        if (remoteMessage.getData().get("logo") == null) {
            logoUrl = "";

        } else {
            logoUrl = remoteMessage.getData().get("logo");
        }
        // These keys overwrite their field only when present; when absent, the value from an
        // earlier message stays.
        if (remoteMessage.getData().get("is_popup") != null ) {
            isPopup = remoteMessage.getData().get("is_popup");
        }
        if (remoteMessage.getData().get("is_trial") != null ) {
            isTrial = remoteMessage.getData().get("is_trial");
        }
        if (remoteMessage.getData().get("is_purchased") != null ) {
            isPurchased = remoteMessage.getData().get("is_purchased");
        }
        if (remoteMessage.getData().get("is_gift") != null ) {
            isGift = remoteMessage.getData().get("is_gift");
        }
        if (remoteMessage.getData().get("link") != null ) {
            link = remoteMessage.getData().get("link");
        }
        if (remoteMessage.getData().get("go_live_event") != null ) {
            goLiveEvent = remoteMessage.getData().get("go_live_event");
        }
        // The go-live permission is written to preferences as soon as it arrives, whatever the
        // message type.
        if (remoteMessage.getData().get("go_live_permission") != null ) {
            goLivePermission = remoteMessage.getData().get("go_live_permission");

            prefs = this.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConfig.GoLivePermissionKey, goLivePermission);
            editor.apply();

        }
        if (remoteMessage.getData().get("id") != null ) {
            notifyId = remoteMessage.getData().get("id");
        }
        if (remoteMessage.getData().get("go_live_session") != null ){
            goLiveSession = remoteMessage.getData().get("go_live_session");
            Log.v("go_live_session", "" + goLiveSession);
        }


        prefs = this.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        String notPref = prefs.getString(AppConfig.NotificationPrefKey,"");

        Log.v("MSISDN", prefs.getString("msisdn", ""));

        // A missing notification preference is written as "1". Only "1" lets the system
        // notification paths run. Other values suppress those paths, but broadcasts and Event
        // messages are still processed.
        if (notPref.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConfig.NotificationPrefKey, "1");
            editor.apply();
            notPref = prefs.getString(AppConfig.NotificationPrefKey, "");
        }
        timestamp = MainActivity.formatDate(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");

        notificationType = remoteMessage.getData().get("Notification_type");
        // When "insert" is absent, insertFlag keeps its previous value.
        if (remoteMessage.getData().containsKey("insert")) {

            if (remoteMessage.getData().get("insert").equals("") ) {
                insertFlag = "0";

            } else {
                insertFlag = remoteMessage.getData().get("insert");
            }
        }


        // Both keys are read even if only one is present; the missing one becomes null.
        if (remoteMessage.getData().containsKey("Object") || remoteMessage.getData().containsKey("Service")) {
            objectId = remoteMessage.getData().get("Object");
            serviceId = remoteMessage.getData().get("Service");
            Log.v("Service serviceid",""+serviceId);
            serviceType = remoteMessage.getData().get("Service_type");
            Log.v("obj",""+objectId);

            // Both analytics calls use objectId as the item, and the currency comes from the
            // stored country and operator names. Any non-empty is_purchased value logs a purchase.
            if(this.isTrial.equals("1")){
                String currency = AppDialogs.getCurrencyName(this,countryName,operatorName);
                AppDialogs.logFreeTrialEvent(this,this.objectId,currency,prefs.getString("msisdn",""));

            }

            if(!this.isPurchased.equals("")){
                String currency = AppDialogs.getCurrencyName(this,countryName,operatorName);
                AppDialogs.logPurchaseEvent(this,this.objectId,title, currency,"",prefs.getString("msisdn",""),isPurchased);

            }

            type = remoteMessage.getData().get("Type");
            if ("Bundle".equals(type)) {
                try {
                    String bundleId = objectId;
                    Log.v("object bundleid",""+bundleId);

                    // Bundle messages post a notification when Notification_type is absent and
                    // notifications are enabled, broadcast when it is "0" or "1", and are
                    // otherwise dropped.
                    if (notificationType == null && notPref.equals("1")) {
                        Log.v("Not_type bundle",""+notificationType);
                        sendBundleNotification(notifyId,title,message,bundleId,imageUrl,logoUrl);
                    } else {
                        Log.v("Not_type bundle",""+notificationType);
                        if (notificationType != null && (notificationType.equals("0") || notificationType.equals("1"))){
                            broadcastBundleWatchNow(bundleId,type,notificationType);
                        }
                    }
                } catch (Exception e) {
                    Log.v("Bundle Push ex",""+e.getMessage());
                    sendDefaultNotification(notifyId,title,message,imageUrl,logoUrl);
                }

            } else if ("Service".equals(type)) {
                try {
                    // This local shadows the field: the Object key, not the Service key, is used
                    // as the service id here.
                    String serviceId = objectId;
                    Log.v("object serviceid",""+serviceId);
                    if (notificationType == null && notPref.equals("1")) {
                        Log.v("Not_type Service",""+notificationType);
                        sendServiceNotification(notifyId,title,message,serviceId,serviceType, imageUrl,logoUrl);
                    } else {
                        Log.v("Not_type Service",""+notificationType);
                        if (notificationType != null && (notificationType.equals("0") || notificationType.equals("1"))){
                            broadcastServiceAction(serviceId, serviceType,type, notificationType);
                        }
                    }

                } catch (Exception e) {
                    Log.v("Service Push ex",""+e.getMessage());
                    sendDefaultNotification(notifyId,title,message,imageUrl,logoUrl);
                }
            } else if ("Video".equals(type)) {
                try {
                    // Video messages are only ever shown as notifications. Any Notification_type
                    // value drops them.
                    if (notificationType == null) {
                        if (notPref.equals("1")) {
                            String videoNumber = objectId;
                            String serviceId = this.serviceId;
                            sendVideoNotification( notifyId,title,message,serviceId, videoNumber, imageUrl,logoUrl);
                            Log.v("object videoid",""+videoNumber);
                            Log.v("object serviceid",""+serviceId);
                        }
                    }

                } catch (Exception e) {
                    Log.v("Video Push ex",""+e.getMessage());
                    sendDefaultNotification(notifyId,title,message,imageUrl,logoUrl);
                }

            } else if ("Event".equals(type)) {
                try {
                        String liveID = objectId;
                        // Event messages ignore the notification preference. Here "2" goes to
                        // broadcastLiveEventAction and other non-null values are dropped.
                        if (notificationType != null){
                            if (notificationType.equals("2")){
                                broadcastLiveEventAction(liveID,title,logoUrl,link,type,message,goLiveEvent);
                            }
                        }
                        else {
                            EventDao eventDAO = new EventDao(this);
                            eventDAO.open();
                            EventItem eventItem = eventDAO.getById(liveID);
                            eventDAO.close();
                            // When no event with this id is stored yet, the link is fetched first
                            // and onResponse both stores it and posts the notification. A stored
                            // event is notified at once.
                            if (eventItem == null) {
                                Log.v("Test", "1");
                                Handler handler = new Handler(Looper.getMainLooper());

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        ContentLinkTask task = new ContentLinkTask(MyFirebaseMessagingService.this, MyFirebaseMessagingService.this);
                                        String[] taskParams = {liveID,goLiveSession};
                                        task.execute(taskParams);

                                    }
                                });
                            } else {
                                Log.v("Test", "2");
                                sendLiveEventNotification(notifyId,title,message,liveID,imageUrl,logoUrl);
                            }
                        }
                } catch (Exception e) {
                    Log.v("Service Push ex",""+e.getMessage());
                }
            }

            Log.v("dataaaa", "" + remoteMessage.getData().toString());
        } else {

            try {
                // A message with neither Object nor Service key gets the default MainActivity
                // notification, under the same absent-type and preference rule.
                if (notificationType == null && notPref.equals("1")) {

                    sendDefaultNotification(notifyId,title,message,imageUrl,logoUrl);

                }

            }catch (Exception e){
                Log.v("Tarifff",""+e.getMessage());
            }

        }
        // Reached after every branch above. The saved logo is the "Image" URL, and the stored
        // fields objectId, serviceId and serviceType may be null when their keys were missing.
        saveNotification(notifyId, notificationType, title, message, objectId, this.imageUrl, type, serviceId, serviceType, insertFlag, timestamp, notificationCount,isPopup);

    }

    /**
     * Stores the new registration token in preferences under FirebaseTokenKey.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.v("NEW_TOKEN", s);

        prefs = this.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        prefs.edit().putString(AppConfig.FirebaseTokenKey, s).apply();
        // Runs after s has been written, so the extra getToken() request only happens when the
        // delivered token is empty. Its result is written asynchronously when the task completes,
        // and a failure is only logged.
        if (prefs.getString(AppConfig.FirebaseTokenKey, "").equals("")) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.v("msg", "getInstanceId failed", task.getException());
                        return;
                    }else {
                        String token = task.getResult();

                        Log.v("FCM registration token", "" + token);
                        prefs.edit().putString(AppConfig.FirebaseTokenKey, token).apply();
                    }
                }
            });
        }




    }
}
