// Stand-in for yasea net.ossrs.yasea.SrsRecordHandler: delivers the publisher's record states to its listener on the main looper.
package net.ossrs.yasea;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class SrsRecordHandler {

    public interface SrsRecordListener {

        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        /**
         * No notify method in this stub reaches this callback or onRecordIOException, so record
         * errors are never reported; yasea's handler has notify methods for both.
         */
        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SrsRecordListener listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        this.listener = listener;
    }

    void notifyRecordStarted(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordStarted(msg);
            }
        });
    }

    void notifyRecordPause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordPause();
            }
        });
    }

    void notifyRecordResume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordResume();
            }
        });
    }

    void notifyRecordFinished(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordFinished(msg);
            }
        });
    }
}
