package apli.tv.yabadoo.playback;

import static apli.tv.yabadoo.Journeys.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.Tutorial;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import standin.backend.Backend;

/**
 * The continue-watching countdown (ContinueCountdownStarter/Timer): the next start after watching a
 * channel offers it at the bottom of the main screen and opens it once the count from 5 ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueWatchingTest {

    /** Ada watches channel 101 once, closes the app and starts it again (media access granted). */
    static Dialog promptAfterWatching(AppHost host) {
        Backend backend = Journeys.backend();
        Playback.ownsService(backend, "101");
        AppHost first = new AppHost();
        Journeys.firstRun(first);
        Journeys.network();
        VideoPlayerEXOWatchNow watched = first.launch(VideoPlayerEXOWatchNow.class, LiveTvPlayerTest.channel("101"));
        assertTrue(first.runUntil(() -> Playback.state(watched) == ExoPlayer.STATE_READY, WAIT));
        first.close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The launcher, as Journeys.launcher starts it, but only until the prompt shows.
        host.launch(Tutorial.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.start_framelayout) != null, WAIT));
        return Playback.dialog();
    }

    @Test
    public void theLastChannelStartsWhenTheCountdownEnds() {
        AppHost host = new AppHost();
        Dialog prompt = promptAfterWatching(host);
        assertEquals("Yaba News", ((TextView) prompt.findViewById(R.id.servicename)).getText().toString());
        TextView start = prompt.findViewById(R.id.start);
        String startingIn = RuntimeEnvironment.getApplication().getString(R.string.starting_in);
        assertEquals(startingIn + " 5...", start.getText().toString());
        assertTrue(host.runUntil(() -> start.getText().toString().equals(startingIn + " 1..."), WAIT));
        VideoPlayerEXOWatchNow screen = host.runUntil(VideoPlayerEXOWatchNow.class, WAIT);
        assertFalse(prompt.isShowing());
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        assertEquals("Yaba News", Playback.text(screen, R.id.title));
    }

    @Test
    public void cancelStopsTheCountdown() {
        AppHost host = new AppHost();
        Dialog prompt = promptAfterWatching(host);
        // Tapped at once (Journeys.tap first waits a second, in which the prompt's 6 s progress
        // animation moves Robolectric's clock on past the countdown).
        Journeys.onScreen(prompt.findViewById(R.id.cancel));
        prompt.findViewById(R.id.cancel).performClick();
        host.run(8000, 10000);
        assertFalse(prompt.isShowing());
        assertTrue(host.current() instanceof MainActivity);
    }
}
