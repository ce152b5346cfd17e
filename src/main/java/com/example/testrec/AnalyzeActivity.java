/*
 * Lets the user pick an exam paper and a class, then opens CJTJActivity carrying their ids. Each
 * picker button shows a spinner and starts a worker thread that fetches JSON through HopeCall,
 * refills the shared static lists in PaperUtil or ClassUtil, and posts a "paper" or "class"
 * message to MessageHandler. The handler runs on the looper the activity was built on, closes the
 * spinner and shows a list dialog built from those lists. Picking an item stores ppid, or gradeid
 * and classid, which the confirm button passes on.
 */
package com.example.testrec;

import android.annotation.SuppressLint;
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
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.PaperUtil;
import org.renvanix.util.UserUtil;

/**
 * 数据分析
 * **/
@SuppressLint("HandlerLeak")
public class AnalyzeActivity extends Activity
{
	Button btn_slcpaper,btn_slcclass,btn_sure;
	ProgressDialog m_pDialog;
	
	//选中的考试ID,成绩统计下一个界面将此作为参数进入
	String ppid;
	//用于存放选中的年级，班级ID
	String gradeid,classid;
	
	//用于填充加载卷子、班级数据
	Looper loop = Looper.myLooper();
	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage can touch
	 * the dialogs and buttons even though the messages come from worker threads.
	 */
	final MessageHandler messageHandler = new MessageHandler(loop);
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze);
		
		btn_slcpaper=(Button) this.findViewById(R.id.btn_selectpaper);
		btn_slcclass=(Button) this.findViewById(R.id.btn_selectclass);
		btn_sure=(Button) this.findViewById(R.id.btn_sure);
		
		//加载进度条提示框
		m_pDialog = new ProgressDialog(AnalyzeActivity.this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		//确定按钮监听器
		btn_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//传参数到下一个activity，开始数据统计
				Intent myIntent = new Intent();
				// The next screen reads these three extras by the same keys.
				myIntent.setClass(AnalyzeActivity.this,
						CJTJActivity.class);
				//考试id,年级id,班级号
				myIntent.putExtra("ppid", ppid);
				myIntent.putExtra("gradeid", gradeid);
				myIntent.putExtra("classid", classid);
				//进入下一个activity
				startActivity(myIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});//end of btn_sure
		
		//选择班级监听器
		btn_slcclass.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				//加载班级信息，显示进度条
				m_pDialog.setMessage("加载班级信息中...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				
				//开启线程，加载班级数据
				new Thread()
				{
					public void run()
					{
						Message ppMsg = Message.obtain();
						HopeCall tempCall = new HopeCall();
						// This is HopeCall's own getClass taking the user id, not Object.getClass;
						// the result is parsed below as a JSON array.
						String result = tempCall.getClass(UserUtil.getId());
											
						// Cleared before parsing so repeated clicks do not append duplicates; if
						// parsing fails partway, the lists keep only the entries added before the
						// error.
						ClassUtil.clear();
						
						//班级数据填充到classUtil中
						JSONArray arr;
						try
						{
							arr = new JSONArray(result);
							// The four lists are appended in step, so index i names the same class
							// in each; the handler and its dialog rely on this.
							for(int i=0;i<arr.length();i++)
							{
								JSONObject tempJson = (JSONObject)arr.get(i);
								ClassUtil.list_classid.add(tempJson.getString("zxclassid"));//班级id
								ClassUtil.list_classtitle.add(tempJson.getString("zxclasstitle"));//班级标题
								ClassUtil.list_gradeid.add(tempJson.getString("zxgradeid"));//班级年级id
								ClassUtil.list_gradetitle.add(tempJson.getString("zxgradetitle"));//班级年级title
							}
						}
						catch (JSONException e)
						{
							// The message below is still sent on a parse error, so the spinner
							// always closes; an empty list then shows the "尚未创建班级!" dialog.
							e.printStackTrace();
						}
						
						// This string is the key handleMessage dispatches on.
						ppMsg.obj = "class";
						messageHandler.sendMessage(ppMsg);
						
					}
				}.start();
			}//end of onClick()
			
		});//end of btn_slcclass
		
		//选择试卷监听器
		btn_slcpaper.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				//加载试卷信息，显示进度条
				m_pDialog.setMessage("加载试卷信息中...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				
				//开启线程，加载试卷数据
				new Thread()
				{
					public void run()
					{
						Message ppMsg = Message.obtain();
						HopeCall paperCall = new HopeCall();
						// Papers are looked up by username, whereas classes use the user id.
						String result = paperCall.getPaper(UserUtil.getUsername());
						
						// Same reset-then-fill pattern as the class loader; name and id lists grow
						// together so one index pairs them.
						PaperUtil.clear();
						
						//试卷数据填充到paperUtil中
						JSONArray arr;
						try
						{
							arr = new JSONArray(result);
							for(int i=0;i<arr.length();i++)
							{
								JSONObject tempJson = (JSONObject)arr.get(i);
								PaperUtil.list_paperName.add(tempJson.getString("areaname"));//试卷名
								PaperUtil.list_paperId.add(tempJson.getString("id"));//试卷ID
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						// Sent even after a JSONException so the spinner closes.
						ppMsg.obj = "paper";
						messageHandler.sendMessage(ppMsg);
						
					}
				}.start();
			}//end of onClick()
			
		});//end of btn_slcpaper
	}//end of OnCreate()

	
	//重写系统自带的回退键事件
	public void onBackPressed()
	{
		// Goes to the function menu and finishes this screen, so it is not left behind on the back
		// stack.
		Intent intent = new Intent();
		//跳转至主功能菜单
		intent.setClass(AnalyzeActivity.this, FunctionsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}//end of onBackPressed()
	
	/**
	用于处理卷子、班级数据加载,弹出选择对话框
	*/
	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper)
		{
			super(looper);
		}
		
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			// Both worker threads set obj to a String, so toString gives back "paper" or "class".
			final String myMsg =  msg.obj.toString();
			
			//关闭进度条提示框
			m_pDialog.cancel();
			
			//加载完卷子数据调用该方法
			if(myMsg.equals("paper"))
			{
				// Sized from the id list; the name list has the same length because both were
				// filled in the same loop.
				final String[] items = new String[PaperUtil.list_paperId.size()];
				if(items.length>0)
				{
					//将卷子名和ID写入items
					for(int i=0;i<items.length;i++)
					{
						// Each entry is the paper name and id joined by a space, e.g. name "A" and
						// id "7" give "A 7"; the button later shows only the name.
						items[i] = PaperUtil.list_paperName.get(i)+" "+PaperUtil.list_paperId.get(i);
					}
					//打开一个对话框，用于选择卷子，返回卷子名
					new AlertDialog.Builder(AnalyzeActivity.this)
					.setTitle("选择试卷")
					.setItems(items, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							btn_slcpaper.setText(PaperUtil.list_paperName.get(which));
							
							//初始化卷子id
							ppid = PaperUtil.list_paperId.get(which);
						}
						//end of onClick()
					})
					//end of setItems()
					.create().show();
				}
				else
				{
					new AlertDialog.Builder(AnalyzeActivity.this)
					.setTitle("尚未创建试卷!").create().show();
				}
			}//end of if("paper")
			
			//加载完班级数据调用该方法
			else if(myMsg.equals("class"))
			{
				// Sized from the class id list; the title and grade lists line up by index.
				final String[] items = new String[ClassUtil.list_classid.size()];
				if(items.length>0)
				{
					//将年级+班级名写入items,如"七年级 1班"
					for(int i=0;i<items.length;i++)
					{
						items[i] = ClassUtil.list_gradetitle.get(i)+" "+ClassUtil.list_classtitle.get(i);
					}
					new AlertDialog.Builder(AnalyzeActivity.this)
					.setTitle("选择班级")
					.setItems(items, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The button shows the same "grade class" text as the chosen dialog
							// entry, and both ids come from that same index.
							btn_slcclass.setText(ClassUtil.list_gradetitle.get(which)+" "
									+ClassUtil.list_classtitle.get(which));
									//年级id
									gradeid = ClassUtil.list_gradeid.get(which);
									//班级id
									classid = ClassUtil.list_classid.get(which);
						}
					})
					.create().show();
				}
				else
				{
					new AlertDialog.Builder(AnalyzeActivity.this)
					.setTitle("尚未创建班级!").create().show();
				}
			}//end of if("class")
			
		}//end of handleMessage()
		
	}//end of MessageHandle()
	
}//end of class
