package gameserver;

/** One game server (zone) of the stand-in: id, name, group, state and opening time. */
public final class Zone {
    /** 0 normal, 1 hot, 2 new, any other value maintenance. */
    public static final int NORMAL = 0, HOT = 1, NEW = 2, MAINTENANCE = 3;

    public final int sid;
    public final String name;
    public final int groupId;
    public final String openTime;
    volatile int state;

    Zone(int sid, String name, int groupId, int state, String openTime) {
        this.sid = sid;
        this.name = name;
        this.groupId = groupId;
        this.state = state;
        this.openTime = openTime;
    }

    public int state() { return state; }

    /** Players may enter servers that are normal, hot or new. */
    public boolean open() { return state == NORMAL || state == HOT || state == NEW; }

    @Override
    public String toString() {
        return "Zone{" + sid + " " + name + " group=" + groupId + " state=" + state + "}";
    }
}
