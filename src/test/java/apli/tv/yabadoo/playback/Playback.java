package apli.tv.yabadoo.playback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.Journeys;
import standin.backend.Backend;

/** What the playback tests share: the player a screen shows, and a user's entitlements in the stand-in. */
final class Playback {
    private Playback() {
    }

    /** The player attached to a player screen's view (null while none is built). */
    static SimpleExoPlayer player(Activity screen) {
        return ((SimpleExoPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    static int state(Activity screen) {
        SimpleExoPlayer player = player(screen);
        return player == null ? 0 : player.getPlaybackState();
    }

    /** Ada owns this video (a paid order of it, as a purchase while paid leaves). */
    static void ownsVideo(Backend backend, String serviceId, String videoId) {
        try {
            backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("type", "video").put("is_paid", "1")
                    .put("service_id", serviceId).put("object_name", videoId).put("bundle_id", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ada owns this service (a paid subscription). */
    static void ownsService(Backend backend, String serviceId) {
        try {
            backend.user(Journeys.ADA).getJSONArray("orders").put(new JSONObject().put("type", "service").put("is_paid", "1")
                    .put("service_id", serviceId).put("object_name", "").put("bundle_id", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bookmark the stand-in keeps for Ada (ms), or null. */
    static Long bookmark(Backend backend, String serviceId, String videoId) {
        try {
            JSONObject mark = backend.user(Journeys.ADA).getJSONObject("bookmarks").optJSONObject(serviceId + "/" + videoId);
            return mark == null ? null : mark.getLong("bookmark");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void bookmark(Backend backend, String serviceId, String videoId, long positionMs) {
        try {
            backend.user(Journeys.ADA).getJSONObject("bookmarks").put(serviceId + "/" + videoId,
                    new JSONObject().put("bookmark", positionMs).put("at", System.nanoTime()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user's tap on a view (a touch down and up in place), then lets the app act on it. */
    static void touch(AppHost host, View view) {
        Journeys.onScreen(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 20, 20, 0));
        host.run(300, Journeys.WAIT);
    }

    static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The newest dialog still showing, or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
