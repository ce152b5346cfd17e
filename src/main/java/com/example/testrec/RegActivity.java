/*
 * Runs a registration form in which the user picks province, city, district and school in that
 * order, then submits the account details. Each picker button shows a spinner, starts a worker
 * thread that fetches a JSON array through HopeCall and fills a pair of name/ID lists, then posts
 * a string tag to MessageHandler. The handler turns the filled name list into a choice dialog, and
 * a pick stores the matching ID in the shared RegInfo. Each fetch after the first is keyed by the
 * ID chosen in the step before it, so the picks depend on their order. The register button sends
 * every RegInfo field on a worker thread, and the handler maps the reply code to a toast or to the
 * login screen.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerex.dateoperate.RegInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity{
	EditText et_username;
	EditText et_userpsw;
	EditText et_name;
	EditText et_tel;
	
	Button btn_province;
	Button btn_city;
	Button btn_area;
	Button btn_school;
	Button btn_reg;
	
	RegInfo myRegInfo;
	
	/**
	 * Evaluated when the activity object is constructed, so MessageHandler runs its handleMessage
	 * on that thread's looper, not on the worker threads that send to it.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);
	
	/**
	 * Each Name/ID pair is filled in parallel from the same JSON objects, so index i in one list
	 * always matches index i in the other; the dialogs rely on this to map a tapped row to its ID.
	 */
	final ArrayList<String> provinceName = new ArrayList<String>();
	final ArrayList<String> provinceID = new ArrayList<String>();
	
	final ArrayList<String> cityName = new ArrayList<String>();
	final ArrayList<String> cityID = new ArrayList<String>();
	
	final ArrayList<String> areaName = new ArrayList<String>();
	final ArrayList<String> areaID = new ArrayList<String>();
	
	final ArrayList<String> schoolName = new ArrayList<String>();
	final ArrayList<String> schoolID = new ArrayList<String>();
	
	/**
	 * Written by the register worker thread before it sends its "reg" message and read only in
	 * handleMessage after that message arrives.
	 */
	String regResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		setListener();
	}
	
	/**
	 * All five listeners share m_pDialog, which each picker click replaces with a new spinner that
	 * the handler cancels once the list dialog is shown.
	 */
	private void setListener() {
		this.btn_province.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择省份");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				Thread m_thread = new Thread(){
					public void run(){
						Message funMsg = Message.obtain();
						HopeCall m_call = new HopeCall();
						// The fixed argument "1" is the parent used for the top-level province
						// list; the later pickers pass the ID chosen one level up instead.
						String jsonString = m_call.getArea("1");
						// The lists are cleared before parsing, so a repeated click replaces the
						// old entries instead of appending duplicates.
						provinceName.clear();
						provinceID.clear();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(jsonString);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tempJson = (JSONObject) jsonArray
										.get(i);
								provinceName.add(tempJson.getString("areaname"));
								provinceID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							// On a parse error the lists keep only the entries read so far,
							// possibly none, and the message below is still sent, so the dialog
							// still appears with that partial or empty list.
							e.printStackTrace();
						}
						// The tag string tells handleMessage which list was refreshed and which
						// dialog to build.
						funMsg.obj = "province";
						messageHandler.sendMessage(funMsg);
					}
				};
				m_thread.start();
			}
		});
		
		this.btn_city.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择城市");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				Thread m_thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();
						HopeCall m_call = new HopeCall();
						// Uses the province ID stored by the province dialog, so the city list
						// reflects whichever province was picked last.
						String jsonString = m_call
								.getArea(myRegInfo.getProvinceId());
						cityName.clear();
						cityID.clear();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(jsonString);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tempJson = (JSONObject) jsonArray
										.get(i);
								cityName.add(tempJson
										.getString("areaname"));
								cityID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						funMsg.obj = "city";
						messageHandler.sendMessage(funMsg);
					}
				};
				m_thread.start();
			}
		});
		
		this.btn_area.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择区");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				Thread m_thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();
						HopeCall m_call = new HopeCall();
						String jsonString = m_call
								.getArea(myRegInfo.getCityId());
						// The area list is keyed by the stored city ID, following the same
						// clear-parse-notify steps as the province and city pickers.
						areaName.clear();
						areaID.clear();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(jsonString);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tempJson = (JSONObject) jsonArray
										.get(i);
								areaName.add(tempJson
										.getString("areaname"));
								areaID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						funMsg.obj = "area";
						messageHandler.sendMessage(funMsg);
					}
				};
				m_thread.start();
			}
		});
		
		this.btn_school.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择学校");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				Thread m_thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();
						// Schools come from getSchool keyed by the stored area ID, and their names
						// are read from the same "areaname" key the area lists use.
						HopeCall m_call = new HopeCall();
						String jsonString = m_call
								.getSchool(myRegInfo.getAreaId());
						schoolName.clear();
						schoolID.clear();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(jsonString);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tempJson = (JSONObject) jsonArray
										.get(i);
								schoolName.add(tempJson
										.getString("areaname"));
								schoolID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						funMsg.obj = "school";
						messageHandler.sendMessage(funMsg);
					}
				};
				m_thread.start();
			}
		});
		
		btn_reg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The four text fields are copied into RegInfo on the UI thread at click time, so
				// the worker thread reads fixed values rather than the live EditText views.
				str_username = et_username.getText().toString();
				myRegInfo.setUsername(str_username);
				str_userpsw = et_userpsw.getText().toString();
				myRegInfo.setUserpsw(str_userpsw);
				str_name = et_name.getText().toString();
				myRegInfo.setName(str_name);
				str_tel = et_tel.getText().toString();
				myRegInfo.setUsertel(str_tel);
				Thread m_thread = new Thread(){
					public void run() {
						Message regMsg = Message.obtain();
						HopeCall regCall = new HopeCall();
						// The region and school IDs come from earlier dialog picks; this call does
						// not check that they were set.
						regResult = regCall.userReg(myRegInfo.getUsername(), myRegInfo.getUserpsw(), myRegInfo.getName(), myRegInfo.getUsertel(), myRegInfo.getProvinceId(), myRegInfo.getCityId(), myRegInfo.getAreaId(), myRegInfo.getSchoolId());
						regMsg.obj = "reg";
						messageHandler.sendMessage(regMsg);
					}
				};
				m_thread.start();
			}
		});
	}
	
	private void initViews() {
		// RegInfo is created here, before setListener runs, so every listener and dialog callback
		// writes to this one instance.
		myRegInfo = new RegInfo();
		et_username = (EditText) findViewById(R.id.et_username);
		et_userpsw = (EditText) findViewById(R.id.et_userpsw);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		
		btn_province = (Button) findViewById(R.id.btn_province);
		btn_city = (Button) findViewById(R.id.btn_city);
		btn_area = (Button) findViewById(R.id.btn_area);
		btn_school = (Button) findViewById(R.id.btn_school);
		btn_reg = (Button) findViewById(R.id.btn_reg);
	}
	
	String str_username;
	String str_userpsw;
	String str_name;
	String str_tel;
	ProgressDialog m_pDialog;
	
	/**
	 * Receives the tag messages from all worker threads and does all dialog and toast work on the
	 * looper captured at construction.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			String select = msg.obj.toString();
			if(select.equals("province")){
				// The dialog needs a String array, so the current list contents are copied; an
				// empty list gives a dialog with no rows.
				String [] items = new String[provinceName.size()];
				for(int i = 0;i<items.length;i++){
					items[i] = provinceName.get(i);
				}
				new AlertDialog.Builder(RegActivity.this).setTitle("选择省份")
				.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						btn_province.setText(provinceName.get(which));
						// The tapped row index selects both the label shown on the button and the
						// ID stored for the next picker.
						myRegInfo.setProvinceId(provinceID.get(which));
					}
				}).create().show();
				// The spinner is cancelled after the choice dialog is shown, so the user never
				// sees a gap between the two.
				m_pDialog.cancel();
			}else if(select.equals("city")){
				String [] items = new String[cityName.size()];
				for(int i = 0;i<items.length;i++){
					items[i] = cityName.get(i);
				}
				new AlertDialog.Builder(RegActivity.this).setTitle("选择城市")
				.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						btn_city.setText(cityName.get(which));
						myRegInfo.setCityId(cityID.get(which));
					}
				}).create().show();
				m_pDialog.cancel();
			}else if(select.equals("area")){
				String [] items = new String[areaName.size()];
				for(int i = 0;i<items.length;i++){
					items[i] = areaName.get(i);
				}
				new AlertDialog.Builder(RegActivity.this).setTitle("选择区")
				.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						btn_area.setText(areaName.get(which));
						myRegInfo.setAreaId(areaID.get(which));
					}
				}).create().show();
				m_pDialog.cancel();
			}else if(select.equals("school")){
				String [] items = new String[schoolName.size()];
				for(int i = 0;i<items.length;i++){
					items[i] = schoolName.get(i);
				}
				new AlertDialog.Builder(RegActivity.this).setTitle("选择学校")
				.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						btn_school.setText(schoolName.get(which));
						myRegInfo.setSchoolId(schoolID.get(which));
					}
				}).create().show();
				m_pDialog.cancel();
			}else if(select.equals("reg")){
				// The reply is compared as a whole string, quotes and brackets included; "[0]"
				// leads to the login screen, "[1]" and "[2]" show a toast, and any other reply
				// produces no visible response.
				if(regResult.equals("\"[0]\"")){
					m_pDialog = new ProgressDialog(RegActivity.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setTitle("注册成功");
					m_pDialog.setMessage("跳转中");
					m_pDialog.setIndeterminate(false);
					m_pDialog.setCancelable(true);
					m_pDialog.show();
					// After a 1500 ms delay the success spinner is cancelled and LoginActivity is
					// started; this activity is not finished here.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							m_pDialog.cancel();
							Intent intent = new Intent();
							intent.setClass(RegActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}, 1500);
					Toast.makeText(getApplicationContext(),
							"注册成功", Toast.LENGTH_SHORT).show();
				}else if(regResult.equals("\"[1]\"")){
					Toast.makeText(getApplicationContext(),
							"用户名已经存在", Toast.LENGTH_SHORT).show();
				}else if(regResult.equals("\"[2]\"")){
					Toast.makeText(getApplicationContext(),
							"信息填写不全", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
