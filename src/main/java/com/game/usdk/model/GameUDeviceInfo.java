/*
 * Fills an insertion-ordered map of short keys with device, package and identifier values in the
 * constructor, then flattens it with getDeviceInfo into one Base64 string. Because it is a
 * LinkedHashMap, that string follows the order of the constructor's puts, not the order the key
 * constants are declared in. Values come from the Context, the platform utilities and the
 * DataReportManager singleton.
 */
package com.game.usdk.model;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.DeviceUUIDFactory;
import com.game.usdk.xutils.tools.utils.ScreenUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameUDeviceInfo extends LinkedHashMap<String, Object> implements Serializable {
    public static final long serialVersionUID = 1L;
    //客户端标识
    public static final String KEY_IS_CLIENT = "IC";
    //设备形态
    public static final String KEY_DEVICEFORM = "DF";
    //操作系统版本
    public static final String KEY_OS_VERSION = "OS";
    //激活时间
    public static final String KEY_ACTIVATION_TIME = "AT";
    //设备ID
    public static final String KEY_DEVICE_CODE = "DC";
    //型号
    public static final String KEY_PHONE_MODEL = "PM";

    public static final String KEY_IMEI = "IMEI";
    //浏览器
    public static final String KEY_BROWSER = "BW";
    //设备号
    public static final String KEY_ACTIVATION_CODE = "AC";
    //分辨率
    public static final String KEY_RESOLUTION = "RL";
    //宿主包名
    public static final String KEY_PACKAGE_NAME = "PN";
    //宿主包版本
    public static final String KEY_PACKAGE_VERSION = "PV";
    //SDK版本
    public static final String KEY_SDK_VERSION = "SDKV";
    //IOS
    public static final String KEY_IDFA = "IDFA";
    //androidId原值
    public static final String KEY_UEANDROIDID = "UEADID";
    //androidId的md5值
    public static final String KEY_ANDROIDID = "ADID";
    public static final String KEY_OAID = "OAID";

    /**
     * The context must be an Activity, because it is cast for the screen size; any other Context
     * throws ClassCastException.
     */
    public GameUDeviceInfo(Context context) {
        this.put(KEY_IS_CLIENT, "1");
        this.put(KEY_DEVICEFORM, DataReportManager.getInstance().getDevicePlatform());
        this.put(KEY_OS_VERSION, CommonUtils.getOSVersion());
        this.put(KEY_ACTIVATION_TIME, DBUtil.getString(context, "db_usdk_game", "key_first_launch_time"));
        this.put(KEY_DEVICE_CODE, CommonUtils.getUnionDeviceId(context));
        this.put(KEY_PHONE_MODEL, android.os.Build.MODEL);
        this.put(KEY_BROWSER, "");
        this.put(KEY_ACTIVATION_CODE, DeviceUUIDFactory.getInstance(context).getDeviceUUID());
        // Pixel width, then height, joined by "*", for example 1080*2340.
        this.put(KEY_RESOLUTION,
                ScreenUtil.getInStance((Activity) context).getPxWidth() + "*"
                        + ScreenUtil.getInStance((Activity) context).getPxHeight());
        this.put(KEY_PACKAGE_NAME, context.getPackageName());
        this.put(KEY_PACKAGE_VERSION, CommonUtils.getVersionName(context));
        this.put(KEY_SDK_VERSION, "3.6.1");
        this.put(KEY_IDFA, "");
        this.put(KEY_UEANDROIDID, CommonUtils.getAndroidID(context));
        // ADID holds the MD5 form of the same Android ID that UEADID holds raw.
        this.put(KEY_ANDROIDID, CommonUtils.getMd5EncryptionStr(CommonUtils.getAndroidID(context)));
        // IMEI is put after ADID, so it appears near the end of the encoded string even though its
        // constant is declared earlier.
        this.put(KEY_IMEI, CommonUtils.getDeviceId(context));
        this.put(KEY_OAID, DataReportManager.getInstance().getOAID());
    }

    /**
     * Joins the entries as key=value separated by "|", for example IC=1|DF=x|...|OAID=y, then
     * Base64-encodes the result.
     */
    public String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value becomes empty text, so that entry reads "KEY=" rather than "KEY=null".
            if (value == null) {
                value = "";
            }
            sb.append(key).append("=").append(value).append("|");
        }
        // Drops the "|" added after the last entry. This relies on the map being non-empty, which
        // holds after the constructor's puts unless entries are removed later.
        String text = sb.toString().substring(0, sb.toString().length() - 1);
        // getBytes uses the platform default charset, and NO_WRAP keeps the output on a single
        // line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
