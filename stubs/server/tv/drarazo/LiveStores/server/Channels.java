// Part of the replacement of the app's HTTP backend, for tests and local runs: the live server
// (Channel.aspx under LiveUrl: create / stop a channel), the TCP ingest that keeps each channel's
// pushed stream, stream URLs (GetLiveurl.aspx), audiences, the user's space block, and the chat:
// IMPage.aspx GetToken / CheckRoom for the app and the relay the RongIM replacement talks to
// (Connect, Join, Send, Poll, Quit; JSON).
package tv.drarazo.LiveStores.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Channels {
    private static final String PC = "PowerClient.aspx", LI = "LiveInterface.aspx", IM = "IMPage.aspx", CH = "Channel.aspx";
    private final BackendServer s;
    private final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private ServerSocket ingest;

    /** A live channel: its id is the live id of its space. */
    public static class Channel {
        public final int id, spaceId, userId;
        public final String title;
        public final boolean isPublic;
        public final File file;
        public volatile long bytes;
        public volatile boolean open = true;
        Socket pusher;

        Channel(int id, int spaceId, int userId, String title, boolean isPublic, File file) {
            this.id = id;
            this.spaceId = spaceId;
            this.userId = userId;
            this.title = title;
            this.isPublic = isPublic;
            this.file = file;
        }
    }

    /** A chat-room text message. */
    public static class Chat {
        public final int id, userId;
        public final String roomId, content, extra;

        Chat(int id, String roomId, int userId, String content, String extra) {
            this.id = id;
            this.roomId = roomId;
            this.userId = userId;
            this.content = content;
            this.extra = extra;
        }
    }

    public Channels(BackendServer s) {
        this.s = s;
        s.on(CH, "CreateChannel", this::create);
        s.on(CH, "StopLive", this::stop);
        s.on("GetLiveurl.aspx", "", this::playUrl);
        s.on(PC, "GetSpaceAudience", this::audience);
        s.on(PC, "SetSpaceAudience", r -> setAudience(r, true));
        s.on(PC, "RemovedSpaceAudience", r -> setAudience(r, false));
        s.on(LI, "GetUserSpaceInfo", this::userSpaceInfo);
        s.on(IM, "GetToken", this::token);
        s.on(IM, "CheckRoom", this::checkRoom);
        s.on(IM, "Connect", r -> json(r, "{\"code\":" + (tokens.containsKey(r.get("token", "")) ? "0,\"userId\":\"" + tokens.get(r.get("token")) + "\",\"last\":" + chats.size() : "1") + "}"));
        s.on(IM, "Join", this::join);
        s.on(IM, "Send", this::send);
        s.on(IM, "Poll", this::poll);
        s.on(IM, "Quit", r -> json(r, "{\"code\":" + (rooms.remove(r.get("token", "")) != null ? 0 : 1) + "}"));
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    private Lives lives() { return s.part(Lives.class); }

    // ---- state, for tests and Launch ----

    public Channel channel(int id) { synchronized (s) { return channels.get(id); } }

    /** The messages of a chat room (a space id), oldest first. */
    public List<Chat> chats(int spaceId) {
        synchronized (s) {
            List<Chat> l = new ArrayList<>();
            for (Chat c : chats) if (c.roomId.equals(String.valueOf(spaceId))) l.add(c);
            return l;
        }
    }

    /** Whether the user's chat client has joined the room of the space. */
    public boolean inRoom(int spaceId, User u) {
        synchronized (s) {
            for (Map.Entry<String, Integer> e : tokens.entrySet())
                if (e.getValue() == u.id && rooms.getOrDefault(e.getKey(), Set.of()).contains(String.valueOf(spaceId))) return true;
            return false;
        }
    }

    /** A user writes in the chat room of a space, as the chat client does. */
    public Chat say(int spaceId, User from, String text) {
        synchronized (s) {
            Chat c = new Chat(chats.size() + 1, String.valueOf(spaceId), from.id, text, from.name);
            chats.add(c);
            return c;
        }
    }

    /** The ingest port (opened on first use). */
    public synchronized int ingestPort() throws Exception {
        if (ingest == null) {
            ingest = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket sock = ingest.accept();
                        Thread h = new Thread(() -> receive(sock), "ingest");
                        h.setDaemon(true);
                        h.start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "ingest-accept");
            t.setDaemon(true);
            t.start();
        }
        return ingest.getLocalPort();
    }

    /** One push: the line "channelId sessionKey width height" (the channel id names it), then the packets, kept as they come. */
    private void receive(Socket sock) {
        try (Socket so = sock; InputStream in = so.getInputStream()) {
            StringBuilder line = new StringBuilder();
            for (int b; (b = in.read()) != '\n'; ) {
                if (b < 0 || line.length() > 200) return;
                line.append((char) b);
            }
            String[] f = line.toString().trim().split(" ");
            // A player's line starting with PLAY gets the stored stream bytes back directly, with
            // no RTSP status line or headers before them as an RTSP server would send. Only the
            // second word, the URL, is read; anything after it on the line is ignored.
            if (f[0].equals("PLAY") && f.length > 1) {
                watch(so, in, f[1]);
                return;
            }
            Channel c;
            synchronized (s) {
                c = channels.get(Integer.parseInt(f[0]));
                if (c == null || !c.open) return;
                if (c.pusher != null) c.pusher.close();
                c.pusher = so;
            }
            try (OutputStream out = new FileOutputStream(c.file, true)) {
                byte[] buf = new byte[8192];
                for (int n; c.open && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                    c.bytes += n;
                }
            }
        } catch (Exception e) {
            // the pusher went away or the channel was stopped
        }
    }

    /** A player's "PLAY <url ending in the channel id>": the channel's stream as it grows, closed when the live ends. */
    private void watch(Socket so, InputStream in, String url) throws Exception {
        Channel c = channel(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
        if (c == null) return;
        so.setSoTimeout(100);
        OutputStream out = so.getOutputStream();
        byte[] buf = new byte[8192];
        for (long sent = 0; c.open || sent < c.file.length(); ) {
            if (sent < c.file.length()) {
                try (RandomAccessFile f = new RandomAccessFile(c.file, "r")) {
                    f.seek(sent);
                    int n = f.read(buf);
                    out.write(buf, 0, n);
                    sent += n;
                }
            } else {
                try {
                    if (in.read() < 0) return;
                } catch (SocketTimeoutException e) {
                    // the player is still there
                }
            }
        }
    }

    // ---- the live server ----

    private static String result(int code, String desc) {
        return "<Result>" + code + "</Result><Description>" + Xml.esc(desc) + "</Description>";
    }

    /** A channel for a space the session's user owns or is bound to; the answer names the ingest. */
    private String create(Req r) throws Exception {
        User u = accounts().session(r);
        if (u == null) return result(1, "请先登录");
        int spaceId = r.intOr("spaceId", 0);
        if (lives().space(spaceId) == null || (u.spaceId != spaceId && u.bindSpaceId != spaceId)) return result(2, "未设置房间号");
        String title = r.get("title", "").trim();
        int id = lives().setLive(spaceId, true, title.isEmpty() ? u.name + "的直播" : title);
        Channel c = new Channel(id, spaceId, u.id, lives().space(spaceId).liveTitle, !"0".equals(r.get("publicFlag")),
            s.newFile("live" + id + ".stream"));
        channels.put(id, c);
        // The answer is an rtsp URL with the ingest port and the channel id. The socket behind it
        // takes one plain text line and then raw bytes. It does not speak RTSP, which would
        // exchange requests and replies with status lines and headers before any media.
        return result(0, "rtsp://127.0.0.1:" + ingestPort() + "/" + id);
    }

    /** Ends the channel of the session's user and keeps its stream as a recording (private if the live was). */
    private String stop(Req r) throws Exception {
        User u = accounts().session(r);
        Channel c = channels.get(r.intOr("channelId", 0));
        if (u == null || c == null || c.userId != u.id) return result(1, "频道不存在");
        if (!c.open) return result(0, "已结束");
        c.open = false;
        if (c.pusher != null) c.pusher.close();
        Space sp = lives().space(c.spaceId);
        if (sp.liveId == c.id) lives().setLive(c.spaceId, false, null);
        if (!c.file.exists()) c.file.createNewFile();
        Recording rec = lives().addRecording(c.id, u.id, c.title, sp.livePic.isEmpty() ? u.headPic : sp.livePic);
        rec.file = c.file;
        rec.url = s.fileUrl(c.file);
        if (!c.isPublic) rec.privacy = 2;
        return result(0, "直播已结束");
    }

    /** cid = a live id: the live's stream, else the recording of that live (if the viewer may see it). */
    private String playUrl(Req r) throws Exception {
        int cid = r.intOr("cid", 0);
        Xml x = new Xml("Root");
        Space sp = lives().spaceOfLive(cid);
        if (sp != null) {
            User owner = accounts().user(sp.owner);
            // This PlayUrl points at the same plain TCP ingest as the one CreateChannel returns. A
            // player that speaks real RTSP to it gets raw stream bytes back, not an RTSP reply.
            return x.open("DataInfo").tag("PlayUrl", "rtsp://127.0.0.1:" + ingestPort() + "/" + cid)
                .tag("ProviderName", owner.name).tag("ViewerCount", sp.audience.size()).tag("ChannelName", sp.liveTitle).toString();
        }
        for (Recording c : lives().recordingsOf(r.intOr("pid", 0))) {
            if (c.liveId == cid && c.url != null && lives().canSee(accounts().session(r), c)) {
                return x.open("DataInfo").tag("PlayUrl", c.url).tag("ChannelName", c.title).toString();
            }
        }
        return x.head("01", "该房间没有直播").toString();
    }

    // ---- audience and space ----

    private String audience(Req r) {
        Space sp = lives().space(r.intOr("spaceId", 0));
        User me = accounts().session(r);
        Xml x = new Xml("Root");
        if (sp == null) return x.toString();
        for (int id : sp.audience) {
            User a = accounts().user(id);
            x.open("AudienceInfo").tag("AudienceId", a.id).tag("AudienceName", a.name).tag("AudienceHead", a.headPic)
                .tag("AudienceSignature", a.signature).tag("AudienceLevel", a.level).tag("AudienceFaceLevel", a.faceLevel)
                .tag("AudienceIsFocus", me != null && accounts().follows(me.id, a.id) ? "true" : "false")
                .tag("AudienceFans", accounts().fansOf(a.id).size()).tag("AudienceFocus", accounts().focusOf(a.id).size())
                .tag("AudienceLiveNumber", lives().recordingsOf(a.id).size()).close();
        }
        return x.toString();
    }

    private String setAudience(Req r, boolean in) {
        User u = accounts().need(r);
        Space sp = lives().space(r.intOr("spaceId", 0));
        if (sp == null) return new Xml("Root").head("02", "房间不存在").toString();
        if (in) sp.audience.add(u.id);
        else sp.audience.remove(u.id);
        return new Xml("Root").head("00", "成功").toString();
    }

    private String userSpaceInfo(Req r) {
        Space sp = lives().space(r.intOr("spaceId", 0));
        if (sp == null) return new Xml("Root").head("01", "房间不存在").toString();
        User u = accounts().user(sp.owner);
        return new Xml("Root").open("DataInfo").tag("UserId", u.id).tag("UserName", u.name)
            .tag("UserSignature", u.signature).tag("UserLevel", u.level).tag("UserHeadPic", u.headPic)
            .tag("UserSpaceId", sp.id).tag("FaceLevel", u.faceLevel).tag("SpaceName", sp.name)
            .tag("SpaceHeadPic", sp.head).tag("LiveId", sp.liveId).toString();
    }

    // ---- chat ----

    private static String json(Req r, String body) {
        r.contentType = "application/json; charset=utf-8";
        return body;
    }

    private static String str(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : v.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /** The user's chat token (one per user). */
    private String token(Req r) {
        User u = accounts().session(r);
        if (u == null) return json(r, "{\"error\":\"请先登录\"}");
        for (Map.Entry<String, Integer> e : tokens.entrySet()) if (e.getValue() == u.id) return json(r, "{\"token\":" + str(e.getKey()) + "}");
        String t = "im" + u.id + "x" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(t, u.id);
        return json(r, "{\"token\":" + str(t) + "}");
    }

    /** The chat room of a space is the space id; 0 if there is no such space. */
    private String checkRoom(Req r) {
        Space sp = lives().space(r.intOr("id", 0));
        return json(r, "{\"chrmId\":\"" + (sp == null ? 0 : sp.id) + "\"}");
    }

    private String join(Req r) {
        String t = r.get("token", "");
        Space sp = lives().space(r.intOr("roomId", 0));
        if (!tokens.containsKey(t) || sp == null) return json(r, "{\"code\":1}");
        rooms.computeIfAbsent(t, k -> new HashSet<>()).add(String.valueOf(sp.id));
        return json(r, "{\"code\":0}");
    }

    private String send(Req r) {
        String t = r.get("token", ""), room = r.get("roomId", "");
        if (!rooms.getOrDefault(t, Set.of()).contains(room)) return json(r, "{\"code\":1}");
        Chat c = new Chat(chats.size() + 1, room, tokens.get(t), r.get("content", ""), r.get("extra", ""));
        chats.add(c);
        return json(r, "{\"code\":0,\"id\":" + c.id + "}");
    }

    /** Messages after "since" in the token's rooms, except its own. */
    private String poll(Req r) {
        String t = r.get("token", "");
        Set<String> joined = rooms.getOrDefault(t, Set.of());
        Integer me = tokens.get(t);
        StringBuilder b = new StringBuilder();
        for (int i = Math.max(0, r.intOr("since", 0)); i < chats.size(); i++) {
            Chat c = chats.get(i);
            if (!joined.contains(c.roomId) || me == null || c.userId == me) continue;
            b.append(b.length() == 0 ? "" : ",").append("{\"id\":").append(c.id).append(",\"roomId\":").append(str(c.roomId))
                .append(",\"content\":").append(str(c.content)).append(",\"extra\":").append(str(c.extra)).append('}');
        }
        return json(r, "{\"last\":" + chats.size() + ",\"messages\":[" + b + "]}");
    }
}
