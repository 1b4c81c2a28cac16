/*
 * Drives the account screens through Robolectric against the backend server that AppTest starts
 * for the class. The screens covered are registration with a verification code and its countdown,
 * password reset, the two third-party sign-in buttons, settings and exit, profile editing with the
 * camera, gallery and crop steps for the head picture, and the two privacy screens. Each test
 * builds real activities, types into their fields and clicks their views, then checks toasts,
 * started intents and the server-side User and Lives records. Server requests finish off the main
 * thread, so results are awaited with waitFor, which idles the main looper between checks. The one
 * test that overrides a server handler restarts the server in a finally block, so the override
 * reaches no later test.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.Recording;
import tv.drarazo.LiveStores.server.User;
import tv.drarazo.LiveStores.wxapi.WXEntryActivity;

/** Register, forgot password, QQ and WeChat sign-in, settings and exit, profile and head picture, privacy. */
public class AccountTest extends AppTest {
	/** A phone number no user has yet. */
	static String newPhone() {
		// Shares the phone counter with AppTest.newUser, which uses the prefix 139, so numbers
		// made here never clash with those users; with phone at 4 this returns 13800000005, eight
		// zero-padded digits after the prefix.
		return "138" + String.format("%08d", ++phone);
	}

	static boolean spinnerClosed() {
		// False while no dialog has been shown yet, so waiting on it needs a dialog to have opened
		// and then closed.
		return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void registerGetsACodeCountsDownThenLogsIn() throws Exception {
		String phone = newPhone();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_txtLoginId, phone);
		TextView codeButton = a.findViewById(R.id.register_btnValidateCode);
		codeButton.performClick();
		// The code request is answered off the main thread, so the disabled button and its
		// countdown text are awaited rather than checked at once.
		waitFor(() -> !codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().endsWith("秒后获取"));
		// Moving the main looper's clock sixty seconds runs the countdown to its end, which
		// restores the button text and enables the button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isEnabled());
		type(a, R.id.register_txtUserName, "Kim");
		type(a, R.id.register_txtLoginPass, "p&w+2");
		// The server keeps the code it issued for this phone, so the test reads it back from
		// there.
		type(a, R.id.register_txtValidateCode, accounts().codeFor(phone));
		a.findViewById(R.id.register_btnRegister).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), started(a));
		assertEquals("Kim", accounts().byLogin(phone).name);
		assertEquals("p&w+2", accounts().byLogin(phone).password);
		// The app keeps the user id as a string, hence the comparison with the server's numeric id
		// turned into a string.
		assertEquals("" + accounts().byLogin(phone).id, GlobalData.getUserInfo().getUserId());
	}

	@Test
	public void registerRefusesBadPhoneEmptyFieldsAndAWrongCode() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.register_btnValidateCode).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_txtLoginId, "2380000");
		a.findViewById(R.id.register_btnValidateCode).performClick();
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_txtLoginId, newPhone());
		// Each row holds the toast expected on the next click, the id of the field at fault
		// written as a string so it fits the array, and the value to type there; the loop clicks
		// register, checks the toast, then fills that field so the following click reaches the
		// next check.
		String[][] steps = { { "昵称不能为空", "" + R.id.register_txtUserName, "Lee" },
				{ "密码不能为空", "" + R.id.register_txtLoginPass, "pw3" }, { "验证码不能为空", "" + R.id.register_txtValidateCode, "000000" } };
		for (String[] step : steps) {
			a.findViewById(R.id.register_btnRegister).performClick();
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			type(a, Integer.parseInt(step[1]), step[2]);
		}
		// With every field filled, the code 000000 was never issued for this phone, so the server
		// refuses it and the screen stays open.
		a.findViewById(R.id.register_btnRegister).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void forgotPasswordChangesItThenLogsIn() throws Exception {
		User u = newUser("Max");
		ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(a, R.id.forgot_password_txtLoginId, u.loginId);
		a.findViewById(R.id.forgot_password_btnValidateCode).performClick();
		// The code request runs in the background, so the test waits until the server holds a code
		// for this login.
		waitFor(() -> accounts().codeFor(u.loginId) != null);
		type(a, R.id.forgot_password_txtValidateCode, accounts().codeFor(u.loginId));
		type(a, R.id.forgot_password_txtLoginPass, "n&w+1");
		type(a, R.id.forgot_password_txtLoginPass1, "new2");
		a.findViewById(R.id.forgot_password_btnRegister).performClick();
		// The two passwords are compared before any request is sent, so the toast is there right
		// after the click with no waiting.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.forgot_password_txtLoginPass1, "n&w+1");
		a.findViewById(R.id.forgot_password_btnRegister).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), started(a));
		// The server changes its User object in place, so u already holds the new password.
		assertEquals("n&w+1", u.password);
		assertEquals("" + u.id, GlobalData.getUserInfo().getUserId());
	}

	@Test
	public void qqAndWeChatAnswerNotAvailableAndTheSpinnerCloses() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_btnQQ).performClick();
		// The QQ attempt ends in its error callback, whose toast carries the callback's name, and
		// the progress dialog must close with it.
		assertEquals("登录失败,onError", ShadowToast.getTextOfLatestToast());
		assertTrue(spinnerClosed());
		a.findViewById(R.id.login_btnWX).performClick();
		assertTrue(spinnerClosed());
		// The WeChat button only has to close the spinner; the not-installed toast comes from
		// building WXEntryActivity itself.
		Robolectric.buildActivity(WXEntryActivity.class).setup();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOpenPrivacyForItsResultAndGoBack() {
		login("Ned");
		// The screen is opened with the current privacy value 1, which it must pass on when it
		// starts the privacy screen.
		UserSettingActivity s = open(UserSettingActivity.class, "VodPrivacy", "1").get();
		s.findViewById(R.id.activityUserSet_ll_UserSet_Privacy).performClick();
		IntentForResult privacy = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(UserSettingPrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
		assertEquals("1", privacy.intent.getStringExtra("VodPrivacy"));
		// Handing back VodPrivacyNew 2 as the privacy screen's result updates the static
		// mVodPrivacy that the next check reads.
		shadowOf(s).receiveResult(privacy.intent, Activity.RESULT_OK, new Intent().putExtra("VodPrivacyNew", "2"));
		assertEquals("2", UserSettingActivity.mVodPrivacy);
		s.findViewById(R.id.activityUserSetting_tv_back).performClick();
		assertTrue(s.isFinishing());
	}

	/** Stands in for the process end of LiveStoresApplication.exit() (System.exit would end the test JVM). */
	@Implements(LiveStoresApplication.class)
	public static class ShadowExit extends ShadowApplication {
		/**
		 * Static, so the test can read it without holding the shadow instance.
		 */
		static boolean exited;

		@Implementation
		protected void exit() {
			exited = true;
		}
	}

	/**
	 * instrumentedPackages makes Robolectric instrument the app's Lib package, which it needs
	 * before ShadowExit can replace LiveStoresApplication.exit().
	 */
	@Test
	@Config(shadows = ShadowExit.class, instrumentedPackages = "tv.drarazo.LiveStores.Lib")
	public void exitLogsOutThenEndsTheApp() {
		UserInfo info = new UserInfo();
		info.setSessionKey("k1");
		info.setUserId("5");
		GlobalData.setUserInfo(info);
		UserSettingActivity s = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		s.findViewById(R.id.activityUserSetting_Exit).performClick();
		assertTrue(ShadowExit.exited);
		// Logout must empty the global user's session key, and the next two checks require that a
		// UserInfo made afterwards also reads an empty session key and user id.
		assertEquals("", GlobalData.getUserInfo().getSessionKey());
		assertEquals("", new UserInfo().getSessionKey());
		assertEquals("", new UserInfo().getUserId());
	}

	static File jpeg(File f) throws Exception {
		// Writes a black 300 by 400 RGB image as a real JPEG, so the screens that decode the
		// picture get valid data; f is returned so a call can wrap a new File.
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	@Test
	public void profileLoadsPicksAHeadPictureAndSaves() throws Exception {
		User u = newUser("Oli");
		// Values set on the server's User before login are what the profile screen must load and
		// show.
		u.signature = "hi";
		u.sex = "女";
		login(u);
		UserInfoSetActivity p = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
		waitFor(() -> text(p, R.id.activityUserInfoSet_UserName).equals("Oli"));
		assertEquals("hi", text(p, R.id.activityUserInfoSet_UserSignature));
		assertEquals(u.loginId, text(p, R.id.activityUserInfoSet_CellPhone));
		assertTrue(((RadioButton) p.findViewById(R.id.activityUserInfoSet_UserSexGirl)).isChecked());
		((RadioButton) p.findViewById(R.id.activityUserInfoSet_UserSexBoy)).performClick();

		// Item 0 of the head-picture dialog is the camera; its intent carries an output Uri, and
		// the test writes a JPEG at that path before returning RESULT_OK with no data.
		p.findViewById(R.id.ll_userhead).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File shot = jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After the camera result, the screen starts the next step for a result, with the shot's
		// absolute path in LocalPicPath.
		assertEquals(shot.getAbsolutePath(), shadowOf(p).getNextStartedActivityForResult().intent.getStringExtra("LocalPicPath"));

		p.findViewById(R.id.ll_userhead).performClick();
		// Item 1 picks from the gallery; the result's data is a file Uri, after which the screen
		// starts UserHeadCutActivity with that file's path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
		shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult cut = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(UserHeadCutActivity.class.getName(), cut.intent.getComponent().getClassName());
		assertEquals(picked.getAbsolutePath(), cut.intent.getStringExtra("LocalPicPath"));
		UserHeadCutActivity c = Robolectric.buildActivity(UserHeadCutActivity.class, cut.intent).setup().get();
		c.findViewById(R.id.activity_userhead_cut_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent cutResult = shadowOf(c).getResultIntent();
		// The crop screen returns filePath relative to FileHelper.getBasePath(), and the head file
		// it wrote must not be empty.
		File head = new File(FileHelper.getBasePath(), cutResult.getStringExtra("filePath"));
		assertTrue(head.length() > 0);
		shadowOf(p).receiveResult(cut.intent, Activity.RESULT_OK, cutResult);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) p.findViewById(R.id.activityUserInfoSet_UserHead))
				.startsWith("file://" + head.getAbsolutePath()));

		type(p, R.id.activityUserInfoSet_UserSignature, "new sig");
		// Saving sends the new signature, the sex chosen earlier with the boy button, and the
		// cropped head picture; on success the screen toasts, closes the spinner and finishes.
		p.findViewById(R.id.activityUserInfo_Submit).performClick();
		waitFor(() -> p.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(spinnerClosed());
		assertEquals("new sig", u.signature);
		assertEquals("男", u.sex);
		// The server must serve the uploaded head picture from its stored URL, and the local
		// cropped file must be gone after the save.
		assertTrue(new URL(u.headPic).openStream().readAllBytes().length > 0);
		assertFalse(head.exists());
	}

	@Test
	public void profileLoadFailureClosesTheSpinner() throws Exception {
		// No user is logged in, since each test starts with an empty UserInfo, so the profile load
		// fails and only the spinner's closing is awaited.
		Robolectric.buildActivity(UserInfoSetActivity.class).setup();
		waitFor(AccountTest::spinnerClosed);
	}

	@Test
	public void privacyForAllVideosSavesTheChoice() throws Exception {
		User u = login("Pat");
		// Value 1 shows the friends-only mark and hides the mark for all.
		UserSettingPrivacyActivity pv = open(UserSettingPrivacyActivity.class, "VodPrivacy", "1").get();
		assertEquals(View.VISIBLE, pv.findViewById(R.id.iv_privacy_only_friend).getVisibility());
		assertEquals(View.INVISIBLE, pv.findViewById(R.id.iv_privacy_all).getVisibility());
		pv.findViewById(R.id.ll_privacy_only_self).performClick();
		// Choosing only-self saves at once; the mark moves only after the server has answered, and
		// the server then holds 2.
		waitFor(() -> pv.findViewById(R.id.iv_privacy_only_self).getVisibility() == View.VISIBLE);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, pv.findViewById(R.id.iv_privacy_only_friend).getVisibility());
		assertEquals(2, u.vodPrivacy);
		pv.findViewById(R.id.tv_privacy_advance_edit).performClick();
		assertEquals(UserSettingPrivAllActivity.class.getName(), started(pv));
		// Going back returns RESULT_OK with the saved value as VodPrivacyNew, which is what the
		// settings screen reads.
		pv.findViewById(R.id.activityUserSetPriv_ll_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
		assertEquals("2", shadowOf(pv).getResultIntent().getStringExtra("VodPrivacyNew"));
	}

	@Test
	public void privacyPerVideoListsClipsAndSavesTheTappedChoice() throws Exception {
		User u = login("Quin");
		Lives lives = server.part(Lives.class);
		Recording first = lives.addRecording(901, u.id, "clip1", ""), second = lives.addRecording(902, u.id, "clip2", "");
		UserSettingPrivAllActivity a = Robolectric.buildActivity(UserSettingPrivAllActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.clip_grid);
		// The clip list loads in the background, so the adapter is awaited until it holds both
		// recordings.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		View row = grid.getAdapter().getView(0, null, grid);
		// Row 0 shows clip2, the recording added second, so the later recording comes first in the
		// list.
		assertEquals("clip2", text(row, R.id.tv_title));
		// Only-self is tapped in this one row and then saved: the second recording must become 2
		// while the first stays 0.
		row.findViewById(R.id.iv_priv_only_self).performClick();
		a.findViewById(R.id.tv_privacy_save).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, lives.privacy(second));
		assertEquals(0, lives.privacy(first));
		PullToRefreshScrollView pull = a.findViewById(R.id.pull_refresh_scrollview);
		// After a pull of 300, the grid's own count must match its adapter's count, and the
		// refresh must end with the list still at two clips.
		LoginHomeTest.pull(pull, 300);
		assertEquals(grid.getAdapter().getCount(), grid.getCount());
		waitFor(() -> !pull.isRefreshing() && grid.getAdapter().getCount() == 2);
	}

	@Test
	public void privacyPerVideoEndsAFailedPullAndSavesNothingWhenTheListFails() throws Exception {
		login("Rex");
		try {
			// The handler for GetLiveVideoList now throws, so the list load fails with a toast.
			server.on("PowerClient.aspx", "GetLiveVideoList", r -> {
				throw new IllegalStateException("down");
			});
			UserSettingPrivAllActivity a = Robolectric.buildActivity(UserSettingPrivAllActivity.class).setup().get();
			waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
			// Saving with no list loaded must not fail, and a pull must still run to its end.
			a.findViewById(R.id.tv_privacy_save).performClick();
			PullToRefreshScrollView pull = a.findViewById(R.id.pull_refresh_scrollview);
			LoginHomeTest.pullToItsEnd(pull);
		} finally {
			// Restarting the server drops the throwing handler along with all its data, so later
			// tests meet a fresh server.
			stopServer();
			startServer();
		}
	}
}
