/*
 * Shows one product's details for the numeric id passed in the "Id" intent extra. onCreate shows a
 * progress dialog, wires the views and starts a chain of calls: GetProductDetails, then its
 * callback runs BindProductInfo, which may call GetProductComments, whose callback fills the
 * comment list. Each step that ends the chain, whether by failure, a null parse or an empty
 * product list, dismisses the dialog. The favorite and praise buttons send one-off requests for a
 * logged-in user and pick their icon from the server's reply header. The buy button opens the
 * purchase screen with the same id.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.ProductCommentAdapter;
import tv.drarazo.LiveStores.Adapter.ProductDetailsGridAdapter;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.ProductCommentsInfo;
import tv.drarazo.LiveStores.Entity.ProductDetailsInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.ProductCommentHandler;
import tv.drarazo.LiveStores.Util.Xml.ProductDetailsHandler;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

public class ProductDetailsActivity extends Activity {

	final String TAG = "ProductDetailsActivity";
	
	/**
	 * Null until the details callback parses a reply; BindProductInfo reads it without a null
	 * check, so it must only be called after a non-null parse.
	 */
	ProductDetailsInfo productDetailsInfo;
	
	ImageView back = null;
	ImageView productPic = null;
	ImageView spaceHeadPic = null;
	
	TextView productName = null;
	TextView productPrice = null;
	TextView productDesc = null;
	TextView spaceName = null;
	TextView spaceAddress = null;
	
	GridView productGridView = null;
	/**
	 * Created only in BindProductInfo when the space has other products; BindProductComments uses
	 * it, which works because comments are only requested right after this adapter is created.
	 */
	ProductDetailsGridAdapter productDetailsGridAdapter;
	
	ListView commentListView = null;
	ProductCommentAdapter productCommentAdapter;
	/**
	 * Replaced on every comments reply; the list adapter wraps this list as it is.
	 */
	ArrayList<ProductCommentsInfo> productCommentsInfos;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Parsed from the string extra and turned back into a string when handed to the buy screen.
	 */
	Integer productId;
	
	LinearLayout favoriteLayout = null;
	LinearLayout praiseLayout = null;
	
	ImageView favoriteImageView = null;
	ImageView praiseImageView = null;
	
	Button btnBuy = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LiveStoresApplication.getInstance().addActivity(this);
		
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content view already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题

		// Stays visible across the whole load chain until one of the callbacks or branches below
		// dismisses it.
		DialogTools.showProcessDialog(this);
		
		setContentView(R.layout.activity_productdetails);
		
		// Integer.parseInt throws NumberFormatException if the "Id" extra is missing or not a
		// decimal integer, so callers must always pass it.
		productId = Integer.parseInt(this.getIntent().getStringExtra("Id"));
		
		back = (ImageView)this.findViewById(R.id.activityProductDetails_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductDetailsActivity.this.finish();
			}
		});
		
		productPic = (ImageView)this.findViewById(R.id.activityProductDetails_ProductPic);
		productName = (TextView)this.findViewById(R.id.activityProductDetails_ProductName);
		productPrice = (TextView)this.findViewById(R.id.activityProductDetails_ProductPrice);
		productDesc = (TextView)this.findViewById(R.id.activityProductDetails_ProductDesc);
		spaceName = (TextView)this.findViewById(R.id.activityProductDetails_SpaceName);
		
		spaceHeadPic = (ImageView)this.findViewById(R.id.activityProductDetails_SpacePic);
		
		
		productGridView = (GridView)this.findViewById(R.id.activityProductDetails_SellProduct);
		TextView productEmpty = (TextView)this.findViewById(R.id.activityProductDetails_ProductEmpty);
		// The grid shows the empty text view whenever its adapter has no items or no adapter is
		// set, such as when the details reply had no space products.
		productGridView.setEmptyView(productEmpty);
		
		commentListView = (ListView)this.findViewById(R.id.activityProductDetails_CommentList);
		TextView commentEmpty = (TextView)this.findViewById(R.id.activityProductDetails_CommentEmpty);
		commentListView.setEmptyView(commentEmpty);
		
		favoriteLayout = (LinearLayout)this.findViewById(R.id.activityProductDetails_Favorites);
		favoriteLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap does nothing, with no message, when no user is stored or the stored user
				// id equals the empty string.
				UserInfo userInfo = GlobalData.getUserInfo();
				if (userInfo != null && !userInfo.getUserId().equals("")) {
					SetFavorite();
				}
			}
		});
		
		praiseLayout = (LinearLayout)this.findViewById(R.id.activityProductDetails_Praise);
		praiseLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo userInfo = GlobalData.getUserInfo();
				if (userInfo != null && !userInfo.getUserId().equals("")) {
					SetProductPraise();
				}
			}
		});
		
		favoriteImageView = (ImageView)this.findViewById(R.id.activityProductDetails_FavoritesPic);
		
		praiseImageView = (ImageView)this.findViewById(R.id.activityProductDetails_PraisePic);
		
		btnBuy = (Button)findViewById(R.id.activityProductDetails_ProductBuy);
		btnBuy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//购买
				Intent intent = new Intent(ProductDetailsActivity.this, ProductDetailsBuyActivity.class);
				// Passes the id as a string, the same form this activity reads from its own "Id"
				// extra.
				intent.putExtra("Id", productId + "");
				ProductDetailsActivity.this.startActivity(intent);
			}
		});
		//Download data
		GetProductDetails();
	}
	
	private void GetProductDetails(){
		AsyncHttpClient client = new AsyncHttpClient();
		// For productId 12 the query ends in "&productId=12". The session key is URL-encoded so
		// characters such as '+' or '&' in it do not break the query string.
		client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetProductDetails&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
				+ "&productId=" + productId,
				GetProductDetailsCallback);
	}
	
	TextHttpResponseHandler GetProductDetailsCallback = new TextHttpResponseHandler(){

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			
			// A null parse ends the chain here, so the dialog must be dismissed in this branch.
			productDetailsInfo = ProductDetailsHandler.GetProductDetailsInfoForXml(responseString);
			if(productDetailsInfo != null){
				//bind data
				BindProductInfo();
				
			}
			else {
				DialogTools.dismissProcessDialog();
			}
		}
	};

	private void GetProductComments(){
		AsyncHttpClient client = new AsyncHttpClient();
		// Unlike the other requests, this one sends no session key, only the product id.
		client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetProductComments&productId=" + productId,
				GetProductCommentsCallback);
	}
	
	TextHttpResponseHandler GetProductCommentsCallback = new TextHttpResponseHandler(){

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			
			productCommentsInfos = ProductCommentHandler.GetProductCommentsInfoForXml(responseString);
			// A null or empty list leaves the empty view and the layout's default count text in
			// place, but the dialog is still dismissed below.
			if(productCommentsInfos != null && productCommentsInfos.size() > 0){
				//bind data
				BindProductComments();
				
				//set comment count
				TextView commentCount = (TextView)ProductDetailsActivity.this.findViewById(R.id.activityProductDetails_CommentCount);
				// With three parsed comments the label reads "评价(3)".
				commentCount.setText("评价(" + productCommentsInfos.size() + ")");
			}
			DialogTools.dismissProcessDialog();
			
		}
	};
	
	private void BindProductComments(){
		productCommentAdapter = new ProductCommentAdapter(productCommentsInfos, this);
    	commentListView.setAdapter(productCommentAdapter);
    	// Requires the grid adapter to be non-null; that holds only because this runs after
    	// BindProductInfo built it.
    	productDetailsGridAdapter.notifyDataSetChanged();
	}
	
	private void BindProductInfo(){
		// Only the exact string "true" selects the highlighted icon; any other value, such as
		// "True" or "1", shows the plain one.
		if(productDetailsInfo.getIsFavorite().equals("true")){
			favoriteImageView.setImageResource(R.drawable.grey_shoucang_hover);
		}
		else {
			favoriteImageView.setImageResource(R.drawable.grey_shoucang);
		}
		if(productDetailsInfo.getIsPraise().equals("true")){
			praiseImageView.setImageResource(R.drawable.grey_dianzan_hover);
		}
		else{
			praiseImageView.setImageResource(R.drawable.grey_dianzan);
		}
		
		// Concatenating with "" makes a null picture URL become the text "null" instead of passing
		// null to the loader.
		this.imageLoader.displayImage(
				productDetailsInfo.getProductPic() + "",
				productPic, LoadImageOptions.getHttpImageOptions());
		
		productName.setText(productDetailsInfo.getProductName());
		productPrice.setText("￥" + productDetailsInfo.getProductPrice());
		productDesc.setText(productDetailsInfo.getProductDesc());
		
		spaceName.setText(productDetailsInfo.getSpaceName());
		this.imageLoader.displayImage(
				productDetailsInfo.getSpaceHeadPic() + "",
				spaceHeadPic, LoadImageOptions.getHttpImageOptions(40));
		
		// This branch decides whether the load chain goes on: comments are fetched only when the
		// space has at least one other product.
		if(productDetailsInfo.getSapceProductInfos() != null
			&& productDetailsInfo.getSapceProductInfos().size() > 0){
			
			productDetailsGridAdapter = new ProductDetailsGridAdapter(productDetailsInfo.getSapceProductInfos(), this);
	    	productGridView.setAdapter(productDetailsGridAdapter);
	    	productDetailsGridAdapter.notifyDataSetChanged();
	    	
	    	//download data
	    	GetProductComments();
		}
		else{
			// With no space products the chain stops here, so the dialog would otherwise stay on
			// screen.
			DialogTools.dismissProcessDialog();
		}
	}
	
	/**
	 * Runs only from the favorite tap, after the user check; the session key identifies the user
	 * to the server.
	 */
	private void SetFavorite(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=SetProductFavorite&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
				+ "&productId=" + productId,
				SetFavoriteCallback);
	}
	
	TextHttpResponseHandler SetFavoriteCallback = new TextHttpResponseHandler(){

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(responseString);
			if(headInfo != null){
				// The highlighted icon needs both error id "00" and this exact description text.
				// Any other reply shows the plain icon, and a null header leaves the icon as it
				// was.
				if(headInfo.getError_Id().equals("00")
				   && headInfo.getError_Desc().equals("收藏成功")){
					imageLoader.displayImage("drawable://" + R.drawable.grey_shoucang_hover, favoriteImageView, LoadImageOptions.getLocalImageOptions());
				}
				else {
					imageLoader.displayImage("drawable://" + R.drawable.grey_shoucang, favoriteImageView, LoadImageOptions.getLocalImageOptions());
				}
			}
			DialogTools.dismissProcessDialog();
		}
	};

	/**
	 * Same request shape as SetFavorite, with only the action name changed.
	 */
	private void SetProductPraise(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=SetProductPraise&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
				+ "&productId=" + productId,
				SetProductPraiseCallback);
	}
	
	TextHttpResponseHandler SetProductPraiseCallback = new TextHttpResponseHandler(){

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(responseString);
			if(headInfo != null){
				// As with favorites, both the "00" id and this exact description must match; a
				// different description shows the plain icon even when the id is "00".
				if(headInfo.getError_Id().equals("00")
				   && headInfo.getError_Desc().equals("赞成功")){
					imageLoader.displayImage("drawable://" + R.drawable.grey_dianzan_hover, praiseImageView, LoadImageOptions.getLocalImageOptions());
				}
				else {
					imageLoader.displayImage("drawable://" + R.drawable.grey_dianzan, praiseImageView, LoadImageOptions.getLocalImageOptions());
				}
			}
			DialogTools.dismissProcessDialog();
		}
	};
}
