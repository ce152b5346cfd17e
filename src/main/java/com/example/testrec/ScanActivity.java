/*
 * An Activity that keeps a camera preview running and reads answer sheets from it. While scanning
 * is switched on with the shutter button, ScanThread asks for one preview frame about every two
 * seconds. RecTask turns each frame into a rotated JPEG file and passes it to PaperRecNative,
 * which uses the model loaded in InitModel. It reads the student and paper numbers and the marked
 * answers, builds three bracketed strings, and uploads them on a separate thread. MessageHandler
 * then shows the result in a reused toast, records the score in a local SQLite table and clears
 * isRecing. Clearing isRecing lets the next frame be requested.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.dateoperate.Answer;
import com.ixlerex.dateoperate.JsonOperate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.renvanix.camera.CameraInterface;
import org.renvanix.camera.CameraInterface.CamOpenOverCallback;
import org.renvanix.camera.preview.CameraSurfaceView;
import org.renvanix.util.DisplayUtil;
import org.renvanix.util.FileUtil;
import org.renvanix.util.ImageUtil;
import org.renvanix.util.UserUtil;

public class ScanActivity extends Activity implements CamOpenOverCallback,PreviewCallback{
	CameraSurfaceView surfaceView = null; 
	ImageButton shutterBtn;
	/**
	 * Stays -1 until initViewParams sets it from the screen. cameraHasOpened passes it to
	 * doStartPreview.
	 */
	float previewRate = -1f;
	volatile Camera mCamera = null;
	private static final String TAG = "scan";
	/**
	 * Acquired in onCreate and onRestart and released in onStop, so it is held only while the
	 * activity is visible.
	 */
	PowerManager.WakeLock m_wklk;
	// These and mCamera are written on other threads than ScanThread, which reads them.
	volatile Boolean ScanState = false;
	/**
	 * Set while one frame is being recognized and, on success, until the upload result is handled.
	 */
	volatile Boolean isRecing = false;
	TextView tv_tips;
	private static final long VIBRATE_DURATION = 200L;
	ImageView mQrLineView;
	ScaleAnimation animation;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.5f;
	private MediaPlayer mediaPlayer;
	private boolean vibrate;
	/**
	 * The latest recognition task. onPreviewFrame checks its status before starting another.
	 */
	RecTask mRecTask;
	String filepath,filename;
	String imagePath;
	int temptest = 1;
	/**
	 * Counts only rows newly inserted into the answer table. It is shown in tv_tips after each
	 * upload result.
	 */
	int NUM = 0;
	LayoutInflater inflater;
	View layout;
	TextView text;
	Toast toast;
	Answer tempAnswer;
	/**
	 * RecTask copies its results into these fields so the upload thread can read them.
	 */
	String ppcode,stcode;
	String pjson,tsjson,zgjson;
	
	
	String schoolid,classid,gradeid;
	/**
	 * Runs during field initialisation on the thread that builds the activity, so MessageHandler
	 * runs there and may touch views.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("0729", "onCreate");
		setContentView(R.layout.activity_cam);
		m_wklk = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
		m_wklk.acquire();
		initUI();
		initViewParams();
		InitModel();
		shutterBtn.setOnClickListener(new BtnListeners());

		// Opens the camera, stops it and opens it again, all off the UI thread. mCamera keeps the
		// second result. The activity is passed in as the open callback.
		Thread openThread = new Thread(){
			@Override
			public void run(){
				Log.d("1016", "doOpenCamera 1");
				if(mCamera != null){
					mCamera.release();
				}
				mCamera = CameraInterface.getInstance().doOpenCamera( ScanActivity.this );
				CameraInterface.getInstance().doStopCamera(); 
				mCamera = CameraInterface.getInstance().doOpenCamera(ScanActivity.this );
				Log.d("1016", "doOpenCamera 2");
			}
		};
		openThread.start();

		// scan thread
		myScanThread = new Thread( new ScanThread() );
		myScanThread.start();

	}

	@Override
	protected void onStop(){
		super.onStop();
		
		Thread closeThread = new Thread() { 
			@Override 
			public void run() { 
				Log.d("0729", "onStop");
				// Stopped before it is released: doStopCamera uses the same camera.
				CameraInterface.getInstance().doStopCamera();
				// Runs after doStopCamera on the same background thread, so the release follows
				// the stop.
				mCamera.release();
				
			} 
		};
		closeThread.start();
		// Released at once on the UI thread, without waiting for closeThread.
		m_wklk.release();
	}

	@Override
	protected void onRestart(){
		super.onRestart();

		// Reopens the camera that onStop released and takes the wake lock back, matching onStop's
		// release.
		Thread openThread = new Thread(){ 
			@Override 
			public void run() { 
				Log.d("1016", "onRestart");
				mCamera = CameraInterface.getInstance().doOpenCamera( ScanActivity.this );
				Log.d("1016", "onRestart 2");
			} 
		}; 
		openThread.start();
		m_wklk.acquire();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Ends the ScanThread loop. This works during sleep because the catch sets the flag again,
		// and between passes because the loop tests it.
		myScanThread.interrupt();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Left empty, so the back key does nothing. The activity finishes only through the dialog's
	 * positive button.
	 */
	@Override
	public void onBackPressed() {
	}

	private void InitModel(){
		Log.d("1016", "InitModel1");
		// The model file sits under external storage and is read once for each creation, before
		// any frame is analysed.
		filepath = Environment.getExternalStorageDirectory().getPath() + "/HopeRec";
		filename = filepath + "/mb.txt";
		PaperRecNative.nativeReadExamPaperModel(filename);
		Log.d("1016", "modle  filename: " + filename);
	}
	private void initUI(){
		Log.d("1016", "initUI 0000");
		surfaceView = (CameraSurfaceView)findViewById(R.id.camera_surfaceview); 
		shutterBtn = (ImageButton)findViewById(R.id.btn_shutter); 
		tv_tips = (TextView)findViewById(R.id.tv_tips);

		// The beep is used only in normal ringer mode. It must be decided before initBeepSound,
		// which checks playBeep.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		Log.d("1016", "initUI 1111");
		mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		mQrLineView.setVisibility(View.INVISIBLE);
		// Y is scaled from 0 to full height, so the scan line grows downward over 3000 ms, and
		// restarts without end.
		animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f); 

		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(3000);
		Log.d("1016", "initUI 2222");
	}

	private void initViewParams(){
		Log.d("1016", "initViewParams 0000");
		// Sizes the preview surface to the full screen size in pixels.
		LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this); 
		surfaceView.setLayoutParams(params); 
		Log.d("1016", "initViewParams 1111");
		LayoutParams p2 = shutterBtn.getLayoutParams();
		p2.width = DisplayUtil.dip2px(this, 80);
		p2.height = DisplayUtil.dip2px(this, 80);
		shutterBtn.setLayoutParams(p2);

		inflater = this.getLayoutInflater();
		// Inflated once. MessageHandler only changes its text and shows it again.
		layout = inflater.inflate(R.layout.layout_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		text = (TextView) layout.findViewById(R.id.text);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		// schoolid, gradeid and classid are sent with every upload. gradeid and classid are also
		// passed on to Upload2Activity.
		schoolid = UserUtil.schoolid;
		Intent intent = getIntent();
		gradeid = intent.getStringExtra("gradeid");
		classid = intent.getStringExtra("classid");
		Log.d("1016", "initViewParams 2222");
	}

	@Override
	public void cameraHasOpened() {
		Log.d("1016", "cameraHasOpened 1");
		SurfaceHolder holder = surfaceView.getSurfaceHolder(); 
		Log.d("1016", "cameraHasOpened 2: " + holder);
		CameraInterface.getInstance().doStartPreview(holder, previewRate);
		Log.d("1016", "cameraHasOpened 3");
	}

	private class BtnListeners implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Cancels any toast still showing, so the next one does not queue behind it.
			toast.cancel();
			switch (v.getId()) {
			case R.id.btn_shutter://扫描
				// Toggles scanning. Turning it off stops frame requests at once and opens a
				// dialog. The positive button moves to Upload2Activity and finishes this activity.
				// The negative button only dismisses, so scanning stays off until pressed again.
				if(ScanState == false ){
					mQrLineView.setVisibility(View.VISIBLE);
					mQrLineView.setAnimation(animation);
					tv_tips.setText("开始扫描 ");
					shutterBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_camera_all));
					ScanState = true;
				}
				else{
					mQrLineView.setVisibility(View.INVISIBLE);
					mQrLineView.clearAnimation();
					tv_tips.setText(R.string.scan_tips);
					ScanState = false;
					shutterBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_camera_all_click));
					AlertDialog.Builder quitBuild = new AlertDialog.Builder(ScanActivity.this);
					quitBuild.setTitle("阅卷完毕");

					quitBuild.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(ScanActivity.this, Upload2Activity.class);
							intent.putExtra("gradeid",gradeid);
							intent.putExtra("classid",classid);
							startActivity(intent);
							finish();
						}
					});
					quitBuild.setNegativeButton("继续扫描", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					quitBuild.show();
				}
				break;
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Log.d("0729", "onPreviewFrame");
		
		if(mRecTask != null){
			switch(mRecTask.getStatus()){
			case RUNNING:
				return;
			case PENDING:
				mRecTask.cancel(false);
				break;
			default:
				break;
			}
		}	
		mRecTask = new RecTask(data);
		mRecTask.execute((Void)null);
	}

	/**
	 * On IOException mediaPlayer is set to null, and playBeepSoundAndVibrate then plays no sound
	 * but still vibrates.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Called from the RecTask background thread once both the student number and the paper number
	 * were read.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * On each pass it asks for a frame only when the camera is set, previewing, scanning is on and
	 * no recognition is running. It then sleeps 2000 ms whether or not it asked.
	 */
	class ScanThread implements Runnable{
		@Override
		public void run() {
			Log.d(TAG, "ScanThread");
			while(!Thread.currentThread().isInterrupted()){
				try {
					if (mCamera != null && CameraInterface.getInstance().getPreviewingState() && ScanState == true && isRecing == false) {
						mCamera.setOneShotPreviewCallback(ScanActivity.this);
					}
					Thread.sleep(2000);
				} catch (InterruptedException e) {             
					e.printStackTrace();
					// 重新置位中断状态
					Thread.currentThread().interrupt();
				} 
			}
		}
	}
	Thread myScanThread;

	private class RecTask extends AsyncTask<Void, Void, Void> {
		private byte[] mData;
		RecTask(byte[] data) {
			mData = data;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// This flag stops ScanThread from asking for frames. It is cleared by the handler for
			// messages 1 and 2, or directly below when the frame does not compress or k < 0.
			isRecing = true;
			// The preview size is needed to read the raw NV21 buffer. The whole frame is
			// compressed at quality 100.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			int w = size.width, h = size.height;
			YuvImage image = new YuvImage(mData, ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream os = new ByteArrayOutputStream(mData.length);
			if (!image.compressToJpeg(new Rect(0, 0, w, h), 100, os)) {
				isRecing = false;
				return null;
			}
			byte[] tmp = os.toByteArray();
			Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
			// Rotates the frame 90 degrees and saves it. FileUtil.jpegName is then read as the
			// path of that saved file.
			Bitmap bmp2 = ImageUtil.getRotateBitmap(bmp,90.0f);
			FileUtil.saveBitmap(bmp2);
			imagePath = FileUtil.jpegName;
			// Starts at -1, so an exception from the native call leads to the final else branch,
			// which clears isRecing.
			int k = -1;
			try{
				k = PaperRecNative.nativeAnalysisPaperImage(imagePath);  //调用C函数接口
				Log.d(TAG, "答题卡: " + k);
			}catch ( Exception e ) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "答题卡异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			if ( k >= 0 ) {
				tempAnswer = new Answer();
				// 选择填空  主观题  
				int plength = 0;
				int tslength = 0;
				Log.d(TAG, "k: " + k);
				// k picks the sheet layout as counts of objective and fill-in items. For example,
				// k=2 gives 60 and 5. A k above 3 leaves both counts at 0.
				if( k == 0 ){
					plength = 100;
					tslength = 5;
				}else if( k == 1 ){
					plength = 80;
					tslength = 0;
				}else if( k == 2 ){
					plength = 60;
					tslength = 5;
				}else if( k == 3 ){
					plength = 80;
					tslength = 10;
				}
				
				boolean ppstate = true;
				boolean ststate = true;
				// Digits are joined in order, so [0,4,2] gives "042". Any -1 means an unread
				// digit: it empties the string and fails the check below.
				int[] tempStdId = PaperRecNative.nativeGetSNumber();
				Log.d(TAG, "获取学号");
				String tempStudentId = "";
				for(int i =0; i<tempStdId.length;i++){

					if(tempStdId[i] == -1 ){
						tempStudentId = "";
						ststate = false;
						break;
					}
					else{
						tempStudentId += String.valueOf(tempStdId[i]);

					}
				}
				
				int [] temppNum = PaperRecNative.nativeGetPNumber();
				Log.d(TAG, "获取试卷编号");
				String tempPpId = "";
				for(int i = 0 ; i<temppNum.length;i++){
					if(temppNum[i] == -1){
						ppstate = false;
						tempPpId = "";
						break;
					}
					else{
						tempPpId += String.valueOf(temppNum[i]);
					}
				}
				// Both numbers must be read. Otherwise message 2 is sent, and isRecing stays set
				// until it is handled.
				if(ppstate == true && ststate == true ){
					Log.d("0729", "tempStudentId: "+tempStudentId);
					Log.d("0729", "tempPpId " + tempPpId);
					playBeepSoundAndVibrate(); 
					tempAnswer.setStcode(tempStudentId);
					tempAnswer.setPpcode(tempPpId);
					// i is shared by both loops. For k=3, objective items are 1 to 80, fill-in
					// items 81 to 90 are renumbered 1 to 10 through i-plength, and the score
					// digits are read at 91 and 92.
					int i = 1;
					while( i< plength + 1){
						String answer = "";
						int[] tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
						// Each mark code maps to a letter, so [1,3] gives "AC". An item with no
						// marks becomes "Z".
						for(int j = 0; j < tempAnswerArr.length ;j++){
							String temp = transferAnswer(String.valueOf(tempAnswerArr[j])); 
							answer += temp;
						}
						if(answer.equals("")){
							answer = "Z";
						}
						// The units are joined with commas. HopeCall.uploadAnswer encodes them for sending.
						answer = JsonOperate.strToJsonUnit(i, answer);
						tempAnswer.bpjson += answer +",";
						i++;
					}
					// Removes the comma left after the last unit.
					tempAnswer.bpjson = tempAnswer.bpjson.substring(0,tempAnswer.bpjson.length()-1);
					Log.d("0729","bpjson: "+tempAnswer.bpjson);
					// For k=1 no fill-in units are added, so tsjson keeps the value it started
					// with.
					if( tslength > 0){
						while( i< plength+tslength + 1){
							String answer = "";
							int[] tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
							for(int j = 0; j < tempAnswerArr.length ;j++){
								String temp = transferAnswer(String.valueOf(tempAnswerArr[j])); 
								answer += temp;
							}
							if(answer.equals("")){
								answer = "Z";
							}
							answer = JsonOperate.strToJsonUnit(i-plength, answer);
							tempAnswer.tsjson += answer +",";		
							i++;
						}
						tempAnswer.tsjson = tempAnswer.tsjson.substring(0,tempAnswer.tsjson.length()-1);
						Log.d("0729","tsjson: "+tempAnswer.tsjson);
					}

					// Each of the two items holds one digit as code minus 1, and code 0 gives an
					// empty string. Codes 3 and 6 give "25", codes 5 and 0 give "4", and two zeros
					// give "0".
					int[] tempAnswerArr1 = PaperRecNative.nativeGetAnswer(plength+tslength +1);
					int[] tempAnswerArr2 = PaperRecNative.nativeGetAnswer(plength+tslength +2);
					String answer1 = String.valueOf(tempAnswerArr1[0]-1);
					String answer2 = String.valueOf(tempAnswerArr2[0]-1);
					if(answer1.equals("-1")){
						answer1 = "";
					}
					if(answer2.equals("-1")){
						answer2 = "";
					}
					String answer = answer1 + answer2;
					if(answer.equals("")){
						answer = "0";
					}
					answer = JsonOperate.strToJsonUnit(1, answer);
					tempAnswer.zgjson +=answer + ",";
					tempAnswer.zgjson = tempAnswer.zgjson.substring(0,tempAnswer.zgjson.length()-1);
					Log.d("0729","zgjson: "+tempAnswer.zgjson);
					// Copied to fields so the upload thread, which starts below, can read them.
					ppcode = tempPpId;
					stcode = tempStudentId;
					
					pjson = "["+tempAnswer.bpjson+"]";
					tsjson = "["+tempAnswer.tsjson+"]";
					zgjson = "["+tempAnswer.zgjson+"]";
					
					// The upload runs on its own thread. Its result reaches messageHandler as
					// message 1, and isRecing stays true until then.
					new Thread(){
						@Override
						public void run(){
							HopeCall uploadCall = new HopeCall(); // 用于上传答案
							String result = uploadCall.uploadAnswer(ppcode, gradeid, classid, schoolid, stcode, pjson, tsjson, zgjson);
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = result;
							messageHandler.sendMessage(msg);
						}
					}.start();
					return null;
				}else{
					Message msg = Message.obtain();
					msg.what = 2;
					messageHandler.sendMessage(msg);
					return null;
				}
			}
			else {
				// Here and after a failed compression the flag is cleared inside the task. On the
				// other paths it stays set until the handler runs.
				isRecing = false;
				return null;
			}
		}
	}
	
	/**
	 * Maps "1" to "10" onto "A" to "J", so "4" gives "D". "0" and any other string give "".
	 */
	public static String transferAnswer(String numAnswer){
		String stringAnswer = "";
		switch( numAnswer ){
		case "0":
			stringAnswer = "";
			break;
		case "1":
			stringAnswer = "A";
			break;
		case "2":
			stringAnswer = "B";
			break;
		case "3":
			stringAnswer = "C";
			break;
		case "4":
			stringAnswer = "D";
			break;
		case "5":
			stringAnswer = "E";
			break;
		case "6":
			stringAnswer = "F";
			break;
		case "7":
			stringAnswer = "G";
			break;
		case "8":
			stringAnswer = "H";
			break;
		case "9":
			stringAnswer = "I";
			break;
		case "10":
			stringAnswer = "J";
			break;
		}
		return stringAnswer;
	}
	
	/**
	 * Runs on the looper taken when the activity was built and handles the outcome of each
	 * recognized frame.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper loop){
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				String myResult = (String) msg.obj;
				// Removes the quote-bracket wrappers. A reply containing "fs" counts as a score
				// once "fs:" is removed, so "\"[fs:85]\"" becomes "85".
				myResult=myResult.replace("\"[", "").replace("]\"", "");
				if ( myResult.contains("fs")){
					myResult = myResult.replace("fs:", "");
					text.setText("学号: " + stcode + " 识别成功,分数:  " + myResult );
					
					// 将数据插入数据库;
					SQLiteDatabase db = openOrCreateDatabase("rec.db",MODE_PRIVATE, null);
					Cursor c = db.rawQuery("select * from answer where stcode=? and ppcode=?", new String[]{tempAnswer.getStcode(),tempAnswer.getPpcode()});
					if(c.moveToFirst()){  // 存在
						ContentValues cv = new ContentValues();
						cv.put("fs", myResult);
						String whereClause = "stcode=? and ppcode=?";
						String[] whereArgs={ tempAnswer.getStcode(),tempAnswer.getPpcode()};
						db.update("answer", cv, whereClause, whereArgs);	
					}else{
						NUM++;
						db.execSQL("INSERT INTO answer VALUES (NULL, ?, ?, ?, ?, ?,?,?)",new Object[]{tempAnswer.getPpcode(),tempAnswer.getStcode(),"","","","",myResult}); // 插入问题库;
					}
					c.close();
					db.close();				
				}
				else if( myResult.equals("1") ){
					text.setText("没有此学号!");
				}
				else{
					text.setText("异常:  " + myResult );
				}
				tv_tips.setText("计数: " + NUM);
				toast.setView(layout);
				toast.show();
				// Clearing the flag here lets ScanThread request the next frame.
				isRecing = false;
				break;
			// Sent when the student number or the paper number could not be fully read.
			case 2:
				text.setText(" 答题卡填涂不完整! ");
				toast.setView(layout);
				toast.show();
				isRecing = false;
				break;
			default:
				break;
			}
		}
	}

}
