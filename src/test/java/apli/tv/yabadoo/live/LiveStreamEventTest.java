/*
 * Tests going live from the channels tab against the backend and chat server that start() brings
 * up before each test. goLive() grants the camera, audio and media permissions, logs Ada in,
 * brings the network up and taps the strip's go-live row, then returns the LiveStreamEventActivity
 * that opens; two of the three tests start from it. The publish test follows one broadcast through
 * its start, a viewer, chat in both directions and the stop confirmation. Ben's chat client is
 * opened through Live, and stop() logs it out after each test.
 */
package apli.tv.yabadoo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seu.magicfilter.utils.MagicFilterType;

import net.ossrs.yasea.SrsCameraView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.LiveStreamEventActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import standin.backend.Backend;

/** Going live from the channels tab: the permission request, publishing through the camera, its chat and viewers, filters. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamEventTest {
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
        // Live keeps other users' connections in a static list, so without this a client would
        // stay connected into the next test.
        Live.hangUp();
    }

    /** Ada taps "Go live" in the live strip; the device has a camera and she has let the app use it. */
    private LiveStreamEventActivity goLive() {
        // Granted before the app starts, so no runtime permission prompt stands between the tap
        // and the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = Journeys.returningUser(host);
        // From here Live.CHAT_WAIT counts until the app joins its chat room.
        Journeys.network();
        // stripRow scrolls the strip and lays it out until a row shows the localized go-live
        // label.
        Journeys.tap(host, Live.stripRow(host, main, main.getString(R.string.go_live)));
        return host.runUntil(LiveStreamEventActivity.class, Journeys.WAIT);
    }

    @Test
    public void asksForPermissionToGoLive() throws Exception {
        // a new user may not go live yet: the strip's "Go live" asks the operator for it
        MainActivity main = Journeys.firstRun(host, "237650000077");
        Journeys.tap(host, Live.stripRow(host, main, main.getString(R.string.go_live)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The whole view tree of the dialog is searched for the message text, since the text
        // view's id is not used here.
        assertTrue(Live.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.dialog_go_live_message)));
        Journeys.tap(host, dialog.findViewById(R.id.dialog_ok));
        JSONArray requests = backend.user("237650000077").getJSONArray("go_live_requests");
        // One request, filed under this user's own record and carrying this user's number.
        assertEquals(1, requests.length());
        assertEquals("237650000077", requests.getJSONObject(0).getString("msisdn"));
        // Asking does not open the live screen; the user stays on MainActivity.
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void publishesWithItsChatAndViewers() throws Exception {
        LiveStreamEventActivity live = goLive();
        Journeys.tap(host, live.findViewById(R.id.publish));
        // the publisher (yasea's stand-in) connects to the operator's RTMP address for Ada
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_icon).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.stop_publish).getVisibility());
        // The address ends in Ada's event name, "ada", and is read back from the app's
        // preferences, where publishing stores it.
        assertEquals("rtmp://127.0.0.1/live/ada", live.getSharedPreferences(AppConfig.PreferencesName, 0).getString("rtmpUrl", ""));

        // Ben watches: the count and the viewers sheet show him
        TextView count = live.findViewById(R.id.number_of_viewers_textview);
        // Polled, because the viewer count is updated asynchronously once Ben is watching.
        assertTrue(host.runUntil(() -> count.getText().toString().equals("1"), Journeys.WAIT));
        Journeys.tap(host, live.findViewById(R.id.viewer_count_relativelayout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Live.shows builds each row of the sheet's list through its adapter and looks for Ben's
        // name.
        assertTrue(Live.shows(sheet.findViewById(R.id.bottom_report_sheet_listview), "Ben"));
        sheet.dismiss();

        // the chat of Ada's own room: what viewers say and what she answers
        assertTrue(host.runUntil(() -> live.findViewById(R.id.chat_icon).getVisibility() == View.VISIBLE, Live.CHAT_WAIT));
        Journeys.tap(host, live.findViewById(R.id.chat_icon));
        ListView list = live.findViewById(R.id.chat_listview);
        // Ben joins the room named after Ada's event once the app is already in it.
        MultiUserChat ben = Live.otherUser(Live.BEN, "ada");
        Live.say(ben, "Hello Ada");
        // Incoming messages reach the list asynchronously, so the list is polled.
        assertTrue(host.runUntil(() -> Live.shows(list, "Hello Ada"), Journeys.WAIT));
        Live.send(host, live, "Hi Ben");
        // heard waits up to 5 s for each next message in Ben's queue until the reply turns up.
        assertTrue(Live.heard(ben, "Hi Ben"));

        // ending: the confirmation, then the preview without the live controls
        Journeys.tap(host, live.findViewById(R.id.chat_icon));
        Journeys.tap(host, live.findViewById(R.id.stop_publish));
        // The broadcast stops only after the confirmation dialog's button is tapped.
        Journeys.tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        assertEquals(View.VISIBLE, live.findViewById(R.id.publish).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.live_icon).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.chat_icon).getVisibility());
    }

    @Test
    public void appliesTheCameraFilterPicked() {
        LiveStreamEventActivity live = goLive();
        RecyclerView filters = live.findViewById(R.id.filter_linearlayout);
        // The Sakura filter sits at adapter position 4; the text check below confirms it.
        filters.scrollToPosition(4);
        host.run(100, 2000);
        filters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Scrolling, running the looper, then measuring and laying out at 1080×300 binds the row
        // at position 4; without the layout findViewHolderForAdapterPosition returns null.
        filters.layout(0, 0, 1080, 300);
        View sakura = filters.findViewHolderForAdapterPosition(4).itemView;
        assertTrue(Live.texts(sakura).contains("Sakura"));
        Journeys.tap(host, sakura);
        SrsCameraView camera = live.findViewById(R.id.glsurfaceview_camera);
        assertEquals(MagicFilterType.SAKURA, camera.getFilter());
        // The row is looked up again, as the selection may rebind its view holder; the selected
        // state marks the filter that was picked.
        assertTrue(filters.findViewHolderForAdapterPosition(4).itemView.isSelected());
    }
}
