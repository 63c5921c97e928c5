// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/** The active network's type name from ConnectivityManager, e.g. "wifi" or "mobile". */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** The lower-case type name of the connected active network, or "" when there is none. */
    @SuppressWarnings("deprecation")
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected() || info.getTypeName() == null) {
                return "";
            }
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (SecurityException e) {
            // No ACCESS_NETWORK_STATE permission.
            return "";
        }
    }
}
