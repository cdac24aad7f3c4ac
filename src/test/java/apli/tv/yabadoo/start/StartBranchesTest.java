/*
 * Starts the app from its launcher, a view link or the registration screen against the Backend
 * server, and follows the branches of start-up and registration. Tests that call
 * Journeys.registered() launch and expect to end in MainActivity or, after a refused session, back
 * in registration. The other tests walk through registration itself. Backend fields such as
 * isUpdate, startDelayMs, startStatus and the enrich mapping are set before the host launches, so
 * the first start request already meets them. The dialog, network and prefs helpers come from
 * StartTest and Journeys.
 */
package apli.tv.yabadoo.start;

import static apli.tv.yabadoo.start.StartTest.dialog;
import static apli.tv.yabadoo.start.StartTest.network;
import static apli.tv.yabadoo.Journeys.prefs;
import static apli.tv.yabadoo.Journeys.string;
import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.SplashScreenActivity;
import standin.backend.Backend;

/** The branches the start rests on: the bootstrap's answers and registration's own paths. */
@RunWith(RobolectricTestRunner.class)
public class StartBranchesTest {

    @Test
    public void optionalUpdateCanBeSkipped() {
        Backend backend = Journeys.backend();
        Journeys.registered();
        // isUpdate "2" gives the update dialog a skip button, and skipping continues to
        // MainActivity.
        backend.isUpdate = "2";
        AppHost host = new AppHost();
        Journeys.launcher(host);
        host.current(SplashScreenActivity.class);
        View dialog = dialog();
        assertEquals(string(R.string.update_available), text(dialog, R.id.icon_type_description));
        Journeys.tap(host, dialog.findViewById(R.id.skip));
        host.runUntil(MainActivity.class, Journeys.WAIT);
    }

    @Test
    public void timeOutOffersARetry() {
        Backend backend = Journeys.backend();
        Journeys.registered();
        int interval = AppConfig.LongIntervalMs;
        // LongIntervalMs is cut to 1000 so a 3000 ms start delay outlasts it. The finally block
        // restores the static field for later tests.
        AppConfig.LongIntervalMs = 1000;
        try {
            backend.startDelayMs = 3000;
            AppHost host = new AppHost();
            Journeys.launcher(host);
            host.runUntil(() -> StartTest.shownDialog() != null, Journeys.WAIT);
            View dialog = dialog();
            assertEquals(string(R.string.Connection_failure_title, "MTN"), text(dialog, R.id.icon_type_description));
            // The delay is cleared before retry so that the second attempt reaches MainActivity.
            backend.startDelayMs = 0;
            Journeys.tap(host, dialog.findViewById(R.id.retry));
            host.runUntil(MainActivity.class, Journeys.WAIT);
        } finally {
            AppConfig.LongIntervalMs = interval;
        }
    }

    @Test
    public void refusedSessionLogsOut() {
        Backend backend = Journeys.backend();
        Journeys.registered();
        // A 401 start answer empties the auth preference while the failure dialog is still shown.
        // The default "x" confirms the key was written as "", not removed.
        backend.startStatus = 401;
        AppHost host = new AppHost();
        Journeys.launcher(host);
        View dialog = dialog();
        assertEquals(string(R.string.failed), text(dialog, R.id.dialog_title));
        assertEquals("", prefs().getString("auth", "x"));
        Journeys.tap(host, dialog.findViewById(R.id.dialog_ok));
        // After OK, registration opens marked as a logout, with the user cleared and the tutorial
        // flag kept at "1".
        RegistrationActivity registration = host.runUntil(RegistrationActivity.class, Journeys.WAIT);
        assertTrue(registration.getIntent().hasExtra("fromLogout_button"));
        assertEquals("", prefs().getString("user", ""));
        assertEquals("1", prefs().getString(AppConfig.TutorialFlagKey, ""));
    }

    @Test
    public void offlineStartRetriesOnceTheNetworkIsBack() {
        Journeys.backend();
        Journeys.registered();
        // With the network off at launch the start shows its offline dialog. The network is
        // restored before cancel, and MainActivity then opens without the offlinemode extra.
        network(false);
        AppHost host = new AppHost();
        Journeys.launcher(host);
        View dialog = dialog();
        network(true);
        Journeys.tap(host, dialog.findViewById(R.id.cancel));
        MainActivity main = host.runUntil(MainActivity.class, Journeys.WAIT);
        assertFalse(main.getIntent().hasExtra("offlinemode"));
    }

