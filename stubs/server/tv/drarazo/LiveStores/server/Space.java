// Part of the replacement of the app's HTTP backend, for tests and local runs: a user's shop space
// (the room one broadcasts in) and its live state.
package tv.drarazo.LiveStores.server;

import java.util.LinkedHashSet;
import java.util.Set;

public class Space {
    public final int id, owner;
    public String name, info = "", head = "", payType = "", category = "";
    /** Id of the running live; 0 = not live. */
    public int liveId;
    public String liveTitle = "", livePic = "";
    public long liveStart;
    /** Ids of the users watching now (the online count). */
    public final Set<Integer> audience = new LinkedHashSet<>();

    public Space(int id, int owner, String name) {
        this.id = id;
        this.owner = owner;
        this.name = name;
    }
}
