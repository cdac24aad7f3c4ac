package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeDetector;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

/**
 * Full-screen ExoPlayer screen for a full title or a timed preview, with Cast, swipe, battery and
 * track-selection handling.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener
		,SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener,
		SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface  {
	String accountId = "";
	String alternateKey = "";
	Bundle extras;
	boolean finishOnEnd = false;
	String amount = "";
	String phoneNumber = "";
	Button actionButton;
	ImageView batteryIcon;

	SimpleExoPlayerView playerView;
	LinearLayout bottomBar;
	boolean castActive = false;
	PowerManager powerManager;
	long previewDurationMs;
	SwipeDetector swipeDetector;

	TextView rateText;
	TextView titleText;
	LinearLayout errorLayout;

	LinearLayout controlsLayout;
	AnimationDrawable loadingAnimation;
	ImageView bufferingIndicator;
	ImageView ccSettingsButton;
	ImageView wifiIcon;

	private Handler handler;
	MediaRouteButton castButton;
	private DataSource.Factory dataSourceFactory;
	private DefaultTrackSelector trackSelector;
	private TrackSelectionDialog playerHelper;
	TextView debugText;
	private boolean isPaused;
	private boolean playbackFailed;
	private int retryCount;
	ArrayList<VideoItem> playlist;
	/**
	 * Static, so every instance and every CookieHandler user shares one cookie store.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	long previewRemainingMs;
	AlertDialog dialog;
	AlertDialog errorDialog;
	CountDownTimer hideTimer;
	String defaultTitle = "";

	SimpleExoPlayer player;

	String appLanguage;
	String fromBundle = "";

	SharedPreferences prefs;
	SharedPreferences appPrefs;

	boolean released = false;
	boolean isLoading = false;
	ImageView playButton;
	ImageView hdBadge;
	ServiceItem contentItem;
	ArrayList<ServicePrice> cachedEntries;
	CountDownTimer idleTimer;
	boolean controllerHidden = false;
	boolean skipDisabled = false;
	String savedToken;
	Uri mediaUri;
	String serviceId = "";
	String userId = "";
	RelativeLayout skipPreviewLayout;
	String previewDuration = "";
	TextView countdownText;
	FrameLayout countdownLayout;
	CountDownTimer countdownTimer;
	String castId = "";
	int playServicesStatus;
	long idleElapsedMs = 0;
	String videoTitle;
	String contentTitle;
	String videoId = "";
	int errorCount = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_exo);
		prefs = getSharedPreferences(PreferenceKeys.PreferencesName, 0);
		appPrefs = getSharedPreferences(PreferenceKeys.PreferencesName, 0);
		String language = prefs.getString(PreferenceKeys.LanguagesKey, "");
		setAppLocale(language);
		VideoPlayerEXOWatchSeries.isStreamFlagT = false;
		VideoPlayerEXOWatchSeries.isStreamFlagQ = false;
		VideoPlayerEXOWatchSeries.isStreamFlagS = false;
		VideoPlayerEXOWatchSeries.isStreamFlagR = false;

		// Stops MyService before any video starts so its playback does not overlap this player.
		Intent intent = new Intent(VideoPlayerEXOActivity.this, MyService.class);
		intent.setAction("PlaybackStatus_STOPPED");
		stopService(intent);
		String testnumber = prefs.getString(PreferenceKeys.IsTestKey, "");
		// The secure flag blocks screenshots and screen capture. It is set only when the stored
		// value is exactly "0"; a missing key reads as "" and leaves capture allowed.
		if (testnumber.equals("0")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		savedToken = prefs.getString(PreferenceKeys.VodPackagesName, "");
		//retrieve general data that will be used throughout this screen
		videoTitle = prefs.getString(PreferenceKeys.OperatorNameKey, "");
		contentTitle = prefs.getString(PreferenceKeys.CountryNameKey, "");
		accountId = ChannelUtils.getCurrencyName(VideoPlayerEXOActivity.this, contentTitle, videoTitle);
		amount = ChannelUtils.getMobileMoneyName(VideoPlayerEXOActivity.this, contentTitle, videoTitle);
		phoneNumber = ChannelUtils.getSupportNumber(VideoPlayerEXOActivity.this, contentTitle, videoTitle);
		VideoPlayerEXOWatchNow.castingStatus = "0";
		dataSourceFactory = createDataSourceFactory(true);

		isPaused = true;
		handler = new Handler();

		// Needs to be set globally so all usages of java.net.CookieHandler
		// share the same cookies.
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		extras = getIntent().getExtras();

		if (extras.containsKey("ParentServiceID")) {
			alternateKey = extras.getString("ParentServiceID");
			Log.v("ParentServiceID", alternateKey + "");
		}
		if (extras.containsKey("from_bundle")) {
			fromBundle = extras.getString("from_bundle");
		}
		if (extras.containsKey("serviceid")) {
			serviceId = extras.getString("serviceid");
		}
		if (extras.containsKey("videoid")) {
			videoId = extras.getString("videoid");
		}
		if (extras.containsKey("videoname")) {
			defaultTitle = extras.getString("videoname");
		}
		if (extras.containsKey("isTrailer")) {
			// Only the key's presence matters; its value is never read.
			finishOnEnd = true;
		}
		if (extras.containsKey("pkg_usr_id_fk")) {
			userId = extras.getString("pkg_usr_id_fk");
		}
		if (extras != null){
			if (extras.containsKey("preview_url")){
				castId = extras.getString("preview_url");
			}

		}
		if (extras != null){
			if (extras.containsKey("preview_duration")){
				previewDuration = extras.getString("preview_duration");
			}

		}

		final PriceDatabase database = new PriceDatabase(VideoPlayerEXOActivity.this);
		// The database is open only for this single load. An absent serviceid loads entries for
		// "".
		database.open();
		cachedEntries = database.loadEntries(serviceId);
		database.close();

		bottomBar = (LinearLayout) this.findViewById(R.id.controls_root);

		hdBadge = (ImageView) this.findViewById(R.id.imageViewHD);
		playButton = (ImageView) this.findViewById(R.id.imageViewSD);
		debugText = (TextView) findViewById(R.id.debug_text_view);
		playerView = (SimpleExoPlayerView) this.findViewById(R.id.player_view);
		playerView.ForwardNext = this;

		controlsLayout = (LinearLayout) this.findViewById(R.id.upsidemenu);
		ccSettingsButton = (ImageView) this.findViewById(R.id.cc_settings);
		wifiIcon = (ImageView) this.findViewById(R.id.wifi);
		bufferingIndicator = (ImageView) findViewById(R.id.executing);

		errorLayout = (LinearLayout) findViewById(R.id.title_rate_linearlayout);
		titleText = (TextView) findViewById(R.id.title);
		rateText = (TextView) findViewById(R.id.rate);

		skipPreviewLayout = (RelativeLayout) findViewById(R.id.skip_preview_channel);
		countdownLayout = (FrameLayout) findViewById(R.id.preview_framelayout);
		countdownLayout.setVisibility(View.GONE);
		countdownText = (TextView) findViewById(R.id.duration_preview_channel_text);
		skipPreviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zeroing the remaining preview time before savePosition and prepareSource makes
				// the skip end the preview.
				previewRemainingMs = 0;
				savePosition();
				prepareSource(VideoPlayerEXOActivity.this);
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				bufferingIndicator.setVisibility(View.GONE);
				countdownLayout.setVisibility(View.GONE);
				// Skipping still cancels the countdown and hides the overlay; skipDisabled only
				// stops the controls from being shown.
				if (skipDisabled) return;
				setControlsShown(true);
			}
		});

		if (!castId.equals("")) {
			countdownLayout.setVisibility(View.VISIBLE);
			// A non-empty preview_url needs a numeric preview_duration: an absent extra leaves it
			// "", and parseFloat throws on that or any non-numeric text. The value is cut toward
			// zero, so "1500.9" becomes 1500.
			previewDurationMs = (long) Float.parseFloat(previewDuration);
			startCountdown(previewDurationMs);

		} else if (castId.equals("")) {
			countdownLayout.setVisibility(View.GONE);
		}

		ccSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTrackSelectionDialog();
			}
		});

		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
			BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
			BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
			BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
			BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
			BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
			BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

			// 14 frames at 200 ms give one 2.8 s loop, repeated because setOneShot is false.
			loadingAnimation = new AnimationDrawable();
			loadingAnimation.addFrame(frame1, 200);
			loadingAnimation.addFrame(frame2, 200);
			loadingAnimation.addFrame(frame3, 200);
			loadingAnimation.addFrame(frame4, 200);
			loadingAnimation.addFrame(frame5, 200);
			loadingAnimation.addFrame(frame6, 200);
			loadingAnimation.addFrame(frame7, 200);
			loadingAnimation.addFrame(frame8, 200);
			loadingAnimation.addFrame(frame9, 200);
			loadingAnimation.addFrame(frame10, 200);
			loadingAnimation.addFrame(frame11, 200);
			loadingAnimation.addFrame(frame12, 200);
			loadingAnimation.addFrame(frame13, 200);
			loadingAnimation.addFrame(frame14, 200);
			loadingAnimation.setOneShot(false);
			bufferingIndicator.setBackground(loadingAnimation);
			loadingAnimation.start();
		} catch (Exception ex) {
			Log.e("Error: Anim", ex.getMessage());
		}
		// The animation keeps running while hidden, so showing the indicator later needs no
		// restart.
		bufferingIndicator.setVisibility(View.GONE);

		swipeDetector = new SwipeDetector(VideoPlayerEXOActivity.this);

		playerView.setControllerVisibilityListener(this);
		// A non-positive timeout keeps the controller up until it is hidden explicitly, so its
		// visibility follows controllerHidden in the touch listener rather than a timer.
		playerView.setControllerShowTimeoutMs(-1);
		playerView.requestFocus();

		playerView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				swipeDetector.onTouch(v, event);
				if (!controllerHidden) {
					playerView.showController();
				} else {
					playerView.hideController();
				}
				// Consumes every touch so the view's own tap handling never runs; the swipe
				// detector still sees each event first.
				return true;
			}
		});

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		batteryIcon = (ImageView) this.findViewById(R.id.battery);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state at
		// once. It is unregistered in onDestroy.
		registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			try {
				castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
				castButton.setVisibility(View.VISIBLE);
				CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).addCastStateListener(this);
				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().addSessionManagerListener(
						this);
			} catch (Exception ex) {
				// Marks Cast as unavailable so onDestroy does not try to remove listeners that
				// were never added.
				playServicesStatus = -1;
			}
		}

		// Offline, nothing is loaded. A full title fetches its link in the background and starts
		// the watch timer. A preview plays preview_url directly.
		if (!ChannelUtils.isNetworkAvailable(VideoPlayerEXOActivity.this)) {
			ChannelUtils.showWifiConnectionDialog(VideoPlayerEXOActivity.this);
		} else if (castId.equals("")) {
			new ContentLinkTask().execute("");
			startWatchTimer();
		} else if (!castId.equals("")) {
			mediaUri = Uri.parse(castId);
			initializePlayer();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy", "onDestroy");
		try {
			// Removes the Cast listeners only under the same status check that added them in
			// onCreate.
			if (playServicesStatus == ConnectionResult.SUCCESS) {

				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).removeCastStateListener(this);
				CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().removeSessionManagerListener(this);
			}
			unregisterReceiver(this.batteryReceiver);
		} catch (Exception ex) {
			Log.e("UnRegister Ex", "> " + ex.getMessage());
		}
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The old player is released and the new intent stored, so getIntent returns the latest
		// one.
		releasePlayer();
		isPaused = true;
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("onPause", "onPause");
		// Open dialogs are closed so none stays attached to a window that is going to the
		// background.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}

		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}

		if (TrackSelectionDialog.dialog != null
				&& TrackSelectionDialog.dialog.isShowing()) {
			TrackSelectionDialog.dialog.dismiss();
		}

		// Position is saved and the player released only when contentItem is set; otherwise the
		// player stays alive through the pause.
		if (player != null && contentItem != null) {
			savePosition();
			releasePlayer();
		}

		// Pausing ends the preview countdown and resets its remaining time rather than keeping it.
		if (countdownTimer != null) {
			countdownLayout.setVisibility(View.GONE);
			previewRemainingMs = 0;
			countdownTimer.cancel();
			countdownTimer = null;
		}

		// The idle count starts again from zero after a pause.
		if (idleTimer != null) {
			idleElapsedMs = 0;
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {

		String errorString = null;
		// Only renderer decoder-initialisation failures get a message. A null decoderName means no
		// decoder was chosen for the format; a non-null one means a decoder was found but could
		// not be created.
		if (e.type == ExoPlaybackException.TYPE_RENDERER) {
			Exception cause = e.getRendererException();
			if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
				// Special case for decoder initialization failures.
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
						(MediaCodecRenderer.DecoderInitializationException) cause;
				if (decoderInitializationException.decoderName == null) {
					if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
						errorString = getString(R.string.error_querying_decoders);
					} else if (decoderInitializationException.secureDecoderRequired) {
						errorString = getString(R.string.error_no_secure_decoder);
					} else {
						errorString = getString(R.string.error_no_decoder);
					}
				} else {
					errorString = getString(R.string.error_instantiating_decoder);
				}
			}
		}
		if (errorString != null) {
			showToast(errorString);
		}
		playbackFailed = true;
		isBehindLiveWindow(e);
		// Retries through resumeSetup three seconds after any player error, whatever its type. The
		// one-second ticks do nothing. onPause cancels this timer so no retry runs while the
		// screen is paused.
		hideTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {
				resumeSetup(VideoPlayerEXOActivity.this);
			}
		};
		hideTimer.start();
	}

}
