/*
 * Exercises ShopVODDetailsActivity for a video addressed by a service id and a video id, opened
 * from MainActivity against the Backend server. The tests check what the screen shows and where
 * its related cards lead, then buying, subscribing, package use and gifts, ending with the dialog
 * shown for each billing status code. A locked video plays a preview on its first buy or play tap,
 * so tapAfterPreview taps, checks the preview, runs the clock and taps again. After that the
 * player intent, if any, sits at held() index 1. status() reads the local video row and
 * lastOrder() reads the newest backend order, which is what most assertions compare against.
 */
package apli.tv.yabadoo.shop;

import static apli.tv.yabadoo.shop.Shop.dialog;
import static apli.tv.yabadoo.Journeys.string;
import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchSeries;
import standin.backend.Backend;

/** A video's details, opened from MainActivity as its film and episode cards do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ShopVODDetailsTest {

    /**
     * Same setup as the channel helper: hold filter first, then the first run, then the details
     * screen opened with both the serviceid and videoid extras.
     */
    static ShopVODDetailsActivity video(AppHost host, String serviceId, String videoId) {
        host.hold = Shop::isPlayer;
        MainActivity main = Journeys.firstRun(host);
        return Shop.open(host, main, ShopVODDetailsActivity.class, "serviceid", serviceId, "videoid", videoId);
    }

    /**
     * The window's decor view is the root in which text() looks up view ids.
     */
    static View root(ShopVODDetailsActivity screen) {
        return screen.getWindow().getDecorView();
    }

    /**
     * Videos are stored under videoid + "_" + serviceid, so video 2011 of service 201 is
     * "2011_201". The database is opened and closed for each call.
     */
    static String status(String videoKey) {
        VideoDatabase videos = new VideoDatabase(RuntimeEnvironment.getApplication());
        videos.open();
        String status = videos.getVideoById(videoKey).status;
        videos.close();
        return status;
    }

    static JSONObject lastOrder(Backend backend) throws Exception {
        // The newest order is the last array element. Two calls with no order placed in between
        // read the same order.
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    /** The first tap on a locked video's buy or play button plays its preview (once); the next one goes on. */
    static void tapAfterPreview(AppHost host, ShopVODDetailsActivity screen, int button) {
        Journeys.tap(host, screen.findViewById(button));
        // Index 0 holds the preview only when nothing was held before, so this helper expects the
        // first player launch of the host.
        assertTrue(host.held().get(0).hasExtra("preview_url"));
        // 1100 ms on the host clock carries the app past the preview before the second tap.
        host.run(1100, Journeys.WAIT);
        Journeys.tap(host, screen.findViewById(button));
    }

    @Test
    public void detailsShowTheVideoAndOpenItsRelatedVideos() {
        Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "301", "3011");
        assertEquals("Episode 1", text(root(screen), R.id.name));
        assertEquals("Arrival.", text(root(screen), R.id.description));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy_btn_service).getVisibility());
        ViewGroup related = screen.findViewById(R.id.may_also_like);
        assertEquals(View.VISIBLE, related.getVisibility());
        List<String> ids = new ArrayList<>();
        View episode3 = null;
        // Related cards are recognised by containing a serviceid view; children without one are
        // skipped. The card for 3013 is kept so it can be tapped later.
        for (int i = 0; i < related.getChildCount(); i++) {
            View id = related.getChildAt(i).findViewById(R.id.serviceid);
            if (id != null) {
                ids.add(text(related.getChildAt(i), R.id.serviceid));
                episode3 = ids.get(ids.size() - 1).equals("3013") ? related.getChildAt(i) : episode3;
            }
        }
        // Sorting removes any dependence on the strip's order. The open episode 3011 is not among
        // the results, leaving 3012 and 3013.
        ids.sort(null);
        assertEquals(List.of("3012", "3013"), ids);
        // After the tap the same screen object shows episode 3, which is why name and description
        // are read from screen again.
        Journeys.tap(host, episode3);
        assertEquals("Episode 3", text(root(screen), R.id.name));
        assertEquals("The bridge.", text(root(screen), R.id.description));
    }

    @Test
    public void aVideoNotStoredYetIsFetchedByTheNameItIsOpenedWith() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        VideoDatabase videos = new VideoDatabase(main);
        videos.open();
        // The row "3011_301" is deleted after the first run stored it, so the screen finds Episode
        // 1 only through the videoname extra.
        videos.deleteVideoById("3011_301");
        videos.close();
        ShopVODDetailsActivity screen = Shop.open(host, main, ShopVODDetailsActivity.class,
                "serviceid", "301", "videoid", "3011", "videoname", "river_town_e1");
        assertEquals("Episode 1", text(root(screen), R.id.name));
    }

    @Test
    public void aVideoOpenedFromANotificationStaysWhenTheDeviceTurns() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // The videos_notificationbackground and notify_id extras open the screen as a notification
        // would. After host.rotate() the current activity must still be the details screen.
        Shop.open(host, main, ShopVODDetailsActivity.class, "serviceid", "301", "videoid", "3011",
                "videoname", "river_town_e1", "videos_notificationbackground", "1", "notify_id", "1");
        assertTrue(host.rotate() instanceof ShopVODDetailsActivity);
    }

    @Test
    public void unlockedVideoPlaysWithTheExtrasThePlayerReads() {
        Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "401", "4011");
        // Video 4011 of service 401 plays on the first watch tap with no preview. Index 0 is a
        // VideoPlayerEXOWatchSeries intent carrying serviceid, videoid and videoname.
        Journeys.tap(host, screen.findViewById(R.id.watchmovie));
        Intent player = host.held().get(0);
        assertEquals(VideoPlayerEXOWatchSeries.class.getName(), player.getComponent().getClassName());
        assertEquals("401", player.getStringExtra("serviceid"));
        assertEquals("4011", player.getStringExtra("videoid"));
        assertEquals("clip_cat", player.getStringExtra("videoname"));
    }

    @Test
    public void trailerOpensTheTrailersLink() {
        Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "201", "2011");
        // The host runs 1100 ms before the trailer tap. The trailer is an ACTION_VIEW intent
        // started by the screen, read from its shadow, whose data URL contains the trailer path
        // for 2011.
        host.run(1100, Journeys.WAIT);
        screen.findViewById(R.id.watchtrailer).performClick();
        Intent trailer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertTrue(trailer.getDataString(), trailer.getDataString().contains("/stream/trailer/2011."));
    }

    @Test
    public void buyingTheVideoUnpaidShowsNoBalance() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "201", "2011");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy_btn).getVisibility());
        tapAfterPreview(host, screen, R.id.buy_btn);
        // parent_linear_layout in the purchase dialog buys the single video. The unpaid answer
        // leaves an order named the_long_road with balance 300, the row "2011_201" locked and only
        // the preview held.
        Journeys.tap(host, dialog().findViewById(R.id.parent_linear_layout));
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        assertEquals("the_long_road", lastOrder(backend).getString("object_name"));
        assertEquals("300", lastOrder(backend).getString("balance"));
        assertEquals("locked", status("2011_201"));
        assertEquals(1, host.held().size());
    }

    @Test
    public void paidVideoIsUnlockedAndPlays() {
        Backend backend = Journeys.backend();
        backend.paid = true;
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "201", "2011");
        tapAfterPreview(host, screen, R.id.buy_btn);
        Journeys.tap(host, dialog().findViewById(R.id.parent_linear_layout));
        assertEquals("unlocked", status("2011_201"));
        // Index 1 is the VideoPlayerEXOActivity intent, since index 0 is the preview. Afterwards
        // watchmovie replaces buy_btn on the screen.
        Intent player = host.held().get(1);
        assertEquals(VideoPlayerEXOActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("201", player.getStringExtra("serviceid"));
        assertEquals("2011", player.getStringExtra("videoid"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watchmovie).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buy_btn).getVisibility());
    }

    @Test
    public void subscribingToTheServiceUnpaidShowsNoBalance() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "301", "3011");
        // The service subscription goes through buy_btn_service and its one-row plan list. The
        // unpaid order names service 301 with balance 400, and the episode row "3011_301" stays
        // locked.
        tapAfterPreview(host, screen, R.id.buy_btn_service);
        View plans = dialog();
        assertEquals(1, ((android.widget.ListView) plans.findViewById(R.id.priceslist)).getAdapter().getCount());
        Journeys.tapRow(host, plans.findViewById(R.id.priceslist), 0);
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        assertEquals("301", lastOrder(backend).getString("service_id"));
        assertEquals("400", lastOrder(backend).getString("balance"));
        assertEquals("locked", status("3011_301"));
    }

    @Test
    public void anOwnedPackageIsUsedToWatch() throws Exception {
        Backend backend = Journeys.backend();
        backend.paid = true;
        // The package is put in the user's account as the backend would return it. pkg_usr_id 77
        // is what the player must receive as pkg_usr_id_fk, and the types row leaves 5 of 5
        // remaining for video type 1.
        backend.user(Journeys.ADA).getJSONArray("packages").put(new JSONObject().put("pkg_id_fk", "21").put("pkg_usr_id", "77")
                .put("pkg_usr_price", "500").put("pkg_usr_created", "2024-05-01 10:00:00").put("pkg_usr_duration", "168")
                .put("is_renew", "0").put("one_time", "1").put("orderid_fk", "900").put("VOD", new JSONArray())
                .put("types", new JSONArray().put(new JSONObject().put("usr_video_type_id", "1")
                        .put("usr_type_remaining", "5").put("usr_type_quantity", "5"))));
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "201", "2011");
        // With that package owned, buy_btn is hidden and the play button's second tap opens the
        // owned-packages dialog.
        assertEquals(View.GONE, screen.findViewById(R.id.buy_btn).getVisibility());
        tapAfterPreview(host, screen, R.id.watchmovie);
        assertEquals(string(R.string.owenedpackages), text(dialog(), R.id.packagetext));
        // buttonView spends the package. The player intent carries user package 77 and video 2011,
        // and the backend's package_videos then lists 2011.
        Journeys.tap(host, dialog().findViewById(R.id.buttonView));
        Intent player = host.held().get(1);
        assertEquals(VideoPlayerEXOActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("77", player.getStringExtra("pkg_usr_id_fk"));
        assertEquals("2011", player.getStringExtra("videoid"));
        assertTrue(backend.user(Journeys.ADA).getJSONArray("package_videos").toString().contains("2011"));
    }

    @Test
    public void aSubscriptionIsGiftedToAContact() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "301", "3011");
        Journeys.tap(host, screen.findViewById(R.id.send_as_gift_subscription));
        // The subscription gift dialog labels its plans with they_get. One plan, a picked contact
        // and a send lead to no balance and an order gifting service 301 to 237650000002 at 400.
        assertEquals(string(R.string.they_get), text(dialog(), R.id.get_text));
        Journeys.tapRow(host, dialog().findViewById(R.id.priceslist), 0);
        Shop.pickContact(host, screen, "Ben", "650 000 002");
        Journeys.tap(host, dialog().findViewById(R.id.send));
        assertEquals(string(R.string.no_balance_title), text(dialog(), R.id.dialog_title));
        assertEquals("237650000002", lastOrder(backend).getString("gift_to"));
        assertEquals("301", lastOrder(backend).getString("service_id"));
        assertEquals("400", lastOrder(backend).getString("balance"));
    }

    @Test
    public void thePackagesTabGiftsThePackageItShows() throws Exception {
        Backend backend = Journeys.backend();
        // Package 22 is appended after whatever packages the backend already lists, so row 1 of
        // the package list is a different package from the one the tab's own buy button shows.
        backend.packages().put(new JSONObject().put("pkg_id", "22").put("pkg_price", "900").put("pkg_label", "10 films")
                .put("pkg_duration", "336").put("is_renew", "0").put("one_time", "1")
                .put("types", new JSONArray().put(new JSONObject().put("video_type_id", "1").put("pkg_quantity", "10"))));
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "201", "2011");
        // a gift of the second package, picked in the list
        Journeys.tap(host, screen.findViewById(R.id.send_as_gift));
        Journeys.tap(host, dialog().findViewById(R.id.package_btn));
        Journeys.tapRow(host, dialog().findViewById(R.id.packagelist), 1);
        Journeys.tap(host, dialog().findViewById(R.id.buy));
        Shop.pickContact(host, screen, "Ben", "650 000 002");
        Journeys.tap(host, dialog().findViewById(R.id.send));
        // The first gift's package id is kept, and dialog_ok closes the result dialog before the
        // second round starts.
        String picked = lastOrder(backend).getString("pkg_id_fk");
        Journeys.tap(host, dialog().findViewById(R.id.dialog_ok));
        // then the packages tab's own button, which shows the first package
        Journeys.tap(host, screen.findViewById(R.id.send_as_gift));
        Journeys.tap(host, dialog().findViewById(R.id.package_btn));
        Journeys.tap(host, dialog().findViewById(R.id.buy));
        Shop.pickContact(host, screen, "Ben", "650 000 002");
        Journeys.tap(host, dialog().findViewById(R.id.send));
        // Exactly two orders means the user began with none. A differing pkg_id_fk shows that the
        // second round sent the tab's own package, not the one picked from the list.
        assertEquals(2, backend.user(Journeys.ADA).getJSONArray("orders").length());
        assertNotEquals(picked, lastOrder(backend).getString("pkg_id_fk"));
    }

    @Test
    public void eachBillingAnswerShowsItsMessage() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        ShopVODDetailsActivity screen = video(host, "201", "2011");
        Journeys.tap(host, screen.findViewById(R.id.send_as_gift));
        Journeys.tap(host, dialog().findViewById(R.id.parent_linear_layout));
        // Each status code is paired by index with the expected dialog title and message. A null
        // message is not checked, and an empty title means the dialog shows none.
        int[] codes = {202, 403, 405, 406, 408, 409, 410};
        String[][] shown = {
                {"", string(R.string.pending_airtime_transaction)},
                {string(R.string.no_balance_title), null},
                {"", string(R.string.already_pending_airtime_transaction)},
                {string(R.string.dialog_invalid_number_title), null},
                {string(R.string.already_have_active_subsciption), string(R.string.already_have_active_subsciption_subtitle)},
                {string(R.string.gift_already_owened_title), string(R.string.gift_already_owened)},
                {"", string(R.string.failure_airtime_transaction)}};
        for (int i = 0; i < codes.length; i++) {
            // For 403 the loop sets chargeStatus 0 and relies on the backend's ordinary unpaid
            // answer. Only in that round is the new order checked for the gift number and the
            // video's name.
            backend.chargeStatus = codes[i] == 403 ? 0 : codes[i];
            // Each round picks the contact again, reopening the send dialog with 237650000002, and
            // the final dialog_ok tap dismisses the message before the next code.
            Shop.pickContact(host, screen, "Ben", "650 000 002");
            assertEquals("237650000002", text(dialog(), R.id.phonenumber));
            Journeys.tap(host, dialog().findViewById(R.id.send));
            if (codes[i] == 403) {
                assertEquals("237650000002", lastOrder(backend).getString("gift_to"));
                assertEquals("the_long_road", lastOrder(backend).getString("object_name"));
            }
            View message = dialog();
            assertEquals("answer " + codes[i], shown[i][0], text(message, R.id.dialog_title));
            if (shown[i][1] != null) {
                assertEquals("answer " + codes[i], shown[i][1], text(message, R.id.dialog_message));
            }
            Journeys.tap(host, message.findViewById(R.id.dialog_ok));
        }
    }
}
