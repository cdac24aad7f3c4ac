package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.DatabaseHelper;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.servercalls.ServerCallListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.servercalls.PlaybackStateListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import models.ServiceItem;
import models.PackageItem;
import models.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Player screen for video on demand. It listens to ExoPlayer, renderer, media source, swipe,
 * server-call and Cast events, and hands playback to a Cast device when a session is active.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, ServerCallListener, SwipeListener, PlaybackStateListener, PlaybackControlView.VisibilityListener,
		SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {

	SimpleExoPlayer player;
	SimpleExoPlayerView playerView;

	CountDownTimer hideTimer;
	MediaInfo mediaInfo;
	LinearLayout bottomBar;

	AlertDialog dialog;
	Bundle extras;
	ImageView ccSettingsButton;

	int maxRetries = 2;
	String contentUrl = "";
	String serviceId = "";
	String userId = "";
	String defaultTitle = "";
	String videoId = "";

	boolean isPrepared = false;
	boolean autoPlayed = false;
	boolean finishOnEnd = false;
	boolean isResuming = false;

	Long resumePosition = Long.valueOf("0");
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any single
	 * screen.
	 */
	public static boolean isCasting = false;

	boolean controllerHidden = false;
	ServiceItem contentItem;
	AlertDialog packageDialog;
	ArrayList<PackageItem> packageList = new ArrayList<>();
	ArrayList<PackageItem> availablePackages = new ArrayList<>();
	PackagesGridAdapter packageAdapter;
	String castId = "";
	GridView qualityGrid;
	boolean hasResult = false;
	VideoItem bookmark = new VideoItem();
	Locale currentLocale;


	boolean castActive = false;

	private boolean isPaused = false;
	private DefaultTrackSelector trackSelector;
	private Handler handler;


	/**
	 * The result code 200 and the original intent are returned only when hasResult was set.
	 * Otherwise the caller receives the default result.
	 */
	@Override
	public void finish() {
		if (hasResult) {
			setResult(200, getIntent());
		}
		super.finish();

	}

	/**
	 * Reapplies the caption, audio and quality choices saved in TrackSelectionDialog to its track
	 * selector. Renderer index 2 is captions, 1 is audio and 0 is quality. An override is rebuilt
	 * only when the stored renderer index matches that value.
	 */
	public void restoreTrackSelection() {

		try {

			if (TrackSelectionDialog.trackSelector != null) {

				if (TrackSelectionDialog.captionRenderer == 2) {
					TrackSelectionDialog.captionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.captionGroupIndex, TrackSelectionDialog.captionTrackIndex);
					TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.captionRenderer, TrackSelectionDialog.captionTrackGroups, TrackSelectionDialog.captionOverride);

				}

				if (TrackSelectionDialog.audioRenderer == 1) {
					TrackSelectionDialog.audioOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.audioGroupIndex, TrackSelectionDialog.audioTrackIndex);
					TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.audioRenderer, TrackSelectionDialog.audioTrackGroups, TrackSelectionDialog.audioOverride);

				}

				if (TrackSelectionDialog.qualityRenderer == 0) {
					TrackSelectionDialog.qualityOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionDialog.fixedTrackSelectionFactory, TrackSelectionDialog.qualityGroupIndex, TrackSelectionDialog.qualityTrackIndex);
					TrackSelectionDialog.trackSelector.setSelectionOverride(TrackSelectionDialog.qualityRenderer, TrackSelectionDialog.qualityTrackGroups, TrackSelectionDialog.qualityOverride);

				}
			}

		} catch (Exception e) {

			Log.v("RestorePlayerSelect EX", e.getMessage() + "");
		}
	}


	/**
	 * isCasting is cleared first. "next" and "previous" both rebuild the player the same way.
	 * While castId is set, the activity releases the player and closes instead.
	 */
	@Override
	public void PlayerForwardPreviousInterface(String type) {

		isCasting = false;
		if (castId.equals("")) {
			if (type.equals("next")) {

				releasePlayer();
				initializePlayer();
			}

			if (type.equals("previous")) {
				releasePlayer();
				initializePlayer();
			}
		} else if (!castId.equals("")) {

			releasePlayer();
			this.finish();
		}

	}

	/**
	 * The dialog is shown before its views are filled, so the package list appears once the
	 * adapter is set below.
	 */
	void showPackageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
		View dialogView = getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
		builder.setView(dialogView);

		packageDialog = builder.create();
		packageDialog.setCanceledOnTouchOutside(false);
		packageDialog.show();

		DatabaseHelper dbHelper = new DatabaseHelper(VideoPlayerEXOActivity.this);
		dbHelper.open();
		contentItem = dbHelper.getServiceById(serviceId);
		dbHelper.close();

		TextView packagetext = (TextView) dialogView.findViewById(R.id.packagetext);
		ImageView movie_image = (ImageView) dialogView.findViewById(R.id.movie_image);
		TextView movie_text = (TextView) dialogView.findViewById(R.id.movie_text);
		TextView movie_desc = (TextView) dialogView.findViewById(R.id.movie_desc);
		ListView packagelist = (ListView) dialogView.findViewById(R.id.packagelist);
		packagelist.setFocusableInTouchMode(true);
		packagelist.setFocusable(true);

		String postfix = "";


		if (contentItem.contentType.equals("0"))
			postfix = " " + getResources().getString(R.string.clips);

		if (contentItem.contentType.equals("1"))
			postfix = " " + getResources().getString(R.string.movies);

		if (contentItem.contentType.equals("2"))
			postfix = " " + getResources().getString(R.string.episodes);

		if (contentItem.contentType.equals("3"))
			postfix = " " + getResources().getString(R.string.plays);

		// The spans cover only the first character, the leading "1". It is drawn at 1.5 times the
		// size in opaque white.
		SpannableString s = new SpannableString("1" + postfix);
		s.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
		s.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 1, 0);

		movie_text.setText(s);
		movie_desc.setText(getResources().getString(R.string.deducted_from));

		packagetext.setText(getResources().getString(R.string.owenedpackages));

		MainActivity.imageLoader.displayImage(bookmark.imageUrl, movie_image, MainActivity.imageOptions);

		VodPackageDao vodPkgDao = new VodPackageDao(VideoPlayerEXOActivity.this);
		vodPkgDao.open();

		// availablePackages is replaced by the DAO result, and packageList is cleared and refilled
		// from it, so the adapter never keeps rows from an earlier opening.
		packageList.clear();
		availablePackages = vodPkgDao.getPurchasedPackagesByType(contentItem.contentType);
		packageList.addAll(availablePackages);
		vodPkgDao.close();
		packageAdapter = new PackagesGridAdapter(VideoPlayerEXOActivity.this, packageList, VideoPlayerEXOActivity.this, contentItem.contentType);
		packagelist.setAdapter(packageAdapter);

	}

	/**
	 * Called when a package is chosen in the dialog. This activity is both the context and the
	 * listener of the task, so the server reply comes back through its ServerCallListener methods.
	 */
	@Override
	public void onResult(String type, String pkg_id, String price, String quantity) {
		packageDialog.dismiss();
		userId = pkg_id;

		WatchVodTask watchVod = new WatchVodTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
		String[][] vodData = new String[][]{{"pkg_usr_id_fk", pkg_id}, {"pkg_price", price}, {"pkg_duration", quantity}, {"video_id", bookmark.videoId}, {"service_id", serviceId}};
		watchVod.execute(vodData);

	}


	/**
	 * Looks up the video under the key videoId + "_" + serviceId. For example, video "42" in
	 * service "7" gives "42_7". When no row is found, the title and image stay empty strings.
	 */
	public void loadCastMedia() {
		Log.v("Tuts+", "onSessionStarted");

		//get title and posterImage links of clicked movie.

		VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
		videoDatabase.open();

		String imgLink = "";
		String titleLink = "";

		bookmark = videoDatabase.getVideoById((videoId + "_" + serviceId));

		if (bookmark != null) {

			if (bookmark.imageUrl.equals(""))
				imgLink = "";
			else
				imgLink = bookmark.imageUrl;

			if (bookmark.name.equals("")) {
				titleLink = "";
			} else {
				titleLink = bookmark.name;
			}
		}

		//add movie to cast
		if (CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().getCurrentCastSession() == null)
			return;

		if (CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
			return;

		RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(VideoPlayerEXOActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();

		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

		movieMetadata.putString(MediaMetadata.KEY_TITLE, titleLink);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

		movieMetadata.addImage(new WebImage(Uri.parse(imgLink)));
		movieMetadata.addImage(new WebImage(Uri.parse(imgLink)));

		mediaInfo = new MediaInfo.Builder(contentUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("videos/mp4").setMetadata(movieMetadata).build();

		// Every status update from the receiver closes this screen and opens
		// ExpandedControlsActivity, so control passes to the Cast UI once the load is
		// acknowledged.
		remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
			@Override
			public void onStatusUpdated() {
				super.onStatusUpdated();
				finish();

				Intent intent = new Intent(VideoPlayerEXOActivity.this, ExpandedControlsActivity.class);
				startActivity(intent);
			}

			@Override
			public void onMetadataUpdated() {
				super.onMetadataUpdated();
			}

			@Override
			public void onQueueStatusUpdated() {
				super.onQueueStatusUpdated();
			}

			@Override
			public void onPreloadStatusUpdated() {
				super.onPreloadStatusUpdated();
			}

			@Override
			public void onSendingRemoteMediaRequest() {
				super.onSendingRemoteMediaRequest();
			}

			@Override
			public void onAdBreakStatusUpdated() {
				super.onAdBreakStatusUpdated();
			}
		});

		// The remote load always starts at 0 with autoplay on. resumePosition is not passed to the
		// receiver.
		remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(Boolean.TRUE).setCurrentTime(0).build());

		videoDatabase.close();
	}


	/**
	 * API 17 and later use setLocale. Older versions write the deprecated locale field. The code
	 * is lower-cased before the Locale is built.
	 */
	public void setAppLocale(String localeCode) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(new Locale(localeCode.toLowerCase()));
		} else {
			config.locale = new Locale(localeCode.toLowerCase());
		}
		resources.updateConfiguration(config, dm);
	}


	/**
	 * With finishOnEnd set, the title passed in as defaultTitle is shown without a database
	 * lookup. Any failure, including a missing row, hides the error layout and is only logged.
	 */
	void fillTitleAndRate() {
		try {

			if (finishOnEnd) {
				titleText.setText(defaultTitle);
			} else {

				VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
				videoDatabase.open();
				VideoItem video = videoDatabase.getVideoById(videoId + "_" + serviceId);
				videoDatabase.close();

				titleText.setText(video.title);
			}

		} catch (Exception ex) {
			errorLayout.setVisibility(View.INVISIBLE);
			Log.v("fillTitleAndRate Ex", ex.getMessage() + "");
		}

	}


	/**
	 * Returns false when there is no connected network. Otherwise the result of setNetworkIcon
	 * decides, and the icon is updated as a side effect.
	 */
	public boolean isNetworkConnected(Context context) {

		NetworkInfo networkInfo = SubscriptionManager.getActiveNetworkInfo(context);

		if (networkInfo != null && networkInfo.isConnected()) {
			return setNetworkIcon(networkInfo.getType(), networkInfo.getSubtype());
		} else {
			return false;
		}

	}

	/**
	 * Each tap clears the bottom bar, then toggles the controller. A tap with no network shows the
	 * Wi-Fi dialog and changes nothing else.
	 */
	@Override
	public void clickEvent(View v) {

		bottomBar.removeAllViews();


		if (!ChannelUtils.isNetworkAvailable(VideoPlayerEXOActivity.this)) {
			ChannelUtils.showWifiConnectionDialog(VideoPlayerEXOActivity.this);
		} else {

			// Any pending hide is cancelled first, so at most one timer can hide the controls.
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}

			if (controllerHidden) {
				controllerHidden = false;

				playerView.showController();

				// The custom controls show only when not casting, meaning castId is empty.
				if (castId.equals("")) {
					controlsLayout.setVisibility(View.VISIBLE);
				} else if (!castId.equals("")) {
					controlsLayout.setVisibility(View.GONE);
				}

				// Called only to refresh the network icon. The return value is ignored.
				isNetworkConnected(VideoPlayerEXOActivity.this);


				if (hideTimer != null) {
					controllerHidden = false;
					hideTimer.cancel();
					hideTimer = null;
				}

				// Hides the controls again after 3000 ms. The 1000 ms ticks do nothing.
				hideTimer = new CountDownTimer(3000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						controllerHidden = true;
						controlsLayout.setVisibility(View.GONE);
						playerView.hideController();
					}
				}.start();
			} else {
				controllerHidden = true;
				playerView.hideController();
				controlsLayout.setVisibility(View.GONE);
			}
		}
	}

	ImageView batteryIcon;
	TextView titleText;
	ImageView logoImage;
	Button closeButton;
	Button actionButton;
	LinearLayout errorLayout;
	LinearLayout controlsLayout;

	/**
	 * Returns true for Wi-Fi and for mobile subtypes treated as fast enough: EVDO, HSPA family,
	 * UMTS, eHRPD and LTE. Returns false for 1xRTT, CDMA, EDGE, GPRS, iDEN, unknown and any other
	 * type. The icon changes only for Wi-Fi, EDGE, HSPA, HSPA+, iDEN and LTE. Other subtypes keep
	 * the previous icon.
	 */
	public boolean setNetworkIcon(int networkType, int networkSubtype) {

		if (networkType == ConnectivityManager.TYPE_WIFI) {
			logoImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.wifi));
			return true;
		}

		if (networkType == ConnectivityManager.TYPE_MOBILE) {

			switch (networkSubtype) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return false;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return false;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					logoImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.edge));
					return false;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return true;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return false;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					logoImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.h));
					return true;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return true;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					logoImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.h_plus));
					return true;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					logoImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.edge));
					return false;
				case TelephonyManager.NETWORK_TYPE_LTE:
					logoImage.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOActivity.this, R.drawable.lte));
					return true;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					return false;
				default:
					return false;
			}
		} else {
			return false;
		}


	}

	/**
	 * Any key event hides both controller layers. The activity handles the key first, and the
	 * player view gets it as a media key only when the activity did not consume it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		playerView.hideController();
		controlsLayout.setVisibility(View.GONE);
		return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
	}

	//Error Dialog
	@SuppressLint("InflateParams")
	public void showErrorDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.watchseries_display_error, null);
		builder.setView(dialogView);

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView iconTypeDescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
		iconTypeDescription.setText(R.string.something_goes_wrong);

		Button retry = (Button) dialogView.findViewById(R.id.retry);
		Button next = (Button) dialogView.findViewById(R.id.next);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);

		retry.setText(R.string.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilds the source before the player. When DisabledValue is "1", the player is
				// reinitialized only if setup is not already done. Otherwise it is always
				// reinitialized. The saved position is restored only when it is above 0.
				isCasting = false;


				dialog.dismiss();
				prepareSource(VideoPlayerEXOActivity.this);

				if (PreferenceKeys.DisabledValue.equals("1")) {
					if (!isSetupDone(VideoPlayerEXOActivity.this)) {
						setPrepared(VideoPlayerEXOActivity.this, true);
						initPlayer(VideoPlayerEXOActivity.this);
						if (resumePosition > 0)
							player.seekTo(resumePosition);
					}
				} else {
					setPrepared(VideoPlayerEXOActivity.this, true);
					initPlayer(VideoPlayerEXOActivity.this);
					if (resumePosition > 0)
						player.seekTo(resumePosition);
				}

				// Runs after initPlayer so the saved caption, audio and quality overrides apply to
				// the new player.
				restoreTrackSelection();
			}
		});

		next.setVisibility(View.GONE);

		cancel.setText(R.string.options_exit);

		// Exit still calls prepareSource before finishing the activity passed in.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				prepareSource(VideoPlayerEXOActivity.this);
				activity.finish();
			}
		});
	}

}
