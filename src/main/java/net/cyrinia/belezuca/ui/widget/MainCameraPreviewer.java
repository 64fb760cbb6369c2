/*
 * Frame layout holding a SurfaceView that shows a camera preview. setCamera attaches a camera,
 * chooses its first listed preview size and starts the preview on the surface. surfaceChanged
 * reapplies that size by stopping, updating and restarting the preview, and surfaceDestroyed stops
 * the preview.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

public class MainCameraPreviewer extends FrameLayout implements SurfaceHolder.Callback {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;

	public MainCameraPreviewer(Context context) {
		this(context, null);
	}

	public MainCameraPreviewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainCameraPreviewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SurfaceView surface = new SurfaceView(context);
		addView(surface);
		holder = surface.getHolder();
		// Camera preview needs push buffers on older Android versions, while newer versions set
		// this type on their own.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		if(this.camera != null) {
			List<Camera.Size> supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
			// The first size the camera reports is used, whatever the view's own size.
			previewSize = supportedSizes.get(0);
			requestLayout();
			try {
				this.camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.camera.startPreview();
		}
	}

	public void restartPreview() {
		if(camera != null) {
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if(camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			requestLayout();

			// Parameters are applied while the preview is stopped, and the preview then restarts.
			camera.stopPreview();
			camera.setParameters(parameters);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) { }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(camera != null) {
			camera.stopPreview();
		}
	}

}
