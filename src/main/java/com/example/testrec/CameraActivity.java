/*
 * Shows a full-screen camera preview and, while scanning is switched on with the shutter button,
 * saves about one preview frame every 1.5 seconds as a bitmap. The camera is opened on a
 * background thread through CameraInterface; the cameraHasOpened callback starts the preview on
 * the surface view. ScanThread polls, and when the camera exists, is previewing and scanning is
 * on, it registers a one-shot preview callback. onPreviewFrame then hands the frame to a FaceTask,
 * which converts NV21 to JPEG, decodes it, rotates it by 90 and saves it through FileUtil.
 */
package com.example.testrec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;

import org.renvanix.camera.CameraInterface;
import org.renvanix.camera.preview.CameraSurfaceView;
import org.renvanix.util.DisplayUtil;
import org.renvanix.util.FileUtil;
import org.renvanix.util.ImageUtil;

public class CameraActivity extends Activity implements
CameraInterface.CamOpenOverCallback, Camera.PreviewCallback
{

	// 控件
	CameraSurfaceView surfaceView = null;
	ImageButton shutterBtn;
	/**
	 * Stays -1 until initViewParams sets it, which happens before openThread starts, so the
	 * preview gets the screen ratio.
	 */
	float previewRate = -1f;
	
	// Written on other threads than ScanThread, which reads them.
	volatile Camera mCamera;
	FaceTask mFaceTask;
	//正在扫描
	volatile Boolean ScanState = false;
	Thread myScanThread;
	
	private static final String TAG = "ixlerex";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread openThread = new Thread()
		{
			@Override
			public void run()
			{
				// Stored in a volatile field so ScanThread sees the camera once it is open; until
				// then the scan loop skips its work.
				CameraActivity.this.mCamera = CameraInterface.getInstance().doOpenCamera(CameraActivity.this);
			}
			
		};
		setContentView(R.layout.activity_cam);	
		initUI();
		initViewParams();
		// Started once the views exist: cameraHasOpened uses surfaceView.
		openThread.start();
		shutterBtn.setOnClickListener(new BtnListeners());
		
		// This loop runs until the thread is interrupted in onDestroy. While scanning is on, it
		// asks for one frame about every 1500 ms.
		myScanThread = new Thread(new ScanThread());
		myScanThread.start();
	}//end of onCreate()

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Interrupting ends the scan loop so it stops registering callbacks before the camera is
		// stopped.
		myScanThread.interrupt();
		CameraInterface.getInstance().doStopCamera();
	}

	private void initUI()
	{
		surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
		shutterBtn = (ImageButton) findViewById(R.id.btn_shutter);
	}//end of initUI()

	private void initViewParams()
	{
		// The surface view is stretched to the full screen size in pixels.
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
		surfaceView.setLayoutParams(params);

		// 手动设置拍照ImageButton的大小为80dip×80dip
		ViewGroup.LayoutParams p2 = shutterBtn.getLayoutParams();
		p2.width = DisplayUtil.dip2px(this, 80);
		p2.height = DisplayUtil.dip2px(this, 80);
		shutterBtn.setLayoutParams(p2);
	}

	@Override
	public void cameraHasOpened()
	{
		SurfaceHolder holder = surfaceView.getSurfaceHolder();
		CameraInterface.getInstance().doStartPreview(holder, previewRate);
	}

	private class BtnListeners implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_shutter:
					// Each press flips scanning on or off; ScanThread reads the new value on its
					// next pass.
					if(ScanState == true)
					{
						ScanState = false;
					}
					else
					{
						ScanState = true;
					}
					break;
			}//end of switch
		}//end of Click()
	}//end of class BtnListeners()

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Log.d("0722", "deal");

		// At most one conversion runs at a time: a running task makes this frame be dropped, a
		// pending one is cancelled and replaced, and a finished one is simply replaced.
		if (mFaceTask != null)
		{
			switch (mFaceTask.getStatus())
			{
				case RUNNING:
					return;
				case PENDING:
					mFaceTask.cancel(false);
					break;
			}
		}

		mFaceTask = new FaceTask(data);
		// The Void argument is unused; the frame bytes were passed in the constructor.
		mFaceTask.execute((Void) null);
	}//end of onPreviewFrame()

	class ScanThread implements Runnable
	{

		@Override
		public void run()
		{
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{					
					// All three conditions must hold; the callback is one-shot, so each pass asks
					// for exactly one frame.
					if (mCamera!=null &&CameraInterface.getInstance().getPreviewingState()&&ScanState == true)
					{
						mCamera.setOneShotPreviewCallback(CameraActivity.this);
					}
					//每1500毫秒处理一帧
					Thread.sleep(1500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// 重新设置状态
					Thread.currentThread().interrupt();
				}
			}// end of while（）
		}// end of run()
	}//end of class ScanThread()

	private class FaceTask extends AsyncTask<Void, Void, Void>
	{
		private byte[] mData;
		FaceTask(byte[] data)
		{
			this.mData = data;
		}

		protected Void doInBackground(Void... params)
		{
			// Width and height are read from the camera's current preview size when the task runs,
			// and both the YuvImage and the crop rectangle use them.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			YuvImage image = new YuvImage(mData, ImageFormat.NV21, size.width, size.height,null);
			ByteArrayOutputStream stream = new ByteArrayOutputStream(mData.length);
			// Compresses the whole frame at quality 100; if compression fails, nothing is saved.
			if (image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream))
			{
				// Decodes the JPEG bytes back into a Bitmap so it can be rotated before saving.
				Bitmap bmp = BitmapFactory.decodeByteArray( stream.toByteArray(), 0,stream.toByteArray().length); 
				bmp = ImageUtil.getRotateBitmap(bmp, 90);
				FileUtil.saveBitmap(bmp);
				
			}
			return null;
		}
	}//end of FaceTask()
}//end of CameraActivity()
