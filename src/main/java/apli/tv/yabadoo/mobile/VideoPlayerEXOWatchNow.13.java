package apli.tv.yabadoo.mobile;

import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.servercalls.AddPredictionTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import java.util.ArrayList;
import org.json.JSONObject;

// Answer-poll handling of the activity: shows the poll panel, its answer
// bars and buttons, and the handlers that submit a chosen answer.
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements
        SurfaceHolder.Callback, SwipeListener, ResponseListener,
       ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface,
        PairResultHandler {


    RelativeLayout predictionLayout;

    LinearLayout answerPanel;

    Button answerButton;
    TextView predictionSubtitle;

    TextView answerOneButton;

    TextView answerTwoButton;

    ImageView answerImage;

    TextView dismissButton;

    ProgressBar answerOneBar;

    ProgressBar answerTwoBar;

    Button previousButton;

    private int modeValue = 2;

    String castUrl = "";
    boolean answered = false;
    String lastUrl = "";
    String displayMode = "";

    String lastUpdate = "";
    String pollToken = "";
    ArrayList<JSONObject> answers = new ArrayList<>();

    /**
     * Fills and shows the poll panel from the first two entries of answers, so it needs at least
     * two. Any failure while filling it is only logged, leaving the panel half updated, but the
     * bar click handlers below are still attached.
     */
    void showAnswers()
    {
        // Every call re-enables both bars and buttons and resets the bars to zero before the new
        // values are applied.
        this.answerOneBar.setEnabled(true);
        this.answerTwoBar.setEnabled(true);
        this.answerOneButton.setEnabled(true);
        this.answerTwoButton.setEnabled(true);
        this.answerOneBar.setProgress(0);
        this.answerTwoBar.setProgress(0);

        try
        {
            // The panel shows once answered is set, or while castUrl is empty. When castUrl is set
            // and no answer was given yet, both the panel and answerButton are hidden.
            if(this.answered == true)
            {
                this.answerPanel.setVisibility(View.VISIBLE);
            }
            else
            {
                if(this.castUrl.equals(""))
                {
                    this.answerPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.answerPanel.setVisibility(View.GONE);
                    answerButton.setVisibility(View.GONE);
                }
            }
            predictionLayout.bringToFront();

            predictionSubtitle.setText(lastUpdate);
            // Mode "1" shows the results. A total_answers of "40" gives the text "title 40%" and
            // animates the bar from 0 to 40 over 2 seconds. A value that does not parse as an
            // integer throws and ends up in the catch below.
            if ((displayMode.equals("1") || displayMode == "1") == true) {
                this.answerOneButton.setText(answers.get(0).getString("answer_title") + " " + String.valueOf(answers.get(0).getString("total_answers") + "%"));
                this.answerTwoButton.setText(answers.get(1).getString("answer_title") + " " + String.valueOf(answers.get(1).getString("total_answers") + "%"));
                ObjectAnimator anim = ObjectAnimator.ofInt(this.answerOneBar, "progress", 0, Integer.parseInt(answers.get(0).getString("total_answers")));
                anim.setDuration(2000);
                anim.start();
                ObjectAnimator anim2 = ObjectAnimator.ofInt(this.answerTwoBar, "progress", 0, Integer.parseInt(answers.get(1).getString("total_answers")));
                anim2.setDuration(2000);
                anim2.start();
            }
            else{
                // In any other mode only the titles are shown and the bars stay at zero.
                this.answerOneButton.setText(String.valueOf(answers.get(0).getString("answer_title")));
                this.answerTwoButton.setText(String.valueOf(answers.get(1).getString("answer_title")));
                ObjectAnimator anim = ObjectAnimator.ofInt(this.answerOneBar, "progress", 0, 0);
                anim.setDuration(2000);
                anim.start();
                ObjectAnimator anim2 = ObjectAnimator.ofInt(this.answerTwoBar, "progress", 0, 0);
                anim2.setDuration(2000);
                anim2.start();
            }


            // Dismissing hides the panel and clears both bars. The handler is set again on every
            // call.
            this.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerPanel.setVisibility(View.GONE);
                    answerOneBar.setProgress(0);
                    answerTwoBar.setProgress(0);
                }
            });
        }
        catch(Exception ex)
        {
            Log.v("Exception", "" + ex.getMessage());
        }




        // Set outside the try so that a bar can still be clicked after a rendering error. The task
        // receives pollToken, lastUpdate, the answer id and the answer title, in that order.
        answerOneBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(answerOneBar.isEnabled() == true) {
                    answerImage.setVisibility(View.VISIBLE);
                    answerImage.bringToFront();

                    try {
                        AsyncTask<String, Void, Void> task = new AddPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(pollToken, lastUpdate, String.valueOf(answers.get(0).getString("answer_id")), String.valueOf(answers.get(0).getString("answer_title")));
                    }
                    catch(Exception ex)
                    {
                        Log.v("progressbar1 Ex", "" + ex.getMessage());
                    }
                }
                }
        });

        // Same as the first bar, but it submits the second answer.
        answerTwoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(answerTwoBar.isEnabled() == true) {
                    answerImage.setVisibility(View.VISIBLE);
                    answerImage.bringToFront();
                    try {

                        AsyncTask<String, Void, Void> task = new AddPredictionTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(pollToken, lastUpdate, String.valueOf(answers.get(1).getString("answer_id")), String.valueOf(answers.get(1).getString("answer_title")));

                    }
                    catch (Exception ex)
                    {
                        Log.v("progressbar2 EX","" + ex.getMessage());
                    }
                }
            }
        });
    }
    /**
     * The caller gets result code 200 with this activity's intent only when answered is set.
     * Otherwise no result is set here.
     */
    @Override
    public void finish()
    {
        if(answered == true)
            {
            this.setResult(200, this.getIntent());
        }
        super.finish();
    }

}
