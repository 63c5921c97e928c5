// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A per-device UUID: derived from the Android ID (name-based UUID), or random when the device has
 * none; stored on first use so later calls return the same value.
 */
public class DeviceUUIDFactory {

    private static final String DB = "db_usdk_game";
    private static final String KEY = "key_device_uuid";

    private final Context context;

    private DeviceUUIDFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DeviceUUIDFactory getInstance(Context context) {
        return new DeviceUUIDFactory(context);
    }

    public synchronized String getDeviceUUID() {
        String stored = DBUtil.getString(context, DB, KEY);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        String androidId = CommonUtils.getAndroidID(context);
        UUID uuid;
        try {
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            uuid = UUID.randomUUID();
        }
        DBUtil.putString(context, DB, KEY, uuid.toString());
        return uuid.toString();
    }
}
