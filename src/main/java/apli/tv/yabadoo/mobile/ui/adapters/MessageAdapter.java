/*
 * Turns a list of chat messages into rows of one layout, each row holding a sent panel and a
 * received panel of which only one is shown. getView reuses a recycled row when given one. It
 * picks the panel by comparing the message's sender with the "msisdn" in the app preferences. The
 * list is held by reference, so changes the caller makes to it show once the adapter is told its
 * data changed.
 */
package apli.tv.yabadoo.mobile.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;

import models.ChatMessage;

import java.util.ArrayList;

/**
 * Chat room list: a message whose sender is the stored "msisdn" shows on the sent side, any other
 * on the received side.
 */
public class MessageAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ChatMessage> messages;

    public MessageAdapter(Activity activity, ArrayList<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted above a row.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_chat_row, parent, false);
        }
        ChatMessage message = messages.get(position);
        // The preferences are read for every row. With no msisdn stored, the default "" matches
        // only a sender of "", and a null sender always counts as received.
        boolean sent = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE)
                .getString("msisdn", "").equals(message.sender);
        // Both panels are set each time because a recycled row keeps the visibility left by the
        // message it showed before.
        convertView.findViewById(R.id.linearlayout_sent).setVisibility(sent ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.linearlayout_recieved).setVisibility(sent ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(sent ? R.id.msg_sent : R.id.msg_recieved)).setText(message.text);
        return convertView;
    }
}
