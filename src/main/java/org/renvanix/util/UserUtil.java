package org.renvanix.util;

import com.example.testrec.HopeCall;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户登录信息工具类
 */
public class UserUtil {
    /**
     * Logged-in user state, held statically and shared by every screen.
     */
    public static String username,    //用户名
            psw,         //用户密码
            id,       //用户id
            schoolid;  //学校id

    public static String getUsername() {
        return username;
    }

    public static String getPsw() {
        return psw;
    }

    public static String getId() {
        return id;
    }

    public static String getSchoolid() {
        return schoolid;
    }

    public static void setUsername(String username) {
        UserUtil.username = username;
    }

    public static void setPsw(String psw) {
        UserUtil.psw = psw;
    }

    public static void setId(String id) {
        UserUtil.id = id;
    }

    public static void setSchoolid(String schoolid) {
        UserUtil.schoolid = schoolid;
    }


    /**
     * Replies shorter than 35 characters count as a failed login, and the user fields are left
     * unchanged. A longer reply that does not parse is a failed login too.
     */
    public static boolean checkUser(String user, String password) {
        HopeCall loginCheck = new HopeCall();
        String loginResult = loginCheck.checkUser(user, password);
        boolean state = true;
        if (loginResult.length() < 35) {
            state = false;
        } else {
            // Fields set before the failing key keep their new values.
            try {
                JSONObject tempJson = new JSONObject(loginResult);
                setId(tempJson.getString("id"));
                setSchoolid(tempJson.getString("schoolid"));
                setUsername(tempJson.getString("username"));
                setPsw(tempJson.getString("password"));
            } catch (JSONException e) {
                e.printStackTrace();
                state = false;
            }
        }
        return state;
    }

}
