/*
 * Posts a fixed set of sample answers to the exam service's teacher answer-upload endpoint, once,
 * when the screen opens. The query string carries paper and student codes and two JSON-like answer
 * lists. Braces are percent-encoded before the URI is built. The body of a 200 reply is read and
 * discarded, and the connection manager is shut down in every case.
 */
package com.ixlerex.dateoperate;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.example.testrec.R;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TestUploadActivity extends Activity {
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_testupload);
	// The request runs on a worker thread because Android rejects network calls on the main
	// thread.
	new Thread(){public void run(){
		
		String tsjson="[{n:1,a:A},{n:2,a:A},{n:3,a:A},{n:4,a:B}]";
		
		String strurl = "http://www.exam-service.example:39322/bjhxweb/";
		strurl+="m_teacher_upanswerif.do";
		strurl+="?ppcode.code=12345&stcode.zxgradeid=2&stcode.zxclassid=5&stcode.schoolid="+98+"&stcode.code="+2+"&pjson=[{n:1,a:A},{n:2,a:A},{n:3,a:C},{n:4,a:A}]&tsjson="+tsjson;
		
		// java.net.URI rejects raw braces, so they are percent-encoded first. For example,
		// {n:1,a:A} becomes %7bn:1,a:A%7d.
		strurl = strurl.replace("{","%7b");
		strurl = strurl.replace("}","%7d");
		HttpClient httpClient = new DefaultHttpClient(); 
		try {
			Log.d("testupload", "try: ");
			HttpPost httpPost = new HttpPost(new URI(strurl));  
			HttpResponse response = httpClient.execute(httpPost); 
			if (response.getStatusLine().getStatusCode() == 200) {  
		            HttpEntity entity = response.getEntity();  
		            if (entity != null) {  
		                try {  
		                	// The body is read into a string that is not kept, and consumeContent
		                	// in finally releases the entity even if reading throws.
		                	EntityUtils.toString(entity);     
		                } finally {  
		                    entity.consumeContent();  
		                }  
		            }  
	    }
		} catch (URISyntaxException e) {
			Log.d("testupload", "URISyntaxException: ");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.d("testupload", "ClientProtocolException: ");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("testupload", "IOException: ");
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager frees its connections whether the request
			// succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}
	 
	}
	}.start();
}
}
