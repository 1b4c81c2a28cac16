/*
 * Checks the splash screen on its own runner, without the backend server: it shows the version,
 * starts nothing in its first two seconds, and opens LoginActivity after the third when no session
 * exists.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void splashShowsVersionThenLoginWithoutSession() {
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		assertEquals("版本号:1.0", ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());
		// Two seconds in, nothing has started yet; one more second must bring the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
