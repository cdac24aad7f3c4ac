/*
 * Opens the child-service screen and the VOD service screen from MainActivity through Shop.open
 * with a serviceid extra, then checks which ids each grid shows, the title, where a tap leads and
 * the favourite toggle. favourite hands the toolbar's fav item straight to onOptionsItemSelected.
 * Each toggle is checked twice: in the locally stored flag read through
 * ShopServicesDetailsTest.stored, and in the user's favorites array on the backend.
 */
package apli.tv.yabadoo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchSeries;
import standin.backend.Backend;

/**
 * A parent service's child services (DisplayServicesCategories) and a VOD service's videos
 * (DisplayVODServiceDetails), opened as the home cards open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ServiceCategoriesTest {

    static MenuItem favourite(android.app.Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav);
    }

    static String isFav(String id) {
        return ShopServicesDetailsTest.stored(id).isFav;
    }

    @Test
    public void parentShowsItsChildServicesAndOpensThem() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        DisplayServicesCategories screen = Shop.open(host, main, DisplayServicesCategories.class, "serviceid", "600");
        AdapterView<?> grid = screen.findViewById(R.id.recyclerview);
        // The grid fills only after a reply, so the test waits for exactly one id before it
        // compares the contents.
        assertTrue(host.runUntil(() -> Shop.ids(grid).size() == 1, Journeys.WAIT));
        assertEquals(List.of("601"), Shop.ids(grid));
        assertEquals("Comedy Club", Journeys.text(screen.getWindow().getDecorView(), R.id.bundle_name));
        // No hold is set, so the tapped child really starts and becomes the current screen.
        Shop.tapItem(host, grid, "601");
        DisplayVODServiceDetails child = host.current(DisplayVODServiceDetails.class);
        assertEquals("601", child.getIntent().getStringExtra("serviceid"));
    }

    @Test
    public void parentFavouriteIsAddedAndRemoved() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        DisplayServicesCategories screen = Shop.open(host, main, DisplayServicesCategories.class, "serviceid", "600");
        screen.onOptionsItemSelected(favourite(screen));
        host.run(300, Journeys.WAIT);
        assertEquals("1", isFav("600"));
        JSONArray favorites = backend.user(Journeys.ADA).getJSONArray("favorites");
        // The added favourite is the newest entry. Its count is kept so that removal can be
        // checked as exactly one fewer, whatever other entries exist.
        assertEquals("600", favorites.getJSONObject(favorites.length() - 1).getString("content_id"));
        int added = favorites.length();
        host.run(2100, Journeys.WAIT);
        screen.onOptionsItemSelected(favourite(screen));
        host.run(300, Journeys.WAIT);
        assertEquals("0", isFav("600"));
        assertEquals(added - 1, backend.user(Journeys.ADA).getJSONArray("favorites").length());
    }

    @Test
    public void vodServiceListsItsVideosAndOpensThem() {
        Journeys.backend();
        AppHost host = new AppHost();
        // Both players and the shop details screen are held, so each tap leaves one intent in
        // host.held(), in tap order.
        host.hold = intent -> Shop.isPlayer(intent) || intent.getComponent().getClassName().equals(ShopVODDetailsActivity.class.getName());
        MainActivity main = Journeys.firstRun(host);
        DisplayVODServiceDetails series = Shop.open(host, main, DisplayVODServiceDetails.class, "serviceid", "301");
        AdapterView<?> grid = series.findViewById(R.id.videos_grid);
        assertTrue(host.runUntil(() -> Shop.ids(grid).size() == 3, Journeys.WAIT));
        assertEquals(List.of("3011", "3012", "3013"), Shop.ids(grid));
        assertEquals("River Town", Journeys.text(series.getWindow().getDecorView(), R.id.bundle_name));
        // A series video opens its shop details with both the service id and the video id, and
        // this is the first held intent.
        Shop.tapItem(host, grid, "3012");
        Intent details = host.held().get(0);
        assertEquals(ShopVODDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("301", details.getStringExtra("serviceid"));
        assertEquals("3012", details.getStringExtra("videoid"));
        series.finish();
        host.run(300, Journeys.WAIT);
        // The clip service is opened after the series screen finishes. A clip tap goes straight to
        // the series player, held as the second intent, with the videoname clip_cat.
        DisplayVODServiceDetails clips = Shop.open(host, main, DisplayVODServiceDetails.class, "serviceid", "401");
        AdapterView<?> clipGrid = clips.findViewById(R.id.videos_grid);
        assertTrue(host.runUntil(() -> Shop.ids(clipGrid).size() == 2, Journeys.WAIT));
        Shop.tapItem(host, clipGrid, "4011");
        Intent player = host.held().get(1);
        assertEquals(VideoPlayerEXOWatchSeries.class.getName(), player.getComponent().getClassName());
        assertEquals("401", player.getStringExtra("serviceid"));
        assertEquals("4011", player.getStringExtra("videoid"));
        assertEquals("clip_cat", player.getStringExtra("videoname"));
    }

    @Test
    public void vodServiceFavouriteMakesTheCallerReload() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        DisplayVODServiceDetails screen = Shop.open(host, main, DisplayVODServiceDetails.class, "serviceid", "301");
        screen.onOptionsItemSelected(favourite(screen));
        host.run(300, Journeys.WAIT);
        assertEquals("1", isFav("301"));
        JSONArray favorites = backend.user(Journeys.ADA).getJSONArray("favorites");
        assertEquals("301", favorites.getJSONObject(favorites.length() - 1).getString("content_id"));
        screen.finish();
        host.run(300, Journeys.WAIT);
        // Finishing after a favourite leaves result code 200 for the caller, which started the
        // screen with request code 4000 in Shop.open.
        assertEquals(200, shadowOf(screen).getResultCode());
    }
}
