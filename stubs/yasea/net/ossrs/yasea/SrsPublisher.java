// Stand-in for yasea net.ossrs.yasea.SrsPublisher: drives the camera view and reports the publish and record states to the handlers when asked to start, pause, resume or stop; it encodes and sends nothing.
package net.ossrs.yasea;

import android.hardware.Camera;

import com.seu.magicfilter.utils.MagicFilterType;

import rtmp.RtmpHandler;

public class SrsPublisher {

    // The preview size the camera view is run at.
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 360;

    private final SrsCameraView cameraView;
    private RtmpHandler rtmpHandler;
    private SrsRecordHandler recordHandler;
    private boolean publishing;
    private String recordPath;

    public SrsPublisher(SrsCameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        // Nothing is encoded, so there is no encoder event to report.
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    /** Returns the preview size, {width, height}. */
    public int[] setPreviewResolution() {
        return new int[]{PREVIEW_WIDTH, PREVIEW_HEIGHT};
    }

    // Encoder settings: nothing is encoded.
    public void setOutputResolution(int width, int height) {
    }

    public void setVideoSmoothMode() {
    }

    public void switchToSoftEncoder() {
    }

    public void setScreenOrientation(int orientation) {
    }

    public void startEncode() {
    }

    public void stopEncode() {
    }

    public void startAudio() {
    }

    public void stopAudio() {
    }

    public void switchCameraFilter(MagicFilterType type) {
        cameraView.setFilter(type);
    }

    public void startCamera() {
        cameraView.startCamera();
    }

    public void stopCamera() {
        cameraView.stopCamera();
    }

    public Camera getCamera() {
        return cameraView.getCamera();
    }

    public int getCameraId() {
        return cameraView.getCameraId();
    }

    public void switchCameraFace(int id) {
        stopCamera();
        cameraView.setCameraId(id);
        startCamera();
    }

    public void startPublish(String rtmpUrl) {
        if (rtmpUrl == null || !rtmpUrl.startsWith("rtmp://")) {
            rtmpHandler.notifyRtmpIllegalArgument(new IllegalArgumentException("Not an RTMP URL: " + rtmpUrl));
            return;
        }
        publishing = true;
        rtmpHandler.notifyRtmpConnected("Connected " + rtmpUrl);
    }

    public void stopPublish() {
        if (publishing) {
            publishing = false;
            stopRecord();
            rtmpHandler.notifyRtmpStopped();
        }
    }

    // Nothing is being sent, so pausing has nothing to hold back.
    public void pausePublish() {
    }

    public void resumePublish() {
    }

    public boolean startRecord(String path) {
        if (recordPath != null) {
            return false;
        }
        recordPath = path;
        recordHandler.notifyRecordStarted(path);
        return true;
    }

    public void pauseRecord() {
        if (recordPath != null) {
            recordHandler.notifyRecordPause();
        }
    }

    public void resumeRecord() {
        if (recordPath != null) {
            recordHandler.notifyRecordResume();
        }
    }

    public void stopRecord() {
        if (recordPath != null) {
            recordHandler.notifyRecordFinished(recordPath);
            recordPath = null;
        }
    }
}
