// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils;

import android.content.Context;

/** The game's distribution channel: the package name of the store that installed it. */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /** The installer's package name from PackageManager, or "" when unknown (e.g. sideloaded). */
    @SuppressWarnings("deprecation")
    public static String getChannel(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
