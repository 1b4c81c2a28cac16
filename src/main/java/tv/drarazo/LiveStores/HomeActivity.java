/*
 * Lists live streams in a grid, fetched page by page from the server. Two tabs choose between the
 * normal and the hot list, and both requests go to one response handler. The handler either starts
 * a new list, reading the total page count from the first item and binding a fresh adapter, or
 * appends to the current list. Pull-down restarts at page 1 and pull-up asks for the next page of
 * whichever list isHot selects. The shared fields liveInfos, pageNo, pageCout and isHot tie the
 * tab handlers, refresh listeners and callback together, and an empty liveInfos is what marks a
 * reply as a first page.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.LiveGridAdapter;
import tv.drarazo.LiveStores.Entity.LiveInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.LiveListHandler;

/**
 * 首页-直播列表
 * 
 */
public class HomeActivity extends Activity {
	private final String TAG = "HomeActivity";

	// 直播&商品按钮
	TextView btnLive = null, btnProduct = null;

	// 直播信息
	ArrayList<LiveInfo> liveInfos = new ArrayList<LiveInfo>();

	// 直播列表
	GridView liveGridView;
	// 直播数据Adapter
	LiveGridAdapter liveGridAdapter;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * 1-based page number sent as PageNo; it is reset to 1 whenever a list is restarted.
	 */
	int pageNo = 1;

	/**
	 * Total page count taken from the first item of a first-page reply; it stays 0 until such a
	 * reply has items.
	 */
	int pageCout = 0;

	LinearLayout liveLayout = null;

	TextView liveEmpty = null, productEmpty = null;

	TextView txtLive = null, txtHotLive = null;

	Context mContext = null;

	/**
	 * 是否是最热直播
	 */
	Boolean isHot = false;

