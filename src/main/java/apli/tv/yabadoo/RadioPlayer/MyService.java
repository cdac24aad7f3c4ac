/*
 * Plays an HLS radio stream through ExoPlayer inside a foreground service and controls it with
 * start intents whose action is a playback status string (PLAYING, PAUSED or STOPPED), sent from
 * the service's own notification buttons. onCreate builds the media session, the track selector
 * and the player, then draws a first notification. onStartCommand registers a call-state listener,
 * requests audio focus, checks the audio mode, re-registers the connectivity and noisy-audio
 * receivers, and then acts on the intent's action. Player callbacks, focus changes, call-state
 * changes and network changes all write the shared playbackStatus string; savePlaybackStatus
 * stores it in SharedPreferences, and EventBus or LocalBroadcastManager announce some of the
 * changes. buildNotification runs again after many of these changes and after a logo download, and
 * each run replaces notification 555 through startForeground.
 */
package apli.tv.yabadoo.RadioPlayer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.RadioPlayerActivityNew;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the ExoPlayer listener and as the focus listener for requests made with the
 * stream-based requestAudioFocus call, so player events and focus changes both update this
 * instance's fields.
 */
public class MyService extends Service implements ExoPlayer.EventListener, AudioManager.OnAudioFocusChangeListener {


    private SimpleExoPlayer player;
    /**
     * Static handle to a running service, written only by setInstance from serviceConnection after
     * a bind succeeds. It stays null until then, and the session callback's onStop dereferences
     * it.
     */
    private static MyService instance = null;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private TelephonyManager telephonyManager;
    private int spareFlag = 0;
    private String placeholderText;
    private String spareText;
    private String reserveText;
    /**
     * Last URL passed to playUrl. resumePlayback and togglePlayPause replay it. It is null until
     * the first playUrl call.
     */
    private String streamUrl;
    private WifiManager.WifiLock wifiLock;
    private AudioManager audioManager;
    private String appName;
    private NotificationManager notificationManager;
    /**
     * Holds one of the "PlaybackStatus_*" strings. onCreate sets it to IDLE, and isPlaying calls
     * equals on it, so it must be non-null before any listener asks whether the radio is playing.
     */
    private String playbackStatus;
    private String appTitle;
    private Resources resources;
    /**
     * The same selector goes to the player in onCreate and to selectLowestBitrate, so overrides
     * set there change what the player chooses.
     */
    DefaultTrackSelector trackSelector;
    private PhoneStateListener phoneStateListener;
    /**
     * onStartCommand creates the Android 12+ callback here or phoneStateListener, depending on the
     * API level, and onDestroy unregisters whichever of the two belongs to the running version.
     */
    private TelephonyCallback.CallStateListener callStateCallback;

