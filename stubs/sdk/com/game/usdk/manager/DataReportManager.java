// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.game.usdk.model.GameChannel;
import com.game.usdk.xutils.tools.utils.DBUtil;

import java.util.UUID;

/**
 * The host's report values read by the GameU* models. Platform's constructor calls init(context);
 * until then getGUID() returns "".
 */
public class DataReportManager {

    private static final DataReportManager INSTANCE = new DataReportManager();
    private static final String DB = "db_usdk_game";
    private static final String KEY_GUID = "key_guid";

    private volatile Context appContext;
    private volatile String oaid = "";
    private volatile GameChannel gameChannel = new GameChannel();

    private DataReportManager() {
    }

    public static DataReportManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** This install's GUID: a random UUID made on first use and stored; "" before init. */
    public synchronized String getGUID() {
        Context context = appContext;
        if (context == null) {
            return "";
        }
        String guid = DBUtil.getString(context, DB, KEY_GUID);
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            DBUtil.putString(context, DB, KEY_GUID, guid);
        }
        return guid;
    }

    /** The device form from the screen configuration: "tablet" (smallest width >= 600dp) or "phone". */
    public String getDevicePlatform() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    /** The OAID, which Android itself does not provide; "" until set (as a vendor OAID SDK would). */
    public String getOAID() {
        return oaid;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid == null ? "" : oaid;
    }

    /** The game's channel attributes; never null (all fields "" until set). */
    public GameChannel getGameChannel() {
        return gameChannel;
    }

    public void setGameChannel(GameChannel gameChannel) {
        this.gameChannel = gameChannel == null ? new GameChannel() : gameChannel;
    }
}
