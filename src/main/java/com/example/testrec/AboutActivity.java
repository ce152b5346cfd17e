/*
 * Runs the about screen: it shows the installed version name, deletes .jpg files from the HopeRec
 * folder on external storage, opens the feedback screen, and checks for and installs updates. The
 * update runs in stages. checkServerVerCode fetches the version page on a worker thread and posts
 * "update" or "same" to messageHandler, which shows a dialog on the activity's thread. Accepting
 * that dialog calls downFile, whose worker writes the APK, reports size and progress through
 * handler and reports the outcome through messageHandler. On success, updateApk checks the
 * signature and starts the installer. The worker threads and handlers share apkname, newVerCode,
 * FileLength and DownedFileLength, so the version check must run before downFile.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.dateoperate.Config;
import com.ixlerex.dateoperate.HtmlService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
	TextView tv_version;
	Button btn_clear, btn_advise, btn_update;
	ProgressDialog m_pDialog;
	/**
	 * VerString starts empty so that the bracket search in checkServerVerCode can still run when
	 * the fetch throws. After a fetch it is overwritten with the text between the brackets, or
	 * with empty.
	 */
	String VerString = "", detail, apkname;
	int newVerCode;
	String newVerName;
	/**
	 * The download thread writes FileLength and DownedFileLength, and handler reads them on the UI
	 * thread to size and advance pBar.
	 */
	private int FileLength, DownedFileLength = 0;
	String VerURl = "http://encc.exam-service.example/mobile/ver.html";
	String download_path = "http://encc.exam-service.example/mobile/";
	// 升级进度
	ProgressDialog pBar;

	/**
	 * Field initialisers run on the thread that constructs the activity, which is the main thread
	 * on Android. So messageHandler delivers there, where dialogs and toasts may be shown.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		setClickListener();
	}

	private void checkServerVerCode() {
		new Thread() {
			public void run() {
				// msg.obj stays null when no usable version text is found, so messageHandler
				// matches no branch and only the failure toast appears.
				Message msg = Message.obtain();
				try {
					VerString = HtmlService.getHtml(VerURl);
				} catch (Exception e) {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AboutActivity.this, "网络连接失败", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				// Only the text between the first '[' and the first ']' is kept. For example, a
				// body x[{"verCode":5}]y yields {"verCode":5}. A missing bracket, or a ']' before
				// the '[', leaves VerString empty.
				int begin = VerString.indexOf("[");
				int end = VerString.indexOf("]");
				if (begin >= 0 && end > begin) {
					VerString = VerString.subSequence(begin + 1, end).toString();
				} else {
					VerString = "";
				}
				if (!TextUtils.isEmpty(VerString)) {
					try {
						JSONObject customJson = new JSONObject(VerString);
						// When verCode is absent or parsing throws, the fields keep their earlier
						// values. On a first check newVerCode stays 0, so any non-negative
						// installed code gives "same".
						if (!customJson.isNull("verCode")) {
							// getName drops any directory part. For example, apk/app.apk becomes
							// app.apk, which is used both in the download URL and as the file name
							// on external storage.
							apkname = new File(customJson.getString("apkname")).getName();
							newVerCode = customJson.getInt("verCode");
							newVerName = customJson.getString("verName");
							detail = customJson.getString("detail");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int oldVerCode = Config.getVerCode(getApplicationContext());
					// The comparison is strict, so equal codes count as already up to date.
					if (oldVerCode < newVerCode) {
						msg.obj = "update";
					} else {
						msg.obj = "same";
					}
				}
				messageHandler.sendMessage(msg);
			};
		}.start();
	}

	private void doNewVersionUpdate() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:" + verName);
		sb.append(" Code:" + verCode);
		sb.append("\n发现新版本:" + newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append("\n更新内容:" + detail);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("您使用的程序有新版本，是否马上更新?").setMessage(sb.toString())
				.setPositiveButton("是,马上更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The horizontal style is set here, before downFile first shows pBar, so
						// the bar can show byte progress.
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downFile(download_path + apkname);
					}
				}).setNegativeButton("否,暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dialog.show();
	}

	private void notNewVersionShow() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append("\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	/*
	 * 从服务器中下载APK
	 */
	void downFile(final String url) {
		// Resetting the counter makes a repeated download start its progress from zero.
		DownedFileLength = 0;
		pBar.show();
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				// The result defaults to failure and changes only after the file stream is closed,
				// so any exception on the way reports "downFail".
				msg.obj = "downFail";
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					FileLength = Integer.valueOf(Long.toString(length));
					// 发送消息
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// 获取SD卡路径
						File file = new File(
								Environment.getExternalStorageDirectory(),
								apkname);
						// 写入文件
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024 * 4];
						int count = 0;
						int ch = -1;
						// Each read returns up to 4096 bytes and posts one what=1 update. For
						// example, a 10000-byte file might arrive as 4096, 4096 and 1808 bytes,
						// ending with progress at 10000.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							DownedFileLength += ch;
							// 发送消息
							Message message1 = new Message();
							message1.what = 1;
							handler.sendMessage(message1);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
						msg.obj = "downSuccess";
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Exactly one outcome message is sent per download, whether it succeeded or not.
				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	private void setClickListener() {
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "清理存储照片", Toast.LENGTH_SHORT).show();
				m_pDialog = new ProgressDialog(AboutActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("清理...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				// The deletion runs synchronously on the UI thread, so the spinner closes within
				// the same click. It only looks at files directly in the folder, matches names
				// that contain ".jpg" anywhere, and swallows every exception.
				try {
					String filepath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/HopeRec";
					File dir = new File(filepath);
					if (dir.exists() && dir.isDirectory()) {
						File[] mFiles = dir.listFiles();
						for (int i = 0; i < mFiles.length; i++) {
							if (mFiles[i].getName().contains(".jpg")) {
								File f = mFiles[i];
								f.delete();
							}
						}
					}
				} catch (Exception e) {
				}
				m_pDialog.cancel();
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "版本更新", Toast.LENGTH_SHORT).show();
				checkServerVerCode();
			}
		});
		btn_advise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent classIntent = new Intent();
				classIntent.setClass(AboutActivity.this, AdviceActivity.class);
				startActivity(classIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
	}

	private void initViews() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The version name is appended to whatever label text the layout provides.
		tv_version.setText(tv_version.getText() + Config.getVerName(getApplicationContext()));
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_advise = (Button) findViewById(R.id.btn_advise);
		// A single progress dialog is created here and reused for every download.
		pBar = new ProgressDialog(this);// 定义下载对话框
	}

	/**
	 * The no-argument Handler binds to the looper of the constructing thread. Message what=0
	 * applies FileLength as the bar maximum, and what=1 applies DownedFileLength as the current
	 * progress.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pBar.setMax(FileLength);
					break;
				case 1:
					pBar.setProgress(DownedFileLength);
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

	void updateApk() {
		// This is the same path that downFile writes to, built from the same apkname.
		File file = new File(Environment.getExternalStorageDirectory(), apkname);
		// As on the menu, a package not signed like this app is deleted and never installed.
		if (!FunctionsActivity.isSignedLikeThisApp(this, file)) {
			file.delete();
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Dispatches the string tags posted by the worker threads. A null or unknown tag is ignored.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String type = (String) msg.obj;
			if ("update".equals(type)) {
				doNewVersionUpdate();
			} else if ("same".equals(type)) {
				notNewVersionShow();
			} else if ("downSuccess".equals(type)) {
				// The progress dialog is dismissed on both download outcomes before the toast, and
				// before the installer on success.
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
				updateApk();
			} else if ("downFail".equals(type)) {
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
