/*
 * Base for Robolectric tests that walk the app screen by screen. Before each test it starts
 * ExamServer over stubs/www and makes every MediaPlayer source report a 100 ms duration that is
 * ready at once. The app loads data on worker threads that post back to the main looper, which
 * Robolectric runs only when idled, so every helper polls through waitFor instead of blocking.
 * next and nextScreen take the intent the previous screen started and build its target,
 * dialogAfter and toastAfter compare state before and after an action, and login chains these into
 * the menu.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import host.ExamServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-ins and walks the app the way a user does, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startHost() throws Exception {
		ExamServer.www = new File("stubs/www");
		ExamServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * Each pass idles the main looper first, so handler messages from worker threads run before
	 * the condition is checked. It gives up after 20000 ms, and the 20 ms sleep lets worker
	 * threads progress.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the screen that from started next, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return nextScreen(from, screen).get();
	}

	static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> screen) {
		// peek waits without consuming the intent; getNext then removes it, so a later call sees
		// the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class name is checked so a wrong screen fails here rather than with a cast error
		// later.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen's onCreate threads begin here.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Runs the action and waits for the dialog (not a spinner) that it shows. */
	static AlertDialog dialogAfter(Runnable action) {
		// The latest dialog is remembered so one already on record is not mistaken for the new
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise a
		// loading spinner could be returned.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the list dialog that the button opens. */
	static void pick(View button, int item) {
		shadowOf(dialogAfter(button::performClick)).clickOnItem(item);
	}

	static String toastAfter(Runnable action) {
		// Counting toasts instead of comparing text still catches a repeat of the same message.
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static FunctionsActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.et_username.setText(user);
		login.et_password.setText(password);
		login.btn_login.performClick();
		FunctionsActivity menu = next(login, FunctionsActivity.class);
		// Waits for the menu's m_pDialog to close, so whatever the menu loads is finished before
		// the test continues.
		waitFor(() -> !menu.m_pDialog.isShowing());
		return menu;
	}

	@SuppressWarnings("unchecked")
	static String row(ListView list, int position, String key) {
		// The app's list adapters are SimpleAdapters over HashMaps, so each item is a Map keyed by
		// the row field names.
		return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
	}

	static File external(String path, String text) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Parent folders under external storage are created first; Files.write replaces any
		// existing content.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
