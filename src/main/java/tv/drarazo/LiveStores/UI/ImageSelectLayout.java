/*
 * Shows a tappable picture slot with a title under it and a close button, lets the user pick a
 * photo from the camera or the image gallery, and shows the chosen photo as a thumbnail. Tapping
 * the picture opens a choice dialog. The chosen item starts a camera or gallery activity through
 * the host Activity with the stored requestCode. The host must pass the resulting file to
 * onPictureResult, which binds the thumbnail and notifies the callback. picFile and picPath are
 * shared by the camera launch, onPictureResult and the close button, which clears them.
 */
package tv.drarazo.LiveStores.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.Util.FunCom;

/**
 * 照片选择控件：拍照或从图片库选取照片，并显示缩略图及删除按钮
 */
public class ImageSelectLayout extends LinearLayout
{
	public static final int PICTURE_FROM_CAMERA = 10;
	public static final int PICTURE_FROM_LIBRARY = 11;
	final static String TAG = "PictureUploadLayout";
	Context mContext = null;
	LayoutInflater mInflater;
	View mView = null;
	
	/**
	 * Public so the host can reach the child views directly; ID is handed back unchanged in both
	 * callbacks so the host can tell several instances apart.
	 */
	public ImageView iv_close = null;
	public ImageView iv_picture = null;
	public TextView tv_title = null;
	public String ID = null;
	
	//照片地址
	public String picPath = null;
	/**
	 * Set when the camera is launched and again by onPictureResult, and reset to null by the close
	 * button.
	 */
	public File picFile = null;
	/**
	 * Only openPictureCamera assigns this, and the close button does not clear it.
	 */
	public Uri picUri = null;
	
	/**
	 * Index of the dialog item chosen last (0 camera, 1 gallery), which lets the host tell the two
	 * results apart since both use the same requestCode.
	 */
	public int fromWhichItem = 0;
	/**
	 * Passed unchanged to startActivityForResult for both camera and gallery; it stays 0 unless
	 * setRequestCode is called.
	 */
	private int requestCode = 0;
	
