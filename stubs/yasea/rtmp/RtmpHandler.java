// Stand-in for yasea's RTMP handler (imported by the app as rtmp.RtmpHandler): delivers the publisher's RTMP states to its listener on the main looper.
package rtmp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler {

    public interface RtmpListener {

        void onRtmpConnected(String msg);

        void onRtmpStreamEnded(String msg);

        void onRtmpStopped();

        void onRtmpStopped2();

        void onRtmpRetry();

        void onRtmpCleanup();

        void onVideoBitrate(double bitrate);

        void onOutputFps(double fps);

        void onAudioBitrate(double bitrate);

        void onRtmpSocketError(SocketException e);

        void onRtmpIoError(IOException e);

        void onRtmpIllegalArgument(IllegalArgumentException e);

        void onRtmpIllegalState(IllegalStateException e);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RtmpListener listener;

    public RtmpHandler(RtmpListener listener) {
        this.listener = listener;
    }

    /**
     * Only connected, illegal-argument and stopped events are delivered here; the other callbacks,
     * such as bitrate, fps and socket errors, have no notify method, unlike yasea's handler.
     */
    public void notifyRtmpConnected(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRtmpConnected(msg);
            }
        });
    }

    public void notifyRtmpIllegalArgument(final IllegalArgumentException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRtmpIllegalArgument(e);
            }
        });
    }

    public void notifyRtmpStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRtmpStopped();
            }
        });
    }
}
