package apli.tv.yabadoo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.settings.SettingsFragment2;
import standin.backend.Backend;

/** The notification switch of the settings: sent to the server, the stored flag follows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    @Test
    public void theSwitchIsSentAndTheStoredFlagFollows() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // the drawer's Settings row
        main.onDrawerItemSelected(null, 7);
        host.run(500, Journeys.WAIT);
        SettingsFragment2 settings = (SettingsFragment2) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        CompoundButton toggle = settings.getView().findViewById(R.id.notification_switch);
        SharedPreferences prefs = main.getSharedPreferences(AppConfig.PreferencesName, 0);
        // shown as the server has it
        assertTrue(toggle.isChecked());
        assertEquals("1", prefs.getString(AppConfig.NotificationPrefKey, ""));

        toggle.performClick(); // a switch flips on a click; its listener is a change listener
        host.run(300, Journeys.WAIT);
        host.runUntil(() -> prefs.getString(AppConfig.NotificationPrefKey, "").equals("0"), Journeys.WAIT);
        assertFalse(toggle.isChecked());
        assertEquals("0", backend.user(Journeys.ADA).getString("notification_flag"));
        assertEquals("0", prefs.getString(AppConfig.NotificationPrefKey, ""));
        // switched off, a message is stored but shows no notification
        PushMessagesTest.deliver(PushMessagesTest.service(), "id", "60", "Title", "Quiet", "Message", "Not shown", "insert", "1");
        assertEquals(null, PushMessagesTest.shown("Quiet"));
        assertEquals("Not shown", PushMessagesTest.stored("60").message);

        toggle.performClick(); // a switch flips on a click; its listener is a change listener
        host.run(300, Journeys.WAIT);
        host.runUntil(() -> prefs.getString(AppConfig.NotificationPrefKey, "").equals("1"), Journeys.WAIT);
        assertEquals("1", backend.user(Journeys.ADA).getString("notification_flag"));
    }
}
