// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.listener;

/** Handed to Platform.queryAntiAddiction; the plug-in only stores it and calls none of its members. */
public interface GameURealNameListener {
}
