/*
 * Seeds three favourites for Ada through backend posts with a page size of 2, then opens the
 * favourites page from drawer row 2. It waits until both pages have loaded, removes one row and
 * checks the backend agrees. Last, it taps a locked favourite and reads the held intent that would
 * open its shop page. `row` looks rows up by the service id each row shows.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.favorites.FavoritesFragment;
import standin.backend.Backend;

/** Favourites from the drawer's row 2. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    static View row(AbsListView list, String serviceId) {
        // Searches only the child views currently laid out, not the adapter's items, and throws
        // when the id is not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.serviceid)).getText().toString().equals(serviceId)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + serviceId);
    }

    @Test
    public void pagesRemovesAndOpens() throws Exception {
        Backend backend = Journeys.backend();
        backend.pageSize(2);
        for (String id : new String[]{"101", "102", "103"}) {
            Account.post(backend, AppConfig.AddFavoritesEndpointPath, "content_type=service&content_id=" + id);
        }
        AppHost host = new AppHost();
        // Intents for the shop service page are held rather than started, so the test reads them
        // through `held()`.
        host.hold = intent -> intent.getComponent().getClassName().equals(ShopServicesDetailsActivity.class.getName());
        MainActivity main = Journeys.firstRun(host);
        main.onDrawerItemSelected(null, 2);
        host.run(300, Journeys.WAIT);
        View page = ((FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).getView();
        AbsListView list = page.findViewById(R.id.favorite_listview);
        // two pages: the second comes as the end of the first shows
        assertTrue(host.runUntil(() -> list.getChildCount() == 3, Journeys.WAIT));

        Journeys.tap(host, row(list, "102").findViewById(R.id.remove));
        assertTrue(host.runUntil(() -> list.getChildCount() == 2, Journeys.WAIT));
        // The backend's favourites go from three to two, matching the list.
        assertEquals(2, backend.user(Journeys.ADA).getJSONArray("favorites").length());

        host.run(1100, Journeys.WAIT); // one tap a second
        View news = row(list, "101"); // locked: its shop page opens
        // The position comes from the list itself; the id passed is 0.
        list.performItemClick(news, list.getPositionForView(news), 0);
        host.run(300, Journeys.WAIT);
        // The tap's intent is the most recently held one.
        Intent opened = host.held().get(host.held().size() - 1);
        assertEquals("101", opened.getStringExtra("serviceid"));
    }
}
