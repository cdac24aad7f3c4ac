package apli.tv.yabadoo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.NotificationActivity;
import apli.tv.yabadoo.mobile.RadioPlayerActivityNew;
import apli.tv.yabadoo.mobile.SearchNewActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;

/** MainActivity's toolbar: search, watch now, notifications with their badge, referral. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ToolbarTest {

    @Test
    public void itemsOpenTheirScreens() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        open(host, main, R.id.search, SearchNewActivity.class);
        // watch now: the last channel, else the first of the playlist (Ada's free channels, by name), which becomes the last
        assertEquals("104", open(host, main, R.id.watchnow, RadioPlayerActivityNew.class).getString("lastchannelname", ""));
        prefs().edit().putString("lastchannelname", "103").apply();
        open(host, main, R.id.watchnow, VideoPlayerEXOWatchNow.class);
        // the badge shows the count a push left (above 9: "9+")
        prefs().edit().putString(AppConfig.NotificationCountKey, "12").apply();
        main.sendBroadcast(new Intent("ActionNotificationCount").addCategory(Intent.CATEGORY_DEFAULT));
        host.run(300, Journeys.WAIT);
        assertEquals("9+", badge(main).getText().toString());
        Journeys.tap(host, item(main, R.id.notification).getActionView());
        host.runUntil(NotificationActivity.class, Journeys.WAIT).finish();
        host.runUntil(() -> host.current() == main, Journeys.WAIT);
    }

    @Test
    public void referralItemSharesTheLinkWithTheStoredCode() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        // off home (here: Favorites) the referral item shows in place of the others
        DrawerTest.row(host, main, 2);
        assertTrue(item(main, R.id.referal_menu_item).isVisible());
        tapItem(host, main, R.id.referal_menu_item);
        Journeys.tap(host, MainActivityTest.dialog().findViewById(R.id.dialog_ok));
        Intent send = DrawerTest.started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.ReferralUrl + "ADA01"));
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    static MenuItem item(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static TextView badge(MainActivity main) {
        return item(main, R.id.notification).getActionView().findViewById(R.id.actionbar_notifcation_textview);
    }

    /** Taps a toolbar item (shown or in the overflow menu) as the user does. */
    static void tapItem(AppHost host, MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        host.run(300, Journeys.WAIT);
    }

    /** Taps the item, waits for the screen, closes it; returns the stored preferences. */
    static android.content.SharedPreferences open(AppHost host, MainActivity main, int id, Class<? extends android.app.Activity> type) {
        tapItem(host, main, id);
        host.runUntil(type, Journeys.WAIT).finish();
        host.runUntil(() -> host.current() == main, Journeys.WAIT);
        host.run(1100, Journeys.WAIT);
        return prefs();
    }
}
