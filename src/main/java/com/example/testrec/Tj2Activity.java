/*
 * Loads a ranking for the exam and class named in the starting intent and shows it. onCreate takes
 * ppid, gradeid and classid from the intent and the school from UserUtil, then a worker thread
 * calls HopeCall.gtachpm and parses the JSON reply into the list field. When parsing ends it posts
 * "set", and the handler binds list to the ListView on the UI thread. The view stays empty until
 * that message arrives.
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
import org.renvanix.util.UserUtil;

/**
 * 成绩排名: one row per student, rank and name, then the score, best first as the server sends them.
 */
public class Tj2Activity extends Activity {
	ListView lv_list;
	String ppid, gradeid, classid, schoolid;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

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
				String result = tjCall.gtachpm(ppid, schoolid, gradeid, classid);
				// If the reply is not a JSON array, or an element lacks pm, areaname or fs, the
				// JSONException ends the loop; rows added so far remain and "set" is still sent,
				// so the screen shows a partial or empty list.
				try {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempJson = (JSONObject) arr.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// For {"pm":"2","areaname":"X","fs":"95"} the row reads "第2名  X" over "分数:
						// 95"; the two spaces separate the rank from the name.
						map.put("title", "第" + tempJson.getString("pm") + "名  " + tempJson.getString("areaname"));
						map.put("detail", "分数: " + tempJson.getString("fs"));
						list.add(map);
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
			// Only the "set" tag binds the adapter, so the list is handed to the view once loading
			// has finished.
			if ("set".equals(msg.obj)) {
				lv_list.setAdapter(new SimpleAdapter(Tj2Activity.this, list, android.R.layout.simple_list_item_2,
						new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
			}
		}
	}
}
