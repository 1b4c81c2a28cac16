// Part of the replacement of the app's HTTP backend, for tests and local runs: one request's
// parameters (query, url-encoded body, multipart body with files), names case-insensitive.
package tv.drarazo.LiveStores.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    public final BackendServer server;
    public final HttpExchange ex;
    /** Last path segment, e.g. "PowerClient.aspx". */
    public final String page;
    /** The raw request body. */
    public final byte[] body;
    /** Content type of the reply; a handler may change it (e.g. JSON). */
    public String contentType = "text/xml; charset=utf-8";
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    Req(BackendServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        String path = ex.getRequestURI().getPath();
        page = path.substring(path.lastIndexOf('/') + 1);
        body = ex.getRequestBody().readAllBytes();
        form(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.ISO_8859_1));
        } else if (ct.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (m.find()) multipart(m.group(1));
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            params.putIfAbsent(k.toLowerCase(), v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void multipart(String boundary) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (n.find()) {
                String name = n.group(1).toLowerCase();
                if (f.find()) {
                    if (content.length > 0 || !f.group(1).isEmpty()) {
                        File file = server.newFile(f.group(1));
                        Files.write(file.toPath(), content);
                        files.putIfAbsent(name, file);
                    }
                } else {
                    params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The parameter (name case-insensitive), or null. */
    public String get(String name) { return params.get(name.toLowerCase()); }

    public String get(String name, String def) {
        String v = get(name);
        return v == null ? def : v;
    }

    public int intOr(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The uploaded file of that part (name case-insensitive), or null. */
    public File file(String name) { return files.get(name.toLowerCase()); }

    /** Every uploaded file, in the order of the parts (for parts named freely, e.g. by the file's path). */
    public Collection<File> files() { return files.values(); }
}
