/*
 * Keeps paper names and ids as two static lists paired by index, and clear empties both together.
 */
package org.renvanix.util;

import java.util.ArrayList;

public class PaperUtil {
	//试卷名称字段
	public static ArrayList<String> list_paperName = new ArrayList<String>();
	//试卷编号字段
	public static ArrayList<String> list_paperId = new ArrayList<String>();

	public static void clear() {
		list_paperName.clear();
		list_paperId.clear();
	}
}
