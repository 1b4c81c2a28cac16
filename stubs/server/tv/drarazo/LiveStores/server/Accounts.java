// Part of the replacement of the app's HTTP backend, for tests and local runs: users, sessions,
// login and register, SMS codes, passwords, user info, user centre, follows, account privacy.
package tv.drarazo.LiveStores.server;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Accounts {
    private static final String PC = "PowerClient.aspx", LI = "LiveInterface.aspx";
    private final BackendServer s;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** follower id → ids of the users followed, in the order followed. */
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    private int nextUserId;

    public Accounts(BackendServer s) {
        this.s = s;
        s.on(PC, "Login", this::login);
        s.on(PC, "Register", this::register);
        s.on(PC, "GetRegisterValidateCode", r -> sendCode(r, false));
        s.on(PC, "GetForgotPasswordValidateCode", r -> sendCode(r, true));
        s.on(PC, "ChangePassWord", this::changePassword);
        s.on(PC, "RegisterForWebChat", this::registerForWebChat);
        s.on(PC, "GetUserInfo", r -> profile(new Xml("Root").head("00", "成功"), need(r), need(r)).toString());
        s.on(PC, "GetUserCenterInfo", r -> profile(new Xml("Root").head("00", "成功"), need(r), need(r)).toString());
        s.on(PC, "SetUserInfo", this::setUserInfo);
        s.on(PC, "AddFocus", this::addFocus);
        s.on(PC, "GetUserFocus", r -> focusList(r, false));
        s.on(PC, "GetUserFans", r -> focusList(r, true));
        s.on(LI, "SetFocusUser", r -> setFocus(r, true));
        s.on(LI, "CancelFocusUser", r -> setFocus(r, false));
        s.on(LI, "UpdatePrivacy", this::updatePrivacy);
    }

    // ---- state, for the other parts, tests and Launch ----

    /** Creates a user (with a space of its own); null if the login id is taken. */
    public User addUser(String loginId, String password, String name) {
        synchronized (s) {
            if (loginId == null || loginId.isEmpty() || byLogin.containsKey(loginId)) return null;
            User u = new User(++nextUserId, loginId, password, name == null || name.isEmpty() ? loginId : name);
            if (loginId.matches("\\d+")) u.phone = loginId;
            users.put(u.id, u);
            byLogin.put(loginId, u);
            s.part(Lives.class).addSpace(u);
            return u;
        }
    }

    /** The last SMS code sent to that phone (null if none). */
    public String codeFor(String phone) {
        synchronized (s) { return codes.get(phone); }
    }

    public User user(int id) { return users.get(id); }

    public User byLogin(String loginId) { return byLogin.get(loginId); }

    public List<User> users() { return new ArrayList<>(users.values()); }

    /** A new session key (letters and digits) for the user. */
    public String newSession(User u) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder k = new StringBuilder();
        for (int i = 0; i < 24; i++) k.append(abc.charAt(rnd.nextInt(abc.length())));
        sessions.put(k.toString(), u.id);
        return k.toString();
    }

    /** The user of the request's sessionKey, or null. */
    public User session(Req r) {
        Integer id = sessions.get(r.get("sessionKey", "").trim());
        return id == null ? null : users.get(id);
    }

    /** The user of the request's sessionKey, else a "please log in" failure. */
    public User need(Req r) {
        User u = session(r);
        if (u == null) throw new BackendServer.Fail("01", "请先登录");
        return u;
    }

    /** The session's user, else the user named by the userId parameter. */
    public User sessionOrId(Req r) {
        User u = session(r);
        if (u == null) u = users.get(r.intOr("userId", 0));
        if (u == null) throw new BackendServer.Fail("01", "用户不存在");
        return u;
    }

    public boolean follows(int follower, int followed) {
        return following.getOrDefault(follower, Set.of()).contains(followed);
    }

    /** Follows or unfollows; following oneself or an unknown user does nothing. */
    public void setFollow(int follower, int followed, boolean on) {
        if (follower == followed || !users.containsKey(followed)) return;
        if (on) following.computeIfAbsent(follower, k -> new LinkedHashSet<>()).add(followed);
        else following.getOrDefault(follower, new LinkedHashSet<>()).remove(followed);
    }

    /** The users that user follows, in the order followed. */
    public List<User> focusOf(int userId) {
        List<User> l = new ArrayList<>();
        for (int id : following.getOrDefault(userId, Set.of())) l.add(users.get(id));
        return l;
    }

    /** The users following that user. */
    public List<User> fansOf(int userId) {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) if (follows(u.id, userId)) l.add(u);
        return l;
    }

    /** Writes the DataInfo of a profile as seen by viewer (may be null); phone, e-mail, balance only for oneself. */
    public Xml profile(Xml x, User u, User viewer) {
        boolean self = viewer != null && viewer.id == u.id;
        x.open("DataInfo").tag("UserId", u.id).tag("UserName", u.name).tag("UserSignature", u.signature)
            .tag("UserLevel", u.level).tag("UserHeadPic", u.headPic).tag("UserSpaceId", u.spaceId)
            .tag("FaceLevel", u.faceLevel).tag("BuyCount", u.buy).tag("SellCount", u.sell)
            .tag("Fans", fansOf(u.id).size()).tag("Focus", focusOf(u.id).size())
            .tag("IsFocus", viewer != null && follows(viewer.id, u.id) ? "True" : "False")
            .tag("UserSex", u.sex).tag("UserAddress", u.address).tag("VodPrivacy", u.vodPrivacy)
            .tag("UserSend", u.send).tag("UserReceive", u.receive);
        if (self) x.tag("UserCellPhone", u.phone).tag("UserEmail", u.email).tag("UserAmount", u.amount);
        return x.close();
    }

    // ---- actions ----

    private String login(Req r) {
        User u = byLogin.get(r.get("loginId", ""));
        if (u == null || !u.password.equals(r.get("loginPass"))) return new Xml("Root").head("01", "用户名或密码错误").toString();
        return new Xml("Root").head("00", "登录成功").open("DataInfo").tag("SessionKey", newSession(u))
            .tag("UserId", u.id).tag("UserName", u.name).tag("CellPhone", u.phone).tag("UserSpaceId", u.spaceId)
            .tag("BindSpaceId", u.bindSpaceId).tag("UserHeadPic", u.headPic).toString();
    }

    private String sendCode(Req r, boolean forgot) {
        String phone = r.get("cellPhone", "").trim();
        if (!phone.matches("\\d{5,}")) return new Xml("Root").head("01", "手机号不正确").toString();
        if (forgot && !byLogin.containsKey(phone)) return new Xml("Root").head("02", "该手机号未注册").toString();
        if (!forgot && byLogin.containsKey(phone)) return new Xml("Root").head("02", "该手机号已注册").toString();
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return new Xml("Root").head("00", "验证码已发送").toString();
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new BackendServer.Fail("01", "验证码错误");
        codes.remove(phone);
    }

    private String register(Req r) {
        String phone = r.get("loginId", "").trim(), pass = r.get("loginPass", "");
        if (phone.isEmpty() || pass.isEmpty()) return new Xml("Root").head("03", "手机号和密码不能为空").toString();
        if (byLogin.containsKey(phone)) return new Xml("Root").head("02", "该手机号已注册").toString();
        checkCode(phone, r.get("code"));
        addUser(phone, pass, r.get("userName", "").trim());
        return new Xml("Root").head("00", "注册成功").toString();
    }

    private String changePassword(Req r) {
        String phone = r.get("loginId", "").trim(), pass = r.get("loginPass", "");
        User u = byLogin.get(phone);
        if (u == null) return new Xml("Root").head("02", "该手机号未注册").toString();
        if (pass.isEmpty()) return new Xml("Root").head("03", "密码不能为空").toString();
        checkCode(phone, r.get("code"));
        u.password = pass;
        return new Xml("Root").head("00", "密码已修改").toString();
    }

    private String registerForWebChat(Req r) {
        String id = r.get("loginId", "").trim();
        if (id.isEmpty()) return new Xml("Root").head("01", "注册失败").toString();
        if (byLogin.containsKey(id)) return new Xml("Root").head("-1", "用户已存在").toString();
        User u = addUser(id, id, r.get("userName", "").trim());
        u.phone = "";
        u.sex = r.get("userSex", "");
        u.headPic = r.get("userHeadUrl", "");
        u.address = r.get("userAddress", "");
        return new Xml("Root").head("00", "注册成功").toString();
    }

    private String setUserInfo(Req r) {
        User u = need(r);
        u.address = r.get("userAddress", u.address);
        u.signature = r.get("userSignature", u.signature);
        u.phone = r.get("userCellPhone", u.phone);
        u.email = r.get("userEmail", u.email);
        if (!r.get("userSex", "").isEmpty()) u.sex = r.get("userSex");
        if (!r.get("userName", "").trim().isEmpty()) u.name = r.get("userName").trim();
        File pic = r.file("uploadfile");
        if (pic != null) u.headPic = s.fileUrl(pic);
        return new Xml("Root").head("00", "保存成功").toString();
    }

    private String addFocus(Req r) {
        User me = need(r);
        int other = r.intOr("userId", 0);
        setFollow(me.id, other, !follows(me.id, other));
        return new Xml("Root").tag("IsFocus", follows(me.id, other) ? "True" : "False").toString();
    }

    private String setFocus(Req r, boolean on) {
        User me = need(r);
        int other = r.intOr("userId", 0);
        setFollow(me.id, other, on);
        return new Xml("Root").head("00", "成功").tag("IsFocus", follows(me.id, other) ? "True" : "False").toString();
    }

    /** GetUserFocus (the users the caller follows) or GetUserFans (the caller's followers). */
    private String focusList(Req r, boolean fans) {
        User me = need(r);
        List<User> all = fans ? fansOf(me.id) : focusOf(me.id);
        int pageNo = r.intOr("PageNo", 1), pages = BackendServer.pageCount(all.size());
        Xml x = new Xml("Root");
        for (User o : BackendServer.page(all, pageNo)) {
            x.open("DataInfo");
            if (fans) {
                x.tag("userName", o.name).tag("userId", o.id).tag("userHeadUrl", o.headPic).tag("userSignature", o.signature)
                    .tag("userLevel", o.level).tag("IsFocus", follows(me.id, o.id) ? "True" : "False").tag("userSex", o.sex)
                    .tag("subscribedUserName", me.name).tag("subscribedUserId", me.id);
            } else {
                x.tag("userName", me.name).tag("userId", me.id).tag("subscribedUserName", o.name)
                    .tag("subscribedUserId", o.id).tag("subscribedUserHeadUrl", o.headPic)
                    .tag("subscribedUserSignature", o.signature).tag("subscribedUserLevel", o.level)
                    .tag("subscribedUserSex", o.sex);
            }
            x.tag("currentPage", pageNo).tag("pageCount", pages).tag("recCount", all.size()).close();
        }
        return x.toString();
    }

    private String updatePrivacy(Req r) {
        User u = sessionOrId(r);
        int type = r.intOr("type", -1);
        if (type < 0 || type > 2) return new Xml("Root").head("01", "参数错误").toString();
        u.vodPrivacy = type;
        for (Recording c : s.part(Lives.class).recordingsOf(u.id)) c.privacy = -1;
        return new Xml("Root").head("00", "保存成功").toString();
    }
}
