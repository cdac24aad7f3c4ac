/*
 * Starts station 104 playing through Radio.play, then uses Robolectric shadows to deliver what the
 * system would: audio focus changes, the headset-unplugged broadcast, connectivity changes and
 * phone call states. It checks the reaction through the status stored in preferences, the
 * play/pause button's drawable, the notification's message line and whether the service still
 * runs. Each test builds its own backend and AppHost before playing.
 */
package apli.tv.yabadoo.radio;

import static apli.tv.yabadoo.radio.Radio.image;
import static apli.tv.yabadoo.radio.Radio.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.RadioPlayerActivityNew;

/** The radio's playback service: what the system tells it while it plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class RadioServiceTest {

    @Test
    public void losingAudioFocusAndUnpluggingTheHeadsetPause() {
        Journeys.backend();
        AppHost host = new AppHost();
        RadioPlayerActivityNew radio = Radio.play(host, "104");
        ImageButton playPause = radio.findViewById(R.id.playTrigger);
        // another app takes the audio focus the service asked for
        AudioManager audio = (AudioManager) Radio.app().getSystemService(Context.AUDIO_SERVICE);
        // This is the listener from the service's own focus request; calling it directly plays the
        // system's part.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Full focus was requested, not a transient one.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(host.runUntil(() -> "PlaybackStatus_PAUSED".equals(status()), Journeys.WAIT));
        host.run(300, Journeys.WAIT);
        assertEquals(R.drawable.play, image(playPause));
        // a third app takes it from the paused radio: it stays paused
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.run(300, Journeys.WAIT);
        assertEquals("PlaybackStatus_PAUSED", status());
        assertEquals(R.drawable.play, image(playPause));
        // played again, then the headset is unplugged
        Journeys.tap(host, playPause);
        Radio.playing(host);
        // This is the broadcast the system sends when audio is about to leave the headset; the
        // status must turn PAUSED on it.
        Radio.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(host.runUntil(() -> "PlaybackStatus_PAUSED".equals(status()), Journeys.WAIT));
        host.run(300, Journeys.WAIT);
        assertEquals(R.drawable.play, image(playPause));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void losingTheNetworkPausesWithItsMessageAndItsReturnPlaysAgain() {
        Journeys.backend();
        AppHost host = new AppHost();
        RadioPlayerActivityNew radio = Radio.play(host, "104");
        assertEquals(View.GONE, message().getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) Radio.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so the same one can be restored below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network, followed by CONNECTIVITY_ACTION, tells the app it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Radio.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(500, Journeys.WAIT);
        assertEquals(R.drawable.play, image(radio.findViewById(R.id.playTrigger)));
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals(Journeys.string(R.string.connectivity_issue), message().getText().toString());
        // the network is back
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Radio.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Playback resumes with no tap; the network's return alone restarts it.
        Radio.playing(host);
        // The message may hide only after the status turns PLAYING, so it is polled.
        host.runUntil(() -> message().getVisibility() == View.GONE, Journeys.WAIT);
        assertEquals(View.GONE, message().getVisibility());
    }

    @Test
    public void aCallPausesUntilItEndsAndARefusedAudioFocusEndsTheService() {
        Journeys.backend();
        AppHost host = new AppHost();
        // Granted before Radio.play, so the permission already holds when the service starts.
        shadowOf(Radio.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RadioPlayerActivityNew radio = Radio.play(host, "104");
        TelephonyManager phone = (TelephonyManager) Radio.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must pause; returning to IDLE must resume playback without a tap.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(host.runUntil(() -> "PlaybackStatus_PAUSED".equals(status()), Journeys.WAIT));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Radio.playing(host);
        // paused, then played again while another app holds the audio focus
        ImageButton playPause = radio.findViewById(R.id.playTrigger);
        // This first tap pauses.
        Journeys.tap(host, playPause);
        AudioManager audio = (AudioManager) Radio.app().getSystemService(Context.AUDIO_SERVICE);
        // The next focus request fails, so the second tap's attempt to play is refused.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        Journeys.tap(host, playPause);
        // The refused request ends the service instead of leaving it paused.
        assertTrue(host.runUntil(() -> Radio.service(host) == null, Journeys.WAIT));
    }

    /** The message line of the radio's notification. */
    static TextView message() {
        // Expands the notification posted at the moment of each call, so it follows updates; it
        // fails on the null when no notification is posted.
        return Radio.expanded(Radio.notification()).findViewById(R.id.messageee);
    }
}
