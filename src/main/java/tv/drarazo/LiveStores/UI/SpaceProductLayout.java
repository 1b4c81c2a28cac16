/*
 * Shows a space's products in a pull-to-refresh grid whose items can be checked, and hands back
 * the checked ids. GetProductListInfo requests one page. The callback replaces the list and
 * rebinds the adapter for a first page, or appends to the list and refreshes the adapter for later
 * ones. Pulling down restarts at page 1, and pulling up moves on to the next page.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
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

import tv.drarazo.LiveStores.Adapter.SpaceProductGridAdapter;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

/**
 * 以Grid形式展示商品
 */
public class SpaceProductLayout extends LinearLayout
{	
	private static final String TAG = "SpaceProductLayout";
	Context mContext;

	View mView;
	//滚动容器
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	//商品网格
	GridView productGridView;
	
	//上下文渲染控件
	LayoutInflater mInflater;
	
	/**
	 * Sent as the spaceId query parameter, so it must be set before the first request.
	 */
	int spaceId =0;
	

	public SpaceProductLayout(Context context)
	{
		this(context,null);
	}
	public SpaceProductLayout(Context context, AttributeSet attrs) {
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
	 * The request carries only PageNo and spaceId: no status filter is sent and no progress dialog
	 * is shown.
	 */
	public void GetProductListInfo()
	{
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
		
		String urlString = ConfigInfo.Link_Base + "ProductClient.aspx?action=GetProducts&PageNo="+this.pageNo;
		urlString +="&spaceId="+this.getSpaceId();
		Log.v(TAG, urlString);
		RequestParams params = new RequestParams();
		asyncHttpClient.get(urlString, params, GetProductCallback);
	}
	
	PullToRefreshBase.OnRefreshListener2<ScrollView> pullListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) 
		{
			Log.v(TAG, "onPullDownToRefresh -pageNo:"+pageNo+", pageCout:"+pageCout);
			
			// Clearing first makes the reply take the replace branch, so pageCout is read again
			// and the adapter is rebound.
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
	    	LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
	    	Log.v(TAG, "失败：" + responseString);
	    	mPullRefreshScrollView.onRefreshComplete();
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers,String responseString) 
	    {
	    	Log.v(TAG, "成功：" + responseString);
	    	try 
	    	{
	    		// A non-empty list means a later page, so items are appended into the list the
	    		// adapter already holds.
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
	
    private void bindProductData()
	{
		// No handler is passed to this adapter, so item actions are not routed back to this
		// layout.
		productGridAdapter = new SpaceProductGridAdapter(productInfos, mContext);
		this.productGridView.setAdapter(productGridAdapter);
	}

	public int getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
	
	/**
	 * Paging state: the list stays null until the first success, pageNo is the page requested
	 * next, and pageCout comes from the first item of a first page.
	 */
	private SpaceProductGridAdapter productGridAdapter;
	private ArrayList<ProductInfo> productInfos=null;
	private int pageNo=1,pageCout=0;
	/**
	 * Returns the adapter's own list of checked ids; the adapter exists only after a successful
	 * load has run bindProductData.
	 */
	public ArrayList<String> getCheckedItemIds()
	{
		return productGridAdapter.CheckedItemIds;
	}

}
