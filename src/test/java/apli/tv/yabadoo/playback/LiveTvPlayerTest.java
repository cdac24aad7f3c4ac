/*
 * Drives the live TV player (VideoPlayerEXOWatchNow) under Robolectric against the backend. Each
 * test seeds the user's orders, runs the first-run journey, launches the player with a "serviceid"
 * extra and waits until ExoPlayer reports STATE_READY before it taps, presses keys or checks text.
 * The tests cover a plain live channel, zapping by button and by media key, the side programme
 * guide, a locked channel's preview that ends in an unpaid order, following a chat participant
 * from the channel's XMPP room, and the channel's prediction poll.
 */
package apli.tv.yabadoo.playback;

import static apli.tv.yabadoo.Journeys.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.Iterator;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import standin.backend.Backend;
import standin.backend.ChatServer;

/** The live TV player, started as the radio player's "watch now" starts it (serviceid). */
@RunWith(RobolectricTestRunner.class)
public class LiveTvPlayerTest {

    /**
     * The only extra the player is started with here; the preview test adds preview_url and
     * preview_duration to the returned intent.
     */
    static Intent channel(String serviceId) {
        Intent intent = Playback.intent(VideoPlayerEXOWatchNow.class);
        intent.putExtra("serviceid", serviceId);
        return intent;
    }

    /** Ada, with these channels, on the live player opened on one of them. */
    static VideoPlayerEXOWatchNow open(AppHost host, Backend backend, String serviceId, String... owned) {
        // Each id becomes a paid service order for Journeys.ADA; serviceId need not be among them,
        // and with none the channel opens unowned.
        for (String id : owned) {
            Playback.ownsService(backend, id);
        }
        // Orders, first run and network are all set up before the launch, so the screen starts
        // with them in place.
        Journeys.firstRun(host);
        Journeys.network();
        // The player is watched sideways, where its overlay controls are.
        RuntimeEnvironment.setQualifiers("+land");
        VideoPlayerEXOWatchNow screen = host.launch(VideoPlayerEXOWatchNow.class, channel(serviceId));
        // Playback.state gives 0 while no player is attached, so this one wait covers both the
        // player being built and the stream getting ready.
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        return screen;
    }

