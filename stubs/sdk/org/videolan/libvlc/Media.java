/* Stand-in for libVLC-android's Media (the VLC video player library, not served by a registry): a location to play. */
package org.videolan.libvlc;

public class Media {
	final String location;

	public Media(LibVLC libVLC, String location) {
		this.location = location;
	}
}
