// Part of the replacement of the app's HTTP backend, for tests and local runs: the HTTP core
// (one context "/", dispatch by page + action to the handlers the parts register, uploaded files).
package tv.drarazo.LiveStores.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    public static final int PAGE_SIZE = 10;

    /** Builds the body of one reply. Handlers run one at a time, holding the server's lock. */
    public interface Handler { String handle(Req r) throws Exception; }

    /** An app-level failure: answered with status 200 and {@code <Head>} carrying id and description. */
    public static class Fail extends RuntimeException {
        public final String id;
        public Fail(String id, String desc) { super(desc); this.id = id; }
    }

    public final int port;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final File filesDir;
    private int fileCounter;
    private HttpServer http;
    private ExecutorService pool;

    public BackendServer(int port) {
        this.port = port;
        try {
            filesDir = Files.createTempDirectory("backend-files").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The parts, one line each: each constructor registers its actions with on(...).
        add(new Accounts(this));
        add(new Lives(this));
        add(new Shop(this));
        add(new Orders(this));
        add(new Ads(this));
        add(new Channels(this));
        add(new Products(this));
        add(new Watching(this));
    }

    private void add(Object part) { parts.put(part.getClass(), part); }

    /** The registered part of that class, e.g. {@code server.part(Accounts.class)}. */
    public <T> T part(Class<T> c) { return c.cast(parts.get(c)); }

    /** Registers a handler; page (e.g. "PowerClient.aspx") and action are matched case-insensitively; action "" = none. */
    public void on(String page, String action, Handler h) {
        handlers.put(key(page, action), h);
    }

    private static String key(String page, String action) {
        return (page + "|" + (action == null ? "" : action)).toLowerCase();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    /** A new, unique file in the folder served under /files/ (name: a counter and the given name). */
    public synchronized File newFile(String name) {
        String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "");
        return new File(filesDir, (++fileCounter) + "_" + (safe.isEmpty() ? "file" : safe));
    }

    /** The URL under which this server serves a file made by {@link #newFile}. */
    public String fileUrl(File f) {
        return "http://127.0.0.1:" + port + "/files/" + f.getName();
    }

    /** Items of a 1-based page (page size 10); a page past the last gives none. */
    public static <T> List<T> page(List<T> all, int pageNo) {
        int from = Math.max(0, (pageNo - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    public static int pageCount(int total) {
        return Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body, type = "text/xml; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File f = new File(filesDir, path.substring(7));
                if (path.indexOf('/', 7) >= 0 || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String t = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, t == null ? "application/octet-stream" : t, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Req r = new Req(this, ex);
            Handler h = handlers.get(key(r.page, r.get("action", "")));
            if (h == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = "unknown: " + r.page + " action=" + r.get("action");
            } else {
                try {
                    synchronized (this) { body = h.handle(r); }
                    type = r.contentType;
                } catch (Fail f) {
                    body = new Xml("Root").head(f.id, f.getMessage()).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e);
        }
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Port from args[0], else from the LinkBase line of src/main/assets/config.txt, else 18080. */
    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Path cfg = Paths.get("src/main/assets/config.txt");
            if (Files.exists(cfg)) {
                for (String line : Files.readAllLines(cfg, StandardCharsets.UTF_8)) {
                    Matcher m = Pattern.compile("^\\s*LinkBase\\s*=\\s*https?://[^/:]+:(\\d+)").matcher(line);
                    if (m.find()) port = Integer.parseInt(m.group(1));
                }
            }
        }
        new BackendServer(port).start();
        System.out.println("backend listening on http://127.0.0.1:" + port + "/");
    }
}
