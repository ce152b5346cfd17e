/*
 * Keeps student names and ids as two static lists paired by index; getLength counts names and
 * clear empties both.
 */
package org.renvanix.util;

import java.util.ArrayList;

public class StuUtil {
	public static ArrayList<String> stunameList = new ArrayList<String>();
	public static ArrayList<String> stuidList = new ArrayList<String>();
	
	public static int getLength() {
		return stunameList.size();
	}
	
	public static void clear(){
		stunameList.clear();
		stuidList.clear();
	}
}
