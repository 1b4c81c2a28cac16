/*
 * Loads a user's products page by page over HTTP and shows them in a three-column grid inside a
 * pull-to-refresh scroll view that the host supplies. setCtrl has to be called first, since it
 * provides the views and registers the pull listener. Pulling down clears the list and requests
 * page 1; pulling up advances pageNo and requests the next page. The response handler parses the
 * XML text, appends it to the list or replaces the list, and refreshes the adapter. productInfos,
 * pageNo and pageCout are shared by the listener, the request builder and the handler.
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

import tv.drarazo.LiveStores.Adapter.ProductPicGridAdapter;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

public class ProductGridLayout extends LinearLayout
{
	private static final String TAG = "ProductGridLayout";
	Context mContext;
	LayoutInflater mInflater;
	public View mView = null;
	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	GridView productGridView;
	long spaceId = 0;
	
	public int mProductType = 1;
	public ArrayList<ProductInfo> productInfos = null;	
	
	private int pageNo = 1;
	/**
	 * Total page count, read only from the first item of a response that fills an empty list.
	 */
	private int pageCout = 0;
	
	String mUserId = null;
	ProductPicGridAdapter productGridAdapter;

	public void setUserId(String userId)
	{
		this.mUserId = userId;
	}
	
	public ProductGridLayout(Context context)
	{
		this(context, null);
	}
	
	public ProductGridLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	    this.mContext = context;
	    this.mInflater = LayoutInflater.from(context);
	}

	public long getSpaceId()
	{
		return spaceId;
	}

	public void setSpaceId(long spaceId)
	{
		this.spaceId = spaceId;
	}
	
	/**
	 * Must run before any load or pull, because the grid and the scroll views are only obtained
	 * here.
	 */
	public void setCtrl(PullToRefreshScrollView pullRefreshScrollView, GridView productGridView,ScrollView scrollView)
	{
		this.mPullRefreshScrollView = pullRefreshScrollView;
		this.productGridView = productGridView;
		this.mScrollView = scrollView;
		initCtrl();
	}
	
	void initCtrl()
	{
		productGridView.setNumColumns(3);
		this.mPullRefreshScrollView.setOnRefreshListener(pullListener);
	}
	
	/**
	 * 
	 * 绑定产品列表数据 数据
	 *
	 */
	private void bindProductData()
	{
		// A new adapter is created over the current list each time, so later appends to
		// productInfos only need notifyDataSetChanged.
		productGridAdapter = new ProductPicGridAdapter(productInfos, mContext);
		productGridView.setAdapter(productGridAdapter);
	}
	
	public void emptyProductInfo()
	{
		// Does nothing if no data has ever been loaded; otherwise it resets paging and rebinds an
		// empty grid.
		if(productInfos != null)
		{
			productInfos.clear();
			pageNo = 1;
			pageCout =0;
			bindProductData();
			productGridAdapter.notifyDataSetChanged();
		}
	}
	
	public void GetProductList()
	{
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		String urlString = new StringBuilder()
		.append(ConfigInfo.Link_Base)
		.append("LiveInterface.aspx?action=GetUserInfo")
		.append("&userId=").append(mUserId).append("&PageNo=").append(pageNo).toString();
		Log.v(TAG, urlString);
		RequestParams params = new RequestParams();
		// The progress dialog opened here is dismissed in both onFailure and onSuccess.
		DialogTools.showProcessDialog(mContext);
		asyncHttpClient.get(urlString, params , GetProductCallback);
	}

	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler()
	{

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable)
		{
			Log.v(TAG, "失败：" + responseString + " --onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
			FunCom.showToast("数据加载失败");
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString)
		{
			Log.v(TAG, "成功：" + responseString);

			DialogTools.dismissProcessDialog();
			try
			{
				//2.1 如果数据已经存在信息，则追加
				if (productInfos != null
						&& productInfos.size() > 0)
				{
					Log.v(TAG, "s1");
					productInfos.addAll(SpaceProductHandler
							.getAllProductInSpace(responseString));
				}
				//2.2 如果数据没有存在，则重新显示数据
				else
				{
					Log.v(TAG, "s2");
					productInfos = SpaceProductHandler
							.getAllProductInSpace(responseString);
					Log.v(TAG, "productInfos.size():" + productInfos.size());
					//2.2.1 获取总页数
					if (productInfos != null && productInfos.size() > 0)
					{
						pageCout = productInfos.get(0).getPageCount();
					}
					//2.2 绑定数据
					bindProductData();
				}
				// Runs after either branch; onRefreshComplete then ends the pull indicator started
				// by the gesture.
				productGridAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//listener
	PullToRefreshBase.OnRefreshListener2<ScrollView> pullListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
		{
			//  Do work to refresh the list here.
			Log.v(TAG, "onPullDownToRefresh -pageNo:" + pageNo + ", pageCout:"
					+ pageCout);
			// Emptying the list makes onSuccess take the replace branch, so the grid is rebuilt
			// and pageCout is read again.
			if (productInfos != null)
			{
				productInfos.clear();
			}
			pageNo = 1;
			GetProductList();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
		{
			// Do work to refresh the list here.
			Log.v(TAG, "onPullUpToRefresh -pageNo:" + pageNo + ", pageCout:"
					+ pageCout);
			// Example: at pageNo 1 with pageCout 3 the request goes out for page 2; once pageNo
			// has passed pageCout it stops growing.
			if (pageNo <= pageCout)
			{
				pageNo++;
			}
			GetProductList();
		}
	};
}
