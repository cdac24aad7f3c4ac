/*
 * Opens the Chat screen for service 101 and checks that it joins that room, shows what another
 * user says and sends what the app's user types. Each test starts the chat server and a fresh
 * Backend before AppHost, and hangs up the Live connections afterwards so rooms don't carry over
 * between tests. Journeys.network() runs before the launch because the room is joined once the
 * network is up.
 */
package apli.tv.yabadoo.live;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.Chat;

/** A room's chat screen (Chat), opened for a channel. Nothing in the app opens it, so the test does. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private AppHost host;

    @Before
    public void start() {
        Journeys.chatServer();
        Journeys.backend();
        host = new AppHost();
    }

    @After
    public void stop() {
        // This runs after every case, a failed one too, and closes the other user's connections.
        Live.hangUp();
    }

    @Test
    public void joinsTheRoomSendsAndReceives() throws Exception {
        Journeys.registered();
        Journeys.network();
        Chat chat = host.launch(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("serviceid", "101"));
        ListView list = chat.findViewById(R.id.chat_listview);
        MultiUserChat ben = Live.otherUser(Live.BEN, "101");
        // Ada's app joins the channel's room as soon as the network is up
        assertTrue(host.runUntil(() -> Live.present(ben, Journeys.ADA), Journeys.WAIT));
        Live.say(ben, "Kick-off in five");
        assertTrue(host.runUntil(() -> Live.shows(list, "Kick-off in five"), Journeys.WAIT));

        Live.send(host, chat, "Ready");
        // heard proves the message reached the other user through the server, and the list check
        // proves it also shows in the app.
        assertTrue(Live.heard(ben, "Ready"));
        assertTrue(host.runUntil(() -> Live.shows(list, "Ready"), Journeys.WAIT));
    }

    @Test
    public void showsAMessageWithASlashWhole() throws Exception {
        // a user of its own, so that no other case's chat session holds the name
        String number = "237650000061";
        AppHost first = new AppHost();
        Journeys.firstRun(first, number);
        // The first host runs first-run registration for the new number and is then closed. The
        // test's own host then opens Chat with that account.
        first.run(500, Journeys.WAIT);
        first.close();
        Journeys.network();
        Chat chat = host.launch(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("serviceid", "101"));
        ListView list = chat.findViewById(R.id.chat_listview);
        MultiUserChat ben = Live.otherUser(Live.BEN, "101");
        assertTrue(host.runUntil(() -> Live.present(ben, number), Journeys.WAIT));
        // The text holds a slash and colons, and the list must show it unchanged.
        Live.say(ben, "Half time 1/2, see you at 21:00");
        assertTrue(host.runUntil(() -> Live.shows(list, "Half time 1/2, see you at 21:00"), Journeys.WAIT));
    }
}
