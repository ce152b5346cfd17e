package org.renvanix.util;

import java.util.ArrayList;

/**
 * The class lists and the grade lists are each parallel by index, and getLength counts classes.
 */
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
		// Each id is looked up in its own list, and the two need not sit at the same index.
		return list_classid.contains(classid) && list_gradeid.contains(gradeid);
	}
}
