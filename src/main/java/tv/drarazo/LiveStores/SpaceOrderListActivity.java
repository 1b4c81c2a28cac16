/*
 * Shows the signed-in user's space orders in five tabs of grids: all orders, plus four groups
 * chosen by each order's numeric status. onCreate builds the tab strip and starts a fetch, and
 * onResume fetches again. GetAllSpaceOrderListCallback passes the GET reply to OrderInfoHandler
 * and keeps the result in allOrderInfos. BindOrderList then splits that list into the four group
 * lists and binds a new SpaceOrderListAdapter to each grid. The tab-change listener and
 * BindOrderList both move the horizontal scroll view that holds the tab strip, because each tab is
 * a quarter of the screen wide and five tabs don't fit.
 */
package tv.drarazo.LiveStores;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.SpaceOrderListAdapter;
import tv.drarazo.LiveStores.Entity.OrderInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.OrderInfoHandler;

public class SpaceOrderListActivity extends TabActivity {
	final String TAG = "UserOrderListActivity";
	
	GridView allGridView;
	/**
	 * Raw parse result of the last successful reply. It is null until one arrives and is replaced,
	 * not merged, on every reload.
	 */
	ArrayList<OrderInfo> allOrderInfos;
	SpaceOrderListAdapter allSpaceOrderListAdapter;
	GridView unPayGridView;
	/**
	 * The four group lists are created once and reused: BindOrderList clears and refills them, and
	 * each new adapter is handed the same list object.
	 */
	ArrayList<OrderInfo> unPayOrderInfos = new ArrayList<OrderInfo>();
	SpaceOrderListAdapter unPaySpaceOrderListAdapter;
	GridView unReceiveGridView;
	ArrayList<OrderInfo> unReceiveOrderInfos = new ArrayList<OrderInfo>();
	SpaceOrderListAdapter unReceiveSpaceOrderListAdapter;
	GridView unCommentGridView;
	ArrayList<OrderInfo> unCommentOrderInfos = new ArrayList<OrderInfo>();
	SpaceOrderListAdapter unCommentSpaceOrderListAdapter;
	GridView afterSaleGridView;
	ArrayList<OrderInfo> afterSaleOrderInfos = new ArrayList<OrderInfo>();
	SpaceOrderListAdapter afterSaleSpaceOrderListAdapter;
	
	TabHost mTabHost;
	TabWidget tabWidget;
	
