/*
 * Drives the series player (VideoPlayerEXOWatchSeries) against the backend's series service 301
 * and its three River Town episodes. Tests seed service 301 as owned (or leave it locked), run the
 * first-run journey, launch the player with the extras episode builds and wait for STATE_READY.
 * They check plain playback, next and previous media keys, the episode list, resuming from and
 * saving a bookmark, and a locked episode's preview ending in an unpaid order.
 */
package apli.tv.yabadoo.playback;

import static apli.tv.yabadoo.Journeys.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchSeries;
import standin.backend.Backend;

/** The series player, started as ShopVODDetailsActivity starts it for an episode (request 2000). */
@RunWith(RobolectricTestRunner.class)
public class SeriesPlayerTest {

    /**
     * videoname is the text the title view is expected to show; ParentServiceID goes in empty.
     */
    static Intent episode(String serviceId, String videoId, String videoName) {
        Intent intent = Playback.intent(VideoPlayerEXOWatchSeries.class);
        intent.putExtra("serviceid", serviceId);
        intent.putExtra("videoid", videoId);
        intent.putExtra("ParentServiceID", "");
        intent.putExtra("videoname", videoName);
        return intent;
    }

    /** After a first run, River Town (owned) plays this episode until it is ready. */
    static VideoPlayerEXOWatchSeries playing(Backend backend, AppHost host, String videoId, String videoName) {
        // Service 301 is owned here, so the episode plays in full rather than as a preview.
        Playback.ownsService(backend, "301");
        Journeys.firstRun(host);
        VideoPlayerEXOWatchSeries screen = host.launch(VideoPlayerEXOWatchSeries.class, episode("301", videoId, videoName));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        return screen;
    }

    @Test
    public void anEpisodePlays() {
        VideoPlayerEXOWatchSeries screen = playing(Journeys.backend(), new AppHost(), "3012", "river_town_e2");
        assertTrue(Playback.player(screen).getPlayWhenReady());
        // 2700000 ms is 2700 s, so the backend's episode is 45 minutes long.
        assertEquals(2700000, Playback.player(screen).getDuration());
        assertEquals("river_town_e2", Playback.text(screen, R.id.title));
    }

    /** The player's own media key, as the controller's next and previous buttons send. */
    static void press(AppHost host, Activity screen, int keyCode) {
        // Both down and up go through the activity's dispatchKeyEvent, so its own key handling
        // sees a full press; then 300 ms are run so the app can act.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.run(300, WAIT);
    }

    @Test
    public void nextAndPreviousEpisode() {
        AppHost host = new AppHost();
        VideoPlayerEXOWatchSeries screen = playing(Journeys.backend(), host, "3012", "river_town_e2");
        press(host, screen, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // From episode 2, NEXT gives episode 1, so next moves to a lower episode number in this
        // list.
        assertEquals("river_town_e1", Playback.text(screen, R.id.title));
        press(host, screen, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Two PREVIOUS presses from episode 1 pass episode 2 and land on episode 3; the wait comes
        // only after both.
        press(host, screen, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        assertEquals("river_town_e3", Playback.text(screen, R.id.title));
    }

    @Test
    public void theEpisodeListPlaysTheEpisodeChosen() {
        AppHost host = new AppHost();
        // Starting on episode 1 makes the switch to episode 3 visible in the title.
        VideoPlayerEXOWatchSeries screen = playing(Journeys.backend(), host, "3011", "river_town_e1");
        ListView list = screen.findViewById(R.id.sidemenulist1);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are labelled "number - name", so position 2 is "3 - river_town_e3".
        assertEquals("3 - river_town_e3", list.getAdapter().getItem(2));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        host.run(300, WAIT);
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        assertEquals("river_town_e3", Playback.text(screen, R.id.title));
    }

    @Test
    public void resumesWhereTheEpisodeWasLeft() {
        Backend backend = Journeys.backend();
        Playback.ownsService(backend, "301");
        // A 100000 ms (100 s) bookmark for episode 3012 is stored before launch, so the player
        // should start from it.
        Playback.bookmark(backend, "301", "3012", 100000);
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOWatchSeries screen = host.launch(VideoPlayerEXOWatchSeries.class, episode("301", "3012", "river_town_e2"));
        // Ready alone is not enough: the position must also have reached 100000, showing the
        // player sought to the bookmark.
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY
                && Playback.player(screen).getCurrentPosition() >= 100000, WAIT));
        // Lets playback run on, so the position saved on leaving is past the seeded 100000.
        host.run(300, 2000);
        screen.onBackPressed();
        host.run(300, WAIT);
        assertTrue(screen.isFinishing());
        // A value above 100000 shows the current position was written back, not just the seeded
        // mark left in place.
        assertTrue(Playback.bookmark(backend, "301", "3012") > 100000);
    }

    @Test
    public void aLockedEpisodeOffersTheSubscriptionAnsweredUnpaid() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        // No ownsService call, so service 301 is locked and the preview extras below apply.
        Journeys.firstRun(host);
        Intent intent = episode("301", "3011", "river_town_e1");
        intent.putExtra("preview_url", backend.baseUrl() + "stream/vod/3011.m3u8");
        intent.putExtra("preview_duration", "10");
        VideoPlayerEXOWatchSeries screen = host.launch(VideoPlayerEXOWatchSeries.class, intent);
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // The preview ends with the subscription offer: the service's prices.
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.priceslist) != null, WAIT));
        ListView prices = Playback.dialog().findViewById(R.id.priceslist);
        assertEquals(1, prices.getAdapter().getCount());
        // its title counts the series' videos as episodes (the service's is_movie "2")
        String title = ((TextView) Playback.dialog().findViewById(R.id.dialogtitle)).getText().toString();
        // Passing title as the message puts the actual title in the failure report.
        assertTrue(title, title.endsWith(" " + screen.getString(R.string.episodes)));
        // Unlike the live preview, no confirmation step is tapped before the answer dialog is
        // awaited.
        prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
        host.run(300, WAIT);
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.dialog_title) != null, WAIT));
        assertEquals(screen.getString(R.string.no_balance_title), ((TextView) Playback.dialog().findViewById(R.id.dialog_title)).getText().toString());
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        // The newest order is the one just placed: service 301, unpaid ("0").
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("301", order.getString("service_id"));
        assertEquals("0", order.getString("is_paid"));
    }
}
