/*
 * Edits one existing product on the server, identified by the "pid" intent extra. initCtrl wires
 * the views, then initData fetches the product and initDataResult fills the text fields, the
 * specification grid and thumbnails of the server pictures. The user adds pictures from the camera
 * or gallery and adds specification rows from a separate screen. onActivityResult turns each
 * result into either a queued local File with a thumbnail, or a ProductSizeInfo row.
 * AddProductInfo checks the fields, joins the specifications into one string, and posts a
 * multipart UpdateProduct request with the new files and the picture ids to delete; error id "00"
 * closes the screen with RESULT_OK.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.ProductSizeGridAdapter;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.PictureInfo;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Entity.ProductInventorys;
import tv.drarazo.LiveStores.Entity.ProductSizeInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

/**
 * 类说明：编辑商品信息
 *
 */
public class ProductEditActivity extends Activity {
	private static final String TAG = "ProductEditActivity";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the
	 * specification screen uses the literal 100, so none of these may equal 100.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 2;

	private static final int REQUEST_PHOTO_LIBRARY = 3;

	private static final int REQUEST_VIDEO_LIBRARY = 4;

	private static final int REQUEST_VIDEO_CAPTURE = 5;

	private static final int REQUEST_SDCARD = 6;

	Context mContext;
	/**
	 * Holds the file from the latest picker result. openImageCaptureMenu sets it before the camera
	 * starts. onActivityResult resolves it per request code and clears it once it is queued or
	 * rejected.
	 */
	private File mFile = null;

	/**
	 * Local pictures to send with the update. Each becomes one multipart part, and the add button
	 * is hidden once five are queued.
	 */
	private ArrayList<File> uploadFiles = new ArrayList<File>();
	/**
	 * Joined by FunCom.formatListToString into the picIdStr body field of the update request.
	 */
	private ArrayList<String> deletePicIds = new ArrayList<String>();

	/**
	 * Stays null until the load succeeds. Validation accepts a product whose pictures are all
	 * already on the server, so uploadFiles may stay empty.
	 */
	ArrayList<PictureInfo> picList = null;// 存放图片
	/**
	 * Either the camera output Uri chosen before launch, or the Uri a picker returns in its result
	 * data.
	 */
	private Uri mUri = null;
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes, which the oversize toast shows as 15.0MB.
	 */
	int FILE_MAX_LENGTH = 15 * 1024 * 1024;
	ImageButton btnImgAdd = null;// 图片添加按钮
	LinearLayout layoutProductImgs = null;

	ImageView btnSizeAdd = null;

	ArrayList<ProductSizeInfo> productSizeInfos = new ArrayList<ProductSizeInfo>();
	GridView productSizeGridView = null;
	ProductSizeGridAdapter productSizeGridAdapter = null;
	EditText productDesc = null;
	EditText productName = null;
	EditText productPrice = null;
	EditText productCategoryDesc = null;
	EditText productFreight = null;
	Switch productSubject = null;
	/**
	 * 1 when the public switch is on, 0 when it is off; sent as productSubject.
	 */
	Integer subject = 0;

	Button btnSubmit = null;
	ImageView btnBack = null;

