/*
 * Lets a user sign in or move on to registration. A login tap reads both fields on the UI thread,
 * then checks them with UserUtil.checkUser on a new worker thread and posts the outcome to
 * messageHandler. The handler runs on the looper captured when the activity was built, and it
 * opens FunctionsActivity or shows a toast. A registration tap opens RegActivity straight away,
 * and both moves use the same fade/hold animation pair.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.renvanix.util.UserUtil;

/**
 * Login screen, the launcher. The credentials are checked on a worker thread and the result comes
 * back to messageHandler as the tag "success" or "fail".
 */
public class LoginActivity extends Activity {
	EditText et_username;
	EditText et_password;
	Button btn_login;
	Button btn_reg;

	/**
	 * The system builds activities on the main thread, so this looper is the main one and
	 * handleMessage can safely start activities and show toasts.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);

		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field text is read here, before the thread starts, because views may only be
				// touched on the UI thread; the worker sees just these final copies.
				final String user = et_username.getText().toString();
				final String password = et_password.getText().toString();
				new Thread() {
					public void run() {
						Message loginMsg = Message.obtain();
						// checkUser runs off the UI thread, and its boolean reaches the screen
						// only through the message object.
						loginMsg.obj = UserUtil.checkUser(user, password) ? "success" : "fail";
						messageHandler.sendMessage(loginMsg);
					}
				}.start();
			}
		});

		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Calling equals on the literal means a null or unexpected obj falls through to the
			// error toast instead of throwing.
			if ("success".equals(msg.obj)) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FunctionsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
