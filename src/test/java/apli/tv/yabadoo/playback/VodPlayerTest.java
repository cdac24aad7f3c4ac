/*
 * Launches the video player activity under Robolectric with the extras its callers put in, then
 * runs the app host and checks ExoPlayer's state, the duration, the title, the dialogs, the
 * backend's orders and the activity's result code. film builds the base intent, and preview adds
 * an absolute preview URL and a countdown of "10" on top of it. Each test creates the backend and
 * adjusts it (ownership, bookmark, paid flag) before Journeys.firstRun and the launch, so the data
 * is in place when the player starts. buyFromTheOffer is shared by both purchase tests and needs a
 * screen launched from a preview intent.
 */
package apli.tv.yabadoo.playback;

import static apli.tv.yabadoo.Journeys.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.VideoPlayerEXOActivity;
import standin.backend.Backend;

/** The single-title player (films, trailers, timed previews), started with the intents its callers build. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    /** As ShopVODDetailsActivity.playVideo(false) starts an owned film (request 2000). */
    static Intent film(String serviceId, String videoId, String videoName) {
        // The extra keys must match the caller's strings exactly; the serviceid/videoid pair is
        // the same one Playback.ownsVideo and Playback.bookmark take, e.g. "201"/"2011".
        Intent intent = Playback.intent(VideoPlayerEXOActivity.class);
        intent.putExtra("serviceid", serviceId);
        intent.putExtra("videoname", videoName);
        intent.putExtra("videoid", videoId);
        intent.putExtra("ParentServiceID", "");
        return intent;
    }

    /** As ShopVODDetailsActivity starts a preview of a pay-per-view film (the link from its preview call). */
    static Intent preview(Backend backend, String link, String serviceId, String videoId, String videoName) {
        Intent intent = film(serviceId, videoId, videoName);
        // Joins the backend's base URL with a relative link, e.g. baseUrl() +
        // "stream/trailer/2011.m3u8", so the preview comes from the same backend as the rest of
        // the data.
        intent.putExtra("preview_url", backend.baseUrl() + link);
        intent.putExtra("preview_duration", "10");
        return intent;
    }

    @Test
    public void filmPlaysOnceItsLinkArrives() {
        Backend backend = Journeys.backend();
        // Without this ownership, the same intent ends in the error dialog and result 50, as
        // unownedFilmShowsTheErrorAndReturns50 shows.
        Playback.ownsVideo(backend, "201", "2011");
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class, film("201", "2011", "the_long_road"));
        // runUntil returns false if READY is not reached within WAIT; polling is needed because
        // the film's link arrives only after the launch.
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        assertTrue(Playback.player(screen).getPlayWhenReady());
        // 5400000 ms is 90 minutes, the length the backend serves for video 2011.
        assertEquals(5400000, Playback.player(screen).getDuration());
        // The shown title differs from the "the_long_road" extra, so it is not copied from the
        // intent.
        assertEquals("The Long Road", Playback.text(screen, R.id.title));
    }

    /** The film's trailer (its preview link) is shorter than the preview time: its end stops the countdown. */
    @Test
    public void trailerPlaysToItsEnd() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class,
                preview(backend, "stream/trailer/2011.m3u8", "201", "2011", "the_long_road"));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // The 6000 ms trailer ends before the "10" countdown set in preview() can run out.
        assertEquals(6000, Playback.player(screen).getDuration());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.preview_framelayout).getVisibility());
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_ENDED, WAIT));
        // The host keeps running after ENDED so the overlay has time to be hidden; checking at
        // once could still see it VISIBLE.
        host.run(300, WAIT);
        assertEquals(View.GONE, screen.findViewById(R.id.preview_framelayout).getVisibility());
        // Either there is no dialog, or there is one without parent_linear_layout, the offer tab
        // that buyFromTheOffer taps: the end of a trailer must not offer the purchase.
        assertTrue(Playback.dialog() == null || Playback.dialog().findViewById(R.id.parent_linear_layout) == null);
    }

    @Test
    public void timedPreviewEndsWithThePurchaseOffer() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class,
                preview(backend, "stream/vod/2021.m3u8", "202", "2021", "night_train"));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.subscription) != null, WAIT));
    }

    @Test
    public void resumesFromTheBookmarkAndSavesItOnLeaving() {
        Backend backend = Journeys.backend();
        Playback.ownsVideo(backend, "201", "2011");
        // Stores a position of 600000 ms (10 minutes) for this title.
        Playback.bookmark(backend, "201", "2011", 600000);
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class, film("201", "2011", "the_long_road"));
        // Both conditions are checked together, because READY alone could be observed before the
        // seek to the bookmark.
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY
                && Playback.player(screen).getCurrentPosition() >= 600000, WAIT));
        // Playback continues so the position moves past 600000 before leaving; the final check
        // needs a strictly greater saved value.
        host.run(300, 2000);
        screen.onBackPressed();
        host.run(300, WAIT);
        assertTrue(screen.isFinishing());
        // A value above 600000 shows that the back press saved the current position rather than
        // leaving the old bookmark.
        assertTrue(Playback.bookmark(backend, "201", "2011") > 600000);
    }

    @Test
    public void endOfAFilmSuggestsTheNextVideo() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class, film("401", "4012", "clip_goal"));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // Jumps to 44000 ms so the clip's end, which opens the suggestion dialog, arrives within
        // WAIT.
        Playback.player(screen).seekTo(44000);
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.vodsuggestiongrid) != null, WAIT));
        host.run(500, WAIT);
        // The end of a film shows the suggestions instead of closing the player.
        assertTrue(!screen.isFinishing());
        // The grid puts the video just watched first ("Replay Video"); the other clip follows.
        GridView grid = Playback.dialog().findViewById(R.id.vodsuggestiongrid);
        // Position 1 skips the replay entry at 0; getView builds the item view that the click is
        // reported for.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Waiting for a duration of 60000 tells the newly chosen clip apart from the one that
        // ended.
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY && Playback.player(screen).getDuration() == 60000, WAIT));
        assertEquals("The Cat", Playback.text(screen, R.id.title));
    }

    /** Buys the previewed film from the offer the preview ends with (the single-video tab). */
    static void buyFromTheOffer(AppHost host, VideoPlayerEXOActivity screen) {
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // The offer appears only once the preview's countdown runs out, so this waits past READY
        // for it.
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.parent_linear_layout) != null, WAIT));
        Journeys.tap(host, Playback.dialog().findViewById(R.id.parent_linear_layout));
    }

    @Test
    public void purchaseFromThePlayerIsAnsweredUnpaid() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class,
                preview(backend, "stream/vod/2021.m3u8", "202", "2021", "night_train"));
        buyFromTheOffer(host, screen);
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.dialog_title) != null, WAIT));
        // Because backend.paid is left unset, the order is recorded unpaid and the no-balance
        // dialog answers.
        assertEquals(screen.getString(R.string.no_balance_title), ((TextView) Playback.dialog().findViewById(R.id.dialog_title)).getText().toString());
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        // The newest order is the last one in the array.
        assertEquals("night_train", orders.getJSONObject(orders.length() - 1).getString("object_name"));
        assertEquals("0", orders.getJSONObject(orders.length() - 1).getString("is_paid"));
        screen.onBackPressed();
        host.run(300, WAIT);
        // Leaving after an unpaid purchase reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void paidPurchaseFromThePlayerPlaysTheFilmAndReturns200() {
        Backend backend = Journeys.backend();
        // Makes purchases come back paid; compare purchaseFromThePlayerIsAnsweredUnpaid, where
        // is_paid stays "0".
        backend.paid = true;
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class,
                preview(backend, "stream/vod/2021.m3u8", "202", "2021", "night_train"));
        buyFromTheOffer(host, screen);
        // 6000000 ms, the full film, replaces the preview in the same activity and plays at once.
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY
                && Playback.player(screen).getDuration() == 6000000 && Playback.player(screen).getPlayWhenReady(), WAIT));
        screen.onBackPressed();
        host.run(300, WAIT);
        assertTrue(screen.isFinishing());
        // 200 is the result of the paid path, unlike 50 for an unowned film and RESULT_CANCELED
        // for an unpaid purchase.
        assertEquals(200, shadowOf(screen).getResultCode());
    }

    @Test
    public void unownedFilmShowsTheErrorAndReturns50() {
        // The fresh backend has no ownsVideo call for 202/2021, so the film is unowned.
        Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class, film("202", "2021", "night_train"));
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.confirmed) != null, WAIT));
        // The tap on confirmed finishes the player at once, so no host.run is needed before the
        // checks.
        Journeys.tap(host, Playback.dialog().findViewById(R.id.confirmed));
        assertTrue(screen.isFinishing());
        assertEquals(50, shadowOf(screen).getResultCode());
    }
}
