/*
 * Shows the user's notifications from the server in a paged, swipe-to-refresh list and sends each
 * tapped or confirmed row to the screen for its content type. Rows arrive through
 * GetNotificationsTask, are parsed in onResponse, saved through NotificationDao and appended to
 * the notifications list that backs the adapter; reaching the end of the list asks for the next
 * offset. An unread row is marked read locally, reported with ContentInfoTask, and its target
 * opens when that reply comes back, while read rows open at once; Event rows first fetch a link
 * with ContentLinkTask. Swiping a row or choosing the clear menu item removes rows locally and
 * reports the removal through ClearNotificationTask. Every task reports back to onResponse, which
 * tells replies apart by request name, and the handlers share state through selectedNotification,
 * notifyId, position, page and loading.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.SwipeDismissTouchListener;
import apli.tv.yabadoo.classes.TimeFormatter;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.NotificationsAdapter;
import apli.tv.yabadoo.servercalls.ClearNotificationTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.servercalls.ContentLinkTask;
import apli.tv.yabadoo.servercalls.GetNotificationsTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.StatusListener;

import com.google.android.exoplayer2.util.Util;

import helpers.ActivityHelper;
import models.EventItem;
import models.NotificationRecord;
import models.ServiceItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements ResponseListener, StatusListener {

    /**
     * Preference file holding the operator name, language and the stored notification count, which
     * is reset to "0" on open and on back; onStart reads it again.
     */
    SharedPreferences preferences;
    /**
     * Same preference file as preferences; here it is read only for the page step.
     */
    SharedPreferences initialPrefs;
    /**
     * Page step as text, parsed each time the offset moves. With the empty default, parsing fails,
     * so onScroll never advances and restorePage never rolls back.
     */
    String pageSize;
    NotificationsAdapter adapter;
    ListView listView;
    ImageView executingView;
    LinearLayout emptyLayout;
    NotificationManager notificationManager;
    MenuItem clearMenuItem;
    /**
     * Row currently acted on, replaced by list items and DAO lookups. The ContentInfo and
     * ContentLink branches of onResponse read it when the reply arrives, so the screen that opens
     * depends on its value at that moment, not at request time.
     */
    NotificationRecord selectedNotification = new NotificationRecord();
    ArrayList<NotificationRecord> notifications = new ArrayList<>();
    /**
     * Id of the selected row; sent to the tasks and passed to each opened screen as the
     * "notify_id" extra.
     */
    String notifyId = "";
    /**
     * Paging guard: onScroll asks for no page while this is true. It is set before each fetch and
     * cleared when a fetch reply is handled. It stays true after a 204 reply and after clear-all,
     * so the next page is fetched only after a refresh.
     */
    boolean loading = false;

    SwipeRefreshLayout swipeRefresh;
    TextView titleView;
    Bundle savedState;
    /**
     * Last top edge of the list's visible rect; the list is moved only when this changes.
     */
    private int scrollY = 0;
    ServiceItem notificationState = new ServiceItem();
    /**
     * Time of the last accepted tap. Row taps (2000 ms window) and the action dialog button (1000
     * ms window) share it, so each can swallow the other's quick follow-up tap.
     */
    private long lastClickTime = 0;
    /**
     * page is the row offset sent to GetNotificationsTask and moves by pageSize; position is the
     * list index from onStatus, used when the confirmed row is replaced after being marked read.
     */
    int page = 0, position = 0;
    /**
     * Set only by row taps and read in the ContentInfo reply, where for content types outside
     * Bundle, Service, Video and Event it shows the plain dialog once.
     */
    boolean pendingOpen = false;
    private Locale currentLocale;
    /**
     * Format argument for the not-connected messages in onResponse.
     */
    String operatorName = "";

    /**
     * Drops the current selection by putting a fresh, empty NotificationRecord in its place.
     */
    public void resetSelectedNotification() {

        selectedNotification = new NotificationRecord();
        NotificationDao notificationDao = new NotificationDao(this);
        notificationDao.open();
        notificationDao.close();

    }

    /**
     * Switches this activity's Resources to the given language code, lowercased, by changing their
     * Configuration in place.
     */
    public void applyLanguage(String languageCode) {
        Resources standardResources = getResources();
        DisplayMetrics displayMetrics = standardResources.getDisplayMetrics();
        Configuration configuration = standardResources.getConfiguration();
        // From API 17 the locale is set with setLocale; older releases only have the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(languageCode.toLowerCase()));
        } else {
            configuration.locale = new Locale(languageCode.toLowerCase());
        }
        // Strings loaded after this call, such as the toolbar title in onCreate, come from the new
        // locale. Views inflated earlier keep the text they already have.
        standardResources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Asks for POST_NOTIFICATIONS when shouldRequestNotificationPermission says it is missing and
     * returns true in that case, false otherwise. Request code 614 is the one
     * onRequestPermissionsResult checks.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static boolean requestNotificationPermission(Activity activity) {
        if (shouldRequestNotificationPermission(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                // The request is asynchronous; the answer comes back through
                // onRequestPermissionsResult with code 614.
                activity.requestPermissions(permissions, 614);
            }
            return true;
        }
        return false;
    }

    /**
     * True only on API 33 and later, where POST_NOTIFICATIONS is a runtime permission, and only
     * while it is not granted. Older releases always get false.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static boolean shouldRequestNotificationPermission(Activity activity) {
        return ((Util.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Plays a slide-out animation, then after 1000 ms empties the list and the local table and
     * asks the server to clear all with the id "-1". The delay lets the animation run before the
     * rows vanish.
     */
    protected void clearAllNotifications() {

        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.notification_left);
        listView.startAnimation(exitAnimation);

        // A Handler made with no arguments posts to the current thread's looper, which here is the
        // main thread, so the runnable can update the adapter.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                notifications.clear();
                NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
                notificationDao.open();

                notificationDao.deleteAll();

                notificationDao.close();

                // With the list empty, loading stays true so that the bottom of the now-short list
                // does not start a page fetch; a swipe refresh is what resumes paging.
                loading = true;
                notifications.removeAll(notifications);
                adapter.notifyDataSetChanged();
                // The reply arrives in the ClearNotification branch of onResponse, which shows the
                // empty layout because the list is now empty.
                new ClearNotificationTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{"-1"});

            }
        }, 1000);


    }

    /**
     * Read-only dialog with the row's image, title, subtitle and formatted time. OK only dismisses
     * it. Used for rows whose type has no target screen.
     */
    @SuppressLint("InflateParams")
    public void showNotificationDialog(final Activity activity, String contentName, String subtitle, String imageUrl, String time) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.notification_dialog, null);
        dialogBuilder.setView(dialogView);
        // create the alert dialog and display it
        final Dialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its views are filled. They belong to dialogView, so setting
        // them afterwards still changes what is displayed.
        dialog.show();

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.notify_image);
        TextView time_label = (TextView) dialogView.findViewById(R.id.time);


        // Uses the static image loader and options held by MainActivity, which must be set up
        // before this screen draws a dialog.
        MainActivity.imageLoader.displayImage(imageUrl, imageView, MainActivity.imageOptions);

        TextView type_desc = (TextView) dialogView.findViewById(R.id.icon_type_description);
        type_desc.setText(contentName);

        time_label.setText(time);

        TextView name = (TextView) dialogView.findViewById(R.id.name);
        name.setText(subtitle);

        Button okButton = (Button) dialogView.findViewById(R.id.confirmed);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Dialog for a row chosen through onStatus, with the same layout as showNotificationDialog.
     * Its button marks the row read or opens its content, using notifyId and position set by
     * onStatus.
     */
    @SuppressLint("InflateParams")
    public void showNotificationActionDialog(final Activity activity, String contentName, String subtitle, String imageUrl, String time) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.notification_dialog, null);
        dialogBuilder.setView(dialogView);
        // create the alert dialog and display it
        final Dialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.notify_image);
        TextView time_label = (TextView) dialogView.findViewById(R.id.time);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Poster size comes from the screen width: at 1080 px wide, width is 1080 / 6 = 180 and
        // height is (int)(180 * 1.3) = 234.
        int width = displayMetrics.widthPixels / 6;
        double dheight = width * 1.3;
        int height = (int) dheight;

        // Only Bundle rows and live Service rows get the fixed poster size, stretched with FIT_XY;
        // other rows keep the layout's own image size.
        if (selectedNotification.contentType.equals("Bundle")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
        } else {
            if (selectedNotification.contentType.equals("Service") && selectedNotification.serviceType.equals("live")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
            }
        }
        MainActivity.imageLoader.displayImage(imageUrl, imageView, MainActivity.imageOptions);

        TextView type_desc = (TextView) dialogView.findViewById(R.id.icon_type_description);
        type_desc.setText(contentName);

        time_label.setText(time);

        TextView name = (TextView) dialogView.findViewById(R.id.name);
        name.setText(subtitle);

        Button okButton = (Button) dialogView.findViewById(R.id.confirmed);
        okButton.setText(R.string.got_it);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes first, so it closes even when the debounce below ignores the
                // tap.
                dialog.dismiss();

                try {
                    // Taps within 1000 ms of the last accepted tap, including a row tap, do
                    // nothing but close the dialog.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    NotificationDao notificationDao1 = new NotificationDao(NotificationActivity.this);
                    notificationDao1.open();
                    // The row is read again from the database, so isRead reflects what was stored
                    // and not the list's copy.
                    selectedNotification = notificationDao1.getNotificationById(notifyId);
                    notificationDao1.close();

                    notifyId = selectedNotification.id;

                    if (selectedNotification.isRead.equals("0")) {
                        executingView.setVisibility(View.VISIBLE);
                        selectedNotification.isRead = "1";

                        NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
                        notificationDao.open();
                        notificationDao.markReadById(notifyId);
                        notificationDao.close();

                        // Puts the re-read record at the index onStatus gave so that the row
                        // redraws as read; that index must still point at the same row.
                        notifications.set(position, selectedNotification);
                        adapter.notifyDataSetChanged();

                        // The target screen opens later, in the ContentInfo branch of onResponse,
                        // once the server answers.
                        new ContentInfoTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{notifyId});
                    } else {
                        // Bundle goes to ShopBundlesDetailsActivity, live and vod Services go to
                        // their detail screens, Video goes to ShopVODDetailsActivity and Event
                        // fetches a link first. Any other type or service type opens nothing.
                        if (selectedNotification.contentType.equals("Bundle")) {

                            Intent bundleDetailsActivity = new Intent(NotificationActivity.this, ShopBundlesDetailsActivity.class);
                            Bundle bundleInfo = new Bundle();

                            bundleInfo.putString("bundleid", selectedNotification.contentId);
                            bundleInfo.putString("bundle_notificationbackground", "");
                            bundleInfo.putString("notify_id", notifyId);

                            bundleDetailsActivity.putExtras(bundleInfo);
                            startActivity(bundleDetailsActivity);
                        } else if (selectedNotification.contentType.equals("Service")) {
                            if (selectedNotification.serviceType.equals("live")) {

                                Intent serviceDetailsIntent = new Intent(NotificationActivity.this, ShopServicesDetailsActivity.class);

                                Bundle serviceinfo = new Bundle();
                                serviceinfo.putString("serviceid", selectedNotification.contentId);
                                serviceinfo.putString("services_notificationbackground", "");
                                serviceinfo.putString("notify_id", notifyId);

                                serviceDetailsIntent.putExtras(serviceinfo);
                                startActivity(serviceDetailsIntent);
                            } else if (selectedNotification.serviceType.equals("vod")) {

                                Intent service = new Intent(NotificationActivity.this, DisplayVODServiceDetails.class);

                                Bundle serviceinfo = new Bundle();
                                serviceinfo.putString("serviceid", selectedNotification.contentId);
                                serviceinfo.putString("services_notificationbackground", "");
                                serviceinfo.putString("notify_id", notifyId);

                                service.putExtras(serviceinfo);
                                startActivity(service);
                            }
                        } else if (selectedNotification.contentType.equals("Video")) {

                            Intent vodDetailsActivity = new Intent(NotificationActivity.this, ShopVODDetailsActivity.class);
                            Bundle bundleInfo = new Bundle();

                            // Video rows need both the service id and the content id, which is
                            // passed as "videoname".
                            bundleInfo.putString("serviceid", selectedNotification.serviceId);
                            bundleInfo.putString("videoname", selectedNotification.contentId);
                            bundleInfo.putString("videos_notificationbackground", "");
                            bundleInfo.putString("notify_id", notifyId);

                            vodDetailsActivity.putExtras(bundleInfo);
                            startActivity(vodDetailsActivity);

                        } else if (selectedNotification.contentType.equals("Event")) {

                            // The content id and the go-live session are sent as the two
                            // parameters; the ContentLink branch of onResponse handles the reply.
                            new ContentLinkTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{selectedNotification.contentId, selectedNotification.goLiveSession});
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing record or field, is only logged and the
                    // dialog stays closed.
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Parses the selected row's time with the pattern yyyy-MM-dd HH:mm:ss and hands the
     * milliseconds to TimeFormatter.format. Callers pass that same row's time as createdDate.
     */
    public String getFormattedTime(Activity activity, String createdDate) {

        String rawTime = selectedNotification.time;

        // A SimpleDateFormat built without a locale or zone uses the device's default locale and
        // time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliseconds = 0;
        try {
            Date d = df.parse(rawTime);
            milliseconds = d.getTime();

        } catch (ParseException e) {
            // When the text does not match the pattern, milliseconds stays 0 and that value is
            // still formatted.
            e.printStackTrace();
        }
        return TimeFormatter.format(activity, milliseconds);

    }

    /**
     * Steps back to the page that failed, so that the next scroll asks for it again.
     */
    private void restorePage() {
        try {
            // With pageSize "20", a failed fetch at offset 40 sets page back to 20; onScroll adds
            // the step before its next request, so it asks for 40 again.
            page = page - Integer.parseInt(pageSize);
        } catch (NumberFormatException ex) {
            Log.e("NumberFormatException", "" + ex);
        }
    }

    /**
     * Single callback for all four tasks, chosen by request name; any other name is ignored. Each
     * branch catches its own exceptions, so a bad reply never leaves this method.
     */
    @Override
    public void onResponse(String requestName, int responseCode, String response) {

        if (requestName.equals(GetNotificationsTask.GET_NOTIFICATIONS_TAG)) {
            try {

                // For every reply to a page fetch, the spinner and refresh indicator are stopped
                // and loading is cleared before the code is checked. The 204 branch sets loading
                // again.
                executingView.setVisibility(View.GONE);

                swipeRefresh.setRefreshing(false);
                loading = false;

                // A 200 reply with an empty body changes nothing except hiding the spinner and the
                // refresh indicator and clearing loading.
                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject allDetailsObject = new JSONObject(response);

                        // A reply with no status key adds nothing and keeps page where it is.
                        if (!allDetailsObject.isNull("status")) {
                            // A "Failed" status shows the server's msg and rolls the offset back
                            // so the page is asked for again.
                            if (allDetailsObject.getString("status").equals("Failed")) {
                                AppDialogs.showInfoDialog(this, getResources().getString(R.string.failed), allDetailsObject.getString("msg"));
                                restorePage();
                            } else {
                                // Any other status value counts as success. If the "notifications"
                                // array is missing, a JSONException reaches the catch below, which
                                // also rolls page back.
                                JSONArray notifyArray = allDetailsObject.getJSONArray("notifications");

                                NotificationDao notificationDao = new NotificationDao(this);
                                notificationDao.open();

                                ServiceDao serviceDao = new ServiceDao(this);
                                serviceDao.open();

                                // Each entry is copied key by key; keys that are absent or null
                                // leave the record's default values.
                                for (int i = 0; i < notifyArray.length(); i++) {
                                    JSONObject oneFeedObj = notifyArray.getJSONObject(i);

                                    // A local selectedNotification, shadowing the field, is the
                                    // parse target, so the field keeps referring to the row the
                                    // user picked.
                                    NotificationRecord selectedNotification = new NotificationRecord();

                                    if (!oneFeedObj.isNull("id")) {
                                        selectedNotification.id = oneFeedObj.getString("id");
                                    }
                                    if (!oneFeedObj.isNull("name")) {
                                        selectedNotification.title = oneFeedObj.getString("name");
                                    }
                                    if (!oneFeedObj.isNull("subtitle")) {
                                        selectedNotification.message = oneFeedObj.getString("subtitle");
                                    }
                                    if (!oneFeedObj.isNull("content_type")) {
                                        selectedNotification.contentType = oneFeedObj.getString("content_type");
                                    }
                                    if (!oneFeedObj.isNull("service_id")) {
                                        selectedNotification.serviceId = oneFeedObj.getString("service_id");
                                    }
                                    if (!oneFeedObj.isNull("service_type")) {
                                        selectedNotification.serviceType = oneFeedObj.getString("service_type");
                                    }
                                    if (!oneFeedObj.isNull("is_read")) {
                                        selectedNotification.isRead = oneFeedObj.getString("is_read");
                                    }
                                    if (!oneFeedObj.isNull("logo")) {
                                        selectedNotification.logo = oneFeedObj.getString("logo");
                                    }
                                    if (!oneFeedObj.isNull("created")) {
                                        selectedNotification.time = oneFeedObj.getString("created");
                                    }
                                    if (!oneFeedObj.isNull("content_id")) {
                                        selectedNotification.contentId = oneFeedObj.getString("content_id");
                                    }
                                    if (!oneFeedObj.isNull("is_popup")) {
                                        selectedNotification.isPopup = oneFeedObj.getString("is_popup");
                                    }
                                    if (!oneFeedObj.isNull("is_trial")) {
                                        selectedNotification.isTrial = oneFeedObj.getString("is_trial");
                                    }
                                    if (!oneFeedObj.isNull("is_gift")) {
                                        selectedNotification.isGift = oneFeedObj.getString("is_gift");
                                    }
                                    if (!oneFeedObj.isNull("link")) {
                                        selectedNotification.link = oneFeedObj.getString("link");
                                    }
                                    if (!oneFeedObj.isNull("go_live_session")) {
                                        selectedNotification.goLiveSession = oneFeedObj.getString("go_live_session");
                                    }

                                    // Entries without an id are neither saved nor listed. Saved
                                    // rows are what onStatus, the action dialog and the
                                    // ended-event lookup later find by id.
                                    if (!oneFeedObj.isNull("id")) {
                                        notificationDao.saveNotification(selectedNotification);
                                        notifications.add(selectedNotification);
                                    }
                                }
                                serviceDao.close();
                                notificationDao.close();

                                swipeRefresh.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                // Only switches to the list when it has rows; an empty page leaves
                                // the empty layout as it was, which is left to the 204 reply.
                                if (notifications.size() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }

                                loading = false;

                            }
                        }
                    }
                } else if (responseCode == 401) {
                    // The logout dialog is shown and the offset is rolled back, so a later scroll
                    // retries this page.
                    AppDialogs.showLogoutDialog(NotificationActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    restorePage();
                } else if (responseCode == 204) {

                    // 204 means no more rows. Setting loading stops further end-of-list fetches
                    // until a refresh, which restarts at offset 0.
                    loading = true;
                    swipeRefresh.setRefreshing(false);

                    // The empty layout is shown only when no rows have loaded at all; otherwise
                    // the list stays visible.
                    if (notifications.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                } else if (responseCode == 400 || responseCode == 500) {
                    // For server errors the offset goes back, and loading is already clear, so
                    // reaching the end of the list tries this page again.
                    AppDialogs.showInfoMessageDialog(NotificationActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    restorePage();
                } else {
                    // operatorName is passed as a format argument to these strings.
                    AppDialogs.showInfoMessageDialog(NotificationActivity.this, getResources().getString(R.string.not_connected, operatorName), getResources().getString(R.string.please_go_to_settings_and_connect, operatorName));
                    restorePage();
                }
            } catch (Exception ex) {
                Log.e(" Exception", "Error: ", ex);
                // JSON errors and any other failure also roll the offset back.
                restorePage();
            }
        } else if (requestName.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
            // Reply to reporting a row as read. It opens the target for the current selection with
            // request code 127, or shows the plain dialog when pendingOpen is set.
            try {

                executingView.setVisibility(View.GONE);

                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject allDetailsObject = new JSONObject(response);
                        // Only the presence of a status key is checked; its value does not change
                        // which screen opens.
                        if (!allDetailsObject.isNull("status")) {
                            if (selectedNotification.contentType.equals("Bundle")) {

                                Intent bundleDetailsActivity = new Intent(NotificationActivity.this, ShopBundlesDetailsActivity.class);
                                Bundle bundleInfo = new Bundle();

                                bundleInfo.putString("bundleid", selectedNotification.contentId);
                                bundleInfo.putString("bundle_notificationbackground", "");
                                bundleInfo.putString("notify_id", notifyId);

                                bundleDetailsActivity.putExtras(bundleInfo);
                                startActivityForResult(bundleDetailsActivity, 127);
                            } else if (selectedNotification.contentType.equals("Service")) {
                                if (selectedNotification.serviceType.equals("live")) {

                                    Intent serviceDetails = new Intent(NotificationActivity.this, ShopServicesDetailsActivity.class);

                                    Bundle serviceinfo = new Bundle();
                                    serviceinfo.putString("serviceid", selectedNotification.contentId);
                                    serviceinfo.putString("services_notificationbackground", "");
                                    serviceinfo.putString("notify_id", notifyId);

                                    serviceDetails.putExtras(serviceinfo);
                                    startActivityForResult(serviceDetails, 127);
                                } else if (selectedNotification.serviceType.equals("vod")) {

                                    Intent vodServiceDetails = new Intent(NotificationActivity.this, DisplayVODServiceDetails.class);

                                    Bundle serviceinfo = new Bundle();
                                    serviceinfo.putString("serviceid", selectedNotification.contentId);
                                    serviceinfo.putString("services_notificationbackground", "");
                                    serviceinfo.putString("notify_id", notifyId);

                                    vodServiceDetails.putExtras(serviceinfo);
                                    startActivityForResult(vodServiceDetails, 127);
                                }
                            } else if (selectedNotification.contentType.equals("Video")) {
                                Intent vodDetailsActivity = new Intent(NotificationActivity.this, ShopVODDetailsActivity.class);
                                Bundle bundleInfo = new Bundle();

                                bundleInfo.putString("serviceid", selectedNotification.serviceId);
                                bundleInfo.putString("videoname", selectedNotification.contentId);
                                bundleInfo.putString("videos_notificationbackground", "");
                                bundleInfo.putString("notify_id", notifyId);

                                vodDetailsActivity.putExtras(bundleInfo);
                                startActivityForResult(vodDetailsActivity, 127);

                            } else if (selectedNotification.contentType.equals("Event")) {

                                new ContentLinkTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{selectedNotification.contentId, selectedNotification.goLiveSession});

                            } else if (pendingOpen) {
                                pendingOpen = false;
                                showNotificationDialog(NotificationActivity.this, selectedNotification.title, selectedNotification.message, selectedNotification.logo, getFormattedTime(NotificationActivity.this, selectedNotification.time));
                            }
                            // Redraws the list so that the row, whose record is now marked read,
                            // changes look.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(NotificationActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(NotificationActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    // Codes other than 200, 204, 400, 401 and 500 show the generic not-connected
                    // dialog.
                    AppDialogs.showNotConnectedDialog(NotificationActivity.this);
                }
            } catch (Exception ex) {
                Log.v("notificationActivity Ex", "" + ex.getMessage());
            }
        } else if (requestName.equals(ClearNotificationTask.requestName)) {
            // The list and local table were already changed before the request, so a 200 reply
            // with a body only switches between the empty layout and the list.
            try {

                if (responseCode == 200) {
                    if (!response.equals("")) {

                        if (notifications.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(NotificationActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(NotificationActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(NotificationActivity.this);
                }
            } catch (Exception ex) {
                Log.v("notificationActivity Ex", "" + ex.getMessage());
            }
        } else if (requestName.equals(ContentLinkTask.requestName)) {
            // Reply to the link request for an Event row, sent from a tap, the action dialog or
            // the ContentInfo reply.
            try {

                executingView.setVisibility(View.GONE);

                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject object = new JSONObject(response);
                        if (!object.isNull("status")) {
                            if (object.getString("status").equals("Success")) {
                                if (!object.isNull("msg")) {

                                    String eventId = object.getString("msg");

                                    // A message of "-1" leads to the ended-event screen. Any other
                                    // message is the event's link, stored through EventDao,
                                    // and then the live player is opened.
                                    if (eventId.equals("-1")) {

                                        NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
                                        notificationDao.open();
                                        // The stored row is looked up again by the selection's id
                                        // to take its content id for the ended-event screen.
                                        NotificationRecord bundle = notificationDao.getNotificationById(selectedNotification.id);
                                        notificationDao.close();

                                        Intent eventDetailsActivity = new Intent(NotificationActivity.this, LiveEventEndedActivity.class);
                                        Bundle eventInfo = new Bundle();
                                        eventInfo.putString("id", bundle.contentId);
                                        eventInfo.putString("event_notificationbackground", "");
                                        eventInfo.putString("notify_id", notifyId);

                                        eventDetailsActivity.putExtras(eventInfo);
                                        startActivity(eventDetailsActivity);
                                    } else {
                                        EventDao eventDao = new EventDao(NotificationActivity.this);
                                        eventDao.open();
                                        EventItem eventItem = new EventItem();
                                        // The reply's message is the event's link, stored under its id and session.
                                        eventItem.id = selectedNotification.contentId;
                                        eventItem.goLiveSession = selectedNotification.goLiveSession;
                                        eventItem.name = selectedNotification.title;
                                        eventItem.logo = selectedNotification.logo;
                                        eventItem.link = eventId;
                                        // The event's name, logo, session and link are saved
                                        // before the player screen starts.
                                        eventDao.insert(eventItem);
                                        eventDao.close();

                                        Intent eventDetailsActivity = new Intent(NotificationActivity.this, VideoPlayerEXOGoLiveEvent.class);
                                        Bundle eventInfo = new Bundle();
                                        eventInfo.putString("id", selectedNotification.contentId);
                                        eventInfo.putString("event_notificationbackground", "");
                                        eventInfo.putString("notify_id", notifyId);

                                        eventDetailsActivity.putExtras(eventInfo);
                                        startActivity(eventDetailsActivity);
                                    }
                                }
                            }
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(NotificationActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(NotificationActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(NotificationActivity.this);
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }
        }
    }

    @Override
    public void onStatus(String notificationID, int selectedPosition) {
        try {
            notifyId = notificationID;
            position = selectedPosition;

            NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
            notificationDao.open();
            selectedNotification = notificationDao.getNotificationById(notifyId);
            notificationDao.close();

            // The time string is formatted from the record just loaded, because getFormattedTime
            // reads selectedNotification.
            showNotificationActionDialog(NotificationActivity.this, selectedNotification.title, selectedNotification.message, selectedNotification.logo, getFormattedTime(NotificationActivity.this, selectedNotification.time));
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Resets the stored notification count to "0" on leaving, as onCreate does on opening.
        SharedPreferences.Editor notificationChange = preferences.edit();

        notificationChange.putString(AppConfig.NotificationCountKey, "0");
        notificationChange.apply();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity_layout);
        // Asks for the notification permission each time the screen opens on API 33 and later
        // while it is missing; the answer comes to onRequestPermissionsResult.
        requestNotificationPermission(this);

        initialPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // An empty default means pageSize cannot be parsed, so paging stays at the first page.
        pageSize = initialPrefs.getString(AppConfig.ItemsIntervalKey, "");

        preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");

        String language = preferences.getString(AppConfig.LanguagesKey, "");
        applyLanguage(language);

        SharedPreferences.Editor notificationChange = preferences.edit();
        // Opening this screen counts as seeing all notifications, so the stored count drops to
        // "0".
        notificationChange.putString(AppConfig.NotificationCountKey, "0");
        notificationChange.apply();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted from the status bar.
        notificationManager.cancelAll();
        ActivityHelper.setup(this);

        listView = (ListView) findViewById(R.id.notification_listview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        emptyLayout = (LinearLayout) findViewById(R.id.no_content_linear_layout);

        // The header is inflated against listView for its layout params but not attached, then
        // added as a non-selectable header. Every list position is therefore one higher than its
        // index in notifications, which is why taps and swipes subtract 1.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_notification_header, listView, false);
        listView.addHeaderView(header, null, false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        String title = getResources().getString(R.string.notification_activity_title);
        titleView.setText(title);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_new));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onBackPressed();

                } catch (Exception e) {
                    NotificationActivity.this.finish();
                    Log.v("Toolbar EX", "" + e.getMessage());

                }
            }
        });

        // The adapter wraps this same notifications list, so each add, remove or set must be
        // followed by notifyDataSetChanged.
        adapter = new NotificationsAdapter(this, notifications, this);
        listView.setAdapter(adapter);

        executingView = (ImageView) findViewById(R.id.executing);

        // The spinner starts at once; onResponse hides executingView when a reply arrives.
        AppDialogs.startLoadingAnimation(NotificationActivity.this, executingView);

        if (AppDialogs.isNetworkAvailable(NotificationActivity.this)) {

            // The local table is wiped before the first fetch, so NotificationDao holds only rows
            // loaded since this screen opened.
            notifications.clear();
            NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
            notificationDao.open();
            notificationDao.deleteAll();

            notificationDao.close();

            loading = true;
            new GetNotificationsTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{String.valueOf(page)});
        } else {
            // Offline, no fetch is made and only the connection dialog is shown.
            AppDialogs.showWifiConnectionDialog(this);
        }

        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // A refresh wipes the list and table and starts again from offset 0; the reply
                    // clears loading, so paging resumes.
                    if (AppDialogs.isNetworkAvailable(NotificationActivity.this)) {

                        notifications.clear();
                        NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
                        notificationDao.open();
                        notificationDao.deleteAll();

                        notificationDao.close();

                        loading = true;
                        page = 0;
                        new GetNotificationsTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{String.valueOf(page)});
                    } else {

                        // No fetch is made, so the indicator has to be stopped here; no reply will
                        // stop it.
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(NotificationActivity.this);
                    }
                } catch (Exception ex) {

                    Log.v("swipeRefreshLayout", "" + ex.getMessage());

                }

            }
        });
        // Swipe-to-dismiss on list rows. The header row cannot be dismissed, and each dismissed
        // row is removed locally before the server is told.
        SwipeDismissTouchListener touchListener =
                new SwipeDismissTouchListener(
                        listView,
                        new SwipeDismissTouchListener.DismissCallback() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row except the header at position 0 can be swiped away.
                                return position > 0;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Positions arrive in descending order, so removing one row does
                                // not shift the indices of rows still to be removed.
                                for (int mPosition : reverseSortedPositions) {
                                    // Subtracts the header: list position 3 is notifications index
                                    // 2.
                                    int position = mPosition - 1;

                                    // Offline, the row stays in the list and the table, and only
                                    // the connection dialog appears.
                                    if (AppDialogs.isNetworkAvailable(NotificationActivity.this)) {

                                        selectedNotification = notifications.get(position);
                                        notifyId = selectedNotification.id;
                                        notifications.remove(position);
                                        adapter.notifyDataSetChanged();
                                        // The reply only updates the empty-view state, because the
                                        // row is already gone from the list.
                                        new ClearNotificationTask(NotificationActivity.this, NotificationActivity.this).execute(notifyId);
                                    } else {

                                        AppDialogs.showWifiConnectionDialog(NotificationActivity.this);
                                    }
                                }
                            }
                        });
        listView.setOnTouchListener(touchListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Moves the list down by half of its hidden top, a parallax effect: a visible rect
                // starting at 300 px puts the list at y 150.
                Rect scrollBounds = new Rect();
                listView.getLocalVisibleRect(scrollBounds);
                if (scrollY != scrollBounds.top) {
                    scrollY = scrollBounds.top;
                    listView.setY((float) (scrollBounds.top / 2.0));
                }

                // i is the first visible position, i1 the visible count and i2 the total including
                // the header. With first 5, visible 6 and total 11, the last row is on screen and
                // the next page is requested.
                if (i1 > 0) {
                    if (i + i1 == i2) {// If last list item is fully visible
                        if (!loading) {
                            try {

                                // The offset grows by pageSize before the request. If parsing
                                // throws, loading stays false and nothing is sent.
                                page = page + Integer.parseInt(pageSize);
                                loading = true;

                                new GetNotificationsTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{String.valueOf(page)});

                            } catch (NumberFormatException ex) {
                                Log.e("NumberFormatException", "" + ex);
                            }
                        }
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                try {
                    // Taps within 2000 ms of the last accepted tap are ignored, including one just
                    // after the action dialog button.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return;
                    }
                    pendingOpen = true;
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Subtracts the header row to get the index in notifications.
                    selectedNotification = notifications.get(position - 1);
                    notifyId = selectedNotification.id;

                    // The list holds this same record, so setting isRead here is what the adapter
                    // shows once the ContentInfo reply calls notifyDataSetChanged.
                    if (selectedNotification.isRead.equals("0")) {
                        executingView.setVisibility(View.VISIBLE);
                        selectedNotification.isRead = "1";

                        NotificationDao notificationDao = new NotificationDao(NotificationActivity.this);
                        notificationDao.open();
                        notificationDao.markReadById(notifyId);
                        notificationDao.close();

                        new ContentInfoTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{notifyId});
                    } else {
                        if (selectedNotification.contentType.equals("Bundle")) {

                            Intent bundleDetailsActivity = new Intent(NotificationActivity.this, ShopBundlesDetailsActivity.class);
                            Bundle bundleInfo = new Bundle();

                            bundleInfo.putString("bundleid", selectedNotification.contentId);
                            bundleInfo.putString("bundle_notificationbackground", "");
                            bundleInfo.putString("notify_id", notifyId);

                            bundleDetailsActivity.putExtras(bundleInfo);
                            startActivity(bundleDetailsActivity);
                        } else if (selectedNotification.contentType.equals("Service")) {
                            if (selectedNotification.serviceType.equals("live")) {

                                Intent serviceDetailsIntent = new Intent(NotificationActivity.this, ShopServicesDetailsActivity.class);

                                Bundle serviceinfo = new Bundle();
                                serviceinfo.putString("serviceid", selectedNotification.contentId);
                                serviceinfo.putString("services_notificationbackground", "");
                                serviceinfo.putString("notify_id", notifyId);

                                serviceDetailsIntent.putExtras(serviceinfo);
                                startActivity(serviceDetailsIntent);
                            } else if (selectedNotification.serviceType.equals("vod")) {

                                Intent service = new Intent(NotificationActivity.this, DisplayVODServiceDetails.class);

                                Bundle serviceinfo = new Bundle();
                                serviceinfo.putString("serviceid", selectedNotification.contentId);
                                serviceinfo.putString("services_notificationbackground", "");
                                serviceinfo.putString("notify_id", notifyId);

                                service.putExtras(serviceinfo);
                                startActivity(service);
                            }
                        } else if (selectedNotification.contentType.equals("Video")) {

                            Intent vodDetailsActivity = new Intent(NotificationActivity.this, ShopVODDetailsActivity.class);
                            Bundle bundleInfo = new Bundle();

                            bundleInfo.putString("serviceid", selectedNotification.serviceId);
                            bundleInfo.putString("videoname", selectedNotification.contentId);
                            bundleInfo.putString("videos_notificationbackground", "");
                            bundleInfo.putString("notify_id", notifyId);

                            vodDetailsActivity.putExtras(bundleInfo);
                            startActivity(vodDetailsActivity);

                        } else if (selectedNotification.contentType.equals("Event")) {
                            // The spinner is restarted because the ContentLink reply hides
                            // executingView when it returns.
                            AppDialogs.startLoadingAnimation(NotificationActivity.this, executingView);
                            Log.v("ggggggg", selectedNotification.contentId + "     " + selectedNotification.goLiveSession);
                            new ContentLinkTask(NotificationActivity.this, NotificationActivity.this).execute(new String[]{selectedNotification.contentId, selectedNotification.goLiveSession});

                        } else {
                            showNotificationDialog(NotificationActivity.this, selectedNotification.title, selectedNotification.message, selectedNotification.logo, getFormattedTime(NotificationActivity.this, selectedNotification.time));
                        }
                    }
                } catch (Exception ex) {
                    Log.v("Exception", "" + ex.getMessage());

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_deletion, menu);
        clearMenuItem = menu.findItem(R.id.clear_notifications);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            if (id == R.id.clear_notifications) {
                // Clearing runs only when there are rows; the item counts as handled either way.
                if (notifications.size() > 0) {
                    clearAllNotifications();
                }
                return true;
            }
        } catch (Exception ex) {
            Log.v("onOptionsItemS ex", "" + ex.getMessage());
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 614) {
            try {

                // grantResults can be empty when the request was interrupted, and that case counts
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /*Permission granted*/
                } else {
                    // The rationale check is false after the user has chosen not to be asked
                    // again, and true when the request may still be shown; the dialog receives
                    // that flag.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        AppDialogs.showNotificationPermissionDialogTiramisu(NotificationActivity.this, Boolean.TRUE);
                    } else {
                        AppDialogs.showNotificationPermissionDialogTiramisu(NotificationActivity.this, Boolean.FALSE);
                    }
                }
            } catch (Exception e) {
                Log.i("onRequestPermission Ex", "" + e.getMessage());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String language = preferences.getString(AppConfig.LanguagesKey, "");
        applyLanguage(language);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
