/*
 * Drives the devices screen as a user does: the drawer's "My devices" row opens it, and `devices`
 * waits until it lists Ada's three devices. Each test then finds a row's position through the
 * screen's own `DeviceDatabase` copy, taps it and releases that device on the release screen.
 * Releasing another device needs the verification code, and leaves two devices on screen and in
 * the backend. Releasing the device in use makes the app end its process, so `ExitRefused` is
 * installed around that tap to catch the exit. The test then checks what the logout left in the
 * preferences and in the backend.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.DeviceDatabase;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.UserProfileReleaseDevice;
import apli.tv.yabadoo.mobile.UserProfileShowDevices;
import apli.tv.yabadoo.mobile.drawer.FragmentDrawer;
import models.Device;
import standin.backend.Backend;

/** The devices screen from the drawer's "My devices". */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /** Opens the main screen's drawer as a swipe does; returns the drawer's view. */
    static View drawer(AppHost host, MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        host.run(300, Journeys.WAIT);
        // Goes through the drawer fragment found by its container id, so this fails if the drawer
        // has not been attached after the wait.
        return ((FragmentDrawer) main.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer)).getView();
    }

    /** The devices screen opened from the drawer, once it lists Ada's three devices. */
    static UserProfileShowDevices devices(AppHost host, MainActivity main) {
        Journeys.tap(host, drawer(host, main).findViewById(R.id.my_devices));
        UserProfileShowDevices screen = host.runUntil(UserProfileShowDevices.class, Journeys.WAIT);
        ListView list = screen.findViewById(R.id.list_devices);
        // Every caller starts from the full list of three, so a backend that lists fewer fails
        // here rather than at a later index.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 3, Journeys.WAIT));
        return screen;
    }

    /** The devices the screen stored, in the list's order. */
    static java.util.List<Device> stored(UserProfileShowDevices screen) {
        // The list rows expose no device ids to the test, so positions are found by index into
        // what the screen stored.
        DeviceDatabase db = new DeviceDatabase(screen);
        db.open();
        java.util.List<Device> stored = db.getAllDevices();
        // The database is opened and closed within the call, so each call is a separate read.
        db.close();
        return stored;
    }

    @Test
    public void listsTheDevicesAndReleasesOneWithTheCode() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        UserProfileShowDevices screen = devices(host, main);
        ListView list = screen.findViewById(R.id.list_devices);
        java.util.List<Device> stored = stored(screen);
        int tablet = -1;
        for (int i = 0; i < stored.size(); i++) {
            // Keeps the last matching index; it stays -1 only if no stored device has that id.
            tablet = stored.get(i).deviceId.equals("dev-ada-tablet") ? i : tablet;
        }
        // Position and id are both the index found above, since the click handler is only reached
        // through the adapter's row at that position.
        list.performItemClick(list.getAdapter().getView(tablet, null, list), tablet, tablet);
        UserProfileReleaseDevice release = host.runUntil(UserProfileReleaseDevice.class, Journeys.WAIT);
        Journeys.tap(host, release.findViewById(R.id.release));
        // The first tap only reveals the code entry row; the device is released once the code is
        // confirmed.
        assertEquals(View.VISIBLE, release.findViewById(R.id.code_linearlayout).getVisibility());
        ((EditText) release.findViewById(R.id.verification_code)).setText(Journeys.CODE);
        Journeys.tap(host, release.findViewById(R.id.confirm));
        // Equality with `screen` shows the same devices screen instance came back, not a newly
        // started one.
        assertEquals(screen, host.runUntil(UserProfileShowDevices.class, Journeys.WAIT));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, backend.user(Journeys.ADA).optJSONArray("devices").length());
    }

    /**
     * The process end the app asks for, which the test JVM must survive: it records the status,
     * ends every activity as the ending process does, and refuses the JVM's exit.
     */
    static final class ExitRefused extends SecurityManager {
        final Activity[] activities;
        /**
         * Boxed so that null means no exit was asked for.
         */
        Integer status;

        ExitRefused(Activity... activities) {
            this.activities = activities;
        }

        @Override
        public void checkExit(int status) {
            // Recorded before throwing, since the throw is what stops `System.exit` from halting
            // the JVM.
            this.status = status;
            for (Activity activity : activities) {
                // Finishes them here, so that `host.current()` can afterwards show no activity is
                // left.
                activity.finish();
            }
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void releasingThisDeviceLogsOutAndEndsTheApp() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        UserProfileShowDevices screen = devices(host, main);
        ListView list = screen.findViewById(R.id.list_devices);
        java.util.List<Device> stored = stored(screen);
        int self = -1;
        for (int i = 0; i < stored.size(); i++) {
            // An `activeDevice` of "1" marks the device the app is running on.
            self = stored.get(i).activeDevice.equals("1") ? i : self;
        }
        String selfId = stored.get(self).deviceId;
        list.performItemClick(list.getAdapter().getView(self, null, list), self, self);
        UserProfileReleaseDevice release = host.runUntil(UserProfileReleaseDevice.class, Journeys.WAIT);
        // The current device's row shows the "Current device" string in place of its id.
        assertEquals(release.getString(R.string.Current_device), ((TextView) release.findViewById(R.id.device_id)).getText().toString());
        ExitRefused exit = new ExitRefused(screen, main); // what finishAffinity ends beneath the releasing screen
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(exit);
        // Installed only around the tap and restored in `finally`, so later code gets the normal
        // exit behaviour even if the tap throws.
        try {
            Journeys.tap(host, release.findViewById(R.id.release));
        } finally {
            System.setSecurityManager(before);
        }
        // Status 0 shows the app asked for a normal exit.
        assertEquals(Integer.valueOf(0), exit.status);
        assertEquals(null, host.current());
        SharedPreferences prefs = main.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // The auth token is cleared, while the tutorial flag and the language survive the logout.
        assertEquals("", prefs.getString("auth", ""));
        assertEquals("1", prefs.getString(AppConfig.TutorialFlagKey, ""));
        assertEquals("en", prefs.getString(AppConfig.LanguagesKey, ""));
        // An `indexOf` of -1 means the quoted id appears nowhere in the backend's device array.
        assertEquals(-1, backend.user(Journeys.ADA).getJSONArray("devices").toString().indexOf("\"" + selfId + "\""));
    }
}
