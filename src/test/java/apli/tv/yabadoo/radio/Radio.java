package apli.tv.yabadoo.radio;

import static apli.tv.yabadoo.Journeys.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.main.HomeTest;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RadioPlayerActivityNew;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import standin.backend.Backend;

/** What the radio tests share: the way to the radio, its stored status and its notification. */
final class Radio {
    private Radio() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The status the service and the screen store (RadioPlayerStatusKey). */
    static String status() {
        return prefs().getString(AppConfig.RadioPlayerStatusKey, "");
    }

    /** Makes the stand-in's radio 104 a paid one with one daily plan (50), before the app loads it. */
    static void paidRadio(Backend backend) {
        try {
            backend.service("104").put("is_free", "0").put("service_price", "50").put("prices", new JSONArray().put(new JSONObject()
                    .put("id", "1041").put("balance", "50").put("duration", "24").put("disconnect_time", "24").put("plan_model", "1")
                    .put("old_balance", "50").put("is_renew", "1").put("one_time", "0")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content of the newest dialog on screen. */
    static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog on screen");
    }

    /** The channel item of MainActivity's channels tab that shows this id. */
    static View channelItem(MainActivity main, String id) {
        for (Fragment fragment : HomeTest.pages(main)) {
            if (fragment instanceof ServiceFragment) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView text = list.getChildAt(i).findViewById(R.id.serviceid);
                    if (text != null && text.getText().toString().equals(id)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no channel item " + id);
    }

    /** A first run in a new process, with the network on: MainActivity. */
    static MainActivity firstRun(AppHost host) {
        // a new process: the player's static memory of the last channel played starts empty (the
        // tests share one class loader)
        RadioPlayerActivityNew.lastPlayedServiceId = "";
        MainActivity main = Journeys.firstRun(host);
        Journeys.network();
        host.run(500, Journeys.WAIT);
        return main;
    }

    /** A first run, then the channel's item of the channels tab: its details. */
    static ShopServicesDetailsActivity details(AppHost host, String id) {
        Journeys.tap(host, channelItem(firstRun(host), id));
        ShopServicesDetailsActivity details = host.runUntil(ShopServicesDetailsActivity.class, Journeys.WAIT);
        host.run(500, Journeys.WAIT);
        return details;
    }

    /** From the channels tab, the radio's details, its watch button: the radio player, playing. */
    static RadioPlayerActivityNew play(AppHost host, String id) {
        Journeys.tap(host, details(host, id).findViewById(R.id.watch));
        RadioPlayerActivityNew radio = host.runUntil(RadioPlayerActivityNew.class, Journeys.WAIT);
        playing(host);
        return radio;
    }

    /** Runs the app until the radio plays (the status it stores). */
    static void playing(AppHost host) {
        if (!host.runUntil(() -> "PlaybackStatus_PLAYING".equals(status()), Journeys.WAIT)) {
            throw new AssertionError("not playing: " + status() + "; shown: " + host.shown() + "; running: " + host.running());
        }
        host.run(300, Journeys.WAIT);
    }

    /** The radio service while it runs, else null. */
    static MyService service(AppHost host) {
        for (android.app.Service service : host.running()) {
            if (service instanceof MyService) {
                return (MyService) service;
            }
        }
        return null;
    }

    /** The radio's notification as the system shows it, or null. */
    static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(MyService.notificationId);
    }

    /** The notification's expanded view, as the system lays it out. */
    static View expanded(Notification notification) {
        return notification.bigContentView.apply(app(), new FrameLayout(app()));
    }

    /** A tap on a button of the notification (play/pause or stop), then lets the app act on it. */
    static void press(AppHost host, int id) {
        expanded(notification()).findViewById(id).performClick();
        host.run(500, Journeys.WAIT);
    }

    /** The width of the picture an image shows when it is a loaded one (the stand-in's are 16 px), else 0. */
    static int picture(ImageView view) {
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The drawable resource an image shows (e.g. R.drawable.play). */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
