package gameserver;

/** A recharge order of the billing stand-in, which takes no money: every order stays unpaid. */
public final class Order {
    public final String id;
    public final String uid;
    public final int sid;
    /** Amount in yuan, as the SDK sends it. */
    public final int rmb;
    /** "wechat", "wechat_mweb" or "ali". */
    public final String method;
    public final String playerId;
    public final String playerName;
    public final String guildId;
    public final String guildName;
    /** The ext text, Base64-decoded as the SDK encodes it. */
    public final String ext;
    public final long created = System.currentTimeMillis();

    Order(String id, String uid, int sid, int rmb, String method, String playerId, String playerName,
          String guildId, String guildName, String ext) {
        this.id = id;
        this.uid = uid;
        this.sid = sid;
        this.rmb = rmb;
        this.method = method;
        this.playerId = playerId;
        this.playerName = playerName;
        this.guildId = guildId;
        this.guildName = guildName;
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "Order{" + id + " uid=" + uid + " sid=" + sid + " rmb=" + rmb + " " + method + " unpaid}";
    }
}
