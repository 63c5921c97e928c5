// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.listener;

/** Answers the exit confirm dialog (Platform.showExitDialog). */
public interface GameUExitListener {
    /** The player confirmed exiting. */
    void exitSuccess();

    /** The player cancelled (cancel button or back). */
    void exitCancel();
}
