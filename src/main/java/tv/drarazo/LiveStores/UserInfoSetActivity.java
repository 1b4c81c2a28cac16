/*
 * Lets a signed-in user view and edit their profile: it fetches the current values from the
 * server, shows them in the form, lets the user pick a new avatar, and posts everything back as
 * one multipart request. onCreate starts a progress dialog and a GET whose callback fills the form
 * through BindUserInfo. Tapping the avatar row picks camera or gallery, and onActivityResult
 * passes the image to UserHeadCutActivity. The cropped result is stored in mFile, which upload
 * attaches when the submit button is tapped. mFile, mUri and userSex are shared between the UI
 * listeners, the result handler and the upload.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

public class UserInfoSetActivity extends Activity {

	private final String TAG = "UserInfoSetActivity";
	TextView txtUserName=null;
	RadioGroup rbUserSex=null;
	RadioButton rbUserSexBoy=null;
	RadioButton rbUserSexGirl=null;
	EditText txtUserSignature=null;
	EditText txtUserCellPhone=null;
	EditText txtUserAddress=null;
	EditText txtUserEmail=null;
	LinearLayout ll_userhead =null;
	ImageView userHead = null;
	ImageView back = null; //返回
	TextView tv_back = null; //返回
	TextView btnSubmit = null;//提交
	/**
	 * Set only by the radio group listener, so it stays empty until one of the two buttons is
	 * checked; BindUserInfo checks one, which fills it before a submit.
	 */
	String userSex = "";//性别
	
	/**
	 * The avatar file currently chosen; each picking step reassigns it, and upload attaches it
	 * only when it exists with a non-zero length.
	 */
	private File mFile = null;
	/**
	 * Output location handed to the camera, later replaced by the Uri a picker returns in its
	 * result Intent.
	 */
	private Uri mUri = null;
	/**
	 * 15 × 1024 × 1024 = 15728640 bytes; the warning shown in onActivityResult divides by 1024.0
	 * twice and prints 15.0 MB.
	 */
	int FILE_MAX_LENGTH = 1024*1024*15;
	ImageLoader imageLoader = ImageLoader.getInstance();
	UserCenterInfo userCenterInfo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object.
		LiveStoresApplication.getInstance().addActivity(this);
		//关掉标题栏
		// 注意,要在setContentView()函数的前面,要不无效
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfoset);
		
		//返回
		back = (ImageView)findViewById(R.id.activityUserInfoSet_back);
		//返回
		tv_back = (TextView)findViewById(R.id.activityUserInfoSet_back_tv);
		//头像
		ll_userhead = (LinearLayout)findViewById(R.id.ll_userhead);
		//头像
		userHead = (ImageView)findViewById(R.id.activityUserInfoSet_UserHead);
		//名称
		txtUserName = (TextView)findViewById(R.id.activityUserInfoSet_UserName);
		//boy
	    rbUserSexBoy =(RadioButton)findViewById(R.id.activityUserInfoSet_UserSexBoy);
	    //girl
	    rbUserSexGirl =(RadioButton)findViewById(R.id.activityUserInfoSet_UserSexGirl);
	    //签名
	    txtUserSignature = (EditText)findViewById(R.id.activityUserInfoSet_UserSignature);
	    //手机号
	    txtUserCellPhone = (EditText)findViewById(R.id.activityUserInfoSet_CellPhone);
		//地址
	    txtUserAddress = (EditText)findViewById(R.id.activityUserInfoSet_UserAddress);
		//邮箱
	    txtUserEmail = (EditText)findViewById(R.id.activityUserInfoSet_UserEmail);
	    //确定
	    btnSubmit = (TextView)findViewById(R.id.activityUserInfo_Submit);
		//性别
		rbUserSex = (RadioGroup)findViewById(R.id.activityUserInfoSet_UserSex);
		
	    
		
	    back.setOnClickListener(new View.OnClickListener() {
			
	    	
			@Override
			public void onClick(View v) {
				UserInfoSetActivity.this.finish();
			}
		});
	    
	    tv_back.setOnClickListener(new View.OnClickListener() {
			
	    	
			@Override
			public void onClick(View v) {
				UserInfoSetActivity.this.finish();
			}
		});
	    
		// The dialog lists two items; the index of the tapped item reaches selSource as which.
		ll_userhead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] sel = { "相机", "图库" };
   				new AlertDialog.Builder(UserInfoSetActivity.this).setTitle("请选择").setItems(sel, selSource).show();
			}
		});
		
		// Translates the checked button id into the sex string sent by upload; any other id leaves
		// userSex unchanged.
		rbUserSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
				case R.id.activityUserInfoSet_UserSexBoy:
					userSex ="男";
					break;
				case R.id.activityUserInfoSet_UserSexGirl:
					userSex ="女";
					break;
				default:break;
				}
			}
		});
		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetUserInfo();
			}
		});
		
		ll_userhead.setFocusable(true);
		// Whichever GetUserInfoCallback path runs (failure, unparsable reply, or the end of
		// BindUserInfo) closes this dialog.
		CustomDialog.startProgressDialog(this, "加载中");
		GetuserInfo();
	}
	
	/**
	 * 选择图片来源
	 */
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			// Index 0 is the first dialog item and opens the camera; index 1 opens the gallery;
			// any other value does nothing.
			if (which == 0)
			{
				openImageCaptureMenu();
			}
			else
			if (which == 1)
			{
				openPhotoLibraryMenu();
			}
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

	/**
	 * 获取用户信息
	 */
	private void GetuserInfo()
	{
		// Sends the URL-encoded session key as a query parameter; the reply is handled
		// asynchronously by GetUserInfoCallback.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get( ConfigInfo.Link_Base + "PowerClient.aspx?action=GetUserInfo&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) , GetUserInfoCallback);
	}
	
	/**
	 * 获取用户信息 Callback
	 */
	TextHttpResponseHandler  GetUserInfoCallback = new TextHttpResponseHandler()
	{
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Only logs and closes the dialog, so the form keeps whatever text the layout gave it.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The reply is XML; a null result means it could not be turned into a
				// UserCenterInfo, and the form is left unfilled.
				userCenterInfo = UserCenterInfoHandler.UserCenterInfoForXml(responseString);
				if(userCenterInfo != null){
					BindUserInfo();
				}else{
					CustomDialog.stopProgressDialog();
				}
			}
	};
	
	/**
	 * 绑定用户数据
	 */
	private void BindUserInfo()
	{
		// Copies the fetched fields into the form and ends the progress dialog started in
		// onCreate.
		txtUserName.setText(userCenterInfo.getUserName());
		txtUserSignature.setText(userCenterInfo.getUserSignature());
		txtUserCellPhone.setText(userCenterInfo.getUserCellPhone());
		txtUserAddress.setText(userCenterInfo.getUserAddress());
		txtUserEmail.setText(userCenterInfo.getUserEmail());
		// Any value other than the girl string, including null, checks the boy button; checking
		// fires the group listener, which sets userSex.
		if(userCenterInfo.getUserSex() != null && userCenterInfo.getUserSex().equals("女"))
		{
			rbUserSexGirl.setChecked(true);
		}else{
			rbUserSexBoy.setChecked(true);
		}
		
		if(userCenterInfo.getUserHeadPic() != null && userCenterInfo.getUserHeadPic().length()>0){
			imageLoader.displayImage(userCenterInfo.getUserHeadPic(), userHead, LoadImageOptions.getHttpImageOptions(50));
		}
		else{
			imageLoader.displayImage("drawable://" + R.drawable.user_head, userHead, LoadImageOptions.getHttpImageOptions(50));
		}
		
		CustomDialog.stopProgressDialog();
	}
	
	/**
	 * 保存用户信息
	 */
	private void SetUserInfo()
	{
		// Exceptions thrown while building or sending the request are printed, not shown to the
		// user.
		String upLoadUrl = ConfigInfo.Link_Base + "PowerClient.aspx";
		try{
			LogFile.v(upLoadUrl);
			upload(upLoadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	
	
	String headFilePath = null;
	/**
	 * 上传文件
	 * @param BASE_URL
	 * @throws Exception
	 */
	private void upload(String  BASE_URL) throws Exception {

		// Reads the text fields at submit time; the user name is displayed but not sent.
		String userAddress = txtUserAddress.getText().toString();
		String userCellPhone = txtUserCellPhone.getText().toString();
		String userSignature =  txtUserSignature.getText().toString();
		String userEmail = txtUserEmail.getText().toString();
		
		
		CustomDialog.startProgressDialog(this, "正在提交资料");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.put("action", "SetUserInfo");
		params.put("sessionKey", GlobalData.getUserInfo().getSessionKey());
		params.put("userAddress", userAddress);
		params.put("userSignature", userSignature);
		params.put("userSex", userSex);
		params.put("userCellPhone", userCellPhone);
		params.put("userEmail", userEmail);
		
		// Attaches the avatar only when one was chosen and is non-empty; its path is kept so the
		// success handler can delete the source file.
		if(mFile != null && mFile.length()>0){
			params.put("uploadfile", mFile);
			headFilePath = mFile.getAbsolutePath();
		}
		
		client.post(BASE_URL,  params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				CustomDialog.stopProgressDialog();
				Log.v(TAG, "上传成功:" + new String(responseBody));
				// The server replies with XML whose header carries an error id.
				final HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseBody));
				// Only error id "00" counts as success; any other id closes the dialog without a
				// message and leaves the form open.
				if (headInfo != null && headInfo.getError_Id().equals("00")) 
				{
					FunCom.showToast("保存成功");
					
					//删除原头像图片
					try {
						// When no avatar was attached headFilePath is null, the File constructor
						// throws, and the catch below logs it.
						File headFile = new File(headFilePath);
						if(headFile != null && headFile.exists())
						{
							// Deletes the source only when its path contains "LiveStores", so the
							// image under the gallery's own path is kept.
							if(headFilePath.indexOf("LiveStores")>-1)//判断图片源路径
							{
								headFile.delete();
								LogFile.v(TAG, "删除本地头像源图：" + headFilePath);
							}
						}
					} catch (Exception e) {
						LogFile.v(TAG, "删除本地头像源图异常：" + headFilePath);
						LogFile.v(e);
					}
					
					// Closes the screen only after a confirmed save.
					UserInfoSetActivity.this.finish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				// Network or HTTP errors close the dialog and show a toast; the entered values
				// stay in the form for another try.
				CustomDialog.stopProgressDialog();
				Log.v(TAG, "上传失败:" + (responseBody == null ? "" : new String(responseBody)));
				FunCom.showToast("上传失败");
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize)
			{
				super.onProgress(bytesWritten, totalSize);
				// The percentage of bytes sent, e.g. 512 of 2048 bytes gives (512 × 1.0 / 2048) ×
				// 100 = 25.
				int count = (int)((bytesWritten * 1.0 / totalSize) * 100);
				Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
			}

			@Override
			public void onRetry(int retryNo)
			{
				super.onRetry(retryNo);
			}
		
		});
	}



	/**
	 * Request codes that onActivityResult uses to tell which picker or capture screen returned.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 2;
	private static final int REQUEST_PHOTO_LIBRARY = 3;
	private static final int REQUEST_VIDEO_LIBRARY = 4;
	private static final int REQUEST_VIDEO_CAPTURE = 5;
	private static final int REQUEST_SDCARD = 6;

	/**
	 * 打开拍照窗口
	 */
	protected void openImageCaptureMenu()
	{
		try
		{
			String time = FunCom.getCurrentDatetime("yyyyMMdd_HHmmss_SSS");
			// The timestamp down to milliseconds gives each capture its own file name under the
			// app's base path.
			mFile = new File(FileHelper.getBasePath(), "userhead_" + time + ".jpg");
			mUri = Uri.fromFile(mFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to this Uri, which is why mUri is kept for
			// onActivityResult.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		}
		catch (Exception ex)
		{
			LogFile.v(ex.getMessage());
		}
	}

	/**
	 * 打开图库窗口
	 */
	protected void openPhotoLibraryMenu()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
	}

	/**
	 * Codes for the crop screen, one per source, so its result can be told apart from the picker
	 * results.
	 */
	static final int REQUEST_PIC_CUT_CAPTURE = 10;
	static final int REQUEST_PIC_CUT_LIBRARY = 11;
	/**
	 * Passes the absolute path of the picked image to the crop screen as LocalPicPath.
	 */
	void gotoHeadPicCut(String picPath, int requestCode)
	{
		Intent intent = new Intent(UserInfoSetActivity.this, UserHeadCutActivity.class);
		intent.putExtra("LocalPicPath", picPath);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 选择图片返回处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		//获取返回的文件
		if (data != null) {
			// A result that carries data replaces mUri with its Uri before the request code is
			// examined.
			mUri = data.getData();
		}
		
		// The crop screen returns only a file name, resolved against FileHelper.getBasePath(); the
		// preview is updated and the size check below is skipped.
		if(requestCode == REQUEST_PIC_CUT_CAPTURE || requestCode == REQUEST_PIC_CUT_LIBRARY)//头像拍照图库选择
		{
			if (resultCode != Activity.RESULT_CANCELED	&& resultCode == Activity.RESULT_OK) 
			{
				final String picName = data.getStringExtra("filePath");
				try
				{
					mFile = new File(FileHelper.getBasePath(), picName);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if(mFile != null && resultCode != Activity.RESULT_CANCELED)
				{
					setPicToImageView(userHead, mFile);
				}
			}
			return;
		}
		
		// After a capture, the file is sent to the crop screen and the method returns; only a null
		// mFile falls through to the toast.
		if (requestCode == REQUEST_IMAGE_CAPTURE	|| requestCode == REQUEST_VIDEO_CAPTURE) //拍照和摄像
		{
			if (resultCode == Activity.RESULT_OK)
			{
				mFile = null;

				if (mUri != null) 
				{
					// A content Uri is resolved to a file path through MyTools; any other scheme
					// uses the Uri's own path.
					if (mUri.getScheme().equals("content"))
					{
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					}
					else
					{
						mFile = new File(mUri.getPath());
					}
				}

				if (mFile != null)
				{
					//拍照完毕，转到头像裁剪页面
					this.gotoHeadPicCut(mFile.getAbsolutePath(), REQUEST_PIC_CUT_CAPTURE);
					return;
				}
				else
				{
					FunCom.showToast("拍照失败.");
				}
			}
		}
		else if (requestCode == REQUEST_PHOTO_LIBRARY || requestCode == REQUEST_VIDEO_LIBRARY) //图库和视频库
		{
			// Same resolution as for a capture, but the crop request code marks the gallery as the
			// source.
			if (resultCode == Activity.RESULT_OK)
			{
				mFile = null;

				if (mUri != null) 
				{
					if (mUri.getScheme().equals("content"))
					{
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					}
					else
					{
						mFile = new File(mUri.getPath());
					}
				}

				if (mFile != null) 
				{
					//选择完毕，转到头像裁剪页面
					this.gotoHeadPicCut(mFile.getAbsolutePath(), REQUEST_PIC_CUT_LIBRARY);
					return;
				}
				else
				{
					FunCom.showToast("加载图片失败.");
				}
			}
		}
		else if (requestCode == REQUEST_SDCARD && resultCode == Activity.RESULT_OK) 
		{
			// Unlike the branches above, this one uses the file as picked, without the crop
			// screen.
			mUri = data.getData();
			String pathname = MyTools.getRealPathFromURI(mUri, this);

			if (MyTools.isEmpty(pathname))
			{
				pathname = mUri.getPath();
			}

			if (MyTools.isEmpty(pathname))
			{
				Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				mFile = new File(pathname);
				if(mFile==null){
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Reached after the SD-card branch or when a picker returned no file; a file over
		// FILE_MAX_LENGTH only triggers the warning, and mFile keeps it.
		if (resultCode == Activity.RESULT_OK && mFile != null	&& mFile.length() > FILE_MAX_LENGTH) 
		{
			FunCom.showToast("您选择的文件体积过大，请重新选择。(最大体积为："+((FILE_MAX_LENGTH/1024.0)/1024.0)+"MB)");
		}
		else
		{
			if (mFile != null && resultCode != Activity.RESULT_CANCELED)
			{
				setPicToImageView(userHead, mFile);
			}
		}
	}
	
	/**
	 * 把图片写到使用UIL的ImageView上
	 * @param imageView
	 * @param imageFile
	 */
	private void setPicToImageView(ImageView imageView, File imageFile)
	{
		final String newFilePath =  "file://" + imageFile.getAbsolutePath();
		imageLoader.displayImage(newFilePath,imageView, LoadImageOptions.getLocalImageOptions(70));
	}

}
