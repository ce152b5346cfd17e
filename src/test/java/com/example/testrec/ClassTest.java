/*
 * Drives class management against the stub server: the teacher's class list, students per class,
 * deleting a class with a long press, and adding classes through the grade and class pickers,
 * including the duplicate case. The helpers wait for each list's adapter because lists are filled
 * after a background load. The last test checks ClassUtil.hasClass directly on its static lists.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.renvanix.util.ClassUtil;

public class ClassTest extends AppTest {

	private static ClassManagerActivity classes() {
		FunctionsActivity menu = login("teacher", "123456");
		menu.btn_manageclass.performClick();
		ClassManagerActivity classes = next(menu, ClassManagerActivity.class);
		// The adapter is set only when loading finishes, so a null adapter means the list has not
		// loaded yet.
		waitFor(() -> classes.list_class.getAdapter() != null);
		return classes;
	}

	private static StudentActivity students(ClassManagerActivity classes, int position) {
		shadowOf(classes.list_class).performItemClick(position);
		return next(classes, StudentActivity.class);
	}

	/**
	 * grade and cls are positions in the picker dialogs, not IDs. On success the dialog's positive
	 * button starts a new ClassManagerActivity, which is returned and must be used from then on.
	 * Any other expected text is checked as a toast, and null is returned.
	 */
	private static ClassManagerActivity add(ClassManagerActivity classes, int grade, int cls, String expected) {
		classes.btn_add.performClick();
		ClassAddActivity add = next(classes, ClassAddActivity.class);
		pick(add.btn_grade, grade);
		pick(add.btn_class, cls);
		if (!expected.equals("添加成功")) {
			assertEquals(expected, toastAfter(add.btn_add::performClick));
			return null;
		}
		AlertDialog done = dialogAfter(add.btn_add::performClick);
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ClassManagerActivity reloaded = next(add, ClassManagerActivity.class);
		waitFor(() -> reloaded.list_class.getAdapter() != null);
		return reloaded;
	}

	@Test
	public void theTeachersClassesListTheirStudentsAndALongPressDeletes() {
		ClassManagerActivity classes = classes();
		ListView list = classes.list_class;
		// The stub data gives this account exactly one class.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("八年级", row(list, 0, "grade"));
		assertEquals("5班", row(list, 0, "class"));

		ListView students = students(classes, 0).findViewById(R.id.lv_list);
		assertEquals(3, students.getAdapter().getCount());
		assertEquals(Arrays.asList("001", "张三"), Arrays.asList(row(students, 0, "id"), row(students, 0, "name")));
		assertEquals("012", row(students, 2, "id"));

		// a finger held on the row: the delete prompt, and the row's students are not opened
		AlertDialog delete = dialogAfter(() -> {
			View row = list.getChildAt(0);
			float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			long down = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		});
		// For one second the looper keeps running and no activity may start, so a long press that
		// also fired the item click is caught.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(classes).peekNextStartedActivity());
		}
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The count reaching 0 shows the delete went through and the list reloaded.
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void aClassIsAddedOnceAndANewOneHasNoStudents() {
		ClassManagerActivity classes = classes();
		classes.btn_add.performClick();
		ClassAddActivity add = next(classes, ClassAddActivity.class);
		assertEquals("请先选择年级", toastAfter(add.btn_add::performClick));

		// Picker position 2 yields the 九年级 row checked below. Repeating the same picks must give
		// the duplicate toast, while another class of that grade succeeds.
		classes = add(classes, 2, 0, "添加成功");
		assertEquals(2, classes.list_class.getAdapter().getCount());
		assertEquals("九年级", row(classes.list_class, 1, "grade"));
		add(classes, 2, 0, "此班级已经存在");
		classes = add(classes, 2, 1, "添加成功");
		assertEquals(3, classes.list_class.getAdapter().getCount());

		// Row 1 is the first class added in this test, which has no students.
		ListView students = students(classes, 1).findViewById(R.id.lv_list);
		assertEquals(0, students.getAdapter().getCount());
	}

	@Test
	public void hasClassMatchesGradeAndClassOfOneRow() {
		// ClassUtil's lists are static, so they are cleared first to drop anything an earlier test
		// left.
		ClassUtil.clear();
		ClassUtil.list_gradeid.addAll(Arrays.asList("1", "2"));
		ClassUtil.list_classid.addAll(Arrays.asList("1", "2"));
		// ("1","2") is false even though "1" is a grade and "2" is a class, because they sit in
		// different rows; ("2","2") matches row 1.
		assertFalse(ClassUtil.hasClass("1", "2"));
		assertTrue(ClassUtil.hasClass("2", "2"));
	}
}
