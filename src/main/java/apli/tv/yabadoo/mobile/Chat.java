/*
 * Activity that joins an XMPP multi-user chat room through Smack and shows the room's group
 * messages in a list. onCreate builds the room name from the "serviceid" extra and a stored
 * suffix, and reads the login from the stored "msisdn". Each time a network becomes available, the
 * connectivity receiver registered in onResume clears the list and calls connectInBackground. That
 * method, on a worker thread, replaces any earlier connection, then connects, logs in, announces
 * presence, registers the message listener and joins the room before enabling the send button.
 * Smack callbacks arrive off the main thread and post list and button updates through uiHandler,
 * while connection, groupChat and messages are shared by the worker thread and the UI code.
 */
package apli.tv.yabadoo.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.ui.adapters.MessageAdapter;

import models.ChatMessage;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * The views are only usable after onCreate has run, and every listener and receiver below assumes
 * those fields are set.
 */
public class Chat extends AppCompatActivity {

    public static final String SERVER_HOST = "203.0.113.10";
    public static final int SERVER_PORT = 5222;
    public static final String CONFERENCE_SUBDOMAIN = "conference";


    LinearLayout reconnectLayout, messageBox;
    Button sendButton, reconnectButton;
    EditText messageInput;
    ListView chatListView;
    MessageAdapter messageAdapter;
    /**
     * The adapter reads this list directly, so each change must be made on the main thread and
     * followed by notifyDataSetChanged.
     */
    ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    /**
     * These start as empty strings and are filled in onCreate; roomName stays empty when the
     * launching intent has no "serviceid" extra.
     */
    String password = "", username = "", phoneNumber = "",roomName = "";
    Bundle intentExtras;
    SharedPreferences preferences;

    /**
     * It is created during field initialisation on the main thread, so it is bound to the main
     * looper, and runnables posted from Smack threads run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private ConnectionConfiguration connectionConfig;
    Thread connectThread;
    MultiUserChat groupChat;
    XMPPConnection connection;
    /**
     * Remembers which connection object already carries connectionListener, so repeated calls to
     * listenForConnectionEvents add it at most once per connection.
     */
    private XMPPConnection listenedConnection;
    private ConnectionListener connectionListener;
    String serviceId = "";

