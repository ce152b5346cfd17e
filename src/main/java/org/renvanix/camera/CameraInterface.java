/*
 * One shared camera for the app, held in mCamera. The calls must come in order: doOpenCamera, then
 * doStartPreview with a surface holder, then doStopCamera. Stopping releases the camera and nulls
 * the field, so doStartPreview does nothing until the camera is opened again.
 */
package org.renvanix.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the app: opens it, starts its preview on a surface and stops it.
 */
public class CameraInterface {
	private static final String TAG = "CameraInterface";
	private static CameraInterface mCameraInterface;
	private Camera mCamera;
	private boolean isPreviewing = false;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	/**
	 * synchronized so two threads calling this for the first time still create only one instance.
	 */
	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/**
	 * Camera.open() with no argument opens the first back-facing camera. The callback runs
	 * synchronously on the calling thread right after, so it may start the preview itself. The
	 * callback must not be null.
	 */
	public Camera doOpenCamera(CamOpenOverCallback callback) {
		mCamera = Camera.open();
		callback.cameraHasOpened();
		return mCamera;
	}

	/**
	 * Shows the preview on holder, at the supported size whose width over height is nearest
	 * previewRate.
	 */
	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		if (mCamera == null) {
			return;
		}
		try {
			// A failure here is only logged; the preview is still configured and started.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay", e);
		}
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		Camera.Size best = null;
		// Picks the supported size whose width/height ratio is closest to previewRate. With
		// previewRate 1.78, 640x480 (1.33, off by 0.45) loses to 1280x720 (1.78, off by about 0).
		// Ties keep the earlier size because the comparison is strict.
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs((float) s.width / s.height - previewRate)
					< Math.abs((float) best.width / best.height - previewRate)) {
				best = s;
			}
		}
		// If the camera lists no preview sizes, the current preview size is left as it is.
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
			mCamera.setParameters(params);
		}
		mCamera.startPreview();
		isPreviewing = true;
	}

	public boolean getPreviewingState() {
		return isPreviewing;
	}

	public void doStopCamera() {
		if (mCamera != null) {
			// The preview callback is cleared before stopping and releasing, so no frame reaches
			// it afterwards.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			// Nulling the field lets doStartPreview return early and lets doStopCamera be called
			// again without effect.
			mCamera = null;
		}
	}
}
