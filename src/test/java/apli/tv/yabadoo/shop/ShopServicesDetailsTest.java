/*
 * Drives the live-channel details screen with Robolectric against the Backend server. Each test
 * calls Journeys.backend() first and keeps the returned Backend when it needs to configure it or
 * read it back. It then opens ShopServicesDetailsActivity on channel 102 from MainActivity through
 * channel(), taps buttons and reads the dialogs that follow, the locally stored ServiceItem via
 * stored(), and the user's orders or favorites on the backend. Player launches are read from
 * host.held() in launch order. The first buy tap on a locked channel gives a preview, so the
 * purchase tests tap once, run the host clock and then tap again to reach the plan list.
 */
package apli.tv.yabadoo.shop;

import static apli.tv.yabadoo.shop.Shop.dialog;
import static apli.tv.yabadoo.Journeys.string;
import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import models.ServiceItem;
import standin.backend.Backend;

/** A live channel's details, opened from MainActivity as its channel cards do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ShopServicesDetailsTest {

    static ShopServicesDetailsActivity channel(AppHost host, String id) {
        // The hold filter is assigned before Journeys.firstRun starts any screen, so every player
        // intent of the test can be read back from host.held().
        host.hold = Shop::isPlayer;
        MainActivity main = Journeys.firstRun(host);
        return Shop.open(host, main, ShopServicesDetailsActivity.class, "serviceid", id);
    }

    /**
     * Opens a separate ServiceDao on the application context for one lookup and closes it again,
     * so each call reads whatever the activity has written by then.
     */
    static ServiceItem stored(String id) {
        ServiceDao dao = new ServiceDao(org.robolectric.RuntimeEnvironment.getApplication());
        dao.open();
        ServiceItem service = dao.getServiceById(id);
        dao.close();
        return service;
    }

    @Test
    public void firstBuyTapPlaysATimedPreview() {
        Journeys.backend();
        AppHost host = new AppHost();
        ShopServicesDetailsActivity screen = channel(host, "102");
        // The description comes from the stored channel. A locked channel shows its buy button and
        // hides watch.
        assertEquals("Football, basketball and more.", text(screen.getWindow().getDecorView(), R.id.description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.watch).getVisibility());
        Journeys.tap(host, screen.findViewById(R.id.buy_btn));
        // Index 0 is the first intent the hold filter kept, here the preview from the first buy
        // tap.
        Intent preview = host.held().get(0);
        assertEquals(VideoPlayerEXOWatchNow.class.getName(), preview.getComponent().getClassName());
        assertEquals("102", preview.getStringExtra("serviceid"));
        assertTrue(preview.getStringExtra("preview_url").endsWith("/stream/live/102.m3u8"));
        // The regex \d+ accepts only a non-empty run of digits, so an empty, signed or decimal
        // duration fails.
        assertTrue(preview.getStringExtra("preview_duration").matches("\\d+"));
    }

    @Test
    public void subscribingUnpaidShowsNoBalanceAndUnlocksNothing() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopServicesDetailsActivity screen = channel(host, "102");
        Journeys.tap(host, screen.findViewById(R.id.buy_btn)); // the preview, once
        // Runs the host clock 1100 ms past the preview so that the second buy tap opens the plans
        // dialog.
        host.run(1100, Journeys.WAIT);
        Journeys.tap(host, screen.findViewById(R.id.buy_btn));
        View plans = dialog();
        assertEquals(string(R.string.subscribe_to_access) + " Yaba Sport", text(plans, R.id.dialogtitle));
        ListView list = plans.findViewById(R.id.priceslist);
        // Channel 102 offers exactly one plan, so row 0 is the only choice.
        assertEquals(1, list.getAdapter().getCount());
        Journeys.tapRow(host, list, 0);
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        // The newest order is the last element of the user's orders array.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("102", order.getString("service_id"));
        // An unpaid order records balance 200 and is_paid 0, while the local row stays locked, buy
        // stays visible and held() still has only the preview intent.
        assertEquals("200", order.getString("balance"));
        assertEquals("0", order.getString("is_paid"));
        assertEquals("locked", stored("102").status);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy_btn).getVisibility());
        assertEquals(1, host.held().size());
    }

    @Test
    public void paidSubscriptionUnlocksAndPlays() {
        Backend backend = Journeys.backend();
        // With paid set, the same tap sequence as the unpaid test ends with the row unlocked, a
        // stream link stored and a second held intent.
        backend.paid = true;
        AppHost host = new AppHost();
        ShopServicesDetailsActivity screen = channel(host, "102");
        Journeys.tap(host, screen.findViewById(R.id.buy_btn)); // the preview, once
        host.run(1100, Journeys.WAIT);
        Journeys.tap(host, screen.findViewById(R.id.buy_btn));
        Journeys.tapRow(host, dialog().findViewById(R.id.priceslist), 0);
        ServiceItem service = stored("102");
        assertEquals("unlocked", service.status);
        assertTrue(service.link.endsWith("/stream/live/102.m3u8"));
        // Index 1 because index 0 is the preview intent from the first buy tap.
        Intent player = host.held().get(1);
        assertEquals(VideoPlayerEXOWatchNow.class.getName(), player.getComponent().getClassName());
        assertEquals("102", player.getStringExtra("serviceid"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watch).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buy_btn).getVisibility());
        // The screen is finished and the host run 300 ms before the result code is read; after a
        // paid subscription it is 200.
        screen.finish();
        host.run(300, Journeys.WAIT);
        assertEquals(200, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void giftGoesToAValidNumberOnly() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopServicesDetailsActivity screen = channel(host, "102");
        Journeys.tap(host, screen.findViewById(R.id.send_as_gift_subscription));
        View plans = dialog();
        assertEquals(string(R.string.send_gift_dialogtitle), text(plans, R.id.dialogtitle));
        Journeys.tapRow(host, plans.findViewById(R.id.priceslist), 0);
        // The picked contact's number "650 000 002" appears in the send dialog as 237650000002,
        // with spaces dropped and the 237 prefix added.
        Shop.pickContact(host, screen, "Ben", "650 000 002");
        View send = dialog();
        EditText number = send.findViewById(R.id.phonenumber);
        assertEquals("237650000002", number.getText().toString());
        // Cut to 2376500, which sends the user to the invalid-number dialog.
        number.setText("2376500");
        Journeys.tap(host, send.findViewById(R.id.send));
        assertEquals(string(R.string.dialog_invalid_number_title), text(dialog(), R.id.dialog_title));
        // The count taken after the rejected send is the baseline: the valid send below must add
        // exactly one order, at index orders.
        int orders = backend.user(Journeys.ADA).getJSONArray("orders").length();
        // Picking the contact again reopens the send dialog with the full number. That send
        // reaches billing, and the unpaid backend answers with the no-balance dialog.
        Shop.pickContact(host, screen, "Ben", "650 000 002");
        Journeys.tap(host, dialog().findViewById(R.id.send));
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        JSONArray all = backend.user(Journeys.ADA).getJSONArray("orders");
        assertEquals(orders + 1, all.length());
        assertEquals("237650000002", all.getJSONObject(orders).getString("gift_to"));
        assertEquals("102", all.getJSONObject(orders).getString("service_id"));
    }

    @Test
    public void favouriteShowsInTheDrawersFavorites() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopServicesDetailsActivity screen = channel(host, "102");
        // The heart tap must both set the local row's isFav to "1" and append a favorites entry
        // with content_id 102 on the backend.
        Journeys.tap(host, screen.findViewById(R.id.favimg));
        assertEquals("1", stored("102").isFav);
        JSONArray favorites = backend.user(Journeys.ADA).getJSONArray("favorites");
        assertEquals("102", favorites.getJSONObject(favorites.length() - 1).getString("content_id"));
        screen.onBackPressed();
        MainActivity main = host.runUntil(MainActivity.class, Journeys.WAIT);
        // Back lands on MainActivity; drawer item 2, given 500 ms to load, shows the favourites
        // list.
        main.onDrawerItemSelected(null, 2);
        host.run(500, Journeys.WAIT);
        View list = main.findViewById(R.id.favorite_listview);
        List<String> ids = new java.util.ArrayList<>();
        // Each row is built through the adapter's getView, so rows not laid out on screen are
        // checked too. The assertion message prints the ids found.
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(text(adapter.getView(i, null, (android.view.ViewGroup) list), R.id.serviceid));
        }
        assertTrue(ids.toString(), ids.contains("102"));
    }

    @Test
    public void shareSendsTheChannelsLink() {
        Journeys.backend();
        AppHost host = new AppHost();
        ShopServicesDetailsActivity screen = channel(host, "102");
        screen.findViewById(R.id.share_button).performClick();
        // The share chooser is read from the activity's own Robolectric shadow. Its EXTRA_INTENT
        // is the send intent, whose text must carry the channel name and a link query with type,
        // id and service_type.
        Intent chooser = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("Yaba Sport"));
        assertTrue(message, message.contains("type=Service&id=102&service_type=live"));
    }

    @Test
    public void payPerMinutePriceShowsTheCurrency() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        // is_ppm is set on the backend's service entry before Journeys.firstRun, so the app starts
        // with the flag. The price then reads 200 followed by the currency string.
        backend.service("102").put("is_ppm", "1");
        MainActivity main = Journeys.firstRun(host);
        ShopServicesDetailsActivity screen = Shop.open(host, main, ShopServicesDetailsActivity.class, "serviceid", "102");
        assertEquals("200 " + string(R.string.cfa), text(screen.getWindow().getDecorView(), R.id.price));
    }
}
