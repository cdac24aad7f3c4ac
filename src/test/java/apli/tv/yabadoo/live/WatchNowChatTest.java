/*
 * Checks chat in a live TV channel's room in both directions. Ada gets a paid order for service
 * 101 in the backend, starts the app for the first time, brings the network up and opens the live
 * player on that channel, while Ben joins room "101" from a second client opened through Live. The
 * test waits until Ben sees Ada among the room's occupants, then sends one message each way;
 * stop() logs Ben out.
 */
package apli.tv.yabadoo.live;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import standin.backend.Backend;

/** The chat room of a live TV channel, under its picture in the live player. */
@RunWith(RobolectricTestRunner.class)
public class WatchNowChatTest {

    @After
    public void stop() {
        Live.hangUp();
    }

    @Test
    public void chatsInTheChannelsRoom() throws Exception {
        Journeys.chatServer();
        Backend backend = Journeys.backend();
        // Ada subscribes to Yaba News (101)
        backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("type", "service").put("is_paid", "1")
                .put("service_id", "101").put("object_name", "").put("bundle_id", ""));
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        Journeys.network();
        VideoPlayerEXOWatchNow player = host.launch(VideoPlayerEXOWatchNow.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXOWatchNow.class).putExtra("serviceid", "101"));
        // Ben joins before the app does, so his client can see Ada arrive in the room.
        MultiUserChat ben = Live.otherUser(Live.BEN, "101");
        // the player joins the channel's room once the network is up
        assertTrue(host.runUntil(() -> Live.present(ben, Journeys.ADA), Live.CHAT_WAIT));
        ListView list = player.findViewById(R.id.chat_listview);

        Live.say(ben, "What a goal");
        // The player's list fills asynchronously, so it is polled until Ben's line appears.
        assertTrue(host.runUntil(() -> Live.shows(list, "What a goal"), Journeys.WAIT));
        Journeys.onScreen(list);
        Live.send(host, player, "Indeed");
        // heard reads Ben's message queue one message at a time, each wait up to 5 s, until Ada's
        // reply is found.
        assertTrue(Live.heard(ben, "Indeed"));
    }
}
