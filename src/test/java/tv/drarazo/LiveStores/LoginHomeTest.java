/*
 * Drives the login, splash, main-tab and home-list activities under Robolectric against the
 * in-process backend held by the base class. Each test sets up data through the server's parts,
 * such as accounts and Lives, then acts on real views and waits for the asynchronous replies. It
 * checks the result both on screen and in the server's state. Tests that mark users live turn them
 * off again in finally, so later tests start from an empty live list. The failure test replaces
 * the GetLiveList handler and restarts the server afterwards.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.Entity.LiveInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Util.Xml.LiveListHandler;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.User;

/** Login, the start with a stored session, the main tabs and the home live list. */
public class LoginHomeTest extends AppTest {
	/**
	 * Marks the user's space live with this title; callers undo it with setLive(..., false, null).
	 */
	static void goLive(User u, String title) {
		server.part(Lives.class).setLive(u.spaceId, true, title);
	}

	/**
	 * Sends a down at y=200 and an up at 200+dy with no moves between. In the home tests a
	 * positive dy reloads the first page and a negative dy asks for the next page.
	 */
	static void pull(View v, int dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	/** Pulls v down and waits for the refresh it starts to end, as it must after a failed request too. */
	static void pullToItsEnd(PullToRefreshScrollView v) throws InterruptedException {
		pull(v, 300);
		// The refresh must start synchronously on the pull, before any reply.
		assertTrue(v.isRefreshing());
		waitFor(() -> !v.isRefreshing());
	}

	/**
	 * Builds a fresh LoginActivity on each call and returns without waiting, so callers wait for
	 * the reply themselves.
	 */
	LoginActivity typeLogin(String id, String pass) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_txtLoginId, id);
		type(a, R.id.login_txtLoginPass, pass);
		a.findViewById(R.id.login_btnLogin).performClick();
		return a;
	}

	@Test
	public void loginOpensMainAndKeepsTheSession() throws Exception {
		// ++phone runs before formatting, so each call gets a new 11-character login id, e.g.
		// phone 5 gives "13900000005".
		User u = accounts().addUser(String.format("139%08d", ++phone), "p&w+1", "Ann");
		LoginActivity a = typeLogin(u.loginId, "p&w+1");
		// A successful login finishes the screen, so waiting for isFinishing waits for the reply.
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), started(a));
		// A freshly constructed UserInfo must read back the id, the space id and a 24-character
		// session key, so the login has to persist them.
		UserInfo saved = new UserInfo();
		assertEquals("" + u.id, saved.getUserId());
		assertEquals(u.spaceId, saved.getUserSpaceId());
		assertEquals(24, saved.getSessionKey().length());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		User u = newUser("Bob");
		// The empty-password toast is checked without waiting, so the refusal must happen before
		// any request is sent.
		typeLogin(u.loginId, "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		LoginActivity b = typeLogin(u.loginId, "wrong");
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed reply the screen stays open and no session key is stored.
		assertFalse(b.isFinishing());
		assertEquals("", GlobalData.getUserInfo().getSessionKey());
	}

	@Test
	public void startWithAStoredSessionOpensMain() {
		login("Cat");
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// Three seconds of virtual time lets the splash's delayed navigation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), started(splash));
	}

	@Test
	public void mainTabsAskForLoginThenSwitch() {
		// Built before any login, so both the live and user tabs open the login screen instead of
		// switching.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.ll_live).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		main.findViewById(R.id.ll_user).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));

		login("Dan");
		main.findViewById(R.id.ll_live).performClick();
		// Once logged in, the live tab starts the prepare screen, while the user tab switches in
		// place to C_TAB.
		assertEquals(LivePrepareActivity.class.getName(), started(main));
		main.findViewById(R.id.ll_user).performClick();
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
		LinearLayout user = main.findViewById(R.id.ll_user), home = main.findViewById(R.id.ll_home);
		// The selected tab shows the hover icon and pink text, and the home tab falls back to its
		// plain icon.
		assertEquals(R.drawable.ico_my_hover, shadowOf(((ImageView) user.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(main.getColor(R.color.pink), ((TextView) user.getChildAt(1)).getCurrentTextColor());
		assertEquals(R.drawable.ico_index, shadowOf(((ImageView) home.getChildAt(0)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.ll_home).performClick();
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		// Switching back to home resets the user tab's text to tab_gray.
		assertEquals(main.getColor(R.color.tab_gray), ((TextView) user.getChildAt(1)).getCurrentTextColor());
	}

	HomeActivity home() throws Exception {
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A non-null adapter means the first list reply has been applied.
		waitFor(() -> ((GridView) h.findViewById(R.id.activityhome_livegrid)).getAdapter() != null);
		return h;
	}

	static String title(GridView grid, int i) {
		// Builds a fresh tile through the adapter instead of reading a laid-out child of the grid.
		View tile = grid.getAdapter().getView(i, null, grid);
		return text(tile, R.id.liveList_liveTitle);
	}

	@Test
	public void homeListsLivesByPageAndOpensOne() throws Exception {
		// Twelve lives span two pages: the first load shows 10, and one page up adds the other 2.
		User[] owners = new User[12];
		for (int i = 0; i < 12; i++) goLive(owners[i] = newUser("Eve" + i), "show" + i);
		// Gives owners[3]'s live one viewer, so the hot list is expected to put show3 first.
		server.part(Lives.class).space(owners[3].spaceId).audience.add(owners[0].id);
		try {
			HomeActivity h = home();
			GridView grid = h.findViewById(R.id.activityhome_livegrid);
			PullToRefreshScrollView ptr = h.findViewById(R.id.activityhome_scrollview);
			assertEquals(10, grid.getAdapter().getCount());
			// a live that is on now has time 0, which is not shown
			assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.liveList_liveTime).getVisibility());
			// Asking for more past the last page must not append duplicates, so the count stays 12
			// on every repeat.
			for (int pulls = 0; pulls < 3; pulls++) {
				pull(ptr, -300);
				waitFor(() -> !ptr.isRefreshing());
				assertEquals(12, grid.getAdapter().getCount());
			}
			pull(ptr, 300);
			// Right after a reload starts, the grid's own count must already match the adapter's.
			assertEquals(grid.getAdapter().getCount(), grid.getCount());
			waitFor(() -> !ptr.isRefreshing());
			// A pull down drops back to the first page of 10.
			assertEquals(10, grid.getAdapter().getCount());
			h.findViewById(R.id.activityhome_hotlive).performClick();
			assertEquals(grid.getAdapter().getCount(), grid.getCount());
			waitFor(() -> grid.getAdapter().getCount() > 0 && "show3".equals(title(grid, 0)));
			grid.performItemClick(null, 0, 0);
			Intent play = shadowOf(h).getNextStartedActivity();
			assertEquals(LivePlayActivityNew.class.getName(), play.getComponent().getClassName());
			// The play screen gets the owner's space id as "Id" and the server's live id as
			// "LiveId".
			assertEquals("" + owners[3].spaceId, play.getStringExtra("Id"));
			assertEquals("" + server.part(Lives.class).space(owners[3].spaceId).liveId, play.getStringExtra("LiveId"));
		} finally {
			// Runs even on failure, so these twelve lives do not leak into the next test's list.
			for (User u : owners) server.part(Lives.class).setLive(u.spaceId, false, null);
		}
	}

	@Test
	public void followIconSendsAddFocusAndHidesButNotOnOwnLive() throws Exception {
		User me = newUser("Fay"), other = newUser("Gus");
		goLive(me, "mine");
		goLive(other, "yours");
		login(me);
		try {
			HomeActivity h = home();
			GridView grid = h.findViewById(R.id.activityhome_livegrid);
			// The two tiles have no fixed order, so the index of each live is found by its title.
			int mine = title(grid, 0).equals("mine") ? 0 : 1, yours = 1 - mine;
			// The icon on one's own live must send nothing: afterwards only one follow is recorded
			// and this icon stays visible.
			grid.getAdapter().getView(mine, null, grid).findViewById(R.id.liveList_focus).performClick();
			grid.getAdapter().getView(yours, null, grid).findViewById(R.id.liveList_focus).performClick();
			// The follow reply hides the other live's icon.
			waitFor(() -> grid.getAdapter().getView(yours, null, grid).findViewById(R.id.liveList_focus).getVisibility() == View.GONE);
			assertEquals(1, accounts().focusOf(me.id).size());
			assertTrue(accounts().follows(me.id, other.id));
			assertEquals(View.VISIBLE, grid.getAdapter().getView(mine, null, grid).findViewById(R.id.liveList_focus).getVisibility());

			// the reply comes after the list was emptied for a reload
			LiveInfo live = h.liveInfos.get(yours);
			grid.getAdapter().getView(yours, null, grid).findViewById(R.id.liveList_focus).performClick();
			h.liveInfos.clear();
			// A second click on a followed live unfollows it, turning isFocus back to "false" and
			// removing the follow on the server.
			waitFor(() -> "false".equals(live.getIsFocus()));
			assertFalse(accounts().follows(me.id, other.id));
		} finally {
			server.part(Lives.class).setLive(me.spaceId, false, null);
			server.part(Lives.class).setLive(other.spaceId, false, null);
		}
	}

	@Test
	public void homeSurvivesBadRepliesAndFailures() throws Exception {
		// One live with a non-zero time, reported as page 1 of 2.
		String page1 = "<Root><DataInfo><LiveId>7</LiveId><LiveTitle>one</LiveTitle><LiveTime>00:12:30</LiveTime><SpaceId>3</SpaceId>"
				+ "<currentPage>1</currentPage><pageCount>2</pageCount></DataInfo></Root>";
		try {
			AtomicInteger hits = new AtomicInteger();
			// Counts every GetLiveList request and answers it with text that is not XML.
			server.on("PowerClient.aspx", "GetLiveList", r -> hits.incrementAndGet() > 0 ? "not xml" : "");
			HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// This click starts a second load, so the wait below expects two requests and then an
			// empty-list view.
			h.findViewById(R.id.activityhome_live).performClick();
			GridView grid = h.findViewById(R.id.activityhome_livegrid);
			waitFor(() -> hits.get() == 2 && grid.getAdapter() != null);
			assertEquals(View.VISIBLE, h.findViewById(R.id.activityhome_livegrid_Empty).getVisibility());
			// From here page 1 parses to one live, and every later page is unreadable.
			server.on("PowerClient.aspx", "GetLiveList", r -> r.get("PageNo").equals("1") ? page1 : "not xml");
			PullToRefreshScrollView ptr = h.findViewById(R.id.activityhome_scrollview);
			pull(ptr, 300);
			waitFor(() -> grid.getAdapter().getCount() == 1 && !ptr.isRefreshing());
			// A non-zero time such as 00:12:30 is shown, unlike a live that is on now.
			assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.liveList_liveTime).getVisibility());
			pull(ptr, -300);
			waitFor(() -> !ptr.isRefreshing());
			// The unreadable second page leaves the loaded row in place.
			assertEquals(1, grid.getAdapter().getCount());
			// The handler throws, so the request itself fails.
			server.on("PowerClient.aspx", "GetLiveList", r -> {
				throw new IllegalStateException("down");
			});
			// The refresh must still end after a failed request.
			pullToItsEnd(ptr);
		} finally {
			// The server is stopped and started again whether the test passes or fails, so the
			// GetLiveList handlers set here end with this test.
			stopServer();
			startServer();
		}
	}

	@Test
	public void liveListReadsAnIndentedReplyWithAnEmptyPagingElement() {
		// Whitespace between elements and an empty currentPage element must not stop the parser
		// from reading LiveId and pageCount.
		ArrayList<LiveInfo> list = LiveListHandler.GetLiveListForXml("<Root>\n  <DataInfo>\n    <LiveId>7</LiveId>\n"
				+ "    <currentPage/>\n    <pageCount>2</pageCount>\n  </DataInfo>\n</Root>");
		assertEquals(1, list.size());
		assertEquals("7", list.get(0).getLiveId());
		assertEquals(2, (int) list.get(0).getPageCount());
	}
}
