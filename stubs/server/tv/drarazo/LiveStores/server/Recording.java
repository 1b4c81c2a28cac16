// Part of the replacement of the app's HTTP backend, for tests and local runs: a recorded live (replay).
package tv.drarazo.LiveStores.server;

import java.io.File;

public class Recording {
    /** The clip id. */
    public final int id;
    /** The live it was recorded from (the app plays it by this id), and its owner. */
    public final int liveId, userId;
    public String title, pic;
    public final long time;
    /** 0 public, 1 mutual followers, 2 private; -1 = the owner's VodPrivacy. */
    public int privacy = -1;
    public File file;
    public String url;

    public Recording(int id, int liveId, int userId, String title, String pic, long time) {
        this.id = id;
        this.liveId = liveId;
        this.userId = userId;
        this.title = title;
        this.pic = pic;
        this.time = time;
    }
}
