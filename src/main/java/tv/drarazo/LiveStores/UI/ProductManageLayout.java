/*
 * Shows one space's products in a pull-to-refresh grid and lets grid items ask for edit, delete,
 * on-sale or off-sale handling. A request goes out through GetProductListInfo, and
 * GetProductCallback parses the reply. On the first page it replaces productInfos and rebinds a
 * new adapter, and on later pages it appends to the same list. The pull listener drives paging by
 * resetting or advancing pageNo before each request. Grid items report actions through
 * mProductHandler, and the edit action starts the product editor.
 */
package tv.drarazo.LiveStores.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.ProductManageGridAdapter;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.ProductEditActivity;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

/**
 * 以Grid形式展示商品
 */
public class ProductManageLayout extends LinearLayout
{	
	private static final String TAG = "ProductManageLayout";
	Context mContext;
	/**
	 * Values of Message.what that mProductHandler dispatches on; each message is expected to carry
	 * the product id as a String in obj.
	 */
	public static final  int ACTION_DELETE =-1;
	public static final  int ACTION_EDIT =0;
	public static final  int ACTION_ON_SALE =1;
	public static final  int ACTION_OFF_SALE =2;
	
	View mView;
	//滚动容器
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	//商品网格
	GridView productGridView;
	
	//上下文渲染控件
	LayoutInflater mInflater;
	
	/**
	 * Sent as the spaceId query parameter of every product request, so it must be set before the
	 * first GetProductListInfo call.
	 */
	int spaceId =0;
	
	//商品状态
	public int mProductStatus =1;
	
	/**
	 * Null until the first successful response; afterwards it is the same list the current adapter
	 * was built on, so later pages are appended into it in place.
	 */
	public ArrayList<ProductInfo> productInfos=null;
	private ProductManageGridAdapter productGridAdapter;
	/**
	 * pageNo is the page requested next; pageCout is the total page count taken from the first
	 * item of a first-page response.
	 */
	private int pageNo=1,pageCout=0;
	
	public ProductManageLayout(Context context)
	{
		this(context,null);
	}
	public ProductManageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =context;
		mInflater = LayoutInflater.from(context);
		initCtrl();
	}
	
	/**
	 * 初始化UI控件
	 */
	void initCtrl()
	{
		Log.v(TAG, "initCtrl()...");
		mView = mInflater.inflate(R.layout.uc_space_product, this);
		productGridView = (GridView)mView.findViewById(R.id.product_grid);
		
		//滚动容器
		mPullRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(pullListener);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	
	/**
	 * Does nothing before the first load, since the list is still null; otherwise it resets paging
	 * and rebinds a fresh adapter over the emptied list so the grid shows nothing.
	 */
	public void emptyProductInfo()
	{
		if(productInfos!=null)
		{
			productInfos.clear();
			pageNo=1;
			pageCout=0;
			bindProductData();
			productGridAdapter.notifyDataSetChanged();
		}
	}
	
	public void GetProductListInfo()
	{
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
		// PageNo, spaceId and status are appended to the query string directly; the params object
		// below stays empty.
		String urlString = ConfigInfo.Link_Base + "ProductClient.aspx?action=GetProducts&PageNo="+this.pageNo;
		urlString +="&spaceId="+this.getSpaceId();
		
		urlString +="&status="+mProductStatus;
		Log.v(TAG, urlString);
		RequestParams params = new RequestParams();
		// The progress dialog opened here is dismissed in both GetProductCallback branches.
		DialogTools.showProcessDialog(mContext);
		asyncHttpClient.get(urlString, params, GetProductCallback);
	}
	
	PullToRefreshBase.OnRefreshListener2<ScrollView> pullListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) 
		{
			Log.v(TAG, "onPullDownToRefresh -pageNo:"+pageNo+", pageCout:"+pageCout);
			
			// Clearing first makes onSuccess take its replace branch, so the first page replaces
			// the list, pageCout is read again and the adapter is rebound.
			if(productInfos!=null)
			{
				productInfos.clear();
			}
			pageNo=1;
			GetProductListInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) 
		{
			Log.v(TAG, "onPullUpToRefresh -pageNo:"+pageNo+", pageCout:"+pageCout);
			
			//当前页
		    if(pageNo<=pageCout)
		    {
		    	pageNo=pageNo+1;
		    }			
			GetProductListInfo();
		}
    };
	
    TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler()
	{
	    @Override
	    public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) 
	    {
	    	Log.v(TAG, "失败：" + responseString+" --onFailure:"+throwable+" statusCode:"+statusCode);
	    	DialogTools.dismissProcessDialog();
	    	FunCom.showToast("数据加载失败");
	    	mPullRefreshScrollView.onRefreshComplete();
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers,String responseString) 
	    {
	    	Log.v(TAG, "成功：" + responseString);
	    	DialogTools.dismissProcessDialog();
	    	try 
	    	{ 
	    		// A non-empty list means a later page: parsed items are appended to the list the
	    		// adapter already holds, so notifyDataSetChanged below is enough to show them.
	    		if(productInfos!=null&&productInfos.size()>0)
	    		{
	    			Log.v(TAG, "s1");
	    			
	    			productInfos.addAll(SpaceProductHandler.getAllProductInSpace(responseString));
	    		}
	    		else
	    		{
	    			Log.v(TAG, "s2");
	    			productInfos = SpaceProductHandler.getAllProductInSpace(responseString);
	    			
	    			Log.v(TAG, "productInfos.size():"+productInfos.size());
	    			if(productInfos!=null&&productInfos.size()>0)
	    			{
	    				// The total page count is read from the first parsed item.
	    				pageCout = productInfos.get(0).getPageCount();
	    			}
	    			bindProductData();
	    		}

	    		productGridAdapter.notifyDataSetChanged();
				//完成刷新
	    		mPullRefreshScrollView.onRefreshComplete();
			} 
	    	catch (Exception e)
	    	{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 商品操作的Handler
	 */
	Handler mProductHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Log.v(TAG, "mProductHandler...");
			//从消息获取到实体属性
			String pid = (String)msg.obj;
			// For a delete, only the grid is redrawn here.
			if(msg.what == ACTION_DELETE)
			{
				//表格刷新一下
				productGridAdapter.notifyDataSetChanged();
			}
			else if(msg.what == ACTION_EDIT)
			{
				Log.v(TAG, "编辑...");
				// Opens the editor with the product id and CODE 2 under request code 2; mContext
				// must be an Activity for the cast below to succeed.
				Intent intent = new Intent(mContext, ProductEditActivity.class);
				// 传递参数
				Bundle params = new Bundle();
				params.putString("pid", pid);
				//2表示编辑
				params.putInt("CODE",2);
				intent.putExtras(params);
				((Activity) mContext).startActivityForResult(intent,2);
				
			}
			else if(msg.what == ACTION_ON_SALE)
			{
				Log.v(TAG, pid+"上架完成");
			}
			else if(msg.what == ACTION_OFF_SALE)
			{
				Log.v(TAG, pid+"下架完成");
			}
			
			super.handleMessage(msg);
		}
	};
	
    private void bindProductData()
	{
    	
		// A new adapter is made on each bind and wired to mProductHandler so grid items can post
		// ACTION_ messages back here.
		this.productGridAdapter = new ProductManageGridAdapter(productInfos, mContext);
		productGridAdapter.setProductHandler(mProductHandler);
		this.productGridView.setAdapter(productGridAdapter);
	}

	public int getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}

}
