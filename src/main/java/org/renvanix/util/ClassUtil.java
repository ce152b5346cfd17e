/*
 * Holds the class list as four static parallel lists, where index i gives one class's id, title,
 * grade id and grade title.
 */
package org.renvanix.util;

import java.util.ArrayList;

public class ClassUtil {
	public static ArrayList<String> list_classid = new ArrayList<String>();
	public static ArrayList<String> list_classtitle = new ArrayList<String>();
	public static ArrayList<String> list_gradeid = new ArrayList<String>();
	public static ArrayList<String> list_gradetitle = new ArrayList<String>();
	
	public static int getLength(){
		return list_classid.size();
	}
	
	public static void clear() {
		list_classid.clear();
		list_classtitle.clear();
		list_gradeid.clear();
		list_gradetitle.clear();
	}
	
	public static boolean hasClass(String gradeid, String classid) {
		for (int i = 0; i < list_classid.size(); i++) {
			// A match needs both ids at the same index, so the same class id under another grade
			// does not count.
			if (list_classid.get(i).equals(classid) && list_gradeid.get(i).equals(gradeid)) {
				return true;
			}
		}
		return false;
	}
}
