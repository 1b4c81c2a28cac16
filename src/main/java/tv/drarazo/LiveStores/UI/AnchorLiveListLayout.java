/*
 * Shows one user's live videos in a two-column grid, fetched page by page over HTTP and parsed
 * from XML by AnchorLiveDataHandler. Call setCtrl first, to hand in the grid and pull-to-refresh
 * views and attach listeners, and setUserId before fetching. GetProductList sends the request. The
 * callback either replaces productInfos with the first page and rebuilds the adapter, or appends a
 * later page to the same list. Pulling down resets to page one, pulling up moves on, and pageNo
 * and pageCout tie these together.
 */
package tv.drarazo.LiveStores.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.AnchorLiveVideoGridAdapter;
import tv.drarazo.LiveStores.Entity.LiveVideoInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.LiveVideoPlayActivity;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.AnchorLiveDataHandler;

/**
 * 主播直播列表布局 xml数据格式
 * 
 */
public class AnchorLiveListLayout extends LinearLayout {
	private static final String TAG = "ProductGridLayout";
	LayoutInflater mInflater;
	public View mView = null;
	long spaceId = 0;
	public int mProductType = 1;  

	// 直播列表数据
	public ArrayList<LiveVideoInfo> productInfos = null;
	AnchorLiveVideoGridAdapter productGridAdapter;

	PullToRefreshScrollView mPullRefreshScrollView;
	GridView productGridView;
	ScrollView mScrollView;
	/**
	 * Page number sent as PageNo, starting at 1.
	 */
	private int pageNo = 1;
	/**
	 * Total page count, read from the first item of a first-page response; it is 0 until then.
	 */
	private int pageCout = 0;
	TextView tv_liveVideoCount;
	String mUserId = null;
	
	public void setUserId(String userId)
	{
		this.mUserId = userId;
	}

	Context mContext;

	void setLiveVideoCount()
	{
		try
		{
			// The record count comes from the first item; a null or empty list throws here and
			// leaves the text unchanged.
			tv_liveVideoCount.setText("" + productInfos.get(0).getRecCount());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public AnchorLiveListLayout(Context context, AttributeSet attrs,TextView tvLiveCount) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		tv_liveVideoCount = tvLiveCount;

	}
	
	public AnchorLiveListLayout(Context context,TextView tvLiveCount) {
		this(context, null,tvLiveCount);
	}

	public long getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(long spaceId) {
		this.spaceId = spaceId;
	}

	// 获取列表的页面控件
	public void setCtrl(PullToRefreshScrollView pullRefreshScrollView,
			GridView productGridView, ScrollView scrollView) {
		mPullRefreshScrollView = pullRefreshScrollView;
		this.productGridView = productGridView;
		mScrollView = scrollView;

		// Listeners are attached only here, so the grid has no click or refresh handling before
		// setCtrl.
		initCtrl();
	}

	// 设置控件的点击和刷新监听
	void initCtrl() {
		productGridView.setNumColumns(2);
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes productInfos directly. This matches the grid because the
				// adapter wraps this same list and later pages are added to it in place.
				LiveVideoInfo liveVideoInfo = productInfos.get(position);
				if (liveVideoInfo != null) {
					// mContext must be an Activity, because it is cast to one to start the player.
					Intent intent = new Intent(mContext,
							LiveVideoPlayActivity.class);
					intent.putExtra("lid", liveVideoInfo.getLiveId());
					intent.putExtra("uid", liveVideoInfo.getLiveUserId());
					((Activity) mContext).startActivity(intent);
				}

			}
		});
		mPullRefreshScrollView.setOnRefreshListener(pullListener);
	}

	// 填充列表显示数据
	private void bindProductData() {
		productGridAdapter = new AnchorLiveVideoGridAdapter(productInfos, mContext);
		productGridView.setAdapter(productGridAdapter);
	}

	public void emptyProductInfo() {
		// Before the first response the list is null, and nothing is reset.
		if (productInfos != null) {
			productInfos.clear();
			pageNo = 1;
			pageCout = 0;
			bindProductData();
			productGridAdapter.notifyDataSetChanged();
		}

	}

	// 分页列表获取数据请求回调
	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, "失败：" + responseString + " --onFailure:" + throwable
					+ " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
			FunCom.showToast("数据加载失败");
			// onRefreshComplete ends the pull indicator; the list is left as it was.
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG, "成功：" + responseString);
			DialogTools.dismissProcessDialog();
			try {
				// A non-empty list means a later page. Its items are appended to the list the
				// current adapter already holds, and pageCout is not changed.
				if (productInfos != null && productInfos.size() > 0) {
					Log.v(TAG, "s1");
					productInfos
							.addAll(AnchorLiveDataHandler.GetLiveVideoInfoForXml(responseString));
				} else {
					Log.v(TAG, "s2");
					// An empty or cleared list means the first page: the parsed list replaces it
					// and a new adapter is bound.
					productInfos = AnchorLiveDataHandler
							.GetLiveVideoInfoForXml(responseString);
					if (productInfos != null && productInfos.size() > 0) {
						pageCout = productInfos.get(0).getPageCount();
					}
					bindProductData();
				}
				productGridAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
				setLiveVideoCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	// 下拉刷新监听器
	PullToRefreshBase.OnRefreshListener2<ScrollView> pullListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 下拉刷新
			Log.v(TAG, "onPullDownToRefresh" + " -pageNo:" + pageNo
					+ ", pageCout:" + pageCout);
			if (productInfos != null) {
				// Clearing the list sends the next response into the first-page branch, which
				// replaces the list.
				productInfos.clear();
			}

			pageNo = 1;
			GetProductList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 更新加载
			Log.v(TAG, "onPullUpToRefresh" + " -pageNo:" + pageNo
					+ ", pageCout:" + pageCout);
			// pageNo advances only while it is not above pageCout; otherwise the current page
			// number is requested again.
			if (pageNo <= pageCout) {
				pageNo++;
			}
			GetProductList();
		}
	};


	// 获取列表数据请求
	public void GetProductList() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		String urlString = ConfigInfo.Link_Base + "LiveInterface.aspx?action=GetUserInfo";
		urlString += "&userId=" + this.mUserId;
		urlString += "&PageNo=" + pageNo;

		Log.v(TAG, urlString);
		RequestParams params = new RequestParams();
		params.add("SessionKey", GlobalData.getUserInfo().getSessionKey());
		// The progress dialog shown here is dismissed in both callback methods.
		DialogTools.showProcessDialog(mContext);
		asyncHttpClient.get(urlString, params, GetProductCallback);
	}
}
