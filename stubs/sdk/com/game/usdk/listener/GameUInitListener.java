// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.listener;

/** Answers Platform.init: the plug-in calls initSuccess() or initFail(code, msg). */
public interface GameUInitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
