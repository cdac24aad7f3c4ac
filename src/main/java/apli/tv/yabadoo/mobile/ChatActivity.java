/*
 * Chat screen that declares holders for a message list and its adapter, the message input, send
 * and attach buttons, top and bottom bars, login and room strings, a worker thread with a Handler,
 * and Smack XMPP connection, configuration and multi-user chat room fields. Its only lifecycle
 * work is in onCreate, which runs the superclass setup and inflates activity_chat.
 */
package apli.tv.yabadoo.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import apli.tv.yabadoo.R;

import models.ChatMessage;

import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatActivity extends AppCompatActivity
{
    ArrayList<ChatMessage> messages = new ArrayList<>();
    Bundle savedState;

    ListView messageList;
    Button sendButton;
    Button attachButton;
    EditText messageInput;

    ChatAdapter chatAdapter;

    LinearLayout topBar;
    LinearLayout bottomBar;

    String username = "";
    String password = "";
    String serverName = "";
    String roomName = "";

    Thread workerThread;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the activity, normally the main thread.
     */
    private Handler handler = new Handler();

    public static final String SERVER_HOST = "203.0.113.10";
    public static final int SERVER_PORT = 5222;

    public static final String MUC_SERVICE_NAME = "conference";


    MultiUserChat chatRoom;

    private ConnectionConfiguration                       connectionConfig;

    SharedPreferences preferences;

    String draft = "";
    XMPPConnection connection;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);



    }
}
