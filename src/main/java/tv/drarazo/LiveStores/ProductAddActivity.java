/*
 * Lets a seller build a new product listing and upload it to the server as a multipart POST.
 * Picked images and size entries collect in activity fields as results arrive in onActivityResult,
 * from the camera, the photo library or ProductSizeAddActivity. Each image becomes a thumbnail in
 * the image strip, and each size entry becomes a row in the grid adapter. The submit button runs
 * AddProductInfo, which checks every field, then serializes the sizes and sends the text fields
 * plus every file. A reply whose error id is "00" sets a result and closes the screen.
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
import android.view.ViewGroup;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tv.drarazo.LiveStores.Adapter.ProductSizeGridAdapter;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.ProductSizeInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.Util.FileHelper;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

public class ProductAddActivity extends Activity {
	/**
	 * Request codes matched in onActivityResult; only the camera (2) and photo library (3) are
	 * launched here, and the size screen uses the literal 100.
	 */
	private static final int REQUEST_SDCARD = 6;
	private static final int REQUEST_VIDEO_CAPTURE = 5;
	private static final int REQUEST_VIDEO_LIBRARY = 4;
	private static final int REQUEST_IMAGE_CAPTURE = 2;
	private static final int REQUEST_PHOTO_LIBRARY = 3;
	
	/**
	 * The file from the latest pick; onActivityResult sets it, appends it to uploadFiles at the
	 * end and resets it to null.
	 */
	private File mFile=null;
	/**
	 * Images to upload, one multipart part each; at least one is required to submit, and the add
	 * button is hidden once five are held.
	 */
	private ArrayList<File> uploadFiles=new ArrayList<File>();
	/**
	 * Camera output Uri set before launch, or the Uri returned by a picker, which replaces it.
	 */
	private Uri mUri=null;
	
	/**
	 * 15 * 1024 * 1024 = 15728640 bytes; the rejection toast shows it as 15.0 MB.
	 */
	int FILE_MAX_LENGTH=1024*1024*15;
	
	ImageButton btnImgAdd=null;
	LinearLayout layoutProductImgs = null;
	
	ImageView btnSizeAdd=null;
	/**
	 * Shared with productSizeGridAdapter, so every append must be followed by
	 * notifyDataSetChanged.
	 */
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
	 * Tracks the switch, 1 when on and 0 when off; sent to the server as "1" or "0".
	 */
	Integer subject = 0;
	
	Button btnSubmit = null;
	
	/**
	 * Taken from the "CODE" extra (default 0) and used as the result code passed to setResult
	 * after a successful save.
	 */
	Integer FROM_ACTIVITY = 0;
	
	ImageView btnBack=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_productadd);
		Intent intent=getIntent();
		if(intent!=null && intent.getExtras()!=null)
		{
			FROM_ACTIVITY=intent.getExtras().getInt("CODE",0);
		}
		
		btnBack=(ImageView)findViewById(R.id.activityProductAdd_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				finish();
			}});
		
		
		
		btnImgAdd=(ImageButton)findViewById(R.id.activityProductAdd_btnProductImgsAdd);
		btnImgAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String[] sel={"相机","图库"};
				// Item order fixes the which value in selSource: 0 is the camera, 1 the gallery.
				AlertDialog.Builder  builder = new AlertDialog.Builder(ProductAddActivity.this).setTitle("请选择").setItems(sel, selSource); 
				
				builder.show();
				
			}
		});	
		
		layoutProductImgs = (LinearLayout)findViewById(R.id.activityProductAdd_productImgs);
		
		
		btnSizeAdd=(ImageView)findViewById(R.id.activityProductAdd_btnProductSizeAdd);
		btnSizeAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ProductAddActivity.this,ProductSizeAddActivity.class);					
				// Request code 100 marks a size entry; its extras are read at the end of
				// onActivityResult.
				startActivityForResult(intent,100);
				
			}
		});	
		productSizeGridView=(GridView)findViewById(R.id.activityProductAdd_gridSize);
		productSizeGridView.setEmptyView(findViewById(R.id.activityProductAdd_gridSizeEmpty));
		productSizeGridAdapter = new ProductSizeGridAdapter(productSizeInfos,this);
		productSizeGridView.setAdapter(productSizeGridAdapter);
		
		this.productDesc=(EditText)findViewById(R.id.activityProductAdd_productDesc);
		this.productName=(EditText)findViewById(R.id.activityProductAdd_Name);
		this.productPrice=(EditText)findViewById(R.id.activityProductAdd_Price);
		this.productCategoryDesc=(EditText)findViewById(R.id.activityProductAdd_tag);
		this.productFreight=(EditText)findViewById(R.id.activityProductAdd_freight);
		this.productSubject=(Switch)findViewById(R.id.activityProductAdd_Subject);
		this.productSubject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					subject = 1;
				}
				else
				{
					subject = 0;
				}
			}
		});
		
		this.btnSubmit=(Button)findViewById(R.id.activityProductAdd_Submit);
		this.btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AddProductInfo();
			}
		});
		// Moves initial focus to the back button, so no text field holds focus when the screen
		// opens.
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true); 
		btnBack.requestFocus();
		btnBack.requestFocusFromTouch();
	}
	/**
	 * Checks are done in order and stop at the first failure with its own toast: description, at
	 * least one image, name, price, tag, at least one size entry, freight. Only after all pass is
	 * the request built and sent asynchronously through xUtils HttpUtils.
	 */
	private void AddProductInfo()
	{
		if(productDesc.getText()==null || productDesc.getText().toString().length()<=0)
		{
			Toast.makeText(this, "请输入商品简介", Toast.LENGTH_LONG).show();
			return;
		}
		if(uploadFiles==null || uploadFiles.size()<=0)
		{
			Toast.makeText(this, "请选择商品图片", Toast.LENGTH_LONG).show();
			return;
		}
		if(productName.getText()==null || productName.getText().toString().length()<=0)
		{
			Toast.makeText(this, "请输入商品名称", Toast.LENGTH_LONG).show();
			return;
		}
		if(productPrice.getText()==null || productPrice.getText().toString().length()<=0)
		{
			Toast.makeText(this, "请输入商品价格", Toast.LENGTH_LONG).show();
			return;
		}
		if(productCategoryDesc.getText()==null || productCategoryDesc.getText().toString().length()<=0)
		{
			Toast.makeText(this, "请输入商品标签", Toast.LENGTH_LONG).show();
			return;
		}
		if(productSizeInfos==null || productSizeInfos.size()<=0)
		{
			Toast.makeText(this, "请输入商品规格", Toast.LENGTH_LONG).show();
			return;
		}
		if(productFreight.getText()==null || productFreight.getText().toString().length()<=0)
		{
			Toast.makeText(this, "请输入商品运费", Toast.LENGTH_LONG).show();
			return;
		}
		// Each size entry is sent as "color:size:inventory,"
		String sizeInfo="";
		if(productSizeInfos!=null && productSizeInfos.size()>0)
		{
			sizeInfo+="";
			for(int i=0;i<productSizeInfos.size();i++)
			{
				sizeInfo+=productSizeInfos.get(i).getColor()+":";
				sizeInfo+=productSizeInfos.get(i).getSize()+":";
				sizeInfo+=productSizeInfos.get(i).getInventory()+",";
			}
		}
		
		String desc = productDesc.getText().toString();
		String name = this.productName.getText().toString();
		String categoryDesc = this.productCategoryDesc.getText().toString();
		// Price must parse as a float; freight that is not an integer is refused with the freight
		// message.
		Float price =Float.parseFloat(this.productPrice.getText().toString());
		Integer freight;
		try
		{
			freight = Integer.parseInt(this.productFreight.getText().toString());
		}
		catch(NumberFormatException e)
		{
			Toast.makeText(this, "请输入商品运费", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Body fields go as form parameters with "action" naming the server operation, and images
		// are added as file parts below.
		String upLoadUrl = ConfigInfo.Link_Base + "PowerClient.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "SetProductInfo");
		// Needs a logged-in user in GlobalData, since the session key is read from it here.
		params.addBodyParameter("sessionKey", GlobalData.getUserInfo().getSessionKey());
		params.addBodyParameter("productSizeInfo", sizeInfo);
		params.addBodyParameter("productCategoryDesc", categoryDesc);
		params.addBodyParameter("productName", name);
		params.addBodyParameter("productDesc", desc);
		params.addBodyParameter("productSubject", subject.toString());
		params.addBodyParameter("productPrice", price.toString());
		params.addBodyParameter("productFreight",freight.toString());
		for(int i=0;i<uploadFiles.size();i++)
		{
			// The part name is the file path with every slash removed, e.g. "/sdcard/a/b.jpg"
			// becomes "sdcardab.jpg".
			params.addBodyParameter(uploadFiles.get(i).getPath().replace("/", ""), uploadFiles.get(i));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				upLoadUrl,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The progress dialog opened here is dismissed in both onSuccess and
						// onFailure.
						DialogTools.showProcessDialog(ProductAddActivity.this);
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							Log.e("上传 Progress>>>>>", current +"/"+ total);
						} else {
							Log.e("上传 Progress>>>>>", current +"/"+ total);
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response body is parsed as XML into a HeadInfo; only a non-null head
						// with error id "00" counts as saved.
						HeadInfo headInfo=ServerResponseHandler.HeadInfoForXml(new String(responseInfo.result));
						DialogTools.dismissProcessDialog();
						if(headInfo!=null && headInfo.getError_Id().equals("00"))
						{
							Toast.makeText(ProductAddActivity.this, "保存成功", Toast.LENGTH_LONG).show();			
							Intent intent=new Intent();
							// The caller gets back the code it passed in "CODE", with an empty
							// Intent.
							setResult(FROM_ACTIVITY,intent);		
							finish();	
						}
						else
						{
							Toast.makeText(ProductAddActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ProductAddActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						DialogTools.dismissProcessDialog();
						LogFile.v(error);
					}
		});
	}
	
	
	
	DialogInterface.OnClickListener selSource=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which==0)
			{
				openImageCaptureMenu();
			}
			else if(which==1)
			{
				openPhotoLibraryMenu();
			}			
		}
	};
	
	
	protected void openImageCaptureMenu() 
	{ 
		try {
			// A timestamp down to milliseconds gives each capture a distinct file name under
			// FileHelper's base path.
			SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss_SSS");
			String date=sDateFormat.format(new java.util.Date());
			
			mFile = new File(FileHelper.getBasePath(),"upload" + date +".jpg"); 
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			// With EXTRA_OUTPUT the camera writes to mUri, so onActivityResult can find the photo
			// even when the returned data has no Uri.
			intent.putExtra( MediaStore.EXTRA_OUTPUT, mUri );			
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		}catch(Exception e)
		{
			LogFile.v(e.getMessage());
		}
	} 

	protected void openPhotoLibraryMenu() 
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult( intent, REQUEST_PHOTO_LIBRARY );
	}
	
	/**
	 * Runs in a fixed order: pick up a returned Uri, resolve mFile per request code, check its
	 * size and add a thumbnail, handle a size entry for request 100, then queue mFile for upload.
	 * The size check returns early with mFile null, so a rejected file is never queued.
	 */
	@Override 
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Request 100 is the size screen, whose result carries no file Uri. For the camera, data
		// is often null or without a Uri, so mUri keeps the output Uri set before launch.
		if(data!=null && data.getData()!=null && requestCode!=100)
		{
			mUri=data.getData();
		}
		
		if(requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_VIDEO_CAPTURE)
		{
			if( resultCode == RESULT_OK )
			{
				mFile = null;
				if( mUri != null )
				{
					// Content Uris are resolved to a file path through MyTools.getRealPathFromURI;
					// any other scheme uses the Uri path directly.
					if ( mUri.getScheme().equals("content") ) 
					{ 
						mFile = new File( MyTools.getRealPathFromURI( mUri,this ) );
					} 
					else 
					{ 
						mFile = new File( mUri.getPath() );
					}
				}
				if( mFile == null )
				{
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// No photo was taken, so the file set before launch does not exist.
				mFile = null;
			}
		}
		else if( requestCode == REQUEST_PHOTO_LIBRARY || requestCode == REQUEST_VIDEO_LIBRARY )
		{
			if( resultCode == RESULT_OK )
			{
				mFile = null;
				if( mUri != null )
				{
					if ( mUri.getScheme().equals("content") ) 
					{ 
						mFile = new File( MyTools.getRealPathFromURI( mUri,this ) );
					} 
					else 
					{ 
						mFile = new File( mUri.getPath() );
					}
				}
				if( mFile == null )
				{
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if( requestCode == REQUEST_SDCARD )
		{
			if( resultCode == RESULT_OK )
			{
				mUri=data.getData();
				String path=MyTools.getRealPathFromURI(mUri,this);
				// When the content resolver gives no path, the raw Uri path is tried before
				// failing.
				if(MyTools.isEmpty(path))
				{
					path=mUri.getPath();
				}
				if( MyTools.isEmpty(path) )
				{
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					mFile = new File(path); 
					if( mFile == null )
					{
						Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		if( resultCode == RESULT_OK )
		{
			if( mFile != null )
			{
				// A file over the limit is dropped and the method returns, skipping both the
				// thumbnail and the queueing below.
				if(mFile.length()>FILE_MAX_LENGTH)
				{
					Toast.makeText(this, "您选择的文件体积过大，请重新选择。(最大体积为："+((double)FILE_MAX_LENGTH)/1024/1024+"MB)", Toast.LENGTH_LONG).show();
					mFile=null;
					return;
				}
				
				BitmapFactory.Options opts=new BitmapFactory.Options();
				
				ImageButton imgView=new ImageButton(this);
				
				ViewGroup.LayoutParams lp=btnImgAdd.getLayoutParams();
				
				imgView.setLayoutParams(lp);
				
				// First pass reads only the bounds to pick a sample size matching the add button width
				opts.inJustDecodeBounds = true;  
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inSampleSize=1;
				BitmapFactory.decodeFile(mFile.getPath(),opts);
				// Sample size is image width over the add-button width; e.g. a 3000 px wide photo
				// and a 150 px button give 20, so the decode is about 150 px wide.
				int scale=opts.outWidth/btnImgAdd.getWidth();
				
				opts.inJustDecodeBounds = false;  
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inSampleSize=scale;
				
				Bitmap bmShow = BitmapFactory.decodeFile(mFile.getPath(),opts);
				
				imgView.setImageBitmap(bmShow);	
				
				// Inserts before the last two children so those two stay after every image; with
				// two children the first image goes at 0, the next at 1. The tag keeps that index.
				int index=layoutProductImgs.getChildCount()-2;
				
				imgView.setTag(index);
				
				layoutProductImgs.addView(imgView, index);				
			}
		}
		if(requestCode==100)
		{
			ProductSizeInfo productSizeInfo=new ProductSizeInfo();
			// A cancelled size screen returns no data, so nothing is added.
			if(data==null)
			{
				return;
			}
			Bundle bundle= data.getExtras();
			if(bundle!=null && bundle.getString("Size")!=null)
			{
				productSizeInfo.setSize(bundle.getString("Size"));
				productSizeInfo.setColor(bundle.getString("Color"));
				// Inventory arrives as a string extra and is parsed to an int here.
				productSizeInfo.setInventory(Integer.parseInt(bundle.getString("Inventory")));
				productSizeInfos.add(productSizeInfo);
				productSizeGridAdapter.notifyDataSetChanged();
			}
		}
		// Any file still set here passed every check above; it is queued and cleared so the next
		// result starts fresh. At five queued files the add button is hidden.
		if(mFile!=null)
		{
			uploadFiles.add(mFile);
			mFile=null;
			if(uploadFiles.size()>=5)
			{
				btnImgAdd.setVisibility(View.GONE);
			}
		}
	}
}
