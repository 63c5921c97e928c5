// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.model;

/** The host's logged-in user, built by Platform.loginSuccess from the login response. */
public class GameUser {

    private String uid;
    private String puid;
    private String token;

    public GameUser() {
    }

    public GameUser(String uid, String puid, String token) {
        this.uid = uid;
        this.puid = puid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
