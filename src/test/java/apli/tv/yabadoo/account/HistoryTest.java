/*
 * Places orders as Ada through `Account.order`, then opens the history page from drawer row 3 or
 * launches `LogHistoryActivity` directly, and waits for the rows. The first test checks paging
 * with a page size of 2, a pull-to-refresh that picks up a new order placed meanwhile, and that
 * tapping the newest bundle order opens its bundle. The second opens a channel order's screen,
 * sets a favourite there and returns, and checks the list still shows the same orders. The third
 * only checks that the log screen lists the orders as it opens.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.LogHistoryActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.history.HistoryFragment;
import standin.backend.Backend;

/** The transaction history from the drawer's History row. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void pagesRefreshesAndOpensAnOrdersContent() {
        Backend backend = Journeys.backend();
        // With pages of two, three orders need two pages, which exercises loading the second page.
        backend.pageSize(2);
        Account.order(backend, "service_id=102&balance=100&duration=24");
        Account.order(backend, "bundle_id=11&balance=500&duration=168");
        Account.order(backend, "service_id=201&object_name=the_long_road&balance=300&duration=48");
        AppHost host = new AppHost();
        // Bundle detail screens are held rather than started, so the tap's intent can be read
        // back.
        host.hold = intent -> intent.getComponent().getClassName().equals(ShopBundlesDetailsActivity.class.getName());
        MainActivity main = Journeys.firstRun(host);
        main.onDrawerItemSelected(null, 3);
        host.run(300, Journeys.WAIT);
        View page = ((HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).getView();
        ListView list = page.findViewById(R.id.history_listview);
        // two pages of two: the second comes as the list's end shows
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 3, Journeys.WAIT));

        // Placed after the list has loaded, so it can only appear through the refresh.
        Account.order(backend, "bundle_id=12&balance=900&duration=720");
        Account.pull(host, page.findViewById(R.id.swipeRefreshLayout));
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 4, Journeys.WAIT));

        // newest first: the Cinema Pack bundle order opens its bundle
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.run(300, Journeys.WAIT);
        Intent opened = host.held().get(host.held().size() - 1);
        // The bundle id of the order placed last, 12, shows the newest order sits at the top.
        assertEquals("12", opened.getStringExtra("bundleid"));
    }

    @Test
    public void listsTheOrdersAgainWhenAnOpenedChannelComesBackChanged() {
        Backend backend = Journeys.backend();
        Account.order(backend, "service_id=102&balance=100&duration=24");
        Account.order(backend, "bundle_id=11&balance=500&duration=168");
        AppHost host = new AppHost();
        // No intents are held here, so the channel's screen actually starts and can be driven.
        MainActivity main = Journeys.firstRun(host);
        main.onDrawerItemSelected(null, 3);
        host.run(300, Journeys.WAIT);
        ListView list = main.findViewById(R.id.history_listview);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2, Journeys.WAIT));

        // the channel's order opens its screen; a favourite set there sends result 200 back
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShopServicesDetailsActivity channel = host.runUntil(ShopServicesDetailsActivity.class, Journeys.WAIT);
        // Setting the favourite is what makes the channel screen send result 200 back to the
        // history page.
        Journeys.tap(host, channel.findViewById(R.id.favimg));
        channel.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);
        host.run(500, Journeys.WAIT);
        // After the changed result the orders are listed again, still two with no duplicates.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void logHistoryActivityListsTheOrdersAsItOpens() {
        Backend backend = Journeys.backend();
        Account.order(backend, "service_id=102&balance=100&duration=24");
        Account.order(backend, "bundle_id=11&balance=500&duration=168");
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        // nothing in the app starts it (ProfileFragment, which did, is shown nowhere)
        LogHistoryActivity log = host.launch(LogHistoryActivity.class);
        ListView list = log.findViewById(R.id.history_listview);
        // The adapter may still be null right after launch, so the wait checks for it before
        // counting.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, Journeys.WAIT));
    }
}
