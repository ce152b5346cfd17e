/*
 * Shows every stored answer row from the local rec.db answer table, ordered by stcode, as a list
 * of stcode, ppcode and fs values with a total count. getListData copies the rows into three
 * parallel lists, setListData turns them into row maps for a SimpleAdapter, and the cancel button
 * empties the table and closes the screen.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvanix.util.UserUtil;

public class Upload2Activity extends Activity {

    String stcode, ppcode;
    String pjson, tsjson, zgjson;
    ListView answerList;
    ArrayList<HashMap<String, String>> list;
    SimpleAdapter listAdapter;
    /**
     * Index i of these three lists describes the same database row; they are filled together in
     * getListData and read together in setListData.
     */
    ArrayList<String> stcodeList = new ArrayList<String>();
    ArrayList<String> ppcodeList = new ArrayList<String>();
    ArrayList<String> stateList = new ArrayList<String>();
    /**
     * Counts the rows read by getListData, so it matches stcodeList.size().
     */
    int num = 0;
    String gradeid, classid, schoolid;
    ProgressDialog m_pDialog;
    TextView tv_total;

    Button btn_cancel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload2);
        // InitViews must run first, since it finds the views and creates list, and getListData
        // must fill the lists before setListData reads them.
        InitViews();
        getListData();
        setListData();
        setOnclick();


    }

    private void setOnclick() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every row of answer, not only the ones shown, before leaving the screen.
                SQLiteDatabase db = openOrCreateDatabase("rec.db", MODE_PRIVATE, null);
                String delsql = "delete from answer";
                db.execSQL(delsql);
                db.close();
                finish();
            }
        });
    }

    private void setListData() {
        list.clear();
        int length = stcodeList.size();
        tv_total.setText("总人数: " + num);

        // With no rows the adapter is never set, so the list stays blank while the total reads 0.
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("st", stcodeList.get(i));
                map.put("pp", ppcodeList.get(i));
                map.put("state", stateList.get(i));

                list.add(map);
            }
            // The from-keys and to-ids pair up by position: st goes to tv_stcode, pp to tv_ppcode
            // and state to tv_state.
            listAdapter = new SimpleAdapter(this, list, R.layout.item_answer,
                    new String[]{"st", "pp", "state"}, new int[]{
                    R.id.tv_stcode, R.id.tv_ppcode,
                    R.id.tv_state});
            answerList.setAdapter(listAdapter);
        }

    }

    private void getListData() {
        SQLiteDatabase db = openOrCreateDatabase("rec.db", MODE_PRIVATE, null);
        String sql = "select * from answer ORDER BY stcode";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {

            String stcode = c.getString(c.getColumnIndex("stcode"));
            stcodeList.add(stcode);
            String ppcode = c.getString(c.getColumnIndex("ppcode"));
            ppcodeList.add(ppcode);
            String fs = c.getString(c.getColumnIndex("fs"));
            stateList.add(fs);
            num++;
        }
        c.close();
        db.close();
    }

    private void InitViews() {
        answerList = (ListView) findViewById(R.id.lv_answer);
        list = new ArrayList<HashMap<String, String>>();
        tv_total = (TextView) findViewById(R.id.tv_total);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        schoolid = UserUtil.schoolid;
        Intent intent = getIntent();
        gradeid = intent.getStringExtra("gradeid");
        classid = intent.getStringExtra("classid");


    }


}
