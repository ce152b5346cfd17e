/*
 * Hub screen that takes ppid, gradeid and classid from its starting intent and forwards them
 * unchanged to one of three statistics screens. InitViews binds the buttons and reads the extras,
 * then SetOnClickListener wires each button to start its screen with the same three extras.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.renvanix.util.UserUtil;

/**
 * 成绩统计主界面
 * **/
public class CJTJActivity extends Activity
{
	/**
	 * Each button opens a different statistics screen with the same extras.
	 */
	Button btn_tj2,btn_tj3,btn_tj4;
	
	String ppid;
	String gradeid;
	String classid;
	String schoolid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cjtj);
		
		// Must run before SetOnClickListener, which dereferences the buttons bound here.
		InitViews();
		SetOnClickListener();
	}//end of onCreate()
	
	private void SetOnClickListener()
	{
		btn_tj2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//统计2
				Intent myIntent = new Intent();
				myIntent.setClass(CJTJActivity.this, Tj2Activity.class);
				// Values are read at click time; any extra the caller left out is forwarded as
				// null.
				myIntent.putExtra("ppid", ppid);
				myIntent.putExtra("gradeid", gradeid);
				myIntent.putExtra("classid", classid);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});//end of btn_tj2
		
		btn_tj3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//统计3
				Intent myIntent = new Intent();
				myIntent.setClass(CJTJActivity.this, Tj3Activity.class);
				myIntent.putExtra("ppid", ppid);
				myIntent.putExtra("gradeid", gradeid);
				myIntent.putExtra("classid", classid);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});//end of btn_tj3
		
		btn_tj4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//统计4
				Intent myIntent = new Intent();
				myIntent.setClass(CJTJActivity.this, Tj4Activity.class);
				myIntent.putExtra("ppid", ppid);
				myIntent.putExtra("gradeid", gradeid);
				myIntent.putExtra("classid", classid);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});//end of btn_tj4
	}//end of SetOnClickListener()
	
	private void InitViews()
	{
		btn_tj2=(Button) this.findViewById(R.id.btn_tj2);
		btn_tj3=(Button) this.findViewById(R.id.btn_tj3);
		btn_tj4=(Button) this.findViewById(R.id.btn_tj4);
		
		Intent intent = getIntent();
		// getStringExtra returns null when the caller did not set that key.
		ppid=intent.getStringExtra("ppid");
		gradeid=intent.getStringExtra("gradeid");
		classid=intent.getStringExtra("classid");
		// Read from UserUtil's static field at start; it is not added to the outgoing intents.
		schoolid=UserUtil.schoolid;
	}
	
}//end of class CJTJActivity
