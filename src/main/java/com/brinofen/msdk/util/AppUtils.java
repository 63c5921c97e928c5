/*
 * Null-safe lookups of the package name and the application label from a Context; a null Context
 * gives null.
 */
package com.brinofen.msdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

	public static String getPackageName(Context ctx) {
		return ctx == null ? null : ctx.getPackageName();
	}

	/**
	 * The application's label, or null when it has none.
	 */
	public static String getAppName(Context ctx) {
		if (ctx == null) return null;
		ApplicationInfo info = ctx.getApplicationInfo();
		// The PackageManager is asked only when ApplicationInfo is present.
		CharSequence label = info == null ? null : ctx.getPackageManager().getApplicationLabel(info);
		return label == null ? null : label.toString();
	}
}
