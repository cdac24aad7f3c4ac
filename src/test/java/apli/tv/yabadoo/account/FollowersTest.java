/*
 * Opens the followers screen by tapping the drawer's followers count, which starts at one. The
 * helpers wait until the followers tab (0) and the following tab (1) each show Ben's single row.
 * Each test unfollows Ben from one tab, checks the backend no longer lists him under Ada's
 * `following`, then switches tabs to see the other tab react. The second test also reads
 * `FollowersFragment.followers`, which is static and so holds the followers tab's rows.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.FollowersActivity;
import apli.tv.yabadoo.mobile.FollowersFragment;
import apli.tv.yabadoo.mobile.MainActivity;
import standin.backend.Backend;

/** Followers and following from the drawer's followers count. Ada and Ben follow each other. */
@RunWith(RobolectricTestRunner.class)
public class FollowersTest {
    /**
     * Ben's id, looked for in the backend's `following` JSON.
     */
    static final String BEN = "237650000002";

    static FollowersActivity open(AppHost host) {
        MainActivity main = Journeys.firstRun(host);
        TextView count = Account.drawer(host, main).getView().findViewById(R.id.followers);
        assertTrue(count.getText().toString().endsWith(": 1"));
        Journeys.tap(host, count);
        FollowersActivity screen = host.runUntil(FollowersActivity.class, Journeys.WAIT);
        // Both grids must be filled before any test starts, which also means both tab fragments
        // already have views.
        assertTrue(host.runUntil(() -> grid(screen, 0).getChildCount() == 1 && grid(screen, 1).getChildCount() == 1, Journeys.WAIT));
        return screen;
    }

    /** The grid of tab 0 (followers) or 1 (following). */
    static GridView grid(FollowersActivity screen, int tab) {
        // Assumes the fragment manager lists the pages in tab order; a page whose view is not yet
        // created yields null.
        Fragment page = screen.getSupportFragmentManager().getFragments().get(tab);
        return page.getView() == null ? null : page.getView().findViewById(R.id.gridview);
    }

    static void show(AppHost host, FollowersActivity screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        host.run(300, Journeys.WAIT);
    }

    @Test
    public void unfollowingAFollowerEmptiesTheFollowingTab() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        FollowersActivity screen = open(host);
        View ben = grid(screen, 0).getChildAt(0);
        assertEquals("Ben", ((TextView) ben.findViewById(R.id.name)).getText().toString());
        // Ada already follows Ben, so the follow button on his row unfollows him.
        Journeys.tap(host, ben.findViewById(R.id.follow));
        assertTrue(host.runUntil(() -> backend.user(Journeys.ADA).optJSONArray("following").length() == 0, Journeys.WAIT));
        show(host, screen, 1);
        // The following tab, once shown, no longer lists Ben.
        assertTrue(host.runUntil(() -> grid(screen, 1).getChildCount() == 0, Journeys.WAIT));
    }

    @Test
    public void unfollowingFromTheFollowingTabRefreshesTheFollowersTab() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        FollowersActivity screen = open(host);
        show(host, screen, 1);
        Journeys.tap(host, grid(screen, 1).getChildAt(0).findViewById(R.id.follow));
        assertTrue(host.runUntil(() -> grid(screen, 1).getChildCount() == 0, Journeys.WAIT));
        assertFalse(backend.user(Journeys.ADA).optJSONArray("following").toString().contains(BEN));
        show(host, screen, 0);
        // the followers tab reloads: Ben still follows Ada, and his row now offers "follow"
        assertTrue(host.runUntil(() -> FollowersFragment.followers.size() == 1
                && FollowersFragment.followers.get(0).following.equals("0"), Journeys.WAIT));
        // Ben's row is still there, now offering to follow him.
        assertEquals(1, grid(screen, 0).getChildCount());
    }
}
