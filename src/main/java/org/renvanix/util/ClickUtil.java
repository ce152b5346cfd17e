/*
 * Rejects a click that comes within 600 ms of the last accepted one; rejected clicks do not
 * restart the window.
 */
package org.renvanix.util;

public class ClickUtil {
    private static long lastClickTime;
    
    //防止重复点击事件
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 600) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }

}
