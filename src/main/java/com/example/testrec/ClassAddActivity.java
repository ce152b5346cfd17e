/*
 * Lets the user choose a grade and a class from server lists, then adds that class for the current
 * user and school. The grade and class buttons each start a worker thread that fetches JSON
 * through HopeCall, refills this activity's own name and id lists, and posts "grade" or "class" to
 * MessageHandler, which shows a pick-list. Picking sets gradeId or classId. The add button
 * requires both, then a worker thread either calls addClass or marks the class as already present,
 * stores the outcome in addResult and posts "add" for the handler to report.
 */
package com.example.testrec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.UserUtil;

@SuppressLint("HandlerLeak")
public class ClassAddActivity extends Activity
{
	Button btn_grade,btn_class,btn_add;
	
	//存储查询到的年级和班级ID、Name
	ArrayList<String> list_gradeName,list_gradeId,list_className,list_classId;
	
	Looper loop = Looper.myLooper();
	/**
	 * Bound to the looper of the thread that builds the activity, so dialogs and toasts in
	 * handleMessage run there rather than on the worker threads.
	 */
	final MessageHandler messageHandler = new MessageHandler(loop);
	
	//用户选择的年级ID和班级ID
	String gradeId = "";
	String classId = "";
	
	//班级添加结果
	String addResult = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classadd);
		
		initViews();
		setListener();
	}
	
	/**
	 * 为控件设置监听器
	 * **/
	private void setListener()
	{
		//选择年级点击事件
		btn_grade.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//开启线程，加载年级数据
				new Thread()
				{
					public void run()
					{
						Message gradeMsg = Message.obtain();
						HopeCall tempCall = new HopeCall();
						// The grade list does not depend on the user; the result is parsed as a
						// JSON array of objects with "areaname" and "id".
						String result = tempCall.getGradeList();
						
						//清空上次加载的数据，避免重复
						list_gradeName.clear();
						list_gradeId.clear();
						
						JSONArray arr;
						try
						{
							arr = new JSONArray(result);
							for(int i=0;i<arr.length();i++)
							{
								JSONObject tempJson = (JSONObject)arr.get(i);//get(int)返回Object，需强转
								list_gradeName.add(tempJson.getString("areaname"));
								list_gradeId.add(tempJson.getString("id"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						gradeMsg.obj = "grade";
						// Posted even after a JSONException, in which case the dialog may show an
						// empty or partial list.
						messageHandler.sendMessage(gradeMsg);
					}
				}.start();
			}
		});//end of btn_grade
		
		//选择班级点击事件
		btn_class.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Thread()
				{
					public void run()
					{
						Message classMsg = Message.obtain();
						HopeCall tempCall = new HopeCall();
						String result = tempCall.getClassList();
						
						//清空上次加载的数据，避免重复
						list_className.clear();
						list_classId.clear();
						
						JSONArray arr;
						try
						{
							arr = new JSONArray(result);
							for(int i=0;i<arr.length();i++)
							{
								JSONObject tempJson = (JSONObject)arr.get(i);
								list_className.add(tempJson.getString("areaname"));
								list_classId.add(tempJson.getString("id"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						classMsg.obj = "class";
						messageHandler.sendMessage(classMsg);
					}
				}.start();
				
			}
		});//end of btn_class
		
		//添加按钮点击事件
		btn_add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//用户未选择年级和班级ID，弹出提示
				if(gradeId.equals(""))
				{
					Toast.makeText(getApplicationContext(), "请先选择年级", Toast.LENGTH_SHORT).show();
				}
				else if(classId.equals(""))
				{
					Toast.makeText(getApplicationContext(), "请先选择班级", Toast.LENGTH_SHORT).show();
				}
				else
				{
					//开启线程，添加班级
					new Thread()
					{
						public void run()
						{
							Message addMsg = Message.obtain();
							
							//判断是否已经存在
							if(!ClassUtil.hasClass(gradeId, classId))
							{
								HopeCall addCall = new HopeCall();
								// The raw server reply is kept as-is; the handler compares it to
								// fixed strings.
								addResult = addCall.addClass(UserUtil.getUsername(), gradeId,classId,UserUtil.getSchoolid());
							}
							else
							{
								addResult = "has";
							}
							
							
							addMsg.obj = "add";
							messageHandler.sendMessage(addMsg);
						}
					}.start();
				}
				
			}
		});//end of btn_add
		
	}//end of setListener()

	/**
	 * 初始化控件
	 * **/
	private void initViews()
	{
		btn_grade = (Button) findViewById(R.id.btn_selectgrade);
		btn_class = (Button) findViewById(R.id.btn_selectclass);
		btn_add = (Button) findViewById(R.id.btn_add);
				
		list_gradeName = new ArrayList<String>();
		list_gradeId = new ArrayList<String>();
		
		list_className = new ArrayList<String>();
		list_classId = new ArrayList<String>();
	}//end of initViews()
	
	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper)
		{
			super(looper);
		}
		
		public void handleMessage(Message msg)
		{
			String result =  msg.obj.toString();
			
			//弹出年级选择对话框
			if("grade".equals(result))
			{
				// Labels come from the name list; the selection below reads the id at the same
				// index.
				final String[] items = new String[list_gradeName.size()];
				for(int i=0;i<items.length;i++)
				{
					items[i] = list_gradeName.get(i);
				}
				new AlertDialog.Builder(ClassAddActivity.this)
				.setTitle("选择年级")
				.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						//更新按钮上的信息
						btn_grade.setText(list_gradeName.get(which));
						gradeId = list_gradeId.get(which);//更新年级ID
					}
				})
				.create().show();
			}//end of if grade
			
			//弹出班级选择对话框
			else if("class".equals(result))
			{
				final String[] items = new String[list_className.size()];
				for(int i=0;i<items.length;i++)
				{
					items[i] = list_className.get(i);
				}
				new AlertDialog.Builder(ClassAddActivity.this)
				.setTitle("选择班级")
				.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						//更新按钮上的信息
						btn_class.setText(list_className.get(which));
						classId = list_classId.get(which);//更新班级ID
					}
				})
				.create().show();
			}//end of if class
			
			//添加结果对话框
			else if("add".equals(result))
			{
				// Success is the literal text [0] wrapped in double quotes; "[2]" and "has" get
				// their own toasts, and any other reply shows nothing.
				if("\"[0]\"".equals(addResult))
				{
					Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ClassAddActivity.this);
					builder.setTitle("提示");
					builder.setMessage("添加成功");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(ClassAddActivity.this, ClassManagerActivity.class);
							// Opens the class manager without finishing this screen, so back
							// returns here.
							startActivity(intent);
							
						}//end of onCLick()
					});
					builder.create().show();
				}
				else if("\"[2]\"".equals(addResult))
				{
					Toast.makeText(getApplicationContext(), "参数不全", Toast.LENGTH_SHORT).show();
				}
				else if("has".equals(addResult))
				{
					Toast.makeText(getApplicationContext(), "此班级已经存在", Toast.LENGTH_SHORT).show();
				}
			}//end of if add
			
		}//end of handleMessage()
		
	}//end of MessageHandle
	
}//end of ClassAddActivity
