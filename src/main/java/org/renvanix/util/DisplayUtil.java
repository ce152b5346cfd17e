/*
 * Reads the screen size and density from the context's DisplayMetrics.
 */
package org.renvanix.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {
	//屏幕宽高(像素)
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	//屏幕高宽比
	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		// The float cast avoids integer division: 1080x1920 gives 1.777…, where int division would
		// give 1.
		return (float) p.y / p.x;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dipValue * scale + 0.5f);
	}
}
