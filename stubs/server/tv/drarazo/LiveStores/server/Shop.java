// Part of the replacement of the app's HTTP backend, for tests and local runs: shop categories
// (SndlvlTypes.aspx, read from sndlvl-types.txt beside this file), shop settings and certification.
package tv.drarazo.LiveStores.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Shop {
    /** The data file: one category a line, "id<TAB>name<TAB>description"; lines starting with # are skipped. */
    public static final Path TYPES = Paths.get("stubs/server/tv/drarazo/LiveStores/server/sndlvl-types.txt");
    private static final String PC = "PowerClient.aspx", LI = "LiveInterface.aspx";
    private final BackendServer s;
    /** user id → the certification applied for (the last one). */
    private final Map<Integer, Map<String, String>> certs = new HashMap<>();

    public Shop(BackendServer s) {
        this.s = s;
        s.on("SndlvlTypes.aspx", "", this::types);
        s.on(PC, "GetSpaceInfo", this::spaceInfo);
        s.on(PC, "SetSpaceInfo", this::setSpaceInfo);
        s.on(LI, "ApplyCert", this::applyCert);
        s.on(LI, "GetApplyCertInfo", this::applyCertInfo);
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    private Space spaceOf(User u) { return s.part(Lives.class).space(u.spaceId); }

    /** The certification that user applied for (field name → value, files as URLs), or null. */
    public Map<String, String> cert(int userId) {
        synchronized (s) { return certs.get(userId); }
    }

    private String types(Req r) throws Exception {
        Xml x = new Xml("Root").tag("ResultCode", 0).tag("ResultDesc", "成功");
        int order = 0;
        for (String line : Files.readAllLines(TYPES, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 2) continue;
            x.open("Type").tag("SndId", f[0].trim()).tag("Name", f[1].trim()).tag("Order", ++order)
                .tag("TypeDesc", f.length > 2 ? f[2].trim() : "").close();
        }
        return x.toString();
    }

    private String spaceInfo(Req r) {
        Space sp = spaceOf(accounts().need(r));
        return new Xml("Root").head("00", "成功").open("DataInfo").tag("SpaceId", sp.id).tag("SpaceName", sp.name)
            .tag("SpacePayType", sp.payType).tag("SpaceInfo", sp.info).tag("SpaceCategoryDesc", sp.category)
            .tag("SpaceHead", sp.head).toString();
    }

    private String setSpaceInfo(Req r) {
        Space sp = spaceOf(accounts().need(r));
        String name = r.get("spaceName", "").trim();
        if (name.isEmpty()) return new Xml("Root").head("02", "店铺名称不能为空").toString();
        sp.name = name;
        sp.info = r.get("spaceInfo", "");
        sp.payType = r.get("spacePayType", "");
        sp.category = r.get("spaceCategoryDesc", "");
        File head = r.file("uploadfile");
        if (head != null) sp.head = s.fileUrl(head);
        return new Xml("Root").head("00", "保存成功").toString();
    }

    /** spaceType 1 (entity shop) or 2 (personal); a real name and both ID-card pictures are required. */
    private String applyCert(Req r) {
        User u = accounts().need(r);
        String type = r.get("spaceType", "");
        if (!type.equals("1") && !type.equals("2")) return new Xml("Root").head("02", "请选择认证类型").toString();
        if (r.get("realName", "").trim().isEmpty()) return new Xml("Root").head("03", "请填写真实姓名").toString();
        if (r.file("IDCardFront") == null || r.file("IDCardBack") == null) {
            return new Xml("Root").head("04", "请上传身份证正反面照片").toString();
        }
        Map<String, String> c = new HashMap<>();
        c.put("spaceId", String.valueOf(u.spaceId));
        for (String k : new String[] {"realName", "spaceType", "IDCardNumber", "spacePhone", "spaceAddress", "spaceInfo", "spaceName"}) {
            c.put(k, r.get(k, "").trim());
        }
        c.put("cardFrontPic", s.fileUrl(r.file("IDCardFront")));
        c.put("cardBackPic", s.fileUrl(r.file("IDCardBack")));
        c.put("spaceHeadPic", r.file("spaceHead") == null ? "" : s.fileUrl(r.file("spaceHead")));
        certs.put(u.id, c);
        return new Xml("Root").head("00", "上传成功").toString();
    }

    /** The caller's application; with none, only the space id (no type). */
    private String applyCertInfo(Req r) {
        User u = accounts().need(r);
        Map<String, String> c = certs.getOrDefault(u.id, Map.of("spaceId", String.valueOf(u.spaceId)));
        Xml x = new Xml("Root").head("00", "成功").open("DataInfo");
        for (String k : new String[] {"spaceId", "realName", "spaceType", "spaceInfo", "spacePhone", "spaceAddress",
            "IDCardNumber", "cardFrontPic", "cardBackPic", "spaceHeadPic"}) {
            x.tag(k, c.get(k));
        }
        return x.toString();
    }
}
