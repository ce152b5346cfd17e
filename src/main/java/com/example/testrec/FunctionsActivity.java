/*
 * Main menu after login: four buttons open the class, analysis, paper review and about screens,
 * and on creation the app checks a server page for a newer version. The check runs on a worker
 * thread that parses the version JSON into apkname, newVerCode, newVerName and detail, then posts
 * "update" or "same" to MessageHandler. Choosing to update downloads the APK on another thread,
 * which reports size and progress to handler and the outcome to MessageHandler. On success the
 * file's signatures are compared with the installed app's before the system installer starts.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixlerex.dateoperate.Config;
import com.ixlerex.dateoperate.HtmlService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionsActivity extends Activity {

	ImageButton btn_review;
	ImageButton btn_manageclass;
	ImageButton btn_analyze;
	ImageButton btn_about;
	
	ProgressDialog m_pDialog;
	
	/**
	 * Page whose body holds the version JSON between square brackets; see checkServerVerCode.
	 */
	String VerURl="http://update.example/mobile/ver.html";
	String VerString="";
	/**
	 * Total bytes reported by the server; the download thread writes it and handler reads it to
	 * set pBar's maximum.
	 */
	private int FileLength;
	/**
	 * Running count of bytes written, used as pBar's absolute progress.
	 */
	private int DownedFileLength=0;
	String apkname;
	int newVerCode;
	String newVerName;
	/**
	 * Horizontal progress dialog for the APK download. It is created in initViews and reused;
	 * downFile shows it and MessageHandler cancels it.
	 */
	ProgressDialog pBar;
	/**
	 * Base URL; the server-supplied apkname is appended to form the download URL.
	 */
	String download_path = "http://update.example/mobile/";
	String detail;
	
	Looper loop = Looper.myLooper();
    final MessageHandler messageHandler = new MessageHandler(loop);
	
	//进行跟新版本
	private void doNewVersionUpdate(){
		// The summary shows the installed and server version names and codes plus the server's
		// change notes, all read from fields set by checkServerVerCode.
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:"+verName);
		sb.append(" Code:"+verCode);
		sb.append("\n"+"发现新版本:"+newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append("\n更新内容:"+detail);
		Dialog dialog = new AlertDialog.Builder(this).setTitle("您使用的程序有新版本，是否马上更新?").setMessage(sb.toString()).setPositiveButton("是,马上更新",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which){
						// pBar is switched to the horizontal style before downFile shows it, so
						// setMax and setProgress have a visible bar.
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downFile(download_path+apkname);
					}
				}
				).setNegativeButton("否,暂不更新", new android.content.DialogInterface.OnClickListener() {
					// Empty handler: the dialog closes on its own and no download starts.
					public void onClick(DialogInterface dialog, int whichButton)
					{
						
					}
					
				}
				).create();
		dialog.show();		
		
	}
		
	/*
	 *提示已经是最新版 
	 */
	private void notNewVersionShow(){
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append("\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
		.setMessage(sb.toString())
		.setPositiveButton("确定",
			new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{
				}
			}).create();//创建对话框
			dialog.show();
	}



	/**
	 * Streams the file at url into apkFile() in 4096-byte chunks. msg starts as "downFail" and
	 * becomes "downSuccess" only after a non-null stream was fully written and closed. Any
	 * ClientProtocolException or IOException, including apkFile rejecting the name, therefore
	 * reports failure.
	 */
	void downFile(final String url)
	{

		pBar.show();
		new Thread()
		{
			public void run()
			{
				Message msg=Message.obtain();
				msg.obj="downFail";
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try
				{
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// The long content length is turned into an int through its decimal text for
					// pBar.setMax; a server that sends no length yields a negative value.
					FileLength=Integer.valueOf(Long.toString(length));
					Message msgDownFileLength = new Message();
			        msgDownFileLength.what=0;
					// what=0 asks handler to set the bar's maximum before any progress arrives.
					handler.sendMessage(msgDownFileLength);
					 

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null)
					{
						File file=apkFile();
						fileOutputStream=new FileOutputStream(file); 
					    byte[] buf = new byte[4096];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// Each chunk adds to the running total and sends what=1, so handler
							// moves the bar to the total.
							DownedFileLength+=ch;
							msgDownFileLength = new Message();
							msgDownFileLength.what=1;
							handler.sendMessage(msgDownFileLength);
						}
				       }
					if (fileOutputStream != null)
					{
						fileOutputStream.flush();
						fileOutputStream.close();
						msg.obj="downSuccess";
					}		
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Sent once after the loop and the stream close, so pBar is cancelled only when
				// the outcome is known.
				messageHandler.sendMessage(msg);
			}
		}.start();

		
	}
	
	/**
	 * Created without a looper argument while the activity is being constructed, so it runs on the
	 * main thread and may update pBar. what=0 sets the maximum, what=1 the current progress and
	 * what=2 shows a toast.
	 */
	private Handler handler = new Handler() {
		 
		 public void handleMessage(Message msg) {   
		        if (!Thread.currentThread().isInterrupted()){   
		            switch (msg.what)   
		            {   
		              case 0:   
		                  pBar.setMax(FileLength);   
		                  break;   
		              case 1:   
		                  pBar.setProgress(DownedFileLength);   
		                  break;   
		              case 2:   
		                  Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();   
		                  break;   
		              }   
		        }   
		    }   
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_function);
	    
	    initViews();
	    setListener();
	    // Runs after initViews, so pBar and the buttons exist before any message from the check
	    // can arrive.
	    checkServerVerCode();
	}
	
	/*
	 * 
	 * 用于检查服务器最新的版本信息 
	 */
	private void checkServerVerCode()
	{

		
		//添加子线程前，需要显示进度条
	    m_pDialog = new ProgressDialog(FunctionsActivity.this);
	    // 设置进度条风格，风格为圆形，旋转的
	    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // 设置ProgressDialog 提示信息
	    m_pDialog.setMessage("检查版本中...");
	    // 设置ProgressDialog 的进度条是否不明确
	    m_pDialog.setIndeterminate(false);
	    // 设置ProgressDialog 是否可以按退回按键取消
	    m_pDialog.setCancelable(true);
	    // 显示进度条
	    m_pDialog.show();
		
		
		
		// The thread ends by sending "update" or "same", and both tags cancel the spinner shown
		// above.
		new Thread()
		{
			public void run()
			{
				Message msg=Message.obtain();
				msg.obj="same";
					
					try
					{
						// A failed fetch is ignored and VerString keeps its prior value, "" on the
						// first call, which fails the length test below and counts as "same".
						VerString=HtmlService.getHtml(VerURl);

					} catch (Exception e)
					{
					
					}
				
				// Replies of ten characters or fewer are treated as carrying no version
				// information.
				if(VerString.length()>10)
				{
					// The JSON is taken from between the first "[" and the first "]". For example,
					// x[{"verCode":3}] yields {"verCode":3}. A page without them counts as "same".
					int p1=VerString.indexOf("[");
					int p2=VerString.indexOf("]");
					VerString=(p1>=0 && p2>p1) ? VerString.subSequence(p1+1, p2).toString() : "";
					if (!TextUtils.isEmpty(VerString)) 
					{
						try
						{
							JSONObject customJson = new JSONObject(VerString);
							// Fields are read only when verCode is present. A missing key throws
							// and skips the rest, but fields read before it keep their new values.
							if(customJson.isNull("verCode")==false)
							{
								apkname=customJson.getString("apkname");
								newVerCode = customJson.getInt("verCode");
								newVerName = customJson.getString("verName");
								detail= customJson.getString("detail");
								
								
							}
								
						}
						
								
						catch (JSONException e) 
						{
							e.printStackTrace();
					
						}
						
					// Example: installed code 2 and server verCode 3 give "update". Equal or lower
					// codes give "same", as does newVerCode left at 0 after a parse failure when
					// the installed code is not negative.
					int oldVerCode=Config.getVerCode(getApplicationContext());
					if(oldVerCode<newVerCode)
					{
						msg.obj="update";
					}	
			        else
					{
			        	msg.obj="same";
					}
					
					}
					
				}
				else
				{
					msg.obj="same";
				}
				
				messageHandler.sendMessage(msg);
				
			}
		}.start();
		
	}

	/**
	 * Each button starts its screen with the same fade/hold transition and leaves this activity on
	 * the back stack.
	 */
	private void setListener(){
		
		//查看班级
		btn_manageclass.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent classIntent = new Intent();
				classIntent.setClass(FunctionsActivity.this, ClassManagerActivity.class);
				startActivity(classIntent);
				//设置渐变退出效果
                overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		
		//查看分析
		btn_analyze.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent analyzeIntent = new Intent();
				analyzeIntent.setClass(FunctionsActivity.this, AnalyzeActivity.class);
				startActivity(analyzeIntent);
				//设置渐变退出效果
                overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		
		//试卷批阅
		btn_review.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(FunctionsActivity.this, SelectSjActivity.class);
				startActivity(myIntent);
				
				//设置渐变退出效果
                overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		
		//关于我们
		btn_about.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(FunctionsActivity.this, AboutActivity.class);
				startActivity(myIntent);
				
                overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
	}
	
	private void initViews(){
		btn_review=(ImageButton)findViewById(R.id.btn_paperone);
		
		btn_manageclass=(ImageButton)findViewById(R.id.btn_classmng);
		
		btn_analyze=(ImageButton)findViewById(R.id.btn_analyze);
		
		btn_about=(ImageButton)findViewById(R.id.btn_aboutus);
		pBar=new ProgressDialog(FunctionsActivity.this);
	}
	
	/**
	 * Resolves apkname under the external storage root and checks that the canonical path stays
	 * inside it. "app.apk" gives root/app.apk, while "../app.apk" resolves outside the root and
	 * throws IOException. downFile and updateApk both call it, so they agree on the file.
	 */
	private File apkFile() throws IOException
	{
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir, apkname);
		// Appending File.separator stops a sibling directory whose name merely begins with the
		// root's name from passing the check.
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
		{
			throw new IOException("Invalid apk name: " + apkname);
		}
		return file;
	}

	/**
	 * True only when the archive parses and carries at least one signature, and its signature
	 * array equals the installed package's, element by element in the same order. A package-name
	 * lookup failure returns false.
	 */
	static boolean isSignedLikeThisApp(Context context, File file)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	//安装应用
	void updateApk()
	{
		File file;
		try
		{
			file = apkFile();
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		// A file that fails the signature check is deleted and reported as a failed download; the
		// installer is not started for it.
		if (!isSignedLikeThisApp(this, file))
		{
			file.delete();
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file to the system package
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setDataAndType(Uri.fromFile(file), 
				"application/vnd.android.package-archive"); 
		startActivity(intent); 
	}
	
	//退出登录确认对话框（可以拦截返回按钮）
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so the back key only opens this dialog, and the
		// activity finishes only on confirmation.
		AlertDialog.Builder quitBuild=new AlertDialog.Builder(FunctionsActivity.this);
		quitBuild.setTitle("提示");
		quitBuild.setMessage("退出登录?");		
		
		quitBuild.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				FunctionsActivity.this.finish();//销毁当前activity
				
				dialog.dismiss();//取消对话框
			}
		});
		
		quitBuild.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//取消对话框
			}
		});
		quitBuild.show();		
	}
	
	class MessageHandler extends Handler{

	        public MessageHandler(Looper looper) {
				super(looper);
			}

			@Override
	        public void handleMessage(Message msg){
	        	// msg.obj is one of four tags. "update" and "same" come from the version check and
	        	// close its spinner; "downSuccess" and "downFail" come from downFile and close
	        	// pBar.
	        	String type=(String)msg.obj;
	        	if("update".equals(type))
	        	{
	        		m_pDialog.cancel();
	        		doNewVersionUpdate();
	        	} 
	        	else
	        		if("same".equals(type))
	        		{
	        			m_pDialog.cancel();
	        		}
	        		else
		        		 if("downSuccess".equals(type))
			        		{
		        			 	pBar.cancel();
			        			Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
			        			// Installation is attempted only after the stream was fully
			        			// written and closed.
			        			updateApk();
			        		}
			        		else
			        			if("downFail".equals(type))
				        		{
				        			pBar.cancel();
				        			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				        			
				        		}
	        			
	        }
	    }	
}