    /** The call-state listener of Android 12 and later, which registers only as a TelephonyCallback. */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }
    private Handler handler;
    Context context;
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    SharedPreferences preferences;
    /**
     * Set when a ringing or off-hook call pauses a playing stream. When the call goes idle, only a
     * stream paused this way is restarted.
     */
    private boolean pausedByCall = false;
    /**
     * Logo bitmap from IconLoadTask, passed to buildNotification. It is null until the first
     * download finishes, and buildNotificationWithIcon resets it to null.
     */
    Bitmap albumArt = null;
    /**
     * Result of the latest focus request. onStartCommand plays only when it equals
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    int audioFocusResult;
    /**
     * False after the connectivity receiver finds no active network. While it is false,
     * buildNotification shows the connectivity message and onPlayerStateChanged skips the logo
     * download. The receiver sets it back to true only when it restarts the stream.
     */
    boolean online = true;
    /**
     * When true, the next resume calls setPlayWhenReady(true) on the source that is already
     * prepared, instead of building a new one through playUrl. Call pauses, the in-call mode
     * checks, the PAUSED action and a transient focus loss (in requestAudioFocus) set it. Each
     * resume path clears it.
     */
    boolean pausedByFocus = false;

    /**
     * Fixed id passed to startForeground, so every rebuilt notification replaces the previous one
     * instead of adding a new one.
     */
    public static final int notificationId = 555;
    /**
     * Remembers the last non-null logo given to buildNotification. A later call with a null logo
     * still shows the icon slot in the big view.
     */
    Bitmap icon = null;
    private static final String TAG = MyService.class.getSimpleName();

    private static final String foregroundChannelId = "foreground_channel_id";

    /**
     * The name and the id of the primary notification channel
     * that the notifications will be assigned too.
     */
    private final String primaryChannelId = "PRIMARY_CHANNEL_ID";
    private final String primaryChannelName = "PRIMARY";
    String lastStatus = "";

    private int spareCounter;

    private final IBinder binder = new LocalBinder();

    public MyService() {

    }


    /**
     * getService returns the enclosing service, which onServiceConnected publishes through
     * setInstance.
     */
    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    /**
     * Changed only by the serviceConnection callbacks through setBound.
     */
    private boolean bound = false;
    /**
     * Used by bindToService and unbindFromService. On connect it casts the binder to LocalBinder
     * and stores the service as the static instance. A failed cast or any other exception is
     * logged, and instance keeps its previous value.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance.
            try {
                MyService.LocalBinder binder = (MyService.LocalBinder) iBinder;
                MyService.setInstance(binder.getService());
                // Marks the service that owns this connection as bound, not the service returned
                // by the binder.
                MyService.setBound(MyService.this, true);
            } catch (Exception e) {
                Log.v("onServiceConnected", e.getMessage() + "");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyService.setBound(MyService.this, false);
        }
    };

    /**
     * Returns null until a bind has completed.
     */
    static MyService getInstance() {
        return instance;
    }

    static void setInstance(MyService newInstance) {
        instance = newInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Receives CONNECTIVITY_ACTION once onStartCommand registers it. When a network comes back
     * after an offline period, it tells local listeners to play, prepares the stored link again
     * and marks PLAYING. Repeated broadcasts while already online do nothing. When no network is
     * active, it stops the player, records offline and PAUSED, and redraws the notification.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null && info.isConnectedOrConnecting()) {
                        // The online flag means only the first connected broadcast after a
                        // disconnect restarts the stream. Later connected broadcasts fall through.
                        if (!online) {
                            Intent notify = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                            notify.putExtra("Sericve_Action", "ACTION_PLAY");
                            LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(notify);
                            playUrl(preferences.getString(AppConfig.RadioLinkKey, ""));
                            setPlaybackStatus(MyService.this, "PlaybackStatus_PLAYING");
                            // Saving comes after setPlaybackStatus because savePlaybackStatus
                            // reads the field, not an argument.
                            savePlaybackStatus();
                            online = true;
                        }
                    } else {
                        // stop() drops the loaded media instead of pausing it, so a reconnect has
                        // to go through playUrl and prepare a fresh source.
                        getPlayer(MyService.this).stop();
                        online = false;

                        setPlaybackStatus(MyService.this, "PlaybackStatus_PAUSED");
                        // Redrawing after online is cleared makes buildNotification show the
                        // connectivity message. With status PAUSED, the play button is set to send
                        // PLAYING.
                        buildNotification(readPlaybackStatus(MyService.this), albumArt);
                    }
                }
            } catch (Exception ex) {
                Log.v("Wifi Broadcast", ex.getMessage() + "");
            }
        }
    };


    /**
     * Listens for ACTION_AUDIO_BECOMING_NOISY, registered in onCreate and again on each start. It
     * pauses the player without writing playbackStatus itself.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // pausePlayback only clears playWhenReady. The player's state callback then
                // reports PAUSED once the player is READY with playWhenReady false.
                pausePlayback();
            } catch (Exception ex) {
                Log.v("onStartCommand", ex.getMessage() + "");
            }
        }
    };

    /**
     * The isHeld check keeps release from being called on a lock that is not held; a
     * reference-counted WifiLock throws when it is released more times than it was acquired.
     */
    private void releaseWifiLock() {
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * On Oreo and later it requests media-music gain with a listener that does nothing. On earlier
     * versions it abandons the focus held by this service's own listener instead.
     */
    private void updateAudioFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                AudioFocusRequest req = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(
                                new AudioManager.OnAudioFocusChangeListener() {
                                    @Override
                                    public void onAudioFocusChange(int focusChange) {

                                    }
                                })
                        .build();
                audioManager.requestAudioFocus(req);
            } else {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception ex) {
            Log.v("abandonAudioFocus", ex.getMessage() + "");
        }
    }


    /**
     * Every track change installs the lowest-bitrate override again, so each newly prepared HLS
     * source is pinned to its cheapest variant.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        selectLowestBitrate(trackSelector);
    }

    /**
     * These player callbacks are left empty; the service reacts to track changes, state changes
     * and errors only.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {


    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {

    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {

    }

    /**
     * Forces the first renderer to the track with the lowest bitrate.
     */
    public void selectLowestBitrate(DefaultTrackSelector trackSelector) {
        try {


            // Before any tracks are mapped this returns null. The exception that follows ends in
            // the catch block, which only logs.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // Only renderer 0, and only the first track group of that renderer, is examined.
            int rendererIndex = 0;
            TrackGroupArray rendererTrackGroup = mappedTrackInfo.getTrackGroups(rendererIndex);
            // The starting ceiling is one billion bits per second, so any real bitrate beats it.
            // Example: formats at 128000, 64000 and 96000 leave currentBitrate at 64000 and index
            // at 1. A format with an unknown bitrate, stored as Format.NO_VALUE (-1), would
            // compare smaller than all of them.
            int currentBitrate = 1000000000;
            int index = 0;
            for (int c = 0; c < rendererTrackGroup.get(0).length; c++) {

                // A strict less-than keeps the earlier index when two formats have the same
                // bitrate.
                if (rendererTrackGroup.get(0).getFormat(c).bitrate < currentBitrate) {
                    currentBitrate = rendererTrackGroup.get(0).getFormat(c).bitrate;
                    index = c;
                }
            }


            // FixedTrackSelection pins group 0 to the single track at index, so adaptive switching
            // for this renderer stops while the override stays in place.
            MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, index);

            // The override applies to this renderer only when its track groups equal
            // rendererTrackGroup, so a new source with different groups needs the override set
            // again, which onTracksChanged does.
            trackSelector.setSelectionOverride(rendererIndex, rendererTrackGroup, selectionOverride);

            Log.v("Radio Bitrate", currentBitrate + " " + index);
        } catch (Exception ex) {
            Log.v("Exception", ex.getMessage() + "");
        }
    }


    /**
     * Binds with BIND_AUTO_CREATE through serviceConnection. If an instance has already been
     * published, it then posts that instance's status string on the default EventBus. The instance
     * from this bind arrives later, asynchronously, in onServiceConnected.
     */
    public void bindToService() {
        try {
            Intent intent = new Intent(context, MyService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (getInstance() != null) {
                EventBus.getDefault().post(getInstance().getPlaybackStatus());
            }
        } catch (Exception ex) {
            Log.v("bind", ex.getMessage() + "");
        }
    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound; that
     * exception is caught and logged here.
     */
    public void unbindFromService() {
        try {
            context.unbindService(serviceConnection);

        } catch (Exception ex) {
            Log.v("bind", ex.getMessage() + "");
        }
    }


    /**
     * GAIN restores volume 0.8, marks PLAYING and prepares the saved stream again. LOSS always
     * marks PAUSED and pauses. LOSS_TRANSIENT does the same only while playing. CAN_DUCK lowers
     * the volume to 0.1 while playing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        try {
            Log.v("onFocusChange", "" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 0.8 is the normal level here, so a gain after a duck to 0.1 brings the
                    // volume back up.
                    player.setVolume(0.8f);
                    this.playbackStatus = "PlaybackStatus_PLAYING";
                    savePlaybackStatus();
                    // resumePlayback goes through playUrl, so it prepares a new HLS source instead
                    // of unpausing the old one. It does nothing when no URL has been played yet.
                    resumePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying()) {
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                        pausePlayback();
                    } else {
                        // Radio already paused stays paused: the other app keeps the focus.
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                        pausePlayback();
                    }
                    break;
                // A transient loss leaves pausedByFocus untouched, so a later PLAYING start still
                // decides between unpausing and preparing again based on its earlier value.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                        pausePlayback();
                    }
                    break;
                // The break sits inside the if. When the radio is not playing, control runs off
                // the end of the switch, which has no later case, so both paths end the same way.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (isPlaying()) {
                        Log.v("onFocusChange", "hhhh");
                        player.setVolume(0.1f);
                        break;
                    }
            }
        } catch (Exception ex) {
            Log.v("onAudioFocusChange", "" + ex.getMessage());
        }
    }

    /**
     * Order matters: preferences and resources must exist before the final buildNotification,
     * which reads both. audioManager must be set before onStartCommand requests focus. The player
     * must exist before any receiver or session callback can pause it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {


            // Every playback path reads the stream link, title, subtitle and logo URL from this
            // store under the AppConfig keys.
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            resources = getResources();
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            appName = getResources().getString(R.string.app_name);
            appTitle = getResources().getString(R.string.app_name);

            pausedByCall = false;

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The lock is only created here. playUrl acquires it, and the pause and stop paths
            // release it.
            createWifiLock();

            // The session takes the class's simple name as its tag. It is made active with media
            // button and transport control handling before its callback is attached.
            mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
            transportControls = mediaSession.getController().getTransportControls();
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, appName)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, appTitle).build());
            // sessionCallback sends session pause, play and stop to pausePlayback, resumePlayback
            // and stopPlayback.
            mediaSession.setCallback(sessionCallback);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // The adaptive factory lets the selector switch bitrate by measured bandwidth until
            // selectLowestBitrate replaces it with a fixed selection.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            // The listener is added right after creation, so every state change and error from
            // this player reaches this service.
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            player.addListener(this);


            // Register noisyReceiver
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

            // Starting at IDLE gives isPlaying a non-null value before the first player callback.
            playbackStatus = "PlaybackStatus_IDLE";
            // buildNotification calls startForeground, so the service is in the foreground from
            // creation, before any start intent is handled.
            buildNotification("PlaybackStatus_IDLE", albumArt);

        } catch (Exception ex) {
            Log.v("onCreate", "" + ex.getMessage());
        }
    }

    /**
     * Downloads the station logo from the RadioLogoKey preference on a background thread. On the
     * main thread it then stores the logo in albumArt and redraws the notification. The execute
     * arguments are ignored.
     */
    public class IconLoadTask extends AsyncTask<String, Void, Bitmap> {
        Context context;
        Bitmap loadedBitmap = null;

        public IconLoadTask(Context c) {
            this.context = c;
            // This assigns the outer service's preferences field, not a field of the task.
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            HttpURLConnection connection = null;
            try {

                Log.v("LOOOOOGOO", "" + preferences.getString(AppConfig.RadioLogoKey, ""));
                // An empty or malformed preference value throws MalformedURLException here, which
                // is logged, and the task returns null.
                URL url = new URL(preferences.getString(AppConfig.RadioLogoKey, ""));
                connection = (HttpURLConnection) url.openConnection();
                // LongIntervalMs is used for both the connect and the read timeout. A timeout
                // throws SocketTimeoutException, an IOException, which the second catch handles.
                connection.setConnectTimeout(AppConfig.LongIntervalMs);
                connection.setReadTimeout(AppConfig.LongIntervalMs);
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is returned like any failure.
                loadedBitmap = BitmapFactory.decodeStream(input);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                Log.v("errorr", ex.getMessage() + "");
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.v("errorr1", ex.getMessage() + "");
            } finally {
                if (connection != null) connection.disconnect();
            }

            // Null on any failure. onPostExecute then passes null on, and buildNotification keeps
            // the previous icon because it skips the logo step.
            return loadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {

                // albumArt is overwritten even with null. Status is read from the field at this
                // moment, so the redraw uses the latest status, not the one at download start.
                albumArt = bitmap;
                buildNotification(readPlaybackStatus(MyService.this), albumArt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Teardown order: release the player, remove its listener, release the wifi lock, unregister
     * the call listener, release the session, then unregister both receivers. super.onDestroy runs
     * on the normal path and again in the catch path.
     */
    @Override
    public void onDestroy() {
        try {


            player.release();

            player.removeListener(this);
            releaseWifiLock();


            if (telephonyManager != null) {
                // Android 12 and later unregister the callback; LISTEN_NONE removes the call
                // listener used before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    telephonyManager.unregisterTelephonyCallback((TelephonyCallback) callStateCallback);
                } else {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
            }

            mediaSession.release();
            // The null checks matter because the STOPPED action may already have unregistered a
            // receiver and cleared its field.
            if (noisyReceiver != null) {
                try {
                    unregisterReceiver(noisyReceiver);
                    noisyReceiver = null;
                } catch (Exception ex) {
                    Log.v("Ex unregisterRC ", ex.getMessage() + "");
                }
            }


            if (connectivityReceiver != null) {
                try {
                    unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                } catch (Exception ex) {
                    Log.v("Ex ConnectivityBR ", ex.getMessage() + "");
                }
            }
            super.onDestroy();
        } catch (Exception ex) {
            Log.v("onDestroy", "" + ex.getMessage());
            super.onDestroy();
        }
    }

    /**
     * Every player error immediately prepares the stored link again and records PLAYING, without
     * waiting for the player to reach READY.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            playUrl(preferences.getString(AppConfig.RadioLinkKey, ""));
            this.playbackStatus = "PlaybackStatus_PLAYING";
            savePlaybackStatus();
        } catch (Exception ex) {
            Log.v("onPlayerError", "" + ex.getMessage());
        }
    }

    /**
     * Maps ExoPlayer states to status strings. For example, READY with playWhenReady false becomes
     * PAUSED, and BUFFERING becomes LOADING. STATE_IDLE, which the player also enters after
     * stop(), is reported as ERROR.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
        try {


            final Handler mainHandler = new Handler(Looper.getMainLooper());

            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    playbackStatus = "PlaybackStatus_LOADING";
                    break;
                case ExoPlayer.STATE_ENDED:
                    playbackStatus = "PlaybackStatus_STOPPED";
                    break;
                case ExoPlayer.STATE_READY:
                    playbackStatus = playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED";

                    break;
                case ExoPlayer.STATE_IDLE:
                    playbackStatus = "PlaybackStatus_ERROR";
                    break;
                default:
                    playbackStatus = "PlaybackStatus_IDLE";
                    break;
            }


            lastStatus = playbackStatus;

            // While online, each PLAYING or PAUSED report starts a new logo download, so every
            // pause and resume ends in a notification redraw.
            if (playbackStatus.equals("PlaybackStatus_PLAYING") || playbackStatus.equals("PlaybackStatus_PAUSED")) {

                if (online) {
                    // The task is given the service's context field. Its work reads the outer
                    // preferences, so the context only needs to be stored.
                    new IconLoadTask(context).execute();
                }
            }
            // Subscribers receive the raw status string as a String event on the default EventBus.
            EventBus.getDefault().post(playbackStatus);
        } catch (Exception ex) {
            Log.v("onPlayerStateChanged", ex.getMessage() + "");
        }

    }

    /**
     * Each start redraws the notification, builds and registers a new call listener, handles a
     * null intent, requests focus, checks for a call already in progress and re-registers the
     * receivers, then acts on the action. Example: a PAUSED action with pausedByFocus false first
     * runs playUrl and saves PLAYING in the no-call branch; the switch then sets pausedByFocus,
     * saves PAUSED and pauses. Every exit returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // Drawing with IDLE puts the service back in the foreground on every start. Any status
            // other than PAUSED sets the play button to send PAUSED.
            buildNotification("PlaybackStatus_IDLE", albumArt);

            // Android 12 and later need a TelephonyCallback; earlier versions use
            // PhoneStateListener. Each start builds a new listener object and overwrites the
            // field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                            case TelephonyManager.CALL_STATE_RINGING:
                                // Only a playing stream is paused. Both flags are set, so the idle
                                // branch later unpauses the same prepared source.
                                if (isPlaying()) {
                                    // pauseMedia
                                    setPausedByCall(MyService.this, true);
                                    pausedByFocus = true;

                                    pausePlayback();
                                    setPlaybackStatus(MyService.this, "PlaybackStatus_PAUSED");
                                    savePlaybackStatus();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                // Resumes only streams that this listener paused. A call that
                                // begins while the radio is already paused leaves it off
                                // afterwards.
                                if (isPausedByCall(MyService.this)) {
                                    setPausedByCall(MyService.this, false);
                                    // pausedByFocus may have been cleared since the call started,
                                    // for example by a focus gain or a PLAYING start. In that case
                                    // the stream is prepared again from the stored link.
                                    if (pausedByFocus) {
                                        // resumeMedia
                                        getPlayer(MyService.this).setPlayWhenReady(true);
                                        pausedByFocus = false;
                                    } else {
                                        playUrl(preferences.getString(AppConfig.RadioLinkKey, ""));
                                    }
                                    setPlaybackStatus(MyService.this, "PlaybackStatus_PLAYING");
                                    savePlaybackStatus();
                                }
                                break;
                        }
                    }
                };
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Same call handling as the PhoneStateListener above, for the TelephonyCallback
                // interface. The two blocks must be changed together.
                callStateCallback = new CallStateCallback() {
                    public void onCallStateChanged(int state) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                            case TelephonyManager.CALL_STATE_RINGING:
                                if (isPlaying()) {
                                    // pauseMedia
                                    setPausedByCall(MyService.this, true);
                                    pausedByFocus = true;

                                    pausePlayback();

                                    setPlaybackStatus(MyService.this, "PlaybackStatus_PAUSED");
                                    savePlaybackStatus();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                if (isPausedByCall(MyService.this)) {
                                    setPausedByCall(MyService.this, false);
                                    if (pausedByFocus) {
                                        // resumeMedia
                                        getPlayer(MyService.this).setPlayWhenReady(true);
                                        pausedByFocus = false;
                                    } else {
                                        playUrl(preferences.getString(AppConfig.RadioLinkKey, ""));
                                    }
                                    setPlaybackStatus(MyService.this, "PlaybackStatus_PLAYING");
                                    savePlaybackStatus();
                                }
                                break;
                        }
                    }
                };
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later the callback is registered only when READ_PHONE_STATE is
                // granted; without it, calls do not pause the radio. Earlier versions register
                // unconditionally.
                if (ContextCompat.checkSelfPermission(MyService.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    telephonyManager.registerTelephonyCallback(getMainExecutor(), (TelephonyCallback) callStateCallback);
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // A START_STICKY service that the system recreates after killing it gets a null
            // intent. This path leaves the foreground and stops instead of resuming playback.
            if (intent == null) {
                try {
                    stopForeground(true);
                    stopSelf(); // Stop  Service
                    return START_STICKY;
                } catch (Exception ex) {
                    Log.v("Exxx", "" + ex.getMessage());
                }
            }

            // Uses the stream-based request with this service as listener, so later focus changes
            // arrive in onAudioFocusChange.
            audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                try {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int mode = audioManager.getMode();
                    // Being in a call, in VoIP communication, or ringing pauses playback and sets
                    // pausedByFocus, so a later PLAYING start unpauses the same source. Any other
                    // mode counts as no call and starts playback.
                    if (AudioManager.MODE_IN_CALL == mode) {
                        Log.v("AudioManager", "MODE_IN_CALL");
                        pausedByFocus = true;
                        pausePlayback();
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else if (AudioManager.MODE_IN_COMMUNICATION == mode) {
                        Log.v("AudioManager", "MODE_IN_COMMUNICATION");
                        pausedByFocus = true;
                        pausePlayback();
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else if (AudioManager.MODE_RINGTONE == mode) {
                        Log.v("AudioManager", "MODE_RINGTONE");
                        pausedByFocus = true;
                        pausePlayback();
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                    } else {
                        Log.v("AudioManager", "No Calls");
                        // Unpauses a source paused earlier; otherwise prepares the stored link.
                        // Either way PLAYING is saved before the action switch runs.
                        if (pausedByFocus) {
                            player.setPlayWhenReady(true);
                            pausedByFocus = false;
                        } else {
                            playUrl(preferences.getString(AppConfig.RadioLinkKey, ""));
                        }
                        this.playbackStatus = "PlaybackStatus_PLAYING";
                        savePlaybackStatus();
                    }
                } catch (Exception ex) {
                    Log.v("AudioManager Ex", "" + ex.getMessage());
                }

            } else {
                // another app doesn't give up audio focus!!
                stopPlayback();
                return START_STICKY;
            }
            // Only CONNECTIVITY_ACTION is added; the noisy receiver gets its own filter below.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


            // Each receiver is unregistered before it is registered again, so repeated starts do
            // not stack registrations. Unregistering one that is not registered throws
            // IllegalArgumentException, which is caught here, as on the first start for the
            // connectivity receiver.
            if (noisyReceiver != null) {
                try {
                    unregisterReceiver(noisyReceiver);
                } catch (Exception ex) {
                    Log.v("Ex unregisterRC ", ex.getMessage() + "");
                }
            }


            if (connectivityReceiver != null) {
                try {
                    unregisterReceiver(connectivityReceiver);
                } catch (Exception ex) {
                    Log.v("Ex ConnectivityBR ", ex.getMessage() + "");
                }
            }
            // Registration happens only after focus is granted, because a denied request returns
            // before this point.
            registerReceiver(connectivityReceiver, intentFilter);
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            String action = intent.getAction();
            switch (action) {
                // Announces ACTION_PLAY locally, saves PLAYING, then either unpauses the prepared
                // source or prepares the stored link.
                case "PlaybackStatus_PLAYING":
                    try {
                        Intent notify = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                        notify.putExtra("Sericve_Action", "ACTION_PLAY");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(notify);
                        this.playbackStatus = "PlaybackStatus_PLAYING";
                        savePlaybackStatus();
                        if (pausedByFocus) {
                            player.setPlayWhenReady(true);
                            pausedByFocus = false;
                        } else {
                            playUrl(preferences.getString(AppConfig.RadioLinkKey, ""));
                        }
                    } catch (Exception ex) {
                        Log.v("PLAYING Ex", "" + ex.getMessage());
                    }

                    break;
                // pausedByFocus is set first, so the next PLAYING start unpauses the current
                // source instead of preparing a new one.
                case "PlaybackStatus_PAUSED":
                    try {
                        pausedByFocus = true;
                        Intent notify2 = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                        notify2.putExtra("Sericve_Action", "ACTION_PAUSE");
                        this.playbackStatus = "PlaybackStatus_PAUSED";
                        savePlaybackStatus();
                        LocalBroadcastManager.getInstance(this).sendBroadcast(notify2);
                        pausePlayback();
                    } catch (Exception ex) {
                        Log.v("PAUSED Ex", "" + ex.getMessage());
                    }

                    break;
                // Unregisters both receivers and clears their fields, announces ACTION_STOP, saves
                // STOPPED, then leaves the foreground and stops. onDestroy releases the player and
                // skips the cleared receivers.
                case "PlaybackStatus_STOPPED":
                    try {
                        if (noisyReceiver != null) {
                            try {
                                unregisterReceiver(noisyReceiver);
                                noisyReceiver = null;
                            } catch (Exception ex) {
                                Log.v("Ex unregisterRC ", ex.getMessage() + "");
                            }
                        }


                        if (connectivityReceiver != null) {
                            try {
                                unregisterReceiver(connectivityReceiver);
                                connectivityReceiver = null;
                            } catch (Exception ex) {
                                Log.v("Ex ConnectivityBR ", ex.getMessage() + "");
                            }
                        }

                        Intent notify3 = new Intent("com.apli.mobile.Service.Broadcasr.Radio");
                        notify3.putExtra("Sericve_Action", "ACTION_STOP");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(notify3);
                        this.playbackStatus = "PlaybackStatus_STOPPED";
                        savePlaybackStatus();
                        stopForeground(true);
                        stopSelf(); // Stop  Service
                    } catch (Exception ex) {
                        Log.v("STOPPED Ex", "" + ex.getMessage());
                    }

                    break;

                // Any other action leaves the foreground and stops the service, after focus and
                // receivers have already been set up.
                default:
                    try {
                        stopForeground(true);
                        stopSelf(); // Stop  Service
                    } catch (Exception ex) {
                        Log.v("default Ex", "" + ex.getMessage());
                    }

                    break;
            }
        } catch (Exception ex) {
            Log.v("onStartCommand", "" + ex.getMessage());
        }
        // START_STICKY asks the system to recreate the service after it is killed; the null intent
        // that restart delivers is handled above.
        return START_STICKY;
    }

    /**
     * Builds the radio notification and also passes it to startForeground, so every call replaces
     * notification 555 and keeps the service in the foreground. status only selects the play
     * button's action. A non-null stationLogo becomes the logo.
     */
    public Notification buildNotification(String status, Bitmap stationLogo) {
        // The connectivity message is always the content text and, below Android 12, the BigText
        // body. The custom views show it only while offline.
        String message = getResources().getString(R.string.connectivity_issue);
        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        // row is the expanded view and collapsedView the collapsed one. Both come from the same
        // layout and get the same settings, except the icon slot.
        RemoteViews row = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.radio_notification_layout);

        // Title and subtitle come from preferences and are empty when the keys are missing.
        row.setTextViewText(R.id.titleeeee, preferences.getString(AppConfig.RadioTitleKey, ""));
        row.setTextViewText(R.id.messageee, preferences.getString(AppConfig.RadioSubtitleTitleKey, ""));
        row.setImageViewResource(R.id.play, androidx.mediarouter.R.drawable.ic_media_play_light);
        row.setImageViewResource(R.id.stop, androidx.mediarouter.R.drawable.ic_media_stop_light);

        RemoteViews collapsedView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.radio_notification_layout);
        collapsedView.setTextViewText(R.id.titleeeee, preferences.getString(AppConfig.RadioTitleKey, ""));
        collapsedView.setTextViewText(R.id.messageee, preferences.getString(AppConfig.RadioSubtitleTitleKey, ""));
        collapsedView.setImageViewResource(R.id.play, androidx.mediarouter.R.drawable.ic_media_play_light);
        collapsedView.setImageViewResource(R.id.stop, androidx.mediarouter.R.drawable.ic_media_stop_light);

        // Offline, the subtitle view is replaced by the message and shown. Online, the same view
        // is hidden, so the subtitle set above is not displayed.
        if (!online) {
            collapsedView.setTextViewText(R.id.messageee, message);
            row.setTextViewText(R.id.messageee, message);

            collapsedView.setViewVisibility(R.id.messageee, View.VISIBLE);
            row.setViewVisibility(R.id.messageee, View.VISIBLE);
        } else {
            collapsedView.setViewVisibility(R.id.messageee, View.GONE);
            row.setViewVisibility(R.id.messageee, View.GONE);
        }

        // The logo fills both image views, and the icon field keeps it for later calls that pass
        // null.
        if (stationLogo != null) {
            row.setImageViewBitmap(R.id.image_notification, stationLogo);
            collapsedView.setImageViewBitmap(R.id.image_notification, stationLogo);
            icon = stationLogo;
            row.setImageViewBitmap(R.id.remoteview_notification_icon, stationLogo);
            collapsedView.setImageViewBitmap(R.id.remoteview_notification_icon, icon);
        }

        // The small icon slot appears only in the expanded view. The collapsed view hides it in
        // both cases.
        if (icon != null) {
            row.setViewVisibility(R.id.remoteview_notification_icon, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
        } else {
            row.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
            collapsedView.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);
        }


        // By default a tap on play sends PAUSED to this service. Request codes 1, 2 and 3 give the
        // pause, play and stop intents separate PendingIntent slots.
        Intent playIntent = new Intent(this, MyService.class);
        playIntent.setAction("PlaybackStatus_PAUSED");
        PendingIntent pendingPlayIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require an explicit mutability flag, so these use
            // FLAG_IMMUTABLE.
            pendingPlayIntent = PendingIntent.getService(this, 1, playIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingPlayIntent = PendingIntent.getService(this, 1, playIntent, 0);
        }


        row.setOnClickPendingIntent(R.id.play, pendingPlayIntent);
        collapsedView.setOnClickPendingIntent(R.id.play, pendingPlayIntent);
        // Example: status PAUSED switches the button to send PLAYING with request code 2. Any
        // other status, such as PLAYING, IDLE or LOADING, keeps the PAUSED action.
        if (status.equals("PlaybackStatus_PAUSED")) {
            playIntent.setAction("PlaybackStatus_PLAYING");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingPlayIntent = PendingIntent.getService(this, 2, playIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingPlayIntent = PendingIntent.getService(this, 2, playIntent, 0);
            }


            row.setOnClickPendingIntent(R.id.play, pendingPlayIntent);
            collapsedView.setOnClickPendingIntent(R.id.play, pendingPlayIntent);
        }

        Intent stopIntent = new Intent(this, MyService.class);
        stopIntent.setAction("PlaybackStatus_STOPPED");
        PendingIntent pendingStopIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingStopIntent = PendingIntent.getService(this, 3, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingStopIntent = PendingIntent.getService(this, 3, stopIntent, 0);
        }


        row.setOnClickPendingIntent(R.id.stop, pendingStopIntent);
        collapsedView.setOnClickPendingIntent(R.id.stop, pendingStopIntent);

        // The icon follows the action: a button that sends PAUSED shows the pause image, and one
        // that sends PLAYING shows the play image.
        if (playIntent.getAction().equals("PlaybackStatus_PAUSED")) {
            row.setImageViewResource(R.id.play, androidx.mediarouter.R.drawable.ic_media_pause_light);
            collapsedView.setImageViewResource(R.id.play, androidx.mediarouter.R.drawable.ic_media_pause_light);
        } else if (playIntent.getAction().equals("PlaybackStatus_PLAYING")) {
            row.setImageViewResource(R.id.play, androidx.mediarouter.R.drawable.ic_media_play_light);
            collapsedView.setImageViewResource(R.id.play, androidx.mediarouter.R.drawable.ic_media_play_light);
        }

        if (pendingPlayIntent.equals("PlaybackStatus_PAUSED")) {
            Intent playIntent2 = new Intent(this, MyService.class);
            playIntent2.setAction("PlaybackStatus_PAUSED");
            PendingIntent pendingPlayIntent2 = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingPlayIntent2 = PendingIntent.getService(this, 1, playIntent2, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingPlayIntent2 = PendingIntent.getService(this, 1, playIntent2, 0);
            }


        } else if (pendingPlayIntent.equals("PlaybackStatus_PLAYING")) {
            playIntent.setAction("PlaybackStatus_PLAYING");
            PendingIntent pendingPlayIntent2 = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingPlayIntent2 = PendingIntent.getService(this, 2, playIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingPlayIntent2 = PendingIntent.getService(this, 2, playIntent, 0);
            }


            row.setOnClickPendingIntent(R.id.play, pendingPlayIntent2);
            collapsedView.setOnClickPendingIntent(R.id.play, pendingPlayIntent2);
        }

        if (pendingStopIntent.equals("PlaybackStatus_STOPPED")) {
            Intent stopIntent2 = new Intent(this, MyService.class);
            stopIntent2.setAction("PlaybackStatus_STOPPED");
            PendingIntent pendingStopIntent2 = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingStopIntent2 = PendingIntent.getService(this, 3, stopIntent2, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingStopIntent2 = PendingIntent.getService(this, 3, stopIntent2, 0);
            }

            row.setOnClickPendingIntent(R.id.stop, pendingStopIntent2);
            collapsedView.setOnClickPendingIntent(R.id.stop, pendingStopIntent2);
        }


        // A tap on the notification body opens RadioPlayerActivityNew as a launcher entry.
        // NEW_TASK is needed because the activity is started from a service context.
        Intent intent = new Intent(this, RadioPlayerActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 on 12 and later uses FLAG_UPDATE_CURRENT so the stored intent is
            // refreshed on every build.
            pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(this, 0, intent, 0);
        }

        // Creating a channel that already exists is allowed and does not change its importance, so
        // this runs on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create a low-importance channel
            NotificationChannel lowChannel = null;
            lowChannel = new NotificationChannel(primaryChannelId, primaryChannelName, NotificationManager.IMPORTANCE_LOW);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            lowChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(lowChannel);
        }


        // The custom views override the title and text in the expanded and collapsed layouts.
        // Auto-cancel removes the notification when its body is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, primaryChannelId)
                .setSmallIcon(R.drawable.radio_notification_badg)
                .setContentTitle(preferences.getString(AppConfig.RadioTitleKey, ""))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setCustomContentView(collapsedView) //collapsed View of the Notification
                .setCustomBigContentView(row);       //Big Notification
        // On Android 12 and later, DecoratedCustomViewStyle wraps the custom views in the system
        // frame. Earlier versions use BigTextStyle with the connectivity message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        // Reusing notificationId replaces the posted notification. The returned Notification is a
        // second build of the same builder, not the one posted; every caller in this class ignores
        // it.
        startForeground(notificationId, builder.build());


        return builder.build();
    }

    /**
     * Clearing playWhenReady keeps the prepared source and its buffer, so setPlayWhenReady(true)
     * can resume it. The wifi lock is released while paused. Callers set playbackStatus
     * themselves.
     */
    public void pausePlayback() {
        try {

            player.setPlayWhenReady(false);
            releaseWifiLock();
        } catch (Exception ex) {
            Log.v("resume", "" + ex.getMessage());
        }
    }


    /**
     * Acquires the wifi lock once, builds a data source with a package-name user agent, wraps the
     * URL as an HLS source, then prepares and starts it. The URL must point to an HLS playlist,
     * because no other source type is built.
     */
    public void playUrl(String url) {
        try {
            this.streamUrl = url;
            if (wifiLock != null) {
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            }
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                    Util.getUserAgent(getApplicationContext(), getPackageName()));


            HlsMediaSource source = null;
            try {
                // The two nulls are the event handler and listener, so source loading events are
                // not reported to this service.
                source = new HlsMediaSource(Uri.parse(url), mediaDataSourceFactory, null, null);
            } catch (Exception ex) {
                Log.v("Ex", "not supported format");
            }


            // Preparing replaces whatever source was loaded. onTracksChanged then pins the new
            // source to its lowest bitrate.
            player.prepare(source);
            player.setPlayWhenReady(true);


        } catch (Exception ex) {
            Log.v("play", "" + ex.getMessage());
        }
    }

    /**
     * For the same URL it toggles: it pauses when playing and prepares again when not. For a
     * different URL it pauses a playing stream and plays the new one. Example: streamUrl "a" while
     * playing, remoteUrl "a" pauses; remoteUrl "b" plays b. isPlaying reads the status that
     * onPlayerStateChanged updates.
     */
    public void togglePlayPause(String remoteUrl) {
        try {
            if (streamUrl != null) {
                if (streamUrl.equals(remoteUrl)) {
                    if (!isPlaying()) {

                        playUrl(streamUrl);
                    } else {

                        pausePlayback();
                    }
                    return;
                }
            }
            if (isPlaying()) {
                pausePlayback();
            }

            playUrl(remoteUrl);
        } catch (Exception ex) {
            Log.v("playOrPause", "" + ex.getMessage());
        }
    }


    /**
     * The player is not recreated after release, and a released ExoPlayer cannot be prepared
     * again.
     */
    public void releasePlayer() {
        pausePlayback();
        if (player != null) {
            player.release();
        }
    }


    /**
     * On Oreo and later its listener handles only two cases: a transient loss sets pausedByFocus
     * and pauses, and a gain clears it and prepares the stream again. Full loss and ducking are
     * ignored there. Earlier versions use this service as the listener.
     */
    public void requestAudioFocus() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                AudioFocusRequest req = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {

                                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                    pausedByFocus = true;
                                    player.setPlayWhenReady(false);
                                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                                    pausedByFocus = false;
                                    resumePlayback();
                                }
                            }
                        }).build();
                audioFocusResult = audioManager.requestAudioFocus(req);
            } else {
                audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

        } catch (Exception ex) {
            Log.v("requestAudioFocus", "" + ex.getMessage());
        }
    }

    /**
     * Prepares the stream again from streamUrl and does nothing if nothing has been played yet.
     */
    public void resumePlayback() {
        try {
            if (streamUrl != null) {
                playUrl(streamUrl);
            }
        } catch (Exception ex) {
            Log.v("resume", "" + ex.getMessage());
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public void savePlaybackStatus() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConfig.RadioPlayerStatusKey, playbackStatus);
        editor.apply();
    }

    /**
     * Records the status, clears albumArt and starts a logo download, which redraws the
     * notification when it finishes. It returns the caller's builder built unchanged.
     */
    public Notification buildNotificationWithIcon(final Context context, String status, final NotificationCompat.Builder builder) {
        try {
            this.lastStatus = status;
            albumArt = null;
            new IconLoadTask(context).execute();
        } catch (Exception ex) {
            Log.v("Notification Ex", "" + ex.getMessage());
        }

        return builder.build();
    }

    /**
     * stop() unloads the media, stopForeground(true) removes the notification, and stopSelf leads
     * to onDestroy, which releases the player.
     */
    public void stopPlayback() {
        try {
            player.stop();
            stopForeground(true);
            releaseWifiLock();
            stopSelf();
        } catch (Exception ex) {
            Log.v("resume", "" + ex.getMessage());
        }
    }

    /**
     * Builds the agent from the class name; playUrl builds its own from the package name instead.
     */
    private String getUserAgent() {
        return Util.getUserAgent(this, getClass().getSimpleName());
    }

    /**
     * WifiLocks are reference-counted by default; playUrl's isHeld check keeps the count at one,
     * so one release frees the lock.
     */
    public void createWifiLock() {
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");
    }


    /**
     * {@link MediaButtonReceiver} that logs instead of throwing {@link IllegalStateException}.
     */
    public class SafeMediaButtonReceiver extends MediaButtonReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                super.onReceive(context, intent);
            } catch (IllegalStateException ex) {
                Log.d(getClass().getName(), ex.getMessage());
            }
        }
    }

    /**
     * Sends session pause, play and stop to pausePlayback, resumePlayback and stopPlayback. None
     * of them writes playbackStatus directly.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPause() {
            super.onPause();
            try {

                pausePlayback();

            } catch (Exception ex) {
                Log.v("onPause Service", "" + ex.getMessage());
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            try {

                resumePlayback();
            } catch (Exception ex) {
                Log.v("onPlay Service", "" + ex.getMessage());
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            try {
                stopPlayback();
                MyService.getInstance().stopForeground(true);
            } catch (Exception ex) {
                Log.v("onStop Service", "" + ex.getMessage());
            }
        }
    };

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public String getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Only the exact PLAYING string counts, so LOADING and PAUSED are both treated as not playing.
     * A call that rings during buffering does not pause the stream.
     */
    public boolean isPlaying() {
        return playbackStatus.equals("PlaybackStatus_PLAYING");
    }

    /**
     * These static accessors take the service as an argument. The anonymous listeners above call
     * them with MyService.this.
     */
    static SimpleExoPlayer getPlayer(MyService service) {
        return service.player;
    }

    static boolean isPausedByCall(MyService service) {
        return service.pausedByCall;
    }

    static String readPlaybackStatus(MyService service) {
        return service.playbackStatus;
    }

    static void setPausedByCall(MyService service, boolean pausedByCall) {
        service.pausedByCall = pausedByCall;
    }

    static void setBound(MyService service, boolean bound) {
        service.bound = bound;
    }

    /**
     * Does not persist the value; callers follow it with savePlaybackStatus.
     */
    static void setPlaybackStatus(MyService service, String value) {
        service.playbackStatus = value;
    }
}
