/*
 * Robolectric tests for watching: the live room in its new and older layouts, red packets, the
 * user's own recordings list, both replay players and LiveAutoPollUtil. The helpers at the top act
 * as the broadcaster would. live() sends a raw GET to the local Channel.aspx endpoint, goLive
 * creates a channel and reads its live id from the reply, openRoom opens a room and waits for its
 * space info, and recording() adds a recording backed by a served file. The tests then tap views,
 * change the server's audience lists while holding the server's lock, and wait until the screens
 * catch up.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import android.widget.SeekBar;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.Util.LiveAutoPollUtil;
import tv.drarazo.LiveStores.server.Channels;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.Recording;
import tv.drarazo.LiveStores.server.User;

public class WatchTest extends AppTest {
	/** A request to the live server, as the broadcaster sends it. */
	static String live(String query) throws Exception {
		// The whole reply body is read and decoded as UTF-8 text.
		try (InputStream in = new URL("http://127.0.0.1:18080/Live/Channel.aspx?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The anchor starts a live channel; returns its live id. */
	static int goLive(User anchor) throws Exception {
		String answer = live("action=CreateChannel&spaceId=" + anchor.spaceId + "&sessionKey=" + accounts().newSession(anchor));
		return Integer.parseInt(answer.replaceAll(".*/(\\d+)</Description>.*", "$1"));
	}

	/** The anchor's live room as the viewer opens it from a home tile, once the space info has come. */
	static ActivityController<LivePlayActivityNew> openRoom(User anchor, int liveId) throws InterruptedException {
		ActivityController<LivePlayActivityNew> c = open(LivePlayActivityNew.class, "Id", "" + anchor.spaceId, "LiveId", "" + liveId);
		// The send label reads "送出0元" only once the space info has been shown, so a returned room
		// is ready to be tapped.
		waitFor(() -> text(c.get(), R.id.liveplay_send).equals("送出0元"));
		return c;
	}

	/** A recording of the user with a file of its own (its replay URL). */
	static Recording recording(User u, int liveId) throws Exception {
		Recording r = server.part(Lives.class).addRecording(liveId, u.id, "回放", "");
		// The 50000 zero bytes give the replay URL a real file to serve; they are not playable
		// video content.
		r.file = server.newFile("r.flv");
		try (FileOutputStream out = new FileOutputStream(r.file)) {
			out.write(new byte[50000]);
		}
		r.url = server.fileUrl(r.file);
		return r;
	}

	@Test
	public void liveRoomPlaysChatsLikesShowsTheAnchorAndCloses() throws Exception {
		User anchor = login("主播");
		int liveId = goLive(anchor);
		// The second login becomes the current user, so the room is opened as the viewer, while
		// the anchor's channel was created with its own session.
		User viewer = login("观众");
		ActivityController<LivePlayActivityNew> c = openRoom(anchor, liveId);
		LivePlayActivityNew a = c.get();
		assertEquals("收到0元", text(a, R.id.liveplay_receive));
		waitFor(() -> a.findViewById(R.id.liveplay_layoutprogress).getVisibility() == View.GONE);
		waitFor(() -> text(a, R.id.tv_vierwer_count).equals("1"));
		assertTrue(server.part(Lives.class).space(anchor.spaceId).audience.contains(viewer.id));

		a.findViewById(R.id.iv_btn_chatinfo).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bar_chatInput).getVisibility());
		// The typed text has spaces at both ends, and the chat line shows it trimmed, as "观众:你好".
		type(a, R.id.etChatMessage, " 你好 ");
		a.findViewById(R.id.btnChatSend).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_bar_chatInput).getVisibility());
		ListView chat = a.findViewById(R.id.ll_chatList);
		assertEquals(1, chat.getCount());
		assertEquals("观众:你好", chatLine(chat, 0));
		// Two taps on the like button add only one chat line, taking the chat from 1 line to 2.
		a.findViewById(R.id.iv_btn_qiehuan).performClick();
		a.findViewById(R.id.iv_btn_qiehuan).performClick();
		assertEquals(2, chat.getCount());
		assertEquals("观众:送给主播一个♥", chatLine(chat, 1));

		// A message spoken on the server side must reach the viewer's chat without any tap, as the
		// third line.
		server.part(Channels.class).say(anchor.spaceId, anchor, "欢迎");
		waitFor(() -> chat.getCount() == 3);
		assertEquals("主播:欢迎", chatLine(chat, 2));

		a.findViewById(R.id.rl_vierwer_userhead).performClick();
		// The profile card starts asynchronously after the tap on the viewer's head, so the test
		// waits for an intent before reading it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(PopupUserInfoActivity.class.getName(), card.getComponent().getClassName());

		a.findViewById(R.id.iv_btn_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.uc_share_qq).performClick();
		// Sharing to QQ fails in the test environment; the popup must show the failure toast and
		// close itself.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());

		// The audience is changed while holding the server's lock. The room must then show a count
		// of "0" and an empty audience grid.
		synchronized (server) {
			server.part(Lives.class).space(anchor.spaceId).audience.remove(viewer.id);
		}
		waitFor(() -> text(a, R.id.tv_vierwer_count).equals("0"));
		assertEquals(0, ((GridView) a.findViewById(R.id.liveplay_audienceGrid)).getAdapter().getCount());

		a.findViewById(R.id.iv_btn_close).performClick();
		waitFor(a::isFinishing);
		assertFalse(server.part(Lives.class).space(anchor.spaceId).audience.contains(viewer.id));
		c.pause().stop().destroy();
	}

	@Test
	public void liveRoomOpensTheFinishScreenWhenTheLiveEnds() throws Exception {
		User anchor = login("主播");
		int liveId = goLive(anchor);
		login("观众");
		ActivityController<LivePlayActivityNew> c = openRoom(anchor, liveId);
		waitFor(() -> c.get().findViewById(R.id.liveplay_layoutprogress).getVisibility() == View.GONE);
		// A hierarchy listener counts every heart view added to the animation layout, since the
		// hearts are removed again before they could be counted afterwards.
		ViewGroup hearts = c.get().findViewById(R.id.actionAnimation_Layout);
		int[] added = { 0 };
		hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) { added[0]++; }
			public void onChildViewRemoved(View parent, View child) {}
		});
		c.get().findViewById(R.id.iv_btn_qiehuan).performClick();
		// The real sleep lets background work run. Then 6 seconds of looper time finish the
		// animations: at least two views must have been added and none may remain.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(added[0] >= 2);
		assertEquals(0, hearts.getChildCount());
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
		// Stopping the live from the broadcaster's side must make the room start the finish screen
		// with the anchor's id and name, and finish itself.
		live("action=StopLive&channelId=" + liveId + "&sessionKey=" + accounts().newSession(anchor));
		waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent end = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(LivePlayFinishActivity.class.getName(), end.getComponent().getClassName());
		assertEquals("" + anchor.id, end.getStringExtra("userId"));
		assertEquals("主播", end.getStringExtra("userName"));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void roomWithoutPlayUrlSaysSo() throws Exception {
		User anchor = login("主播");
		login("观众");
		// A live id of "0" leaves the room without a play URL: it shows the "no live" toast and
		// hides the progress layout.
		ActivityController<LivePlayActivityNew> c = open(LivePlayActivityNew.class, "Id", "" + anchor.spaceId, "LiveId", "0");
		waitFor(() -> "该房间没有直播".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, c.get().findViewById(R.id.liveplay_layoutprogress).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void redPacketMovesTheAmountFromTheViewerToTheAnchor() throws Exception {
		User anchor = login("主播");
		int liveId = goLive(anchor);
		User viewer = login("观众");
		// Worked example: with a balance of 10, the item at position 1 sends 6.6, leaving 3.4. The
		// viewer's sent total, the anchor's received total and the anchor's balance each become
		// 6.6.
		viewer.amount = 10;
		ActivityController<LivePlayActivityNew> c = openRoom(anchor, liveId);
		c.get().findViewById(R.id.iv_btn_hongbao).performClick();
		// While the red-packet popup is open the control bar is hidden; it must come back once the
		// send closes the popup.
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
		int liveId = goLive(anchor);
		User viewer = login("观众");
		// With a balance of 1, pressing send must refuse with the low-balance toast. After a sleep
		// and an idle, neither balance may have moved.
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
		// Eleven recordings: live 100, eight untitled ones (110 to 117), then 101 and 102. The
		// list shows the newest first, so row 0 is live 102.
		lives.addRecording(100, me.id, "最早", "");
		for (int i = 0; i < 8; i++) lives.addRecording(110 + i, me.id, "", "");
		lives.addRecording(101, me.id, "第一场", "");
		Recording second = lives.addRecording(102, me.id, "直播", "");
		ActivityController<LiveVideoActivity> c = open(LiveVideoActivity.class);
		LiveVideoActivity a = c.get();
		GridView grid = a.findViewById(R.id.activity_livevideo_ListView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		View pull = a.findViewById(R.id.activityLiveVideos_scrollview);
		// A drag upward on the scroll view loads the second page, taking the grid from 10 items to
		// 11, and the title then counts 11.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(() -> grid.getAdapter().getCount() == 11);
		assertEquals("我的直播(11)", text(a, R.id.tv_title));
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("我的直播", text(item, R.id.uc_livevideolist_LiveTitle));
		// The delete button stays hidden until a long press switches the rows into delete mode.
		assertEquals(View.GONE, item.findViewById(R.id.uc_livevideolist_delete).getVisibility());

		grid.performItemClick(null, 0, 0);
		Intent replay = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveVideoPlayActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals("102", replay.getStringExtra("lid"));
		assertEquals("" + me.id, replay.getStringExtra("uid"));

		// The long-press listener is called directly with a null view, so it must work from the
		// position alone.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		item = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, item.findViewById(R.id.uc_livevideolist_delete).getVisibility());
		item.findViewById(R.id.uc_livevideolist_delete).performClick();
		confirm();
		waitFor(() -> grid.getAdapter().getCount() == 10);
		// After the confirmed delete, recording 102 is gone on the server and live 101's title
		// moves up to row 0.
		assertNull(lives.recording(second.id));
		assertEquals("第一场", text(grid.getAdapter().getView(0, null, grid), R.id.uc_livevideolist_LiveTitle));

		// A drag downward refreshes: the grid is emptied at once and then refilled with the first
		// page of 10.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 500, 0));
		assertEquals(0, grid.getCount());
		waitFor(() -> grid.getCount() == 10);

		// the next row's delete asked while the first delete's reply comes: that row's recording goes
		String two = a.liveVideoInfos.get(1).getClipId(), three = a.liveVideoInfos.get(2).getClipId();
		View next = grid.getAdapter().getView(1, null, grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.uc_livevideolist_delete).performClick();
		confirm();
		// The second row's delete is pressed before the first delete's reply has been handled,
		// using a row view built earlier. Its own confirm comes only after the count reaches 9.
		next.findViewById(R.id.uc_livevideolist_delete).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 9);
		confirm();
		waitFor(() -> lives.recording(Integer.parseInt(two)) == null && grid.getAdapter().getCount() == 8);
		// After both deletes, the recording that was third moves up to the front, which shows the
		// second delete removed the right row.
		assertEquals(three, a.liveVideoInfos.get(0).getClipId());
	}

	@Test
	public void replayPlaysToTheEndAndSharesOnlyWithALiveId() throws Exception {
		User me = login("我");
		recording(me, 201);
		// Recording 201 has a served file, so the replay plays through, finishes the activity and
		// leaves the "played to the end" toast with the loading view hidden.
		ActivityController<LiveVideoPlayActivity> c = open(LiveVideoPlayActivity.class, "lid", "201", "uid", "" + me.id);
		waitFor(c.get()::isFinishing);
		assertEquals(View.GONE, c.get().findViewById(R.id.activityLiveVideoPlay_loading).getVisibility());
		assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();

		// Live 999 has no recording, but sharing still opens the popup; WeChat is not installed in
		// the test, so choosing it only shows a toast.
		c = open(LiveVideoPlayActivity.class, "lid", "999", "uid", "" + me.id);
		c.get().findViewById(R.id.iv_btn_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.playpopup_webchatfriend).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		pop.getContentView().findViewById(R.id.playpopup_close).performClick();
		assertFalse(pop.isShowing());
		c.pause().stop().destroy();

		// A live id of "0" makes sharing refuse with the parameter-error toast instead of opening
		// the popup.
		c = open(LiveVideoPlayActivity.class, "lid", "0", "uid", "" + me.id);
		c.get().findViewById(R.id.iv_btn_share).performClick();
		assertEquals("参数错误无法分享", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	@Test
	public void olderLiveRoomPlaysWithLibVlcAndChatsThroughThePoll() throws Exception {
		User anchor = login("主播");
		int liveId = goLive(anchor);
		login("观众");
		ActivityController<LivePlayActivity> c = open(LivePlayActivity.class, "Id", "" + anchor.spaceId, "LiveId", "" + liveId);
		LivePlayActivity a = c.get();
		waitFor(() -> a.findViewById(R.id.liveplay_layoutprogress).getVisibility() == View.GONE);
		waitFor(() -> text(a, R.id.tv_vierwer_count).equals("1"));

		a.findViewById(R.id.iv_btn_chatinfo).performClick();
		type(a, R.id.etChatMessage, "你好");
		a.findViewById(R.id.btnChatSend).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_bar_chatInput).getVisibility());
		// In the older room the chat ListView sits two levels down, as the first child of the
		// first child of ll_chatList_sub.
		android.view.ViewGroup list = a.findViewById(R.id.ll_chatList_sub);
		waitFor(() -> ((ListView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getAdapter().getCount() == 1);
		ListView chat = (ListView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertEquals("观众:你好", chatLine(chat, 0));
		// After 1.5 seconds of real time and an idle, the polled chat must still hold one line, so
		// the poll does not add the sent message a second time.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, chat.getAdapter().getCount());

		a.findViewById(R.id.iv_btn_share).performClick();
		// Sharing starts a chooser, and the share intent is the chooser's EXTRA_INTENT; its text
		// must end with the live id in the Share/?c= link.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Share/?c=" + liveId + "&a=no"));
		// The room returns false for the volume-up key, so the key is not consumed by the
		// activity.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		GridView viewers = a.findViewById(R.id.liveplay_audienceGrid);
		assertEquals(1, viewers.getAdapter().getCount());
		synchronized (server) {
			server.part(Lives.class).space(anchor.spaceId).audience.clear();
		}
		waitFor(() -> text(a, R.id.tv_vierwer_count).equals("0"));
		// The audience grid is checked with a longer wait of 3000 passed to waitFor, after the
		// viewer count has already dropped to "0".
		waitFor(() -> viewers.getAdapter().getCount() == 0, 3000);
		a.findViewById(R.id.iv_btn_close).performClick();
		waitFor(a::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void olderRoomOfAnEndedLiveSharesThatLive() throws Exception {
		User anchor = login("主播");
		// Live 401 has only a recording and no running channel, so the room shows the "no live"
		// toast, yet its share link still names live 401.
		server.part(Lives.class).addRecording(401, anchor.id, "回放", "");
		login("观众");
		ActivityController<LivePlayActivity> c = open(LivePlayActivity.class, "Id", "" + anchor.spaceId, "LiveId", "401");
		waitFor(() -> "该房间没有直播".equals(ShadowToast.getTextOfLatestToast()));
		c.get().findViewById(R.id.iv_btn_share).performClick();
		Intent share = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Share/?c=401&a=no"));
		c.pause().stop().destroy();
	}

	@Test
	public void roomTapsBeforeTheSpaceInfoDoNothing() throws Exception {
		login("观众");
		// Space 99999 has no space info, so in both room layouts taps made before any info arrives
		// must do nothing.
		ActivityController<LivePlayActivity> old = open(LivePlayActivity.class, "Id", "99999", "LiveId", "0");
		old.get().findViewById(R.id.iv_vierwer_userhead).performClick();
		assertNull(shadowOf(old.get()).getNextStartedActivity());
		old.pause().stop().destroy();

		ActivityController<LivePlayActivityNew> c = open(LivePlayActivityNew.class, "Id", "99999", "LiveId", "0");
		LivePlayActivityNew a = c.get();
		a.findViewById(R.id.iv_btn_qiehuan).performClick();
		a.findViewById(R.id.iv_btn_hongbao).performClick();
		// The red-packet tap does nothing here, so the control bar stays visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tl_control).getVisibility());
		a.findViewById(R.id.iv_btn_chatinfo).performClick();
		type(a, R.id.etChatMessage, "你好");
		a.findViewById(R.id.btnChatSend).performClick();
		// The chat send is refused: no line is added and the typed text stays in the input. The
		// share buttons are pressed below only to show that they do not fail.
		assertEquals(0, ((ListView) a.findViewById(R.id.ll_chatList)).getCount());
		assertEquals("你好", text(a, R.id.etChatMessage));
		a.findViewById(R.id.iv_btn_share).performClick();
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.uc_share_qq).performClick();
		share.findViewById(R.id.uc_share_wx).performClick();
		c.pause().stop().destroy();
	}

	@Test
	public void olderReplayPlaysPausesSeeksAndEnds() throws Exception {
		User me = login("我");
		Recording r = recording(me, 301);
		// The media info gives the file a duration of 125000 ms, which becomes the seek bar's
		// maximum once the player is prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.url), new ShadowMediaPlayer.MediaInfo(125000, 0));
		ActivityController<LiveVideoPlaySysActivity> c = open(LiveVideoPlaySysActivity.class, "uid", "" + me.id, "lid", "301");
		LiveVideoPlaySysActivity a = c.get();
		SeekBar seek = a.findViewById(R.id.videoinfo_seekbar);
		waitFor(() -> seek.getMax() == 125000);
		assertEquals(View.GONE, a.findViewById(R.id.videoinfo_layout_progress).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(text(a, R.id.videoinfo_videotime).startsWith("00:00"));

		// The play button pauses: the time text read after 200 ms must not change over three more
		// seconds. The second press below resumes.
		a.findViewById(R.id.videoinfo_playbtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		String paused = text(a, R.id.videoinfo_videotime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(paused, text(a, R.id.videoinfo_videotime));
		a.findViewById(R.id.videoinfo_playbtn).performClick();
		// A user seek to 60000 ms shows "01:00/02:05", since 60000 ms is 1:00 and 125000 ms is
		// 2:05.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("01:00/02:05", text(a, R.id.videoinfo_videotime));

		// Each tap on the surface toggles the play controls, hiding them and then showing them
		// again.
		a.findViewById(R.id.videoinfo_surface).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.videoinfo_layout_playcontrol).getVisibility());
		a.findViewById(R.id.videoinfo_surface).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.videoinfo_layout_playcontrol).getVisibility());
		// From 60 seconds, 70 more seconds pass the 125-second end. The play image then shows, the
		// controls hide and the seek bar returns to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertEquals(View.VISIBLE, a.findViewById(R.id.videoinfo_playimage).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.videoinfo_layout_playcontrol).getVisibility());
		assertEquals(0, seek.getProgress());
		a.findViewById(R.id.videoinfo_back).performClick();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void pollWithoutALiveInfoStillAsksTheServer() throws Exception {
		List<Integer> replies = new ArrayList<>();
		// The poll is given a main-looper handler and a null live info; it must still send a reply
		// message, and the first one has what = 1.
		LiveAutoPollUtil poll = new LiveAutoPollUtil(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				replies.add(m.what);
			}
		}, null);
		poll.startThread();
		try {
			waitFor(() -> !replies.isEmpty());
		} finally {
			// The poll thread is stopped in finally, so it ends even when no reply arrives in
			// time.
			poll.stopThread();
		}
		assertEquals(1, (int) replies.get(0));
	}

	@Test
	public void olderReplayIgnoresThePauseButtonWithoutAPlayerAndMakesNoneOnceLeft() throws Exception {
		User me = login("我");
		ActivityController<LiveVideoPlaySysActivity> c = open(LiveVideoPlaySysActivity.class, "uid", "" + me.id, "lid", "999");
		// Live 999 has no recording and so no player; pressing the play button must simply do
		// nothing.
		c.get().findViewById(R.id.videoinfo_playbtn).performClick();
		c.pause().stop().destroy();

		Recording r = recording(me, 302);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.url), new ShadowMediaPlayer.MediaInfo(125000, 0));
		c = open(LiveVideoPlaySysActivity.class, "uid", "" + me.id, "lid", "302");
		LiveVideoPlaySysActivity a = c.get();
		SeekBar seek = a.findViewById(R.id.videoinfo_seekbar);
		waitFor(() -> seek.getMax() == 125000);
		// EMULATE makes calls in a wrong player state behave as the platform player does instead
		// of throwing. The surface-destroyed callbacks are fired by hand before the button is
		// pressed.
		shadowOf(a.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		SurfaceView surface = a.findViewById(R.id.videoinfo_surface);
		for (SurfaceHolder.Callback k : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) k.surfaceDestroyed(surface.getHolder());
		a.findViewById(R.id.videoinfo_playbtn).performClick();
		c.pause().stop().destroy();

		synchronized (server) {
			// The activity is opened and finished while the server's lock is held. Once the
			// progress view hides, the player must still be null, so no player is made for a
			// screen that has been left.
			c = open(LiveVideoPlaySysActivity.class, "uid", "" + me.id, "lid", "302");
			c.get().finish();
		}
		View progress = c.get().findViewById(R.id.videoinfo_layout_progress);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertNull(c.get().player);
		c.pause().stop().destroy();
	}
}
