/*
 * Robolectric tests for the account screens: the user centre in two layouts, the follow and fan
 * lists, an anchor's profile, the viewer card opened from a live room, the messages screen and the
 * parser for the account XML reply. Most tests log a user in, shape the account and recording data
 * through accounts() and server.part(...), build the activity, then wait for the replies to reach
 * the views. Only then do they click rows and check the started intents or what the server now
 * stores, so each test checks both the screen and the server side.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;
import tv.drarazo.LiveStores.UI.ProductGridLayout;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.User;

public class UserCentreTest extends AppTest {
	@Test
	public void userCentreShowsAccountAndOpensItsRows() throws Exception {
		// The fan follows this user and nobody is followed, so the fans count must read "1" and
		// the attention count "0". The balance of 12.5 comes back as the wallet text "余额12.5元",
		// which is the last value the test waits on.
		User me = login("我");
		me.amount = 12.5;
		me.receive = 3;
		User fan = newUser("粉丝");
		accounts().setFollow(fan.id, me.id, true);
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The views are filled by an asynchronous reply, so every assertion on them waits until
		// the wallet text has changed first.
		waitFor(() -> text(a, R.id.ll_user_wallettxt).equals("余额12.5元"));
		assertEquals("我", text(a, R.id.userName));
		assertEquals("1", text(a, R.id.ll_user_fanstxt));
		assertEquals("0", text(a, R.id.ll_user_attentiontxt));
		assertEquals("3元", text(a, R.id.ll_user_receivetxt));
		a.findViewById(R.id.ll_user_check).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is read
		// before the next click; otherwise a later check would see an earlier screen.
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(UserOrderListActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("2", order.getStringExtra("Id"));
		a.findViewById(R.id.ll_user_message).performClick();
		assertEquals(UserMessageActivity.class.getName(), started(a));
		a.findViewById(R.id.ll_user_setting).performClick();
		assertEquals("0", shadowOf(a).getNextStartedActivity().getStringExtra("VodPrivacy"));
		a.findViewById(R.id.ll_user_fans).performClick();
		assertEquals(UserFansActivity.class.getName(), started(a));
	}

	@Test
	public void userCentreClosesItsDialogWhenTheAccountDoesNotLoad() throws Exception {
		// Replacing the session key makes the account request fail, and the test checks the
		// failure path rather than the filled screen.
		login("旧会话");
		GlobalData.getUserInfo().setSessionKey("expired");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The latest dialog is taken right after setup, while it is still the loading dialog that
		// the activity opened; it must be a CustomDialog and must close even though no account
		// arrives.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof CustomDialog);
		waitFor(() -> !loading.isShowing());
		assertEquals("", text(a, R.id.userName));
	}

	@Test
	public void otherUserCentreShowsTheSameAccount() throws Exception {
		User me = login("新版");
		// Here the logged-in user follows someone, so the Focus count becomes "1"; that change is
		// the sign that the account reply has been applied.
		accounts().setFollow(me.id, newUser("主播").id, true);
		UserCenterActivityNew a = Robolectric.buildActivity(UserCenterActivityNew.class).setup().get();
		waitFor(() -> text(a, R.id.activityUserCenter_Focus).equals("1"));
		assertEquals("新版", text(a, R.id.activityUserCenter_UserName));
		a.findViewById(R.id.ll_subNum_attention).performClick();
		assertEquals(UserAttentionActivity.class.getName(), started(a));
	}

	@Test
	public void followsListPagesOpensAProfileAndUnfollows() throws Exception {
		User me = login("关注者");
		// Eleven followed users make two pages: the first load shows 10 rows while the title
		// already counts all 11.
		for (int i = 0; i < 11; i++) {
			User followed = newUser("被关注" + i);
			followed.sex = "男";
			accounts().setFollow(me.id, followed.id, true);
		}
		UserAttentionActivity a = Robolectric.buildActivity(UserAttentionActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userfocus_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("我的关注(11)", text(a, R.id.txt_title));
		View pull = a.findViewById(R.id.userfocus_scrollview);
		// A drag from y=600 up to y=100 on the scroll view pulls its end and loads the next page,
		// taking the adapter from 10 rows to 11.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 100, 0));
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Passing null as the convert view builds a fresh row, so its texts and button reflect the
		// adapter's current data.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("被关注0", text(row, R.id.uc_userfocus_username));
		list.performItemClick(row, 0, 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(AnchorInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent's userId is kept so the server can be checked after this same row is
		// unfollowed.
		int first = Integer.parseInt(profile.getStringExtra("userId"));
		row.findViewById(R.id.uc_userfocus_btnfocus).performClick();
		// Unfollowing asks first, so the click does nothing until confirm() accepts the dialog;
		// the title then drops from 11 to 10.
		confirm();
		waitFor(() -> text(a, R.id.txt_title).equals("我的关注(10)"));
		assertFalse(accounts().follows(me.id, first));
		assertEquals(10, list.getAdapter().getCount());
		// Right after the refresh pull starts, the ListView and its adapter must report the same
		// count; after that the reload brings the first page of 10 back.
		LoginHomeTest.pull(pull, 300);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> list.getAdapter().getCount() == 10);

		// a second row unfollowed right after the first: each takes its own user
		View one = list.getAdapter().getView(0, null, list), two = list.getAdapter().getView(1, null, list);
		String name = text(two, R.id.uc_userfocus_username);
		one.findViewById(R.id.uc_userfocus_btnfocus).performClick();
		confirm();
		// Idling the main looper lets the first unfollow's reply update the list before the second
		// button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		two.findViewById(R.id.uc_userfocus_btnfocus).performClick();
		confirm();
		waitFor(() -> text(a, R.id.txt_title).equals("我的关注(8)"));
		assertEquals(8, list.getAdapter().getCount());
		// None of the 8 remaining rows may show the second row's name, which proves the second
		// click removed its own user and not a neighbour that moved up into its place.
		for (int i = 0; i < 8; i++) assertFalse(name.equals(text(list.getAdapter().getView(i, null, list), R.id.uc_userfocus_username)));
		assertEquals(8, accounts().focusOf(me.id).size());
	}

	@Test
	public void fansListFollowsBackAndUnfollows() throws Exception {
		User me = login("主人");
		User fan = newUser("新粉丝");
		accounts().setFollow(fan.id, me.id, true);
		UserFansActivity a = Robolectric.buildActivity(UserFansActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userfans_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("我的粉丝(1)", text(a, R.id.txt_title));
		Button follow = list.getAdapter().getView(0, null, list).findViewById(R.id.uc_userfans_btnfocus);
		// A fan the user does not follow yet shows the follow label (with its inner spaces).
		// Following takes no confirm, while unfollowing below does.
		assertEquals("关   注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> accounts().follows(me.id, fan.id));
		// The row is rebuilt after idling, so the button label is read after the follow reply has
		// been handled on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		Button again = list.getAdapter().getView(0, null, list).findViewById(R.id.uc_userfans_btnfocus);
		assertEquals("取消关注", again.getText().toString());
		again.performClick();
		confirm();
		waitFor(() -> !accounts().follows(me.id, fan.id));
		View pull = a.findViewById(R.id.userfans_scrollview);
		// After the unfollow, a refresh pull must keep the ListView in step with the adapter and
		// reload the single fan.
		LoginHomeTest.pull(pull, 300);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void anchorProfileShowsRecordingsAndFollowsThenUnfollows() throws Exception {
		User me = login("观众");
		User anchor = newUser("主播甲");
		anchor.faceLevel = 3;
		// One recording, with live id 7, gives the profile grid exactly one item and sets the
		// live-video count to "1".
		server.part(Lives.class).addRecording(7, anchor.id, "第一场", "");
		AnchorInfoActivity a = open(AnchorInfoActivity.class, "userId", "" + anchor.id).get();
		GridView grid = a.findViewById(R.id.product_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("主播甲", text(a, R.id.tv_NickName));
		assertEquals("1", text(a, R.id.tv_liveVideoCount));
		// The same btnFocus button toggles: the first click follows, and after the reply the
		// second click unfollows, with no confirm step in between.
		a.findViewById(R.id.btnFocus).performClick();
		waitFor(() -> accounts().follows(me.id, anchor.id));
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnFocus).performClick();
		waitFor(() -> !accounts().follows(me.id, anchor.id));
		// The item click passes a null view, so the grid's listener must work from the position
		// alone; it starts the replay with lid "7" and the anchor's id as uid.
		grid.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveVideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("7", play.getStringExtra("lid"));
		assertEquals("" + anchor.id, play.getStringExtra("uid"));
	}

	@Test
	public void anchorRecordingPullsEndWhenTheyFail() throws Exception {
		login("观众乙");
		User anchor = newUser("主播乙");
		AnchorInfoActivity a = open(AnchorInfoActivity.class, "userId", "" + anchor.id).get();
		waitFor(() -> ((GridView) a.findViewById(R.id.product_grid)).getAdapter() != null);
		PullToRefreshScrollView ptr = a.findViewById(R.id.pull_refresh_scrollview);
		// ProductGridLayout pages the same reply on a grid of its own
		LinearLayout other = new LinearLayout(a);
		LayoutInflater.from(a).inflate(R.layout.uc_space_product, other);
		PullToRefreshScrollView otherPtr = other.findViewById(R.id.pull_refresh_scrollview);
		new ProductGridLayout(a).setCtrl(otherPtr, other.findViewById(R.id.product_grid), otherPtr.getRefreshableView());
		try {
			// The GetUserInfo handler throws, so the server fails that request. Both pulls must
			// first be refreshing and then leave that state instead of hanging.
			server.on("LiveInterface.aspx", "GetUserInfo", r -> {
				throw new IllegalStateException("down");
			});
			LoginHomeTest.pull(ptr, 300);
			LoginHomeTest.pull(otherPtr, 300);
			assertTrue(ptr.isRefreshing() && otherPtr.isRefreshing());
			waitFor(() -> !ptr.isRefreshing() && !otherPtr.isRefreshing());
		} finally {
			// The server is stopped and started again whether or not the waits pass, so the
			// throwing handler set above is not left in place.
			stopServer();
			startServer();
		}
	}

	@Test
	public void anchorProfileWithoutUserIdSaysSo() {
		login("无参");
		// With no userId extra, setup alone must show the parameter-error toast.
		Robolectric.buildActivity(AnchorInfoActivity.class).setup();
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the viewer card from a LiveAudienceInfo passed in the "AudienceInfo" extra. All
	 * fields are strings, including the follow flag "False", and the live number "5" is what the
	 * favourite field later shows.
	 */
	static PopupUserInfoActivity card(User u) {
		LiveAudienceInfo info = new LiveAudienceInfo();
		info.setAudienceId("" + u.id);
		info.setAudienceName(u.name);
		info.setAudienceLevel("2");
		info.setAudienceFaceLevel("4");
		info.setAudienceIsFocus("False");
		info.setAudienceFans("0");
		info.setAudienceFocus("0");
		info.setAudienceLiveNumber("5");
		Intent start = new Intent().putExtra("AudienceInfo", info);
		return Robolectric.buildActivity(PopupUserInfoActivity.class, start).setup().get();
	}

	@Test
	public void viewerCardFollowsAndHasNoMessagesYet() throws Exception {
		User me = login("看客");
		User other = newUser("邻座");
		PopupUserInfoActivity a = card(other);
		assertEquals("邻座", text(a, R.id.activity_popupuserinfo_username));
		// With no signature set, the card falls back to its default text.
		assertEquals("这个家伙很懒,什么都没留下..", text(a, R.id.activity_popupuserinfo_userSignature));
		assertEquals("5", text(a, R.id.activity_popupuserinfo_userFavorite));
		a.findViewById(R.id.activity_popupuserinfo_add).performClick();
		waitFor(() -> accounts().follows(me.id, other.id));
		a.findViewById(R.id.activity_popupuserinfo_msg).performClick();
		assertEquals("私信功能暂未开发,敬请期待", ShadowToast.getTextOfLatestToast());
		// Finishing the card leaves a result code of 1.
		a.finish();
		assertEquals(1, shadowOf(a).getResultCode());
	}

	@Test
	public void viewerCardRefusesToFollowOneself() throws Exception {
		User me = login("自己");
		// Following oneself must be refused with a toast before any request is made.
		card(me).findViewById(R.id.activity_popupuserinfo_add).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		// The sleep and the idle give any stray request time to reach the server and be handled,
		// so an empty follow list really means no follow was sent.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(accounts().focusOf(me.id).isEmpty());
	}

	@Test
	public void messagesOpenAndGoBack() {
		UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		// The back row finishes the messages screen; no login is needed for it.
		a.findViewById(R.id.ll_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void accountReplyWithAnEmptySignatureKeepsItEmpty() {
		// An empty UserSignature element is parsed to null rather than to an empty string, while
		// the other fields keep their text.
		UserCenterInfo info = UserCenterInfoHandler.UserCenterInfoForXml("<Root>\n  <DataInfo>\n    <UserName>ann</UserName>\n"
				+ "    <UserSignature></UserSignature>\n    <UserLevel>3</UserLevel>\n  </DataInfo>\n</Root>");
		assertEquals("ann", info.getUserName());
		assertNull(info.getUserSignature());
		assertEquals("3", info.getUserLevel());
	}
}
