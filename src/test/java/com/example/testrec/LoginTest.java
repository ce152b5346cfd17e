/*
 * Drives the login and registration screens through Robolectric against the local exam server, and
 * checks what UserUtil keeps afterwards. Each test builds a fresh LoginActivity, fills its fields
 * and then reads either the toast or the next started screen. The shared helpers login, next, pick
 * and toastAfter come from AppTest.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.ExamServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvanix.util.UserUtil;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void goodCredentialsOpenTheMenuAndBadOnesStay() {
		login("teacher", "123456");
		// The login reply sets the school id that UserUtil keeps, and the teacher account belongs
		// to school 98.
		assertEquals("98", UserUtil.getSchoolid());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_username.setText("teacher");
		login.et_password.setText("wrong");
		// A wrong password gives the wrong-credentials toast and starts no screen, so the user
		// stays on LoginActivity.
		assertEquals("用户名或密码错误", toastAfter(login.btn_login::performClick));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aNewTeacherRegistersAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.btn_reg.performClick();
		RegActivity reg = next(login, RegActivity.class);
		reg.et_username.setText("zhang");
		reg.et_userpsw.setText("pw 1&#");
		reg.et_name.setText("张 老师");
		// The telephone and the location buttons are still empty here, so registering is refused
		// as incomplete.
		assertEquals("信息填写不全", toastAfter(reg.btn_reg::performClick));

		reg.et_tel.setText("13900000000");
		// Each pick fills the list of the next button from the one chosen before it, so the order
		// matters. Index 1 picks the second school, whose id 99 the later login checks.
		pick(reg.btn_province, 0);
		pick(reg.btn_city, 0);
		pick(reg.btn_area, 0);
		pick(reg.btn_school, 1);
		assertEquals("第二中学", reg.btn_school.getText().toString());
		assertEquals("注册成功", toastAfter(reg.btn_reg::performClick));
		// The screen goes back to login only after a delay, so the main looper is advanced 1.5 s
		// before next can find LoginActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		next(reg, LoginActivity.class);

		// Clicking again with the same fields tries the same user name a second time, which is
		// refused.
		assertEquals("用户名已经存在", toastAfter(reg.btn_reg::performClick));
		login("zhang", "pw 1&#");
		assertEquals("99", UserUtil.getSchoolid());
	}

	@Test
	public void checkUserRefusesRepliesThatAreNotTheTeacher() throws Exception {
		assertTrue(UserUtil.checkUser("teacher", "123456"));
		// the credentials travel in the request's body, not in its address
		assertEquals("/tweb/m_teacher_mbcheckuser.do", ExamServer.lastUri);
		assertFalse(UserUtil.checkUser("teacher", "654321"));

		// A file under ExamServer.www is served in place of the call, so the files written here
		// replace the check-user answer.
		ExamServer.www = folder.getRoot();
		File reply = new File(folder.getRoot(), "tweb/m_teacher_mbcheckuser.do");
		reply.getParentFile().mkdirs();
		Files.writeString(reply.toPath(), "<html>the service is being updated, try again later</html>");
		assertFalse(UserUtil.checkUser("teacher", "123456"));
		Files.writeString(reply.toPath(), "{\"id\":\"1\",\"username\":\"teacher\",\"password\":\"123456\"}");
		// Even a JSON reply echoing the name and password is refused when it lacks the schoolid
		// field that the server's own reply carries.
		assertFalse(UserUtil.checkUser("teacher", "123456"));
	}
}
