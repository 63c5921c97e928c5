package gameserver;

/** The plain HTML pages of the game-server stand-in: static_* pages, pay pages and result pages. */
final class Pages {

    private Pages() {
    }

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** A page with a title and one line of text (escaped), plus optional raw HTML after it. */
    static String page(String title, String line, String... rawHtml) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(esc(title)).append("</title></head>\n<body>\n")
                .append("<h1>").append(esc(title)).append("</h1>\n")
                .append("<p id=\"line\">").append(esc(line)).append("</p>\n");
        for (String raw : rawHtml) sb.append(raw).append('\n');
        sb.append("</body></html>\n");
        return sb.toString();
    }

    static String staticPage(String key, Account user) {
        String name = key.substring("static_".length());
        if ("help".equals(name)) return page("Help", "Help for logging in to the game (game-server stand-in).");
        if ("find_pwd".equals(name)) return page("Find password", "Reset your password with the SMS code sent to your bound phone.");
        if ("protocol".equals(name)) return page("User agreement", "The user agreement of the game (game-server stand-in).");
        if ("protocol_hide".equals(name)) {
            return page("User agreement", "The user agreement, without the publisher's logo (game-server stand-in).");
        }
        if ("recharge_help".equals(name) || "recharge_help_hide".equals(name)) {
            return page("Recharge help", "This is a billing stand-in: it takes no money and every order stays unpaid.");
        }
        if ("account".equals(name)) {
            return page("Account", user == null ? "Not logged in."
                    : "Account " + user.uid + " (" + user.nickname + ")"
                    + ", phone " + (user.isPhone > 0 ? "bound" : "not bound")
                    + ", identity " + (user.isAdult < 0 ? "not checked" : "checked") + ".");
        }
        if ("gifts".equals(name)) return page("Gifts", user == null ? "Not logged in." : "No gifts for account " + user.uid + " yet.");
        if ("service".equals(name)) return page("Customer service", "Customer service of the game (game-server stand-in).");
        return page(name, "Page " + name + " of the game-server stand-in.");
    }

    /** WeChat H5 or Alipay pay page of the billing stand-in: it never takes the money. */
    static String payPage(Order o, boolean ali) {
        String title = ali ? "Alipay (stand-in)" : "WeChat H5 pay (stand-in)";
        String line = "Order " + o.id + ", " + o.rmb + " yuan: unpaid. This billing stand-in takes no money.";
        if (ali) {
            return page(title, line, "<p><a id=\"cancel\" href=\"mokylin://ali/cancel\">Cancel</a></p>");
        }
        return page(title, line);
    }

    static String result(Order o) {
        return page("Order " + o.id, "Order " + o.id + " (" + o.rmb + " yuan) is unpaid.");
    }
}
