/*
 * Covers the menu that follows login and the about screen. It tests the version check each of them
 * makes against mobile/ver.html, the refusal of an unsigned update package, the menu's buttons and
 * the log-out dialog. versionPage points ExamServer.www at the test's temporary folder, so a page
 * written there replaces the default one for the rest of that test.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import host.ExamServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void versionPage(String page) throws Exception {
		ExamServer.www = folder.getRoot();
		File file = new File(folder.getRoot(), "mobile/ver.html");
		file.getParentFile().mkdirs();
		java.nio.file.Files.writeString(file.toPath(), page);
	}

	@Test
	public void theMenuOffersTheNewVersionAndRefusesAnUnsignedPackage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_username.setText("teacher");
		login.et_password.setText("123456");
		login.btn_login.performClick();
		// Opening the menu right after login triggers the version check. Its dialog compares the
		// app's 1.0 (code 1) with the served 1.1 (code 2).
		AlertDialog update = dialogAfter(() -> next(login, FunctionsActivity.class));
		String message = shadowOf(update).getMessage().toString();
		assertTrue(message, message.contains("当前版本:1.0 Code:1") && message.contains("发现新版本:1.1 Code:2"));

		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download ends later than the click, so the test waits for the download-failed toast.
		// The package must not be left on external storage.
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "testrec.apk").exists());
	}

	@Test
	public void theMenuButtonsOpenTheirScreensAndBackLogsOut() {
		FunctionsActivity menu = login("teacher", "123456");
		menu.btn_review.performClick();
		next(menu, SelectSjActivity.class);
		menu.btn_manageclass.performClick();
		next(menu, ClassManagerActivity.class);
		menu.btn_analyze.performClick();
		next(menu, AnalyzeActivity.class);
		menu.btn_about.performClick();
		next(menu, AboutActivity.class);

		// Back on the menu asks before logging out, and confirming finishes the menu, which
		// waitFor polls for.
		AlertDialog quit = dialogAfter(menu::onBackPressed);
		assertEquals("退出登录?", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(menu::isFinishing);
	}

	@Test
	public void theMenuStaysQuietWhenThePageHasNoNewerVersion() throws Exception {
		// Two pages must both leave the menu without an update dialog: one with the same version
		// code 1, and one that is not JSON at all. In both cases the latest dialog stays the
		// menu's own m_pDialog.
		for (String page : new String[]{"[{\"apkname\":\"testrec.apk\",\"verCode\":1,\"verName\":\"1.0\",\"detail\":\"\"}]",
				"<html>version page moved</html>"}) {
			versionPage(page);
			FunctionsActivity menu = login("teacher", "123456");
			assertEquals(menu.m_pDialog, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void aboutShowsTheVersionClearsPhotosAndUpdates() throws Exception {
		FunctionsActivity menu = login("teacher", "123456");
		menu.btn_about.performClick();
		AboutActivity about = next(menu, AboutActivity.class);
		assertTrue(about.tv_version.getText().toString().endsWith("1.0"));

		// Clearing must delete the photos under HopeRec but keep the model file mb.txt in the same
		// folder.
		File photo = external("HopeRec/1.jpg", "jpeg");
		File model = external("HopeRec/mb.txt", "model");
		about.btn_clear.performClick();
		assertFalse(photo.exists());
		assertTrue(model.exists());

		AlertDialog update = dialogAfter(about.btn_update::performClick);
		assertTrue(shadowOf(update).getMessage().toString().contains("发现新版本:1.1 Code:2"));
		// the served package is not signed like the app: it is deleted, not installed
		assertEquals("下载失败", toastAfter(update.getButton(AlertDialog.BUTTON_POSITIVE)::performClick));
		assertNull(shadowOf(about).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "testrec.apk").exists());

		// Serving version code 1, equal to the app's, turns the same button's dialog into the
		// already-up-to-date message.
		versionPage("[{\"apkname\":\"testrec.apk\",\"verCode\":1,\"verName\":\"1.0\",\"detail\":\"\"}]");
		AlertDialog same = dialogAfter(about.btn_update::performClick);
		assertTrue(shadowOf(same).getMessage().toString().endsWith("已是最新版,无需更新!"));

		about.btn_advise.performClick();
		next(about, AdviceActivity.class);
		// The advise button started only AdviceActivity, and no further screen is queued.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
