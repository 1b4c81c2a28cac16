/*
 * Shows the signed-in user's products in a ProductManageLayout placed inside llProd_main, with two
 * tabs that switch between on-sale and off-sale lists. onCreate reads the user from GlobalData and
 * calls initCtrl, which binds the title bar buttons and builds the layout with the user's space id
 * before its first fetch. One shared click listener handles back, the tab switches and publish;
 * each tab switch sets the layout's status, clears it and fetches again. onActivityResult reloads
 * the list only when an edit comes back with RESULT_OK.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.UI.ProductManageLayout;
import tv.drarazo.LiveStores.Util.FunCom;

//商品管理
public class ProductManageActivity extends Activity{
	
	protected static final String TAG = "ProductManageActivity";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so they must
	 * stay distinct.
	 */
	public final static int REQUEST_CODE_PUBLISH = 1;	//发布新产品请求
	public final static int REQUEST_CODE_EDIT_PRODUCT = 2; //修改产品请求

	
	Context mContext = null;	//上下文
	
	TextView tvTitle = null;	//标题栏
	Button btnGoback = null;	//返回按钮控件
	Button btnPublish = null;	//发布
	Button btnOnSale = null;	//出售中按钮
	Button btnOffSale = null;	//已下架按钮
	
	LinearLayout llProd_main = null; // 进行数据展示
	
	/**
	 * Set in onCreate from GlobalData; initCtrl reads its space id, so a user must already be
	 * stored before this screen opens.
	 */
	UserInfo mUserInfo = null;
	
	//商品组成布局
	ProductManageLayout mProdMngLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加退出所有activity
		LiveStoresApplication.getInstance().addActivity(this);
		//去除activity的标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature request above has to come before setContentView, because Android
        // rejects window features once content is set.
        setContentView(R.layout.activity_product_manage);
        
        mContext = this;
        
        mUserInfo = GlobalData.getUserInfo();
        
        //初始化
		initCtrl();
	}
	
	
	//初始化控件
	void initCtrl(){
		
		tvTitle = (TextView)findViewById(R.id.txt_title);
		tvTitle.setText("商品管理");
		
		btnGoback = (Button)findViewById(R.id.btn_title_left);
		btnGoback.setVisibility(View.VISIBLE);
		btnGoback.setOnClickListener(listener);
		
		btnPublish = (Button)findViewById(R.id.btn_title_right);
		btnPublish.setText("发布");
		btnPublish.setBackgroundDrawable(null);
		btnPublish.setVisibility(View.VISIBLE);
		btnPublish.setOnClickListener(listener);
		
		btnOnSale = (Button)findViewById(R.id.btnOnSale);
		btnOffSale = (Button)findViewById(R.id.btnOffSale);
		btnOnSale.setOnClickListener(listener);
		btnOffSale.setOnClickListener(listener);
		
		llProd_main = (LinearLayout)findViewById(R.id.llProd_main);
		
		//初始化商品控件
		mProdMngLayout = new ProductManageLayout(mContext);
		// The space id is set before GetProductListInfo so the first fetch targets this user's
		// space; this first load runs with whatever status the layout starts with.
		mProdMngLayout.setSpaceId(mUserInfo.getUserSpaceId());
		mProdMngLayout.GetProductListInfo();
		mProdMngLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		//在前端进行数据的展示
		llProd_main.addView(mProdMngLayout);
	}
	
	//设置出售中以及已下架按钮的样式
	void setButtonStyle(Button btn, boolean isActive){
	    // Active tab gets theme-colour text over the hover drawable, inactive tab gets grey
	    // #737373 text over the plain drawable. Both callers style both tabs, so exactly one looks
	    // selected.
	    if(isActive){
	        ColorStateList csl = FunCom.getColorDefineInXml(R.color.home_background_top,mContext);
	        btn.setTextColor(csl);
            btn.setBackgroundResource(R.drawable.product_manage_buttonstyle_hover);
	    }else{
	        btn.setTextColor(Color.parseColor("#737373"));
            btn.setBackgroundResource(R.drawable.product_manage_buttonstyle);
	        
	    }
	}
	
	//按钮点击事件监听
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int resId = v.getId();
			switch(resId){
	        case R.id.btn_title_left:		//返回按钮
	        	finish();
	            break;
	        case R.id.btnOnSale: // 出售中
	        	Log.v(TAG, "出售中商品...");
	        	setButtonStyle(btnOffSale,false);
                setButtonStyle(btnOnSale,true);
                // Status 1 selects on-sale products; clearing the old rows before fetching keeps
                // the two lists from mixing.
                mProdMngLayout.mProductStatus = 1;
                mProdMngLayout.emptyProductInfo();
	        	mProdMngLayout.GetProductListInfo();
	        	break;
	        case R.id.btnOffSale: // 已下架
	        	Log.v(TAG, "已下架商品...");
	        	setButtonStyle(btnOffSale,true);
                setButtonStyle(btnOnSale,false);
                // Status 2 selects off-sale products, with the same clear-then-fetch order as the
                // on-sale tab.
                mProdMngLayout.mProductStatus = 2;
                mProdMngLayout.emptyProductInfo();
	        	mProdMngLayout.GetProductListInfo();
	        	break;
	        case R.id.btn_title_right:	//发布新产品
	        	//跳转到发布商品页面
    	    	Intent intent = new Intent(mContext, ProductAddActivity.class);
				// The same value goes both as the CODE extra and as the request code, so the add
				// screen and onActivityResult see the same number.
				intent.putExtra("CODE", REQUEST_CODE_PUBLISH);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
	        	break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//子页面返回的回调
		Log.v(TAG, "requestCode:"+requestCode + ", resultCode:"+resultCode);
		// A publish result is only logged, whatever resultCode it carries, and the list is not
		// refreshed; an edit refreshes only when it returns RESULT_OK.
		if(requestCode == REQUEST_CODE_PUBLISH){
			//产品发布后回调
			Log.v(TAG, "产品发布后回调...");
		}else if(requestCode == REQUEST_CODE_EDIT_PRODUCT && resultCode == RESULT_OK){
			//产品编辑后回调
			Log.v(TAG, "产品编辑后回调...");
			
			mProdMngLayout.emptyProductInfo();
			mProdMngLayout.GetProductListInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