    @Test
    public void wrongNumberResetAndLockedCode() {
        Journeys.backend();
        AppHost host = new AppHost();
        RegistrationActivity registration = Journeys.registration(host);
        Journeys.pick(host, registration.findViewById(R.id.choose_country), 1);
        Journeys.pick(host, registration.findViewById(R.id.choose_operator), 1);
        EditText phone = registration.findViewById(R.id.phonenumber);
        // Picking country 1 and operator 1 prefills 237. The short 2376500 is rejected on the
        // field itself through setError.
        assertEquals("237", phone.getText().toString());
        phone.setText("2376500");
        Journeys.tap(host, registration.findViewById(R.id.register));
        assertEquals(string(R.string.invalid_number), String.valueOf(phone.getError()));
        Journeys.register(host, registration, Journeys.ADA);
        // The wrong codes 0000, 0001 and 0002 each bring up the wrong-code dialog. The fourth
        // attempt, though correct, meets the temporary lock.
        for (int i = 0; i < 3; i++) {
            Journeys.confirm(host, registration, "000" + i);
            assertEquals(string(R.string.wrong_code), text(dialog(), R.id.dialog_title));
        }
        Journeys.confirm(host, registration, Journeys.CODE);
        assertEquals(string(R.string.temporerly_locked_title), text(dialog(), R.id.dialog_title));
        // The lock resets the screen to the register step, with only 237 left in the field and no
        // stored phonenumb.
        assertEquals(View.GONE, registration.findViewById(R.id.confirm).getVisibility());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.register).getVisibility());
        assertEquals("237", phone.getText().toString());
        assertEquals("", prefs().getString("phonenumb", ""));
        // Registering again and entering the right code then reaches MainActivity.
        Journeys.register(host, registration, Journeys.ADA);
        Journeys.confirm(host, registration, Journeys.CODE);
        host.runUntil(MainActivity.class, Journeys.WAIT);
    }

    @Test
    public void supportLinkOpensTheOperatorsSupport() {
        Journeys.backend();
        AppHost host = new AppHost();
        RegistrationActivity registration = Journeys.registration(host);
        Journeys.register(host, registration, Journeys.ADA);
        Journeys.tap(host, registration.findViewById(R.id.support_button));
        // The support tap starts an ACTION_VIEW on AppConfig's messenger URL, read from the
        // activity's shadow.
        Intent browser = shadowOf(registration).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppConfig.MtnMessengerUrl, String.valueOf(browser.getData()));
    }

    @Test
    public void operatorDetectsTheNumberOnTheNextStart() {
        Backend backend = Journeys.backend();
        backend.enrich("enriched-device-1", "650000003");
        // enrich maps the device id to 650000003, and ANDROID_ID is set to the same id so the
        // backend can match this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "enriched-device-1");
        AppHost first = new AppHost();
        RegistrationActivity registration = Journeys.registration(first);
        Journeys.pick(first, registration.findViewById(R.id.choose_country), 1);
        Journeys.pick(first, registration.findViewById(R.id.choose_operator), 1);
        // The first host only picks country and operator and is closed. The relaunch then disables
        // the phone field once the detected number is filled in.
        first.close();
        AppHost host = new AppHost();
        Journeys.launcher(host);
        registration = host.runUntil(RegistrationActivity.class, Journeys.WAIT);
        EditText phone = registration.findViewById(R.id.phonenumber);
        host.runUntil(() -> !phone.isEnabled(), Journeys.WAIT);
        assertEquals("237650000003", phone.getText().toString());
        Button start = registration.findViewById(R.id.register);
        assertEquals(string(R.string.start_watching), start.getText().toString());
        // The button reads start watching, and tapping it reaches MainActivity with msisdn stored,
        // with no confirmation code entered.
        Journeys.tap(host, start);
        host.runUntil(MainActivity.class, Journeys.WAIT);
        assertEquals("237650000003", prefs().getString("msisdn", ""));
    }

    @Test
    public void referralLinkCarriesItsCodeToRegistration() {
        Journeys.backend();
        AppHost host = new AppHost();
        // The referral URL with ADA01 appended is the launch intent's data. After the splash and
        // the tutorial, registration receives it as the referralCode extra.
        host.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.ReferralUrl + "ADA01")));
        host.run(500, Journeys.WAIT);
        RegistrationActivity registration = Journeys.throughTutorial(host);
        assertEquals("ADA01", registration.getIntent().getStringExtra("referralCode"));
    }
}
