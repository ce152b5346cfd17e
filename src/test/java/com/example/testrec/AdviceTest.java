/*
 * Drives the feedback screen through login, menu and the about screen, with title and contact
 * already filled in. With no content, sending gives a toast and no mail. With content, a local
 * GreenMail SMTP server receives one mail whose subject carries the title and whose body carries
 * the content and contact, and closing the result dialog finishes the screen. With no server
 * running, sending fails with a toast.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class AdviceTest extends AppTest {

	private static AdviceActivity advice() {
		FunctionsActivity menu = login("teacher", "123456");
		menu.btn_about.performClick();
		AboutActivity about = next(menu, AboutActivity.class);
		about.btn_advise.performClick();
		AdviceActivity advice = next(about, AdviceActivity.class);
		advice.et_title.setText("扫描太慢");
		advice.et_contract.setText("13800000000");
		return advice;
	}

	@Test
	public void feedbackIsMailedAndAnEmptyOneRefused() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_MAIL_PASSWORD");
		mail.start();
		try {
			AdviceActivity advice = advice();
			assertEquals("请填写完整", toastAfter(advice.btn_send::performClick));
			// The refused send must not reach the server at all, not just show a toast.
			assertEquals(0, mail.getReceivedMessages().length);

			advice.et_content.setText("希望加快识别");
			AlertDialog done = dialogAfter(advice.btn_send::performClick);
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("用户反馈： 扫描太慢", received[0].getSubject());
			String text = received[0].getContent().toString();
			assertTrue(text, text.contains("希望加快识别") && text.contains("13800000000"));
			done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// The screen closes after the dialog button rather than at once, so the test polls.
			waitFor(advice::isFinishing);
		} finally {
			// Stopped in finally so a failed assertion does not leave port 25 bound for the next
			// test.
			mail.stop();
		}
	}

	@Test
	public void withoutAMailServerTheFeedbackFails() {
		AdviceActivity advice = advice();
		advice.et_content.setText("希望加快识别");
		assertEquals("提交失败！", toastAfter(advice.btn_send::performClick));
	}
}
