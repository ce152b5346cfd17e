/*
 * Fetches per-student wrong answers for the exam and class named in the intent and lists them. A
 * worker thread calls HopeCall.gterrors, empties CtUtil, and fills its static nameArr and ctArr
 * from the JSON reply before posting "set". The handler then turns CtUtil's lists into rows on the
 * UI thread. Because CtUtil is static, the handler shows whatever it holds when the message is
 * handled.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.CtUtil;
import org.renvanix.util.UserUtil;

/**
 * 错题统计: one row per student, the name and the numbers of the questions answered wrong.
 */
public class Tj3Activity extends Activity {
	ListView lv_list;
	String ppid, gradeid, classid, schoolid;

	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_list = (ListView) findViewById(R.id.lv_list);
		Intent intent = getIntent();
		ppid = intent.getStringExtra("ppid");
		gradeid = intent.getStringExtra("gradeid");
		classid = intent.getStringExtra("classid");
		schoolid = UserUtil.schoolid;

		new Thread() {
			public void run() {
				Message tjMsg = Message.obtain();
				HopeCall tjCall = new HopeCall();
				String result = tjCall.gterrors(ppid, schoolid, gradeid, classid);
				// Clearing comes after the network call and before parsing, so rows from an
				// earlier visit are not appended to.
				CtUtil.clear();
				try {
					// A reply that is not a JSON array, or an element missing a key, stops parsing
					// with the rows read so far, and "set" is still posted.
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempJson = (JSONObject) arr.get(i);
						CtUtil.nameArr.add(tempJson.getString("areaname"));
						// Name and ct are added in the same pass, so index i of both lists
						// describes one student.
						CtUtil.ctArr.add(tempJson.getString("ct"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tjMsg.obj = "set";
				messageHandler.sendMessage(tjMsg);
			}
		}.start();
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if ("set".equals(msg.obj)) {
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				// Rows are built here on the UI thread from the shared lists rather than on the
				// worker, so the adapter's data is created on the thread that uses it.
				for (int i = 0; i < CtUtil.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", CtUtil.nameArr.get(i));
					// The ct string is shown as the server sent it, after the "错题: " prefix; for
					// ct "3" the second line reads "错题: 3".
					map.put("ct", "错题: " + CtUtil.ctArr.get(i));
					list.add(map);
				}
				lv_list.setAdapter(new SimpleAdapter(Tj3Activity.this, list, android.R.layout.simple_list_item_2,
						new String[]{"name", "ct"}, new int[]{android.R.id.text1, android.R.id.text2}));
			}
		}
	}
}