    ImageView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, because the framework rejects it
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spaceorderlist);

        btnBack = (ImageView)findViewById(R.id.activitySpaceOrderList_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		allGridView = (GridView)findViewById(R.id.activitySpaceOrderList_AllOrderList);
		// Each grid shows its empty-text view while it has no adapter or its adapter has no items,
		// so that text is visible until the first reply is bound.
		allGridView.setEmptyView((TextView)findViewById(R.id.activitySpaceOrderList_AllOrderList_Empty));
		unPayGridView = (GridView)findViewById(R.id.activitySpaceOrderList_UnPayOrderList);
		unPayGridView.setEmptyView((TextView)findViewById(R.id.activitySpaceOrderList_UnPayOrderList_Empty));
		unReceiveGridView = (GridView)findViewById(R.id.activitySpaceOrderList_UnReceiveOrderList);
		unReceiveGridView.setEmptyView((TextView)findViewById(R.id.activitySpaceOrderList_UnReceiveOrderList_Empty));
		unCommentGridView = (GridView)findViewById(R.id.activitySpaceOrderList_UnCommentOrderList);
		unCommentGridView.setEmptyView((TextView)findViewById(R.id.activitySpaceOrderList_UnCommentOrderList_Empty));
		afterSaleGridView = (GridView)findViewById(R.id.activitySpaceOrderList_AfterSaleList);
		afterSaleGridView.setEmptyView((TextView)findViewById(R.id.activitySpaceOrderList_AfterSaleList_Empty));
		
		mTabHost = getTabHost();
		tabWidget = mTabHost.getTabWidget();

		// Tab order fixes the indices used elsewhere: 0 is all orders, 1 is status 0, 2 is
		// statuses 1 and 2, 3 is statuses 3 and 4, and 4 is status 5.
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("全部")
				.setContent(R.id.activitySpaceOrderList_AllOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("persons").setIndicator("未付款")
				.setContent(R.id.activitySpaceOrderList_UnPayOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("time").setIndicator("待发货")
				.setContent(R.id.activitySpaceOrderList_UnReceiveOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("searcher").setIndicator("已发货")
				.setContent(R.id.activitySpaceOrderList_UnCommentOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("searcher").setIndicator("已完成")
				.setContent(R.id.activitySpaceOrderList_AfterSaleScrollView));
		
		// Recolors every tab title on each change and scrolls the strip so the tab left of the
		// selected one sits at the left edge. With 270-pixel tabs, choosing tab 3 scrolls to 540;
		// choosing tab 0 asks for -270, which the scroll view clamps to 0.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabWidget.getChildCount(); i++) {
					if (mTabHost.getCurrentTab() == i) {
						HorizontalScrollView scrollView= (HorizontalScrollView)findViewById(R.id.activitySpaceOrderList_ScrollView);
						scrollView.scrollTo((tabWidget.getChildAt(i).getWidth()*(i-1)), 0);
						TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
						tv.setTextColor(Color.parseColor("#ee4892"));
					} else {
						TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
						tv.setTextColor(Color.parseColor("#666666"));
					}
				}
			}
		});

		// Gives every tab a grey title, the selector background and a width of one quarter of the
		// screen. On a 1080-pixel screen each tab is 270 wide, so the five tabs span 1350 and the
		// strip must scroll.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv == null)
				continue;
			tv.setTextColor(Color.parseColor("#666666"));
			v.setBackgroundResource(R.drawable.tab_selector_drawable);
			// you can change size by using code below:
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int screenWidth = dm.widthPixels; 
			v.getLayoutParams().width = screenWidth / 4;
		}
		// Tab 0 is already current after the first addTab, and setCurrentTab does not call the
		// listener for the current tab, so the highlight is applied by hand below.
		mTabHost.setCurrentTab(0);
		TextView tv = (TextView) tabWidget.getChildAt(0).findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor("#ee4892"));
		
		GetAllSpaceOrderList();
	}
	
	private void GetAllSpaceOrderList() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The session key is URL-encoded so that characters such as + or & in it cannot break the
		// query string.
		asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetSpaceOrderList&sessionKey="+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()),
									GetAllSpaceOrderListCallback);
	}
	
	TextHttpResponseHandler GetAllSpaceOrderListCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.v(TAG, "" + statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, "" + statusCode + ",成功返回:" + responseString);
			
			// A null parse result leaves the previous binding in place.
			allOrderInfos = OrderInfoHandler.GetOrderInfos(responseString);
			if (allOrderInfos != null) 
				BindOrderList();
		}
	};
	
	/**
	 * Splits allOrderInfos by the integer in each order's status string and binds one fresh
	 * adapter per grid. Integer.parseInt throws NumberFormatException on a null or non-numeric
	 * status, which stops the bind partway. Orders with a status outside 0 to 5 appear only in the
	 * all tab.
	 */
	private void BindOrderList() {
		// Clearing comes first because onResume runs right after onCreate and on every return, and
		// each load would otherwise append to the lists from the previous one.
		unPayOrderInfos.clear();
		unReceiveOrderInfos.clear();
		unCommentOrderInfos.clear();
		afterSaleOrderInfos.clear();
		for (int i = 0; i < allOrderInfos.size(); i++) {
			Integer status = Integer.parseInt(allOrderInfos.get(i).getStatue());
			// For example, statuses 0, 2, 2, 5 and 7 give groups of sizes 1, 2, 0 and 1, while the
			// all grid shows all five orders.
			switch (status) {
				case 0:
					unPayOrderInfos.add(allOrderInfos.get(i));
					break;
					
				case 1:
					unReceiveOrderInfos.add(allOrderInfos.get(i));
					break;
					
				case 2:
					unReceiveOrderInfos.add(allOrderInfos.get(i));
					break;
				
				case 3:
					unCommentOrderInfos.add(allOrderInfos.get(i));
					break;
					
				case 4:
					unCommentOrderInfos.add(allOrderInfos.get(i));
					break;
					
				case 5:
					afterSaleOrderInfos.add(allOrderInfos.get(i));
					break;
					
				default:
					break;
			}
		}
		allSpaceOrderListAdapter = new SpaceOrderListAdapter(allOrderInfos, this);
		allGridView.setAdapter(allSpaceOrderListAdapter);
		allSpaceOrderListAdapter.notifyDataSetChanged();
		
		unPaySpaceOrderListAdapter = new SpaceOrderListAdapter(unPayOrderInfos, this);
		unPayGridView.setAdapter(unPaySpaceOrderListAdapter);
		unPaySpaceOrderListAdapter.notifyDataSetChanged();
		
		unReceiveSpaceOrderListAdapter = new SpaceOrderListAdapter(unReceiveOrderInfos, this);
		unReceiveGridView.setAdapter(unReceiveSpaceOrderListAdapter);
		unReceiveSpaceOrderListAdapter.notifyDataSetChanged();
		
		unCommentSpaceOrderListAdapter = new SpaceOrderListAdapter(unCommentOrderInfos, this);
		unCommentGridView.setAdapter(unCommentSpaceOrderListAdapter);
		unCommentSpaceOrderListAdapter.notifyDataSetChanged();
		
		afterSaleSpaceOrderListAdapter = new SpaceOrderListAdapter(afterSaleOrderInfos, this);
		afterSaleGridView.setAdapter(afterSaleSpaceOrderListAdapter);
		afterSaleSpaceOrderListAdapter.notifyDataSetChanged();
		
		// A scroll of minus one tab width is clamped to 0, which returns the tab strip to its
		// start after each load.
		HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.activitySpaceOrderList_ScrollView);
		scrollView.scrollTo((tabWidget.getChildAt(0).getWidth()*-1), 0);
		DialogTools.dismissProcessDialog();
	}
	
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity comes to the foreground, including right after onCreate.
		GetAllSpaceOrderList();
	};
	
}
