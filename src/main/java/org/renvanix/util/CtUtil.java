/*
 * Keeps two static lists paired by index, nameArr with ctArr; getLength counts names and clear
 * empties both.
 */
package org.renvanix.util;

import java.util.ArrayList;

public class CtUtil {
	public static ArrayList<String> nameArr = new ArrayList<String>();
	public static ArrayList<String> ctArr = new ArrayList<String>();
	
	public static int getLength(){
		return nameArr.size();
	}
	
	public static void clear(){
		nameArr.clear();
		ctArr.clear();
	}
}