	private LinearLayout mainLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_home);

		// 0.加载显示页面布局设置
		mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);

		// 1.头部控制按钮绑定

		liveLayout = (LinearLayout) findViewById(R.id.activityhome_layoutLive);

		// 直播空显示
		liveEmpty = (TextView) findViewById(R.id.activityhome_livegrid_Empty);
		// 多多推荐空显示
		productEmpty = (TextView) findViewById(R.id.activityhome_productgrid_Empty);

		txtLive = (TextView) findViewById(R.id.activityhome_live);
		txtHotLive = (TextView) findViewById(R.id.activityhome_hotlive);

		txtHotLive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				txtLive.setTextColor(Color.parseColor("#ffffff"));
				txtLive.setBackgroundResource(R.drawable.top_tab_b);

				txtHotLive.setTextColor(Color.parseColor("#343843"));
				txtHotLive.setBackgroundResource(R.drawable.top_tab_c);

				// The list must be cleared before the request because the callback treats an empty
				// list as a fresh first page; without the clear, hot results would be appended to
				// the old list.
				pageNo = 1;
				isHot = true;
				liveInfos.clear();
				if (liveGridAdapter != null)
					liveGridAdapter.notifyDataSetChanged();
				// 获取最热直播
				GetHotLiveListInfo();
			}
		});

		txtLive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				txtLive.setTextColor(Color.parseColor("#343843"));
				txtLive.setBackgroundResource(R.drawable.top_tab_a);

				txtHotLive.setTextColor(Color.parseColor("#ffffff"));
				txtHotLive.setBackgroundResource(R.drawable.top_tab_d);

				// Same reset for the normal list, except that GetLiveListInfo does not open a
				// progress dialog itself.
				isHot = false;
				pageNo = 1;
				liveInfos.clear();
				if (liveGridAdapter != null)
					liveGridAdapter.notifyDataSetChanged();
				// 获取直播
				GetLiveListInfo();
			}
		});

		// 2.直播按钮
		btnLive = (TextView) findViewById(R.id.activityhome_btnLive);
		// The live and product buttons only swap highlight styles and show or hide the live
		// layout; neither sends a request.
		btnLive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				btnLive.setTextColor(Color.parseColor("#ff8cb5"));
				btnLive.setBackgroundResource(R.drawable.textviewline);

				btnProduct.setTextColor(Color.parseColor("#666666"));
				btnProduct.setBackgroundDrawable(null);

				liveLayout.setVisibility(View.VISIBLE);
			}
		});

		// 2.商品按钮
		btnProduct = (TextView) findViewById(R.id.activityhome_btnProduct);
		btnProduct.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				btnProduct.setTextColor(Color.parseColor("#ff8cb5"));
				btnProduct.setBackgroundResource(R.drawable.textviewline);

				btnLive.setTextColor(Color.parseColor("#666666"));
				btnLive.setBackgroundDrawable(null);

				liveLayout.setVisibility(View.GONE);
			}
		});

		// 3.直播列表

		// 加载图片列表
		liveGridView = (GridView) findViewById(R.id.activityhome_livegrid);

		liveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes liveInfos directly, which matches the grid because BindLiveData
				// builds the adapter on this same list object.
				LiveInfo liveInfo = liveInfos.get(position);
				// Entries whose live id is null, empty or "0" are ignored. Only the rest open the
				// player, with the space id passed as "Id".
				if (liveInfo != null && liveInfo.getLiveId() != null
						&& liveInfo.getLiveId().length() > 0
						&& !liveInfo.getLiveId().equals("0")) {
					Intent intent = new Intent(HomeActivity.this, LivePlayActivityNew.class);
					intent.putExtra("Id", liveInfo.getSpaceId());
					intent.putExtra("LiveId", liveInfo.getLiveId());
					startActivity(intent);
				}

			}
		});

		// 下拉/上拉刷新
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activityhome_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pageNo = 1;
						liveInfos.clear();
						if (liveGridAdapter != null)
							liveGridAdapter.notifyDataSetChanged();
						// Reloads page 1 of whichever list the selected tab chose.
						if (isHot == true) {
							// 获取最热直播
							GetHotLiveListInfo();
						} else {
							// 获取直播
							GetLiveListInfo();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// pageNo grows only while it is at most pageCout. With pageCout 3, page 2
						// becomes 3 and page 3 becomes 4, while page 4 stays 4 and is requested
						// again. The list is not cleared, so the reply is appended.
						if (pageNo <= pageCout)
							pageNo++;

						if (isHot == true) {
							// 获取最热直播
							GetHotLiveListInfo();
						} else {
							// 获取直播
							GetLiveListInfo();
						}
					}

				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		// 加载直播信息
		GetLiveListInfo();

		// 加载显示
		CustomDialog.startProgressDialog(HomeActivity.this, "加载中");

		// 设置直播GridView为空时显示的信息
		liveGridView.setEmptyView(liveEmpty);
		// 设置直播GridView不会失去焦点,就不会默认滑动到第一条
		liveGridView.setFocusable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void GetLiveListInfo() {
		// The session key from GlobalData is URL-encoded so characters such as + or & keep the
		// query string intact; pageNo selects the page.
		String urlString = new StringBuilder(ConfigInfo.Link_Base).append(
				"PowerClient.aspx?action=GetLiveList").append("&PageNo=")
				.append(pageNo).append("&SessionKey=").append(URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()))
				.toString();

		Log.v(TAG, "GetLiveListInfo..." + urlString);

		// The reply goes to GetLiveListInfoCallback, which the hot list shares.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(urlString, GetLiveListInfoCallback);
	}
	
	/**
	 * 获取最热直播
	 */
	private void GetHotLiveListInfo() {
		CustomDialog.startProgressDialog(HomeActivity.this, "加载中");
		String urlString = new StringBuilder(ConfigInfo.Link_Base).append(
				"PowerClient.aspx?action=GetHotLiveList").append("&PageNo=")
				.append(pageNo).append("&SessionKey=").append(URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())).toString();
		// The log text reads GetLiveListInfo for both lists; only the URL shows which one was
		// requested.
		Log.v(TAG, "GetLiveListInfo..." + urlString);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(urlString, GetLiveListInfoCallback);
	}

	/**
	 * 绑定直播信息到GridView
	 */
	private void BindLiveData() {
		if (liveInfos != null) {
			// A new adapter is made each time a first page arrives, because the callback replaces
			// liveInfos with a new list instead of filling the old one.
			liveGridAdapter = new LiveGridAdapter(liveInfos, HomeActivity.this);
			liveGridView.setAdapter(liveGridAdapter);
		}

	}

	TextHttpResponseHandler GetLiveListInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// On failure the dialog and the refresh spinner are closed, and the list and pageNo
			// stay unchanged.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {

			CustomDialog.stopProgressDialog();
			ArrayList<LiveInfo> newInfos = LiveListHandler.GetLiveListForXml(responseString);
			// A null parse result becomes an empty list, so liveInfos is never null after a reply.
			if (newInfos == null) newInfos = new ArrayList<LiveInfo>();
			// 直播
			if (liveInfos != null && liveInfos.size() > 0) {
				// Later pages are appended to the existing list, and pageCout is not read again.
				liveInfos.addAll(newInfos);

				liveGridAdapter.notifyDataSetChanged();

				mPullRefreshScrollView.onRefreshComplete();

			} else {
				// On a first page the parsed list replaces liveInfos. For example, 20 items whose
				// first reports a page count of 5 set pageCout to 5; an empty reply leaves
				// pageCout as it was.
				liveInfos = newInfos;
				if (liveInfos != null && liveInfos.size() > 0) {
					pageCout = liveInfos.get(0).getPageCount();
				}
				// Binding creates the adapter, so liveGridAdapter is non-null for the notify call
				// below.
				BindLiveData();
			}
			liveGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	/*****************************************************
	 * 监听window焦点修改
	 *****************************************************/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The main layout is shown whenever the window gains focus; losing focus leaves it
		// visible.
		if (hasFocus) {
			// 当该Activity获得焦点时显示界面
			mainLayout.setVisibility(View.VISIBLE);
		}
	}

}
