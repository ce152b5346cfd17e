/*
 * Runs the native paper recognizer on fixed files in external storage when the screen opens. It
 * loads a model file, analyses one image, then reads the student number, paper number and the
 * answers for questions 1 to 105. The calls must follow that order, since the getters read what
 * the analysis produced. Each digit array is joined into a string, and answer digits are mapped to
 * letters by transferAnswer.
 */
package com.ixlerex.dateoperate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.example.testrec.PaperRecNative;
import com.example.testrec.R;

public class TestActivity extends Activity {
	String  TAG = "testRec";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		String sdPath=Environment.getExternalStorageDirectory().getPath();
		String mbPath = "/PlayCamera/mb.txt";
		String imgPath="/PlayCamera/test2.jpg";
		
		PaperRecNative.nativeReadExamPaperModel(sdPath+mbPath);
		// An exception from the image analysis is swallowed, so the getters below still run.
		try {
			PaperRecNative.nativeAnalysisPaperImage(sdPath+imgPath);
		} catch (Exception e) {
		}
		
		
		int[] tempStdId = PaperRecNative.nativeGetSNumber();
		String tempStudentId = "";
		// The digits are concatenated, so an array of 1, 2, 0 gives "120".
		for(int i = 0; i < tempStdId.length; i++){
			tempStudentId += String.valueOf(tempStdId[i]);
		}
		
		int[] temppNum = PaperRecNative.nativeGetPNumber();
		String tempPpId = "";
		for(int i = 0; i < temppNum.length; i++){
			tempPpId += String.valueOf(temppNum[i]);
		}
		// i is declared outside the loops so the second loop carries on from 101 and covers
		// questions 101 to 105.
		int i;
		for(i = 1; i < 101; i++){
			int[] tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
			String answer = "";
			for(int j = 0; j < tempAnswerArr.length; j++){
				String temp = String.valueOf(tempAnswerArr[j]);
				temp = transferAnswer(temp);
				answer += temp;
			}
		}
		for(; i < 106; i++){
			String answer = "";
			int[] tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
			for(int j = 0; j < tempAnswerArr.length; j++){
				String temp = String.valueOf(tempAnswerArr[j]);
				temp = transferAnswer(temp);
				answer += temp;
			}
		}
	}
	//由数字转换答案为对应字母
		public static String transferAnswer(String numAnswer){
			// The strings "1" to "7" map to A to G, while "0" and any other string give empty. For
			// example, digits 1 and 3 become "AC".
			String stringAnswer = "";
			switch(numAnswer){
				case "0":
					stringAnswer = "";
					break;
				case "1":
					stringAnswer = "A";
					break;
				case "2":
					stringAnswer = "B";
					break;
				case "3":
					stringAnswer = "C";
					break;
				case "4":
					stringAnswer = "D";
					break;
				case "5":
					stringAnswer = "E";
					break;
				case "6":
					stringAnswer = "F";
					break;
				case "7":
					stringAnswer = "G";
					break;
			}
			return stringAnswer;
		}
}
