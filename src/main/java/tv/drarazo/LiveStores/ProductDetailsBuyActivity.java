/*
 * Shows one product's sizes, colors and stock, and lets the user pick a size/color pair and a
 * quantity and submit an order. onCreate requests the product's sizes, colors and inventory from
 * the server, and the callback parses the XML into productDetailsBuyInfo before BindSizeInfo
 * builds the size buttons. The radio button ids are the server's size and color ids, so the
 * checked id in each group is the selected size or color. Checking a size rebuilds the color
 * buttons, and checking a color looks up that pair's stock in GetProductInventory. sizeId,
 * colorId, inventory and the quantity text are shared by the listeners and end up in the request
 * SubmitOrder sends.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.ProductColors;
import tv.drarazo.LiveStores.Entity.ProductDetailsBuyInfo;
import tv.drarazo.LiveStores.Entity.ProductInventorys;
import tv.drarazo.LiveStores.Entity.ProductSizes;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.ProductDetailsHandler;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

/**
 * 这个类是用来显示产品尺码/颜色/数量的选择
 * */
public class ProductDetailsBuyActivity extends Activity {

	/**
	 * Log tag, also passed to LogFile in both failure handlers.
	 */
	final String TAG = "ProductDetailsBuyActivity";
	/**
	 * Null until the first request parses successfully. The size, color and inventory methods all
	 * read it, and they are only reached once onSuccess has set it.
	 */
	ProductDetailsBuyInfo productDetailsBuyInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	Integer productId;
	/**
	 * sizeId and colorId hold the checked radio button ids, which are the server ids. When nothing
	 * is checked, getCheckedRadioButtonId gives -1.
	 */
	Integer sizeId;
	Integer colorId;
	
	ImageView btnBack = null;
	ImageView productPic = null;
	TextView productName = null;
	TextView productPrice = null;
	TextView productInventory = null;
	RadioGroup groupSize = null;
	RadioGroup groupColor = null;
	Button btnAdd = null;
	Button btnDel = null;
	EditText txtNumber = null;
	Button btnSubmit = null;
	/**
	 * inventoryNumber is the quantity the +/- buttons last wrote into txtNumber. inventory is the
	 * stock of the selected pair.
	 */
	Integer inventoryNumber = 0;
	Integer inventory = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题  
		setContentView(R.layout.activity_productdetailsbuy);
		
		// The Id extra arrives as a string, so a missing or non-numeric extra makes parseInt throw
		// here.
		productId = Integer.parseInt(getIntent().getStringExtra("Id"));
		
