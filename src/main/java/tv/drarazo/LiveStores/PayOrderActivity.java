/*
 * Lets the user type payment details for one order and submit them to the server. The order id
 * comes from the launching intent's "Id" extra, and GetProductInfo fetches the order with the
 * GetPayOrderInfo action. BindUI then fills the product summary and the pay-type text from the
 * parsed OrderInfo. SubmitPay sends the typed text with the SubmitPayInfo action, and
 * SubmitPayCallback finishes the activity only when the reply header's code is "00".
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

public class PayOrderActivity extends Activity{
	final String TAG="PayOrderActivity";
	ImageView btnBack;
	Button btnSubmit;
	ImageView productPic;
	TextView productName;
	TextView productPrice;
	TextView productQuantity;
	TextView productAmount;
	TextView spacePayType;
	
	EditText txtPayInfo;

	Integer orderId;

	OrderInfo orderInfo;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// This must run before setContentView, which is why the title bar is dropped first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payorder);
		
		btnBack=(ImageView)findViewById(R.id.activityPayOrder_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PayOrderActivity.this.finish();
			}
		});
		// parseInt throws NumberFormatException if the "Id" extra is absent or not numeric, which
		// aborts onCreate.
		orderId=Integer.parseInt(this.getIntent().getStringExtra("Id"));
		
		productPic=(ImageView)findViewById(R.id.activityPayOrder_ProductPic);
		productName=(TextView)findViewById(R.id.activityPayOrder_ProductName);
		productPrice=(TextView)findViewById(R.id.activityPayOrder_ProductPrice);
		productQuantity=(TextView)findViewById(R.id.activityPayOrder_ProductQuantity);
		productAmount=(TextView)findViewById(R.id.activityPayOrder_OrderAmount);
		spacePayType=(TextView)findViewById(R.id.activityPayOrder_SpacePayType);
		
		txtPayInfo=(EditText)findViewById(R.id.activityPayOrder_PayInfo);
		
		btnSubmit=(Button)findViewById(R.id.activityPayOrder_btnSubmit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SubmitPay();
			}
		});
		
		// Asynchronous: the summary views show the layout's contents until a successful reply is
		// bound.
		GetProductInfo();
	}

	/**
	 * Created with the activity. On failure it only logs; a reply that does not parse to an
	 * OrderInfo leaves the summary untouched, and the user is not told.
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
		// The session key is URL-encoded for the query string; the integer order id needs no
		// encoding.
		url+="&sessionKey="+URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		url+="&orderId="+orderId;
		client.get(url, GetProductInfoCallback);
	}
	private void BindUI(){
		productName.setText(orderInfo.getProductName());
		productPrice.setText("￥"+orderInfo.getProductPrice());
		productQuantity.setText("x "+orderInfo.getProductQuantity());
		// The price may have decimals. For example, "20.5" and "2" show as ￥41.0.
		BigDecimal totalPrice=new BigDecimal(orderInfo.getProductPrice()).multiply(new BigDecimal(orderInfo.getProductQuantity()));
		productAmount.setText("￥"+totalPrice);
		// Unlike the price and quantity, the pay type is shown exactly as the server sent it, with
		// no prefix.
		spacePayType.setText(orderInfo.getSpacePayType());
		// Appending "" turns a null picture address into "null" rather than passing null to the
		// image loader.
		imageLoader.displayImage(orderInfo.getProductPic()+"", productPic,LoadImageOptions.getHttpImageOptions());
	}
	
	private void SubmitPay(){
		String payInfo=txtPayInfo.getText().toString();
		// Only an empty field is rejected; whitespace alone still passes and is submitted.
		if(payInfo==null || payInfo.length()<=0){
			Toast.makeText(this, "请填写付款信息", Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConfigInfo.Link_Base+ "PowerClient.aspx?action=SubmitPayInfo";
		url+="&sessionKey="+URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		url+="&orderId="+orderId;
		// Encoding the free text keeps spaces, & and = in the payment details from corrupting the
		// query.
		url+="&payInfo="+URLEncoder.encode(payInfo);
		client.get(url, SubmitPayCallback);
	}

	/**
	 * Only a parsed header with Error_Id "00" dismisses the progress dialog, shows the toast and
	 * closes the screen. An HTTP failure, an unparseable reply or any other code leaves the typed
	 * payment info in place.
	 */
	TextHttpResponseHandler SubmitPayCallback=new TextHttpResponseHandler(){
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
				// Error_Id is compared without a null check, so the parsed header must contain an
				// error id.
				if(headInfo.getError_Id().equals("00")){
					DialogTools.dismissProcessDialog();
					Toast.makeText(PayOrderActivity.this, "提交成功", Toast.LENGTH_LONG).show();
					PayOrderActivity.this.finish();
				}
			}
		}
	};
}
