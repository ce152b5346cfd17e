/*
 * Lets a signed-in user pick a class, then opens ScanActivity with that class's grade and class
 * IDs. While the UI is set up, the "answer" table in rec.db is dropped and recreated, so every
 * onCreate starts with an empty table. The class button fetches a JSON array through HopeCall on a
 * worker thread and fills the shared ClassUtil lists. It then posts a "class" tag to
 * MessageHandler, which builds the choice dialog. The confirm button only proceeds once a pick has
 * stored gradeId and classId.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.UserUtil;

public class SelectSjActivity extends Activity {

	Button btn_sure;
	Button select_class;
	String gradeId;
	String classId;
	ProgressDialog m_pDialog;
	/**
	 * Captured when the activity object is constructed, so handleMessage runs on that thread while
	 * the fetch runs on a worker thread.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectsj);
		InitUi();
		setListener();
	}

	private void InitDatabase() {
		SQLiteDatabase db = SelectSjActivity.this.openOrCreateDatabase("rec.db",
				MODE_PRIVATE, null);
		// Dropping before creating discards every row saved earlier, each time this activity is
		// created.
		db.execSQL("DROP TABLE IF EXISTS answer");
		db.execSQL("CREATE TABLE answer "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + " ppcode VARCHAR,"
				+ " stcode VARCHAR," + " apjson VARCHAR,"
				+ " bpjson," + " tsjson VARCHAR,"
				+ " zgjson VARCHAR,"
				+ " fs VARCHAR)");
		db.close();

	}

	private void setListener() {
		select_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner built once in InitUi is reused for every click; only its message and
				// flags are set here.
				m_pDialog.setMessage("加载班级信息中...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				Thread m_thread = new Thread() {
					public void run() {
						Message clsMsg = Message.obtain();
						HopeCall m_call = new HopeCall();
						String jsonString = m_call.getClass(UserUtil.getId());
						// The static ClassUtil lists are cleared before parsing, so repeated
						// clicks do not stack entries; each JSON object adds one element to all
						// four lists, keeping them index-aligned.
						ClassUtil.clear();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(jsonString);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tempJson = (JSONObject) jsonArray
										.get(i);
								ClassUtil.list_classid.add(tempJson
										.getString("zxclassid"));
								ClassUtil.list_classtitle.add(tempJson
										.getString("zxclasstitle"));
								ClassUtil.list_gradeid.add(tempJson
										.getString("zxgradeid"));
								ClassUtil.list_gradetitle.add(tempJson
										.getString("zxgradetitle"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The handler checks for this tag before building the class dialog.
						clsMsg.obj = "class";
						messageHandler.sendMessage(clsMsg);
					}
				};
				m_thread.start();
			}
		});

		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both IDs are set together by the dialog pick, so they are either both null or
				// both filled.
				if (gradeId == null && classId == null) {
					Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SelectSjActivity.this,
							ScanActivity.class);
					intent.putExtra("gradeid", gradeId);
					intent.putExtra("classid", classId);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
	}

	private void InitUi() {
		InitDatabase();
		select_class = (Button) findViewById(R.id.btn_grade);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		// Created once here and reused by every class-button click.
		m_pDialog = new ProgressDialog(SelectSjActivity.this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			String myMsg = msg.obj.toString();
			// The spinner is cancelled before the tag is checked, so it closes whatever the
			// message is.
			m_pDialog.cancel();
			if (myMsg.equals("class")) {
				// 显示班级信息
				String[] items = new String[ClassUtil.list_classid.size()];
				// Each row label joins grade title and class title with a space, for example grade
				// title "G1" and class title "C2" give "G1 C2".
				for (int i = 0; i < items.length; i++) {
					items[i] = ClassUtil.list_gradetitle.get(i) + " "
							+ ClassUtil.list_classtitle.get(i);
				}
				new AlertDialog.Builder(SelectSjActivity.this)
						.setTitle("选择班级")
						.setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										select_class
												.setText(ClassUtil.list_gradetitle
														.get(which)
														+ " "
														+ ClassUtil.list_classtitle
																.get(which));
										// The tapped index picks the grade and class IDs from the
										// same positions as the row label, which are then passed
										// to ScanActivity as extras.
										gradeId = ClassUtil.list_gradeid
												.get(which);
										classId = ClassUtil.list_classid
												.get(which);
									}
								}).create().show();
			}
		}
	}
}
