package gameserver;

import java.util.Calendar;

/**
 * Checks an 18-character resident ID number the way the game's server does: 6-digit region code,
 * 8-digit birth date, 3-digit sequence and an ISO 7064 MOD 11-2 check character (0-9 or X).
 */
public final class IdCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    private IdCard() {
    }

    /** The check character for the first 17 digits. */
    public static char checkChar(String first17) {
        if (first17 == null || first17.length() != 17) {
            throw new IllegalArgumentException("need 17 digits");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = first17.charAt(i);
            if (c < '0' || c > '9') throw new IllegalArgumentException("need 17 digits");
            sum += (c - '0') * WEIGHTS[i];
        }
        return CHECK.charAt(sum % 11);
    }

    /**
     * Builds a valid ID number, e.g. make("110101", "20100307", "123") for a child born on
     * 7 March 2010.
     */
    public static String make(String region6, String birthYYYYMMDD, String seq3) {
        String first17 = region6 + birthYYYYMMDD + seq3;
        return first17 + checkChar(first17);
    }

    /** Builds a valid ID number for someone who turned {@code age} today (region 110101). */
    public static String forAge(int age) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -age);
        String birth = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return make("110101", birth, "123");
    }

    /** Null when valid, otherwise why not. */
    public static String problem(String id) {
        if (id == null || id.length() != 18) return "ID number must have 18 characters";
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') return "ID number must start with 17 digits";
        }
        char last = Character.toUpperCase(id.charAt(17));
        if (!(last >= '0' && last <= '9') && last != 'X') return "ID number must end with a digit or X";
        if (id.charAt(0) < '1' || id.charAt(0) > '9') return "ID number has a bad region code";
        int[] birth = birth(id);
        if (birth == null) return "ID number has a bad birth date";
        if (checkChar(id.substring(0, 17)) != last) return "ID number check digit does not match";
        return null;
    }

    /** {year, month(1-12), day} or null when not a real date between 1900 and today. */
    static int[] birth(String id) {
        try {
            int y = Integer.parseInt(id.substring(6, 10));
            int m = Integer.parseInt(id.substring(10, 12));
            int d = Integer.parseInt(id.substring(12, 14));
            if (y < 1900 || m < 1 || m > 12 || d < 1) return null;
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(y, m - 1, 1);
            if (d > c.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
            c.set(Calendar.DAY_OF_MONTH, d);
            if (c.getTimeInMillis() > System.currentTimeMillis()) return null;
            return new int[]{y, m, d};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Full years of age today for a valid ID number. */
    public static int age(String id) {
        int[] b = birth(id);
        if (b == null) return -1;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b[0];
        int m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        if (m < b[1] || (m == b[1] && d < b[2])) age--;
        return age;
    }
}
