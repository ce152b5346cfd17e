/*
 * Shows the signed-in user's classes in a list and lets the user add a class, open a class's
 * students or delete a class. Each server call runs on its own worker thread. The thread fills the
 * shared static lists in ClassUtil or StuUtil, then posts a string tag ("set", "display" or "del")
 * to MessageHandler, which does all view work. A row's position in the ListView equals its index
 * in ClassUtil's parallel lists, so the click handlers look ids up by position. The list is
 * reloaded on creation, on restart and after each delete.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.StuUtil;
import org.renvanix.util.UserUtil;

public class ClassManagerActivity extends Activity {

	ListView list_class;
	Button btn_add;
	SimpleAdapter listAdapter;
	
	/**
	 * Backing data for listAdapter: one map per class with keys "grade" and "class", rebuilt from
	 * ClassUtil on each "set" message.
	 */
	ArrayList<HashMap<String,String>> list;
	ProgressDialog m_pDialog;
	
	/**
	 * Looper.myLooper() runs while the activity is being constructed, which happens on the main
	 * thread, so messages from the worker threads are handled where views may be touched.
	 */
	Looper loop = Looper.myLooper();
    final MessageHandler messageHandler = new MessageHandler(loop);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_classmanage);
	    
	    initViews();
	    setListener();
	    setList();
	}
	
	/**
	 * 设置班级列表
	 */
	public void setList(){
		//添加子线程前，需要显示进度条
	    m_pDialog = new ProgressDialog(ClassManagerActivity.this);
	    // 设置进度条风格，风格为圆形，旋转的
	    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // 设置ProgressDialog 提示信息
	    m_pDialog.setMessage("加载班级信息中...");
	    // 设置ProgressDialog 的进度条是否不明确
	    m_pDialog.setIndeterminate(false);
	    // 设置ProgressDialog 是否可以按退回按键取消
	    m_pDialog.setCancelable(true);
	    // 显示进度条
	    m_pDialog.show();
		
		// The network call runs off the main thread; its result only goes into ClassUtil's static
		// lists, and only the handler turns them into rows.
		new Thread(){
			public void run(){
				Message clsMsg = Message.obtain();
				HopeCall tempCall = new HopeCall();
				String result = tempCall.getClass(UserUtil.getId());
				
				// Clearing before parsing keeps the four lists the same length and index-aligned;
				// without it a reload would append duplicates after the old entries.
				ClassUtil.clear();//对ClassUtil类进行清空操作
				JSONArray arr;
				try {
					arr = new JSONArray(result);
					for(int i=0; i<arr.length();i++){
						JSONObject tempJson = (JSONObject)arr.get(i);
						// Each class object adds one entry to each of the four lists at the same
						// index, and that index is the row position the click handlers use later.
						ClassUtil.list_classid.add(tempJson.getString("zxclassid"));
						ClassUtil.list_classtitle.add(tempJson.getString("zxclasstitle"));
						ClassUtil.list_gradeid.add(tempJson.getString("zxgradeid"));
						ClassUtil.list_gradetitle.add(tempJson.getString("zxgradetitle"));
					}
				} catch (JSONException e) {
					// If the reply is not a JSON array or an entry lacks a key, parsing stops
					// there and keeps what was already added; "set" is still sent.
					e.printStackTrace();
				}
				
				clsMsg.obj = "set";//将班级列表设置
				messageHandler.sendMessage(clsMsg);
				
				m_pDialog.cancel();//取消进度条
			}
		}.start();
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener(){
		btn_add.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClassManagerActivity.this, ClassAddActivity.class);
				startActivity(intent);

				//设置渐变退出效果
                overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		
		
		AdapterView.OnItemClickListener classItemClick = new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					final int which, long id) {
				// StuUtil is cleared on the main thread before the worker refills it, so
				// StudentActivity sees only the chosen class's students.
				StuUtil.clear();//清空StuUtil
				
				final String schoolid = UserUtil.schoolid;
				// Ids come from ClassUtil at the clicked row position, which matches the index the
				// "set" handler used to build that row.
				final String gradeid = ClassUtil.list_gradeid.get(which);
				final String classid = ClassUtil.list_classid.get(which);
				
				new Thread(){
					public void run(){
						Message clsmsg = Message.obtain();
						clsmsg.obj = "display";
						
						HopeCall stuCall = new HopeCall();
						String result = stuCall.displayStu(gradeid, classid, schoolid);
						
						// These two quoted replies are treated as no students: the lists stay
						// empty, and StudentActivity still opens because "display" is sent either
						// way.
						if(result.equals("\"[1]\"") || result.equals("\"[2]\"")){
							//没有查询到班级中的学生信息
						}else{
							JSONArray arr;
							try {
								arr = new JSONArray(result);
								for(int i=0; i<arr.length();i++){
									JSONObject tempJson = (JSONObject)arr.get(i);
									StuUtil.stunameList.add(tempJson.getString("areaname"));
									//对id进行筛选
									if((tempJson.getString("id").length())<2){
										StuUtil.stuidList.add("00"+tempJson.getString("id"));
									}else if((tempJson.getString("id").length())<3){
										StuUtil.stuidList.add("0"+tempJson.getString("id"));
									}else{
										StuUtil.stuidList.add(tempJson.getString("id"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						messageHandler.sendMessage(clsmsg);
					}
				}.start();
			}
			
		};
		list_class.setOnItemClickListener(classItemClick);
		
		//添加班级列表的长按删除事件
		AdapterView.OnItemLongClickListener classItemLongClick = new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int which, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClassManagerActivity.this);
				builder.setTitle("提示");

                builder.setMessage("删除此班级？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(){
							public void run(){
								Message delMsg = Message.obtain();
								HopeCall delCall = new HopeCall();
								
								// The grade and class ids are read from ClassUtil by the
								// long-pressed position when the worker runs. delClass's return
								// value is not used, and "del" then reloads the list from the
								// server.
								delCall.delClass(UserUtil.getUsername(), ClassUtil.list_gradeid.get(which), ClassUtil.list_classid.get(which), UserUtil.getSchoolid());
								delMsg.obj = "del";
								messageHandler.sendMessage(delMsg);
							}
						}.start();
					}
                	
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
                	
                });
                builder.create().show();
				// Consumed, so the press does not also open the class's students.
				return true;
			}
			
		};
		list_class.setOnItemLongClickListener(classItemLongClick);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		list = new ArrayList<HashMap<String,String>>();
		btn_add = (Button)findViewById(R.id.btn_addclass);
		list_class = (ListView)findViewById(R.id.lv_classes);
	}
	
	/**
	 * Reloading here refreshes the list when the user comes back from ClassAddActivity or another
	 * screen this activity started.
	 */
	protected void onRestart() {
		super.onRestart();
		//重新设置班级列表
		setList();
	}
	
	class MessageHandler extends Handler{

        public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg){
        	// msg.obj is one of the string tags set by the worker threads above.
        	String myMsg = msg.obj.toString();
        	if(myMsg.equals("set")){
        		list.clear();//先清空
        		
        		// Rows are built only from the title lists; the ids stay in ClassUtil and are
        		// looked up by the same index on click.
        		int length = ClassUtil.getLength();
        		for(int i=0; i< length; i++){
	        		HashMap<String,String> map = new HashMap<String,String> ();
	        		map.put("grade", ClassUtil.list_gradetitle.get(i));
	        		map.put("class", ClassUtil.list_classtitle.get(i));
	        		
	        		list.add(map);
        		}
        		
    		    // Maps each row's "grade" and "class" values to tv_grade and tv_class in the
    		    // item_class layout.
    		    listAdapter = new SimpleAdapter(
    		    		ClassManagerActivity.this, 
    		    		list, 
    		    		R.layout.item_class, 
    		    		new String[]{"grade", "class"}, 
    		    		new int[]{R.id.tv_grade, R.id.tv_class}
    		    );
    		    list_class.setAdapter(listAdapter);
        	}else if(myMsg.equals("del")){
        		//删除后重新加载班级列表
        		setList();
        	}else if(myMsg.equals("display")){
        		// Reached only after the worker has filled StuUtil, so the student screen reads
        		// complete lists.
        		Intent intent = new Intent();
				intent.setClass(ClassManagerActivity.this, StudentActivity.class);
				startActivity(intent);
				
				//设置渐变退出效果
                overridePendingTransition(R.anim.fade, R.anim.hold);
        	}
        }
    }
	
	
}
