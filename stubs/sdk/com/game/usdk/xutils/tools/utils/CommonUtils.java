// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Device and package values read through Android APIs. */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** Settings.Secure.ANDROID_ID, or "" when the device gives none. */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The IMEI/device id, or "" when it is unavailable (no permission, no phone, Android 10+). */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            // SecurityException without READ_PHONE_STATE or on Android 10+.
            return "";
        }
    }

    /** The device id when there is one, otherwise the MD5 of the Android ID. */
    public static String getUnionDeviceId(Context context) {
        String imei = getDeviceId(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return getMd5EncryptionStr(getAndroidID(context));
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        return LocalUtil.getPackageVersionName(context);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of text; "" for null. */
    public static String getMd5EncryptionStr(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
