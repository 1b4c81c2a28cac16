/* Stand-in for libVLC-android's LibVlcException (the VLC video player library, not served by a registry). */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	public LibVlcException(String message) {
		super(message);
	}
}
