package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.server.Accounts;
import tv.drarazo.LiveStores.server.BackendServer;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.Recording;
import tv.drarazo.LiveStores.server.User;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	static BackendServer server;
	static int users;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(18080);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new user, logged in on the app's side. */
	static User login(String name) {
		Accounts accounts = server.part(Accounts.class);
		User u = accounts.addUser("watch" + (++users), "pw", name);
		UserInfo info = GlobalData.getUserInfo();
		info.setSessionKey(accounts.newSession(u));
		info.setUserId(String.valueOf(u.id));
		info.setUserName(u.name);
		return u;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static <T extends Activity> ActivityController<T> open(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup();
	}

	/** The anchor's live room as the viewer opens it from a home tile, once the space info has come. */
	static ActivityController<LivePlayActivityNew> openRoom(User anchor, int liveId) throws InterruptedException {
		ActivityController<LivePlayActivityNew> c = open(LivePlayActivityNew.class, "Id", "" + anchor.spaceId, "LiveId", "" + liveId);
		waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.liveplay_send).equals("送出0元"));
		return c;
	}

	static String chatLine(ListView chat, int i) {
		Map<?, ?> row = (Map<?, ?>) chat.getAdapter().getItem(i);
		return row.get("userName") + ":" + row.get("msg");
	}

	@Test
	public void liveRoomPlaysChatsLikesShowsTheAnchorAndCloses() throws Exception {
		User anchor = login("主播");
		int liveId = server.part(Lives.class).setLive(anchor.spaceId, true, "开播");
		User viewer = login("观众");
		ActivityController<LivePlayActivityNew> c = openRoom(anchor, liveId);
		LivePlayActivityNew a = c.get();
		assertEquals("收到0元", text(a.getWindow().getDecorView(), R.id.liveplay_receive));
		waitFor(() -> a.findViewById(R.id.liveplay_layoutprogress).getVisibility() == View.GONE);
		waitFor(() -> server.part(Lives.class).space(anchor.spaceId).audience.contains(viewer.id));

		a.findViewById(R.id.iv_btn_chatinfo).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bar_chatInput).getVisibility());
		((EditText) a.findViewById(R.id.etChatMessage)).setText(" 你好 ");
		a.findViewById(R.id.btnChatSend).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_bar_chatInput).getVisibility());
		ListView chat = a.findViewById(R.id.ll_chatList);
		assertEquals("观众:你好", chatLine(chat, 0));
		a.findViewById(R.id.iv_btn_qiehuan).performClick();
		a.findViewById(R.id.iv_btn_qiehuan).performClick();
		assertEquals(2, chat.getAdapter().getCount());
		assertEquals("观众:送给主播一个♥", chatLine(chat, 1));

		a.findViewById(R.id.rl_vierwer_userhead).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(PopupUserInfoActivity.class.getName(), card.getComponent().getClassName());

		a.findViewById(R.id.iv_btn_close).performClick();
		waitFor(a::isFinishing);
		assertFalse(server.part(Lives.class).space(anchor.spaceId).audience.contains(viewer.id));
		c.pause().stop().destroy();
	}

	@Test
	public void roomWithoutPlayUrlSaysSo() throws Exception {
		User anchor = login("主播");
		login("观众");
		ActivityController<LivePlayActivityNew> c = open(LivePlayActivityNew.class, "Id", "" + anchor.spaceId, "LiveId", "0");
		waitFor(() -> "该房间没有直播".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, c.get().findViewById(R.id.liveplay_layoutprogress).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void redPacketMovesTheAmountFromTheViewerToTheAnchor() throws Exception {
		User anchor = login("主播");
		int liveId = server.part(Lives.class).setLive(anchor.spaceId, true, "开播");
		User viewer = login("观众");
		viewer.amount = 10;
		ActivityController<LivePlayActivityNew> c = openRoom(anchor, liveId);
		c.get().findViewById(R.id.iv_btn_hongbao).performClick();
		assertEquals(View.GONE, c.get().findViewById(R.id.tl_control).getVisibility());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		waitFor(() -> text(v, R.id.txtAmount).equals("10"));
		GridView gifts = v.findViewById(R.id.giftgrid);
		gifts.performItemClick(null, 1, 1);
		v.findViewById(R.id.btnSend).performClick();
		waitFor(() -> !pop.isShowing());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.tl_control).getVisibility());
		assertEquals(3.4, viewer.amount, 0.001);
		assertEquals(6.6, viewer.send, 0.001);
		assertEquals(6.6, anchor.receive, 0.001);
		assertEquals(6.6, anchor.amount, 0.001);
		c.pause().stop().destroy();
	}

	@Test
	public void redPacketOverTheBalanceIsRefused() throws Exception {
		User anchor = login("主播");
		int liveId = server.part(Lives.class).setLive(anchor.spaceId, true, "开播");
		User viewer = login("观众");
		viewer.amount = 1;
		ActivityController<LivePlayActivityNew> c = openRoom(anchor, liveId);
		c.get().findViewById(R.id.iv_btn_hongbao).performClick();
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(() -> text(v, R.id.txtAmount).equals("1"));
		v.findViewById(R.id.btnSend).performClick();
		assertEquals("您的余额不足,请充值之后再发红包吧.", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, viewer.amount, 0.001);
		assertEquals(0, anchor.receive, 0.001);
		c.pause().stop().destroy();
	}

	@Test
	public void myRecordingsOpenTheReplayAndDeleteAfterALongPress() throws Exception {
		User me = login("我");
		Lives lives = server.part(Lives.class);
		lives.addRecording(101, me.id, "第一场", "");
		Recording second = lives.addRecording(102, me.id, "直播", "");
		ActivityController<LiveVideoActivity> c = open(LiveVideoActivity.class);
		LiveVideoActivity a = c.get();
		GridView grid = a.findViewById(R.id.activity_livevideo_ListView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("我的直播", text(item, R.id.uc_livevideolist_LiveTitle));
		assertEquals(View.GONE, item.findViewById(R.id.uc_livevideolist_delete).getVisibility());

		grid.performItemClick(null, 0, 0);
		Intent replay = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveVideoPlayActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals("102", replay.getStringExtra("lid"));
		assertEquals("" + me.id, replay.getStringExtra("uid"));

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		item = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, item.findViewById(R.id.uc_livevideolist_delete).getVisibility());
		item.findViewById(R.id.uc_livevideolist_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertNull(lives.recording(second.id));
		assertEquals("第一场", text(grid.getAdapter().getView(0, null, grid), R.id.uc_livevideolist_LiveTitle));
	}

	@Test
	public void replayPlaysToTheEndAndSharesOnlyWithALiveId() throws Exception {
		User me = login("我");
		Recording r = server.part(Lives.class).addRecording(201, me.id, "回放", "");
		r.file = server.newFile("r.flv");
		try (FileOutputStream out = new FileOutputStream(r.file)) {
			out.write(new byte[50000]);
		}
		r.url = server.fileUrl(r.file);
		ActivityController<LiveVideoPlayActivity> c = open(LiveVideoPlayActivity.class, "lid", "201", "uid", "" + me.id);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.activityLiveVideoPlay_loading).getVisibility());
		waitFor(c.get()::isFinishing);
		assertEquals(View.GONE, c.get().findViewById(R.id.activityLiveVideoPlay_loading).getVisibility());
		assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();

		c = open(LiveVideoPlayActivity.class, "lid", "999", "uid", "" + me.id);
		c.get().findViewById(R.id.iv_btn_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.playpopup_webchatfriend).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		pop.getContentView().findViewById(R.id.playpopup_close).performClick();
		assertFalse(pop.isShowing());
		c.pause().stop().destroy();

		c = open(LiveVideoPlayActivity.class, "lid", "0", "uid", "" + me.id);
		c.get().findViewById(R.id.iv_btn_share).performClick();
		assertEquals("参数错误无法分享", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}
}