    @Test
    public void aLiveChannelPlays() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        VideoPlayerEXOWatchNow screen = open(host, backend, "101", "101");
        // A live stream has no known length, so ExoPlayer reports C.TIME_UNSET rather than a
        // duration.
        assertEquals(C.TIME_UNSET, Playback.player(screen).getDuration());
        assertTrue(Playback.player(screen).getPlayWhenReady());
        assertEquals("Yaba News", Playback.text(screen, R.id.title));
    }

    @Test
    public void zapsToThePreviousAndNextChannel() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        VideoPlayerEXOWatchNow screen = open(host, backend, "101", "101");
        // The player view is touched first so the overlay controls, with the channel buttons, are
        // shown before one is tapped.
        Playback.touch(host, screen.findViewById(R.id.player_view));
        Journeys.tap(host, screen.findViewById(R.id.previous_channel_button));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // From 101 ("Yaba News"), one step back gives "Yaba Kids" and one step forward gives "Yaba
        // News" again.
        assertEquals("Yaba Kids", Playback.text(screen, R.id.title));
        // The remote's next key.
        SeriesPlayerTest.press(host, screen, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        assertEquals("Yaba News", Playback.text(screen, R.id.title));
    }

    @Test
    public void showsTheChannelsProgrammeGuide() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        VideoPlayerEXOWatchNow screen = open(host, backend, "101", "101");
        Playback.touch(host, screen.findViewById(R.id.player_view));
        Journeys.tap(host, screen.findViewById(R.id.open_epg_channels_landscape));
        ListView guide = screen.findViewById(R.id.sidemenulist);
        // The wait ends only when the list is visible and its adapter holds 3 rows; a visible but
        // still empty list keeps it waiting.
        assertTrue(host.runUntil(() -> guide.getVisibility() == View.VISIBLE && guide.getAdapter().getCount() == 3, WAIT));
    }

    @Test
    public void aLockedChannelsPreviewEndsWithTheSubscriptionAnsweredUnpaid() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        // No ownsService call here, so channel 102 is locked and the player runs the preview from
        // the extras below.
        Journeys.firstRun(host);
        // As ShopServicesDetailsActivity starts the preview of a channel not subscribed to.
        Intent intent = channel("102");
        intent.putExtra("preview_url", backend.baseUrl() + "stream/live/102.m3u8");
        // The duration goes in as a String, as the starting screen passes it.
        intent.putExtra("preview_duration", "10");
        VideoPlayerEXOWatchNow screen = host.launch(VideoPlayerEXOWatchNow.class, intent);
        // The network as a device announces it to a new receiver: just after the registration.
        // (Journeys.network's sticky broadcast reaches it within registerReceiver, under
        // Robolectric, before the preview countdown's first tick, where the player waits for it.)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        // The preview ends with the subscription offer: the channel's prices.
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.priceslist) != null, WAIT));
        ListView prices = Playback.dialog().findViewById(R.id.priceslist);
        // The channel offers exactly one price, which is chosen below by clicking the row the
        // adapter builds for position 0.
        assertEquals(1, prices.getAdapter().getCount());
        prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
        host.run(300, WAIT);
        // A confirmation step is tapped only if its dialog shows, so the test passes whether or
        // not that step appears.
        if (Playback.dialog() != null && Playback.dialog().findViewById(R.id.confirmed) != null) {
            Journeys.tap(host, Playback.dialog().findViewById(R.id.confirmed));
        }
        assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.dialog_title) != null, WAIT));
        assertEquals(screen.getString(R.string.no_balance_title), ((TextView) Playback.dialog().findViewById(R.id.dialog_title)).getText().toString());
        // The newest entry in the orders array is the one the purchase just placed: service 102,
        // unpaid ("0").
        JSONArray orders = backend.user(Journeys.ADA).getJSONArray("orders");
        assertEquals("102", orders.getJSONObject(orders.length() - 1).getString("service_id"));
        assertEquals("0", orders.getJSONObject(orders.length() - 1).getString("is_paid"));
    }

    /** Ben (who Ada follows) talks in the channel's room; Ada opens his profile from the chat and unfollows, then follows him. */
    @Test
    public void followsAChatParticipantFromTheChannelsRoom() throws Exception {
        // The chat server runs before the app starts, so the player can join the channel's room on
        // launch.
        Journeys.chatServer();
        Backend backend = Journeys.backend();
        Playback.ownsService(backend, "101");
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        Journeys.network();
        VideoPlayerEXOWatchNow screen = host.launch(VideoPlayerEXOWatchNow.class, channel("101"));
        // Ben's phone in the same room, logged in as the app logs in (number as name and password).
        XMPPConnection ben = new XMPPConnection(new ConnectionConfiguration(ChatServer.HOST, ChatServer.port()));
        try {
            ben.connect();
            // BEN serves as user name and password; "test" is the resource of this connection.
            ben.login(BEN, BEN, "test");
            // The room is named by the service id at the conference domain, here "101@" plus
            // ChatServer.CONFERENCE.
            MultiUserChat room = new MultiUserChat(ben, "101@" + ChatServer.CONFERENCE);
            room.join(BEN);
            // Waits until an occupant's nickname after the "/" is Journeys.ADA, so the message
            // below is sent only once the app is in the room.
            assertTrue(host.runUntil(() -> {
                for (Iterator<String> occupants = room.getOccupants(); occupants.hasNext(); ) {
                    if (occupants.next().endsWith("/" + Journeys.ADA)) {
                        return true;
                    }
                }
                return false;
            }, WAIT));
            room.sendMessage("Hello");
            ListView chat = screen.findViewById(R.id.chat_listview);
            assertTrue(host.runUntil(() -> chat.getChildCount() > 0, WAIT));
            // The sender's image in the first received row opens that user's profile dialog.
            Journeys.tap(host, chat.getChildAt(0).findViewById(R.id.user_image_recieved));
            assertTrue(host.runUntil(() -> Playback.dialog() != null && Playback.dialog().findViewById(R.id.follow) != null, WAIT));
            View follow = Playback.dialog().findViewById(R.id.follow);
            // Gives the profile dialog half a second before the first tap on follow.
            host.run(500, WAIT);
            Journeys.tap(host, follow);
            // BEN starts out followed, so the first tap unfollows and the second follows again;
            // each result is polled from the backend's "following" list.
            assertTrue(host.runUntil(() -> !following(backend, BEN), WAIT));
            Journeys.tap(host, follow);
            assertTrue(host.runUntil(() -> following(backend, BEN), WAIT));
        } finally {
            // Closed in finally so the XMPP connection ends even when an assertion fails.
            ben.disconnect();
        }
    }

    /**
     * BEN is the XMPP user name, password and room nickname, and the entry looked for in the
     * following list.
     */
    static final String BEN = "237650000002";

    /**
     * Scans the user's "following" array in order and returns true at the first string equal to
     * number, false after the last.
     */
    static boolean following(Backend backend, String number) {
        JSONArray following = backend.user(Journeys.ADA).optJSONArray("following");
        for (int i = 0; i < following.length(); i++) {
            if (number.equals(following.optString(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void answersTheChannelsPredictionPoll() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        VideoPlayerEXOWatchNow screen = open(host, backend, "102", "102");
        // The poll overlay appears on its own once the channel plays; no tap is needed to open it.
        assertTrue(host.runUntil(() -> screen.findViewById(R.id.prediction_relativelayout).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Who wins tonight?", Playback.text(screen, R.id.prediction_subtitle));
        assertEquals("Home", Playback.text(screen, R.id.predict_button_one));
        // Tapping the first option's bar casts the vote; with this the only vote, its label reads
        // "Home 100%".
        Journeys.tap(host, screen.findViewById(R.id.progress_barone));
        assertTrue(host.runUntil(() -> Playback.text(screen, R.id.predict_button_one).equals("Home 100%"), WAIT));
        // The backend records the vote in the user's "votes" object, key "1" holding "1".
        assertEquals("1", backend.user(Journeys.ADA).getJSONObject("votes").getString("1"));
    }
}
