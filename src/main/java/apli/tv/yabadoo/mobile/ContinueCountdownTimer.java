/*
 * Drives the continue-watching countdown. Each tick rewrites the prompt's "starting in N..." text
 * from the activity's countdownSeconds. Finishing closes the prompt and opens the last channel's
 * screen, using what its ContinueCountdownStarter carries.
 */
package apli.tv.yabadoo.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import apli.tv.yabadoo.R;

class ContinueCountdownTimer extends CountDownTimer {

    final ContinueCountdownStarter starter;
    public void onTick(long millisUntilFinished) {
        // countdownSeconds starts at 5, so the ticks show 5, 4, 3, 2, 1. Once it reaches 0, later
        // ticks leave the text alone.
        if (starter.mainActivity.countdownSeconds > 0) {
            starter.timerText.setText(starter.hostActivity.getResources().getString(R.string.starting_in) + " " + starter.mainActivity.countdownSeconds + "...");
            starter.mainActivity.countdownRemainingMs = millisUntilFinished;
            --starter.mainActivity.countdownSeconds;
        }
    }

    public void onFinish() {
        try {
            starter.mainActivity.continueDialog.dismiss();


            if (starter.mainActivity.countdownTimer != null) {
                starter.mainActivity.countdownRemainingMs = 0;
                starter.mainActivity.countdownTimer.cancel();
                starter.mainActivity.countdownTimer = null;
            }

            Intent intent;
            // No playlist item sends the stored service id to the service details. Otherwise "1"
            // picks the radio player and any other value the video player.
            if (starter.playlistItem == null) {
                intent =
                        new Intent(starter.hostActivity, ShopServicesDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("serviceid", starter.mainActivity.continueService.serviceId);
                intent.putExtras(bundle);
            } else {
                // Check if video or radio

                if (starter.streamType.equals("1")) {
                    intent = new Intent(starter.hostActivity, RadioPlayerActivityNew.class);
                } else {
                    intent = new Intent(starter.hostActivity, VideoPlayerEXOWatchNow.class);
                }
            }
            starter.hostActivity.startActivity(intent);
        } catch (Exception e) {
            Log.v("Exception", e.getMessage() + "");
        }
    }

    ContinueCountdownTimer(ContinueCountdownStarter starter, long startTime, long interval){
        super(startTime, interval);
        this.starter = starter;
    }
}
