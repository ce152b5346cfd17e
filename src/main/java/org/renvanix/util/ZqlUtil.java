/*
 * Keeps thArr, answerArr and zqlArr as static lists paired by index; Sort reorders all three
 * together by thArr.
 */
package org.renvanix.util;

import java.util.ArrayList;

public class ZqlUtil {
	public static ArrayList<String> thArr = new ArrayList<String>();
	public static ArrayList<String> answerArr = new ArrayList<String>();
	public static ArrayList<String> zqlArr = new ArrayList<String>();
	
	public static int getLength(){
		return thArr.size();
	}
	
	public static void clear(){
		thArr.clear();
		answerArr.clear();
		zqlArr.clear();
	}
	
	//按题号排序,三个列表同步交换
	public static void Sort(){
		for (int i = 0; i < thArr.size(); i++) {
			for (int j = thArr.size() - 1; j > i; j--) {
				// Compares numerically, so "10" sorts after "9". After each inner pass index i
				// holds the smallest remaining value, so 3,1,2 becomes 2,1,3 and then 1,2,3. A
				// non-numeric entry throws NumberFormatException.
				if (Integer.valueOf(thArr.get(i)) > Integer.valueOf(thArr.get(j))) {
					String temp = thArr.get(i);
					thArr.set(i, thArr.get(j));
					thArr.set(j, temp);
					
					String temp1 = answerArr.get(i);
					answerArr.set(i, answerArr.get(j));
					answerArr.set(j, temp1);
					
					String temp2 = zqlArr.get(i);
					zqlArr.set(i, zqlArr.get(j));
					zqlArr.set(j, temp2);
				}
			}
		}
	}
	
}