    /**
     * The identity check makes every call after the first for the same connection a no-op. Before
     * any connect both fields are null, so a send tap at that point returns here without adding a
     * listener.
     */
    public void listenForConnectionEvents()
    {
        if (connection == listenedConnection) {
            return;
        }
        listenedConnection = connection;
        connectionListener = new ConnectionListener() {

            @Override
            public void connectionClosed() {
                // On a normal close the chat views are swapped for the reconnect panel and the
                // soft keyboard is hidden, so the user cannot keep typing into a hidden box.
                reconnectLayout.setVisibility(View.VISIBLE);
                chatListView.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                messageInput.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                Log.v("addConnectionListener","1");


            }

            @Override
            public void connectionClosedOnError(final Exception e) {
                Log.v("addConnectionListener connectionClosedOnError","2  "+e.getMessage());
                // The try keeps a failure in the view or keyboard calls from escaping into the
                // Smack callback; such an error is only logged.
                try {


                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                    reconnectLayout.setVisibility(View.VISIBLE);
                    chatListView.setVisibility(View.GONE);
                    messageBox.setVisibility(View.GONE);
                }catch (Exception ex){
                    Log.v("addConnectionListener connectionClosedOnError error",""+ex.getMessage());
                }

            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.v("addConnectionListener","3");
            }

            @Override
            public void reconnectionSuccessful() {


                Log.v("addConnectionListener","4");

                // This callback comes from a Smack thread, so enabling the button is posted to the
                // main looper.
                uiHandler.post(new Runnable() {
                    public void run() {
                        sendButton.setEnabled(true);
                    }
                });

            }

            @Override
            public void reconnectionFailed(final Exception e) {

                Log.v("addConnectionListener","5");


            }


        };
        connection.addConnectionListener(connectionListener);
    }




/**
 * Network work runs on a new thread because Android rejects network calls on the main thread. Each
 * call starts another thread and overwrites connectThread, so only the latest thread can be
 * interrupted later.
 */
public void connectInBackground() {
    connectThread = new Thread(new Runnable() {
        public void run() {

            // Create a connection
            connectionConfig = new ConnectionConfiguration(preferences.getString(AppConfig.ChatHostIpKey, ""), Integer.parseInt(preferences.getString(AppConfig.ChatPortKey, "")));
            connectionConfig.setDebuggerEnabled(false);
            connectionConfig.setRosterLoadedAtLogin(false);

            // The old listener is removed before disconnecting, so closing the replaced connection
            // does not fire connectionClosed and flip the screen to the reconnect panel.
            if (connection != null) {
                connection.removeConnectionListener(connectionListener);
                connection.disconnect();
            }
            connection = new XMPPConnection(connectionConfig);
            connectionConfig.setSASLAuthenticationEnabled(false);

            connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

            try {

                if (connection != null) {

                    connection.disconnect();

                    connection.connect();

                    Log.i("XMPPChatDemoActivityyyyy 1", "[SettingsDialog] Connected to " + connection.getHost());
                } else {
                    connection.connect();
                }

                Log.i("XMPPChatDemoActivityyyyy", "[SettingsDialog] Connected to " + connection.getHost());


            } catch (XMPPException ex) {

                Log.i("XMPPChatDemoActivitys", "[SettingsDialog] Connected to " + connection.getHost());
                return;
            }

            // The close and reconnect listener is attached only once connecting has succeeded.
            listenForConnectionEvents();

            try {



                Log.v("call","0");
                // Login uses the msisdn as both user name and password, with the resource
                // "Android".
                connection.login(username, password, "Android");

                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);

                // The group-message listener is registered before joining, so messages the room
                // sends right after the join are already caught.
                listenForGroupMessages(connection);

                // The room address is roomName from onCreate, and the nickname in the room is
                // username, which is why senders show up as numbers in the list.
                groupChat = new MultiUserChat(connection, roomName);

                Log.v("call","6");
                groupChat.join(username);

                // Sending is enabled only after login and join have both returned without an
                // exception.
                uiHandler.post(new Runnable() {
                    public void run() {
                        sendButton.setEnabled(true);
                    }
                });
                Log.v("call","7");

            } catch (XMPPException e) {
                Log.e("XMPPChatDemoActivity catch", e.toString());
            }

        }
    });
    connectThread.start();
}

    /**
     * The empty catch also covers a connection that was never created, since disconnect is then
     * called on null.
     */
    @Override
    public void onBackPressed() {




        super.onBackPressed();
        try {
            connection.disconnect();
            if (connectThread != null) {
            connectThread.interrupt();
            connectThread=null;
        }
        } catch (Exception e) {
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        try {

            // Without extras or without "serviceid", roomName keeps its empty default and the
            // later MultiUserChat is built with it.
            intentExtras = this.getIntent().getExtras();
            if (intentExtras != null) {

                if (intentExtras.containsKey("serviceid")) {

                    serviceId = intentExtras.getString("serviceid");
                    // The room name is serviceId directly followed by the stored service suffix
                    // with no separator, so an id "A" and a suffix "B" give the room "AB".
                    roomName= serviceId + getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).getString(AppConfig.XmppServiceNameKey, "");
                    Log.v("Service Id Chat",""+serviceId);
                }
            }

            // This assignment comes after the roomName step, so that step fetches the preferences
            // itself.
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            // the MSISDN serves as user name and password
            username=preferences.getString("msisdn", "");
            // The password and phoneNumber are read from the same key as username, so all three
            // hold the same value.
            password=preferences.getString("msisdn", "");
            phoneNumber=preferences.getString("msisdn", "");
            setTitle("Chat");
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(myToolbar);
            myToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));

            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            reconnectLayout = (LinearLayout) findViewById(R.id.reconnect_relativelayout);
            messageBox = (LinearLayout) findViewById(R.id.msg_box);
            sendButton = (Button) findViewById(R.id.send);
            reconnectButton = (Button) findViewById(R.id.reconnect);
            messageInput = (EditText) findViewById(R.id.message);
            chatListView = (ListView) findViewById(R.id.chat_listview);


            messageAdapter = new MessageAdapter(this, messages);
            chatListView.setAdapter(messageAdapter);


            // Reconnecting acts only when a network is available and a connection object already
            // exists; before the first connect attempt the tap does nothing.
            reconnectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    if (AppDialogs.isNetworkAvailable(Chat.this)) {


                        if (connection != null) {
                            connection.disconnect();
                            reconnectLayout.setVisibility(View.GONE);
                            chatListView.setVisibility(View.VISIBLE);
                            messageBox.setVisibility(View.VISIBLE);



                            // The views are switched back before connecting, so the chat screen
                            // shows while the new connection is still being made.
                            connectInBackground();
                        }

                    }

                }
            });

            // The steps run in order: attach the connection listener, require a connection, check
            // the network, ignore empty text, require a joined room, then send. Each failed step
            // returns and leaves the typed text in place.
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.v("send.setOnClickListener","1");
                    listenForConnectionEvents();
                    if (connection != null) {

                        if (AppDialogs.isNetworkAvailable(Chat.this)) {

                            String to=roomName;
                            Log.v("tooooo",""+to);
                            String text = messageInput.getText().toString();
                            if (!text.equals("")) {

                                Message msg = new Message(to,
                                        Message.Type.groupchat);
                                msg.setBody(text);

                                // A room that is not yet joined, or a join that failed, silently
                                // drops the tap.
                                if (groupChat == null || !groupChat.isJoined()) {
                                    return;
                                }
                                try {
                                    groupChat.sendMessage(msg);
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                    return;
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.sender = username;
                                chatMessage.text = text;

                                messageAdapter.notifyDataSetChanged();
                                // The input is cleared only when sendMessage returned without an
                                // exception, so a failed send keeps the text for a retry.
                                messageInput.setText("");
                            }

                        }

                        else {
                            AppDialogs.showNoConnectionDialog( Chat.this);
                        }

                    }
                                    }
            });

        }catch (Exception e){Log.v("OnCreate Exception",""+e.getMessage()); };

    }



    /**
     * As in onBackPressed, the catch absorbs the NullPointerException raised when no connection
     * was ever made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnect from the server

        try {
            connection.disconnect();
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread=null;
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // This pairs with the registration in onResume, so each pause and resume cycle holds one
        // registration of the receiver.
        unregisterReceiver(connectivityReceiver);
        Log.v("onPause","Chat");

    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current state right
        // at registration, and every resume with a network up starts a new connectInBackground.
        registerReceiver(connectivityReceiver, intentFilter);
        Log.v("onResume","Chat");

    }

    /**
     * Registered receivers run onReceive on the main thread, so the views are changed here
     * directly without uiHandler.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        reconnectLayout.setVisibility(View.GONE);
                        chatListView.setVisibility(View.VISIBLE);
                        messageBox.setVisibility(View.VISIBLE);


                        Log.v("Wifiiii","1s");
                        // The shown messages are cleared before reconnecting, so the list restarts
                        // empty on each new connection.
                        messages.clear();
                        messageAdapter.notifyDataSetChanged();
                        connectInBackground();
                        Log.v("Wifiiii","wifiiii");
                    } else {
                        // With no active network the chat is hidden behind the reconnect panel and
                        // the keyboard is closed, in the same way as when the connection closes.
                        reconnectLayout.setVisibility(View.VISIBLE);
                        chatListView.setVisibility(View.GONE);
                        messageBox.setVisibility(View.GONE);
                        Log.v("Wifiiii","No Connection wifi");
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        Log.v("Wifiiii","No Connection wifi");
                    }
                }

            } catch (Exception e) {
                Log.v("Wifi Broadcast",e.getMessage());
            }
        }
    };




    /**
     * This also stores the given connection in the field and adds a new packet listener on every
     * call. connectInBackground calls it once on each fresh connection, after login and before the
     * join.
     */
    public void listenForGroupMessages(XMPPConnection xmpp) {
        this.connection = xmpp;
        if (xmpp != null) {
            // Create a packet filter for "groupchat" message type.
            MessageTypeFilter filter = new MessageTypeFilter(
                    Message.Type.groupchat);

            // Register a packet listener.
            xmpp.addPacketListener(new PacketListener() {

                public void processPacket(Packet packet) {

                    final Message message = (Message) packet;

                    String from = message.getFrom();
                    // A room address has the form room/nick, so "r@s/123" yields "123"; an address
                    // without a slash is used whole.
                    String[] sp = from.split("/");
                    String senderPhone = sp.length > 1 ? sp[1] : from;
                    Log.v("SenderPhone", senderPhone);
                    final  String phone = senderPhone;

                  // Only packets whose full from address equals username are skipped, because this
                  // compares the whole address and not just the nickname part.
                  if (!username.equals(from)) {

                        // Groupchat packets without a body are ignored, so only text messages
                        // reach the list.
                        if (message.getBody() != null) {

                            String fromName = StringUtils.parseBareAddress(message
                                    .getFrom());

                            final String body = message.getBody();


                            Log.i("XMPPChatDemoActivity ",
                                    " Text Recieved " + message.getBody() + " from "
                                            + fromName + " NickName: "
                                            + xmpp.getUser() + "   ");

                            // processPacket runs on a Smack thread, so the list change and the
                            // adapter refresh are posted to the main looper, with phone and body
                            // captured as final values.
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.sender = phone;
                                    chatMessage.text = body;

                                    messages.add(chatMessage);
                                    // notifyDataSetChanged is called to update the list
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }

                }

            }, filter);
        }
    }
}
