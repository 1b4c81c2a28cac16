/*
 * Drives the two broadcaster screens, PowerLiveActivityNew and the all-in-one PowerLiveActivity,
 * plus the prepare, finished and product-picker pieces, against the backend's Lives, Channels and
 * Products parts. A @Before step gives Robolectric a back and a front camera, an AAC encoder and a
 * microphone, so the live pipeline can run in the JVM. Tests open a live through prepare and
 * broadcast, feed preview frames into the camera shadow, then read the channel's stored file back
 * with packets to count video and audio packets. stop ends a live through the close button and its
 * confirm dialog, and also waits for the statistics task.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.drarazo.LiveStores.Adapter.SpaceProductGridAdapter;
import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.NewPowerLive.LiveUpload;
import tv.drarazo.LiveStores.Protocol.Bean.BaseBean;
import tv.drarazo.LiveStores.UI.ChatRecordListLayout;
import tv.drarazo.LiveStores.UI.SpaceProductLayout;
import tv.drarazo.LiveStores.UI.TodayDiscountLayout;
import tv.drarazo.LiveStores.server.Channels;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.Products;
import tv.drarazo.LiveStores.server.Recording;
import tv.drarazo.LiveStores.server.Space;
import tv.drarazo.LiveStores.server.User;

public class BroadcastTest extends AppTest {
	@Before
	public void devices() {
		// Camera 0 faces back and camera 1 faces front; the switch checks read these ids through
		// getLastOpenedCameraId.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// the device's AAC encoder and microphone: a pass-through codec, a mic that gives a buffer of sound every 20 ms
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				// Each read blocks 20 ms; an interrupt returns 0 bytes read.
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				// Fills the whole request with a repeating non-zero pattern and reports all size
				// bytes as read, so each read is full.
				for (int i = 0; i < size; i++) b[off + i] = (byte) (i * 7);
				return size;
			}
		});
	}

	/** Prepare: title, start; returns the intent of the broadcast screen it opens. */
	static Intent prepare(String title) throws InterruptedException {
		LivePrepareActivity p = Robolectric.buildActivity(LivePrepareActivity.class).setup().get();
		type(p, R.id.activity_LivePrepareActivity_Title, title);
		p.findViewById(R.id.activity_LivePrepareActivity_Start).performClick();
		// A one-element array lets the lambda store the intent it finds, because a local captured
		// by a lambda must be effectively final.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The broadcast screen on that channel, with its camera focused (which starts the live). */
	static PowerLiveActivityNew broadcast(Intent i) throws InterruptedException {
		PowerLiveActivityNew a = Robolectric.buildActivity(PowerLiveActivityNew.class, i).setup().get();
		// Robolectric makes no real surface, so surfaceCreated is called by hand; it opens the
		// camera that the focus callback below needs.
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.live_surface_camera)).getHolder());
		Camera camera = camera(a);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		return a;
	}

	static Camera camera(PowerLiveActivityNew a) {
		// mCamera is private and changes when the camera is switched or the surface comes back, so
		// callers fetch it again each time.
		return ReflectionHelpers.getField(a, "mCamera");
	}

	/** The packets the ingest kept, as "V<length>" / "A<length>" (an audio packet must start with an ADTS header). */
	static String packets(Channels.Channel ch) {
		try {
			// Each record is a type byte, four skipped bytes and a four-byte length, 9 bytes of
			// header in all, then the payload; a V record of length 100 adds "V100 " to the
			// result.
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(ch.file.toPath()));
			StringBuilder s = new StringBuilder();
			while (b.remaining() >= 9) {
				char type = (char) b.get();
				b.getInt();
				int len = b.getInt();
				// A record whose payload is not fully written yet ends the scan instead of reading
				// past the end.
				if (len > b.remaining()) break;
				// An ADTS header starts with byte 0xFF; masking the next byte with 0xF6 keeps the
				// rest of the sync bits and the two layer bits, which together must read 0xF0.
				if (type == 'A' && ((b.get(b.position()) & 0xFF) != 0xFF || (b.get(b.position() + 1) & 0xF6) != 0xF0)) fail("no ADTS header");
				b.position(b.position() + len);
				s.append(type).append(len).append(' ');
			}
			return s.toString();
		} catch (IOException e) {
			// The IOException becomes an AssertionError, so callers inside waitFor lambdas need no
			// throws clause.
			throw new AssertionError(e);
		}
	}

	static void stop(PowerLiveActivityNew a) throws InterruptedException {
		a.findViewById(R.id.iv_btn_close).performClick();
		// The confirm button lives in the latest dialog's window, so it is found there rather than
		// in the activity.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.getWindow().findViewById(R.id.confirm_ok).performClick();
		waitFor(a::isFinishing);
		// Waiting for the statistics task started on stop keeps its server request inside this
		// test.
		AsyncTask<?, ?, ?> stats = ReflectionHelpers.getField(a, "mShowLiveDetailTask");
		waitFor(() -> stats.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void prepareCreatesTheChannelAndOpensTheBroadcastOnIt() throws Exception {
		User u = login("主播甲");
		// The spaces around the title must be trimmed before the title reaches the server.
		Intent i = prepare(" 新品 ");
		assertEquals(PowerLiveActivityNew.class.getName(), i.getComponent().getClassName());
		int liveId = server.part(Lives.class).space(u.spaceId).liveId;
		assertTrue(liveId > 0);
		assertEquals("新品", server.part(Lives.class).space(u.spaceId).liveTitle);
		// The broadcast intent carries the live id as channelId, plus the ingest address and the
		// port of the server's ingest.
		assertEquals(liveId, i.getIntExtra("channelId", 0));
		assertEquals("127.0.0.1", i.getStringExtra("ip"));
		assertEquals(server.part(Channels.class).ingestPort(), i.getIntExtra("port", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No broadcast screen runs here, so the live is ended on the server directly.
		server.part(Lives.class).setLive(u.spaceId, false, null);
	}

	@Test
	public void userWithoutSpaceIsToldAndNoChannelIsMade() throws Exception {
		login("无房间");
		// With space id 0, the start is refused with a toast at once, the spinner closes later,
		// and no screen is started.
		GlobalData.getUserInfo().setUserSpaceId(0);
		LivePrepareActivity p = Robolectric.buildActivity(LivePrepareActivity.class).setup().get();
		p.findViewById(R.id.activity_LivePrepareActivity_Start).performClick();
		assertEquals("未设置房间号", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void pipelineBytesReachTheIngest() throws Exception {
		User u = login("主播乙");
		PowerLiveActivityNew a = broadcast(prepare("推流"));
		int liveId = server.part(Lives.class).space(u.spaceId).liveId;
		Channels.Channel ch = server.part(Channels.class).channel(liveId);
		Camera camera = camera(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 preview frame is a full luma plane plus half as many chroma bytes, so width
		// times height times 3 over 2; a 640 by 480 preview would give 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		for (int k = 0; k < 3; k++) shadowOf(camera).invokePreviewCallback(frame);
		// Each packet adds a 9-byte header at the ingest, so three frames mean at least 3 times
		// (frame length plus 9) bytes there, while the app's own send count must exceed the raw
		// frame bytes.
		waitFor(() -> ch.bytes >= 3 * (frame.length + 9) && LiveUpload.getInstance().getSendBytes() > 3 * frame.length);
		waitFor(() -> text(a, R.id.tv_video_info).startsWith("上传速度:"));
		waitFor(() -> packets(ch).contains("A"));
		// Splitting on "V<frame length> " with limit -1 gives one more piece than there are
		// matches, so subtracting 1 counts whole-frame video packets, which must be exactly three.
		assertEquals(3, packets(ch).split("V" + frame.length + " ", -1).length - 1);
		a.findViewById(R.id.iv_btn_qiehuan).performClick();
		// The switch button must open camera 1, the front one, and a frame from it must become the
		// fourth video packet.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		shadowOf(camera(a)).invokePreviewCallback(frame);
		waitFor(() -> packets(ch).split("V" + frame.length + " ", -1).length - 1 == 4);
		// Home: the surface goes away and the camera with it; back: both come again and the frames go on
		SurfaceHolder holder = ((SurfaceView) a.findViewById(R.id.live_surface_camera)).getHolder();
		Camera front = camera(a);
		a.surfaceDestroyed(holder);
		// The front camera must be released when its surface goes, and a new one taken when the
		// surface returns; the fifth packet shows frames flow again.
		assertTrue(shadowOf(front).isReleased());
		a.surfaceCreated(holder);
		shadowOf(camera(a)).invokePreviewCallback(frame);
		waitFor(() -> packets(ch).split("V" + frame.length + " ", -1).length - 1 == 5);
		stop(a);
	}

	@Test
	public void chatGoesBothWaysWithoutEcho() throws Exception {
		User u = login("主播丙");
		User viewer = newUser("观众");
		PowerLiveActivityNew a = broadcast(prepare("聊天"));
		ListView chat = a.findViewById(R.id.ll_chatList);
		Channels channels = server.part(Channels.class);
		// The app must have joined the room before the server speaks in it, so membership is
		// awaited first.
		waitFor(() -> channels.inRoom(u.spaceId, u));
		channels.say(u.spaceId, viewer, "你好主播");
		waitFor(() -> chat.getAdapter().getCount() == 1);
		assertEquals("观众:你好主播", chatLine(chat, 0));

		a.findViewById(R.id.iv_btn_chatinfo).performClick();
		// The spaces are trimmed both in the local chat line and in the message the server stores.
		type(a, R.id.etChatMessage, " 欢迎 ");
		a.findViewById(R.id.btnChatSend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The anchor's own line shows after one idle, without waiting for the server.
		assertEquals("主播丙:欢迎", chatLine(chat, 1));
		waitFor(() -> channels.chats(u.spaceId).size() == 2);
		assertEquals("欢迎", channels.chats(u.spaceId).get(1).content);
		channels.say(u.spaceId, viewer, "再见");
		waitFor(() -> chat.getAdapter().getCount() >= 3);
		// The count must stop at 3: when the server relays the viewer's next message, the anchor's
		// own message does not come back a second time.
		assertEquals(3, chat.getAdapter().getCount());
		assertEquals("观众:再见", chatLine(chat, 2));
		// The chat library keeps its listener in a private static field, read by reflection; a
		// message with an empty MessageContent must be reported handled yet add no line.
		RongIMClient.OnReceiveMessageListener received = ReflectionHelpers.getStaticField(RongIMClient.class, "receiveListener");
		assertTrue(received.onReceived(new io.rong.imlib.model.Message("" + u.spaceId, new MessageContent() {}), 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a notification shows no line", 3, chat.getAdapter().getCount());
		stop(a);
	}

	@Test
	public void audienceShowsTheViewerTheServerHolds() throws Exception {
		User u = login("主播己");
		User viewer = newUser("看客");
		PowerLiveActivityNew a = broadcast(prepare("观众"));
		// Adding the viewer on the server is enough: the screen picks up the audience by itself,
		// so the test only waits.
		server.part(Lives.class).space(u.spaceId).audience.add(viewer.id);
		GridView grid = a.findViewById(R.id.liveplay_audienceGrid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("1", text(a, R.id.tv_vierwer_count));
		// Clicking a viewer opens PopupUserInfoActivity carrying that viewer as a serializable
		// LiveAudienceInfo.
		grid.performItemClick(grid, 0, 0);
		Intent popup = shadowOf(a).getNextStartedActivity();
		assertEquals(PopupUserInfoActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("看客", ((LiveAudienceInfo) popup.getSerializableExtra("AudienceInfo")).getAudienceName());
		server.part(Lives.class).space(u.spaceId).audience.remove(viewer.id);
		waitFor(() -> grid.getAdapter().getCount() == 0 && text(a, R.id.tv_vierwer_count).equals("0"));
		stop(a);
	}

	@Test
	public void shareWaitsForTheLiveThenOffersQQ() throws Exception {
		login("主播庚");
		Intent i = prepare("分享");
		PowerLiveActivityNew a = Robolectric.buildActivity(PowerLiveActivityNew.class, i).setup().get();
		a.findViewById(R.id.iv_btn_share).performClick();
		// Before the camera has focused, the live has not started, so sharing is refused.
		assertEquals("直播开始后才能分享", ShadowToast.getTextOfLatestToast());
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.live_surface_camera)).getHolder());
		// A failed focus also starts the live, after which sharing opens the popup.
		shadowOf(camera(a)).invokeAutoFocusCallback(false, camera(a));
		a.findViewById(R.id.iv_btn_share).performClick();
		assertTrue(a.popupWindow.isShowing());
		a.popupWindow.getContentView().findViewById(R.id.uc_share_qq).performClick();
		// Here the QQ share fails: its toast shows and the popup closes.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.popupWindow.isShowing());
		stop(a);
	}

	@Test
	public void stopEndsTheChannelKeepsTheRecordingAndGoesHome() throws Exception {
		User u = login("主播丁");
		PowerLiveActivityNew a = broadcast(prepare("收官"));
		Lives lives = server.part(Lives.class);
		int liveId = lives.space(u.spaceId).liveId;
		Camera camera = camera(a);
		// Any preview bytes will do; more than 1000 bytes at the channel means the frame and its
		// header arrived.
		shadowOf(camera).invokePreviewCallback(new byte[1000]);
		waitFor(() -> server.part(Channels.class).channel(liveId).bytes > 1000);
		stop(a);
		assertEquals(MainActivity.class.getName(), started(a));
		// After stopping, the space's liveId is 0, the channel is closed, and the recording keeps
		// the live id, the title and the streamed bytes in its file.
		assertEquals(0, lives.space(u.spaceId).liveId);
		assertFalse(server.part(Channels.class).channel(liveId).open);
		Recording rec = lives.recordingsOf(u.id).get(0);
		assertEquals(liveId, rec.liveId);
		assertEquals("收官", rec.title);
		assertTrue(rec.file.length() > 1000);
		// camera was taken before stop, so this checks the very camera the live used.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void finishedScreenFollowsTheAnchor() throws Exception {
		User anchor = newUser("主播戊");
		User me = login("粉丝");
		// The finished screen gets the anchor's id and name as string extras.
		LivePlayFinishActivity f = open(LivePlayFinishActivity.class, "userId", "" + anchor.id, "userName", anchor.name).get();
		assertEquals("主播戊的直播已经结束", text(f, R.id.liveplay_finish_title));
		// The follow row appears only after a server answer, so it is awaited.
		waitFor(() -> f.findViewById(R.id.liveplay_finish_focuslayout).getVisibility() == View.VISIBLE);
		f.findViewById(R.id.liveplay_finish_focus).performClick();
		waitFor(f::isFinishing);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The follow is stored on the server, and the screen then goes home.
		assertTrue(accounts().follows(me.id, anchor.id));
		assertEquals(MainActivity.class.getName(), started(f));
	}

	@Test
	public void allInOneBroadcasterShowsTheSpaceTakesTimeContactAndProducts() throws Exception {
		User u = login("主播辛");
		PowerLiveActivity a = Robolectric.buildActivity(PowerLiveActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.ll_bar_space).getVisibility() == View.VISIBLE);
		// The space bar becomes visible once the space has loaded, showing TV- followed by the
		// space id.
		assertEquals("TV-" + u.spaceId, text(a, R.id.tvLiveSpaceId));
		assertEquals("主播辛", text(a, R.id.tvLiveUserName));
		a.findViewById(R.id.etExpectTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking 1:30 must fill the field as 01时30分 and set the countdown to 01:30:00, both with
		// two-digit parts.
		picker.updateTime(1, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("预计持续：01时30分", text(a, R.id.etExpectTime));
		assertEquals("01:30:00", text(a, R.id.countdownTimer));
		a.findViewById(R.id.ivPhoneIco).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The contact picker is started for a result with request code 100.
		assertEquals(100, pick.requestCode);
		a.findViewById(R.id.ll_ProductAdd).performClick();
		// Item 0 of the add dialog opens ProductAddActivity; item 1 opens a dialog listing the
		// space's products.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ProductAddActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Products.Product tea = server.part(Products.class).addProduct(u.spaceId, "茶叶", 9.9, "红:大:5,");
		a.findViewById(R.id.ll_ProductAdd).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog select = ShadowDialog.getLatestDialog();
		GridView grid = select.findViewById(R.id.product_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// The grid gets child views only from a layout pass, which this short idle runs, so
		// getChildAt(0) is not null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		grid.getChildAt(0).findViewById(R.id.cbProd).performClick();
		// The confirm button is reached as the second child of the content's first child, and its
		// text is checked before the click.
		ViewGroup choice = (ViewGroup) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("确定", ((Button) choice.getChildAt(1)).getText().toString());
		choice.getChildAt(1).performClick();
		// Confirming must make the checked product a special on the server, subject 1, and close
		// the dialog.
		waitFor(() -> tea.subject == 1 && !select.isShowing());
	}

	@Test
	public void todaysSpecialsPickerKeepsEachChoiceAndTheListReloads() throws Exception {
		User u = login("主播癸");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// products 0 and 4 are specials already; rows are reused as the grid scrolls
		ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
		for (int i = 0; i < 5; i++) {
			ProductInfo p = new ProductInfo();
			p.setProductId("" + i);
			p.setProductSubject(i % 4 == 0 ? "1" : "0");
			list.add(p);
		}
		// The adapter is driven by hand against a bare Activity, so its check state can be traced
		// one rebind at a time.
		SpaceProductGridAdapter rows = new SpaceProductGridAdapter(list, a);
		GridView grid = new GridView(a);
		View row = rows.getView(0, null, grid);
		CheckBox box = row.findViewById(R.id.cbProd);
		assertTrue(box.isChecked());
		// a special unchecked stays unchecked when its row comes back
		box.performClick();
		// Rebinding the same view to row 1 and back to row 0 must keep the unchecked special
		// unchecked and leave CheckedItemIds empty.
		rows.getView(1, row, grid);
		rows.getView(0, row, grid);
		assertFalse(box.isChecked());
		assertEquals("[]", rows.CheckedItemIds.toString());
		// a checked row reused for another product
		box.performClick();
		// Product 0 is checked, then the view is rebound to product 1, which is neither a special
		// nor chosen, so the box must show unchecked.
		rows.getView(1, row, grid);
		assertFalse(box.isChecked());
		// a special shown while three are chosen is not taken
		box.performClick();
		rows.getView(2, row, grid);
		box.performClick();
		// Products 0, 1 and 2 are now chosen, so product 4, though a special, shows unchecked, and
		// the ids stay [0, 1, 2].
		rows.getView(4, row, grid);
		assertFalse(box.isChecked());
		assertEquals("[0, 1, 2]", rows.CheckedItemIds.toString());

		Products products = server.part(Products.class);
		products.addProduct(u.spaceId, "茶叶", 9.9, "红:大:5,").subject = 1;
		// The first load adds one ListView with the single special; a second load must show both
		// specials in that same list.
		TodayDiscountLayout specials = new TodayDiscountLayout(a);
		specials.loadProduct(u.spaceId);
		waitFor(() -> specials.getChildCount() == 1);
		ListView shown = (ListView) specials.getChildAt(0);
		assertEquals(1, shown.getAdapter().getCount());
		products.addProduct(u.spaceId, "红茶", 19.9, "红:大:5,").subject = 1;
		specials.loadProduct(u.spaceId);
		waitFor(() -> shown.getAdapter().getCount() == 2);

		SpaceProductLayout picker = new SpaceProductLayout(a);
		picker.setSpaceId(u.spaceId);
		PullToRefreshScrollView ptr = picker.findViewById(R.id.pull_refresh_scrollview);
		try {
			// With GetProducts throwing, the picker's pull must still reach its end; the finally
			// restarts the server to drop the handler.
			server.on("ProductClient.aspx", "GetProducts", r -> {
				throw new IllegalStateException("down");
			});
			LoginHomeTest.pullToItsEnd(ptr);
		} finally {
			stopServer();
			startServer();
		}
	}

	@Test
	public void allInOneBroadcasterGoesLiveChatsAndStopsOnce() throws Exception {
		User u = login("主播壬");
		User viewer = newUser("老顾客");
		// The controller is kept so the activity can be destroyed after the live is stopped.
		ActivityController<PowerLiveActivity> c = Robolectric.buildActivity(PowerLiveActivity.class).setup();
		PowerLiveActivity a = c.get();
		a.findViewById(R.id.iv_top_share).performClick();
		assertEquals("直播开始后才能分享", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etTitle, "老店");
		a.findViewById(R.id.ll_playButton).performClick();
		// The play button's text changes only once the server has started the live.
		waitFor(() -> text(a, R.id.tv_playButton).equals("停止直播"));
		Space sp = server.part(Lives.class).space(u.spaceId);
		int liveId = sp.liveId;
		assertEquals("老店", sp.liveTitle);
		Channels channels = server.part(Channels.class);
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		shadowOf(camera).invokePreviewCallback(new byte[3000]);
		// The info line starts showing upload figures once frames reach the channel.
		waitFor(() -> channels.channel(liveId).bytes > 3000 && text(a, R.id.tv_video_info).startsWith("上传:"));

		sp.audience.add(viewer.id);
		// The viewer's message goes through the same HTTP form a viewer's screen sends, with a
		// session of its own.
		post("LiveInterface.aspx?action=AddChatMsg", "sessionKey=" + accounts().newSession(viewer)
				+ "&spaceId=" + u.spaceId + "&msg=" + URLEncoder.encode("好货", "UTF-8"));
		LinearLayout holder = a.findViewById(R.id.ll_chatList_sub);
		waitFor(() -> text(a, R.id.tv_vierwer_count).equals("1") && holder.getChildCount() == 1
				&& ((ChatRecordListLayout) holder.getChildAt(0)).mAdapter.getCount() == 1);
		a.findViewById(R.id.ivLive_ChatOpen).performClick();
		type(a, R.id.etChatMessage, "有优惠");
		a.findViewById(R.id.btnChatSend).performClick();
		ChatRecordListLayout record = (ChatRecordListLayout) holder.getChildAt(0);
		waitFor(() -> record.mAdapter.getCount() == 2);
		assertEquals("老顾客:好货", chatLine(record.mAdapter, 0));
		assertEquals("主播壬:有优惠", chatLine(record.mAdapter, 1));

		a.findViewById(R.id.iv_top_flashlight).performClick();
		// The flashlight button sets torch mode on the camera parameters; the voice button mutes
		// the microphone through AudioManager.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		a.findViewById(R.id.iv_top_voice).performClick();
		assertTrue(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
		a.findViewById(R.id.iv_top_share).performClick();
		assertEquals("分享链接已复制", ShadowToast.getTextOfLatestToast());
		// The copied link must end with the channel id, and the chooser must start only two
		// seconds later, not at once.
		assertTrue(((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().endsWith("?ChannelId=" + liveId));
		assertNull("the share screen waits, not the page", shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.iv_top_qiehuan).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		a.findViewById(R.id.ll_playButton).performClick();
		// The play button now stops the live: MainActivity starts at once, and the end toast comes
		// after the server answers.
		assertEquals(MainActivity.class.getName(), started(a));
		waitFor(() -> "直播已结束".equals(ShadowToast.getTextOfLatestToast()));
		c.destroy();
		// Destroying the stopped activity must not start MainActivity a second time; one recording
		// must remain and the microphone must be unmuted.
		assertNull("MainActivity once", shadowOf(a).getNextStartedActivity());
		assertEquals(0, sp.liveId);
		assertEquals(1, server.part(Lives.class).recordingsOf(u.id).size());
		assertFalse(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
	}

	@Test
	public void bothBroadcastersTakeAnFpsRangeTheCameraLists() throws Exception {
		login("主播癸");
		// the back camera of a phone that lists neither 15-30 nor 15-15 fps
		Camera.Parameters p = Camera.open(0).getParameters();
		// Setting these two values makes the camera offer only ranges from 7 to 30 fps and 30 to
		// 30 fps.
		p.set("preview-fps-range-values", "(7000,30000),(30000,30000)");
		p.set("preview-fps-range", "7000,30000");
		Robolectric.buildActivity(PowerLiveActivity.class).setup();
		assertEquals("7000,30000", p.get("preview-fps-range"));
		// Resetting the current range before the second screen shows that PowerLiveActivityNew
		// picks 7000,30000 by itself too.
		p.set("preview-fps-range", "30000,30000");
		PowerLiveActivityNew a = Robolectric.buildActivity(PowerLiveActivityNew.class).setup().get();
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.live_surface_camera)).getHolder());
		assertEquals("7000,30000", p.get("preview-fps-range"));
	}

	/** What a viewer's screen sends. */
	static void post(String pageAndAction, String form) throws IOException {
		// setDoOutput makes the request a POST with the form as its body, and only status 200 is
		// accepted.
		HttpURLConnection c = (HttpURLConnection) new URL(ConfigInfo.Link_Base + pageAndAction).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void statusBlockIsReadAfterItsBracketAndWithoutAStatusLeavesMinusOne() {
		// A newline may come before the JSON array; status 0 reads as success, and info becomes
		// the description.
		BaseBean ok = new BaseBean("\n[{\"status\":\"0\",\"info\":\"ok\"}]");
		assertTrue(ok.isSuc());
		assertEquals("ok", ok.getDesc());
		BaseBean none = new BaseBean("[{\"info\":\"busy\"}]");
		assertFalse(none.isSuc());
		// Without a status field, the result code stays -1 and the bean is not a success.
		assertEquals(-1, none.getRstCode());
	}
}
