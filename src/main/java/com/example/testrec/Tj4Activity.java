/*
 * Shows each question's answer key and correct rate for the exam and class named in the intent,
 * and opens a question's details on tap. One worker thread makes two calls in order: gtsjzql fills
 * ZqlUtil's parallel thArr, answerArr and zqlArr and is then sorted, and getItem fills ItemUtil's
 * itemId, itemNum and itemPre. After both it posts "set", and the handler builds rows from
 * ZqlUtil. The click listener links the two stores through the question number text.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ItemUtil;
import org.renvanix.util.UserUtil;
import org.renvanix.util.ZqlUtil;

/**
 * 试题正确率: one row per question in number order, its key and correct rate. Tapping a question
 * opens DetailActivity with the index of that question's number in ItemUtil.
 */
public class Tj4Activity extends Activity {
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

		// The listener is attached before loading, but rows exist only after the handler sets the
		// adapter, so a click always finds both stores filled.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				Intent detailIntent = new Intent();
				detailIntent.setClass(Tj4Activity.this, DetailActivity.class);
				// Row position indexes the sorted ZqlUtil.thArr, and that number is looked up in
				// ItemUtil.itemNum by string equality. If row 0 has th "5" and itemNum is
				// ["3","5"], num is 1. A number not present gives -1 from indexOf, and that is
				// what DetailActivity receives.
				detailIntent.putExtra("num", ItemUtil.itemNum.indexOf(ZqlUtil.thArr.get(which)));
				startActivity(detailIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		new Thread() {
			public void run() {
				Message tjMsg = Message.obtain();
				HopeCall zqlCall = new HopeCall();
				String result = zqlCall.gtsjzql(ppid, schoolid, gradeid, classid);
				// Cleared after the call returns and before parsing, so an earlier visit's
				// questions are not kept.
				ZqlUtil.clear();
				try {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempJson = (JSONObject) arr.get(i);
						ZqlUtil.thArr.add(tempJson.getString("th"));
						ZqlUtil.answerArr.add(tempJson.getString("answer"));
						ZqlUtil.zqlArr.add(tempJson.getString("zql"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sorting runs after parsing and before the rows are built, so the displayed order
				// and the thArr lookups in the click listener both use the sorted lists.
				ZqlUtil.Sort();

				HopeCall itemCall = new HopeCall();
				// result is reused for the second call, and it runs even if the first parse
				// failed.
				result = itemCall.getItem(ppid, schoolid, gradeid, classid);
				// ItemUtil is emptied only after getItem returns, so the click lookup uses this
				// exam's items once "set" arrives.
				ItemUtil.clear();
				try {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempJson = (JSONObject) arr.get(i);
						ItemUtil.itemId.add(tempJson.getString("id"));
						ItemUtil.itemNum.add(tempJson.getString("th"));
						ItemUtil.itemPre.add(tempJson.getString("zql"));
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
				for (int i = 0; i < ZqlUtil.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					// For th "5", answer "B" and zql "80" the row reads "第5题  答案: B" over "正确率:
					// 80%"; the % is appended here, so zql is shown as a bare number.
					map.put("th", "第" + ZqlUtil.thArr.get(i) + "题  答案: " + ZqlUtil.answerArr.get(i));
					map.put("zql", "正确率: " + ZqlUtil.zqlArr.get(i) + "%");
					list.add(map);
				}
				lv_list.setAdapter(new SimpleAdapter(Tj4Activity.this, list, android.R.layout.simple_list_item_2,
						new String[]{"th", "zql"}, new int[]{android.R.id.text1, android.R.id.text2}));
			}
		}
	}
}
