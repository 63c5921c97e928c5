package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One account of the game-server stand-in. Fields are read by tests; the server changes them
 * only while holding its lock.
 */
public final class Account {
    /** How the account was first made. */
    public enum Kind { GUEST, USERNAME, PHONE, EMAIL, QQ, WECHAT }

    public final String uid;
    public final Kind kind;
    final long created = System.currentTimeMillis();

    String username;
    String phone;
    String email;
    String password;
    String nickname;
    /** Guest name, kept while a guest has no username, phone or email to log in with. */
    String anonymity;
    String deviceId;
    String qqOpenId;
    String wxCode;

    /** 1 bound, -1 not bound. */
    int isPhone = -1;
    int isEmail = -1;
    /** 1 adult, 0 minor, -1 identity not checked. */
    int isAdult = -1;
    int ptVip = 0;
    String realName;
    String idCard;

    String session;
    /** Server id entered last, or null before the first enter/install. */
    Integer lastSid;
    /** Security questions: question id -> answer. */
    final Map<String, String> sqes = new LinkedHashMap<String, String>();

    /** The server's lock: fields change only while it is held. */
    private final Object lock;

    Account(Object lock, String uid, Kind kind) {
        this.lock = lock;
        this.uid = uid;
        this.kind = kind;
    }

    public String uid() { return uid; }
    public Kind kind() { return kind; }
    public String username() { synchronized (lock) { return username; } }
    public String phone() { synchronized (lock) { return phone; } }
    public String email() { synchronized (lock) { return email; } }
    public String password() { synchronized (lock) { return password; } }
    public String nickname() { synchronized (lock) { return nickname; } }
    public String anonymity() { synchronized (lock) { return anonymity; } }
    public String session() { synchronized (lock) { return session; } }
    public int isPhone() { synchronized (lock) { return isPhone; } }
    public int isEmail() { synchronized (lock) { return isEmail; } }
    public int isAdult() { synchronized (lock) { return isAdult; } }
    public String realName() { synchronized (lock) { return realName; } }
    public String idCard() { synchronized (lock) { return idCard; } }
    public Integer lastSid() { synchronized (lock) { return lastSid; } }
    /** Age from the checked ID number, -1 before the identity is checked. */
    public int age() { synchronized (lock) { return idCard == null ? -1 : IdCard.age(idCard); } }

    @Override
    public String toString() {
        synchronized (lock) {
            return "Account{uid=" + uid + ", kind=" + kind + ", username=" + username + ", phone=" + phone
                + ", email=" + email + ", is_phone=" + isPhone + ", is_adult=" + isAdult + ", age=" + age() + "}";
        }
    }
}
