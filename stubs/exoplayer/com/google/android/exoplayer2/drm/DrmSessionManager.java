// Stand-in for ExoPlayer 2.x (old API) com.google.android.exoplayer2.drm.DrmSessionManager (the app passes none).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
}
