/*
 * Robolectric tests that drive the app's start flow from the launcher through an AppHost and the
 * Journeys helpers, against the in-memory Backend that each test gets first from
 * Journeys.backend(). Some tests seed a registered user with Journeys.registered() and then change
 * backend fields (isUpdate, startStatus) or the device network before launching, so the start-up
 * already sees the changed state. Results are read from three places: the entries of host.shown(),
 * prefixed "Activity " or "Intent "; the saved preferences; and the latest dialog Robolectric
 * recorded, via dialog().
 */
package apli.tv.yabadoo.start;

import static apli.tv.yabadoo.Journeys.prefs;
import static apli.tv.yabadoo.Journeys.string;
import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.SplashScreenActivity;
import standin.backend.Backend;

/** The start's jobs, each from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughTutorialLanguageAndRegistrationToMain() {
        Backend backend = Journeys.backend();
        // The device count is taken before the run so that the last assertion checks registration
        // added exactly one device, whatever the seeded data holds.
        int devices = backend.user(Journeys.ADA).optJSONArray("devices").length();
        AppHost host = new AppHost();
        Journeys.launcher(host);
        // Picking the French button is what makes the register button read "S'inscrire" and the
        // saved language "fr" further down.
        RegistrationActivity registration = Journeys.throughTutorial(host, R.id.french_language_button);
        assertEquals("S'inscrire", text(registration.getWindow().getDecorView(), R.id.register));
        Journeys.register(host, registration, Journeys.ADA);
        Journeys.confirm(host, registration, Journeys.CODE);
        host.runUntil(MainActivity.class, Journeys.WAIT);
        List<String> activities = new ArrayList<>();
        for (String shown : host.shown()) {
            if (shown.startsWith("Activity ")) {
                // host.shown() mixes kinds of entries, so only the "Activity " ones are kept, with
                // their 9-character prefix cut off; for example "Activity Tutorial" becomes
                // "Tutorial".
                activities.add(shown.substring(9));
            }
        }
        // The list is compared in order, so it checks the sequence of screens and not only which
        // screens appeared.
        assertEquals(List.of("Tutorial", "MaterialTutorialActivity", "LanguageActivity", "RegistrationActivity", "MainActivity"), activities);
        SharedPreferences prefs = prefs();
        assertEquals("ada", prefs.getString("user", ""));
        assertEquals(Journeys.ADA, prefs.getString("phonenumb", ""));
        assertEquals("fr", prefs.getString(AppConfig.LanguagesKey, ""));
        assertEquals(devices + 1, backend.user(Journeys.ADA).optJSONArray("devices").length());
    }

    @Test
    public void wrongCodeIsRefused() {
        Journeys.backend();
        AppHost host = new AppHost();
        RegistrationActivity registration = Journeys.registration(host);
        Journeys.register(host, registration, Journeys.ADA);
        Journeys.confirm(host, registration, "9999");
        host.run(500, Journeys.WAIT);
        // The same RegistrationActivity instance is still current, so a wrong code neither moves
        // on nor reopens registration.
        assertEquals(registration, host.current(RegistrationActivity.class));
        assertEquals(string(R.string.wrong_code), text(dialog(), R.id.dialog_title));
        // The entered code is cleared, and the assertion after it checks that no user was saved.
        assertEquals("", ((EditText) registration.findViewById(R.id.activationcode)).getText().toString());
        assertEquals("", prefs().getString("user", ""));
    }

    @Test
    public void returningUserGoesThroughTheSplashToMain() {
        Journeys.backend();
        AppHost host = new AppHost();
        Journeys.returningUser(host);
        // Only the first two entries are checked; later ones may vary, as long as registration
        // never shows.
        assertEquals(List.of("Activity Tutorial", "Activity SplashScreenActivity"), host.shown().subList(0, 2));
        assertFalse(host.shown().contains("Activity RegistrationActivity"));
    }

    @Test
    public void forcedUpdateOnlyOpensTheStore() {
        Backend backend = Journeys.backend();
        Journeys.registered();
        // Set before the launch, because the backend's start-up reply reads isUpdate when the
        // splash calls it.
        backend.isUpdate = "1";
        AppHost host = new AppHost();
        Journeys.launcher(host);
        host.current(SplashScreenActivity.class);
        View dialog = dialog();
        assertEquals(string(R.string.update_available), text(dialog, R.id.icon_type_description));
        Journeys.tap(host, dialog.findViewById(R.id.confirmed));
        assertTrue(host.shown().contains("Intent " + Intent.ACTION_VIEW));
        assertFalse(host.shown().contains("Activity MainActivity"));
        // Nothing is left current after the store opens, so the app stops rather than going on to
        // MainActivity.
        assertEquals(null, host.current());
    }

    @Test
    public void serverIssueOn500OffersARetry() {
        Backend backend = Journeys.backend();
        Journeys.registered();
        // With startStatus 500, the backend's start-up call answers 500 "Server issue", which the
        // splash shows as the server-issue dialog.
        backend.startStatus = 500;
        AppHost host = new AppHost();
        Journeys.launcher(host);
        host.current(SplashScreenActivity.class);
        View dialog = dialog();
        assertEquals(string(R.string.server_issue), text(dialog, R.id.icon_type_description));
        // Reset to 0 before tapping retry, so that the retried start-up succeeds and reaches
        // MainActivity.
        backend.startStatus = 0;
        Journeys.tap(host, dialog.findViewById(R.id.retry));
        host.runUntil(MainActivity.class, Journeys.WAIT);
    }

    @Test
    public void offlineStartCanStayOffline() {
        Journeys.backend();
        Journeys.registered();
        // Switched off before the launch, so the splash finds no active connection.
        network(false);
        AppHost host = new AppHost();
        Journeys.launcher(host);
        host.current(SplashScreenActivity.class);
        View dialog = dialog();
        assertEquals(string(R.string.stay_offline), text(dialog, R.id.confirmed));
        Journeys.tap(host, dialog.findViewById(R.id.confirmed));
        MainActivity main = host.runUntil(MainActivity.class, Journeys.WAIT);
        // Staying offline carries "notconnected" in the offlinemode extra to MainActivity.
        assertEquals("notconnected", main.getIntent().getStringExtra("offlinemode"));
    }

    /** The device's network on or off, as the system reports it. */
    static void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both states report a Wi-Fi network, subtype 0, marked available; only the connected or
        // disconnected state differs between them.
        shadowOf(connectivity).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** The latest dialog if it is on screen, else null. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it has been dismissed, so isShowing filters
        // out dialogs that are no longer on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog on screen, as the user sees it. */
    static View dialog() {
        Dialog dialog = shownDialog();
        // The assertion comes before getWindow so that a missing dialog fails with this message
        // rather than a NullPointerException.
        assertTrue("a dialog shows", dialog != null);
        return dialog.getWindow().getDecorView();
    }

}
