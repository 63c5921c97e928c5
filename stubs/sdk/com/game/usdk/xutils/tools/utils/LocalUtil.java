// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** The game package's version, read from PackageManager ("" when it cannot be read). */
public final class LocalUtil {

    private LocalUtil() {
    }

    @SuppressWarnings("deprecation")
    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return "";
        }
        return Build.VERSION.SDK_INT >= 28 ? String.valueOf(info.getLongVersionCode())
                : String.valueOf(info.versionCode);
    }

    public static String getPackageVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
