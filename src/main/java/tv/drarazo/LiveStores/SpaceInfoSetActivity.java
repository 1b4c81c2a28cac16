/*
 * Edits the user's shop space (name, description, pay type, category and head image) and posts it
 * to the server. onCreate wires the views and calls bindTagData, which loads the category list
 * into a GridViewRadio and, on success, calls GetSpaceInfo to fill the form from the server's XML.
 * Tapping the head image offers camera or gallery, and onActivityResult turns the result into
 * mFile and previews it. Submit runs SetSpaceInfo, which uploads the form with mFile attached when
 * it is non-empty and closes the screen on a success code. mFile and mUri are shared between the
 * picker launch, the result handler and the upload.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.SndType;
import tv.drarazo.LiveStores.Entity.SpaceInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.UI.GridViewRadio;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;
import tv.drarazo.LiveStores.Util.Xml.SndTypeBean;
import tv.drarazo.LiveStores.Util.Xml.SpaceInfoHandler;

public class SpaceInfoSetActivity extends Activity {

	GridViewRadio gvrItemType = null;
	LinearLayout ll_itemType = null;
	EditText txtSpaceName = null;
	EditText txtSpacePayType = null;
	EditText txtSpaceInfo = null;
	ImageView spaceHead = null;
	TextView txtSpaceNumber = null;
	Button btnSubmit = null;
	/**
	 * The chosen head image. Null means no new image, and upload then sends no file. It is reset
	 * to null whenever a pick fails or exceeds FILE_MAX_LENGTH.
	 */
	private File mFile = null;
	/**
	 * Holds the camera target Uri between launch and result, or the content Uri returned by a
	 * gallery pick.
	 */
	private Uri mUri = null;
	/**
	 * 15 * 1024 * 1024 = 15728640 bytes; the oversize toast shows this as 15.0MB.
	 */
	int FILE_MAX_LENGTH = 15 * 1024 * 1024;

	ImageLoader imageLoader = ImageLoader.getInstance();

	SpaceInfo spaceInfo = null;

	/**
	 * Request codes matched in onActivityResult; the two capture codes share one branch and the
	 * two library codes share another.
	 */
	private final static int REQUEST_VIDEO_CAPTURE = 5;
	private final static int REQUEST_IMAGE_CAPTURE = 2;
	private final static int REQUEST_PHOTO_LIBRARY = 3;
	private final static int REQUEST_VIDEO_LIBRARY = 4;
	private final static int REQUEST_SDCARD = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加退出所有activity
		LiveStoresApplication.getInstance().addActivity(this);
		// 去除activity的标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spaceinfoset);

		ll_itemType = (LinearLayout) findViewById(R.id.ll_itemType);
		spaceHead = (ImageView) findViewById(R.id.activitySpaceInfo_Head);
		txtSpaceName = (EditText) findViewById(R.id.activitySpaceInfo_SpaceName);
		txtSpaceInfo = (EditText) findViewById(R.id.activitySpaceInfo_SpaceInfo);
		txtSpacePayType = (EditText) findViewById(R.id.activitySpaceInfo_SpacePayType);
		txtSpaceNumber = (TextView) findViewById(R.id.activitySpaceInfo_SpaceNumber);
		btnSubmit = (Button) findViewById(R.id.activitySpaceInfo_Submit);

		// Being focusable in touch mode means a tap on the unfocused image first only moves focus
		// to it. Android's View performs the click on a tap only when the view already has focus
		// or cannot take it.
		spaceHead.setFocusable(true);
		spaceHead.setFocusableInTouchMode(true);

		ImageView btnback = (ImageView) findViewById(R.id.activitySpaceInfo_back);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SpaceInfoSetActivity.this.finish();
			}
		});

		spaceHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Item order matters: selSource maps index 0 to the camera and index 1 to the
				// gallery.
				String[] sel = new String[] { "相机", "图库" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SpaceInfoSetActivity.this);
				builder.setTitle("请选择").setItems(sel, selSource).show();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SetSpaceInfo();
			}
		});

		// Only the category fetch is started here; GetSpaceInfo runs from its success callback, so
		// the form is filled after the category grid exists.
		bindTagData();
		
		
	}
	
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0)
                openImageCaptureMenu();
            if (which == 1)
                openPhotoLibraryMenu();
        }
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 保存信息的函数
	private void SetSpaceInfo() {
		// The form posts to PowerClient.aspx with action=SetSpaceInfo. An exception while building
		// the request is only printed, with no message to the user.
		String upLoadUrl = ConfigInfo.Link_Base + "PowerClient.aspx";
		try {
			LogFile.v(upLoadUrl);
			upload(upLoadUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取空间信息
	private void GetSpaceInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		// The session key is URL-encoded because it goes into the query string; the reply is XML
		// parsed by SpaceInfoHandler.
		String url = ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetSpaceInfo&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());

		asyncHttpClient.get(url, GetSpaceInfoCallback);
	}
	
	TextHttpResponseHandler GetSpaceInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// A null parse result leaves the form untouched.
			spaceInfo = SpaceInfoHandler.SpaceInfoForXml(responseString);
			if (spaceInfo != null) {
				BindSpaceInfo();
			}
		}
	};
	

	// 绑定数据到界面
	private void BindSpaceInfo() {
		// Each field is written only when the server value is non-empty, so empty server values
		// never clear what is already shown.
		if (spaceInfo.getSpaceInfo() != null
				&& spaceInfo.getSpaceInfo().length() > 0) {
			txtSpaceInfo.setText(spaceInfo.getSpaceInfo());
		}
		if (spaceInfo.getSpaceName() != null
				&& spaceInfo.getSpaceName().length() > 0) {
			txtSpaceName.setText(spaceInfo.getSpaceName());
		}
		if (spaceInfo.getSpaceId() != null && spaceInfo.getSpaceId().length() > 0) {
			// 显示空间ID
			txtSpaceNumber.setText(spaceInfo.getSpaceId());
		}
		if (spaceInfo.getSpacePayType() != null
				&& spaceInfo.getSpacePayType().length() > 0) {
			txtSpacePayType.setText(spaceInfo.getSpacePayType());
		}
		if (spaceInfo.getSpaceHead() != null
				&& spaceInfo.getSpaceHead().length() > 0) {
			imageLoader.displayImage(spaceInfo.getSpaceHead(), spaceHead,
					LoadImageOptions.getHttpImageOptions());
		}

		// The dialog was already dismissed in bindTagData's success handler; this second dismiss
		// runs after the form is filled.
		DialogTools.dismissProcessDialog();
	}

	/**
	 * Reads the three text fields at call time. loopj sends the params as a plain form unless a
	 * file is added, in which case it sends a multipart body.
	 */
	private void upload(String url) throws Exception {
		String spaceName = txtSpaceName.getText().toString();
		String spaceInfo = txtSpaceInfo.getText().toString();
		String spacePayType = txtSpacePayType.getText().toString();
		
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		
		params.put("action", "SetSpaceInfo");
		params.put("sessionKey", GlobalData.getUserInfo().getSessionKey());
		params.put("spaceName", spaceName);
		params.put("spaceInfo", spaceInfo);
		// Besides these text fields, spaceCategoryDesc is always sent. It is an empty string when
		// the grid has not been built (category fetch failed or still pending) or nothing is
		// selected.
		params.put("spacePayType", spacePayType);
		// 选中的店铺分类 (未选时为空)
		params.put("spaceCategoryDesc", gvrItemType == null || gvrItemType.getSelectedText() == null ? "" : gvrItemType.getSelectedText());
		

		// File.length() returns 0 for a missing file, so a missing or empty file is not attached.
		if (mFile != null && mFile.length() > 0) {
			params.put("uploadfile", mFile);
		}

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started

				// 使用自定义对话框提示
				super.onStart();

				// The process dialog opened here is closed in both onSuccess and onFailure.
				DialogTools.showProcessDialog(SpaceInfoSetActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"

				// 判断是否上传成功
				HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseBody));
				// Only Error_Id "00" counts as saved; only then is the screen closed.
				DialogTools.dismissProcessDialog();
				if (headInfo != null && headInfo.getError_Id().equals("00")) {
					Toast.makeText(SpaceInfoSetActivity.this, "保存成功",
							Toast.LENGTH_LONG).show();
					SpaceInfoSetActivity.this.finish();
				} else {
					Toast.makeText(SpaceInfoSetActivity.this, "上传失败",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// called when response HTTP status is "4XX" (eg. 401, 403, 404)
				DialogTools.dismissProcessDialog();
				Toast.makeText(SpaceInfoSetActivity.this, "上传失败",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percentage of bytes written: 300000 of 1200000 gives 25. Only the raw byte
				// counts are logged.
				int count = (int) (bytesWritten * 1.0 / totalSize * 100);
				Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
			}

			@Override
			public void onRetry(int retryNo) {
				// called when request is retried
				super.onRetry(retryNo);
			}
		});
	}
	
	/**
	 * 获取标签列表数据
	 */
	void bindTagData(){
		//创建访问地址
    	  String url = ConfigInfo.Link_Base + "SndlvlTypes.aspx";
    	  // The category list is requested by POST with null params, so no fields are sent.
    	  AsyncHttpClient client = new AsyncHttpClient();
    	  //传递参数
    	  RequestParams params = null;
    	  //开始访问
    	  client.post(url, params, new TextHttpResponseHandler() {
    		  @Override
    		  public void onStart() {
    			  super.onStart();
    			//使用自定义对话框提示
    			  DialogTools.showProcessDialog(SpaceInfoSetActivity.this);
    		  }
			
    		  @Override
    		  public void onFailure(int statusCode, Header[] headers,String content, Throwable error) {
    			  DialogTools.dismissProcessDialog();
    		  }
			
    		@Override
    		public void onSuccess(int status, Header[] headers, String content) {
    			DialogTools.dismissProcessDialog();
    			//解析返回数据
    			SndTypeBean bean = new SndTypeBean();
    			bean.resolveRst(content);
    			// On a parse or server failure nothing is built and GetSpaceInfo is never called,
    			// so the form stays empty.
    			if(bean.isSuc()){
    				//返回成功,取出数据
    				ArrayList<SndType> alSndType = bean.getTypeList();
    				//设置数据
    				setTagRadios(alSndType);
    				GetSpaceInfo();
    			}
    		}
		});
	}
	
	/**
	 * 设置商品标签选项
	 * @param alSndType
	 */
	void setTagRadios(ArrayList<SndType> alSndType){
		//组成数据
		HashMap map = new HashMap();
		// Category ids become map keys and names become the values, so a repeated id keeps only
		// its last name. The grid receives them in HashMap order, not the server's order.
		int len = alSndType.size();
		for(int i = 0; i <len; i++){
			SndType info = alSndType.get(i);
			String key = info.getId();
			String text = info.getName();
			map.put(key, text);
		}
		//动态创建控件
		gvrItemType = new GridViewRadio(this);
		gvrItemType.initCtrl(map);
		// Three columns per row; for example, 7 categories fill rows of 3, 3 and 1.
		gvrItemType.setNumColumns(3);
		//加载
		ll_itemType.addView(gvrItemType);
		gvrItemType.getSelectedValue();
		gvrItemType.getSelectedText();
	}
	
	protected void openImageCaptureMenu(){
		try{
			// The millisecond timestamp in the name gives each capture its own file under
			// FileHelper.getBasePath().
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss_SSS");
			String date = sDateFormat.format(new Date());
			
			mFile = new File(FileHelper.getBasePath(), "upload"+date+".jpg");
			mUri = Uri.fromFile(mFile);
			//返回照片
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT tells the camera to write the full-size photo to mUri. mFile and mUri
			// are set before launch so onActivityResult can still find the file when the camera
			// returns no data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent,REQUEST_IMAGE_CAPTURE);
		}catch(Exception e){
			LogFile.v(e.getMessage());
		}
	}
	
	protected void openPhotoLibraryMenu(){
		//返回照片
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// A gallery pick returns a content Uri in data; a capture may return no data or no Uri,
		// and mUri then keeps the file Uri set before launching the camera.
		if(data != null && data.getData() != null){
			mUri = data.getData();
		}
		
		//图片处理
        if(requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_VIDEO_CAPTURE){
        	//拍多媒体
        	if(resultCode == RESULT_OK){
        		// mFile is rebuilt from mUri: a content Uri is resolved to a file path through
        		// MyTools, and any other scheme uses the Uri's path directly.
        		mFile = null;
    	    	if(mUri != null){
    	    		if(mUri.getScheme().equals("content")){
    	    			mFile = new File(MyTools.getRealPathFromURI(mUri,this));
    	    		}else{
    	    			mFile = new File(mUri.getPath());
    	    		}
    	    	}
    	    	if(mFile == null){
    	    		Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
    	    	}
        	}
        }else if(requestCode == REQUEST_PHOTO_LIBRARY || requestCode == REQUEST_VIDEO_LIBRARY){
        //图库处理
        	if(resultCode == RESULT_OK){
        		// Same resolution as the capture branch, applied to the picked Uri.
        		mFile = null;
    	    	//取得的路径
    	    	if(mUri != null){
		            if(mUri.getScheme().equals("content")){
		            	mFile = new File(MyTools.getRealPathFromURI(mUri,this));
					}else{
						mFile = new File(mUri.getPath());
					}
    	    	}
    	    	if(mFile == null){
    	    		Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
    	    	}
	    	}
        }else if(requestCode == REQUEST_SDCARD){
        	if(resultCode == RESULT_OK){
        		//取得的路径
    	    	mUri = data.getData();
    	    	// Falls back to the Uri's own path when the content lookup yields nothing. If both
    	    	// are empty, the method returns before the size check and preview.
    	    	String path = MyTools.getRealPathFromURI(mUri,this);
    	    	if(MyTools.isEmpty(path)){
    	    		path = mUri.getPath();
    	    	}
    	    	if(MyTools.isEmpty(path)){
    	    		Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
    	    		return;
    	    	}
        		mFile = new File(path);
    	    	if(mFile == null){
    	    		Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
    	    	}
        	}
        }
        // A file over FILE_MAX_LENGTH is refused (not previewed, not uploaded); any other non-null
        // mFile, including one kept from an earlier pick, is shown in the head image.
        if(resultCode == RESULT_OK && mFile!=null && mFile.length()>FILE_MAX_LENGTH){
        	mFile = null;
        	Toast.makeText(this, "您选择的文件体积过大，请重新选择。(最大体积为："+(FILE_MAX_LENGTH/1024.0/1024.0)+"MB)", Toast.LENGTH_LONG).show();
        }else if(mFile != null){
        	setPicToImageView(spaceHead, mFile);
        }
    }
	
	/**
	 * Loads the image scaled to the view: a bounds-only decode reads its size, then inSampleSize
	 * shrinks the real decode. For example, a 2000x1500 photo in a 400x300 view gives max(5, 5) =
	 * 5; Android rounds sample sizes down to a power of two, so it decodes at 1/4 size.
	 * Math.max(..., 1) avoids division by zero when the view has not been laid out yet. A result
	 * of 0 for a small image decodes it at full size.
	 */
	private void setPicToImageView(ImageView imageView, File imageFile) {  
        // 得到imageview的宽和高  
        int imageViewWidth = imageView.getWidth();  
        int imageViewHeight = imageView.getHeight();  

        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true;  

        // 获得图片必要的信息,宽和高  
        BitmapFactory.decodeFile(imageFile.getPath(), opts);  

        int bitmapWidth = opts.outWidth;  
        int bitmapHeight = opts.outHeight;  

        // 计算得到比例  
        int scale = Math.max(bitmapWidth / Math.max(imageViewWidth, 1), bitmapHeight / Math.max(imageViewHeight, 1));  
        opts.inSampleSize = scale;  

        opts.inPurgeable = true;  
        opts.inJustDecodeBounds = false;  

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), opts);  

        imageView.setImageBitmap(bitmap);  
    }

}
