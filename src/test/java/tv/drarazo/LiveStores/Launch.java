/*
 * Runs the app's start once under Robolectric and prints what happens, asserting nothing. It
 * probes the backend port and starts a local BackendServer only when nothing answers there. It
 * then opens the launcher activity, lets three seconds of main-looper time pass and prints the
 * next activity it started. The server is stopped only if this method started it.
 */
package tv.drarazo.LiveStores;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.drarazo.LiveStores.server.BackendServer;

/** The app's start: the backend replacement (unless one runs), then the launcher activity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		BackendServer server = null;
		// A refused connect falls to the catch, so server stays null when another backend already
		// listens.
		try (Socket s = new Socket("127.0.0.1", BackendServer.DEFAULT_PORT)) {
			System.out.println("backend already running");
		} catch (Exception notRunning) {
			server = new BackendServer(BackendServer.DEFAULT_PORT);
			server.start();
		}
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		System.out.println("splash: " + ((android.widget.TextView) splash.findViewById(R.id.versionNumber)).getText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("opened: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
		if (server != null) {
			server.stop();
		}
	}
}
