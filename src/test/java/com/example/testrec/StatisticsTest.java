/*
 * Checks the teacher's statistics screens against sheets uploaded straight to the server through
 * HopeCall, and also checks ZqlUtil's sorting. analyze() logs in and opens AnalyzeActivity. Once a
 * paper and a class are picked, CJTJActivity opens one list screen per button. list() waits for
 * that screen's list to get the adapter filled from the server.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import com.ixlerex.dateoperate.JsonOperate;

import org.junit.Test;
import org.renvanix.util.ItemUtil;
import org.renvanix.util.ZqlUtil;

public class StatisticsTest extends AppTest {

	private static void upload(String student, String zg, String... answers) {
		// Answers become JSON units numbered from 1, and zg becomes a single unit of points added
		// to the score. Every sheet goes to paper 12345 for school 98, grade 2 and class 5.
		String[] units = new String[answers.length];
		for (int i = 0; i < answers.length; i++) {
			units[i] = JsonOperate.strToJsonUnit(i + 1, answers[i]);
		}
		new HopeCall().uploadAnswer("12345", "2", "5", "98", student, "[" + String.join(",", units) + "]", "[]",
				"[" + JsonOperate.strToJsonUnit(1, zg) + "]");
	}

	private static ListView list(CJTJActivity statistics, android.widget.Button button, Class<? extends Activity> screen) {
		button.performClick();
		ListView list = next(statistics, screen).findViewById(R.id.lv_list);
		// The list is filled after the screen opens, so a null adapter means the data has not
		// arrived yet.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static AnalyzeActivity analyze(String teacher) {
		FunctionsActivity menu = login(teacher, "123456");
		menu.btn_analyze.performClick();
		return next(menu, AnalyzeActivity.class);
	}

	@Test
	public void theStatisticsOfTwoScoredSheets() {
		upload("001", "0", "A", "C", "C", "D", "A", "B", "C", "D", "AB", "CD");
		upload("002", "24", "A", "B", "C", "D", "A", "Z", "Z", "Z", "A", "C");
		AnalyzeActivity analyze = analyze("teacher");
		pick(analyze.btn_slcpaper, 0);
		pick(analyze.btn_slcclass, 0);
		analyze.btn_sure.performClick();
		CJTJActivity statistics = next(analyze, CJTJActivity.class);

		ListView ranking = list(statistics, statistics.btn_tj2, Tj2Activity.class);
		// The ranking runs from the higher score down, with the place shown before each name.
		assertEquals(Arrays.asList("第1名  张三", "分数: 55", "第2名  李四", "分数: 49"), Arrays.asList(row(ranking, 0, "title"),
				row(ranking, 0, "detail"), row(ranking, 1, "title"), row(ranking, 1, "detail")));

		ListView errors = list(statistics, statistics.btn_tj3, Tj3Activity.class);
		// Each student's wrong question numbers come joined by commas, in question order.
		assertEquals(Arrays.asList("张三", "错题: 2", "李四", "错题: 6,7,8,9,10"), Arrays.asList(row(errors, 0, "name"),
				row(errors, 0, "ct"), row(errors, 1, "name"), row(errors, 1, "ct")));

		ListView rates = list(statistics, statistics.btn_tj4, Tj4Activity.class);
		// All ten questions get a row. Question 1 was A on both sheets, giving 100%; question 10
		// was CD on one of the two, giving 1 * 100 / 2 = 50%.
		assertEquals(10, rates.getAdapter().getCount());
		assertEquals(Arrays.asList("第1题  答案: A", "正确率: 100%", "第10题  答案: CD", "正确率: 50%"), Arrays.asList(row(rates, 0, "th"),
				row(rates, 0, "zql"), row(rates, 9, "th"), row(rates, 9, "zql")));

		// The detail is looked up by the question's number, whatever order ItemUtil holds.
		Collections.reverse(ItemUtil.itemId);
		Collections.reverse(ItemUtil.itemNum);
		// Row 9 is question 10, so its detail must show the answer CD whichever order the lists
		// hold.
		shadowOf(rates).performItemClick(9);
		DetailActivity detail = next((Activity) rates.getContext(), DetailActivity.class);
		waitFor(() -> detail.tv_ar.getText().length() > 0);
		assertEquals(Arrays.asList("答案: CD", "解析: 6和9大于5", "题干: 哪些大于5? A.1 B.3 C.6 D.9"), Arrays.asList(
				detail.tv_ar.getText().toString(), detail.tv_jx.getText().toString(), detail.tv_tigan.getText().toString()));
	}

	@Test
	public void aTeacherWithoutPapersOrClassesIsTold() {
		AnalyzeActivity analyze = analyze("liu");
		// This teacher has no papers and no classes, so both buttons show a titled dialog instead
		// of a list.
		assertEquals("尚未创建试卷!", shadowOf(dialogAfter(analyze.btn_slcpaper::performClick)).getTitle().toString());
		assertEquals("尚未创建班级!", shadowOf(dialogAfter(analyze.btn_slcclass::performClick)).getTitle().toString());
	}

	@Test
	public void sortOrdersQuestionsByNumberKeepingTheirRows() {
		// ZqlUtil keeps its lists in static fields, so they are cleared before this test fills
		// them.
		ZqlUtil.clear();
		ZqlUtil.thArr.addAll(Arrays.asList("10", "9", "2"));
		ZqlUtil.answerArr.addAll(Arrays.asList("CD", "AB", "B"));
		ZqlUtil.zqlArr.addAll(Arrays.asList("50", "100", "0"));
		// Numbers sort as numbers, 2, 9, 10, where a text sort would give 10, 2, 9. Each answer
		// and rate moves with its question.
		ZqlUtil.Sort();
		assertEquals(Arrays.asList("2", "9", "10"), ZqlUtil.thArr);
		assertEquals(Arrays.asList("B", "AB", "CD"), ZqlUtil.answerArr);
		assertEquals(Arrays.asList("0", "100", "50"), ZqlUtil.zqlArr);
	}
}
