package org.renvanix.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves photos as JPEG files in HopeRec on external storage. jpegName holds the last one saved.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	public static String jpegName;

	/**
	 * Creates the folder if needed and ignores the result of mkdirs. The name is the current time
	 * in milliseconds, so two saves in the same millisecond write one file. jpegName is set before
	 * writing, so it names the file even if the write fails. JPEG quality is 100.
	 */
	public static void saveBitmap(Bitmap b) {
		File dir = new File(Environment.getExternalStorageDirectory(), "HopeRec");
		dir.mkdirs();
		jpegName = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
		try {
			FileOutputStream fout = new FileOutputStream(jpegName);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap", e);
		}
	}
}
