/*
 * Drives the notification list that opens from the bell in the main toolbar, against the
 * notifications array the backend keeps for the test user. The tests cover paging, opening each
 * content kind, a live event the app has not stored, swipe and clear-all, the unread badge and the
 * "show more" dialog. Each test first seeds the backend with Journeys.backend() and then starts
 * the app with Journeys.firstRun(), so the list is fetched from that seeded data. The static
 * helpers open, notification, onServer, post and launcherBadge are shared with MainPopupsTest and
 * PushMessagesTest.
 */
package apli.tv.yabadoo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.LiveEventEndedActivity;
import apli.tv.yabadoo.main.HomeTest;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.NotificationActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOGoLiveEvent;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import standin.backend.Backend;

/** NotificationActivity, from MainActivity's toolbar bell. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** Opens the notifications from the toolbar bell of the main screen, as the user does. */
    static NotificationActivity open(AppHost host, MainActivity main) {
        Journeys.tap(host, bell(main));
        // Waits for the list screen to be current, then 300 ms more so its first page is in the
        // list before callers count rows.
        NotificationActivity screen = host.runUntil(NotificationActivity.class, Journeys.WAIT);
        host.run(300, Journeys.WAIT);
        return screen;
    }

    static View bell(MainActivity main) {
        // The bell is the action view of a toolbar menu item; the badge text view is looked up
        // inside this view.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notification).getActionView();
    }

    static ListView list(NotificationActivity screen) {
        return screen.findViewById(R.id.notification_listview);
    }

    /** Taps the row at this list position (0 is the header), past the screen's double-tap guard. */
    static void tapRow(AppHost host, ListView list, int position) {
        // Moves the main looper's clock three seconds, so taps made one after another in a loop
        // are not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The row view is built fresh from the adapter with no convertView, because
        // performItemClick needs a view for the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        host.run(500, Journeys.WAIT);
    }

    /** The server's copy of Ada's notification with this id, or null once cleared. */
    static JSONObject onServer(Backend backend, String id) {
        // Matches on the id as a string and returns the first match; a notification deleted by a
        // swipe or by clear-all yields null.
        JSONArray all = backend.user(Journeys.ADA).optJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    /**
     * Builds a notification in the form the backend stores: contentId goes into both service_id
     * and content_id, and name also serves as subtitle. It is unread and is neither a pop-up, a
     * trial nor a gift, with a fixed created date; callers change fields with put().
     */
    static JSONObject notification(String id, String name, String type, String contentId, String serviceType) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("subtitle", name).put("content_type", type)
                .put("service_id", contentId).put("content_id", contentId).put("service_type", serviceType)
                .put("is_read", "0").put("logo", "").put("created", "2024-05-06 10:00:00").put("is_popup", "0")
                .put("is_trial", "0").put("is_gift", "0").put("link", "");
    }

    /** A call to the stand-in as another user's app makes it (form-encoded POST); its reply. */
    static JSONObject post(Backend backend, String path, String form) throws Exception {
        // path is appended to the backend's API URL. setDoOutput must come before getOutputStream
        // so the form can be sent as the POST body.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.apiUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is parsed as JSON.
        assertEquals(200, connection.getResponseCode());
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void listsEveryPageFromTheServer() throws Exception {
        Backend backend = Journeys.backend();
        // Adds eight notifications, ids 10 to 17, after the four the backend already holds.
        for (int i = 10; i < 18; i++) {
            backend.user(Journeys.ADA).getJSONArray("notifications").put(notification(String.valueOf(i), "News " + i, "", "", ""));
        }
        AppHost host = new AppHost();
        NotificationActivity screen = open(host, Journeys.firstRun(host));
        ListView list = list(screen);
        // The first page gives 10 rows plus the header. Scrolling to the last row loads the next
        // page, and the remaining 2 bring the total to 12 (4 seeded and 8 added).
        assertEquals(1 + 10, list.getCount());
        list.setSelection(list.getCount() - 1);
        host.runUntil(() -> list.getCount() == 1 + 12, Journeys.WAIT);
        assertEquals(1 + 12, list.getCount());
        // Position 12 holds the twelfth notification, the one added last, so the list keeps the
        // order of the backend array.
        assertEquals("News 17", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.notification_name)).getText().toString());
    }

    @Test
    public void openingEachKindMarksItReadAndOpensItsContent() throws Exception {
        Backend backend = Journeys.backend();
        backend.user(Journeys.ADA).getJSONArray("notifications").put(notification("5", "River Town", "Service", "301", "vod"));
        AppHost host = new AppHost();
        NotificationActivity screen = open(host, Journeys.firstRun(host));
        ListView list = list(screen);
        // Positions 1 to 4 are the four seeded notifications with ids 1 to 4; position 5 is the
        // VOD service added above. Each *_notificationbackground extra is expected to be an empty
        // string.
        Object[][] rows = {
                // position, id, the screen, the extras it reads
                {1, "1", ShopServicesDetailsActivity.class, Map.of("serviceid", "102", "services_notificationbackground", "", "notify_id", "1")},
                {2, "2", ShopBundlesDetailsActivity.class, Map.of("bundleid", "11", "bundle_notificationbackground", "", "notify_id", "2")},
                {3, "3", ShopVODDetailsActivity.class, Map.of("serviceid", "201", "videoname", "2011", "videos_notificationbackground", "", "notify_id", "3")},
                {4, "4", VideoPlayerEXOGoLiveEvent.class, Map.of("id", "501", "event_notificationbackground", "", "notify_id", "4")},
                {5, "5", DisplayVODServiceDetails.class, Map.of("serviceid", "301", "services_notificationbackground", "", "notify_id", "5")},
        };
        // Each pass taps a row, waits for its screen, checks the extras and the server's is_read,
        // then finishes the screen and waits for the list so the next tap lands on it.
        for (Object[] row : rows) {
            tapRow(host, list, (Integer) row[0]);
            // The table holds Object values, so the class must be cast without a check.
            @SuppressWarnings("unchecked")
            Activity content = host.runUntil((Class<? extends Activity>) row[2], Journeys.WAIT);
            for (Map.Entry<?, ?> extra : ((Map<?, ?>) row[3]).entrySet()) {
                // The message joins the id and the extra's key, so a failure shows which row and
                // which extra were wrong.
                assertEquals(row[1] + " " + extra.getKey(), extra.getValue(), content.getIntent().getStringExtra((String) extra.getKey()));
            }
            assertEquals("1", onServer(backend, (String) row[1]).getString("is_read"));
            content.finish();
            host.runUntil(NotificationActivity.class, Journeys.WAIT);
        }
        // the film was read already: opened at once, with no click sent
        assertEquals(0, onServer(backend, "3").optInt("clicks"));
        // The live event's row, id 4, sent exactly one click.
        assertEquals(1, onServer(backend, "4").optInt("clicks"));
    }

    /** A live event the app has not stored (it ended, then started again) plays from its notification. */
    @Test
    public void liveEventNotStoredYetOpensThePlayer() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Ending the event on the server and then pulling the first ServiceFragment tab to refresh
        // removes the event from the app's store. PushMessagesTest checks the same two steps with
        // storedEvent().
        post(backend, AppConfig.GoLiveEndpointPath, "auth=auth-ben-0002&go_live=0");
        HomeTest.pull(host, HomeTest.tab(main, ServiceFragment.class, 0));
        // Starting it again returns a new session under msg.go_live_session; the notification
        // carries that session, which the app has not stored.
        JSONObject live = post(backend, AppConfig.GoLiveEndpointPath, "auth=auth-ben-0002&go_live=1");
        JSONObject event = notification("31", "Ben live", "Event", "501", "event");
        event.put("go_live_session", live.getJSONObject("msg").getString("go_live_session"));
        backend.user(Journeys.ADA).getJSONArray("notifications").put(event);
        NotificationActivity screen = open(host, main);
        // Row 5 is the new notification, after the four seeded ones.
        tapRow(host, list(screen), 5);
        host.run(1000, Journeys.WAIT);
        VideoPlayerEXOGoLiveEvent player = host.current(VideoPlayerEXOGoLiveEvent.class);
        assertEquals("501", player.getIntent().getStringExtra("id"));
        // host.shown() lists the names of the screens shown so far; none may contain the simple
        // name of the ended screen.
        assertTrue(host.shown().stream().noneMatch(s -> s.contains(LiveEventEndedActivity.class.getSimpleName())));
    }

    @Test
    public void swipeClearsOneAndTheMenuClearsAll() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        NotificationActivity screen = open(host, Journeys.firstRun(host));
        ListView list = list(screen);
        // The list is not scrolled, so child 0 is the header and child 2 is the second
        // notification, id 2.
        View row = list.getChildAt(2);
        assertEquals("Bouquet Basic", ((TextView) row.findViewById(R.id.notification_name)).getText().toString());
        // The touch runs through the vertical middle of the row. It goes down at x 5, moves to 40%
        // and then 80% of the row's width in steps of 50 ms, and lifts at 80%, which is a
        // rightward swipe across most of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, row.getWidth() * 0.4f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, row.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, row.getWidth() * 0.8f, y, 0));
        // The swipe leaves 3 rows, and the backend array loses id 2 and keeps the other 3.
        host.runUntil(() -> list.getCount() == 1 + 3, Journeys.WAIT);
        host.run(500, Journeys.WAIT);
        assertEquals(1 + 3, list.getCount());
        assertEquals(null, onServer(backend, "2"));
        assertEquals(3, backend.user(Journeys.ADA).getJSONArray("notifications").length());

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.clear_notifications, 0);
        host.runUntil(() -> backend.user(Journeys.ADA).optJSONArray("notifications").length() == 0, Journeys.WAIT);
        host.run(500, Journeys.WAIT);
        // Only the header is left in the list, and the empty-state layout becomes visible.
        assertEquals(1, list.getCount());
        assertEquals(0, backend.user(Journeys.ADA).getJSONArray("notifications").length());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_content_linear_layout).getVisibility());
    }

    @Test
    public void theBadgeCountsNewMessagesUntilTheListIsOpened() throws Exception {
        // Called only to set up the backend; the test reads nothing from it.
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        TextView badge = bell(main).findViewById(R.id.actionbar_notifcation_textview);
        assertEquals("", badge.getText().toString());
        // Both messages are delivered straight to the messaging service with insert "1". Each
        // raises the toolbar badge and the launcher badge by one, so both read 2.
        PushMessagesTest.deliver(PushMessagesTest.service(), "id", "40", "Title", "Hello", "Message", "Welcome", "insert", "1");
        PushMessagesTest.deliver(PushMessagesTest.service(), "id", "41", "Title", "Hello", "Message", "Again", "insert", "1");
        host.run(500, Journeys.WAIT);
        badge = bell(main).findViewById(R.id.actionbar_notifcation_textview);
        assertEquals("2", badge.getText().toString());
        assertEquals(2, launcherBadge());
        NotificationActivity screen = open(host, main);
        // Opening the list and returning resets all three counts: the badge text becomes empty,
        // the stored count becomes "0" and the launcher badge 0.
        screen.onBackPressed();
        host.runUntil(MainActivity.class, Journeys.WAIT);
        badge = bell(main).findViewById(R.id.actionbar_notifcation_textview);
        assertEquals("", badge.getText().toString());
        assertEquals("0", main.getSharedPreferences(AppConfig.PreferencesName, 0).getString(AppConfig.NotificationCountKey, ""));
        assertEquals(0, launcherBadge());
    }

    /** The count last sent to the launcher's badge. */
    static int launcherBadge() {
        // Stays -1 when no badge broadcast was sent. The loop keeps the last matching broadcast,
        // so the latest count overwrites earlier ones.
        int count = -1;
        for (Intent sent : shadowOf(PushMessagesTest.app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    /** A row's "show more" opens its dialog; its button opens the content as a tap on the row does. */
    @Test
    public void showMoreDialogOpensTheContent() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        NotificationActivity screen = open(host, Journeys.firstRun(host));
        ListView list = list(screen);
        // "Show more" belongs to the second notification, id 2; the dialog it opens is the latest
        // one shown.
        Journeys.tap(host, list.getChildAt(2).findViewById(R.id.txtShowmore));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Bouquet Basic", ((TextView) dialog.findViewById(R.id.icon_type_description)).getText().toString());
        // Three seconds pass, as in tapRow(), before the dialog's button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Journeys.tap(host, dialog.findViewById(R.id.confirmed));
        assertEquals("11", host.runUntil(ShopBundlesDetailsActivity.class, Journeys.WAIT).getIntent().getStringExtra("bundleid"));
        assertEquals("1", onServer(backend, "2").getString("is_read"));
    }
}
