/*
 * Supplies the Cast framework's configuration. getCastOptions builds it from the inside out: first
 * a media notification with play/pause toggle and stop-casting buttons, then media options that
 * point both the notification and the expanded controller at ExpandedControlsActivity, then the
 * outer CastOptions with saved-session resume and the reconnection service turned on.
 */
package apli.tv.yabadoo.mobile.Chromcast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        List < String > buttonActions = new ArrayList <> ();
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Indices into buttonActions for the compact notification view: 0 is the playback toggle
        // and 1 is stop casting, so both stay visible when the notification is collapsed.
        int[] compatButtonActionsIndices = new int[] {
                0,
                1
        };

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setResumeSavedSession(true)
                .setEnableReconnectionService(true)
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List < SessionProvider > getAdditionalSessionProviders(Context context) {
        // No session providers beyond the Cast one are supplied.
        return null;
    }
}