		btnBack = (ImageView) findViewById(R.id.activityProductDetailsBuy_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		productPic = (ImageView) findViewById(R.id.activityProductDetailsBuy_Pic);
		productName = (TextView) findViewById(R.id.activityProductDetailsBuy_Name);
		productPrice = (TextView) findViewById(R.id.activityProductDetailsBuy_Price);
		productInventory = (TextView) findViewById(R.id.activityProductDetailsBuy_Inventory);
		groupSize = (RadioGroup) findViewById(R.id.activityProductDetailsBuy_Size);
		groupColor = (RadioGroup) findViewById(R.id.activityProductDetailsBuy_Color);
		
		// The response is handled after onCreate returns, so both group listeners below are in
		// place before BindSizeInfo checks the first size.
		GetProductColorAndSize();
		
		groupSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                sizeId = radioButtonId;
                // The old color buttons are cleared and removed before the rebuild. Otherwise
                // colors from earlier sizes would pile up in the group, and a stale check would
                // keep the old colorId.
                groupColor.clearCheck();
                groupColor.removeAllViews();
                BindColorInfo();
            }
        });
		groupColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                colorId = radioButtonId;
                GetProductInventory();
            }
        });
		
		btnAdd = (Button) findViewById(R.id.activityProductDetailsBuy_InventoryAdd);
		btnAdd.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// An empty box starts the count at 1.
				if(txtNumber.getText().toString().equals(""))
				{
					inventoryNumber = 1;
				}
				else
				{
					// The count rises only while below the stock of the selected pair. inventory
					// is 0 until GetProductInventory sets it.
					if(inventoryNumber < inventory)
					{
						// Example: the box shows 2, inventoryNumber is 2 and inventory is 5, so
						// the count becomes 3. Once inventoryNumber reaches 5, presses leave it
						// unchanged.
						inventoryNumber = Integer.parseInt(txtNumber.getText().toString()); 
						inventoryNumber++;
					}
				}
				txtNumber.setText(""+inventoryNumber);
				
			}
			
		});
		
		btnDel = (Button) findViewById(R.id.activityProductDetailsBuy_InventoryDel);
		btnDel.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(txtNumber.getText().toString().equals(""))
				{
					inventoryNumber = 1;
				}
				else if (inventoryNumber > 1)
				{
					inventoryNumber = Integer.parseInt(txtNumber.getText().toString()); 
					inventoryNumber--;
				}
				txtNumber.setText(""+inventoryNumber);
			}
			
		});
		
		// txtNumber is assigned after the listeners that read it, but before any click can run
		// them.
		txtNumber = (EditText) findViewById(R.id.activityProductDetailsBuy_Number);
		
		btnSubmit = (Button) findViewById(R.id.activityProductDetailsBuy_btnSubmit);
		btnSubmit.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// An empty quantity blocks the order with a toast rather than sending an empty
				// number.
				if(txtNumber.getText().toString().equals(""))
				{
					Toast.makeText(ProductDetailsBuyActivity.this, "请选择购买数量", Toast.LENGTH_LONG).show();
				}
				else
				{
					SubmitOrder();
				}
			}
			
		});
		// The box cannot take focus, so it is only changed through the +/- buttons. Its text is
		// therefore always the digits they wrote, which parseInt can read.
		txtNumber.setFocusable(false);
	}

	/**
	 * @SeeMore 获取产品颜色尺码库存回调
	 * */
	TextHttpResponseHandler GetProductColorAndSizeCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Failures are only logged, so the screen stays without sizes or colors.
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			
			// A null result from the parser leaves everything unbound.
			productDetailsBuyInfo = ProductDetailsHandler.GetProductDetailsBuyInfoForXml(responseString);
			if (productDetailsBuyInfo != null) {
				BindSizeInfo();
			}
		}
	};
	
	/**
	 * @SeeMore 调用服务器
	 * */
	private void GetProductColorAndSize()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// The session key is URL-encoded because it goes into the query string. productId is
		// already an integer.
		client.get(ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetProductSizeAndColor&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
				+ "&productId="+productId,
				GetProductColorAndSizeCallback);
	}
	
	/**
	 * 绑定尺寸
	 * */
	private void BindSizeInfo()
	{
		// Name, price and picture are shown only when the details part is present. Sizes are bound
		// independently of it.
		if(productDetailsBuyInfo.getProductDetailsInfo() != null)
		{
			productName.setText(productDetailsBuyInfo.getProductDetailsInfo().getProductName());
			productPrice.setText("￥"+productDetailsBuyInfo.getProductDetailsInfo().getProductPrice());
			imageLoader
					.displayImage(productDetailsBuyInfo.getProductDetailsInfo().getProductPic()
							+ "", productPic, LoadImageOptions
							.getHttpImageOptions());
		}
		
		if (productDetailsBuyInfo.getProductSizes() != null
				&& productDetailsBuyInfo.getProductSizes().size() > 0)
		{
			// The button size is in raw pixels, while the margin is 6dp scaled by density. At
			// density 2 that is 12px on each side.
			RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(100, 50);
			float density = getResources().getDisplayMetrics().density;
			int margin = (int) (6 * density);
	        params_rb.setMargins(margin, margin, margin, margin);
			for (int i = 0; i < productDetailsBuyInfo.getProductSizes().size(); i++)
			{
				RadioButton radio_btn = new RadioButton(this);
				radio_btn.setBackgroundResource(R.drawable.radiogroup_focus);
				radio_btn.setText(productDetailsBuyInfo.getProductSizes().get(i).getProductSize());
				radio_btn.setGravity(Gravity.CENTER);
				// The size id becomes the view id, so a non-numeric size id throws here.
				radio_btn.setId(Integer.parseInt(productDetailsBuyInfo.getProductSizes().get(i).getSizeId()));
				radio_btn.setTextSize(12);
				radio_btn.setButtonDrawable(android.R.color.transparent);
				groupSize.addView(radio_btn, params_rb);
			}
		}
		
		// Checking the first size fires the size listener, which builds the colors. That in turn
		// checks a color and loads its inventory, so this one call drives the whole initial
		// selection. A product without sizes has nothing to check.
		if (groupSize.getChildCount() > 0)
			groupSize.check(groupSize.getChildAt(0).getId());
	}
	
	/**
	 * 绑定颜色
	 * */
	private void BindColorInfo()
	{
		// For each inventory entry of the selected size, a button is added for every color whose
		// id matches that entry. Colors without an entry for this size therefore get no button.
		for(int i = 0; i < productDetailsBuyInfo.getProductInventorys().size(); i++)
		{
			// sizeId is compared as text, so size 12 matches the entry string "12".
			if(productDetailsBuyInfo.getProductInventorys().get(i).getSizeId().equals(""+sizeId))
			{
				for(int j = 0; j < productDetailsBuyInfo.getProductColors().size(); j++)
				{
					if(productDetailsBuyInfo.getProductInventorys().get(i).getColorId().equals(productDetailsBuyInfo.getProductColors().get(j).getColorId()))
					{
						RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(100, 50);
						float density = getResources().getDisplayMetrics().density;
						int margin = (int) (6 * density);
				        params_rb.setMargins(margin, margin, margin, margin);
						RadioButton radio_btn = new RadioButton(this);
						radio_btn.setBackgroundResource(R.drawable.radiogroup_focus);
						radio_btn.setText(productDetailsBuyInfo.getProductColors().get(j).getProductColor());
						radio_btn.setGravity(Gravity.CENTER);
						radio_btn.setId(Integer.parseInt(productDetailsBuyInfo.getProductColors().get(j).getColorId()));
						radio_btn.setTextSize(12);
						radio_btn.setButtonDrawable(android.R.color.transparent);
						groupColor.addView(radio_btn, params_rb);
					}
				}
			}
		}
		// Checking the first color fires the color listener, which looks up the inventory for this
		// size/color pair. A size without any color in stock has nothing to check.
		if (groupColor.getChildCount() > 0)
			groupColor.check(groupColor.getChildAt(0).getId());
	}
	
	/**
	 * Scans the inventory entries for the one matching both the checked color and size, then shows
	 * its stock and enables submit. When no entry matches, the label, inventory and button keep
	 * their earlier state.
	 */
	private void GetProductInventory()
	{
		if(productDetailsBuyInfo.getProductInventorys() != null && productDetailsBuyInfo.getProductInventorys().size() > 0)
		{
			for(int i = 0; i < productDetailsBuyInfo.getProductInventorys().size(); i++)
			{
				if(productDetailsBuyInfo.getProductInventorys().get(i).getColorId().equals(colorId+""))
				{
					if(productDetailsBuyInfo.getProductInventorys().get(i).getSizeId().equals(sizeId+""))
					{
						Log.v(TAG, "颜色比较"+productDetailsBuyInfo.getProductInventorys().get(i).getColorId()+"="+colorId);
						Log.v(TAG, "尺寸比较"+productDetailsBuyInfo.getProductInventorys().get(i).getSizeId()+"="+sizeId);
						productInventory.setText("数量(库存"+productDetailsBuyInfo.getProductInventorys().get(i).getInventory()+")");
						// This is the upper bound the + button compares against.
						inventory = Integer.parseInt(productDetailsBuyInfo.getProductInventorys().get(i).getInventory());
						productInventory.setTextColor(Color.BLACK);
						// Submit is enabled and restyled only here, once a size/color pair with an
						// inventory entry has been found.
						btnSubmit.setEnabled(true);
						btnSubmit.setBackgroundResource(R.drawable.button_tejia_qianggou);
						btnSubmit.setTextColor(Color.WHITE);
					}
				}
			}
		}
	}
	
	/**
	 * Handles the order response. On success it moves to the order list and closes this screen.
	 */
	TextHttpResponseHandler SubmitOrderCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			// A failed order is only logged. The user stays on this screen with no message.
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			
			HeadInfo info = ServerResponseHandler.HeadInfoForXml(new String(responseString));
			if (info != null) {
				// Only error id "00" counts as success. Any other id, or an unparseable response,
				// leaves the screen unchanged.
				if (info.getError_Id().equals("00")) {
					DialogTools.dismissProcessDialog();
					Intent intent = new Intent(ProductDetailsBuyActivity.this,
							UserOrderListActivity.class);
					// The order list is opened with Id "1".
					intent.putExtra("Id", "1");
					startActivity(intent);
					// 关闭当前Activity
					ProductDetailsBuyActivity.this.finish();
				}
			}
		}
	};
	
	private void SubmitOrder()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// The order carries the checked size and color ids and the raw quantity text from
		// txtNumber.
		client.get(ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=SubmitOrderInfo&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
				+ "&productId="+productId+"&sizeId="+sizeId+"&colorId="+colorId+"&number="+txtNumber.getText().toString(),
				SubmitOrderCallback);
	}
}
