/*
 * Delayed start of the continue-watching countdown. MainActivity posts it 500 ms after showing its
 * prompt. If the prompt is still up, it fills the dialog's progress bar over 6 seconds and starts
 * a ContinueCountdownTimer that reads these fields.
 */
package apli.tv.yabadoo.mobile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import models.PlaylistItem;

class ContinueCountdownStarter implements Runnable {
    final MainActivity mainActivity;
    final ProgressBar progressBar;
    final TextView timerText;
    final Activity hostActivity;
    final PlaylistItem playlistItem;
    final String streamType;

    @Override
    public void run() {
        if (!mainActivity.continueDialog.isShowing()) return; // closed within the 500 ms: no countdown
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animation.setDuration(6000);
        animation.start();
        // Stored on the activity so the prompt's buttons, its dismiss listener and the lifecycle
        // methods can cancel it.
        mainActivity.countdownTimer = new ContinueCountdownTimer(this, 6000, 1000);
        mainActivity.countdownTimer.start();
    }

    ContinueCountdownStarter(MainActivity mainactivity, ProgressBar progressBar, TextView timerTv, Activity activity, PlaylistItem playlistitem, String streamtype){
        this.mainActivity = mainactivity;
        this.progressBar = progressBar;
        this.timerText = timerTv;
        this.hostActivity = activity;
        this.playlistItem = playlistitem;
        this.streamType = streamtype;
    }
}
