/*
 * Static helpers with no shared state. Several take the context from GlobalData instead of a
 * parameter, so GlobalData must be set up before they are called. The file helpers write into
 * FileHelper.getBasePath() under prefixed, time-stamped names.
 */
package tv.drarazo.LiveStores.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;

/**
 * 公共方法
 */
public class FunCom {

	public static void showToast(String msg) {
		// Like any Toast, it must be shown from a thread with a Looper, normally the main thread.
		Toast.makeText(GlobalData.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static String getCurrentDatetime() {
		return getCurrentDatetime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentDatetime(String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		// Locale.CHINA keeps the digits and names fixed whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static int dip2px(Context context, int dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(int dpValue) {
		return dip2px(GlobalData.getContext(), dpValue);
	}

	/** 每个请求都带上的参数:当前用户的sessionKey */
	public static void addCommonParams(RequestParams params, AsyncHttpClient client) {
		// addHeader is set on the client itself, so the User-Agent also goes with that client's
		// later requests.
		params.put("sessionKey", GlobalData.getUserInfo().getSessionKey());
		client.addHeader("User-Agent", GetUserAgent(GlobalData.getContext()));
	}

	public static String GetPostParmas(RequestParams params) {
		return params.toString();
	}

	public static String GetUserAgent(Context context) {
		// The context is not used; the value depends only on the Android release.
		return "LiveStores/Android " + Build.VERSION.RELEASE;
	}

	/** 没有控件(如旧版界面的图片位)时不显示 */
	public static void displayImage(String url, ImageView imageView) {
		if (imageView != null)
			ImageLoader.getInstance().displayImage(url, imageView, LoadImageOptions.getHttpImageOptions());
	}

	public static ColorStateList getColorDefineInXml(int colorResId, Context context) {
		return context.getResources().getColorStateList(colorResId);
	}

	/** 从联系人Uri取电话号码 */
	public static String getContactPhone(Context context, Uri contactUri) {
		String number = "";
		Cursor c = context.getContentResolver().query(contactUri, null, null, null, null);
		// The first query resolves the contact row to its _ID. That cursor is closed before c is
		// reused for the phone query.
		if (c != null && c.moveToFirst()) {
			String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			c.close();
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);
			// Only the first phone row is read. If the contact or phone row is missing, number
			// keeps its initial value.
			if (c != null && c.moveToFirst()) {
				number = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
		}
		// This closes the phone cursor, or the contact cursor when that had no row.
		if (c != null) {
			c.close();
		}
		return number;
	}

	/** {宽, 高} */
	public static int[] getScreenSize() {
		DisplayMetrics dm = GlobalData.getContext().getResources().getDisplayMetrics();
		// Pixel sizes in the current orientation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static void setLightOn(Camera camera) {
		// Reads, changes and writes back the full parameter set, so other camera settings stay as
		// they are.
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(p);
	}

	public static void setLightOff(Camera camera) {
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(p);
	}

	/** 打开麦克风 */
	public static void openMacro(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
	}

	/** 关闭麦克风 */
	public static void closeMacro(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);
	}

	public static void shareMessage(Context context, String title, String text, int code) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		((Activity) context).startActivityForResult(Intent.createChooser(intent, title), code);
	}

	public static boolean checkItemInArrayList(ArrayList<String> list, String item) {
		return list.contains(item);
	}

	public static void removeItemInArrayList(ArrayList<String> list, String item) {
		// Removes only the first equal item, if there is one.
		list.remove(item);
	}

	/** 以逗号连接 */
	public static String formatListToString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			// For example, [a, b, c] becomes a,b,c.
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/** 按照片的EXIF方向旋转,返回旋转后的文件 */
	public static File rotateImage(File file) throws IOException {
		int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Other EXIF values, such as flips, map to 0, and the original file is returned unchanged.
		int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degree == 0) {
			return file;
		}
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
		Matrix m = new Matrix();
		m.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		// The original file is left as it is; the rotated copy is written as a JPEG at quality 90
		// under the rotate_ prefix.
		File out = new File(FileHelper.getBasePath(), "rotate_" + file.getName());
		FileOutputStream fos = new FileOutputStream(out);
		rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		return out;
	}

	/** 把Uri指向的内容复制为本地文件 */
	public static File getFile(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		// file URIs are used in place. Other schemes are read through the ContentResolver and
		// copied into the base directory.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		try {
			File out = new File(FileHelper.getBasePath(), "pick_" + getCurrentDatetime("yyyyMMdd_HHmmss_SSS") + ".jpg");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				os.write(buf, 0, n);
			}
			in.close();
			os.close();
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
