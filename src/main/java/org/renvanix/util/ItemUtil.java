/*
 * Keeps three static lists paired by index, giving an id, num and pre for each item; clear empties
 * all three together so the pairing holds.
 */
package org.renvanix.util;

import java.util.ArrayList;

public class ItemUtil {
	public static ArrayList<String> itemId = new ArrayList<String>();
	public static ArrayList<String> itemNum = new ArrayList<String>();
	public static ArrayList<String> itemPre = new ArrayList<String>();
	
	public static int getLength(){
		return itemId.size();
	}
	
	public static void clear(){
		itemId.clear();
		itemNum.clear();
		itemPre.clear();
	}
}
