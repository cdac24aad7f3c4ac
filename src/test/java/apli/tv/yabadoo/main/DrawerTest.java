/*
 * Works MainActivity's navigation drawer as a user would, on a 360×1800 dp screen set by the
 * qualifiers. The helpers open the drawer with the toolbar's button and tap a row with real touch
 * events at its centre. settle() draws the window in a loop until the DrawerLayout and
 * MainActivity.drawerOpen both say open, or both say closed. One test maps row positions to the
 * fragment shown in container_body and checks the share, hidden support and logout rows; the other
 * checks the header's texts and photo and opens each of its screens.
 */
package apli.tv.yabadoo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.FollowersActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.UserProfileActivity;
import apli.tv.yabadoo.mobile.UserProfileShowDevices;
import apli.tv.yabadoo.mobile.favorites.FavoritesFragment;
import apli.tv.yabadoo.mobile.feedback.FeedbackFragment;
import apli.tv.yabadoo.mobile.history.HistoryFragment;
import apli.tv.yabadoo.mobile.home.HomeFragment;
import apli.tv.yabadoo.mobile.mycontent.MyContentFragment;
import apli.tv.yabadoo.mobile.settings.SettingsFragment2;

/** MainActivity's drawer: each row opens its page or does its action; the header opens its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class DrawerTest {

    @Test
    public void rowsOpenTheirPages() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Extra looper time for the first page and the drawer's contents to load.
        host.run(500, Journeys.WAIT);
        // Indexed by row position; null marks rows 4 (share) and 6 (support), which open no page.
        Class<?>[] pages = {HomeFragment.class, MyContentFragment.class, FavoritesFragment.class, HistoryFragment.class,
                null, FeedbackFragment.class, null, SettingsFragment2.class};
        // Home (row 0) comes last because the app starts on it, so only coming back to it after
        // another page shows that its row works.
        for (int row : new int[]{1, 2, 3, 5, 7, 0}) {
            row(host, main, row);
            assertTrue(pages[row].getSimpleName(), pages[row].isInstance(page(main)));
            // The activity keeps this static in step with the row that was picked.
            assertEquals(row, MainActivity.currentPage);
        }
        // Support stays hidden while ZeroSettingThree is "0"
        assertEquals("0", AppConfig.ZeroSettingThree);
        // The support row stays in the list; only its title is hidden.
        assertEquals(View.GONE, rowView(main, 6).findViewById(R.id.title).getVisibility());
        // Share: the share sheet with the referral link and the stored code, home stays
        row(host, main, 4);
        // Sharing starts a chooser, and the send intent is wrapped inside it as EXTRA_INTENT.
        Intent chooser = started(main, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.ReferralUrl + "ADA01"));
        assertTrue(page(main) instanceof HomeFragment);
        // Logout: asks first (the logout itself is MainActivityTest's)
        row(host, main, 8);
        // Only the dialog's message is checked here, so Ada stays logged in.
        assertEquals(main.getString(R.string.logout_message),
                ((TextView) MainActivityTest.dialog().findViewById(R.id.icon_type_description)).getText().toString());
    }

    @Test
    public void headerShowsTheProfileAndOpensItsScreens() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        host.run(500, Journeys.WAIT);
        View drawer = main.findViewById(R.id.fragment_navigation_drawer);
        assertEquals("Ada", ((TextView) drawer.findViewById(R.id.user_name1)).getText().toString());
        assertEquals("Loves series.", ((TextView) drawer.findViewById(R.id.description)).getText().toString());
        // The count shows Ada's single follower from the backend's data.
        assertEquals(main.getString(R.string.followers) + ": 1", ((TextView) drawer.findViewById(R.id.followers)).getText().toString());
        // the photo: the stored profile image address with the number, loaded in place of the placeholder
        ImageView photo = drawer.findViewById(R.id.profile_image);
        // Polled until the drawable no longer comes from the placeholder resource, so the photo
        // has loaded.
        assertTrue(host.runUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ppppp, Journeys.WAIT));
        open(host, main, drawer.findViewById(R.id.edit_image), UserProfileActivity.class);
        open(host, main, drawer.findViewById(R.id.followers), FollowersActivity.class);
        open(host, main, drawer.findViewById(R.id.my_devices), UserProfileShowDevices.class);
    }

    /**
     * Taps a header view with the drawer open, finishes the activity it starts and waits until
     * main is current again. The drawer may still be open on return, so back closes it and
     * settle() waits for it, leaving the next call a closed drawer.
     */
    static void open(AppHost host, MainActivity main, View view, Class<? extends Activity> type) {
        openDrawer(host, main);
        Journeys.tap(host, view);
        host.runUntil(type, Journeys.WAIT).finish();
        host.runUntil(() -> host.current() == main, Journeys.WAIT);
        if (isOpen(main)) {
            main.onBackPressed(); // back closes the drawer
        }
        settle(host, main, false);
    }

    /** The last activity intent with this action the activity started (one outside the app). */
    static Intent started(Activity activity, String action) {
        // Drains the shadow's queue of started intents and keeps the last one whose action
        // matches; every other intent in the queue is consumed as well, so a later call cannot
        // find it.
        Intent found = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (action.equals(next.getAction())) {
                found = next;
            }
        }
        assertTrue("started " + action, found != null);
        return found;
    }

    /** Opens the drawer with the toolbar's button, as the user does. */
    static void openDrawer(AppHost host, MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Each ImageButton in the toolbar is tapped in turn, since the navigation button is not
        // looked up by id; the loop stops once the drawer is open, so no further button is tapped.
        for (int i = 0; i < toolbar.getChildCount() && !isOpen(main); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                Journeys.tap(host, toolbar.getChildAt(i));
            }
        }
        settle(host, main, true);
    }

    static boolean isOpen(MainActivity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    /** Runs the app, drawing the screen (which moves the drawer), until the drawer is open or closed. */
    static void settle(AppHost host, MainActivity main, boolean open) {
        View screen = main.getWindow().getDecorView();
        // The canvas is made once from the window's laid-out size; a width or height of 0 would
        // make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue("the drawer " + (open ? "opens" : "closes"), host.runUntil(() -> {
            screen.draw(canvas);
            // The view's own state and the activity's static flag are tracked apart, so the wait
            // ends only when both match.
            return isOpen(main) == open && MainActivity.drawerOpen == open;
        }, Journeys.WAIT));
    }

    /** Opens the drawer and taps its row at this position. */
    static void row(AppHost host, MainActivity main, int position) {
        openDrawer(host, main);
        RecyclerView list = main.findViewById(R.id.drawerList);
        View row = rowView(main, position);
        // The centre of the row in the list's coordinates, which is what dispatchTouchEvent on the
        // list expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same point make a tap for the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(500, Journeys.WAIT);
        // A row that starts another activity leaves main in the background, so the drawer is only
        // waited on when main is still current.
        if (host.current() == main) {
            settle(host, main, false);
        }
    }

    static View rowView(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        // Throws NullPointerException when the row at this position is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page MainActivity shows. */
    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }
}
