/*
 * Sends each stored answer row to the server on a worker thread, then reports back to the UI. The
 * thread reads the answer table and joins each row's stored JSON fragments into array strings. It
 * calls HopeCall.uploadAnswer with the grade and class from the launching intent and deletes the
 * rows the server accepted. It then posts an "up" message to MessageHandler, which runs on the
 * activity's looper, updates the status text and asks whether to open AnalyzeActivity or close.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import org.renvanix.util.UserUtil;

public class UploadActivity extends Activity {

    /**
     * The worker thread writes these fields for each row, so afterwards they hold only the last
     * row's values.
     */
    String stcode, ppcode;
    String pjson, tsjson, zgjson;
    TextView display;
    /**
     * Field initializers run when the activity is constructed, so MessageHandler is tied to that
     * thread's looper and handleMessage can touch views.
     */
    Looper loop = Looper.myLooper();
    final MessageHandler messageHandler = new MessageHandler(loop);
    int num;
    String gradeid, classid, schoolid;

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the "up" message, posted when the upload loop ends, is acted on.
            if (msg.obj.toString().equals("up")) {

                display.setText("答案上传完毕");
                // A screen that the user has left shows no dialog.
                if (isFinishing()) {
                    return;
                }
                AlertDialog.Builder quitBuild = new AlertDialog.Builder(
                        UploadActivity.this);
                quitBuild.setTitle("答案上传完毕,现在查看成绩?");
                quitBuild.setMessage("返回?");
                quitBuild.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // 跳转
                                Intent intent = new Intent();
                                intent.setClass(UploadActivity.this,
                                        AnalyzeActivity.class);
                                startActivity(intent);
                                // Called straight after startActivity so the new screen fades in;
                                // finish then drops this screen from the back stack.
                                overridePendingTransition(R.anim.fade, R.anim.hold);
                                finish();

                            }
                        });

                quitBuild.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                quitBuild.show();
            }

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        display = (TextView) findViewById(R.id.tv_display);

        Intent intent = getIntent();
        gradeid = intent.getStringExtra("gradeid");
        classid = intent.getStringExtra("classid");

        num = 0;
        new Thread() {

            @Override
            public void run() {
                Message upMsg = Message.obtain();
                SQLiteDatabase db = openOrCreateDatabase("rec.db",
                        MODE_PRIVATE, null);
                String sql = "select * from answer";
                Cursor c = db.rawQuery(sql, null);
                ArrayList<String> sent = new ArrayList<String>();
                while (c.moveToNext()) {
                    // Each row gets a fresh HopeCall, and its reply string is checked before the
                    // next row is read.
                    HopeCall uploadCall = new HopeCall();
                    ppcode = c.getString(c.getColumnIndex("ppcode"));
                    stcode = c.getString(c.getColumnIndex("stcode"));
                    String ajson = c.getString(c.getColumnIndex("apjson"));
                    String bjson = c.getString(c.getColumnIndex("bpjson"));
                    // Empty fragments are left out so the array has no stray comma: ajson "{a}"
                    // and bjson "" give "[{a}]", both set give "[{a},{b}]", and both empty give
                    // "[]".
                    if (ajson.equals("")){
                        pjson = "[" + bjson + "]";
                    }else if (bjson.equals("")) {
                        pjson = "[" + ajson + "]";
                    }else{
                        pjson = "[" + ajson + "," + bjson + "]";
                    }

                    // tsjson and zgjson are wrapped as one-element arrays the same way, without an
                    // empty check.
                    tsjson = "[" + c.getString(c.getColumnIndex("tsjson"))
                            + "]";
                    zgjson = "[" + c.getString(c.getColumnIndex("zgjson"))
                            + "]";
                    // Read for each row from the static field that UserUtil.checkUser fills at
                    // login.
                    schoolid = UserUtil.schoolid;
                    String result = uploadCall.uploadAnswer(ppcode, gradeid, classid, schoolid, stcode, pjson, tsjson, zgjson);
                    Log.d("uploadanswer", "uploadResult: " + result + "\n");
                    // A reply with a score ("fs") means the server took the answers.
                    if (result.contains("fs")) {
                        sent.add(c.getString(c.getColumnIndex("_id")));
                    }
                    // Counts every row attempted, whether accepted or not.
                    num++;
                }
                c.close();
                // The rows that the server took are deleted once the loop ends, so a later run
                // does not send them again. The others stay for a later run.
                String delsql = "delete from answer where _id=?";
                for (String id : sent) {
                    // The id is passed as a bind argument rather than spliced into the SQL.
                    db.execSQL(delsql, new Object[]{id});
                }
                db.close();

                upMsg.obj = "up";
                // The handler runs handleMessage on its looper's thread, not on this worker.
                messageHandler.sendMessage(upMsg);
            }

        }.start();
    }
}
