// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The activity's screen size in pixels, from its DisplayMetrics. */
public class ScreenUtil {

    private final DisplayMetrics metrics;

    private ScreenUtil(Activity activity) {
        metrics = activity.getResources().getDisplayMetrics();
    }

    /** A new instance reading the activity's current metrics (no activity is kept). */
    public static ScreenUtil getInStance(Activity activity) {
        return new ScreenUtil(activity);
    }

    public int getPxWidth() {
        return metrics.widthPixels;
    }

    public int getPxHeight() {
        return metrics.heightPixels;
    }
}
