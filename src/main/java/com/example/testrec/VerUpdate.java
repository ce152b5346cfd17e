/*
 * Fetches a version page on a background thread. When the page carries a JSON object with verCode,
 * it stores the APK name, version code, version name and detail in fields and then calls
 * Config.getVerCode. A Handler updates the progress dialog from the file size fields.
 */
package com.example.testrec;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixlerex.dateoperate.Config;
import com.ixlerex.dateoperate.HtmlService;

import org.json.JSONException;
import org.json.JSONObject;

public class VerUpdate {

	ProgressDialog pBar;

	String VerURl = "http://updates.example/mobile/ver.html";
	String VerString = "";
	
	
	String apkname;
	int newVerCode;
	String newVerName;
	String detail;

	private int FileLength;
	private int DownedFileLength = 0;

	String download_path = "http://updates.example/mobile/";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// A what of 0 sets the bar's maximum from FileLength, and a what of 1 sets its
				// progress from DownedFileLength.
				switch (msg.what) {
				case 0:
					pBar.setMax(FileLength);//获取文件大小
					break;
				case 1:
					pBar.setProgress(DownedFileLength);
					break;
				}
			}
		}
	};

		

	//检查服务器上的版本信息
	private void checkServerVerCode(Context context) {		


		new Thread() {
			@Override
			public void run() {

				try {
					// A failed fetch is swallowed, and VerString keeps its previous value.
					VerString = HtmlService.getHtml(VerURl);
					}catch(Exception e) {};

					// Keeps only the text between the first "[" and the first "]", so "x[{...}]y"
					// becomes "{...}"; any other shape clears the string.
					int begin = VerString.indexOf("[");
					int end = VerString.indexOf("]");
					if (begin >= 0 && end > begin) {
						VerString = (VerString.subSequence(begin +1, end)).toString();
					} else {
						VerString = "";
					}

					
					if(!TextUtils.isEmpty(VerString)){
						JSONObject customJson;
						try {
							customJson = new JSONObject(VerString);
							if(!customJson.isNull("verCode")){   
								apkname=customJson.getString("apkname");
								newVerCode = customJson.getInt("verCode");
								newVerName = customJson.getString("verName");
								detail = customJson.getString("detail");

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						Config.getVerCode(context);
					}
				}
		}.start();
		
	}
	
	
}
