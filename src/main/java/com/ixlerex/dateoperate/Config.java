/*
 * Reads the running package's versionCode and versionName from PackageManager, keeping the initial
 * values (-1 for the code) if the lookup throws NameNotFoundException.
 */
package com.ixlerex.dateoperate;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version of this app, as the package manager reports it.
 */
public class Config {
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			// Flag 0 asks for no extra package details; the version fields are part of the basic
			// PackageInfo.
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
