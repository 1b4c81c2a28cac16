// Part of the replacement of the app's HTTP backend, for tests and local runs: watching (red packets
// from a viewer to the anchor, the polled chat and viewer count of a space) and the owner's recordings (delete).
package tv.drarazo.LiveStores.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Watching {
    private static final String PC = "PowerClient.aspx";
    /** The key and IV of the app's Lib/AESOperator, which encrypts the red packet's parameters. */
    private static final String AES_KEY = "LiveStoresRedPkt", AES_IV = "0102030405060708";
    private final BackendServer s;
    /** space id → its chat lines (AddChatMsg), oldest first. */
    private final Map<Integer, List<String[]>> chats = new HashMap<>();
    private long lastChatTime;
    private int nextChatId;

    public Watching(BackendServer s) {
        this.s = s;
        s.on(PC, "SendRedPacket", this::sendRedPacket);
        s.on(PC, "DeleteVideo", this::deleteVideo);
        s.on("LiveInterface.aspx", "AddChatMsg", this::addChatMsg);
        s.on("LiveAutoPoll.aspx", "GetPollData", this::pollData);
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    /** p = AES("amount=<yuan>&userId=<anchor>&userName=<anchor's name>"), Base64: moves the amount from the sender to the anchor. */
    private String sendRedPacket(Req r) throws Exception {
        User me = accounts().need(r);
        // loopj sends the Base64 text unencoded, so its '+' arrives as a space
        String p = decrypt(r.get("p", "").replace(' ', '+'));
        BigDecimal amount;
        User anchor;
        try {
            amount = new BigDecimal(field(p, "amount"));
            anchor = accounts().user(Integer.parseInt(field(p, "userId")));
        } catch (RuntimeException e) {
            return new Xml("Root").head("01", "参数错误").toString();
        }
        if (anchor == null || amount.signum() <= 0) return new Xml("Root").head("01", "参数错误").toString();
        if (anchor.id == me.id) return new Xml("Root").head("03", "不能给自己发红包").toString();
        double a = amount.doubleValue();
        if (me.amount < a) return new Xml("Root").head("02", "余额不足").toString();
        me.amount -= a;
        me.send += a;
        anchor.amount += a;
        anchor.receive += a;
        return new Xml("Root").head("00", "发送成功").toString();
    }

    private static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BackendServer.Fail("01", "参数错误");
        }
    }

    private static String field(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
        if (!m.find()) throw new IllegalArgumentException(name);
        return m.group(1);
    }

    /** videoId = a clip id of the caller's own recordings. */
    private String deleteVideo(Req r) {
        User me = accounts().need(r);
        Lives lives = s.part(Lives.class);
        Recording c = lives.recording(r.intOr("videoId", 0));
        if (c == null || c.userId != me.id) return new Xml("Root").head("01", "视频不存在").toString();
        lives.removeRecording(c.id);
        if (c.file != null) c.file.delete();
        return new Xml("Root").head("00", "删除成功").toString();
    }

    /** msg from the session's user to the space's chat; its SendTime (to the ms, rising) is the poll's cursor. */
    private String addChatMsg(Req r) {
        User me = accounts().need(r);
        Space sp = s.part(Lives.class).space(r.intOr("spaceId", 0));
        String msg = r.get("msg", "").trim();
        if (sp == null || msg.isEmpty()) return new Xml("Root").head("01", "参数错误").toString();
        lastChatTime = Math.max(System.currentTimeMillis(), lastChatTime + 1);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastChatTime));
        chats.computeIfAbsent(sp.id, k -> new ArrayList<>()).add(new String[] { me.name, msg, time, "" + (++nextChatId) });
        return new Xml("Root").head("00", "发送成功").toString();
    }

    /** The space's viewer count, then its chat lines sent after lastChatInfoTime, newest first (at most 50). */
    private String pollData(Req r) {
        Space sp = s.part(Lives.class).space(r.intOr("spaceId", 0));
        if (sp == null) return new Xml("Root").head("01", "房间不存在").toString();
        Xml x = new Xml("Root").open("ViewerDataInfo").tag("ViewerCount", sp.audience.size()).close();
        String after = r.get("lastChatInfoTime", "").trim();
        List<String[]> lines = chats.getOrDefault(sp.id, new ArrayList<>());
        for (int i = lines.size() - 1, n = 0; i >= 0 && n < 50; i--, n++) {
            String[] c = lines.get(i);
            if (c[2].compareTo(after) <= 0) break;
            x.open("ChatDataInfo").tag("UserName", c[0]).tag("ChatDesc", c[1]).tag("SendTime", c[2]).tag("ChatId", c[3]).close();
        }
        return x.toString();
    }
}
