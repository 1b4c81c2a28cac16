// Part of the replacement of the app's HTTP backend, for tests and local runs: spaces, lives,
// live lists, recordings (replays) and their privacy.
package tv.drarazo.LiveStores.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Lives {
    private static final String PC = "PowerClient.aspx", LI = "LiveInterface.aspx";
    private final BackendServer s;
    private final Map<Integer, Space> spaces = new LinkedHashMap<>();
    private final Map<Integer, Recording> recordings = new LinkedHashMap<>();
    private int nextSpaceId, nextLiveId, nextClipId;

    public Lives(BackendServer s) {
        this.s = s;
        s.on(PC, "GetLiveList", r -> liveList(r, false));
        s.on(PC, "GetHotLiveList", r -> liveList(r, true));
        s.on(PC, "GetLiveSpaceInfo", this::liveSpaceInfo);
        s.on(PC, "GetLiveVideoList", this::liveVideoList);
        s.on(LI, "GetUserInfo", this::userInfo);
        s.on(LI, "UpdatePrivacyEach", this::updatePrivacyEach);
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    // ---- state, for the other parts, tests and Launch ----

    /** Gives the user a space of its own (called for every new user). */
    public Space addSpace(User owner) {
        synchronized (s) {
            Space sp = new Space(++nextSpaceId, owner.id, owner.name);
            spaces.put(sp.id, sp);
            owner.spaceId = sp.id;
            return sp;
        }
    }

    public Space space(int id) { return spaces.get(id); }

    /** The space where that live runs now, or null. */
    public Space spaceOfLive(int liveId) {
        for (Space sp : spaces.values()) if (liveId > 0 && sp.liveId == liveId) return sp;
        return null;
    }

    /** Starts a live in the space (a new live id, returned) or ends it (returns 0, clears the audience). */
    public int setLive(int spaceId, boolean live, String title) {
        synchronized (s) {
            Space sp = spaces.get(spaceId);
            if (sp == null) throw new IllegalArgumentException("no space " + spaceId);
            sp.liveId = live ? ++nextLiveId : 0;
            sp.liveTitle = live && title != null ? title : "";
            sp.liveStart = live ? System.currentTimeMillis() : 0;
            sp.audience.clear();
            return sp.liveId;
        }
    }

    /** Keeps a recording of a live of that user; the broadcasting part fills file / url. */
    public Recording addRecording(int liveId, int userId, String title, String pic) {
        synchronized (s) {
            Recording c = new Recording(++nextClipId, liveId, userId, title, pic, System.currentTimeMillis());
            recordings.put(c.id, c);
            return c;
        }
    }

    public Recording recording(int clipId) { return recordings.get(clipId); }

    public void removeRecording(int clipId) { recordings.remove(clipId); }

    /** The user's recordings, newest first. */
    public List<Recording> recordingsOf(int userId) {
        List<Recording> l = new ArrayList<>();
        for (Recording c : recordings.values()) if (c.userId == userId) l.add(0, c);
        return l;
    }

    /** 0 public, 1 mutual followers, 2 private: the clip's own setting, else its owner's VodPrivacy. */
    public int privacy(Recording c) {
        return c.privacy >= 0 ? c.privacy : accounts().user(c.userId).vodPrivacy;
    }

    public boolean canSee(User viewer, Recording c) {
        int p = privacy(c);
        if (viewer != null && viewer.id == c.userId) return true;
        if (p == 0) return true;
        return p == 1 && viewer != null && accounts().follows(viewer.id, c.userId) && accounts().follows(c.userId, viewer.id);
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    // ---- actions ----

    /** Spaces that are live now: newest first, or (hot) by online count. */
    private String liveList(Req r, boolean hot) {
        User me = accounts().session(r);
        List<Space> all = new ArrayList<>();
        for (Space sp : spaces.values()) if (sp.liveId > 0) all.add(sp);
        Comparator<Space> newest = Comparator.comparingLong(sp -> -sp.liveStart);
        all.sort(hot ? Comparator.<Space>comparingInt(sp -> -sp.audience.size()).thenComparing(newest) : newest);
        int pageNo = r.intOr("PageNo", 1), pages = BackendServer.pageCount(all.size());
        Xml x = new Xml("Root");
        for (Space sp : BackendServer.page(all, pageNo)) {
            User u = accounts().user(sp.owner);
            x.open("DataInfo").tag("LiveId", sp.liveId).tag("LiveTitle", sp.liveTitle).tag("LiveTime", "0")
                .tag("UserId", u.id).tag("UserName", u.name).tag("UserHead", u.headPic).tag("UserFaceLevel", u.faceLevel)
                .tag("SpaceId", sp.id).tag("SpaceName", sp.name).tag("SpaceHead", sp.head)
                .tag("LivePic", sp.livePic.isEmpty() ? u.headPic : sp.livePic).tag("UserAddress", u.address)
                .tag("LiveOnlineCount", sp.audience.size())
                .tag("IsFocus", me != null && accounts().follows(me.id, u.id) ? "true" : "false").tag("IsLive", 1)
                .tag("currentPage", pageNo).tag("pageCount", pages).close();
        }
        return x.toString();
    }

    private String liveSpaceInfo(Req r) {
        Space sp = spaces.get(r.intOr("spaceId", 0));
        if (sp == null) return new Xml("Root").head("01", "房间不存在").toString();
        User u = accounts().user(sp.owner);
        return new Xml("Root").open("DataInfo").tag("UserId", u.id).tag("UserName", u.name)
            .tag("UserSignature", u.signature).tag("UserLevel", u.level).tag("UserHeadPic", u.headPic)
            .tag("UserSpaceId", sp.id).tag("FaceLevel", u.faceLevel).tag("SpaceName", sp.name)
            .tag("SpaceHeadPic", sp.head).tag("LiveId", sp.liveId).tag("ServiceTime", time(System.currentTimeMillis()))
            .tag("UserSend", u.send).tag("UserReceive", u.receive).toString();
    }

    /** LiveInterface GetUserInfo: the profile of userId, then its recordings the caller may see (VodInfo). */
    private String userInfo(Req r) {
        User viewer = accounts().session(r);
        User u = r.get("userId") != null ? accounts().user(r.intOr("userId", 0)) : viewer;
        if (u == null) return new Xml("Root").head("01", "用户不存在").toString();
        Xml x = accounts().profile(new Xml("Root"), u, viewer);
        List<Recording> all = new ArrayList<>();
        for (Recording c : recordingsOf(u.id)) if (canSee(viewer, c)) all.add(c);
        int pageNo = r.intOr("PageNo", 1), pages = BackendServer.pageCount(all.size());
        for (Recording c : BackendServer.page(all, pageNo)) {
            x.open("VodInfo").tag("LiveId", c.liveId).tag("LivePic", c.pic).tag("LiveTitle", c.title)
                .tag("LiveTime", time(c.time)).tag("LiveUserName", u.name).tag("LiveUserId", u.id)
                .tag("recCount", all.size()).tag("currentPage", pageNo).tag("pageCount", pages).close();
        }
        return x.toString();
    }

    /** The recordings of the session's user, else of userId, all of them with their privacy. */
    private String liveVideoList(Req r) {
        User u = accounts().sessionOrId(r);
        List<Recording> all = recordingsOf(u.id);
        int pageNo = r.intOr("PageNo", 1), pages = BackendServer.pageCount(all.size());
        Xml x = new Xml("Root");
        for (Recording c : BackendServer.page(all, pageNo)) {
            x.open("DataInfo").tag("LiveId", c.liveId).tag("ClipId", c.id).tag("LivePic", c.pic)
                .tag("LiveTitle", c.title).tag("LiveTime", time(c.time)).tag("LiveUserName", u.name)
                .tag("LiveUserId", u.id).tag("PrivacyType", privacy(c)).tag("recCount", all.size())
                .tag("currentPage", pageNo).tag("pageCount", pages).close();
        }
        return x.toString();
    }

    /** clipIDs and types: comma lists paired by position, applied in order. */
    private String updatePrivacyEach(Req r) {
        User u = accounts().sessionOrId(r);
        String[] ids = r.get("clipIDs", "").split(","), types = r.get("types", "").split(",");
        for (int i = 0; i < Math.min(ids.length, types.length); i++) {
            try {
                Recording c = recordings.get(Integer.parseInt(ids[i].trim()));
                int t = Integer.parseInt(types[i].trim());
                if (c != null && c.userId == u.id && t >= 0 && t <= 2) c.privacy = t;
            } catch (NumberFormatException e) {
                // skip a pair that is not two numbers
            }
        }
        return new Xml("Root").head("00", "保存成功").toString();
    }
}
