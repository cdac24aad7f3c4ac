package apli.tv.yabadoo.live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import standin.backend.ChatServer;

/** What the live-event and chat tests share: the channels tab's live strip, list texts, another user's chat client. */
final class Live {
    /** Ben, the other user of the stand-in's seed data (his event is "501", Ada's is "ada"). */
    static final String BEN = "237650000002";
    /** How long the app waits after the network comes up before it joins a chat room (30 s of the looper's clock). */
    static final long CHAT_WAIT = 60000;

    private static final List<XMPPConnection> others = new ArrayList<>();

    private Live() {
    }

    /** Logs the other users' chat clients out. */
    static void hangUp() {
        for (XMPPConnection connection : others) {
            connection.disconnect();
        }
        others.clear();
    }

    /** The row of the channels tab's live strip that shows this title, laid out as on a phone. */
    static View stripRow(AppHost host, Activity main, String title) {
        RecyclerView strip = main.findViewById(R.id.eventrecyclerview);
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            host.run(100, 2000);
            strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 1080, 300);
            RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(title)) {
                return row.itemView;
            }
        }
        throw new AssertionError("no \"" + title + "\" in the live strip");
    }

    /** Every text shown in a view tree. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of each row a list shows, row by row. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /** Whether some row of the list shows this text. */
    static boolean shows(ListView list, String text) {
        for (List<String> row : rows(list)) {
            if (row.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Another user's phone in a room of the chat server, logged in as the app logs in (number as name and password). */
    static MultiUserChat otherUser(String number, String room) throws XMPPException {
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(ChatServer.HOST, ChatServer.port()));
        connection.connect();
        connection.login(number, number, "test");
        others.add(connection);
        MultiUserChat chat = new MultiUserChat(connection, room + "@" + ChatServer.CONFERENCE);
        chat.join(number);
        return chat;
    }

    static void say(MultiUserChat chat, String text) throws XMPPException {
        Message message = chat.createMessage();
        message.setBody(text);
        chat.sendMessage(message);
    }

    /** Whether the user with this number is in the room the other user's client is in. */
    static boolean present(MultiUserChat chat, String number) {
        for (Iterator<String> occupants = chat.getOccupants(); occupants.hasNext(); ) {
            if (occupants.next().endsWith("/" + number)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the other user's client receives this text in the room (within a few seconds). */
    static boolean heard(MultiUserChat chat, String text) {
        for (Message message = chat.nextMessage(5000); message != null; message = chat.nextMessage(5000)) {
            if (text.equals(message.getBody())) {
                return true;
            }
        }
        return false;
    }

    /** Types the text into a screen's chat box and taps send. */
    static void send(AppHost host, Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.message)).setText(text);
        Journeys.tap(host, screen.findViewById(R.id.send));
    }
}
