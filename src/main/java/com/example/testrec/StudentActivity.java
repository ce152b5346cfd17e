/*
 * Builds the student list once, in onCreate, from StuUtil's two parallel static lists, so it shows
 * whatever an earlier screen left there.
 */
package com.example.testrec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvanix.util.StuUtil;

/**
 * Lists the students that ClassManagerActivity loaded into StuUtil, number and name per row.
 */
public class StudentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Index i pairs stuidList with stunameList, so both must hold at least getLength() entries
		// in the same order.
		for (int i = 0; i < StuUtil.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", StuUtil.stuidList.get(i));
			map.put("name", StuUtil.stunameList.get(i));
			list.add(map);
		}
		ListView lv_students = (ListView) findViewById(R.id.lv_list);
		// simple_list_item_2 puts the "id" value on the first line of a row and the "name" value
		// on the second.
		lv_students.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[]{"id", "name"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
