/*
 * Runs the scanning flow end to end. scanner() logs in, picks a class and opens ScanActivity with
 * its camera previewing. sheet() then writes HopeRec/sheet.txt, whose contents decide what the
 * next recognised frame yields, and scan() feeds NV21 frames until a toast reports the result.
 * Scored sheets land in the local rec.db answer table, which the upload test fills by hand
 * instead. Every camera screen a test opens goes into cameraScreens and is torn down after the
 * test, because CameraInterface is one instance shared by all screens.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerex.dateoperate.TestActivity;
import com.ixlerex.dateoperate.TestUploadActivity;

import host.ExamServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.renvanix.camera.CameraInterface;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTest {

	/** Line 4 of sheet.txt: count slots, 0 but for the given pairs of slot and codes. */
	private static String slots(int count, Object... slotCodes) {
		// Slot numbers are 1-based: slots(4, 2, "3") gives "0 3 0 0". An odd-length slotCodes or a
		// slot outside 1..count throws.
		String[] codes = new String[count];
		Arrays.fill(codes, "0");
		for (int i = 0; i < slotCodes.length; i += 2) {
			codes[(Integer) slotCodes[i] - 1] = (String) slotCodes[i + 1];
		}
		return String.join(" ", codes);
	}

	private static void sheet(int k, String student, String line4) throws Exception {
		// The four lines are the sheet type k, the student number, the paper code 12345 (the same
		// for every sheet here) and the slot codes.
		external("HopeRec/sheet.txt", k + "\n" + student + "\n12345\n" + line4 + "\n");
	}

	/** The camera screens that a test leaves open: at its end they are left, as a user leaves them. */
	private final List<ActivityController<?>> cameraScreens = new ArrayList<>();

	@After
	public void leaveTheCameraScreens() {
		// Tears each screen down in lifecycle order and waits until the preview has stopped, so
		// the next test starts with CameraInterface idle.
		for (ActivityController<?> screen : cameraScreens) {
			screen.pause().stop().destroy();
			waitFor(() -> !CameraInterface.getInstance().getPreviewingState());
		}
	}

	private ScanActivity scanner() throws Exception {
		// The scan screen is given a model file at HopeRec/mb.txt before it opens.
		external("HopeRec/mb.txt", "model");
		FunctionsActivity menu = login("teacher", "123456");
		menu.btn_review.performClick();
		SelectSjActivity select = next(menu, SelectSjActivity.class);
		pick(select.select_class, 0);
		select.btn_sure.performClick();
		ActivityController<ScanActivity> screen = nextScreen(select, ScanActivity.class);
		cameraScreens.add(screen);
		ScanActivity scan = screen.get();
		// The camera opens asynchronously, so the shutter is clicked only once the preview runs.
		// This first click starts scanning, and a later click ends it with a dialog.
		waitFor(() -> scan.mCamera != null && CameraInterface.getInstance().getPreviewingState());
		scan.shutterBtn.performClick();
		return scan;
	}

	/** An NV21 preview frame: white in its left 100 columns, black elsewhere. */
	private static byte[] frame(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by interleaved V and U at half the size, so a
		// 640x480 preview needs 307200 + 153600 = 460800 bytes. Setting the chroma to 128 adds no
		// colour.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			// Luma 255 in the first 100 bytes of each row makes the white band, and the rest stays
			// 0, which is black.
			Arrays.fill(frame, y * size.width, y * size.width + 100, (byte) 255);
		}
		return frame;
	}

	/**
	 * Hands the camera's frames to the screen until it takes one in (the stand-in camera does not
	 * drop its callback after one frame) and returns what its toast then says.
	 */
	private static String scan(ScanActivity scan) {
		// Counting the toasts now keeps a toast from an earlier sheet from being taken for this
		// one's.
		int shown = ShadowToast.shownToastCount();
		waitFor(() -> {
			// A frame is offered only while the screen is not recognising. The loop ends once
			// recognition starts or a toast is already up.
			if (!scan.isRecing) {
				shadowOf(scan.mCamera).invokePreviewCallback(frame(scan.mCamera));
			}
			return scan.isRecing || ShadowToast.shownToastCount() > shown;
		});
		// isRecing can turn true before the result is shown, so a second wait covers the toast
		// itself.
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The toast uses its own view, so the text is read from that view's R.id.text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void scannedSheetsAreScoredStoredAndListed() throws Exception {
		ScanActivity scan = scanner();
		sheet(1, "001", slots(82, 1, "1", 2, "3", 3, "3", 4, "4", 5, "1", 6, "2", 7, "3", 8, "4", 9, "1,2", 10, "3,4", 81, "3", 82, "5"));
		// Sheet 001 also fills slots 81 and 82, while sheet 002 leaves them empty and answers
		// question 2 differently. Each success raises the count.
		assertEquals("学号: 001 识别成功,分数:  79", scan(scan));
		assertEquals("计数: 1", scan.tv_tips.getText().toString());
		sheet(1, "002", slots(82, 1, "1", 2, "2", 3, "3", 4, "4", 5, "1", 6, "2", 7, "3", 8, "4", 9, "1,2", 10, "3,4"));
		assertEquals("学号: 002 识别成功,分数:  60", scan(scan));
		assertEquals("计数: 2", scan.tv_tips.getText().toString());
		// A "?" in the student number makes the sheet incomplete: no score and no count.
		sheet(1, "0?3", slots(82, 1, "1"));
		assertEquals(" 答题卡填涂不完整! ", scan(scan));
		// a photo that the recogniser fails on: a toast, and the scanning goes on
		external("HopeRec/sheet.txt", "error\n");
		waitFor(() -> {
			if (!scan.isRecing) {
				shadowOf(scan.mCamera).invokePreviewCallback(frame(scan.mCamera));
			}
			return "答题卡异常".equals(ShadowToast.getTextOfLatestToast());
		});
		// Student 009 is not in the chosen class, so the sheet is refused and not counted.
		sheet(1, "009", slots(82, 1, "1"));
		assertEquals("没有此学号!", scan(scan));

		// The second shutter click ends the scan with a dialog, and confirming it opens the list
		// of stored sheets.
		AlertDialog done = dialogAfter(scan.shutterBtn::performClick);
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Upload2Activity stored = next(scan, Upload2Activity.class);
		// Only the two scored sheets were stored; the incomplete, failed and unknown ones left no
		// row.
		assertEquals("总人数: 2", stored.tv_total.getText().toString());
		ListView list = stored.answerList;
		assertEquals(Arrays.asList("001", "12345", "79"), Arrays.asList(row(list, 0, "st"), row(list, 0, "pp"), row(list, 0, "state")));
		assertEquals("60", row(list, 1, "state"));

		// Cancelling finishes the list screen and empties the local answer table.
		stored.btn_cancel.performClick();
		assertTrue(stored.isFinishing());
		SQLiteDatabase db = stored.openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "answer"));
		db.close();
	}

	@Test
	public void eachSheetTypeReadsItsOwnAnswerAndScoreSlots() throws Exception {
		ScanActivity scan = scanner();
		SQLiteDatabase db = scan.openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null);
		// A stored row for the same student on paper 23456, with score 50, must survive the
		// rescans of paper 12345.
		db.execSQL("INSERT INTO answer VALUES (NULL, '23456', '001', '', '', '', '', '50')");
		// Question 1 (A) and 9 (AB) right, 2 left blank: 15 points, then the two score digits.
		int[][] types = {{0, 105}, {1, 80}, {2, 65}, {3, 90}};
		String[][] scoreSlots = {{"1", "6"}, {"0", "5"}, {"3", "5"}, {"2", "1"}};
		int[] expected = {20, 19, 39, 25};
		for (int i = 0; i < types.length; i++) {
			int last = types[i][1];
			sheet(types[i][0], "001", slots(last + 2, 1, "1", 9, "1,2", last + 1, scoreSlots[i][0], last + 2, scoreSlots[i][1]));
			assertEquals("学号: 001 识别成功,分数:  " + expected[i], scan(scan));
		}
		// Four scans of student 001 on paper 12345 leave the count at 1, because a rescan replaces
		// the earlier result.
		assertEquals("计数: 1", scan.tv_tips.getText().toString());
		// rescanning paper 12345 leaves the student's score on another paper alone
		assertEquals("50", DatabaseUtils.stringForQuery(db, "select fs from answer where ppcode='23456'", null));
		assertEquals("25", DatabaseUtils.stringForQuery(db, "select fs from answer where ppcode='12345'", null));
		db.close();
	}

	@Test
	public void storedAnswersAreUploadedAndTheStatisticsOffered() {
		FunctionsActivity menu = login("teacher", "123456");
		menu.btn_review.performClick();
		next(menu, SelectSjActivity.class);
		SQLiteDatabase db = menu.openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null);
		// After the id, the columns are the paper code, the student number, four answer fields and
		// the score. One field uses quoted keys and another bare ones, and both forms must upload.
		db.execSQL("INSERT INTO answer VALUES (NULL, ?, ?, ?, ?, ?, ?, ?)",
				new Object[]{"12345", "001", "{\"n\":1,\"a\":\"A\"}", "{n:2,a:B},{n:3,a:D}", "", "{n:1,a:4}", "14"});
		// the server knows no student 099: that row stays for a later run
		db.execSQL("INSERT INTO answer VALUES (NULL, '12345', '099', '', '', '', '', '0')");
		db.close();

		Intent intent = new Intent(menu, UploadActivity.class).putExtra("gradeid", "2").putExtra("classid", "5");
		ActivityController<UploadActivity> controller = Robolectric.buildActivity(UploadActivity.class, intent);
		// setup starts the upload, and the dialog that dialogAfter returns is the one shown when
		// it completes.
		AlertDialog done = dialogAfter(controller::setup);
		assertEquals("答案上传完毕", controller.get().display.getText().toString());
		// The uploaded row now scores 14 on the server for school 98, grade 2 and class 5, and
		// only the row of student 099 is kept locally.
		assertTrue(new HopeCall().getScore("12345", "98", "2", "5").contains("\"fs\":14"));
		db = menu.openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "answer"));
		assertEquals("099", DatabaseUtils.stringForQuery(db, "select stcode from answer", null));
		db.close();

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(controller.get(), AnalyzeActivity.class);

		// a screen left while it uploads shows no dialog (the stand-in answers once it has the lock)
		ActivityController<UploadActivity> left = Robolectric.buildActivity(UploadActivity.class, intent);
		// Holding the ExamServer class lock keeps the server's reply waiting, so the screen is
		// finished before its upload can end.
		synchronized (ExamServer.class) {
			left.setup().get().finish();
		}
		waitFor(() -> "答案上传完毕".equals(left.get().display.getText().toString()));
		// After the upload completes on the finished screen, the latest dialog must not be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theCameraScreenSavesARotatedPhotoOfAFrame() {
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
		cameraScreens.add(screen);
		CameraActivity camera = screen.get();
		waitFor(() -> camera.mCamera != null && CameraInterface.getInstance().getPreviewingState());
		camera.shutterBtn.performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "HopeRec");
		// Rereads HopeRec until a .jpg appears and decodes. It gives null while the file is absent
		// or cannot yet be read.
		Supplier<BufferedImage> photo = () -> {
			File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
			try {
				return files == null || files.length == 0 ? null : ImageIO.read(files[0]);
			} catch (IOException e) {
				return null;
			}
		};
		// Frames are fed after the shutter click until the photo has been saved.
		waitFor(() -> {
			shadowOf(camera.mCamera).invokePreviewCallback(frame(camera.mCamera));
			return photo.get() != null;
		});
		Camera.Size size = camera.mCamera.getParameters().getPreviewSize();
		// A quarter turn swaps the sides, so the photo is as wide as the preview is high.
		assertEquals(size.height, photo.get().getWidth());
		assertEquals(size.width, photo.get().getHeight());
		// turned a quarter clockwise, the frame's white left band lies along the photo's top
		int middle = size.height / 2;
		assertTrue((photo.get().getRGB(middle, 50) & 0xff) > 200);
		assertTrue((photo.get().getRGB(middle, size.width - 50) & 0xff) < 50);
	}

	@Test
	public void leavingTheCameraScreensStopsTheirScanThreadsAndCamera() {
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
		waitFor(() -> camera.get().mCamera != null && CameraInterface.getInstance().getPreviewingState());
		// Destroying the camera screen must end its scan thread and stop the preview. The scan
		// screen is then checked for its thread the same way.
		camera.pause().stop().destroy();
		waitFor(() -> !camera.get().myScanThread.isAlive());
		assertFalse(CameraInterface.getInstance().getPreviewingState());

		ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
		waitFor(() -> scan.get().mCamera != null && CameraInterface.getInstance().getPreviewingState());
		scan.pause().stop().destroy();
		waitFor(() -> !scan.get().myScanThread.isAlive());
	}

	@Test
	public void theTestScreensRecogniseAndUploadTheirSamples() throws Exception {
		// The test screens read their samples from PlayCamera rather than HopeRec.
		external("PlayCamera/mb.txt", "model");
		external("PlayCamera/test2.jpg", "jpeg");
		external("PlayCamera/sheet.txt", "0\n001\n12345\n1 2 3\n");
		// TestActivity must stay open after it recognises the sample.
		assertFalse(Robolectric.buildActivity(TestActivity.class).setup().get().isFinishing());

		Robolectric.buildActivity(TestUploadActivity.class).setup();
		// The upload ends some time after setup returns, so the test polls the server's scores
		// until the student is listed, then checks the 10 points.
		waitFor(() -> new HopeCall().getScore("12345", "98", "2", "5").contains("李四"));
		assertTrue(new HopeCall().getScore("12345", "98", "2", "5").contains("\"fs\":10"));
	}
}
