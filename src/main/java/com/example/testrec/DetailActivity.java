/*
 * Shows the answer, explanation and stem of one test item, chosen by its position in
 * ItemUtil.itemId. onCreate looks up the item's id and fetches its detail on a worker thread into
 * the fields ar, jx and tigan. It then posts "detail", and MessageHandler fills the three
 * TextViews on the activity's own looper.
 */
package com.example.testrec;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ItemUtil;

public class DetailActivity extends Activity {

	
	TextView tv_ar;
	TextView tv_jx;
	TextView tv_tigan;
	
	String result;
	
	String ar;
	String jx;
	String tigan;
	
	Looper loop = Looper.myLooper();
    final MessageHandler messageHandler = new MessageHandler(loop);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail);

		// The caller passes the selected row position as "num"; -1 is only the default used when
		// the extra is missing.
		int num = this.getIntent().getIntExtra("num", -1);//获取选中的item的num值
		
		//拿到对应的试题的id
		final String testid = ItemUtil.itemId.get(num);
		
		tv_ar = (TextView)findViewById(R.id.tv_ar);
		tv_jx = (TextView)findViewById(R.id.tv_jx);
		tv_tigan = (TextView)findViewById(R.id.tv_tigan);
		
		//执行查询试题答案解析题干的操作
		new Thread(){
			public void run(){
				Message detailMsg = Message.obtain();
				HopeCall detailCall = new HopeCall();
				result = detailCall.getDetail(testid);
				
				JSONArray arr;
				try {
					arr = new JSONArray(result);
					// Only the first element is read. An empty array throws JSONException and
					// leaves ar, jx and tigan null; "detail" is still sent, so string
					// concatenation shows "null" in the labels.
					JSONObject tempJson = (JSONObject)arr.get(0);//只取其中的一个值即可
					ar = tempJson.getString("ar");
					jx = tempJson.getString("jx");
					tigan = tempJson.getString("tigan");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				detailMsg.obj = "detail";
				messageHandler.sendMessage(detailMsg);
			}
		}.start();
	}
	
	class MessageHandler extends Handler{

        public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg){
        	String myMsg = msg.obj.toString();
        	if(myMsg.equals("detail")){
        		tv_ar.setText("答案: "+ar);
        		tv_jx.setText("解析: "+jx);
        		tv_tigan.setText("题干: "+tigan);
        	}
        }
    }
	
}
