/*
 * Tests VideoPlayerEXOGoLiveEvent, reached by tapping an event in the live strip, against the
 * Backend and the chat server. It covers playback, the event's chat room, the viewer count and
 * list, following, reporting, sharing, swiping between events, error retries and the watching
 * statistics. watch() is the shared entry: it signs in a returning user, brings the network up and
 * taps the strip row, so each test starts with the player on top. Helpers read the Backend record
 * directly. following() scans the following list, while watched() and lastWatched() scan the
 * behaviour log for action-6 entries. After each test, Live.hangUp closes the chat connections.
 */
package apli.tv.yabadoo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOGoLiveEvent;
import standin.backend.Backend;

/** Watching another user's live event, opened from the live strip of the channels tab. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveEventTest {
    private Backend backend;
    private AppHost host;

    @Before
    public void start() {
        Journeys.chatServer();
        backend = Journeys.backend();
        host = new AppHost();
    }

    @After
    public void stop() {
        Live.hangUp();
    }

    /** Ada, signed in, taps an event of the live strip; the network is up. */
    private VideoPlayerEXOGoLiveEvent watch(String title) {
        MainActivity main = Journeys.returningUser(host);
        // The network comes up after the main screen and before the tap, so the player starts with
        // a connection for its stream and room.
        Journeys.network();
        Journeys.tap(host, Live.stripRow(host, main, title));
        return host.runUntil(VideoPlayerEXOGoLiveEvent.class, Journeys.WAIT);
    }

    /**
     * 0 means no player is attached yet. ExoPlayer's states start at 1, so 0 never equals
     * STATE_READY.
     */
    private static int state(VideoPlayerEXOGoLiveEvent player) {
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        return view.getPlayer() == null ? 0 : view.getPlayer().getPlaybackState();
    }

    @Test
    public void playsTheEventAndChatsInItsRoom() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        assertTrue(host.runUntil(() -> state(player) == ExoPlayer.STATE_READY, Journeys.WAIT));
        // the chat icon shows once the app has joined the event's room
        assertTrue(host.runUntil(() -> player.findViewById(R.id.chat_icon).getVisibility() == View.VISIBLE, Live.CHAT_WAIT));
        ListView list = player.findViewById(R.id.chat_listview);

        MultiUserChat ben = Live.otherUser(Live.BEN, "501");
        Live.say(ben, "Welcome to my evening");
        assertTrue(host.runUntil(() -> Live.shows(list, "Welcome to my evening"), Journeys.WAIT));

        Live.send(host, player, "Lovely song");
        assertTrue(host.runUntil(() -> Live.shows(list, "Lovely song"), Journeys.WAIT));
        // A sent message also empties the input field.
        assertEquals("", ((TextView) player.findViewById(R.id.message)).getText().toString());
        assertTrue(Live.heard(ben, "Lovely song"));
    }

    @Test
    public void showsTheViewerCountAndTheViewers() {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        TextView count = player.findViewById(R.id.number_of_viewers_textview);
        // 1 matches the one viewer the Backend lists for event 501.
        assertTrue(host.runUntil(() -> count.getText().toString().equals("1"), Journeys.WAIT));

        Journeys.tap(host, player.findViewById(R.id.viewer_count_relativelayout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Ada herself is watching (the stand-in's seed data)
        assertTrue(Live.shows(sheet.findViewById(R.id.bottom_report_sheet_listview), "Ada"));
    }

    @Test
    public void followsAndUnfollowsTheBroadcaster() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        ImageButton follow = player.findViewById(R.id.follow);
        // Ada already follows Ben: the player asks at start and shows "unfollow"
        assertTrue(host.runUntil(() -> shows(follow, R.drawable.unfollow), Journeys.WAIT));

        Journeys.tap(host, follow);
        assertTrue(host.runUntil(() -> shows(follow, R.drawable.follow), Journeys.WAIT));
        // Each tap toggles: the icon flips and the Backend's following list drops BEN, then gains
        // him again.
        assertFalse(following(Live.BEN));

        Journeys.tap(host, follow);
        assertTrue(host.runUntil(() -> shows(follow, R.drawable.unfollow), Journeys.WAIT));
        assertTrue(following(Live.BEN));
    }

    @Test
    public void opensFromANotificationNoLongerStoredAndFollowsAfterAFailedStatusCheck() {
        Journeys.returningUser(host);
        Journeys.network();
        // The real API URL is kept so it can be put back once the follow-status check has failed.
        String api = Journeys.prefs().getString(AppConfig.ApiUrlKey, "");
        // the server can't be reached while the player asks whether Ada follows Ben
        Journeys.prefs().edit().putString(AppConfig.ApiUrlKey, "http://127.0.0.1:1/").commit();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXOGoLiveEvent.class)
                .putExtra("id", "501").putExtra("event_notificationbackground", "").putExtra("notify_id", "deleted");
        VideoPlayerEXOGoLiveEvent player = host.launch(VideoPlayerEXOGoLiveEvent.class, tap);
        host.run(300, Journeys.WAIT);
        // The URL is restored after the failed check, so the follow request made later reaches the
        // Backend.
        Journeys.prefs().edit().putString(AppConfig.ApiUrlKey, api).commit();
        ImageButton follow = player.findViewById(R.id.follow);
        // not knowing, a tap follows
        follow.performClick();
        assertTrue(host.runUntil(() -> shows(follow, R.drawable.unfollow), Journeys.WAIT));
    }

    @Test
    public void aStreamErrorDuringTheCountdownLeavesLaterRetriesOn() {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        assertTrue(host.runUntil(() -> state(player) == ExoPlayer.STATE_READY, Journeys.WAIT));
        View error = player.findViewById(R.id.display_error_linearlayout);
        // The first error shows the panel and starts a countdown, and a second error arrives while
        // it runs. After the reload hides the panel, a third error must show it again, proving the
        // second error didn't turn retries off.
        player.onPlayerError(ExoPlaybackException.createForSource(new IOException("lost")));
        assertEquals(View.VISIBLE, error.getVisibility());
        player.onPlayerError(ExoPlaybackException.createForSource(new IOException("lost again")));
        // the countdown ends and the stream is loaded again
        assertTrue(host.runUntil(() -> error.getVisibility() == View.GONE, Journeys.WAIT));
        player.onPlayerError(ExoPlaybackException.createForSource(new IOException("lost later")));
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void messagesSpacedOverTimeAreNeverLockedOut() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        assertTrue(host.runUntil(() -> player.findViewById(R.id.chat_icon).getVisibility() == View.VISIBLE, Live.CHAT_WAIT));
        MultiUserChat ben = Live.otherUser(Live.BEN, "501");
        // one message every 11 seconds: each 10-second window holds one
        for (int i = 1; i <= 4; i++) {
            Live.send(host, player, "Verse " + i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        assertTrue(Live.heard(ben, "Verse 4"));
    }

    @Test
    public void leavingTheEventLeavesItsChatForGood() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        MultiUserChat ben = Live.otherUser(Live.BEN, "501");
        assertTrue(host.runUntil(() -> Live.present(ben, Journeys.ADA), Live.CHAT_WAIT));
        // the network changes just before Ada leaves: the app queues a chat reconnect
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300, Journeys.WAIT);
        player.finish();
        host.run(300, Journeys.WAIT);
        assertTrue(host.runUntil(() -> !Live.present(ben, Journeys.ADA), Journeys.WAIT));
        // Idling 31 seconds lets any queued reconnect run. The room must then stay left for a
        // further 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(host.runUntil(() -> Live.present(ben, Journeys.ADA), 5000));
    }

    @Test
    public void theNextEventIsReportedAgainByTheHeartbeat() {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        assertTrue(host.runUntil(() -> state(player) == ExoPlayer.STATE_READY, Journeys.WAIT));
        player.findViewById(R.id.previous_channel_button).performClick();
        // the switch reports Ada's event once, the heartbeat once more as it starts
        assertTrue(host.runUntil(() -> watched("ada") >= 2, Journeys.WAIT));
    }

    @Test
    public void resumingAfterATouchAsksForTheViewerCountAgain() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        TextView count = player.findViewById(R.id.number_of_viewers_textview);
        assertTrue(host.runUntil(() -> count.getText().toString().equals("1"), Journeys.WAIT));
        // A second viewer is added only on the Backend, so the count can show 2 only if resuming
        // asks again.
        backend.event("501").getJSONArray("viewers").put("237650000003");
        // a tap on the picture, then pause and play
        View view = player.findViewById(R.id.player_view);
        long now = SystemClock.uptimeMillis();
        // A 50 ms touch at one point is a tap, not a swipe. It brings up the controls before
        // pause_play is clicked twice.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 800, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 500, 800, 0));
        host.run(300, Journeys.WAIT);
        View playPause = player.findViewById(R.id.pause_play);
        playPause.performClick();
        playPause.performClick();
        assertTrue(host.runUntil(() -> count.getText().toString().equals("2"), Journeys.WAIT));
    }

    private static boolean shows(ImageButton button, int drawable) {
        // Compares the resource id the drawable was created from, using Robolectric's shadow. A
        // null drawable never matches.
        return button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    private boolean following(String number) throws Exception {
        // Linear scan of the user's following array for an exact match of the number.
        JSONArray following = backend.user(Journeys.ADA).getJSONArray("following");
        for (int i = 0; i < following.length(); i++) {
            if (following.getString(i).equals(number)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportsTheSessionOnce() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        report(player, "Violence");
        // The first report is stored with its reporter and reason, and its dialog says the vote
        // succeeded.
        JSONArray reports = backend.event("501").getJSONArray("reports");
        assertEquals(1, reports.length());
        assertEquals(Journeys.ADA, reports.getJSONObject(0).getString("by"));
        assertEquals("Violence", reports.getJSONObject(0).getString("report"));
        assertTrue(Live.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(player.getString(R.string.voted_subtitle_success)));

        // the stand-in takes one report per user and session (406): the app says it has one
        report(player, "Spam");
        assertEquals(1, backend.event("501").getJSONArray("reports").length());
        assertTrue(Live.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(player.getString(R.string.already_voted_subtitle)));
    }

    /** Taps the report button and picks one of the reasons the stand-in offers. */
    private void report(VideoPlayerEXOGoLiveEvent player, String reason) {
        Journeys.tap(host, player.findViewById(R.id.report));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ListView options = sheet.findViewById(R.id.bottom_report_sheet_listview);
        // position keeps the last row whose texts contain the reason, or -1 when none does, which
        // the assertion then rejects.
        int position = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (Live.texts(options.getAdapter().getView(i, null, options)).contains(reason)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // performItemClick with the row's view and position fires the sheet's item listener as a
        // real tap would.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, 0);
        host.run(300, Journeys.WAIT);
    }

    @Test
    public void sharesTheEvent() {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        View share = player.findViewById(R.id.share_button);
        Journeys.onScreen(share);
        share.performClick();
        // The player starts the chooser itself, so its shadow's next started activity is the
        // chooser.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must carry the title and a link with type=Event and id=501. The assertion
        // message prints the text when the check fails.
        assertTrue(text, text.contains("Ben live") && text.contains("type=Event") && text.contains("id=501"));
    }

    @Test
    public void switchesToTheNextAndPreviousEvent() throws Exception {
        VideoPlayerEXOGoLiveEvent player = watch("Ben live");
        TextView title = player.findViewById(R.id.title);
        assertEquals("Ben live", title.getText().toString());
        assertTrue(host.runUntil(() -> player.findViewById(R.id.chat_icon).getVisibility() == View.VISIBLE, Live.CHAT_WAIT));

        // A swipe up moves to the next event, "Ada live", whose id is ada. Its watch report and
        // chat room follow.
        swipe(player, true);
        assertEquals("Ada live", title.getText().toString());
        // the player tells the stand-in whose event Ada now watches
        assertTrue(host.runUntil(() -> lastWatched().equals("ada"), Journeys.WAIT));
        assertTrue(host.runUntil(() -> state(player) == ExoPlayer.STATE_READY, Journeys.WAIT));
        // and its chat is now that event's room
        MultiUserChat ben = Live.otherUser(Live.BEN, "ada");
        assertTrue(host.runUntil(() -> Live.present(ben, Journeys.ADA), Journeys.WAIT));
        Journeys.tap(host, player.findViewById(R.id.chat_icon));
        ListView list = player.findViewById(R.id.chat_listview);
        Live.say(ben, "Dinner is served");
        assertTrue(host.runUntil(() -> Live.shows(list, "Dinner is served"), Journeys.WAIT));
        Journeys.onScreen(list);

        // A swipe down returns to "Ben live", which is reported as 501.
        swipe(player, false);
        assertEquals("Ben live", title.getText().toString());
        assertTrue(host.runUntil(() -> lastWatched().equals("501"), Journeys.WAIT));
    }

    /** How many "watching" statistics (action 6) Ada's app sent for this event. */
    private int watched(String event) {
        // JSON errors are rethrown as IllegalStateException, so the helper throws no checked
        // exception and fits inside runUntil lambdas.
        try {
            JSONArray log = backend.user(Journeys.ADA).getJSONArray("behaviour");
            int count = 0;
            for (int i = 0; i < log.length(); i++) {
                // Counts the entries whose action is "6" and whose description is the event id;
                // two such entries for ada give 2.
                if (log.getJSONObject(i).getString("action").equals("6") && log.getJSONObject(i).getString("description").equals(event)) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The event of the last "watching" statistic (action 6) Ada's app sent. */
    private String lastWatched() {
        try {
            JSONArray log = backend.user(Journeys.ADA).getJSONArray("behaviour");
            // The scan runs from the end, so the newest action-6 entry wins. It returns an empty
            // string when there is none.
            for (int i = log.length() - 1; i >= 0; i--) {
                if (log.getJSONObject(i).getString("action").equals("6")) {
                    return log.getJSONObject(i).getString("description");
                }
            }
            return "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Swipes the picture up (the next event) or down (the previous one), as a user does. */
    private void swipe(VideoPlayerEXOGoLiveEvent player, boolean up) {
        View view = player.findViewById(R.id.player_view);
        long now = SystemClock.uptimeMillis();
        // Up moves the finger from y=1200 to y=400 over 200 ms, down reverses it, and x stays at
        // 500.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, up ? 1200 : 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 500, up ? 400 : 1200, 0));
        host.run(300, Journeys.WAIT);
    }
}
