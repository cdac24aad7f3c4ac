/*
 * Tests SettingsFragment2 as drawer row 7 shows it, and the older SettingsFragment on its own. The
 * settings helper selects that row, lets the transaction run and casts the fragment in the
 * container, so it fails at once if row 7 shows another page. The language checks cover the
 * preference, the Backend user record, and the restarted activity's locale and layout direction.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.UserProfileShowDevices;
import apli.tv.yabadoo.mobile.settings.SettingsFragment;
import apli.tv.yabadoo.mobile.settings.SettingsFragment2;
import apli.tv.yabadoo.servercalls.UserSettingsTask;
import standin.backend.Backend;

/** SettingsFragment2 from the drawer's Settings row (its notification switch is NotificationSettingTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * onDrawerItemSelected is called directly rather than through a tap, so no view is passed.
     */
    static View settings(AppHost host, MainActivity main) {
        main.onDrawerItemSelected(null, 7);
        host.run(300, Journeys.WAIT);
        return ((SettingsFragment2) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).getView();
    }

    @Test
    public void arabicIsStoredSentAndTheMainScreenRestartsRightToLeft() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Choosing Arabic recreates MainActivity, so the test waits for a new instance rather than
        // reusing main.
        Journeys.tap(host, settings(host, main).findViewById(R.id.arabic));
        MainActivity again = host.runUntil(MainActivity.class, Journeys.WAIT);
        assertNotSame(main, again);
        assertTrue(main.isFinishing() || main.isDestroyed());
        assertEquals("ar", again.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).getString(AppConfig.LanguagesKey, ""));
        assertEquals("ar", backend.user(Journeys.ADA).getString("language"));
        // Only the restarted instance can show the ar locale and a right-to-left drawer layout.
        assertEquals("ar", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.findViewById(R.id.drawer_layout).getLayoutDirection());
    }

    @Test
    public void theOlderSettingsPageStoresTheLanguageTheServerConfirms() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        SettingsFragment older = new SettingsFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, older).commitNow();
        // The server reply is fed straight to onResponse with the language-change tag and status
        // 200. The fragment must store fr, the language the reply names, even though the test
        // never chose it.
        older.onResponse(UserSettingsTask.LANGUAGE_CHANGING_TAG, 200, "{\"language\":\"fr\",\"notification_flag\":\"1\"}");
        assertEquals("fr", Journeys.prefs().getString(AppConfig.LanguagesKey, ""));
    }

    @Test
    public void privacyPolicyShareAndDevicesOpen() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        View settings = settings(host, main);
        // The info text must start with the footer string, a colon, the version (1.0 here) and a
        // newline.
        assertTrue(Journeys.text(settings, R.id.info).startsWith(Journeys.string(R.string.footer) + ": 1.0\n"));
        Journeys.tap(host, settings.findViewById(R.id.privacy_policy_button));
        Intent browser = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(AppConfig.PrivacyPolicyUrl), browser.getData());
        host.run(1100, Journeys.WAIT); // the buttons take one tap a second
        Journeys.tap(host, settings.findViewById(R.id.share_app));
        // The chooser wraps the send intent. Its text must equal the store link kept in
        // preferences and begin with http.
        Intent share = host.outside().get(host.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).getString(AppConfig.StoreLinkKey, "-"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
        host.run(1100, Journeys.WAIT);
        Journeys.tap(host, settings.findViewById(R.id.mydevices));
        // The devices button opens UserProfileShowDevices, and reaching that screen within the
        // wait is the whole check.
        host.runUntil(UserProfileShowDevices.class, Journeys.WAIT);
    }
}
