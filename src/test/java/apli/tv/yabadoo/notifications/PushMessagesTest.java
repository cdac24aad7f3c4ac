/*
 * Drives MyFirebaseMessagingService with data messages and checks what each one leaves behind.
 * Each delivery goes to a newly created service instance; the results are looked up in the
 * NotificationManager's posted notifications, the intent wrapped in a notification's
 * PendingIntent, the NotificationDao and EventDao stores, broadcast intents, SharedPreferences and
 * the backend's record of the user. The tests cover the screen each content kind opens, live event
 * routing, limit broadcasts to the players, storing an untyped message, the test-account code that
 * confirms a registration, and sending a new token.
 */
package apli.tv.yabadoo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.LiveEventEndedActivity;
import apli.tv.yabadoo.main.HomeTest;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOGoLiveEvent;
import apli.tv.yabadoo.mobile.firebasenotification.MyFirebaseMessagingService;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import models.EventItem;
import models.NotificationRecord;
import standin.backend.Backend;

/**
 * Push messages: no push server can be had, so each test hands MyFirebaseMessagingService
 * a data message as the library does (a RemoteMessage to onMessageReceived) and follows what the
 * app does with it: the notification shown, the record stored, the screen its tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The messaging service as the library creates it for a message. */
    static MyFirebaseMessagingService service() {
        // Each call builds and runs onCreate on a new service instance, so no state carries over
        // between deliveries through the instance.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a data message (key, value, key, value...), as the library does. */
    static void deliver(MyFirebaseMessagingService service, String... keysAndValues) {
        // The pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // at keysAndValues[i + 1]. When a key repeats, the later value wins; LinkedHashMap keeps
        // the given order.
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The message carries only data and no notification payload, so any notification shown is
        // built by the app's own code.
        service.onMessageReceived(new RemoteMessage.Builder("yabadoo@fcm.googleapis.com").setData(data).build());
    }

    /** The notification shown with this title, or null. */
    static Notification shown(String title) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification whose title matches. A notification with no title
        // is compared as the text "null".
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /** The intent a tap on the notification starts (the one its PendingIntent wraps). */
    static Intent tap(Notification notification) {
        // Reads the intent the PendingIntent was created with, without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static NotificationRecord stored(String id) {
        // Each lookup opens the store and closes it again.
        NotificationDao dao = new NotificationDao(app());
        dao.open();
        NotificationRecord record = dao.getNotificationById(id);
        dao.close();
        return record;
    }

    static EventItem storedEvent(String id) {
        EventDao dao = new EventDao(app());
        dao.open();
        // Gives null once the event has been dropped, as the live event test asserts after a
        // refresh.
        EventItem event = dao.getById(id);
        dao.close();
        return event;
    }

    @Test
    public void eachContentMessageShowsStoresAndOpensItsScreen() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        // Columns: the message data, the activity its tap starts, the extras checked by value, and
        // an extra checked only for presence (null for the plain message).
        Object[][] messages = {
                // the message's data, the screen its tap opens, the extras that screen reads
                {new String[]{"id", "21", "Type", "Bundle", "Object", "11", "Title", "Bouquet Basic", "Message", "A week of sport", "insert", "1"},
                        ShopBundlesDetailsActivity.class, new String[]{"bundleid", "11", "notify_id", "21"}, "bundle_notificationbackground"},
                {new String[]{"id", "22", "Type", "Service", "Object", "102", "Service_type", "live", "Title", "Yaba Sport", "Message", "Live", "insert", "1"},
                        ShopServicesDetailsActivity.class, new String[]{"serviceid", "102", "notify_id", "22"}, "services_notificationbackground"},
                {new String[]{"id", "23", "Type", "Service", "Object", "301", "Service_type", "vod", "Title", "River Town", "Message", "Episodes", "insert", "1"},
                        DisplayVODServiceDetails.class, new String[]{"serviceid", "301", "notify_id", "23"}, "services_notificationbackground"},
                {new String[]{"id", "24", "Type", "Video", "Object", "2011", "Service", "201", "Title", "The Long Road", "Message", "New film", "insert", "1"},
                        ShopVODDetailsActivity.class, new String[]{"serviceid", "201", "videoname", "2011", "notify_id", "24"}, "videos_notificationbackground"},
                {new String[]{"id", "25", "Title", "Hello", "Message", "Welcome", "insert", "1"},
                        MainActivity.class, new String[]{"notify_id", "25"}, null},
        };
        for (Object[] m : messages) {
            String[] data = (String[]) m[0];
            // Every row starts with "id", so data[1] is the notification id.
            String id = data[1];
            // the server keeps what it pushes in the user's list, where the clicks are counted
            backend.user(Journeys.ADA).getJSONArray("notifications").put(new JSONObject().put("id", id).put("is_read", "0"));
            // The count before delivery. It is expected to become "1" when it was empty, and
            // otherwise one more: "1" becomes "2".
            String count = app().getSharedPreferences(AppConfig.PreferencesName, 0).getString(AppConfig.NotificationCountKey, "");
            deliver(service(), data);
            host.run(300, Journeys.WAIT);
            // Finds the "Title" key in the pairs and takes the value that follows it.
            Notification notification = shown(data[java.util.Arrays.asList(data).indexOf("Title") + 1]);
            assertNotNull(id, notification);
            NotificationRecord record = stored(id);
            // A newly delivered message is stored as unread.
            assertEquals(id, "0", record.isRead);
            assertEquals(id, (count.isEmpty() ? 1 : Integer.parseInt(count) + 1) + "", app().getSharedPreferences(AppConfig.PreferencesName, 0).getString(AppConfig.NotificationCountKey, ""));
            Intent tap = tap(notification);
            assertEquals(((Class<?>) m[1]).getName(), tap.getComponent().getClassName());
            String[] extras = (String[]) m[2];
            for (int i = 0; i < extras.length; i += 2) {
                assertEquals(id + " " + extras[i], extras[i + 1], tap.getStringExtra(extras[i]));
            }
            if (m[3] != null) {
                assertTrue(id + " " + m[3], tap.hasExtra((String) m[3]));
            }
            @SuppressWarnings("unchecked")
            Activity screen = host.launch((Class<? extends Activity>) m[1], tap);
            // the screen read the notification it came from and told the server it was opened
            host.runUntil(() -> NotificationActivityTest.onServer(backend, id).optInt("clicks") == 1, Journeys.WAIT);
            assertEquals(id, 1, NotificationActivityTest.onServer(backend, id).optInt("clicks"));
            // Finishing the screen and running 300 ms lets the next message start with no screen
            // still opening.
            screen.finish();
            host.run(300, Journeys.WAIT);
        }
    }

    @Test
    public void liveEventMessagesOpenThePlayerOrTheEndedScreen() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // an event the app knows from its start: the notification at once
        deliver(service(), "id", "31", "Type", "Event", "Object", "501", "go_live_session", "s-501-1", "Title", "Ben live", "Message", "Ben is live", "insert", "1");
        // The event is known from the app's start, so the notification exists without waiting, and
        // its tap goes to the player.
        Intent tap = tap(shown("Ben live"));
        assertEquals(VideoPlayerEXOGoLiveEvent.class.getName(), tap.getComponent().getClassName());
        assertEquals("501", tap.getStringExtra("id"));
        assertEquals("31", tap.getStringExtra("notify_id"));
        assertTrue(tap.hasExtra("event_notificationbackground"));

        // an event action: the app saves the event's session and tells the screens
        deliver(service(), "id", "32", "Type", "Event", "Object", "501", "Notification_type", "2", "go_live_event", "0", "go_live_session", "s-501-2", "Title", "Ben live");
        assertEquals("s-501-2", storedEvent("501").goLiveSession);
        assertEquals("Event_Action_Notification", shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());

        // the event ends, and a refresh drops it: a message about it asks for its link; ended, the ended screen opens
        NotificationActivityTest.post(backend, AppConfig.GoLiveEndpointPath, "auth=auth-ben-0002&go_live=0");
        HomeTest.pull(host, HomeTest.tab(main, ServiceFragment.class, 0));
        assertNull(storedEvent("501"));
        backend.user(Journeys.ADA).getJSONArray("notifications").put(new JSONObject().put("id", "33").put("is_read", "0"));
        // The old session s-501-1 is sent for an event the app no longer stores.
        deliver(service(), "id", "33", "Type", "Event", "Object", "501", "go_live_session", "s-501-1", "Title", "Ben again", "Message", "Ben is live", "insert", "1");
        // Nothing is tapped: the ended screen starts by itself, with the event id, the
        // notification id and the background extra.
        Intent ended = host.runUntil(LiveEventEndedActivity.class, Journeys.WAIT).getIntent();
        assertEquals("501", ended.getStringExtra("id"));
        assertEquals("33", ended.getStringExtra("notify_id"));
        assertTrue(ended.hasExtra("event_notificationbackground"));
        // the ended screen read it: the notification is marked opened on the server
        host.runUntil(() -> NotificationActivityTest.onServer(backend, "33") != null && NotificationActivityTest.onServer(backend, "33").optInt("clicks") == 1, Journeys.WAIT);

        // live again: the event is stored with its link and notified
        JSONObject live = NotificationActivityTest.post(backend, AppConfig.GoLiveEndpointPath, "auth=auth-ben-0002&go_live=1");
        // The backend's reply carries the new session under msg.go_live_session; the message sends
        // it on.
        String session = live.getJSONObject("msg").getString("go_live_session");
        deliver(service(), "id", "34", "Type", "Event", "Object", "501", "go_live_session", session, "Title", "Ben live now", "Message", "Ben is live", "insert", "1");
        // The notification appears only after asynchronous work, so the test waits for it before
        // reading the stored event.
        host.runUntil(() -> shown("Ben live now") != null, Journeys.WAIT);
        assertEquals(session, storedEvent("501").goLiveSession);
        // The stored link ends in a path built from the event id 501.
        assertTrue(storedEvent("501").link.endsWith("stream/event/501.m3u8"));
        Intent now = tap(shown("Ben live now"));
        assertEquals(VideoPlayerEXOGoLiveEvent.class.getName(), now.getComponent().getClassName());
        // opened unread: the player marks it read, then the app starts again from the splash
        backend.user(Journeys.ADA).getJSONArray("notifications").put(new JSONObject().put("id", "34").put("is_read", "0"));
        host.launch(VideoPlayerEXOGoLiveEvent.class, now);
        host.runUntil(MainActivity.class, Journeys.WAIT);
        List<String> screens = host.shown();
        // indexOf gives -1 for a missing name, so the check needs the splash entry to come after
        // the player entry in host.shown().
        assertTrue(screens.indexOf("Activity SplashScreenActivity") > screens.indexOf("Activity VideoPlayerEXOGoLiveEvent"));
        // After the restart the stored unread count is "0".
        assertEquals("0", Journeys.prefs().getString(AppConfig.NotificationCountKey, ""));
    }

    /** A channel's or bundle's limit message (Notification_type "0"/"1") goes to the players, not to the tray. */
    @Test
    public void limitMessagesAreBroadcastToThePlayers() {
        // Neither the backend nor the app is started for this test; the service alone turns both
        // messages into broadcasts.
        deliver(service(), "id", "35", "Type", "Service", "Object", "102", "Service_type", "live", "Notification_type", "0", "Title", "Limit");
        deliver(service(), "id", "36", "Type", "Bundle", "Object", "11", "Notification_type", "1", "Title", "Bundle limit");
        assertNull(shown("Limit"));
        assertNull(shown("Bundle limit"));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The service message was delivered first, so its broadcast is second to last and the
        // bundle's is last.
        Intent service = sent.get(sent.size() - 2);
        Intent bundle = sent.get(sent.size() - 1);
        assertEquals("Action", service.getAction());
        assertEquals("Service", service.getStringExtra("type"));
        assertEquals("0", service.getStringExtra("Notification_type"));
        // The object id is sent as serviceid for a service and as bundleid for a bundle.
        assertEquals("102", service.getStringExtra("serviceid"));
        assertEquals("Action", bundle.getAction());
        assertEquals("Bundle", bundle.getStringExtra("type"));
        assertEquals("1", bundle.getStringExtra("Notification_type"));
        assertEquals("11", bundle.getStringExtra("bundleid"));
    }

    /** A message about an object that names no Type is still stored, as every message is. */
    @Test
    public void messageWithoutATypeIsStored() {
        Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        // The data has Object but no Type key.
        deliver(service(), "id", "37", "Object", "102", "Title", "Untyped", "Message", "No type", "insert", "1");
        host.run(300, Journeys.WAIT);
        assertNotNull(stored("37"));
    }

    /** A test account gets its verification code by push: the message fills the code and confirms. */
    @Test
    public void testCodeMessageConfirmsTheRegistration() {
        Journeys.backend();
        AppHost host = new AppHost();
        RegistrationActivity registration = Journeys.registration(host);
        Journeys.register(host, registration, Journeys.ADA);
        // apply() updates the in-memory preferences at once, so the service already sees the test
        // flag when the message comes next.
        app().getSharedPreferences(AppConfig.PreferencesName, 0).edit().putString(AppConfig.IsTestKey, "1").apply();
        // The message has only a title and a body, and the body is the code.
        deliver(service(), "Title", "Yabadoo", "Message", Journeys.CODE);
        host.runUntil(MainActivity.class, Journeys.WAIT);
        // The code is filled into the activation field, and the registered user's name is stored
        // under "user".
        assertEquals(Journeys.CODE, Journeys.text(registration.getWindow().getDecorView(), R.id.activationcode));
        assertEquals("ada", Journeys.prefs().getString("user", ""));
    }

    @Test
    public void newTokenIsSentWithTheRegistration() throws Exception {
        Backend backend = Journeys.backend();
        // The token arrives before the app is started and is stored under FirebaseTokenKey.
        service().onNewToken("fcm-token-ada");
        assertEquals("fcm-token-ada", app().getSharedPreferences(AppConfig.PreferencesName, 0).getString(AppConfig.FirebaseTokenKey, ""));
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        boolean sent = false;
        // firstRun registers the device; any entry in the backend's devices array with this push
        // token counts as sent.
        for (int i = 0; i < backend.user(Journeys.ADA).getJSONArray("devices").length(); i++) {
            sent |= "fcm-token-ada".equals(backend.user(Journeys.ADA).getJSONArray("devices").getJSONObject(i).optString("device_pushtoken"));
        }
        assertTrue(sent);
    }
}
