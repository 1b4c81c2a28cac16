/*
 * Lets the user apply to have their space certified, either as a personal space or as a physical
 * shop. On creation it binds the views, hooks the type radio group so it swaps the two form
 * sections, and posts a GetApplyCertInfo request. The reply, parsed into a SpaceInfo, pre-fills
 * the form and the radio choice. Each picture layout carries a request code, and onActivityResult
 * uses that code to route a returning result through whenSelectCallback, which leaves the picked
 * file in mFile for onActivityResult to add to uploadFiles. Tapping the submit area gathers the
 * checked type's fields and the layouts' picture files into a multipart ApplyCert post.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.SpaceInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.ImageSelectLayout;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.SpaceInfoHandler;

public class ApplyCertActivity extends Activity {
	protected static final String TAG = "ApplyCertActivity";
	/**
	 * Request codes given to the picture layouts and matched in onActivityResult; only the two
	 * personal codes are compared there.
	 */
	public final static int REQUEST_PERSONAL_PIC_FRONT = 101;
	public final static int REQUEST_PERSONAL_PIC_BACK = 102;
	public final static int REQUEST_ENTITYSHOP_CertPic_FRONT = 201;
	public final static int REQUEST_ENTITYSHOP_CertPic_BACK = 202;
	public final static int REQUEST_ENTITYSHOP_DoorFacePic_FRONT = 211;
	public final static int REQUEST_ENTITYSHOP_DoorFacePic_BACK = 212;
	
	/**
	 * Same object as the activity, kept so the anonymous callbacks can pass it to the dialog and
	 * file helpers.
	 */
	Context mContext;

	Button btnGoBack = null;
	TextView tvTitle = null;

	RadioGroup rg_type = null;
	RadioButton rbtn_type_personal = null;
	RadioButton rbtn_type_entityshop = null;
	LinearLayout ll_mid_personal = null;
	EditText et_psn_realName = null;
	EditText et_psn_IDCardNumber = null;
	EditText et_psn_spacePhone = null;
	EditText et_psn_spaceAddress = null;
	ImageView iv_psn_idcard_front = null;
	ImageView iv_psn_idcard_back = null;

	LinearLayout ll_mid_entityshop = null;
	EditText et_es_spaceName = null;
	EditText et_es_spaceAddress = null;
	EditText et_es_spaceInfo = null;
	EditText et_es_spacePhone = null;
	EditText et_es_realName = null;
	ImageView iv_es_cert_front = null;
	ImageView iv_es_cert_back = null;
	ImageView iv_es_shop_front = null;
	ImageView iv_es_shop_back = null;

	TextView tv_audit_status = null;
	TextView tv_audit_desc = null;

	LinearLayout ll_submitButton = null;

	/**
	 * onActivityResult appends each non-null picked file to this list, and removeUploadFile drops
	 * the entries whose path matches a closed picture.
	 */
	ArrayList<File> uploadFiles = new ArrayList<File>();

	/**
	 * Given only to the personal front layout; of its three methods, only onCloseDo changes state,
	 * by removing the closed picture's file from uploadFiles.
	 */
	ImageSelectLayout.IPictureSelectCallback frontPicCallback = new ImageSelectLayout.IPictureSelectCallback() {
		@Override
		public void openPictureCamera(File file, Uri imageUri, int requestCode) {
			Log.v(TAG, "openPictureCamera..." + requestCode);
		}

		@Override
		public void onPictureSelect(View v, String callbackID, String picPath) {
			Log.v(TAG, "onPictureSelect..." + callbackID);
			Log.v(TAG, "picPath:" + picPath);
		}

		@Override
		public void onCloseDo(View v, String callbackID, String picPath) {
			Log.v(TAG, "onCloseDo..." + callbackID);
			Log.v(TAG, "picPath:" + picPath);
			removeUploadFile(picPath);// 删除选中的文件对象
		}
	};

	ImageSelectLayout psnFrontPicLayout = null;
	ImageSelectLayout psnBackPicLayout = null;

	/**
	 * Carries the file from whenSelectCallback to onActivityResult, which resets it and mUri to
	 * null after adding it to uploadFiles.
	 */
	File mFile = null; // 上传的照片文件
	Uri mUri = null;

	/**
	 * Sent as multipart file parts by submitInfo, taken from the picture layouts when submitting.
	 */
	File mFileIDCardFront = null;
	File mFileIDCardBack = null;
	File mFileSpaceHead = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_apply_cert);
		mContext = this;

		// initCtrl must run first because the network reply handled by initDataResult writes into
		// views that initCtrl looks up.
		this.initCtrl();
		this.initData();
	}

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

	void initCtrl() {
		btnGoBack = (Button) findViewById(R.id.btn_title_left);
		tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText("申请认证");

		ll_mid_personal = (LinearLayout) findViewById(R.id.ll_mid_personal);
		et_psn_realName = (EditText) findViewById(R.id.et_psn_realName);
		et_psn_IDCardNumber = (EditText) findViewById(R.id.et_psn_IDCardNumber);
		et_psn_spacePhone = (EditText) findViewById(R.id.et_psn_spacePhone);
		et_psn_spaceAddress = (EditText) findViewById(R.id.et_psn_spaceAddress);

		ll_mid_entityshop = (LinearLayout) findViewById(R.id.ll_mid_entityshop);
		et_es_spaceName = (EditText) findViewById(R.id.et_es_spaceName);
		et_es_spaceAddress = (EditText) findViewById(R.id.et_es_spaceAddress);
		et_es_spaceInfo = (EditText) findViewById(R.id.et_es_spaceInfo);
		et_es_spacePhone = (EditText) findViewById(R.id.et_es_spacePhone);
		et_es_realName = (EditText) findViewById(R.id.et_es_realName);

		tv_audit_status = (TextView) findViewById(R.id.tv_audit_status);
		tv_audit_desc = (TextView) findViewById(R.id.tv_audit_desc);

		ll_submitButton = (LinearLayout) findViewById(R.id.ll_submitButton);
		ll_submitButton.setOnClickListener(listener);

		// The personal section starts visible; afterwards the radio listener below decides which
		// section shows.
		ll_mid_personal.setVisibility(View.VISIBLE);
		ll_mid_entityshop.setVisibility(View.GONE);

		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rbtn_type_personal = (RadioButton) findViewById(R.id.rbtn_type_personal);
		rbtn_type_entityshop = (RadioButton) findViewById(R.id.rbtn_type_entityshop);

		// Shows exactly one section for the checked button; setChecked calls in initDataResult
		// also trigger this when they change the selection, so loaded data switches the section
		// too.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.getCheckedRadioButtonId();
				if (checkedId == rbtn_type_personal.getId()) {
					ll_mid_personal.setVisibility(View.VISIBLE);
					ll_mid_entityshop.setVisibility(View.GONE);
				} else if (checkedId == rbtn_type_entityshop.getId()) {
					ll_mid_personal.setVisibility(View.GONE);
					ll_mid_entityshop.setVisibility(View.VISIBLE);
				}
			}
		});

		initPicUploadCtrl();
	}

	void initData() {
		// The rnd value is the current time in milliseconds, so repeated loads request different
		// URLs; the session key is sent as a POST parameter next to the common parameters FunCom
		// adds.
		final String url = ConfigInfo.Link_Base + "LiveInterface.aspx"
				+ "?action=GetApplyCertInfo" + "&rnd="
				+ System.currentTimeMillis()
				+ "&spaceId=" + GlobalData.getUserInfo().getUserSpaceId();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		FunCom.addCommonParams(params, client);
		params.add("sessionKey", GlobalData.getUserInfo().getSessionKey());

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, String data) {
				Log.v(TAG, url + ",成功 code:" + code + ",data:" + data);
				// Parsing and form filling are left to initDataResult; this handler only logs the
				// reply.
				initDataResult(data);
			}

			@Override
			public void onFailure(int code, Header[] headers, String data,
					Throwable err) {
				Log.v(TAG, url + ",失败 code:" + code + ",data:" + data);
				FunCom.showToast("资料加载失败 :" + code);
			}
		});
	}

	void initDataResult(String inString) {
		// spaceType "1" checks the shop radio and fills shop fields, "2" the personal ones, and
		// any other value fills nothing; a null parse only shows a toast. Example: a reply with
		// spaceType "2" checks the personal radio, which through the group listener also shows the
		// personal section.
		SpaceInfo info = SpaceInfoHandler.resolveApplyInfo(inString);
		if (info == null) {
			FunCom.showToast("数据加载失败");
		} else {
			if ("1".equals(info.getSpaceType())) {// 实体商家
				rbtn_type_entityshop.setChecked(true);
				et_es_realName.setText(info.getRealName());
				et_es_spaceInfo.setText(info.getSpaceInfo());
				et_es_spacePhone.setText(info.getSpacePhone());
				et_es_spaceAddress.setText(info.getSpaceAddress());

				FunCom.displayImage(info.getCardFrontPic(), iv_es_cert_front);
				FunCom.displayImage(info.getCardBackPic(), iv_es_cert_back);
				FunCom.displayImage(info.getSpaceHead(), iv_es_shop_front);

			} else if ("2".equals(info.getSpaceType())) {// 个人
				rbtn_type_personal.setChecked(true);
				et_psn_realName.setText(info.getRealName());
				et_psn_IDCardNumber.setText(info.getIDCardNumber());
				et_psn_spacePhone.setText(info.getSpacePhone());
				et_psn_spaceAddress.setText(info.getSpaceAddress());

				FunCom.displayImage(info.getCardFrontPic(), iv_psn_idcard_front);
				FunCom.displayImage(info.getCardBackPic(), iv_psn_idcard_back);

			}

		}
	}

	void initPicUploadCtrl() {
		psnFrontPicLayout = (ImageSelectLayout) findViewById(R.id.iv_psn_idcard_front);
		// The inner image views are kept in iv_psn_idcard_front/back so initDataResult can display
		// pictures loaded from the server in the same layouts.
		iv_psn_idcard_front = psnFrontPicLayout.iv_picture;
		psnFrontPicLayout.setTitle("正面");
		psnFrontPicLayout.ID = "front";
		psnFrontPicLayout.setPictureSelectCallback(frontPicCallback);
		// onActivityResult compares the incoming request code with this value to decide which
		// layout receives the result.
		psnFrontPicLayout.setRequestCode(REQUEST_PERSONAL_PIC_FRONT);

		psnBackPicLayout = (ImageSelectLayout) findViewById(R.id.iv_psn_idcard_back);
		iv_psn_idcard_back = psnBackPicLayout.iv_picture;
		psnBackPicLayout.setTitle("反面");
		psnBackPicLayout.ID = "back";
		// The back layout gets a null callback, so closing its picture never reaches
		// removeUploadFile.
		psnBackPicLayout.setPictureSelectCallback(null);
		psnBackPicLayout.setRequestCode(REQUEST_PERSONAL_PIC_BACK);

	}

	void removeUploadFile(String picPath) {
		if (uploadFiles != null) {
			if (picPath == null) {
				return;
			}
			// Walks from the end so a removal doesn't shift indexes still to be visited, and every
			// matching duplicate goes. Each entry is compared by the path of Uri.fromFile(file).
			// Example: [a, b, a] with picPath a removes index 2, then index 0, leaving [b].
			for (int i = uploadFiles.size() - 1; i >= 0; i--) {
				File file = uploadFiles.get(i);
				String curPath = Uri.fromFile(file).getPath();
				if (picPath.equals(curPath)) {
					uploadFiles.remove(i);
					Log.v(TAG, i + "移除:" + curPath);
				}
			}
		}
	}

	/**
	 * 处理活动返回结果
	 * 
	 * @param isl
	 * @param data
	 */
	void whenSelectCallback(ImageSelectLayout isl, Intent data) {
		// fromWhichItem 0 uses the layout's own camera file and passes it through
		// FunCom.rotateImage; if rotating throws, the unrotated file stays in mFile. 1 takes the
		// Uri from the result Intent, and with no Intent mUri keeps its current value. Any other
		// value leaves mFile as it was.
		if (isl.fromWhichItem == 0) {// 指定到是拍照模式
			Log.v(TAG, "拍照模式...");
			mFile = isl.getPicFile();
			mUri = isl.getPicUri();
			try {
				mFile = FunCom.rotateImage(mFile);
			} catch (Exception e) {
				Log.v(TAG, "mFile第一次读取报错:" + e.getMessage());
				e.printStackTrace();
			}// 旋转照片 若果有被系统旋转过
		} else if (isl.fromWhichItem == 1) {
			Log.v(TAG, "图片库模式...");
			if (data != null) {
				mUri = data.getData();
				Log.v(TAG, "mUri:" + mUri.getScheme() + ", " + mUri.toString());
			} else {
				Log.v(TAG, "mUri = null");
			}
			mFile = FunCom.getFile(mUri, mContext);
		}

		// The layout gets mFile even when it is null; mFile stays set so onActivityResult can
		// collect it afterwards.
		isl.onPictureResult(mFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK shows a toast and returns before mFile is touched.
		// Unmatched request codes skip straight to the mFile check.
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, String.format("onActivityResult:requestCode- %d, "
				+ " resultCode- %d", requestCode, resultCode));

		try {
			Log.v(TAG, String.format(" %d, %d; ", psnFrontPicLayout.fromWhichItem,
					psnBackPicLayout.fromWhichItem));

			// 返回码出错...
			if (resultCode != Activity.RESULT_OK) {
				FunCom.showToast("照片设置失败，请重试");
				return;
			}

			if (requestCode == REQUEST_PERSONAL_PIC_FRONT) {// 个人的正面
				whenSelectCallback(psnFrontPicLayout, data);
			} else if (requestCode == REQUEST_PERSONAL_PIC_BACK) {// 个人的反面
				whenSelectCallback(psnBackPicLayout, data);
			}

			// Clearing mFile and mUri after adding keeps a later result from adding the same file
			// a second time.
			if (mFile != null) {
				uploadFiles.add(mFile);
				mFile = null;
				mUri = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the submit area is registered with this listener in initCtrl, so only its id is
	 * handled.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.ll_submitButton:
				submitInfo();
				break;
			}
		}

	};

	/**
	 * 数据上传
	 */
	void submitInfo() {
		// Every field starts empty, so if neither radio is checked the request still goes out with
		// an empty spaceType and empty values.
		String realName = "";
		String spaceType = "";
		String IDCardNumber = "";
		String spacePhone = "";
		String spaceAddress = "";
		String spaceInfo = "";

		if (rbtn_type_entityshop.isChecked()) {
			spaceType = "1";
			realName = et_es_realName.getText().toString();
			IDCardNumber = et_psn_IDCardNumber.getText().toString();
			spacePhone = et_es_spacePhone.getText().toString();
			spaceAddress = et_es_spaceAddress.getText().toString();
			spaceInfo = et_es_spaceInfo.getText().toString();
		} else if (rbtn_type_personal.isChecked()) {
			spaceType = "2";
			realName = et_psn_realName.getText().toString();
			IDCardNumber = et_psn_IDCardNumber.getText().toString();
			spacePhone = et_psn_spacePhone.getText().toString();
			spaceAddress = et_psn_spaceAddress.getText().toString();
		}

		mFileIDCardFront = psnFrontPicLayout.getPicFile();
		mFileIDCardBack = psnBackPicLayout.getPicFile();

		String url = ConfigInfo.Link_Base + "LiveInterface.aspx";
		// These are the xUtils params rather than the loopj ones used in initData; File body
		// parameters are added to them below.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		params.addBodyParameter("action", "ApplyCert");
		params.addBodyParameter("sessionKey", GlobalData.getUserInfo()
				.getSessionKey());
		params.addBodyParameter("realName", realName);
		params.addBodyParameter("spaceType", spaceType);
		params.addBodyParameter("IDCardNumber", IDCardNumber);
		params.addBodyParameter("spacePhone", spacePhone);
		params.addBodyParameter("spaceAddress", spaceAddress);
		// A picture part is added only when its layout holds a file, so submitting without new
		// photos sends the text fields alone.
		if (mFileIDCardFront != null)
			params.addBodyParameter("IDCardFront", mFileIDCardFront);
		if (mFileIDCardBack != null)
			params.addBodyParameter("IDCardBack", mFileIDCardBack);

		// spaceName, spaceInfo and spaceHead are only sent for the entity-shop type.
		if (rbtn_type_entityshop.isChecked()) {
			params.addBodyParameter("spaceName", et_es_spaceName.getText().toString());
			params.addBodyParameter("spaceInfo", spaceInfo);
			if (mFileSpaceHead != null)
				params.addBodyParameter("spaceHead", mFileSpaceHead);
		}

		HttpUtils http = new HttpUtils();

		// onStart shows the progress dialog, and both onFailure and onSuccess dismiss it, so each
		// outcome closes it.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				DialogTools.showProcessDialog(mContext);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Logs bytes sent or received against the total; both directions log the same way.
				if (isUploading) {
					Log.e("上传 Progress>>>>>",
							current + "/" + total);
				} else {
					Log.e("上传 Progress>>>>>",
							current + "/" + total);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, "失败:" + msg);
				FunCom.showToast(" -上传失败");
				DialogTools.dismissProcessDialog();
				LogFile.v(error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v(TAG, "成功:" + responseInfo.result);
				DialogTools.dismissProcessDialog();
				// Reaching onSuccess only means the HTTP exchange completed; resolveBase decides
				// from the body whether the server accepted the application, and the toast reports
				// that.
				boolean isOK = SpaceInfoHandler.resolveBase(responseInfo.result);
				if (isOK) {
					FunCom.showToast("上传成功");
				} else {
					FunCom.showToast("上传失败.");
				}
			}

		});
	}
}
