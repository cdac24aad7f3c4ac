/*
 * Robolectric tests that start MainActivity through Journeys.firstRun on a fresh AppHost and
 * backend, let the host run, and then inspect the home pager's tabs. The static helpers find a
 * tab's view by fragment class and order: pages gathers the fragments, and tab picks the index-th
 * fragment of the asked class. Further helpers read ids and lock states off a tab's RecyclerView,
 * start a pull-to-refresh through SwipeRefreshLayout's own listener, and count views by id. Every
 * test sets up the backend before creating the host, and reads views only after host.run has let
 * loading proceed. MainActivityTest and OpenItemTest reuse tab and ids.
 */
package apli.tv.yabadoo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.MaterialViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.home.fragments.BundlesFragment;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import apli.tv.yabadoo.mobile.home.fragments.VodListFragment;
import standin.backend.Backend;

/** The home tabs of MainActivity: built from the bootstrap's menu, refreshed, paged. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class HomeTest {

    @Test
    public void tabsFollowTheMenuAndShowTheCatalogue() {
        // The backend is set up before the host and the first run in every test here; the returned
        // Backend is kept only where a test changes it or reads its calls.
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Lets the host run the loading that follows the first run before any view is read;
        // reading earlier could find empty lists.
        host.run(500, Journeys.WAIT);
        MaterialViewPager pager = main.findViewById(R.id.materialViewPager);
        // count walks the whole pager subtree, so a view inflated twice would give 2 and a missing
        // one 0; exactly one of each is required.
        for (int id : new int[]{R.id.materialviewpager_toolbar, R.id.materialviewpager_pagerTitleStrip, R.id.materialviewpager_viewpager, R.id.headerLogoContent}) {
            assertEquals(1, count(pager, id));
        }
        ViewPager tabs = pager.getViewPager();
        List<String> titles = new ArrayList<>();
        // Titles are trimmed before comparison because they must equal the bare string resources.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            titles.add(tabs.getAdapter().getPageTitle(i).toString().trim());
        }
        // The order matters, so both the set of tabs and their sequence must match the menu.
        assertEquals(List.of(main.getString(R.string.channel), main.getString(R.string.movie), main.getString(R.string.series),
                main.getString(R.string.clip), main.getString(R.string.bundles)), titles);
        // The index argument counts only fragments of the given class, in the order pages lists
        // them, so VodListFragment 0, 1 and 2 are the first, second and third such fragment.
        assertEquals(List.of("101", "102", "103", "104"), ids(tab(main, ServiceFragment.class, 0)));
        assertEquals(List.of("201", "202"), ids(tab(main, VodListFragment.class, 0)));
        assertEquals(List.of("301"), ids(tab(main, VodListFragment.class, 1)));
        assertEquals(List.of("401", "600"), ids(tab(main, VodListFragment.class, 2)));
        assertEquals(List.of("11", "12"), ids(tab(main, BundlesFragment.class, 0)));
        // the header takes the colour of the tab shown
        tabs.setCurrentItem(1);
        host.run(500, Journeys.WAIT);
        // Reads the first child of the pager's second child and casts its background to
        // ColorDrawable; this fails with a ClassCastException unless that background is a plain
        // colour, and it must equal the colour expected for tab 1.
        assertEquals(0xFFE53935, ((ColorDrawable) ((ViewGroup) pager.getChildAt(1)).getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void listsPageToTheEndAndRefresh() throws Exception {
        // The Backend is kept here so its page size can be set and its recorded calls and user
        // data read.
        Backend backend = Journeys.backend();
        // With one item per page, reaching the full lists below needs several load-more requests,
        // one after another.
        backend.pageSize(1);
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        assertEquals(List.of("101", "102", "103", "104"), ids(tab(main, ServiceFragment.class, 0)));
        assertEquals(List.of("201", "202"), ids(tab(main, VodListFragment.class, 0)));
        assertEquals(List.of("401", "600"), ids(tab(main, VodListFragment.class, 2)));
        assertEquals(List.of("11", "12"), ids(tab(main, BundlesFragment.class, 0)));
        // Before any refresh, no bundle shows as unlocked.
        assertEquals(List.of(), unlocked(tab(main, BundlesFragment.class, 0)));
        // one page after another, up to the end (the stand-in's 204)
        assertTrue(backend.calls.stream().anyMatch(c -> c.startsWith(AppConfig.LoadMoreServicesEndpointPath) && c.endsWith("index=4}")));
        // The services check expects a request with index=4 once four services are shown, and the
        // bundles check one with index=2 once two are shown.
        assertTrue(backend.calls.stream().anyMatch(c -> c.startsWith(AppConfig.LoadMoreBundlesEndpointPath) && c.endsWith("index=2}")));
        // bought on another device: each refresh brings it
        backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("is_paid", "1").put("type", "bundle").put("bundle_id", "11"))
                .put(new JSONObject().put("is_paid", "1").put("type", "bundle").put("bundle_id", "12"));
        // The orders were written into the backend's user data directly, so only a refresh of each
        // tab can bring them into view.
        pull(host, tab(main, ServiceFragment.class, 0));
        // Only bundles 11 and 12 were ordered, yet every service here must show as unlocked after
        // the refresh.
        assertEquals(List.of("101", "102", "103", "104"), unlocked(tab(main, ServiceFragment.class, 0)));
        pull(host, tab(main, VodListFragment.class, 0));
        assertEquals(List.of("201", "202"), unlocked(tab(main, VodListFragment.class, 0)));
        pull(host, tab(main, BundlesFragment.class, 0));
        assertEquals(List.of("11", "12"), unlocked(tab(main, BundlesFragment.class, 0)));
    }

    @Test
    public void lockedItemsShowTheLockIcon() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        // Only 101 and 102 carry the lock icon; 103 and 104 must not.
        assertEquals(List.of("101", "102"), locked(tab(main, ServiceFragment.class, 0)));
        assertEquals(List.of("201", "202"), locked(tab(main, VodListFragment.class, 0)));
    }

    /**
     * The shorter screen overrides the class-level height so that the services list is taller than
     * the screen and scrollBy can move it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void headerTapBringsTheTabsListBackToItsTop() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        RecyclerView list = tab(main, ServiceFragment.class, 0).findViewById(R.id.recyclerView);
        list.scrollBy(0, 400);
        host.run(300, Journeys.WAIT);
        // Confirms that the list really scrolled; otherwise the final check for offset 0 would
        // pass without the tap doing anything.
        assertTrue(list.computeVerticalScrollOffset() > 0);
        Journeys.tap(host, main.findViewById(R.id.headerLogoContent));
        assertEquals(0, list.computeVerticalScrollOffset());
    }

    /** MainActivity's fragments and the pages they hold (the home pager's tabs, in its child manager). */
    public static List<Fragment> pages(MainActivity main) {
        List<Fragment> all = new ArrayList<>();
        // Each top-level fragment is followed by its child fragments, so the tab fragments appear
        // after the fragment that hosts the pager.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            all.add(fragment);
            // A fragment's child manager is read only once it is added, because
            // Fragment.getChildFragmentManager throws when the fragment is not attached.
            if (fragment.isAdded()) {
                all.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        return all;
    }

    /** The index-th fragment of that type among MainActivity's tabs. */
    public static View tab(MainActivity main, Class<? extends Fragment> type, int index) {
        for (Fragment fragment : pages(main)) {
            // The post-decrement runs only for fragments of the asked class, because && stops
            // early; with index 2, the first match tests 2, the second tests 1, and the third
            // tests 0 and is returned.
            if (type.isInstance(fragment) && index-- == 0) {
                // Returns the fragment's view, which is null if that view has not been created
                // yet.
                return fragment.getView();
            }
        }
        // Fails the test with the class name when fewer fragments of that class exist than the
        // index asks for.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The ids of the items a tab's list shows, top to bottom. */
    static List<String> ids(View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        List<String> ids = new ArrayList<>();
        // Only the rows currently attached to the RecyclerView are read, not the whole adapter, so
        // the tall class-level screen is what keeps every item on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = list.getChildAt(i).findViewById(R.id.serviceid);
            // Rows without a serviceid view, such as a continue-watching row, are skipped.
            if (id != null) {
                ids.add(id.getText().toString());
            }
        }
        return ids;
    }

    /** The ids of the items a tab's list shows as unlocked. */
    static List<String> unlocked(View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Any row that has a serviceid must also contain unlockedimage, or getVisibility would
            // be called on null.
            if (item.findViewById(R.id.serviceid) != null && item.findViewById(R.id.unlockedimage).getVisibility() == View.VISIBLE) {
                ids.add(((TextView) item.findViewById(R.id.serviceid)).getText().toString());
            }
        }
        return ids;
    }

    /** The ids of the items a tab's list shows with the lock icon. */
    static List<String> locked(View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.findViewById(R.id.serviceid) != null && item.findViewById(R.id.lockedimage).getVisibility() == View.VISIBLE) {
                ids.add(((TextView) item.findViewById(R.id.serviceid)).getText().toString());
            }
        }
        return ids;
    }

    /** Pulls a tab's list down to refresh, as the user's gesture does. */
    public static void pull(AppHost host, View tab) throws Exception {
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) on its own does not notify the OnRefreshListener, so the private
        // mListener field is read by reflection and called directly, as the gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the wait below lasts until the app clears it; otherwise
        // !isRefreshing would hold at once.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.runUntil(() -> !swipe.isRefreshing(), Journeys.WAIT);
        // After the spinner stops, a further short run lets the list rebind before the caller
        // reads it.
        host.run(300, Journeys.WAIT);
    }

    static int count(View view, int id) {
        // Counts the view itself, then recurses depth-first through each child, so the result
        // covers the whole subtree.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }
}
