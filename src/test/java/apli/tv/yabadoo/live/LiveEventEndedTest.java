/*
 * Runs two checks in Robolectric against the Backend from Journeys.backend(), with an AppHost
 * driving the app's looper. The first points the API address at a local socket that accepts
 * connections but never reads or answers, and checks that two server tasks each report back with
 * code 0 once the shortened timeout has passed. The second removes Ben's event from the local
 * EventDao, opens the live player as his notification does, and waits until LiveEventEndedActivity
 * is current. On that screen it checks the unfollow button and the go-live permission request
 * against Ada's record in the backend.
 */
package apli.tv.yabadoo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.mobile.LiveEventEndedActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOGoLiveEvent;
import apli.tv.yabadoo.servercalls.GetNickNameTask;
import apli.tv.yabadoo.servercalls.GoLiveEventTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import standin.backend.Backend;

/** The "broadcast ended" screen, reached from the notification of an event that has ended since. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventEndedTest {
    /**
     * Made fresh in start() for each test; the tests change its user records and read them back to
     * see what the app sent.
     */
    private Backend backend;
    private AppHost host;

    /**
     * Runs before each test, so no backend or host state carries over from an earlier test.
     */
    @Before
    public void start() {
        backend = Journeys.backend();
        host = new AppHost();
    }

    @Test
    public void aServerThatNeverAnswersEndsTheLiveRequestsAfterTheTimeout() throws Exception {
        // AppConfig fields are static and outlive a test, so the old value is kept here and
        // restored in the finally block.
        int interval = AppConfig.LongIntervalMs;
        // Lowered to 500 ms so both requests to the silent socket give up well within
        // Journeys.WAIT.
        AppConfig.LongIntervalMs = 500;
        // Port 0 picks a free port and the socket is bound to loopback only; accept() is never
        // called, so connections are queued but no request is read or answered.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // A bare Activity is enough as the tasks' context; no screen of the app is needed.
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // commit() writes the preference synchronously, so both tasks already read the silent
            // server's address as their API base.
            Journeys.prefs().edit().putString(AppConfig.ApiUrlKey, "http://127.0.0.1:" + silent.getLocalPort() + "/").commit();
            List<String> answered = new ArrayList<>();
            // Answers are recorded in the order they arrive, and the assertion below expects the
            // nickname call to come first.
            ResponseListener listener = (tag, code, response) -> answered.add(tag + " " + code);
            new GetNickNameTask(screen, listener).execute("501");
            new GoLiveEventTask(screen, listener).execute(Journeys.ADA, "1");
            // Two entries mean both tasks have ended, whatever their outcome.
            assertTrue(host.runUntil(() -> answered.size() == 2, Journeys.WAIT));
            // Code 0 stands for no HTTP status received, which here follows each task's timeout.
            assertEquals(List.of(GetNickNameTask.requestName + " 0", GoLiveEventTask.requestName + " 0"), answered);
        } finally {
            // Restores the shared timeout even when an assertion above fails.
            AppConfig.LongIntervalMs = interval;
        }
    }

    @Test
    public void followsTheBroadcasterAndAsksToGoLive() throws Exception {
        // Ada may not go live (yet); Ben's event has ended since its notification came
        backend.user(Journeys.ADA).put("go_live_permission", "0");
        Journeys.returningUser(host);
        // Ben's event row is removed from the local table; EventDao needs open() before the delete
        // and close() after it.
        EventDao events = new EventDao(RuntimeEnvironment.getApplication());
        events.open();
        events.delete("501", "s-501-1");
        events.close();
        // the tap on Ben's notification ("4"), as the notifications screen opens it
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXOGoLiveEvent.class)
                .putExtra("id", "501").putExtra("event_notificationbackground", "").putExtra("notify_id", "4");
        // The player is launched as the notification tap launches it; the test then expects it to
        // hand over to the ended screen instead of playing.
        host.launch(VideoPlayerEXOGoLiveEvent.class, tap);
        LiveEventEndedActivity ended = host.runUntil(LiveEventEndedActivity.class, Journeys.WAIT);
        // Extra looper time for the broadcaster's name and follow state to load after the screen
        // appears.
        host.run(300, Journeys.WAIT);

        assertEquals("Ben", ((TextView) ended.findViewById(R.id.username)).getText().toString());
        ImageButton follow = ended.findViewById(R.id.follow_icon);
        // Ada follows Ben (seed data): the icon offers to unfollow, and a tap unfollows at the server
        assertEquals(R.drawable.unfollow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        Journeys.tap(host, follow);
        // The icon changes right after the tap, and the next line checks that the unfollow also
        // reached the server.
        assertEquals(R.drawable.follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        assertFalse(backend.user(Journeys.ADA).getJSONArray("following").toString().contains(Live.BEN));

        // going live herself: she asks the operator for permission
        Journeys.tap(host, ended.findViewById(R.id.go_live_buton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Journeys.tap(host, dialog.findViewById(R.id.dialog_ok));
        JSONArray requests = backend.user(Journeys.ADA).getJSONArray("go_live_requests");
        // Exactly one request, so a single tap files a single request.
        assertEquals(1, requests.length());
        assertEquals(Journeys.ADA, requests.getJSONObject(0).getString("msisdn"));
        // Asking for permission leaves Ada on the ended screen.
        assertTrue(host.current() instanceof LiveEventEndedActivity);
    }
}
