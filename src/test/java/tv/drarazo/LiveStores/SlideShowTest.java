/*
 * Tests the slide show view. It loads ads from the local test server and shows one page per ad,
 * with the ad's title and a row of dots marking the current page. It follows swipes and turns
 * pages on a timer only while attached. Each test hosts a new view in a plain Activity and polls
 * with waitFor, since loading and turning run in real time.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.drarazo.LiveStores.UI.SlideShowView;

public class SlideShowTest extends AppTest {
	/** The titles in stubs/server/.../ads/ads.txt, in its order. */
	private static final String[] TITLES = { "新品上市", "今日特价", "主播推荐" };
	/**
	 * Set by each test before assertShows reads it.
	 */
	private SlideShowView show;

	/** The page shows that ad's title, and only its dot is the current one. */
	private void assertShows(int page) {
		assertEquals(page, ((ViewPager) show.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(TITLES[page], text(show, R.id.tvSlideTitle));
		LinearLayout dots = (LinearLayout) show.findViewById(R.id.dotLayout);
		assertEquals(TITLES.length, dots.getChildCount());
		for (int i = 0; i < TITLES.length; i++) {
			// The shadow reports which drawable resource each dot was made from, which tells the
			// current dot apart.
			int res = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
			assertEquals(i == page ? R.drawable.dot_current : R.drawable.dot, res);
		}
	}

	@Test
	public void showsTheServersAdsTurnsAndSwipes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		show = new SlideShowView(activity);
		activity.setContentView(show);
		// The pager appears only once the ads have loaded, so the test waits up to 5 s.
		waitFor(() -> show.findViewById(R.id.viewPager) != null, 5000);
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
		assertEquals(TITLES.length, pager.getAdapter().getCount());
		int first = pager.getCurrentItem(); // 0, or 1 when the first turn (after 1 s) came with the ads
		assertShows(first);

		// a swipe from right to left shows the next ad
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		// Down at 90% of the width, eight moves of 10% each 10 ms apart, then up at 10% after 90
		// ms: a fast right-to-left drag.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 50, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), 50, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, 50, 0));
		assertShows(first + 1);

		// the timer turns on from the swiped page (every 5 s; after the last ad comes the first)
		int next = (first + 2) % TITLES.length;
		waitFor(() -> pager.getCurrentItem() == next, 7000);
		assertShows(next);

		// a page per ad, each showing the picture the server named (32 px wide)
		TreeSet<String> pictures = new TreeSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			String url = String.valueOf(pager.getChildAt(i).getTag());
			assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/files/\\d+_ad\\d\\.png"));
			// Keeps the part after the last underscore; the TreeSet sorts the names and drops
			// duplicates, so the check does not depend on page order.
			pictures.add(url.replaceAll(".*_", ""));
			ImageView page = (ImageView) pager.getChildAt(i);
			// Each page's picture arrives later, so the test waits until a 32 px wide bitmap is
			// shown.
			waitFor(() -> page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 32, 5000);
		}
		assertEquals("[ad1.png, ad2.png, ad3.png]", pictures.toString());
	}

	@Test
	public void turnsOnlyWhileAttached() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		show = new SlideShowView(activity);
		activity.setContentView(show);
		waitFor(() -> show.findViewById(R.id.viewPager) != null, 5000);
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
		// Replacing the content view detaches the slide show.
		activity.setContentView(new View(activity));
		shadowOf(Looper.getMainLooper()).idle();
		int page = pager.getCurrentItem();
		// 6 s of real time with the looper idled every 50 ms, longer than one 5 s period, so a
		// running timer would have turned the page.
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(page, pager.getCurrentItem());
		activity.setContentView(show);
		// Attaching again must start the turning again.
		waitFor(() -> pager.getCurrentItem() != page, 7000);
	}
}