	String mPid = null;// 商品id

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Without a pid the method returns before initCtrl, so the layout shows but no listeners are
	 * set and nothing is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productedit);
		mContext = this;

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			mPid = intent.getExtras().getString("pid");
		}

		if (mPid == null) {
			FunCom.showToast("pid无效");
			return;
		} else {
			initCtrl();// 初始化显示
			initData();// 初始化数据
		}
	}

	/**
	 * Must run before initData, because the load callback writes into these views and into the
	 * adapter created here.
	 */
	void initCtrl() {
		btnBack = (ImageView) findViewById(R.id.activityProductAdd_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 图片添加按钮
		btnImgAdd = (ImageButton) findViewById(R.id.activityProductAdd_btnProductImgsAdd);
		btnImgAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] sel = { "相机", "图库" };
				// Item order matters: selSource maps index 0 to the camera and index 1 to the
				// gallery.
				new AlertDialog.Builder(ProductEditActivity.this).setTitle("请选择").setItems(sel, selSource).show();
			}
		});

		layoutProductImgs = (LinearLayout) findViewById(R.id.activityProductAdd_productImgs);

		// 规格添加按钮
		btnSizeAdd = (ImageView) findViewById(R.id.activityProductAdd_btnProductSizeAdd);
		btnSizeAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductEditActivity.this, ProductSizeAddActivity.class);
				startActivityForResult(intent, 100); // 100 添加商品规格
			}
		});

		// 商品规格列表
		productSizeGridView = (GridView) findViewById(R.id.activityProductAdd_gridSize);
		productSizeGridView.setEmptyView(findViewById(R.id.activityProductAdd_gridSizeEmpty));
		// The adapter holds productSizeInfos itself, so appending to the list and calling
		// notifyDataSetChanged is enough to refresh the grid.
		productSizeGridAdapter = new ProductSizeGridAdapter(productSizeInfos, this);
		productSizeGridView.setAdapter(productSizeGridAdapter);

		// 商品描述
		productDesc = (EditText) findViewById(R.id.activityProductAdd_productDesc);
		productName = (EditText) findViewById(R.id.activityProductAdd_Name);// 商品名称
		productPrice = (EditText) findViewById(R.id.activityProductAdd_Price);// 商品价格
		productCategoryDesc = (EditText) findViewById(R.id.activityProductAdd_tag);// 商品标签
		productFreight = (EditText) findViewById(R.id.activityProductAdd_freight);// 运费

		productSubject = (Switch) findViewById(R.id.activityProductAdd_Subject);
		// setChecked in initDataResult also goes through this listener when it changes the state,
		// so subject follows the loaded value.
		productSubject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					subject = 1;
				} else {
					subject = 0;
				}
			}
		});

		btnSubmit = (Button) findViewById(R.id.activityProductAdd_Submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddProductInfo();
			}
		});

		// 焦点移到返回按钮
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true);
		btnBack.requestFocus();
		btnBack.requestFocusFromTouch();
	}

	/**
	 * 加载数据
	 */
	void initData() {
		// Builds a GET URL of the form Link_Base +
		// "ProductClient.aspx?action=GetProductOne&productId=<pid>&rnd=<millis>"; mPid is appended
		// as given.
		String requestUrl = ConfigInfo.Link_Base + "ProductClient.aspx";
		requestUrl += "?action=GetProductOne";
		requestUrl += "&productId=" + mPid;
		requestUrl += "&rnd=" + System.currentTimeMillis(); // 防止缓存
		final String url = requestUrl;

		// loopj delivers these callbacks on the thread that created the handler, which is the UI
		// thread here, so initDataResult can touch views.
		AsyncHttpClient client = new AsyncHttpClient();
		DialogTools.showProcessDialog(mContext); // 调用Dialog工具类提示用户
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// 调用返回结果
				Log.v(TAG, url + " data:" + responseString);
				DialogTools.dismissProcessDialog(); // 调用Dialog工具类 关闭提示用户的Dialog
				initDataResult(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				DialogTools.dismissProcessDialog(); // 调用Dialog工具类 关闭提示用户的Dialog
				// On failure the fields stay empty and picList stays null, so saving then needs at
				// least one new picture.
				FunCom.showToast("加载产品信息失败，可能是网络问题");
			}
		});
	}

	/**
	 * 初始化商品数据
	 * 
	 * @param inString
	 */
	void initDataResult(String inString) {
		// The same response string is parsed three times: for the fields, the specification rows
		// and the pictures. A null product only logs, leaving the screen empty.
		ProductInfo info = SpaceProductHandler.getProductEditDetail(inString);
		if (info == null) {
			Log.v(TAG, "mPid对应产品为null." + mPid);
		} else {
			productDesc.setText(info.getProductDesc());
			productName.setText(info.getProductName());
			productPrice.setText(info.getProductPrice());
			productCategoryDesc.setText(info.getProductCategoryDesc());
			productFreight.setText(info.getProductFreight());
			// 商品是否公开
			if (info.getProductSubject().equals("1")) {
				productSubject.setChecked(true);
			} else {
				productSubject.setChecked(false);
			}

			// 添加该商品的存在的颜色，尺寸，库存信息
			ArrayList<ProductInventorys> sizeList = SpaceProductHandler.getProductColorSizeInventory(inString);
			if (sizeList != null && sizeList.size() > 0) {
				for (ProductInventorys pi : sizeList) {
					Log.v(TAG, String.format("初始 %s, %s, %s", pi.getColorDesc(), pi.getSizeDesc(), pi.getInventory()));

					ProductSizeInfo productSizeInfo = new ProductSizeInfo();
					productSizeInfo.setSize(pi.getSizeDesc());
					productSizeInfo.setColor(pi.getColorDesc());
					// Inventory arrives as text and must be an integer string such as "12".
					productSizeInfo.setInventory(Integer.parseInt(pi.getInventory()));
					productSizeInfos.add(productSizeInfo);
				}
			}

			// Called even when no rows were added, so the grid shows its empty view.
			productSizeGridAdapter.notifyDataSetChanged();

			picList = SpaceProductHandler.getProductAllPic(inString); // 存放这个商品的所有图片信息
			if (picList != null && picList.size() > 0) {
				for (PictureInfo pic : picList) {
					Log.v(TAG, "图片" + ":" + pic.getPicFullUrl());
					ImageView button = new ImageView(mContext);
					button.setLayoutParams(btnImgAdd.getLayoutParams());

					FunCom.displayImage(pic.getPicFullUrl(), button); // 显示图片

					// 取得添加按钮的位置，加入到之前
					int index = layoutProductImgs.getChildCount() - 2;
					button.setTag(Integer.valueOf(index));
					layoutProductImgs.addView(button, index);
				}
			}
		}
	}

	/**
	 * 准备上传数据
	 */
	private void AddProductInfo() {
		if (productDesc.getText() == null || productDesc.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入商品简介", Toast.LENGTH_LONG).show();
			return;
		}
		if ((uploadFiles == null || uploadFiles.size() <= 0) && (picList == null || picList.size() <= 0)) {
			Toast.makeText(this, "请选择商品图片", Toast.LENGTH_LONG).show();
			return;
		}
		if (productName.getText() == null || productName.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入商品名称", Toast.LENGTH_LONG).show();
			return;
		}
		if (productPrice.getText() == null || productPrice.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入商品价格", Toast.LENGTH_LONG).show();
			return;
		}
		if (productCategoryDesc.getText() == null || productCategoryDesc.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入商品标签", Toast.LENGTH_LONG).show();
			return;
		}
		if (productSizeInfos == null || productSizeInfos.size() <= 0) {
			Toast.makeText(this, "请输入商品规格", Toast.LENGTH_LONG).show();
			return;
		}
		if (productFreight.getText() == null || productFreight.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入商品运费", Toast.LENGTH_LONG).show();
			return;
		}

		// 颜色:尺寸:库存
		String sizeInfo = "";
		if (productSizeInfos != null && productSizeInfos.size() > 0) {
			sizeInfo = sizeInfo + "";
			for (int i = 0; i < productSizeInfos.size(); i++) {
				sizeInfo += productSizeInfos.get(i).getColor() + ":";// 颜色
				sizeInfo += productSizeInfos.get(i).getSize() + ":";// 尺寸
				sizeInfo += productSizeInfos.get(i).getInventory() + ",";// 库存
			}
		}

		Log.v(TAG, "sizeInfo:" + sizeInfo);
		String desc = productDesc.getText().toString();// 商品简介
		final String name = productName.getText().toString();// 商品名称
		String categoryDesc = productCategoryDesc.getText().toString();// 商品标签
		// Price must parse as a decimal, for example "12.5". Freight must parse as a whole number;
		// "12.5" is refused with the freight message.
		Float price = Float.parseFloat(productPrice.getText().toString());// 商品价格
		// Freight is parsed inside try so that non-integer text shows the freight prompt instead
		// of sending the request.
		Integer freight;
		try {
			freight = Integer.parseInt(productFreight.getText().toString());// 商品运费
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入商品运费", Toast.LENGTH_LONG).show();
			return;
		}

		// 上传地址
		String upLoadUrl = ConfigInfo.Link_Base + "ProductClient.aspx";

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "UpdateProduct");
		// Needs a logged-in user in GlobalData; the session key authorises the update.
		params.addBodyParameter("sessionKey", GlobalData.getUserInfo().getSessionKey());
		params.addBodyParameter("productId", mPid); // 此链接为编辑链接，需添加pid
		params.addBodyParameter("productSizeInfo", sizeInfo);// 颜色:尺寸:库存
		// 描述
		params.addBodyParameter("productCategoryDesc", categoryDesc);
		params.addBodyParameter("productName", name);
		params.addBodyParameter("productDesc", desc);
		params.addBodyParameter("productSubject", subject.toString());// 是否公开
		params.addBodyParameter("productPrice", price.toString()); // 价格
		params.addBodyParameter("productFreight", freight.toString());// 运费
		String picIdStr = FunCom.formatListToString(deletePicIds);
		params.addBodyParameter("picIdStr", picIdStr); // 删除原有图片Id
		// Each part is named by its file path with every "/" removed, so "/sdcard/a/upload.jpg" is
		// sent under "sdcardaupload.jpg".
		for (int i = 0; i < uploadFiles.size(); i++) {
			params.addBodyParameter(uploadFiles.get(i).getPath().replace("/", ""), uploadFiles.get(i));
		}

		// The request carries both the edits and any new picture files in one multipart POST.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, upLoadUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						DialogTools.showProcessDialog(ProductEditActivity.this); // 调用对话框工具类
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							Log.e("上传 Progress>>>>>", current + "/" + total);
						} else {
							Log.e("上传 Progress>>>>>", current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v(TAG, "成功:" + responseInfo.result);
						DialogTools.dismissProcessDialog(); // 调用Dialog工具类 关闭提示用户的Dialog
						HeadInfo headInfo = null;
						headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseInfo.result));
						if (headInfo != null) {
							// Only error id "00" counts as success and closes the screen with
							// RESULT_OK. Any other code shows the failure, and a response with no
							// readable head shows nothing; both leave the screen open with the
							// progress dialog already dismissed.
							if (headInfo.getError_Id().equals("00")) {
								FunCom.showToast(name + " -保存成功");
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								FunCom.showToast(name + " -上传失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, "失败:" + msg);
						FunCom.showToast(name + " -上传失败");
						DialogTools.dismissProcessDialog(); // 调用Dialog工具类 关闭提示用户的Dialog
						LogFile.v(error);
					}
				});
	}

	/**
	 * 打开相机
	 */
	protected void openImageCaptureMenu() {
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss_SSS");
			String date = sDateFormat.format(new Date());
			mFile = new File(FileHelper.getBasePath(), "upload" + date + ".jpg");
			mUri = Uri.fromFile(mFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full picture to mFile, so onActivityResult
			// reads it through the saved file Uri.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}

	}

	/**
	 * 打开图库
	 */
	protected void openPhotoLibraryMenu() {
		// The gallery returns the chosen picture as a Uri in the result data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, String.format("onActivityResult: %d , %d", requestCode, resultCode));
		// The size-add result (request 100) must not overwrite mUri. For the camera, data is often
		// null or without a Uri because EXTRA_OUTPUT was set, so mUri keeps the file Uri chosen in
		// openImageCaptureMenu.
		if (data != null && data.getData() != null && requestCode != 100) {
			mUri = data.getData();
		}

		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (resultCode == RESULT_OK) {
				mFile = null;
				if (mUri != null) {
					// A content Uri (usual from the gallery) is turned into a path through
					// MyTools.getRealPathFromURI; a file Uri, such as the camera's Uri.fromFile,
					// already holds the path.
					if (mUri.getScheme().equals("content")) {
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					} else {
						mFile = new File(mUri.getPath());
					}
				}

				if (mFile == null) {
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				}
			} else {
				// No photo was taken, so the file set before launch does not exist.
				mFile = null;
			}
		} else if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
			mFile = null;
			if (mUri != null) {
				if (mUri.getScheme().equals("content")) {
					mFile = new File(MyTools.getRealPathFromURI(mUri, this));
				} else {
					mFile = new File(mUri.getPath());
				}
			}

			if (mFile == null) {
				Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_PHOTO_LIBRARY && resultCode == RESULT_OK) {
			mFile = null;
			if (mUri != null) {
				if (mUri.getScheme().equals("content")) {
					mFile = new File(MyTools.getRealPathFromURI(mUri, this));
				} else {
					mFile = new File(mUri.getPath());
				}
			}

			if (mFile == null) {
				Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_VIDEO_LIBRARY && resultCode == RESULT_OK) {
			mFile = null;
			if (mUri != null) {
				if (mUri.getScheme().equals("content")) {
					mFile = new File(MyTools.getRealPathFromURI(mUri, this));
				} else {
					mFile = new File(mUri.getPath());
				}
			}

			if (mFile == null) {
				Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_SDCARD && resultCode == RESULT_OK) {
			// Reads the Uri straight from data, and falls back to the Uri's own path when no real
			// path can be found.
			mUri = data.getData();
			String path = MyTools.getRealPathFromURI(mUri, this);
			if (MyTools.isEmpty(path)) {
				path = mUri.getPath();
			}

			if (MyTools.isEmpty(path)) {
				Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				return;
			}

			mFile = new File(path);
			if (mFile == null) {
				Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
			}
		}

		// Request 100 also returns RESULT_OK, but mFile is null then, so no thumbnail is made for
		// it.
		if (resultCode == RESULT_OK) {
			// A 20 MB file has 20,971,520 bytes, which is more than 15,728,640, so it is rejected.
			if (mFile != null && mFile.length() > FILE_MAX_LENGTH) {
				Toast.makeText(this, "您选择的文件体积过大，请重新选择。(最大体积为：" + FILE_MAX_LENGTH / 1024.0 / 1024.0 + "MB)",
						Toast.LENGTH_LONG).show();
				// Clearing mFile and returning here skips the upload queue, so the oversized file
				// is not shown or sent, now or with a later result.
				mFile = null;
				return;
			}

			if (mFile != null) {
				// New local pictures are shown as ImageButtons with the add button's layout,
				// decoded at reduced size by getBitmapShow.
				ImageButton button = new ImageButton(this);
				button.setLayoutParams(btnImgAdd.getLayoutParams());
				Bitmap bmShow = getBitmapShow(mFile.getPath()); // 实现了以固定宽度显示图片
				button.setImageBitmap(bmShow);

				// 取得添加按钮的位置，加入到之前
				int index = layoutProductImgs.getChildCount() - 2;
				button.setTag(Integer.valueOf(index));
				layoutProductImgs.addView(button, index);
			}
		}

		// A result without a "Size" extra adds nothing. "Inventory" must be an integer string.
		if (requestCode == 100) {
			ProductSizeInfo productSizeInfo = new ProductSizeInfo();
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.getString("Size") != null) {
					productSizeInfo.setSize(bundle.getString("Size"));
					productSizeInfo.setColor(bundle.getString("Color"));
					productSizeInfo.setInventory(Integer.parseInt(bundle.getString("Inventory")));
					productSizeInfos.add(productSizeInfo);
					productSizeGridAdapter.notifyDataSetChanged();
				}
			}
		}

		// The limit of five counts only new files in uploadFiles, not pictures already on the
		// server.
		if (mFile != null) {
			uploadFiles.add(mFile);// 添加上传的图片文件
			mFile = null;
			if (uploadFiles.size() >= 5) {// 限制上传图片最多
				btnImgAdd.setVisibility(View.GONE);// 隐藏为添加图片显示的按钮
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the width and height, the second decodes with a
	 * sample size equal to image width divided by the add button's width. A 3264-pixel-wide photo
	 * and a 120-pixel button give 27; BitmapFactory rounds this down to a power of two, 16. The
	 * button must already be laid out so that its width is known.
	 */
	Bitmap getBitmapShow(String path) {
		// 按添加按钮的宽度缩放图片
		// inJustDecodeBounds 为true时仅解码出宽高，不创建Bitmap
		// inSampleSize 为缩小比例，比如值为2，宽高各缩小一半
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(path, options);
		int scale = options.outWidth / btnImgAdd.getWidth();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = scale;

		return BitmapFactory.decodeFile(path, options);
	}

	/*
	 * 图片来源选择回调
	 */
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				openImageCaptureMenu();
			} else if (which == 1) {
				openPhotoLibraryMenu();
			}
		}
	};
}
