/*
 * Tests the shop settings screen and the certification screen against the local test server:
 * loading and saving the shop's fields and category, choosing a head picture, and uploading ID
 * card pictures. The choose helper plays both the "请选择" dialog and the camera or gallery app, and
 * writes a real picture file for the camera so the activity has an image to read. Results are
 * checked in the server's Lives space records and Shop certification records and in the toasts.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.UI.ImageSelectLayout;
import tv.drarazo.LiveStores.Util.Xml.SndTypeBean;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.Shop;
import tv.drarazo.LiveStores.server.Space;
import tv.drarazo.LiveStores.server.User;

public class ShopTest extends AppTest {
	/**
	 * Writes an 8 × 8 PNG through Android's Bitmap into f and returns f, for tests that need a
	 * picture that decodes.
	 */
	static File picture(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps the view, picks item which of the "请选择" dialog (0 camera, 1 gallery) and answers like that app. */
	static void choose(Activity a, View tap, int which, Intent data) throws Exception {
		tap.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Intent asked = shadowOf(a).getNextStartedActivity();
		// Item 0 must start the camera and item 1 the gallery picker.
		assertEquals(which == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		// The camera writes to the file named in EXTRA_OUTPUT, so the photo is placed there before
		// the reply; the reply's data may then be null or an empty intent.
		if (which == 0) picture(new File(asked.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
	}

	@Test
	public void shopSettingsLoadTheShopAndSaveTheChosenCategory() throws Exception {
		User me = login("小店");
		Space sp = server.part(Lives.class).space(me.spaceId);
		sp.info = "老字号";
		SpaceInfoSetActivity a = Robolectric.buildActivity(SpaceInfoSetActivity.class).setup().get();
		// The screen fills in from the server, so the test waits for the space number.
		waitFor(() -> text(a, R.id.activitySpaceInfo_SpaceNumber).equals("" + sp.id));
		assertEquals("小店", text(a, R.id.activitySpaceInfo_SpaceName));
		assertEquals("老字号", text(a, R.id.activitySpaceInfo_SpaceInfo));
		GridView types = (GridView) ((LinearLayout) a.findViewById(R.id.ll_itemType)).getChildAt(0);
		assertEquals(6, types.getAdapter().getCount());
		// Picks the third of the six categories.
		types.performItemClick(null, 2, 2);
		// Its label comes from the adapter item's "itemRadioText" entry, which is what the save
		// must store.
		String chosen = (String) ((Map<?, ?>) types.getAdapter().getItem(2)).get("itemRadioText");
		type(a, R.id.activitySpaceInfo_SpaceName, "新店");
		a.findViewById(R.id.activitySpaceInfo_Submit).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals("新店", sp.name);
		assertEquals(chosen, sp.category);
	}

	@Test
	public void shopHeadComesFromCameraAndRefusesAnOversizedPicture() throws Exception {
		User me = login("换头像");
		SpaceInfoSetActivity a = Robolectric.buildActivity(SpaceInfoSetActivity.class).setup().get();
		waitFor(() -> text(a, R.id.activitySpaceInfo_SpaceName).equals("换头像"));
		View head = a.findViewById(R.id.activitySpaceInfo_Head);
		File big = File.createTempFile("big", ".jpg");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 16 MiB, above the size limit, so the gallery pick below is refused.
			f.setLength(16L * 1024 * 1024);
		}
		choose(a, head, 1, new Intent().setData(Uri.fromFile(big)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您选择的文件体积过大"));
		// A camera reply with null data still uses the photo at the output path.
		choose(a, head, 0, null);
		a.findViewById(R.id.activitySpaceInfo_Submit).performClick();
		Space sp = server.part(Lives.class).space(me.spaceId);
		// The head URL is set once the upload is done, so the test waits for it to be non-empty.
		waitFor(() -> !sp.head.isEmpty());
		assertTrue(sp.head.startsWith("http://127.0.0.1:18080/files/"));
	}

	@Test
	public void shopHeadIsScaledDownKeptFromACameraWithoutUriAndARefusalIsShown() throws Exception {
		User me = login("大头像");
		SpaceInfoSetActivity a = Robolectric.buildActivity(SpaceInfoSetActivity.class).setup().get();
		waitFor(() -> text(a, R.id.activitySpaceInfo_SpaceName).equals("大头像"));
		ImageView head = a.findViewById(R.id.activitySpaceInfo_Head);
		File large = File.createTempFile("large", ".png");
		ImageIO.write(new BufferedImage(1400, 1400, BufferedImage.TYPE_INT_RGB), "png", large);
		choose(a, head, 1, new Intent().setData(Uri.fromFile(large)));
		// The 1400 × 1400 picture must be scaled down to a bitmap no wider than twice the
		// ImageView's width.
		assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() <= 2 * head.getWidth());
		// A camera reply with an empty intent and no Uri still keeps the photo.
		choose(a, head, 0, new Intent());
		type(a, R.id.activitySpaceInfo_SpaceName, "");
		a.findViewById(R.id.activitySpaceInfo_Submit).performClick();
		// With an empty shop name the save is refused with "上传失败".
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.activitySpaceInfo_SpaceName, "大头像");
		// After the name is restored, the same pictures are sent again and the screen closes.
		a.findViewById(R.id.activitySpaceInfo_Submit).performClick();
		waitFor(a::isFinishing);
		assertTrue(server.part(Lives.class).space(me.spaceId).head.startsWith("http://127.0.0.1:18080/files/"));
	}

	@Test
	public void certificationUploadsTheIdCardAndShowsItAgain() throws Exception {
		User me = login("申请人");
		ApplyCertActivity a = Robolectric.buildActivity(ApplyCertActivity.class).setup().get();
		a.findViewById(R.id.rbtn_type_entityshop).performClick();
		// Picking the entity shop type shows its section; the test then switches back to personal.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mid_entityshop).getVisibility());
		a.findViewById(R.id.rbtn_type_personal).performClick();
		type(a, R.id.et_psn_realName, "张三");
		type(a, R.id.et_psn_IDCardNumber, "110101199001011234");
		ImageSelectLayout front = a.findViewById(R.id.iv_psn_idcard_front);
		ImageSelectLayout back = a.findViewById(R.id.iv_psn_idcard_back);
		choose(a, front.iv_picture, 1, new Intent().setData(Uri.fromFile(picture(File.createTempFile("front", ".png")))));
		choose(a, back.iv_picture, 0, null);
		// A chosen picture shows its close icon.
		assertEquals(View.VISIBLE, front.iv_close.getVisibility());
		a.findViewById(R.id.ll_submitButton).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> cert = server.part(Shop.class).cert(me.id);
		// A personal application is stored as spaceType "2", and an entity shop as "1".
		assertEquals("2", cert.get("spaceType"));
		assertTrue(cert.get("cardBackPic").startsWith("http://"));
		// A second screen opened later loads the stored application and shows its fields again.
		ApplyCertActivity again = Robolectric.buildActivity(ApplyCertActivity.class).setup().get();
		waitFor(() -> text(again, R.id.et_psn_realName).equals("张三"));
		assertEquals("110101199001011234", text(again, R.id.et_psn_IDCardNumber));
	}

	@Test
	public void entityShopCertificationSendsTheShopName() throws Exception {
		User me = login("商家");
		ApplyCertActivity a = Robolectric.buildActivity(ApplyCertActivity.class).setup().get();
		choose(a, ((ImageSelectLayout) a.findViewById(R.id.iv_psn_idcard_front)).iv_picture, 0, null);
		choose(a, ((ImageSelectLayout) a.findViewById(R.id.iv_psn_idcard_back)).iv_picture, 0, null);
		// Both pictures are taken before the type is switched, and the switch keeps them.
		a.findViewById(R.id.rbtn_type_entityshop).performClick();
		type(a, R.id.et_es_spaceName, "老张家");
		type(a, R.id.et_es_realName, "张三");
		a.findViewById(R.id.ll_submitButton).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> cert = server.part(Shop.class).cert(me.id);
		assertEquals("1", cert.get("spaceType"));
		assertEquals("老张家", cert.get("spaceName"));
	}

	@Test
	public void certificationWithoutPicturesIsRefused() throws Exception {
		User me = login("没照片");
		ApplyCertActivity a = Robolectric.buildActivity(ApplyCertActivity.class).setup().get();
		type(a, R.id.et_psn_realName, "李四");
		ImageSelectLayout front = a.findViewById(R.id.iv_psn_idcard_front);
		choose(a, front.iv_picture, 1, new Intent().setData(Uri.fromFile(picture(File.createTempFile("front", ".png")))));
		front.iv_close.performClick();
		// The close icon removes the picture and hides itself.
		assertEquals(View.GONE, front.iv_close.getVisibility());
		a.findViewById(R.id.ll_submitButton).performClick();
		// With no pictures left, submitting is refused with a toast ending in a period, and no
		// certification is stored.
		waitFor(() -> "上传失败.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.part(Shop.class).cert(me.id));
	}

	@Test
	public void unshellDropsWholeCdataMarkers() {
		// unshell strips the CDATA wrapper from both ends and keeps the text between.
		assertEquals("服装", new SndTypeBean().unshell("<![CDATA[服装]]>"));
	}
}
