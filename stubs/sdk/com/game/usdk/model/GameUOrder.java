// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.model;

/**
 * A payment request from the game. Platform.pay copies these fields into the "paydata" object of
 * the submitMsg it hands to the plug-in (see Platform.buildSubmitMsg).
 */
public class GameUOrder {

    private long serverId;
    private int moneyAmount;
    private long roleId;
    private String roleName = "";
    private String guildId = "";
    private String guildName = "";
    private String ext = "";

    public long getServerId() {
        return serverId;
    }

    public GameUOrder setServerId(long serverId) {
        this.serverId = serverId;
        return this;
    }

    public int getMoneyAmount() {
        return moneyAmount;
    }

    public GameUOrder setMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
        return this;
    }

    public long getRoleId() {
        return roleId;
    }

    public GameUOrder setRoleId(long roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public GameUOrder setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getGuildId() {
        return guildId;
    }

    public GameUOrder setGuildId(String guildId) {
        this.guildId = guildId;
        return this;
    }

    public String getGuildName() {
        return guildName;
    }

    public GameUOrder setGuildName(String guildName) {
        this.guildName = guildName;
        return this;
    }

    /** The game's pass-through data; sent as paydata "ext" and as the pay callback info. */
    public String getExt() {
        return ext;
    }

    public GameUOrder setExt(String ext) {
        this.ext = ext;
        return this;
    }
}
