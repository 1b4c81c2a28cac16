// Part of the replacement of the app's HTTP backend, for tests and local runs: a tiny builder of
// compact XML replies (no white space between tags, values as escaped element text).
package tv.drarazo.LiveStores.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.Deque;

public class Xml {
    private final StringBuilder b = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();

    public Xml(String root) { open(root); }

    public Xml open(String name) {
        b.append('<').append(name).append('>');
        open.push(name);
        return this;
    }

    public Xml close() {
        b.append("</").append(open.pop()).append('>');
        return this;
    }

    /** An element with text; null gives an empty element, decimals are rounded to 2 places (12.50 → 12.5). */
    public Xml tag(String name, Object value) {
        b.append('<').append(name).append('>').append(esc(text(value))).append("</").append(name).append('>');
        return this;
    }

    /** {@code <Head><Error_Id>id</Error_Id><Error_Desc>desc</Error_Desc></Head>} */
    public Xml head(String id, String desc) {
        return open("Head").tag("Error_Id", id).tag("Error_Desc", desc).close();
    }

    public static String text(Object v) {
        if (v == null) return "";
        if (v instanceof Double || v instanceof Float) {
            String s = new BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            return s.equals("-0") ? "0" : s;
        }
        return v.toString();
    }

    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The document, with every element still open closed. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(b);
        for (String n : open) s.append("</").append(n).append('>');
        return s.toString();
    }
}
