/*
 * Robolectric tests that tap items in MainActivity's home tabs and check which activity opens and
 * which extras its intent carries. open taps a view, waits for the given activity, checks its
 * serviceid, closes it and waits for the previous screen to return, so calls can follow one
 * another. item finds a row by the text of its serviceid among the list's attached children. card
 * takes the first card inside the row whose id is AppConfig.FixedIdentifier. The tabs themselves
 * come from HomeTest.tab.
 */
package apli.tv.yabadoo.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOActivity;
import apli.tv.yabadoo.mobile.home.fragments.BundlesFragment;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import apli.tv.yabadoo.mobile.home.fragments.VodListFragment;
import standin.backend.Backend;

/** Opening the home tabs' items: each opens the screen the code chooses for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class OpenItemTest {

    @Test
    public void itemsOpenTheirScreens() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        open(host, item(HomeTest.tab(main, ServiceFragment.class, 0), "102"), ShopServicesDetailsActivity.class, "102");
        // Items in the same tab open different screens: 600 opens DisplayServicesCategories, while
        // 401 below opens DisplayVODServiceDetails.
        open(host, item(HomeTest.tab(main, VodListFragment.class, 2), "600"), DisplayServicesCategories.class, "600");
        open(host, item(HomeTest.tab(main, VodListFragment.class, 2), "401"), DisplayVODServiceDetails.class, "401");
        open(host, item(HomeTest.tab(main, VodListFragment.class, 1), "301"), DisplayVODServiceDetails.class, "301");
        // A bundle carries no serviceid, so null skips that check and bundleid is checked instead.
        Activity bundle = open(host, item(HomeTest.tab(main, BundlesFragment.class, 0), "11"), ShopBundlesDetailsActivity.class, null);
        assertEquals("11", bundle.getIntent().getStringExtra("bundleid"));
    }

    @Test
    public void continueWatchingCardGoesOnWithItsFilm() throws Exception {
        Backend backend = Journeys.backend();
        // The bookmark key joins a service id and a video id; the checks below expect serviceid
        // 201 and videoid 2011 from it.
        backend.user(Journeys.ADA).getJSONObject("bookmarks").put("201/2011", new JSONObject().put("bookmark", 600000).put("at", 1));
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        View movies = HomeTest.tab(main, VodListFragment.class, 0);
        // not bought: the shop, to go on once bought
        Activity shop = open(host, card(movies), ShopVODDetailsActivity.class, "201");
        // The shop screen is told to continue watching once the item is bought.
        assertEquals("1", shop.getIntent().getStringExtra("continueWatching"));
        assertEquals("2011", shop.getIntent().getStringExtra("videoid"));
        // bought: the player
        backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("is_paid", "1").put("type", "service").put("service_id", "201"));
        Activity player = open(host, card(movies), VideoPlayerEXOActivity.class, "201");
        assertEquals("2011", player.getIntent().getStringExtra("videoid"));
    }

    /** Taps the view, checks the screen that opens and its "serviceid", closes it again. */
    static <T extends Activity> T open(AppHost host, View view, Class<T> type, String serviceId) {
        // Keeps the screen in front before the tap, so the wait below knows when the user is back.
        Activity main = host.current();
        Journeys.tap(host, view);
        T opened = host.runUntil(type, Journeys.WAIT);
        // A null serviceId skips the check for screens that identify their item by another extra.
        if (serviceId != null) {
            assertEquals(serviceId, opened.getIntent().getStringExtra("serviceid"));
        }
        opened.finish();
        host.runUntil(() -> host.current() == main, Journeys.WAIT);
        // Every open ends with the same extra run after the return before the caller acts again.
        host.run(1100, Journeys.WAIT);
        return opened;
    }

    /** The item of a tab's list that shows this id. */
    static View item(View tab, String id) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.serviceid);
            if (text != null && text.getText().toString().equals(id)) {
                return list.getChildAt(i);
            }
        }
        // The error lists the ids that are shown, to make a missing item easy to see.
        throw new AssertionError("no item " + id + " in " + HomeTest.ids(tab));
    }

    /** The first film card of the Movies tab's continue-watching row. */
    static View card(View movies) {
        // The continue-watching row is the list item whose serviceid equals FixedIdentifier, and
        // it holds its own inner list; getChildAt(0) is null if that list is empty.
        RecyclerView row = item(movies, AppConfig.FixedIdentifier).findViewById(R.id.listview1);
        return row.getChildAt(0);
    }
}
