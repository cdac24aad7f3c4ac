// Stand-in for the ExoPlayer UI's next/previous callback: SimpleExoPlayerView.ForwardNext is told "next" or "previous" when those controller buttons are pressed.
package com.google.android.exoplayer2.ui;

public interface PlayerForwardPreviousInterface {

    void PlayerForwardPreviousInterface(String action);
}
