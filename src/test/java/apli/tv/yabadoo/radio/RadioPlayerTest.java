package apli.tv.yabadoo.radio;

import static apli.tv.yabadoo.radio.Radio.image;
import static apli.tv.yabadoo.radio.Radio.status;
import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RadioPlayerActivityNew;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.mobile.firebasenotification.MyFirebaseMessagingService;
import standin.backend.Backend;

/** The radio player, reached from a radio item of the channels tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class RadioPlayerTest {

    @Test
    public void radioPlaysPausesAndStopsFromTheScreenAndTheNotification() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        RadioPlayerActivityNew radio = Radio.play(host, "104");
        // the service plays the station's stream from the stand-in
        assertNotNull(Radio.service(host));
        assertTrue(backend.streams.toString(), backend.streams.contains("/stream/radio/104.m3u8"));
        assertEquals("Yaba FM", text(radio.getWindow().getDecorView(), R.id.name));
        ImageButton playPause = radio.findViewById(R.id.playTrigger);
        assertEquals(R.drawable.pause, image(playPause));
        // its notification: the title, subtitle and logo stored for it
        assertEquals("Yaba FM", Journeys.prefs().getString(AppConfig.RadioTitleKey, ""));
        assertEquals(backend.baseUrl() + "media/logo/104.png", Journeys.prefs().getString(AppConfig.RadioLogoKey, ""));
        Notification notification = Radio.notification();
        assertNotNull(notification);
        View shown = Radio.expanded(notification);
        assertEquals("Yaba FM", text(shown, R.id.titleeeee));
        assertEquals(Journeys.prefs().getString(AppConfig.RadioSubtitleTitleKey, "-"), text(shown, R.id.messageee));
        // the logo the service fetched (the stand-in's 16 px picture) in place of the app icon
        assertEquals(16, Radio.picture(shown.findViewById(R.id.image_notification)));
        // pause and play from the screen
        Journeys.tap(host, playPause);
        host.runUntil(() -> "PlaybackStatus_PAUSED".equals(status()), Journeys.WAIT);
        assertEquals(R.drawable.play, image(playPause));
        Journeys.tap(host, playPause);
        Radio.playing(host);
        assertEquals(R.drawable.pause, image(playPause));
        // pause, play and stop from the notification
        Radio.press(host, R.id.play);
        host.runUntil(() -> "PlaybackStatus_PAUSED".equals(status()), Journeys.WAIT);
        assertEquals(R.drawable.play, image(playPause));
        Radio.press(host, R.id.play);
        Radio.playing(host);
        assertEquals(1, wifiLocks());
        Radio.press(host, R.id.stop);
        assertEquals("PlaybackStatus_STOPPED", status());
        assertNull(Radio.service(host));
        assertNull(Radio.notification());
        // the Wi-Fi kept awake for the stream is let go
        assertEquals(0, wifiLocks());
        assertEquals(R.drawable.play, image(playPause));
        // played again from the screen, then its stop button
        Journeys.tap(host, playPause);
        Radio.playing(host);
        assertNotNull(Radio.notification());
        Journeys.tap(host, radio.findViewById(R.id.stop));
        assertEquals("PlaybackStatus_STOPPED", status());
        assertNull(Radio.service(host));
        assertNull(Radio.notification());
    }

    /** The Wi-Fi locks the app holds. */
    private static int wifiLocks() {
        return Shadows.shadowOf((WifiManager) Radio.app().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    @Test
    public void lockedRadioOffersItsPlansAtOnceAndSubscribingUnpaidShowsNoBalance() throws Exception {
        Backend backend = Journeys.backend();
        Radio.paidRadio(backend);
        AppHost host = new AppHost();
        host.hold = intent -> intent.getComponent().getClassName().contains("Player");
        ShopServicesDetailsActivity details = Radio.details(host, "104");
        assertEquals(View.VISIBLE, details.findViewById(R.id.buy_btn).getVisibility());
        // a radio has no preview: the first tap shows its plans
        Journeys.tap(host, details.findViewById(R.id.buy_btn));
        assertTrue(host.held().isEmpty());
        View plans = Radio.dialog();
        ListView list = plans.findViewById(R.id.priceslist);
        assertEquals(1, list.getAdapter().getCount());
        Journeys.tapRow(host, list, 0);
        assertEquals(Journeys.string(R.string.no_balance_title), text(Radio.dialog(), R.id.dialog_title));
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("104", order.getString("service_id"));
        assertEquals("50", order.getString("balance"));
        assertEquals("0", order.getString("is_paid"));
        assertTrue(host.held().isEmpty());
    }

    @Test
    public void timeUsedUpPushShowsTheRadiosPlansAndSubscribingUnpaidShowsNoBalance() throws Exception {
        Backend backend = Journeys.backend();
        Radio.paidRadio(backend);
        // Ada's time on the radio: a paid subscription
        backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("type", "service").put("is_paid", "1")
                .put("service_id", "104").put("object_name", "").put("bundle_id", ""));
        AppHost host = new AppHost();
        RadioPlayerActivityNew radio = Radio.play(host, "104");
        // the server tells the app the subscription's time is used up
        push(host, "Type", "Service", "Object", "104", "Service_type", "live", "Notification_type", "1");
        View plans = Radio.dialog();
        assertEquals(Journeys.string(R.string.watchnow_limit_reached), text(plans, R.id.dialogtitle));
        ListView list = plans.findViewById(R.id.priceslist);
        assertEquals(1, list.getAdapter().getCount());
        int orders = backend.user(Journeys.ADA).getJSONArray("orders").length();
        Journeys.tapRow(host, list, 0);
        assertEquals(Journeys.string(R.string.no_balance_title), text(Radio.dialog(), R.id.dialog_title));
        JSONArray all = backend.user(Journeys.ADA).getJSONArray("orders");
        assertEquals(orders + 1, all.length());
        assertEquals("104", all.getJSONObject(orders).getString("service_id"));
        assertEquals("0", all.getJSONObject(orders).getString("is_paid"));
        // the same for the bundle the radio is in: the bundle's plans
        Radio.dialog().findViewById(R.id.dialog_ok).performClick();
        push(host, "Type", "Bundle", "Object", "11", "Notification_type", "1");
        ListView bundlePlans = Radio.dialog().findViewById(R.id.priceslist);
        assertEquals(2, bundlePlans.getAdapter().getCount());
        Journeys.tapRow(host, bundlePlans, 0);
        assertEquals(Journeys.string(R.string.no_balance_title), text(Radio.dialog(), R.id.dialog_title));
        all = backend.user(Journeys.ADA).getJSONArray("orders");
        assertEquals(orders + 2, all.length());
        assertEquals("11", all.getJSONObject(orders + 1).getString("bundle_id"));
        assertEquals("250", all.getJSONObject(orders + 1).getString("balance"));
        assertEquals(radio, host.current());
    }

    /** A data message from the server (key, value, ...), handed to the app's messaging service as the library does. */
    static void push(AppHost host, String... keysAndValues) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("yabadoo@fcm.googleapis.com").setData(data).build());
        host.run(300, Journeys.WAIT);
    }

    @Test
    public void zappingPlaysTheOtherStationAndTheScreenShowsIt() throws Exception {
        Backend backend = Journeys.backend();
        // a second station: the free channel 103 on the radio
        backend.service("103").put("is_radio", "1").put("radio_url", backend.baseUrl() + "stream/radio/103.m3u8");
        // and a TV channel of Ada's with no radio stream (is_radio "2")
        backend.service("101").put("is_radio", "2");
        backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("type", "service").put("is_paid", "1")
                .put("service_id", "101").put("object_name", "").put("bundle_id", ""));
        AppHost host = new AppHost();
        host.hold = intent -> intent.getComponent().getClassName().equals(VideoPlayerEXOWatchNow.class.getName());
        MainActivity main = Radio.firstRun(host);
        // watch now: the last channel, here the first of the playlist (by name), Yaba FM
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.watchnow, 0);
        RadioPlayerActivityNew radio = host.runUntil(RadioPlayerActivityNew.class, Journeys.WAIT);
        Radio.playing(host);
        View screen = radio.getWindow().getDecorView();
        assertEquals("Yaba FM", text(screen, R.id.name));
        assertEquals("104", text(screen, R.id.serviceid));
        assertTrue(host.runUntil(() -> Radio.picture(radio.findViewById(R.id.serviceimage)) == 16, Journeys.WAIT));
        // next: Yaba Kids plays, and the screen, the notification and the last channel follow
        Journeys.tap(host, radio.findViewById(R.id.forward));
        host.runUntil(() -> backend.streams.contains("/stream/radio/103.m3u8"), Journeys.WAIT);
        Radio.playing(host);
        assertEquals("Yaba Kids", text(screen, R.id.name));
        assertEquals("103", text(screen, R.id.serviceid));
        assertEquals("Yaba Kids", text(Radio.expanded(Radio.notification()), R.id.titleeeee));
        assertEquals("103", Journeys.prefs().getString("lastchannelname", ""));
        // the channel list: Yaba FM again
        Journeys.tap(host, radio.findViewById(R.id.open_channels));
        ListView channels = radio.findViewById(R.id.sidemenulist_portrait);
        int streams = backend.streams.size();
        Journeys.tapRow(host, channels, 0);
        host.runUntil(() -> backend.streams.lastIndexOf("/stream/radio/104.m3u8") >= streams, Journeys.WAIT);
        Radio.playing(host);
        assertEquals("Yaba FM", text(screen, R.id.name));
        assertEquals(View.GONE, channels.getVisibility());
        assertEquals(3, channels.getAdapter().getCount());
        // previous from the first: the last of the list, Yaba News, a TV channel: the radio stops
        // and the live TV player takes it
        Journeys.tap(host, radio.findViewById(R.id.previeous));
        Intent tv = host.held().get(0);
        assertEquals("101", tv.getStringExtra("serviceid"));
        assertTrue(radio.isFinishing() || radio.isDestroyed());
        assertNull(Radio.service(host));
        assertNull(Radio.notification());
    }
}
