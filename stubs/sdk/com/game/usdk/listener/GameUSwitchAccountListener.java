// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.listener;

/** Set with GameUSDK.setSwitchAccountListener before init; told when the account is logged out. */
public interface GameUSwitchAccountListener {
    void logoutSuccess();
}
