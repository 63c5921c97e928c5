// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk;

import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;

/**
 * The host's singleton: the game's params, its switch-account listener and the logged-in user.
 * Platform.loginSuccess sets the user and Platform.logout clears it; the setters let a test or
 * example play the host's part.
 */
public class GameUSDK {

    private static final GameUSDK INSTANCE = new GameUSDK();

    private volatile GameUParams params;
    private volatile GameUSwitchAccountListener switchAccountListener;
    private volatile GameUser gameUser;

    private GameUSDK() {
    }

    public static GameUSDK getInstance() {
        return INSTANCE;
    }

    public GameUParams getParams() {
        return params;
    }

    public void setParams(GameUParams params) {
        this.params = params;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        this.switchAccountListener = listener;
    }

    /** The logged-in user, or null before login and after logout. */
    public GameUser getGameUser() {
        return gameUser;
    }

    public void setGameUser(GameUser gameUser) {
        this.gameUser = gameUser;
    }

    /** params' GameUParams.KEY_APP_ID, or null when params or the key are missing. */
    public String getAppId() {
        return param(GameUParams.KEY_APP_ID);
    }

    /** params' GameUParams.KEY_SQ_GAME_ID, or null when params or the key are missing. */
    public String getSQGameId() {
        return param(GameUParams.KEY_SQ_GAME_ID);
    }

    /** params' GameUParams.KEY_PLATFORM_ID, or null when params or the key are missing. */
    public String getPlatformId() {
        return param(GameUParams.KEY_PLATFORM_ID);
    }

    private String param(String key) {
        GameUParams p = params;
        return p == null ? null : p.getString(key);
    }
}
