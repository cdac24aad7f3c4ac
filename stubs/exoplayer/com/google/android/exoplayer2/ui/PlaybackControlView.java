// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.ui.PlaybackControlView: previous, play/pause and next buttons with the position and duration; next/previous go to the player view's ForwardNext.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

public final class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }

    private final SimpleExoPlayerView playerView;
    private final ImageButton playPauseButton;
    private final TextView timeText;
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable updateAction = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private int showTimeoutMs = 5000;

    PlaybackControlView(Context context, SimpleExoPlayerView playerView) {
        super(context);
        this.playerView = playerView;
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x98000000);
        bar.addView(button(android.R.drawable.ic_media_previous, new OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardNext("previous");
            }
        }));
        playPauseButton = button(android.R.drawable.ic_media_play, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                show();
            }
        });
        bar.addView(playPauseButton);
        bar.addView(button(android.R.drawable.ic_media_next, new OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardNext("next");
            }
        }));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        bar.addView(timeText);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        update();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /** A timeout of zero or less keeps the controller shown until hide(). */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        update();
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    public void hide() {
        removeCallbacks(hideAction);
        removeCallbacks(updateAction);
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    /** Play/pause, play, pause, next and previous keys; returns whether the key is one of them. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Fast-forward and rewind keys are not handled and give false, where the library's
        // controller seeks on them, and next and previous never seek the player here but only
        // reach ForwardNext.
        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
                && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_NEXT
                && keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                forwardNext("next");
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                forwardNext("previous");
            } else if (player != null) {
                player.setPlayWhenReady(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && !player.getPlayWhenReady());
            }
            show();
        }
        return true;
    }

    private ImageButton button(int iconRes, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconRes);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * With no ForwardNext set, a next or previous press does nothing, while the library's
     * controller seeks the player itself.
     */
    private void forwardNext(String action) {
        if (playerView.ForwardNext != null) {
            playerView.ForwardNext.PlayerForwardPreviousInterface(action);
        }
    }

    // Every second while shown: the play/pause icon and "position / duration".
    private void update() {
        removeCallbacks(updateAction);
        if (player == null) {
            return;
        }
        playPauseButton.setImageResource(player.getPlayWhenReady()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The position is shown in whole seconds, and there is no seek bar as in the library's
        // controller.
        String time = DateUtils.formatElapsedTime(player.getCurrentPosition() / 1000);
        if (player.getDuration() != C.TIME_UNSET) {
            time += " / " + DateUtils.formatElapsedTime(player.getDuration() / 1000);
        }
        timeText.setText(time);
        if (getVisibility() == VISIBLE) {
            postDelayed(updateAction, 1000);
        }
    }
}
