/*
 * Builds requests to a set of server endpoints, with one public method for each. Each method
 * appends its endpoint name and query-style parameters to the url field, then hands that string to
 * excuteCall. excuteCall splits the string at '?', posts the parameters as a form body and returns
 * the response text, or an empty string. Free-text values pass through encode first, while codes
 * and ids are appended as given. Every call blocks until the server answers or fails.
 */
package com.example.testrec;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HopeCall {
    /**
     * Set by each request method to its endpoint file name just before that name is appended to
     * url.
     */
    String methodName = "";
    /**
     * Starts as the service base address; each request method appends its endpoint and parameters
     * to this field and passes the result to excuteCall.
     */
    private String url = "http://server.example/tweb/";

    public String checkUser(String userName, String password)
    {
        methodName = "m_teacher_mbcheckuser.do";
        url = url + methodName;
        // Both values go through encode, so a password such as "a b&c" is sent as "a+b%26c" and
        // cannot split into an extra parameter.
        url += "?tea.userName="+encode(userName)+"&tea.password="+encode(password);
        return excuteCall(url);
    }

    public String getArea(String parentid)
    {
        methodName = "m_areaAndSchool_sMBBypId.do";
        url = url + methodName;
        // parentid is appended without encoding, so it must already consist of characters that are
        // valid in a form body.
        url += "?parentid="+parentid;
        return excuteCall(url);
    }

    public String getSchool(String parentid)
    {
        methodName = "m_areaAndSchool_sMBschBypId.do";
        url = url + methodName;
        url += "?parentid="+parentid;
        return excuteCall(url);
    }

    public String userReg(
            String userName,
            String password,
            String nickName,
            String telephone,
            String provid,
            String cityid,
            String districtid,
            String schoolid
    )
    {
        methodName = "m_teacher_mbregtea.do";
        url = url + methodName;
        // Only the four free-text fields are encoded; the province, city, district and school ids
        // below are appended as given.
        url += "?tea.userName="+encode(userName);
        url +="&tea.password="+encode(password);
        url +="&tea.nickName="+encode(nickName);
        url +="&tea.telephone="+encode(telephone);
        url +="&tea.provid="+provid;
        url +="&tea.cityid="+cityid;
        url +="&tea.districtid="+districtid;
        url +="&tea.schoolid="+schoolid;
        return excuteCall(url);
    }

    public String getClass(String teacherId)
    {
        methodName = "m_teacher_mbtloadallclass.do";
        url = url + methodName;
        url += "?tea.id="+teacherId;
        return excuteCall(url);
    }

    public String getGradeList()
    {
        methodName = "m_teacher_mbtloadgradelt.do";
        url = url + methodName;
        // There are no parameters, so the string has no '?' and excuteCall posts it without a
        // body.
        return excuteCall(url);
    }

    public String getClassList()
    {
        methodName = "m_teacher_mbtloadclasslt.do";
        url = url + methodName;
        return excuteCall(url);
    }

    public String addClass(
            String userName,
            String zxgradeid,
            String zxclassid,
            String schoolid)
    {
        methodName = "m_teacher_mbtaddclass.do";
        url = url + methodName;
        // The user name is encoded, while the grade, class and school ids follow unencoded.
        url += "?mca.username="+encode(userName);
        url+="&mca.zxgradeid="+zxgradeid;
        url+="&mca.zxclassid="+zxclassid;
        url+="&mca.schoolid="+schoolid;
        return excuteCall(url);
    }

    public String delClass(
            String userName,
            String zxgradeid,
            String zxclassid,
            String schoolid)
    {
        methodName = "m_teacher_mbtdelclass.do";
        url = url + methodName;
        // Same parameters as addClass; only the endpoint differs.
        url += "?mca.username="+encode(userName);
        url+="&mca.zxgradeid="+zxgradeid;
        url+="&mca.zxclassid="+zxclassid;
        url+="&mca.schoolid="+schoolid;
        return excuteCall(url);
    }

    public String uploadAnswer(
            String ppCode,
            String zxgradeid,
            String zxclassid,
            String schoolid,
            String stcode,
            String pJson,
            String tsJson,
            String zgJson)
    {
        methodName = "m_teacher_uppaperquestionif.do";
        url = url + methodName;
        url += "?ppcode.code="+ppCode;
        url += "&stcode.zxgradeid="+zxgradeid;
        url += "&stcode.zxclassid="+zxclassid;
        url += "&stcode.schoolid="+schoolid;
        url += "&stcode.code="+stcode;
        // The three JSON payloads are encoded, which also turns their braces into %7B and %7D.
        url += "&pjson="+encode(pJson);
        url += "&tsjson="+encode(tsJson);
        url += "&zgjson="+encode(zgJson);
        // Any braces left at this point can only come from the unencoded code and id parameters,
        // and they are escaped so the server decodes them back to braces.
        url = url.replace("{","%7b");
        url = url.replace("}","%7d");
        // The log reverses only the lowercase escapes from the two lines above; braces inside the
        // JSON were encoded in uppercase by URLEncoder, so they still show as %7B and %7D.
        Log.d("uploadanswer","url: "+url.replace("%7b","{").replace("%7d","}"));
        return excuteCall(url);
    }

    public String displayStu(String zxgradeid,String zxclassid,String schoolid)
    {
        methodName = "m_teacher_mbloadstuslt.do";
        url = url + methodName;
        url += "?mca.zxgradeid="+zxgradeid;
        url += "&mca.zxclassid="+zxclassid;
        url += "&mca.schoolid="+schoolid;
        return excuteCall(url);
    }

    public String getPaper(String tUserName)
    {
        methodName="m_teacher_mbloadpcstu.do";
        url = url + methodName;
        url += "?tea.userName="+encode(tUserName);
        return excuteCall(url);
    }

    public String getScore(String codeid,String schoolid,String zxgradeid,String zxclassid)
    {
        methodName="m_teacher_mbloadepcsif.do";
        url = url + methodName;
        // getScore and getItem send the same four msp fields and differ only in endpoint.
        url += "?msp.codeid="+codeid;
        url += "&msp.schoolid="+schoolid;
        url += "&msp.zxgradeid="+zxgradeid;
        url += "&msp.zxclassid="+zxclassid;
        return excuteCall(url);
    }

    public String getItem(String codeid,String schoolid,String zxgradeid,String zxclassid)
    {
        methodName="m_teacher_mbloadnewpqs.do";
        url = url + methodName;
        url += "?msp.codeid="+codeid;
        url += "&msp.schoolid="+schoolid;
        url += "&msp.zxgradeid="+zxgradeid;
        url += "&msp.zxclassid="+zxclassid;
        return excuteCall(url);
    }

    public String getDetail(String unittestid)
    {
        methodName="m_teacher_mbloadnewsgan.do";
        url = url + methodName;
        url += "?msp.unittestid="+unittestid;
        return excuteCall(url);
    }

    /** Values are sent form-encoded as UTF-8, so spaces, "&", "#" and quotes arrive as typed. */
    private static String encode(String value)
    {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run; spaces become "+" and reserved characters become %XX escapes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts to the part of myUrl before "?"; the parameters after it go in the request body. */
    private String excuteCall(String myUrl)
    {
        // Stays empty unless a 200 response with a body is read, so callers get "" for an
        // exception, any other status or a missing entity alike.
        String outPut = "";
        // A new client is created for each call, and its connection manager is shut down in the
        // finally block, so no connection outlives the request.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // For example, "...mbcheckuser.do?tea.userName=x&tea.password=y" posts to
            // "...mbcheckuser.do" with the body "tea.userName=x&tea.password=y", while a string
            // without '?' is posted as it is.
            int query = myUrl.indexOf('?');
            HttpPost httppost = new HttpPost(new URI(query < 0 ? myUrl : myUrl.substring(0, query)));
            if (query >= 0) {
                // Callers have already escaped the values, so the query text is used unchanged;
                // the content type tells the server to parse it as form fields.
                StringEntity form = new StringEntity(myUrl.substring(query + 1));
                form.setContentType("application/x-www-form-urlencoded");
                httppost.setEntity(form);
            }
            HttpResponse response = httpclient.execute(httppost);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode == 200) {
                HttpEntity entity = response.getEntity();

                if (entity != null) {

                    try {
                        outPut = EntityUtils.toString(entity);
                    } finally {
                        // Releases the response stream even if reading it as text throws.
                        entity.consumeContent();
                    }

                }
            }
        } catch (URISyntaxException e) {
            // Errors are only printed, and the method still returns the empty output.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return outPut;
    }

    public String gtachpm(String codeid,String schoolid,String zxgradeid,String zxclassid) {
        methodName = "m_stutj_gtachpmnew.do";
        url = url + methodName;
        url += "?scs.codeid=" + codeid;
        url += "&scs.schoolid=" + schoolid;
        // The class id goes out as scs.schoolClassIds here, while gterrors and gtsjzql send the
        // singular scs.schoolClassId.
        url += "&scs.schoolGradeId=" + zxgradeid;
        url += "&scs.schoolClassIds=" + zxclassid;
        Log.d("hope","url: "+url);
        return excuteCall(url);
    }

    public String gterrors(String codeid,String schoolid,String zxgradeid,String zxclassid) {
        methodName = "m_stutj_gterrasnew.do";
        url = url + methodName;
        url += "?scs.codeid=" + codeid;
        url += "&scs.schoolid=" + schoolid;
        url += "&scs.schoolGradeId=" + zxgradeid;
        url += "&scs.schoolClassId=" + zxclassid;
        return excuteCall(url);
    }

    public String gtsjzql(String codeid,String schoolid,String zxgradeid,String zxclassid) {
        methodName = "m_stutj_gtsjzqlnew.do";
        url = url + methodName;
        url += "?scs.codeid=" + codeid;
        url += "&scs.schoolid=" + schoolid;
        url += "&scs.schoolGradeId=" + zxgradeid;
        url += "&scs.schoolClassId=" + zxclassid;
        return excuteCall(url);
    }
}
