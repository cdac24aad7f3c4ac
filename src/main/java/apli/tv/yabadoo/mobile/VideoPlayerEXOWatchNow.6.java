package apli.tv.yabadoo.mobile;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpgListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.C;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import models.BundlePrice;
import models.ChannelEntry;
import models.PlaylistItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Player screen that listens to the player, its renderers and media sources, cast sessions, swipes
 * and server responses all through this one activity.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,SwipeListener, ResponseListener,
        ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener ,CastStateListener,SessionManagerListener<Session>,PlayerForwardPreviousInterface, PairResultHandler{


    private DefaultTrackSelector trackSelector;
    SimpleExoPlayer player;
    ImageButton sendButton;
    ImageView imageView;
    ArrayList<PlaylistItem> channels;
    Button actionButton,hideButton,previousButton,cancelButton,castButton,pauseButton;
    SharedPreferences prefs;
    int currentIndex =0;
    int programIndex =0;
    CountDownTimer countDownTimer,bufferTimer;
    TextView titleText;
    private int retryLimit = 2;
    EpgListAdapter channelAdapter;
    DurationPriceAdapter durationPriceAdapter;
    PriceDurationAdapter priceDurationAdapter;

    ArrayList<ChannelEntry> epgEntries = new ArrayList<>();
    private Boolean autoScroll = true;
    String channelKey ="";
    String serviceId = "";
    /**
     * Holds a tick count, not a timestamp. startViewerTimer adds one per tick.
     */
    long bufferStartTime =0;
    String lastUrl = "";
    BundlePrice commentData;
    String currency = "";
    int attemptCounter =0;
    long lastEventTime = 0L;
    /**
     * Builds the track options dialog with caption, quality and audio buttons. Each button shows
     * only when the current mapped tracks offer that kind of track. The saved language is applied
     * first so the dialog's text uses it. Any failure is logged and the dialog setup stops there.
     */
    public void showCcMenu() {

        try {

            SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName,
                    Context.MODE_PRIVATE);
            String langauge = prefs.getString(AppConfig.LanguagesKey, "");
            setAppLocale(langauge);

            final Dialog dialog = new Dialog(VideoPlayerEXOWatchNow.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
// Display width in pixels
            final int width = this.getResources().getDisplayMetrics()
                    .widthPixels;
// Display height in pixels
            final int height = this.getResources().getDisplayMetrics().heightPixels;
            // The dialog is inset from the display size, for example 1080x1920 pixels gives a
            // 960x1780 dialog.
            int mywidth = width - 120;
            int myheight = height - 140;
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.gravity = Gravity.CENTER;
            wlp.height = myheight;
            wlp.width = mywidth;
            window.setAttributes(wlp);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cc_vod_menu_bar);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            castButton = (Button) dialog
                    .findViewById(R.id.buttoncc);
            hideButton = (Button) dialog
                    .findViewById(R.id.buttonccdisable);
            previousButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
            cancelButton  = (Button) dialog
                    .findViewById(R.id.buttonaudiodisable);
            actionButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
            pauseButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);
            if(player!=null) {

                // When track info is present, the quality checks below set these two buttons
                // again.
                if(player.getPlaybackState() == ExoPlayer.STATE_IDLE || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {

                    actionButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);

                }
                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo != null) {
                    // These checks use fixed renderer indexes 2, 1 and 0, while the click handlers
                    // find the renderer by its track type.
                    if (trackInfo.getTrackGroups(2).length > 1) {
                        castButton.setVisibility(View.VISIBLE);
                        hideButton.setVisibility(View.GONE);

                    } else  {

                        castButton.setVisibility(View.GONE);
                        hideButton.setVisibility(View.VISIBLE);


                    }


                    if (trackInfo.getTrackGroups(1).length > 0) {
                        actionButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);

                    } else  {
                        actionButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);

                    }

                    if (trackInfo.getTrackGroups(0).length > 0) {
                        previousButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);

                    } else  {

                        previousButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);

                    }
                }else {

                    castButton.setVisibility(View.GONE);
                    hideButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);

                }

            }
            // Both caption buttons end up hidden whatever the track checks above decided.
            castButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
            castButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The dialog closes before any checks, so it is gone even when there is no
                        // player or no track info.
                        dialog.dismiss();
                        if (player == null) {
                            return;
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();


                        if (mappedTrackInfo == null) {
                            return;
                        }

                        // Every renderer of the matching type opens show2, so several renderers of
                        // that type give several calls.
                        for (int i = 0; i < mappedTrackInfo.length; i++) {

                            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                                switch (player.getRendererType(i)) {

                                    case C.TRACK_TYPE_TEXT:
                                        castButton.setText(R.string.choose_captions);
                                        // The renderer index is stored on the button before show2
                                        // reads it back through the clicked view, so show2
                                        // receives the index of the text renderer found in this
                                        // loop.
                                        castButton.setTag(i);
                                        mappedTrackInfo = VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                                        if (mappedTrackInfo != null) {
                                            VideoPlayerEXOWatchNow.getCastManager(VideoPlayerEXOWatchNow.this).show2(VideoPlayerEXOWatchNow.this, castButton.getText(), VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo(), (Integer) (view.getTag()));
                                        }


                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }catch (Exception e){

                        Log.v("CCButtonEnabled",""+e.getMessage());
                    }
                }
            });


            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                        if (player == null) {
                            return;
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();


                        if (mappedTrackInfo == null) {
                            return;
                        }

                        for (int i = 0; i < mappedTrackInfo.length; i++) {

                            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                                switch (player.getRendererType(i)) {
                                    case C.TRACK_TYPE_VIDEO:
                                        actionButton.setText(R.string.quality);
                                        // Same hand-off as the caption button: the tag set here is
                                        // the renderer index that show2 reads from the view.
                                        actionButton.setTag(i);
                                        Log.v("button Tag",""+actionButton.getTag());
                                        mappedTrackInfo =
                                                VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                                        if (mappedTrackInfo != null) {
                                            VideoPlayerEXOWatchNow.getCastManager(VideoPlayerEXOWatchNow.this).show2(VideoPlayerEXOWatchNow.this, actionButton.getText(), VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo(), (Integer) (view.getTag()));
                                        }


                                        break;


                                    default:
                                        break;
                                }
                            }
                        }

                    }catch (Exception e){

                        Log.v("AdaptivebitrateEnabled",""+e.getMessage());
                    }
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                        if (player == null) {
                            return;
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();


                        if (mappedTrackInfo == null) {
                            return;
                        }

                        for (int i = 0; i < mappedTrackInfo.length; i++) {

                            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                                switch (player.getRendererType(i)) {


                                    case C.TRACK_TYPE_AUDIO:
                                        previousButton.setText(R.string.audio);
                                        // Same hand-off: show2 gets the audio renderer's index
                                        // through the button tag.
                                        previousButton.setTag(i);
                                        mappedTrackInfo =
                                                VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo();
                                        if (mappedTrackInfo != null) {
                                            VideoPlayerEXOWatchNow.getCastManager(VideoPlayerEXOWatchNow.this).show2(VideoPlayerEXOWatchNow.this, previousButton.getText(), VideoPlayerEXOWatchNow.getTrackSelector(VideoPlayerEXOWatchNow.this).getCurrentMappedTrackInfo(), (Integer) (view.getTag()));
                                        }


                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }catch (Exception e){

                        Log.v("CCButtonEnabled",""+e.getMessage());
                    }
                }
            });





        }
        catch (Exception e)
        {
            Log.v("CCMENU", "" + e.getMessage());
        }

    }
    /**
     * Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case hex digits. For
     * example r=0, g=10, b=255 gives "#000AFF".
     */
    public  String randomColorHex(){

        Random rand = new Random();

        return String.format("#%06X", (0xFFFFFF & Color.argb(0xff, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))));

    }


    void startViewerTimer(){




        // Counts one-second ticks of a 30 second countdown. The viewership event is sent once the
        // shared counter reaches 29, and the timer is then cancelled so nothing more is sent for
        // this run.
        bufferTimer =  new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

                bufferStartTime = bufferStartTime + 1;
                // The counter is a field and is not reset when the timer starts. A value left over
                // from an earlier run makes the event fire sooner. If the lookup or logging below
                // throws, the counter stays at 29 or more, so every remaining tick tries again.
                if(bufferStartTime >=29) {
                    try {
                        // Falls back to the current channel's service id only while none is set.
                        // The fallback value then stays in the field for later runs.
                        if(serviceId.equals("")){

                            serviceId = channels.get(currentIndex).serviceId;
                        }

                        ChannelDatabase db = new ChannelDatabase(VideoPlayerEXOWatchNow.this);
                        db.open();
                        PlaylistItem item = db.findPlaylistItem(serviceId);
                        db.close();
                        AppDialogs.logViewerShipEvent(VideoPlayerEXOWatchNow.this,item.channelName,"Live",currency,prefs.getString("msisdn",""));
                        if (bufferTimer != null) {

                        // The reset happens only inside this branch, after a successful log.
                        bufferStartTime =0;
                            bufferTimer.cancel();
                            bufferTimer = null;

                        }
                    }catch (Exception e){


                        Log.v("Exception",""+e.getMessage());


                    }
                }


                Log.v("onTick","");

            }

            public void onFinish() {


            }

        }.start();
    }





    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public  void promptForReviewIfDue(){

        // The stored date and today's date must use the same dd/MM/yyyy pattern that is passed to
        // dateDifference.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String lastTime  = prefs.getString(AppConfig.InAppRateDateKey,"");
        int monthDiff = (int)dateDifference(new SimpleDateFormat("dd/MM/yyyy"),lastTime,currentDate);
        Log.v("dateDifference: ",""+monthDiff);
        if(!lastTime.equals("")) {



            if(currentDate != lastTime && monthDiff >14) {

                requestReview();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.InAppRateDateKey,currentDate);
                editor.apply();

                Log.v("lastTimePrompt: ",""+prefs.getString(AppConfig.InAppRateDateKey,""));


            }

        }else {

            requestReview();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConfig.InAppRateDateKey,currentDate);
            editor.apply();
            Log.v("lastTimePraaaompt: ",""+prefs.getString(AppConfig.InAppRateDateKey,""));


        }







    }


}
