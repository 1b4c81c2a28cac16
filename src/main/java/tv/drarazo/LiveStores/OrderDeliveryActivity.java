/*
 * Lets the user enter a courier company and tracking number for one order and send them to the
 * server. On creation it reads the order id from the launching intent's "Id" extra, wires up the
 * views, and requests the order's details at once. GetProductInfoCallback parses the reply into
 * orderInfo, and BindUI fills the product summary from it. Tapping submit runs OrderDelivery,
 * which checks both fields and sends them with the session key and order id. OrderDeliveryCallback
 * closes the screen only when the server's reply header carries code "00".
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.OrderInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.OrderInfoHandler;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

public class OrderDeliveryActivity extends Activity{
	final String TAG="PayOrderActivity";
	ImageView btnBack;
	Button btnSubmit;
	ImageView productPic;
	TextView productName;
	TextView productPrice;
	TextView productQuantity;
	TextView productAmount;
	
	EditText txtTransportCompany;
	EditText txtTransportNumber;

	Integer orderId;

	OrderInfo orderInfo;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// Android requires requestWindowFeature before setContentView and throws if content has
		// already been added, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdelivery);
		
		btnBack=(ImageView)findViewById(R.id.activityOrderDelivery_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderDeliveryActivity.this.finish();
			}
		});
		
		productPic=(ImageView)findViewById(R.id.activityOrderDelivery_ProductPic);
		productName=(TextView)findViewById(R.id.activityOrderDelivery_ProductName);
		productPrice=(TextView)findViewById(R.id.activityOrderDelivery_ProductPrice);
		productQuantity=(TextView)findViewById(R.id.activityOrderDelivery_ProductQuantity);
		productAmount=(TextView)findViewById(R.id.activityOrderDelivery_OrderAmount);
		
		txtTransportCompany=(EditText)findViewById(R.id.activityOrderDelivery_TransportCompany);
		txtTransportNumber=(EditText)findViewById(R.id.activityOrderDelivery_TransportNumber);
		// The launching intent must carry "Id" as a decimal string. A missing or non-numeric value
		// makes parseInt throw NumberFormatException, and onCreate fails.
		orderId=Integer.parseInt(this.getIntent().getStringExtra("Id"));
		
		btnSubmit=(Button)findViewById(R.id.activityOrderDelivery_btnSubmit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderDelivery();
			}
		});
		
		// The request is asynchronous, so the product views keep their layout contents until
		// GetProductInfoCallback binds a reply.
		GetProductInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session statistics expect each onResume call to be paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Built as a field when the activity is constructed. A failure is only logged, and a reply
	 * that OrderInfoHandler cannot turn into an OrderInfo is dropped, so in both cases the summary
	 * stays unfilled and the user sees no message.
	 */
	TextHttpResponseHandler GetProductInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			Log.v(TAG, statusCode+",失败返回:"+responseString);
			LogFile.v(TAG, "onFailure:" +throwable+" statusCode:"+statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,String responseString) {
			Log.v(TAG, statusCode+",成功返回:"+responseString);
			orderInfo=OrderInfoHandler.GetOrderInfo(responseString);
			if(orderInfo!=null){
				BindUI();
			}
		}

	};
	
	private void GetProductInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConfigInfo.Link_Base+ "PowerClient.aspx?action=GetPayOrderInfo";
		// URL-encoding keeps characters such as & or = in the key from splitting the query.
		// orderId is an Integer, so it goes in as plain digits.
		url+="&sessionKey="+URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		url+="&orderId="+orderId;
		client.get(url, GetProductInfoCallback);
	}
	private void BindUI(){
		productName.setText(orderInfo.getProductName());
		productPrice.setText("￥"+orderInfo.getProductPrice());
		productQuantity.setText("x "+orderInfo.getProductQuantity());
		// The price may have decimals. For example, "15.5" and "3" show as ￥46.5.
		BigDecimal totalPrice=new BigDecimal(orderInfo.getProductPrice()).multiply(new BigDecimal(orderInfo.getProductQuantity()));
		productAmount.setText("￥"+totalPrice);
		// Appending "" turns a null picture address into the string "null", so the loader never
		// receives null.
		imageLoader.displayImage(orderInfo.getProductPic()+"", productPic,LoadImageOptions.getHttpImageOptions());
	}
	
	/**
	 * Success requires three things: an HTTP success, a parsed header, and Error_Id "00". Any
	 * other outcome leaves the screen open with the entered values.
	 */
	TextHttpResponseHandler OrderDeliveryCallback=new TextHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, statusCode+",失败返回:"+responseString);
			LogFile.v(TAG, "onFailure:" +throwable+" statusCode:"+statusCode);
		}
		/*
		 * (non-Javadoc)
		 * @see com.loopj.android.http.TextHttpResponseHandler#onSuccess(int,
		 * org.apache.http.Header[], java.lang.String)
		 * 成功返回
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG, statusCode+",成功返回:"+responseString);
			HeadInfo headInfo=ServerResponseHandler.HeadInfoForXml(new String(responseString));
			if(headInfo!=null){
				// getError_Id is dereferenced directly, so a parsed header is expected to carry an
				// error id.
				if(headInfo.getError_Id().equals("00")){
					// Dismisses any progress dialog held by DialogTools before the toast and
					// finish.
					DialogTools.dismissProcessDialog();
					Toast.makeText(OrderDeliveryActivity.this, "提交成功", Toast.LENGTH_LONG).show();
					OrderDeliveryActivity.this.finish();
				}
			}
		}
	};
	
	private void OrderDelivery(){
		String company=txtTransportCompany.getText().toString();
		String number=txtTransportNumber.getText().toString();
		// Only emptiness is checked, so a value made only of spaces passes and is sent as typed.
		if(company==null || company.length()<=0){
			Toast.makeText(this, "请填写快递公司", Toast.LENGTH_LONG).show();
			return;
		}
		if(number==null || number.length()<=0){
			Toast.makeText(this, "请填写快递单号", Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConfigInfo.Link_Base+ "PowerClient.aspx?action=SetOrderDelivery";
		url+="&sessionKey="+URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		url+="&orderId="+orderId;
		// Both free-text fields are encoded, so spaces or & in a company name or tracking number
		// reach the server intact.
		url+="&company="+URLEncoder.encode(company);
		url+="&number="+URLEncoder.encode(number);
		// Each tap that passes validation sends its own GET request.
		client.get(url, OrderDeliveryCallback);
		
	}
}
