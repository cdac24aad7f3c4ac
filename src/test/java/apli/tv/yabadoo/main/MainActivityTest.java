/*
 * Robolectric tests of MainActivity's own behaviour, each driving it through a fresh AppHost and a
 * backend from Journeys. start launches the app through its launcher intent and waits until
 * MainActivity shows the continue-watching prompt. push delivers a data message by calling the
 * messaging service's onMessageReceived directly. dialog and shownDialog read whatever dialog
 * ShadowDialog last created. shownDialog looks only at that latest dialog, so if a newer dialog is
 * hidden it returns null even while an older one is still showing. HomeTest, DrawerTest and
 * ToolbarTest supply the helpers for tabs, drawer rows, preferences and the badge.
 */
package apli.tv.yabadoo.main;

import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.Tutorial;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.mobile.favorites.FavoritesFragment;
import apli.tv.yabadoo.mobile.firebasenotification.MyFirebaseMessagingService;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import standin.backend.Backend;

/** MainActivity's own jobs: the continue-watching prompt, pop-up notifications, logout, offline mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class MainActivityTest {

    @Test
    public void promptAtStartCountsDownToTheLastChannel() {
        Journeys.backend();
        Journeys.registered();
        // The stored last channel id decides which channel the prompt names; it must be written
        // before the launch.
        ToolbarTest.prefs().edit().putString("lastchannelname", "103").apply();
        grantStorage();
        AppHost host = new AppHost();
        MainActivity main = start(host);
        View prompt = dialog();
        assertEquals("Yaba Kids", text(prompt, R.id.servicename));
        assertEquals(main.getString(R.string.continue_watching_live), text(prompt, R.id.continue_text));
        // Waits until the start label ends with " 3...", which shows that the countdown is
        // running; no tap follows.
        host.runUntil(() -> text(prompt, R.id.start).endsWith(" 3..."), Journeys.WAIT);
        // The player opens with no user action once the countdown ends.
        host.runUntil(VideoPlayerEXOWatchNow.class, Journeys.WAIT);
        // Compares decor views by identity: the prompt must no longer be the dialog that shows.
        assertFalse(shownDialog() == prompt);
    }

    @Test
    public void promptForAChannelNotStoredAsksTheServerAndCanBeCancelled() {
        Backend backend = Journeys.backend();
        backend.pageSize(1); // the start brings Yaba News only
        Journeys.registered();
        // With a page size of 1, channel 102 is not among the loaded items, so its name must come
        // from the content-info request checked below.
        ToolbarTest.prefs().edit().putString("lastchannelname", "102").apply();
        grantStorage();
        AppHost host = new AppHost();
        MainActivity main = start(host);
        assertEquals("Yaba Sport", text(dialog(), R.id.servicename));
        assertTrue(backend.calls.stream().anyMatch(c -> c.startsWith(AppConfig.ContentInfoEndpointPath) && c.contains("content_id=102")));
        dialog().findViewById(R.id.cancel).performClick(); // at once, before the countdown has started
        // Advances the main looper eight seconds, past any countdown, so that a countdown still
        // running after the cancel would open the player and fail the next check.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        host.run(300, Journeys.WAIT);
        assertEquals(main, host.current());
        assertEquals(null, shownDialog());
    }

    @Test
    public void popupsShowWhileShownAndOnResumeWithTheBadge() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        // The notification is added unread to the backend before the push, so the click can be
        // recorded against it.
        backend.user(Journeys.ADA).getJSONArray("notifications").put(new JSONObject().put("id", "41").put("is_read", "0"));
        // Arguments alternate between key and value; is_popup "1" asks for the pop-up dialog.
        push("id", "41", "Type", "Service", "Object", "102", "Service_type", "live", "Title", "Yaba Sport", "Message", "The derby", "insert", "1", "is_popup", "1");
        host.run(300, Journeys.WAIT);
        View popup = dialog();
        assertEquals("Yaba Sport", text(popup, R.id.icon_type_description));
        assertEquals("The derby", text(popup, R.id.name));
        assertFalse(text(popup, R.id.time).isEmpty());
        // The badge counts the one notification pushed so far.
        assertEquals("1", ToolbarTest.badge(main).getText().toString());
        Journeys.tap(host, popup.findViewById(R.id.confirmed));
        ShopServicesDetailsActivity details = host.runUntil(ShopServicesDetailsActivity.class, Journeys.WAIT);
        assertEquals("102", details.getIntent().getStringExtra("serviceid"));
        assertEquals("41", details.getIntent().getStringExtra("notify_id"));
        // Index 4 is the fifth notification, the one put above, so the user must start with four;
        // its clicks must have become 1.
        assertEquals(1, backend.user(Journeys.ADA).getJSONArray("notifications").getJSONObject(4).optInt("clicks"));
        // a pop-up that comes while another screen is on top shows when MainActivity is back
        push("id", "42", "Type", "Bundle", "Object", "11", "Title", "Bouquet Basic", "Message", "A week of sport", "insert", "1", "is_popup", "1");
        // The push above arrives while the details screen is on top; the pop-up must wait until
        // MainActivity shows again.
        details.finish();
        host.runUntil(() -> host.current() == main, Journeys.WAIT);
        host.run(300, Journeys.WAIT);
        assertEquals("Bouquet Basic", text(dialog(), R.id.icon_type_description));
        // The badge now counts both pushes.
        assertEquals("2", ToolbarTest.badge(main).getText().toString());
        Journeys.tap(host, dialog().findViewById(R.id.confirmed));
        // A Bundle notification opens bundle details and passes its Object as bundleid.
        assertEquals("11", host.runUntil(ShopBundlesDetailsActivity.class, Journeys.WAIT).getIntent().getStringExtra("bundleid"));
    }

    @Test
    public void logoutClearsTheStoredDataAndGoesBackToRegistration() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        // Drawer row 8 leads to the confirmation dialog that is tapped next.
        DrawerTest.row(host, main, 8);
        Journeys.tap(host, dialog().findViewById(R.id.confirmed));
        RegistrationActivity registration = host.runUntil(RegistrationActivity.class, Journeys.WAIT);
        assertEquals("fromLogout_button", registration.getIntent().getStringExtra("fromLogout_button"));
        assertTrue(main.isFinishing());
        // Logout must report a behaviour-statistics call with action=2.
        assertTrue(backend.calls.stream().anyMatch(c -> c.startsWith(AppConfig.BehaviorStatisticsEndpointPath) && c.contains("action=2")));
        // Auth and user are cleared, while the language and the tutorial flag must keep their
        // values.
        assertEquals("", ToolbarTest.prefs().getString("auth", ""));
        assertEquals("", ToolbarTest.prefs().getString("user", ""));
        assertEquals("en", ToolbarTest.prefs().getString(AppConfig.LanguagesKey, ""));
        assertEquals("1", ToolbarTest.prefs().getString(AppConfig.TutorialFlagKey, ""));
    }

    @Test
    public void offlineModeShowsWhatIsStored() {
        Journeys.backend();
        Journeys.registered();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is set as the active network before the launch, so the app
        // starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppHost host = new AppHost();
        Journeys.launcher(host);
        Journeys.tap(host, dialog().findViewById(R.id.confirmed)); // stay offline
        // Staying offline still leads to MainActivity.
        MainActivity main = host.runUntil(MainActivity.class, Journeys.WAIT);
        host.run(500, Journeys.WAIT);
        // The offline state reaches MainActivity as the "offlinemode" extra.
        assertEquals("notconnected", main.getIntent().getStringExtra("offlinemode"));
        // Even offline, the services tab lists the same four ids as when online.
        assertEquals(java.util.List.of("101", "102", "103", "104"), HomeTest.ids(HomeTest.tab(main, ServiceFragment.class, 0)));
        // the pages still open; what needs the server says it is not connected
        DrawerTest.row(host, main, 2);
        assertTrue(DrawerTest.page(main) instanceof FavoritesFragment);
        // Row 0 brings back the home page before the watch-now item is tapped.
        DrawerTest.row(host, main, 0);
        ToolbarTest.tapItem(host, main, R.id.watchnow);
        // The title is the not_connected string formatted with its argument.
        assertEquals(main.getString(R.string.not_connected, "MTN"), text(dialog(), R.id.dialog_title));
    }

    /** The launcher, up to the prompt over MainActivity (its countdown running, not waited for). */
    static MainActivity start(AppHost host) {
        // Starts Tutorial with the package's own launch intent, as the launcher would.
        host.launch(Tutorial.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // start_framelayout tells the prompt apart from other dialogs; the wait ends as soon as
        // the prompt shows, with its countdown still running.
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity && shownDialog() != null
                && shownDialog().findViewById(R.id.start_framelayout) != null, Journeys.WAIT));
        return (MainActivity) host.current();
    }

    /** The storage permission MainActivity asks for at its start, as granted by the user earlier. */
    static void grantStorage() {
        // Granted at the application level before the launch, so MainActivity finds the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A data message from the app's push service, handed to the app as the library does. */
    static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Reads keys and values in pairs, so an odd number of arguments throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service instance is built for each push, and the message is handed to it directly
        // on the test thread.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("yabadoo@fcm.googleapis.com").setData(data).build());
    }

    /** The latest dialog if it is on screen, else null. */
    static View shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the decor view, so callers can find views inside the dialog with findViewById.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The dialog on screen, as the user sees it. */
    static View dialog() {
        View dialog = shownDialog();
        // Fails with a message when no dialog is showing, instead of letting a null cause an error
        // later.
        assertTrue("a dialog shows", dialog != null);
        return dialog;
    }
}
