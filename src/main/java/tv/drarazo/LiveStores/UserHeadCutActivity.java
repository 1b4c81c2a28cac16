/*
 * Loads the picked picture scaled down for display, and on confirm maps the centered circle from
 * view coordinates back to bitmap pixels. That square is saved as a JPEG in the base directory,
 * and its name is returned as the result.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.Util.FunCom;

/**
 * 头像裁剪:显示"LocalPicPath"的图片,圆形遮罩(DrawCircleView)下的区域存为头像,
 * 返回相对于FileHelper.getBasePath()的文件名"filePath"
 */
public class UserHeadCutActivity extends Activity {
	private final String TAG = "UserHeadCutActivity";
	ImageView srcPic = null;
	Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userhead_cut);

		srcPic = (ImageView) findViewById(R.id.src_pic);
		// A missing extra or an undecodable file gives null. The activity then finishes without
		// setResult, so the caller gets RESULT_CANCELED.
		mBitmap = loadBitmap(getIntent().getStringExtra("LocalPicPath"));
		if (mBitmap == null) {
			FunCom.showToast("加载图片失败.");
			finish();
			return;
		}
		srcPic.setImageBitmap(mBitmap);

		findViewById(R.id.activity_userhead_cut_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = savePicCut();
				// If saving failed, finish still runs without a result, so the caller again gets
				// RESULT_CANCELED.
				if (fileName != null) {
					Intent intent = new Intent();
					intent.putExtra("filePath", fileName);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	/** 读取图片,过大的图片按2的幂缩小到边长不超过1024 */
	Bitmap loadBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// For a 3000x2000 image: 3000/1 and 3000/2 are over 1024, 3000/4 = 750 is not, so
		// inSampleSize is 4 and the decoded size is 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1024) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 保存圆形区域(DrawCircleView:短边的1/3为半径,居中)所在的正方形 */
	String savePicCut() {
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		int vw = srcPic.getWidth(), vh = srcPic.getHeight();
		// Before layout the view size is 0. Using the bitmap size instead makes scale 1 and the
		// offsets 0.
		if (vw == 0 || vh == 0) {
			vw = bw;
			vh = bh;
		}
		// ImageView按fitCenter显示图片
		float scale = Math.min((float) vw / bw, (float) vh / bh);
		float left = (vw - bw * scale) / 2, top = (vh - bh * scale) / 2, radius = Math.min(vw, vh) / 3.0f;
		int x0 = Math.max(0, (int) ((vw / 2.0f - radius - left) / scale));
		int y0 = Math.max(0, (int) ((vh / 2.0f - radius - top) / scale));
		int x1 = Math.min(bw, (int) ((vw / 2.0f + radius - left) / scale));
		int y1 = Math.min(bh, (int) ((vh / 2.0f + radius - top) / scale));
		try {
			// The crop was already clamped to the bitmap above, and Math.max(1, …) keeps
			// createBitmap from getting a zero width or height.
			Bitmap cut = Bitmap.createBitmap(mBitmap, x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
			// The time stamp goes down to the millisecond, so saves made at different times get
			// different names.
			String fileName = "userhead_cut_" + FunCom.getCurrentDatetime("yyyyMMdd_HHmmss_SSS") + ".jpg";
			FileOutputStream fos = new FileOutputStream(new File(FileHelper.getBasePath(), fileName));
			cut.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return fileName;
		} catch (Exception e) {
			LogFile.v(TAG, "保存头像失败:" + e);
			FunCom.showToast("保存头像失败.");
			return null;
		}
	}
}
