/*
 * Collects a feedback title, text and contact, and mails them from a worker thread. The click
 * handler builds the subject and body into fields and shows a spinner. The thread sends through
 * SimpleMailSender and posts "s" or "f" to messageHandler. messageHandler runs on the activity's
 * creating thread, closes the spinner and reports the result. On success, a dialog appears whose
 * button finishes the activity.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerex.mail.MailSenderInfo;
import com.ixlerex.mail.SimpleMailSender;

public class AdviceActivity extends Activity {
	EditText et_title, et_content, et_contract;
	Button btn_send;
	/**
	 * The mail thread sets this flag, and it is auto-unboxed in the success check.
	 */
	Boolean state_send;
	String str_subject, str_content;
	ProgressDialog m_pDialog;
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		InitViews();
		setListener();
	}

	private void setListener() {
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is final so the anonymous thread can set its obj. A new message is
				// obtained for each click.
				final Message msg = Message.obtain();
				str_subject = "用户反馈： " + et_title.getText().toString();
				// The contact text is appended after a fixed label even when it is empty.
				str_content = et_content.getText().toString() + " *联系方式:"
						+ et_contract.getText().toString();
				// Only the title and content are required; the contact may be blank.
				if (et_title.getText().toString().equals("") || et_content.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
				} else {
					m_pDialog = new ProgressDialog(AdviceActivity.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setMessage("提交中...");
					m_pDialog.setIndeterminate(false);
					m_pDialog.setCancelable(true);
					m_pDialog.show();

					// The mail is sent off the UI thread because it does network I/O.
					new Thread() {
						public void run() {
							MailSenderInfo mailInfo = new MailSenderInfo();
							mailInfo.setMailServerHost("smtp.126.com");
							mailInfo.setMailServerPort("25");
							mailInfo.setValidate(true);
							mailInfo.setUserName("sender@mail.example");
							mailInfo.setPassword("YOUR_MAIL_PASSWORD");
							mailInfo.setFromAddress("sender@mail.example");
							mailInfo.setToAddress("feedback@mail.example");
							mailInfo.setSubject(str_subject);
							mailInfo.setContent(str_content);
							SimpleMailSender sms = new SimpleMailSender();
							state_send = sms.sendTextMail(mailInfo);
							if (state_send) {
								msg.obj = "s";
							} else {
								msg.obj = "f";
							}
							messageHandler.sendMessage(msg);
						};
					}.start();
				}
			}
		});
	}

	private void InitViews() {
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_contract = (EditText) findViewById(R.id.et_contract);
		btn_send = (Button) findViewById(R.id.btn_send);
	}
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any tag other than "s" is treated as failure.
			String state = (String) msg.obj;
			if ("s".equals(state)) {
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
				Dialog dialog = new AlertDialog.Builder(AdviceActivity.this)
				.setTitle("提交成功")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AdviceActivity.this.finish();
					}
				}).create();
				dialog.show();
			} else {
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
