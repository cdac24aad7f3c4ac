package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import model.Episode;
import model.ServiceItem;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen ExoPlayer activity that plays a list of episodes one after another and can hand
 * playback to a Cast session. An empty castUrl selects the episode-list path; a non-empty castUrl
 * plays a single stream and closes the screen when it ends.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener, SwipeListener,
		ResponseListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener,
		VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
		CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface
{
	public static boolean isStreamFlagQ = false;
	public static boolean isStreamFlagR = false;
	public static boolean isStreamFlagT = false;
	public static boolean isStreamFlagU = false;

	int currentIndex = -1;
	boolean isLoading = false;
	ArrayList<Episode> episodes = new ArrayList<>();
	String serviceId = "";
	DurationPricesAdapter categoryAdapter;
	PricesDurationAdapter adapter;
	PurchasingPackageAdapter homeAdapter;
	PackageGridAdapter episodeAdapter;
	PackagesGridAdapter bundleAdapter;
	SharedPreferences prefs;
	SimpleExoPlayerView playerView;
	long elapsedMs = 0;
	boolean flagN, autoPlay = false;
	long bufferStartTime = 0;
	private boolean isCasting2;
	Long resumePosition = 0L;
	SimpleExoPlayer player;
	public static boolean isStreamFlagS = false;
	AlertDialog dialogA, errorDialog, castErrorDialog, errorDialog2;
	LinearLayout bottomLayout, overlayLayout3, controlsContainer;
	private DataSource.Factory dataSourceFactory;
	private DefaultTrackSelector trackSelector;
	ImageView posterImage, bufferingIndicator, imageViewSD, hdBadge, fullscreenIcon;
	Button backButton;
	boolean controlsHidden = false;
	FrameLayout overlayLayout;
	TextView titleView;
	private boolean errorOccurred;
	String castUrl = "";
	MediaRouteButton castButton;
	CountDownTimer channelTimer;
	private CastManager castController;
	MediaInfo mediaInfo;
	int castMode;
	Toast connectionToast;
	AlertDialog chooserDialog;
	private long lastErrorTime;
	CountDownTimer hideControlsTimer, hideTimer;
	long bufferStartMs;
	String videoName = "";
	private AsyncTask loadTask;
	PowerManager powerManager;
	double bufferStartSeconds = 0.0;
	int bufferEventCount = 0;
	ServiceItem serviceItem = new ServiceItem();

	String cachedSessionId;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v("onDestroy", "onDestroy");

		try
		{
			if(castMode == 0)
			{
				// These listeners are removed only when castMode is 0, matching the only mode that
				// uses Cast.
				CastContext.getSharedInstance(VideoPlayerEXOWatchSeries.this).removeCastStateListener(VideoPlayerEXOWatchSeries.this);
				CastContext.getSharedInstance(VideoPlayerEXOWatchSeries.this).getSessionManager().removeSessionManagerListener(this);
			}
			// The catch also absorbs the exception thrown when the receiver is not registered.
			unregisterReceiver(batteryReceiver);
		}
		catch(Exception e)
		{
			Log.e("UnRegisterReceiver Ex", "> " + e.getMessage());
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The old player is released before the new intent replaces getIntent(), so the next
		// playback reads the new extras.
		releasePlayer();
		isCasting2 = true;
		setIntent(intent);
	}

	@Override
	protected void onPause()
	{
		Log.v("onPause", "onPause");
		if(player != null)
		{
			pausePlayback();
			releasePlayer();
		}

		// This must stay paired with the registration in onResume. Unregistering a receiver that
		// was never registered throws.
		unregisterReceiver(notificationReceiver);

		if(controlsHidden)
		{
			if(errorDialog != null && errorDialog.isShowing())
			{
				errorDialog.dismiss();
			}
			if(castErrorDialog != null && castErrorDialog.isShowing())
			{
				castErrorDialog.dismiss();
			}
			if(errorDialog2 != null && errorDialog2.isShowing())
			{
				errorDialog2.dismiss();
			}
		}
		// Open dialogs are dismissed here so that no window stays attached to an activity that may
		// be destroyed.
		if(dialogA != null && dialogA.isShowing())
		{
			dialogA.dismiss();
		}
		if(chooserDialog != null && chooserDialog.isShowing())
		{
			chooserDialog.dismiss();
		}
		if(CastManager.dialog != null && CastManager.dialog.isShowing())
		{
			CastManager.dialog.dismiss();
		}

		// A zero bufferStartMs is what makes onRestart start the countdown again.
		bufferStartMs = 0;
		if(hideControlsTimer != null)
		{
			overlayLayout.setVisibility(View.GONE);
			hideControlsTimer.cancel();
			hideControlsTimer = null;
		}
		if(channelTimer != null)
		{
			bufferStartTime = 0;
			channelTimer.cancel();
			channelTimer = null;
		}
		super.onPause();
	}


	@Override
	public void onPlayerError(ExoPlaybackException e)
	{

		String errorString = null;

		// While a Cast session with a remote media client is active, local player errors are
		// ignored, so no toast, error flag or reset timer is started.
		if(castMode == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this)
				.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
		{
			return;
		}

		if(e.type == ExoPlaybackException.TYPE_RENDERER)
		{
			Exception cause = e.getRendererException();
			if(cause instanceof MediaCodecRenderer.DecoderInitializationException)
			{
				// Special case for decoder initialization failures.
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException)
						cause;
				if(decoderInitializationException.decoderName == null)
				{
					if(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)
					{
						errorString = getString(apli.tv.yabadoo.R.string.error_querying_decoders);
					}
					else if(decoderInitializationException.secureDecoderRequired) { errorString = getString(apli.tv.yabadoo.R.string.error_no_secure_decoder); }
					else
					{
						errorString = getString(apli.tv.yabadoo.R.string.error_no_decoder);
					}
				}
				else
				{
					errorString = getString(apli.tv.yabadoo.R.string.error_instantiating_decoder);
				}
			}
		}
		if(errorString != null)
		{
			showToast(errorString);
		}
		errorOccurred = true;
		isRecoverableError(e);

		// Gives the user three seconds to read the toast, then resets the player unless
		// controlsHidden is set at that moment.
		hideTimer = new CountDownTimer(3000L, 1000L)
		{
			@Override
			public void onTick(long millisecondsUntilDone)
			{
			}

			@Override
			public void onFinish()
			{
				if(!controlsHidden)
				{
					resetPlayer(VideoPlayerEXOWatchSeries.this);
				}
			}
		};
		hideTimer.start();
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
	{

		// State changes are ignored entirely while the screen is off, including the end of an
		// episode.
		if(ChannelUtils.isScreenOn(powerManager))
		{
			bufferingIndicator.setVisibility(View.GONE);

			if(playbackState == ExoPlayer.STATE_ENDED)
			{
				if(!castUrl.equals(""))
				{
					if(hideControlsTimer != null)
					{
						overlayLayout.setVisibility(View.GONE);
						bufferStartMs = 0;
						hideControlsTimer.cancel();
						hideControlsTimer = null;
					}
					releasePlayer();
					finish();
					return;
				}
				else
				{
					// Moves to the next episode when there is one. With an empty list and
					// currentIndex -1, the next index is 0, which equals the size, so the activity
					// just finishes without sending a watch event.
					int nextEpisodeIndex = currentIndex + 1;
					if(nextEpisodeIndex < episodes.size())
					{
						// There's a next episode - play it
						Log.v("onStateChanged", "1");
						currentIndex = nextEpisodeIndex;
						releasePlayer();
						playUrl(episodes.get(currentIndex).url);
					}
					else if(nextEpisodeIndex == episodes.size())
					{
						// No more episodes - send watch event and finish
						try
						{
							if(episodes.size() > 0 && episodes.get(currentIndex).id != null)
							{
								String recordKey = episodes.get(currentIndex).id;
								String duration = "0";
								// On the last episode, the watch event is sent with duration "0"
								// and "-1" before the screen closes.
								sendWatchEvent(serviceId, recordKey, duration, "-1");
							}
							releasePlayer();
							finish();
							Log.v("onStateChanged", "2");
						}
						catch(Exception e)
						{
							releasePlayer();
							finish();
							Log.v("Exception", "" + e.getMessage());
						}
					}
				}
				// Only reached on the episode-list path, because the castUrl branch returns early.
				fillTitleAndRate();
				hideMenu();
			}

			if(playbackState == ExoPlayer.STATE_BUFFERING)
			{
				Log.v("Buffering buffer", "");
				// Buffering is only counted after a READY state has set this flag, and the retry
				// button clears it again. Events are taken in pairs: the first stamps the time,
				// and the second measures the gap and resets the count.
				if(isStreamFlagU)
				{
					// if start buffering
					if(bufferEventCount == 0)
					{
						// Long division happens before the widening to double, so fractional
						// seconds are dropped.
						bufferStartSeconds = System.currentTimeMillis() / 1000L;
						Log.v("Time", "" + bufferStartSeconds);
					}
					// increase buffering counter by 1
					bufferEventCount = bufferEventCount + 1;
					// when 2nd buffering event discovered
					if(bufferEventCount == 2)
					{
						bufferEventCount = 0;
						double currentSeconds = System.currentTimeMillis() / 1000L;
						Log.v("Time1", "" + currentSeconds);
						// calc duration of buffering
						double diffSeconds = currentSeconds - bufferStartSeconds;
						// Minutes are truncated. For example, a gap of 1000 s to 1179 s is 179 s,
						// which gives 2 minutes and shows the toast; a 180 s gap gives 3 minutes
						// and shows nothing.
						long minutes = TimeUnit.SECONDS.toMinutes((long)diffSeconds);
						Log.v("minutes", "" + minutes);
						if(minutes <= 2L)
						{
							// Cancels any earlier connection toast so repeated buffering does not
							// queue several of them.
							if(connectionToast != null)
							{
								connectionToast.cancel();
								connectionToast = null;
							}

							connectionToast = Toast.makeText(getApplicationContext(), getResources().getString(apli.tv.yabadoo.R.string
									.connection_sentence), Toast.LENGTH_LONG);
							connectionToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
							connectionToast.show();
						}
					}
				}

				if(!castUrl.equals(""))
				{
					if(hideControlsTimer != null)
					{
						hideControlsTimer.cancel();
						hideControlsTimer = null;
					}
				}
				else
				{
					// The channel timer is cancelled but kept, so the READY branch can start it
					// again. start() restarts it from its full duration.
					if(channelTimer != null)
					{
						channelTimer.cancel();
					}
				}
				bufferingIndicator.setVisibility(View.VISIBLE);
			}
			if(playbackState == ExoPlayer.STATE_READY)
			{
				isStreamFlagU = true;
				if(!castUrl.equals(""))
				{
					// On the single-stream path the countdown is created anew from bufferStartMs;
					// buffering discarded the previous one.
					startCountdown(bufferStartMs);
				}
				else
				{
					if(channelTimer != null)
					{
						channelTimer.start();
					}
				}
				bufferingIndicator.setVisibility(View.GONE);
			}
			String text = "playWhenReady=" + playWhenReady + ", playbackState=";
			switch(playbackState)
			{
				case ExoPlayer.STATE_BUFFERING:
					text += "buffering";
					break;

				case ExoPlayer.STATE_ENDED:
					text += "ended";
					break;

				case ExoPlayer.STATE_IDLE:
					text += "idle";
					break;

				case ExoPlayer.STATE_READY:
					text += "ready";
					break;

				default:
					text += "unknown";
					break;
			}
			Log.v("onStateChanged text", "" + text);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try
		{
			// An empty grantResults array, as returned for an interrupted request, counts as a
			// denial and closes the screen.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				playUrl(episodes.get(currentIndex).url);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(apli.tv.yabadoo.R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		catch(Exception e)
		{
			// Any failure here, such as currentIndex still being -1, also closes the screen
			// instead of leaving a blank player.
			Log.v("onRequestResult Ex", "" + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.v("onRestart", "onRestart");

		try
		{

			if(ChannelUtils.isScreenOn(powerManager))
			{
				// On the episode-list path the current episode is rebuilt and sought back to
				// resumePosition, since onPause released the player.
				if(castUrl.equals(""))
				{
					if(controlsHidden)
					{
						if(errorDialog != null && errorDialog.isShowing())
						{
							errorDialog.show();
						}
						playUrl(episodes.get(currentIndex).url);
						player.seekTo(resumePosition);
					}
					else
					{
						playUrl(episodes.get(currentIndex).url);
						player.seekTo(resumePosition);
					}

					playerView.hideController();
					controlsContainer.setVisibility(View.GONE);
					isStreamFlagT = true;
					isStreamFlagS = true;
					isStreamFlagQ = true;
					isStreamFlagR = true;

					prepareForPlayback();
				}
				else
				{
					if(!castUrl.equals(""))
					{
						// On the single-stream path the countdown is restarted only when onPause
						// has reset bufferStartMs to 0.
						if(bufferStartMs == 0)
						{
							startCountdown(bufferStartMs);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.v("Exception", "" + e.getMessage());
		}
	}

	@Override
	protected void onResume()
	{
		Log.v("onResume", "onResume");
		super.onResume();

		IntentFilter intentActions = new IntentFilter();
		intentActions.addAction("Action");
		intentActions.addCategory(Intent.CATEGORY_DEFAULT);
		// Paired with the unregisterReceiver call in onPause, so the receiver is registered only
		// while the activity is in the foreground.
		registerReceiver(notificationReceiver, intentActions);
	}

	@Override
	public void onSessionEnding(Session session)
	{
		Log.v("Tuts+", "onSessionEnding");
		if(prefs.getString(PreferenceKeys.IsTestKey, "").equals("0"))
		{
			// When IsTestKey is "0", screen capture is blocked again as the Cast session ends.
			// onSessionStarting lifts the block for the duration of the session.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public void onSessionResumed(Session session, boolean b)
	{
		Log.e("Tuts+", "onSessionResumed");
		startCastPlayback();
	}

	@Override
	public void onSessionStarting(Session session)
	{
		Log.e("Tuts+", "onSessionsStarting");
		if(prefs.getString(PreferenceKeys.IsTestKey, "").equals("0"))
		{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	protected void onStop()
	{
		Log.v("onStop", "onStop");
		if(player != null)
		{
			pausePlayback();
		}
		else
		{
			releasePlayer();
		}
		super.onStop();
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
	{
		// Subtitle and bitrate choices are applied before the device-support checks, whatever the
		// result of those checks.
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

		selectSubtitleTrack(trackGroups);
		selectBitrateTrack(trackGroups);

		if(mappedTrackInfo != null)
		{
			if(mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
			{
				showToast("Media includes video tracks, but none are playable by this device");
			}
			if(mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
			{
				showToast("Media includes audio tracks, but none are playable by this device");
			}
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
	{
		Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);

		// onTick runs once immediately on start(), so the SD or HD badge appears at once and both
		// are hidden after three seconds. For example, a height of 720 (1280x720) shows HD, and
		// 480 shows SD.
		new CountDownTimer(3000L, 1000L)
		{
			@Override
			public void onTick(long l)
			{
				if(height >= 720)
				{
					imageViewSD.setVisibility(View.GONE);
					hdBadge.setVisibility(View.VISIBLE);
				}
				else
				{
					imageViewSD.setVisibility(View.VISIBLE);
					hdBadge.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish()
			{
				imageViewSD.setVisibility(View.GONE);
				hdBadge.setVisibility(View.GONE);
			}
		}.start();
	}

	/**
	 * Check if network available
	 */
	public boolean checkNetworkConnection(Context context)
	{

		boolean isNetworkAvailable = false;
		NetworkInfo networkInfo = SubscriptionManager.getNetworkInfo(context);

		if(networkInfo != null && networkInfo.isConnected())
		{
			int type = networkInfo.getType();
			int subType = networkInfo.getSubtype();
			// Returns false for a connected network whose type or subtype is not listed in
			// updateNetworkIcon.
			isNetworkAvailable = updateNetworkIcon(type, subType);
		}
		return isNetworkAvailable;
	}

	/**
	 * Checks the current network status
	 */
	public boolean updateNetworkIcon(int type, int subType)
	{
		boolean active = false;

		if(type == ConnectivityManager.TYPE_WIFI)
		{
			active = true;
			posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.wifi));
		}
		else if(type == ConnectivityManager.TYPE_MOBILE)
		{
			active = true;

			// The 3G-class subtypes count as active but keep whatever icon was shown before.
			// Unlisted subtypes make the method return false.
			switch(subType)
			{

				case TelephonyManager.NETWORK_TYPE_EDGE:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.edge));
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					break;

				case TelephonyManager.NETWORK_TYPE_HSPA:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.h));
					break;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.edge));
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.lte));
					break;

				case TelephonyManager.NETWORK_TYPE_HSPAP:
					posterImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchSeries.this, apli.tv.yabadoo.R.drawable.h_plus));
					break;

				default:
					active = false;
					break;
			}
		}
		return active;
	}

	@Override
	public void right2left(View view)
	{
		Log.v("right2left", "right2left");
		try
		{
			// Swipes are handled only on the episode-list path.
			if(castUrl.equals(""))
			{
				fullscreenIcon.setVisibility(View.GONE);
				if(isLoading)
				{
					hideMenu();
					Log.v("right2left", "right2left111111");
				}
			}
		}
		catch(Exception e)
		{
			Log.v("right2left", "" + e.getMessage());
		}
	}

	void hideMenu()
	{
		bottomLayout.setVisibility(View.GONE);
		// Clearing isLoading keeps the next swipe from hiding the menu again.
		isLoading = false;
	}

	@SuppressLint("InflateParams")
	public void showErrorDialog(final Activity activity)
	{

		AlertDialog.Builder dialogBox = new AlertDialog.Builder(activity);
		@SuppressLint("InflateParams") View dialogView = activity.getLayoutInflater().inflate(apli.tv.yabadoo.R.layout
				.watchnow_display_error, null);

		// set the custom layout
		dialogBox.setView(dialogView);

		errorDialog = dialogBox.create();
		// The dialog can be closed only through its retry or exit buttons.
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();

		// INITIALIATE LAYOUT ITEMS
		TextView descriptionText = (TextView)dialogView.findViewById(apli.tv.yabadoo.R.id.icon_type_description);
		Button buttonA = (Button)dialogView.findViewById(apli.tv.yabadoo.R.id.retry);
		Button buttonB = (Button)dialogView.findViewById(apli.tv.yabadoo.R.id.next);
		Button buttonC = (Button)dialogView.findViewById(apli.tv.yabadoo.R.id.cancel);

		// SET ITEMS TEXT AND LISTENERS
		descriptionText.setText(apli.tv.yabadoo.R.string.something_goes_wrong);
		// The "next" button is not offered in this dialog.
		buttonB.setVisibility(View.GONE);

		buttonA.setText(apli.tv.yabadoo.R.string.retry);
		buttonA.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorDialog.dismiss();
				// stop loop checker to avoid screen restart
				isStreamFlagU = false;
				clearOverlay(VideoPlayerEXOWatchSeries.this);

				// When DisabledValue is "1", the local replay is skipped while a Cast check
				// reports true.
				if(PreferenceKeys.DisabledValue.equals("1"))
				{
					if(!checkCastState(VideoPlayerEXOWatchSeries.this))
					{
						setControlsShown(VideoPlayerEXOWatchSeries.this, true);
						showErrorMessage(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).url);
						// reset player to its resume position
						if(resumePosition > 0)
						{
							// Seeking only happens for a position above 0; otherwise the stream
							// starts from its default position.
							player.seekTo(resumePosition);
						}
					}
				}
				else
				{
					setControlsShown(VideoPlayerEXOWatchSeries.this, true);
					showErrorMessage(VideoPlayerEXOWatchSeries.this, episodes.get(currentIndex).url);
					// reset player to its resume position
					if(resumePosition > 0)
					{
						player.seekTo(resumePosition);
					}
				}
				prepareForPlayback();
			}
		});

		buttonC.setText(apli.tv.yabadoo.R.string.options_exit);
		buttonC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorDialog.dismiss();
				clearOverlay(VideoPlayerEXOWatchSeries.this);
				// This finishes the activity passed in, which need not be this one.
				activity.finish();
			}
		});
	}
}