	public ImageSelectLayout(Context context)
	{
		this(context, null);
	}
	/**
	 * The whole view tree is built in code by initCtrl, so it is ready as soon as construction
	 * finishes.
	 */
	public ImageSelectLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		initCtrl();
	}
	public void setTitle(String msg)
	{
		tv_title.setText(msg);
	}
	
	public void setRequestCode(int requestCode)
	{
		this.requestCode = requestCode;
	}
	
	/**
	 * 初始化控件
	 */
	void initCtrl()
	{	
		tv_title = new TextView(mContext);
		tv_title.setText("");
		iv_picture = new ImageView(mContext);
		iv_close = new ImageView(mContext);
		iv_picture.setImageResource(R.drawable.wp_img_add_bg);
		iv_close.setImageResource(R.drawable.close_red_small);
		
		iv_picture.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout frameLayout = new FrameLayout(mContext );
		// An 80dp frame holds the 70dp picture and a right-aligned row carrying the 30dp close
		// button, so the button is layered over the picture's top-right area.
		FrameLayout.LayoutParams layoutParamsFrame = new FrameLayout.LayoutParams(FunCom.dip2px( 80), FunCom.dip2px( 80));
		
		
		LinearLayout.LayoutParams layoutParamsPic = new LinearLayout.LayoutParams(FunCom.dip2px(70), FunCom.dip2px( 70));
		layoutParamsPic.setMargins(0, FunCom.dip2px( 10), FunCom.dip2px( 10), 0);
		iv_picture.setLayoutParams(layoutParamsPic);
		LinearLayout picLinearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams paramsPicLinear = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsPicLinear.setMargins(0, FunCom.dip2px(10), FunCom.dip2px(10), 0);
		picLinearLayout.setLayoutParams(paramsPicLinear);
		picLinearLayout.addView(iv_picture);
		
		LinearLayout.LayoutParams layoutParamsClose = new LinearLayout.LayoutParams(FunCom.dip2px(30), FunCom.dip2px( 30));
		layoutParamsClose.gravity = Gravity.RIGHT;
		iv_close.setLayoutParams(layoutParamsClose);
		LinearLayout closeLinearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams paramsCloseLinear = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeLinearLayout.setGravity(Gravity.RIGHT);
		closeLinearLayout.setLayoutParams(paramsCloseLinear);
		closeLinearLayout.addView(iv_close);
		
		frameLayout.setLayoutParams(layoutParamsFrame);
		frameLayout.addView(picLinearLayout);
		frameLayout.addView(closeLinearLayout);
		
		LinearLayout.LayoutParams layoutParamsBase = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(layoutParamsBase);
		addView(frameLayout);
		
		
		LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParamsTitle.setMargins(0, 0, FunCom.dip2px(10), 0);
		tv_title.setLayoutParams(layoutParamsTitle);
		tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(tv_title);
		
		// Hidden until a picture is bound; onPictureResult shows it and a close tap hides it
		// again.
		iv_close.setVisibility(View.GONE);
		
		//删除操作
		iv_close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.v(TAG, "iv_close："+v.getId());
				// The callback gets the removed picture's path; the fields are cleared after it.
				ImageView iv = (ImageView) v;	
				if (pictureSelectCallback != null)
				{
					pictureSelectCallback.onCloseDo(iv, ID, picPath);
				}else{
					Log.v(TAG,"pictureSelectCallback = null");
				}
				// Cleared only after the callback so onCloseDo still receives the removed path;
				// the placeholder image is then restored.
				picPath = null;
				picFile  =null;
				iv_picture.setImageResource(R.drawable.wp_img_add_bg);
				iv_close.setVisibility(View.GONE);
			}
		});
		iv_picture.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.v(TAG, "iv_picture："+v.getId());
					openTypeDialog();
			}
		});
	}
	
	public interface IPictureSelectCallback
	{
		//选择了照片
		void onPictureSelect(View view, String Id, String filePath);
		//删除了照片
		void onCloseDo(View view, String id, String filePath);
		//打开拍照界面
		void openPictureCamera(File picFile , Uri picUri, int requestCode);
		
	}
	
	IPictureSelectCallback pictureSelectCallback = null;
	
	public void setPictureSelectCallback(
			IPictureSelectCallback pictureSelectCallback)
	{
		this.pictureSelectCallback = pictureSelectCallback;
	}




	/**
	 * 打开拍照界面
	 */
	void openPictureCamera()
	{
		Log.v(TAG, "openPictureCamera...");
		try
		{
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd_hh_mm_ss_SSS");
			String date = sDateFormat.format(new Date());
			// The name is "upload" plus a timestamp down to milliseconds, so quick successive
			// shots get distinct files under the base path.
			picFile = new File(FileHelper.getBasePath(), "upload" + date + ".jpg");
			picUri = Uri.fromFile(picFile);
			picPath = picUri.getPath();
			LogFile.v(TAG, "拍照保存路径picPath:" + picPath);
			FunCom.showToast("保存路径:" + picPath);
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the full image to picUri; the host can read
			// that target through getPicFile when calling onPictureResult.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
			
			((Activity) mContext).startActivityForResult(
					cameraIntent,
					requestCode);
			Log.v(TAG, "启动摄像头requestCode:" + requestCode);
			
		} catch (Exception e)
		{
			LogFile.v(TAG + e.getMessage());
		}
	}
	
	/**
	 * 打开图库
	 */
	void openPictureLibrary()
	{
		Log.v(TAG, "openPictureLibrary");
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
				// The gallery result comes back to the host's onActivityResult with the same
				// requestCode; the host has to turn it into a File for onPictureResult.
				innerIntent.setType("image/*");//进入手机图片库
		((Activity) mContext ).startActivityForResult(
				innerIntent,
				requestCode);
	}
	
	 
	/**
	 * pictureFrom( 用户选择是拍照还是从图库取图的监听器 ) 
	 */
	DialogInterface.OnClickListener pictureFrom = new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Log.v(TAG, String.format("pictureFrom:%d, %s", which, selectItems[which]));
			fromWhichItem = which;
			// Only positions 0 and 1 start an activity; any further items from setSelectItems just
			// set fromWhichItem.
			if (which == 0)
			{
				//相机
				openPictureCamera();
			} else if (which == 1)
			{
				//图库
				openPictureLibrary();
			}
		}
	};
	String[] selectItems = new String[]{"相机","图片库"};
	
	
	/**
	 * Replaces only the labels, so position 0 still launches the camera and position 1 the
	 * gallery.
	 */
	public void setSelectItems(String[] items)
	{
		selectItems = items;
	}
	public void openTypeDialog()
	{
		new AlertDialog.Builder(mContext).setTitle("请选择")//
				.setItems(
						selectItems,//
						pictureFrom).show();
	}

 
	/**
	 * The file handed in (camera or gallery) becomes picFile and picPath; the thumbnail and
	 * onPictureSelect both use it.
	 */
	public void onPictureResult( File file )
	{
		Log.v(TAG, "onPictureResult...");
		try
		{
			Uri fileUri = Uri.fromFile(file);
			picFile = file;
			picPath = fileUri.getPath();
			Log.v(TAG, "onPictureResult.picUri:"+picUri);

			int width = FunCom.dip2px( 70);
			// picPath must be set before bindImage reads it, and the callback fires only after the
			// thumbnail and close button are shown; 70dp matches the picture's layout size.
			bindImage(iv_picture, picPath, width);
			iv_close.setVisibility(View.VISIBLE);
			if (pictureSelectCallback != null)
			{
				pictureSelectCallback.onPictureSelect(iv_picture,ID, picPath);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param iv 图片控件
	 * @param filePath 文件路径 ,filePath
	 * @param width  图片宽度
	 */
	void bindImage(ImageView iv, String filePath, int width)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass: with inJustDecodeBounds true, decodeFile only fills outWidth and outHeight
		// without allocating pixels.
		options.inJustDecodeBounds = true;
		//bitmap 太大，出现OOM：需要
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(filePath, options);
		// Example: a photo 2100px wide with a target of 210px gives 10; an image narrower than the
		// target gives 0, which the decoder treats as 1.
		int sampleSize = options.outWidth / width;
		//关闭 预加载
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = sampleSize;
		// Second pass decodes at roughly 1/sampleSize of each dimension in RGB_565 to keep the
		// thumbnail's memory small.
		Bitmap bmShow = BitmapFactory.decodeFile(filePath, options);
		iv.setImageBitmap(bmShow);
	}

	public File getPicFile()
	{
		return picFile;
	}
	
	public Uri getPicUri()
	{
		return picUri;
	}
}
