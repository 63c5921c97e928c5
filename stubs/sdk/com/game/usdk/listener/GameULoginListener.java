// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/** Answers Platform.login with the host's logged-in user, or a failure code and message. */
public interface GameULoginListener {
    void loginSuccess(GameUser user);

    void loginFail(int code, String msg);
}
