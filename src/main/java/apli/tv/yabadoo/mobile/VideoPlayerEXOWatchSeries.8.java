package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.EpisodeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.Episode;
import models.PackageItem;
import models.ServiceItem;
import models.VideoItem;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener
		, SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener,
		SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
		AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

	private DataSource.Factory dataSourceFactory;
	/**
	 * Index into episodes, or -1 before any episode is chosen. restartPlayback reads episodes at
	 * this index, so it must be in range before it is called.
	 */
	int currentIndex=-1;
	boolean isLoading=false;
	LinearLayout overlayLayout3;
	ArrayList<Episode> episodes = new ArrayList<Episode>();
	EpisodeAdapter episodeAdapter;
	String serviceId="";
	String videoId="";
	Long resumePosition= Long.valueOf("0");
	int pendingTaskCount = 0;
	private AsyncTask loadTask;
	boolean controlsHidden2=false;
	ServiceItem dataCache=new ServiceItem();
	boolean controlsHidden=false;
	String castUrl="";
	int castMode;
	boolean isAdPlaying=false;
	SimpleExoPlayerView playerView;
	SimpleExoPlayer player;
	ImageView fullscreenIcon;
	AlertDialog packageDialog;
	String accountId="";
	PackagesGridAdapter bundleAdapter;
	ArrayList<PackageItem> ownedPackages=new ArrayList<>();
	ArrayList<PackageItem> packageItems=new ArrayList<>();
	private CastManager castController;
	SharedPreferences prefs;
	CountDownTimer hideTimer;
	LinearLayout bottomLayout;
	LinearLayout topLayout;
	Button backButton;
	AlertDialog errorDialog;
	AlertDialog castErrorDialog;
	AlertDialog errorDialog2;

	/**
	 * The dialog is shown before its views are filled in. It cannot be dismissed by touching
	 * outside, so a package choice or explicit dismissal closes it.
	 */
	void showPackageDialog(){
		AlertDialog.Builder builder =	new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
		builder.setView(dialogView);
		packageDialog = builder.create();
		packageDialog.setCanceledOnTouchOutside(false);
		packageDialog.show();
		ServiceDao sDao=new ServiceDao(this);
		sDao.open();
		dataCache=sDao.getService(serviceId);
		sDao.close();
		TextView dialogButton2 = (TextView)dialogView.findViewById(R.id.packagetext);
		ImageView image = (ImageView) dialogView.findViewById(R.id.movie_image);
		TextView text = (TextView) dialogView.findViewById(R.id.movie_text);
		TextView desc = (TextView) dialogView.findViewById(R.id.movie_desc);
		ListView pk = (ListView) dialogView.findViewById(R.id.packagelist);
		pk.setFocusableInTouchMode(true);
		pk.setFocusable(true);
		String vodType="";
		// Type codes "0" to "3" pick a label. Any other code leaves the label empty and the text
		// is just "1".
		if(dataCache.type.equals("0"))
			vodType +=" "+getResources().getString(R.string.clips);
		if(dataCache.type.equals("1"))
			vodType +=" "+getResources().getString(R.string.movies);
		if(dataCache.type.equals("2"))
			vodType +=" "+getResources().getString(R.string.episodes);
		if(dataCache.type.equals("3"))
			vodType +=" "+getResources().getString(R.string.plays);
		SpannableString str1 = new SpannableString("1"+vodType);
		// Enlarges and whitens only the leading "1" (span 0 to 1).
		str1.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
		str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0,1, 0);
		text.setText(str1);
		desc.setText(getResources().getString(R.string.deducted_from));
		dialogButton2.setText(getResources().getString(R.string.owenedpackages));
		VideoDatabase db=new VideoDatabase(this);
		db.open();
		// Videos are stored under videoId and serviceId joined by an underscore, for example
		// "12_5".
		VideoItem data=db.getVideo(videoId+"_"+serviceId);
		db.close();
		MainActivity.imageLoader.displayImage(data.imageUrl, image, MainActivity.imageOptions);
		VodPackageDao vDao=new VodPackageDao(this);
		vDao.open();
		// The owned list is cleared before refilling, so opening the dialog again does not stack
		// duplicate packages.
		ownedPackages.clear();
		packageItems=vDao.getPackagesByType(dataCache.type);
		ownedPackages.addAll(packageItems);
		vDao.close();
		bundleAdapter=new PackagesGridAdapter(VideoPlayerEXOWatchSeries.this,ownedPackages,this,dataCache.type);
		pk.setAdapter(bundleAdapter);
	}

	@Override
	public void clickEvent(View view) {
		Log.v("clickEvent","clickEvent");
		try {
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
			overlayLayout3.removeAllViews();
			if(controlsHidden2){
				controlsHidden2=false;
				playerView.showController();
				// The menu is hidden only when nothing is being cast.
				if(castUrl.equals(""))
					hideMenu();
				if(castUrl.equals("")) {
					topLayout.setVisibility(View.VISIBLE);
					fullscreenIcon.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					fullscreenIcon.setVisibility(View.GONE);
				}
				checkNetworkConnection(this);
				// Cancels any timer still pending, so an older countdown cannot hide controls that
				// were just shown.
				if(hideTimer != null){
					controlsHidden2=false;
					hideTimer.cancel();
					hideTimer = null;
				}
				// hides the controls again after three seconds
				if(hideTimer == null) {
					// Hides the controls 3000 ms after they are shown. The 1000 ms ticks do
					// nothing, and onFinish sets controlsHidden2 so the next tap shows them again.
					hideTimer=new CountDownTimer(3000, 1000) {
						@Override
						public void onTick(long l) {

						}

						@Override
						public void onFinish() {
							controlsHidden2 = true;
							topLayout.setVisibility(View.GONE);
							playerView.hideController();
							fullscreenIcon.setVisibility(View.GONE);
						}
					}.start();
				}
			} else {
				controlsHidden2=true;
				playerView.hideController();
				topLayout.setVisibility(View.GONE);
				fullscreenIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.v("clickevent",""+e.getMessage());
		}
	}


	/**
	 * Rebuilds local playback of the current episode after closing any open error dialog. Both
	 * player branches do the same release and rebuild.
	 */
	public void restartPlayback() {

		if(errorDialog!=null && errorDialog.isShowing())
			errorDialog.dismiss();

		if(castErrorDialog!=null && castErrorDialog.isShowing())
			castErrorDialog.dismiss();

		if(errorDialog2!=null && errorDialog2.isShowing())
			errorDialog2.dismiss();

		// A cast session with a remote media client takes over only in cast mode 0. Playback then
		// moves to the cast device and the local player is left untouched.
		if (castMode == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
				&& CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
			startCastPlayback();
			return;
		}

		if (player == null) {
			releasePlayer();
			setLocale(episodes.get(currentIndex).streamUrl);
			// Seeks only for a positive resume position, so a zero position starts from the
			// beginning.
			if(resumePosition>0)
				player.seekTo(resumePosition);
		} else {
			releasePlayer();
			setLocale(episodes.get(currentIndex).streamUrl);
			if(resumePosition>0)
				player.seekTo(resumePosition);
		}

		controlsHidden=false;
		playerView.hideController();
		topLayout.setVisibility(View.GONE);
		restoreTrackSelection();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		playerView.hideController();
		// Every key event hides the controller first. Media keys reach the player only when the
		// activity's own dispatch did not consume the event, because of the short-circuit.
		return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
	}

	@Override
	public void onResult(String packageId,String usrId,String price,String duration) {
		// Expects showPackageDialog to have run first, since packageDialog is dismissed without a
		// null check.
		packageDialog.dismiss();
		accountId=usrId;
		// Sends the chosen package and the current video and service as key/value pairs.
		new WatchVodTask(this,this).execute(new String[][]{{"pkg_usr_id_fk",usrId},{"pkg_price",price},{"pkg_duration",duration},{"video_id",videoId},{"service_id",serviceId}});
	}

	@Override
	public void finish(){
		// Result code 200 with the launching intent is set only while an ad is playing.
		if(isAdPlaying)
			setResult(200,getIntent());
		super.finish();
	}
}
