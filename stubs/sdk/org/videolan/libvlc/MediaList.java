/* Stand-in for libVLC-android's MediaList (the VLC video player library, not served by a registry). */
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
	final ArrayList<Media> items = new ArrayList<Media>();

	public void clear() {
		items.clear();
	}

	public void add(Media media, boolean noVideo) {
		items.add(media);
	}
}
