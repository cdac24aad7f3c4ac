/*
 * Opens bundle details through bundle, which holds players and opens the screen from MainActivity
 * with a bundleid, then drives the grid, the subscribe and gift buttons and the plan dialogs
 * returned by Shop.dialog. Outcomes are read in three places: the intents the host held, the
 * orders appended to the user on the backend and, for a paid bundle, the video statuses in the
 * local VideoDatabase. Backend settings such as pageSize and paid are set before the app starts.
 */
package apli.tv.yabadoo.shop;

import static apli.tv.yabadoo.shop.Shop.dialog;
import static apli.tv.yabadoo.Journeys.string;
import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchSeries;
import models.VideoItem;
import standin.backend.Backend;

/** A bundle's details, opened from MainActivity as its bundle cards do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ShopBundlesDetailsTest {

    static ShopBundlesDetailsActivity bundle(AppHost host, String id) {
        // hold is set before firstRun, so players started from MainActivity are kept back as well
        // as those from the bundle screen.
        host.hold = Shop::isPlayer;
        MainActivity main = Journeys.firstRun(host);
        return Shop.open(host, main, ShopBundlesDetailsActivity.class, "bundleid", id);
    }

    static AdapterView<?> grid(ShopBundlesDetailsActivity screen) {
        return screen.findViewById(R.id.listView1);
    }

    @Test
    public void servicesComeInPagesAndRefresh() throws Exception {
        Backend backend = Journeys.backend();
        // With two services per page, all three services of bundle 11 show only once a second page
        // has loaded.
        backend.pageSize(2);
        AppHost host = new AppHost();
        ShopBundlesDetailsActivity screen = bundle(host, "11");
        assertEquals("Bouquet Basic", text(screen.getWindow().getDecorView(), R.id.bundle_name));
        assertEquals("News, sport and radio.", text(screen.getWindow().getDecorView(), R.id.description));
        assertTrue(host.runUntil(() -> Shop.ids(grid(screen)).size() == 3, Journeys.WAIT));
        assertEquals(List.of("101", "102", "104"), Shop.ids(grid(screen)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rechargebutton).getVisibility());
        // bought on another device: a pull to refresh brings the bundle unlocked
        backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("is_paid", "1").put("type", "bundle").put("bundle_id", "11"));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so reflection reads mListener and
        // calls onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(host.runUntil(() -> screen.findViewById(R.id.watchall).getVisibility() == View.VISIBLE, Journeys.WAIT));
        assertTrue(host.runUntil(() -> Shop.ids(grid(screen)).size() == 3, Journeys.WAIT));
        assertEquals(List.of("101", "102", "104"), Shop.ids(grid(screen)));
        // After the refresh the bundle counts as bought: watch-all shows, the same three services
        // are listed and the subscribe button is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.rechargebutton).getVisibility());
    }

    @Test
    public void aServiceOfALockedBundlePlaysAPreview() {
        Journeys.backend();
        AppHost host = new AppHost();
        ShopBundlesDetailsActivity screen = bundle(host, "11");
        // In a locked bundle a service opens the live player as a preview, with both ids, a
        // preview_url ending in that service's live stream path, and a from_bundle extra whose
        // value is its own key.
        Shop.tapItem(host, grid(screen), "102");
        Intent preview = host.held().get(0);
        assertEquals(VideoPlayerEXOWatchNow.class.getName(), preview.getComponent().getClassName());
        assertEquals("102", preview.getStringExtra("serviceid"));
        assertEquals("11", preview.getStringExtra("bundleid"));
        assertTrue(preview.getStringExtra("preview_url").endsWith("/stream/live/102.m3u8"));
        assertEquals("from_bundle", preview.getStringExtra("from_bundle"));
    }

    @Test
    public void subscribingUnpaidShowsNoBalance() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopBundlesDetailsActivity screen = bundle(host, "11");
        Journeys.tap(host, screen.findViewById(R.id.rechargebutton)); // the first service's preview, once
        assertEquals("101", host.held().get(0).getStringExtra("serviceid"));
        host.run(1100, Journeys.WAIT);
        Journeys.tap(host, screen.findViewById(R.id.rechargebutton));
        View plans = dialog();
        assertEquals(string(R.string.subscribe_to_access) + " 3 " + string(R.string.channels), text(plans, R.id.dialogtitle));
        ListView list = plans.findViewById(R.id.priceslist);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second of the two plans. With no balance the next dialog is the no-balance
        // one, yet the order is still recorded with its bundle and balance.
        Journeys.tapRow(host, list, 1);
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("11", order.getString("bundle_id"));
        assertEquals("900", order.getString("balance"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rechargebutton).getVisibility());
        // Only the first tap's preview was held, so the second tap opened the dialog without
        // starting another player.
        assertEquals(1, host.held().size());
    }

    @Test
    public void giftIsSentUnpaid() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopBundlesDetailsActivity screen = bundle(host, "11");
        Journeys.tap(host, screen.findViewById(R.id.send_as_gift_subscription));
        View plans = dialog();
        assertEquals(string(R.string.send_gift_dialogtitle), text(plans, R.id.dialogtitle));
        Journeys.tapRow(host, plans.findViewById(R.id.priceslist), 0);
        // pickContact grants READ_CONTACTS if the screen asked for it, then answers the picker.
        // The send dialog and the order both hold the number as digits only, 237650000002.
        Shop.pickContact(host, screen, "Ben", "+237 650-000-002");
        View send = dialog();
        assertEquals("237650000002", text(send, R.id.phonenumber));
        Journeys.tap(host, send.findViewById(R.id.send));
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("11", order.getString("bundle_id"));
        assertEquals("237650000002", order.getString("gift_to"));
    }

    @Test
    public void paidBundleUnlocksEveryVideoOfItsServices() {
        Backend backend = Journeys.backend();
        // With paid set, choosing plan 0 unlocks the bundle: watch-all shows and the series player
        // starts for service 201, the second held intent after the preview.
        backend.paid = true;
        AppHost host = new AppHost();
        ShopBundlesDetailsActivity screen = bundle(host, "12");
        Journeys.tap(host, screen.findViewById(R.id.rechargebutton)); // the first service's preview, once
        host.run(1100, Journeys.WAIT);
        Journeys.tap(host, screen.findViewById(R.id.rechargebutton));
        Journeys.tapRow(host, dialog().findViewById(R.id.priceslist), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watchall).getVisibility());
        Intent player = host.held().get(host.held().size() - 1);
        assertEquals(VideoPlayerEXOWatchSeries.class.getName(), player.getComponent().getClassName());
        assertEquals("201", player.getStringExtra("serviceid"));
        assertEquals(2, host.held().size());
        VideoDatabase videos = new VideoDatabase(RuntimeEnvironment.getApplication());
        videos.open();
        // Videos are looked up by video id, underscore, service id. Each listed video must be
        // unlocked, and the id serves as the assertion message, so a failure names the video.
        for (String id : new String[]{"3011_301", "3012_301", "3013_301", "2011_201"}) {
            VideoItem video = videos.getVideoById(id);
            assertEquals(id, "unlocked", video.status);
        }
        videos.close();
    }
}
