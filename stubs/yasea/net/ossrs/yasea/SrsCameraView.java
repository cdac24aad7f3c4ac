// Stand-in for yasea net.ossrs.yasea.SrsCameraView: a plain SurfaceView showing the camera preview (no GL filters; it keeps the filter chosen).
package net.ossrs.yasea;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seu.magicfilter.utils.MagicFilterType;

import java.io.IOException;

public class SrsCameraView extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraCallbacksHandler {

        void onCameraParameters(Camera.Parameters params);
    }

    private Camera camera;
    private int cameraId;
    private CameraCallbacksHandler callbacksHandler;
    private MagicFilterType filter = MagicFilterType.NONE;

    public SrsCameraView(Context context) {
        this(context, null);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraCallbacksHandler(CameraCallbacksHandler handler) {
        callbacksHandler = handler;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    void setCameraId(int id) {
        cameraId = id;
    }

    /** Takes the filter the preview is shown with (the stand-in draws the plain preview). */
    public boolean setFilter(MagicFilterType type) {
        filter = type;
        return true;
    }

    /** The filter last set, NONE at first. */
    public MagicFilterType getFilter() {
        return filter;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // No such camera, or it is in use: the view stays without a preview.
            Log.w("SrsCameraView", "Camera " + cameraId + " cannot be opened", e);
            return;
        }
        if (callbacksHandler != null) {
            callbacksHandler.onCameraParameters(camera.getParameters());
        }
        startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            try {
                // The camera keeps its default preview size and orientation here; yasea's view
                // sets the preview size on the camera parameters before starting the preview.
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                Log.w("SrsCameraView", "No preview", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
