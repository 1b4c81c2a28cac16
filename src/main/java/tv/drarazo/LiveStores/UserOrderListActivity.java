/*
 * Lists the signed-in user's orders in five grid tabs, all orders plus four status groups, opening
 * on the tab whose index arrives as the intent's "Id" string extra. onCreate builds the tabs and
 * calls GetOrderList, which onResume calls again. GetAllOrderList shows a progress dialog and
 * sends the GET. GetOrderListCallback parses the reply with OrderInfoHandler into allOrderInfos,
 * and BindOrderList splits it into the group lists and binds a new OrderListAdapter to each grid.
 * tabIndex is shared by onCreate and BindOrderList to pick the opening tab and the scroll position
 * of the tab strip.
 */
package tv.drarazo.LiveStores;

import android.app.TabActivity;
import android.content.Intent;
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

import tv.drarazo.LiveStores.Adapter.OrderListAdapter;
import tv.drarazo.LiveStores.Entity.OrderInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.OrderInfoHandler;

public class UserOrderListActivity extends TabActivity{
	final String TAG = "UserOrderListActivity";
	
	GridView allGridView;
	/**
	 * Last successful parse result; each reload replaces it.
	 */
	ArrayList<OrderInfo> allOrderInfos;
	OrderListAdapter allOrderListAdapter;
	GridView unPayGridView;
	/**
	 * The group lists are created once, then cleared and refilled by every BindOrderList, and each
	 * new adapter receives the same list object.
	 */
	ArrayList<OrderInfo> unPayOrderInfos = new ArrayList<OrderInfo>();
	OrderListAdapter unPayOrderListAdapter;
	GridView unReceiveGridView;
	ArrayList<OrderInfo> unReceiveOrderInfos = new ArrayList<OrderInfo>();
	OrderListAdapter unReceiveOrderListAdapter;
	GridView unCommentGridView;
	ArrayList<OrderInfo> unCommentOrderInfos = new ArrayList<OrderInfo>();
	OrderListAdapter unCommentOrderListAdapter;
	GridView afterSaleGridView;
	ArrayList<OrderInfo> afterSaleOrderInfos = new ArrayList<OrderInfo>();
	OrderListAdapter afterSaleOrderListAdapter;
	
	TabHost mTabHost;
	TabWidget tabWidget;
	/**
	 * Opening tab, 0 unless the intent carries "Id". It is set only in onCreate, so later reloads
	 * scroll according to it rather than to the tab the user is on.
	 */
	Integer tabIndex = 0;
	
    ImageView btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userorderlist);
		
		Intent intent = getIntent();
		// The extra must be a decimal string for a tab index from 0 to 4. parseInt throws on other
		// text, and an index past the last tab makes getChildAt return null further down.
		if (intent != null && intent.getStringExtra("Id") != null) {
			tabIndex = Integer.parseInt(intent.getStringExtra("Id"));
        }

        btnBack = (ImageView)findViewById(R.id.activityUserOrderList_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		allGridView = (GridView)findViewById(R.id.activityUserOrderList_AllOrderList);
		// Each grid shows its empty-text view until its adapter holds items.
		allGridView.setEmptyView((TextView)findViewById(R.id.activityUserOrderList_AllOrderList_Empty));
		unPayGridView = (GridView)findViewById(R.id.activityUserOrderList_UnPayOrderList);
		unPayGridView.setEmptyView((TextView)findViewById(R.id.activityUserOrderList_UnPayOrderList_Empty));
		unReceiveGridView = (GridView)findViewById(R.id.activityUserOrderList_UnReceiveOrderList);
		unReceiveGridView.setEmptyView((TextView)findViewById(R.id.activityUserOrderList_UnReceiveOrderList_Empty));
		unCommentGridView = (GridView)findViewById(R.id.activityUserOrderList_UnCommentOrderList);
		unCommentGridView.setEmptyView((TextView)findViewById(R.id.activityUserOrderList_UnCommentOrderList_Empty));
		afterSaleGridView = (GridView)findViewById(R.id.activityUserOrderList_AfterSaleList);
		afterSaleGridView.setEmptyView((TextView)findViewById(R.id.activityUserOrderList_AfterSaleList_Empty));
		
		mTabHost = getTabHost();
		tabWidget = mTabHost.getTabWidget();

		// Tab indices: 0 is all orders, 1 is status 0, 2 is statuses 1 to 3, 3 is status 4, and 4
		// is status 5.
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("全部")
				.setContent(R.id.activityUserOrderList_AllOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("time").setIndicator("待付款")
				.setContent(R.id.activityUserOrderList_UnPayOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("persons").setIndicator("待收货")
				.setContent(R.id.activityUserOrderList_UnReceiveOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("searcher").setIndicator("待评价")
				.setContent(R.id.activityUserOrderList_UnCommentOrderScrollView));
		mTabHost.addTab(mTabHost.newTabSpec("searcher").setIndicator("售后")
				.setContent(R.id.activityUserOrderList_AfterSaleScrollView));
		

		// Highlights the selected title, greys the others, and scrolls the strip so the tab before
		// the selected one is at its left edge. With 270-pixel tabs, choosing tab 4 scrolls to
		// 810; choosing tab 0 asks for -270, which is clamped to 0.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabWidget.getChildCount(); i++) {
					if (mTabHost.getCurrentTab() == i) {
						HorizontalScrollView scrollView= (HorizontalScrollView)findViewById(R.id.activityUserOrderList_ScrollView);
						scrollView.scrollTo((tabWidget.getChildAt(i).getWidth()*(i-1)), 0);
						TextView tv = (TextView) tabWidget.getChildAt(i)
								.findViewById(android.R.id.title);
						tv.setTextColor(Color.parseColor("#ee4892"));
					} else {
						TextView tv = (TextView) tabWidget.getChildAt(i)
								.findViewById(android.R.id.title);
						tv.setTextColor(Color.parseColor("#666666"));
					}
				}
			}
		});

		// Each tab gets a grey title, the selector background and a quarter of the screen width.
		// On a 1080-pixel screen that is 270 per tab, 1350 for all five, so the strip scrolls.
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
		// For index 0 this call does nothing, since tab 0 is already current and the listener does
		// not fire. For other indices the listener also runs. The direct recolor below covers both
		// cases.
		mTabHost.setCurrentTab(tabIndex);
		TextView tv = (TextView) tabWidget.getChildAt(tabIndex)
				.findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor("#ee4892"));
		
		
		GetOrderList();
	}
	
	
	
	/**
	 * Public entry point for a reload; it only forwards to GetAllOrderList.
	 */
	public void GetOrderList() {
		GetAllOrderList();
		
	}
	
	private void GetAllOrderList() {
		// The progress dialog is dismissed at the end of BindOrderList, or when nothing is bound.
		DialogTools.showProcessDialog(this);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The session key is URL-encoded so that characters such as + or & cannot break the query
		// string.
		asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetAllOrderList&sessionKey="+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()),
									GetOrderListCallback);
	}
	
	TextHttpResponseHandler GetOrderListCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// On failure the reply is logged and the dialog closed; the grids keep the previous
			// binding.
			Log.v(TAG, "" + statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, "" + statusCode + ",成功返回:" + responseString);
			
			// A null parse result binds nothing and only closes the dialog.
			allOrderInfos = OrderInfoHandler.GetOrderInfos(responseString);
			if (allOrderInfos != null) 
				BindOrderList();
			else
				DialogTools.dismissProcessDialog();
		}
	};
	
	/**
	 * Splits allOrderInfos by the integer in each order's status string, then binds one fresh
	 * adapter per grid. Integer.parseInt throws NumberFormatException on a null or non-numeric
	 * status. Orders with a status outside 0 to 5 appear only in the all tab.
	 */
	private void BindOrderList() {
		// Clearing first keeps repeated loads from onCreate and onResume from appending to the
		// lists of the previous load.
		unPayOrderInfos.clear();
		unReceiveOrderInfos.clear();
		unCommentOrderInfos.clear();
		afterSaleOrderInfos.clear();
		for (int i = 0; i < allOrderInfos.size(); i++) {
			Integer status = Integer.parseInt(allOrderInfos.get(i).getStatue());
			// For example, statuses 0, 1, 3, 4 and 9 give unpaid 1, unreceived 2, uncommented 1
			// and after-sale 0, while the all grid shows five.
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
					unReceiveOrderInfos.add(allOrderInfos.get(i));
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
		allOrderListAdapter = new OrderListAdapter(allOrderInfos, this);
		allGridView.setAdapter(allOrderListAdapter);
		allOrderListAdapter.notifyDataSetChanged();
		
		unPayOrderListAdapter = new OrderListAdapter(unPayOrderInfos, this);
		unPayGridView.setAdapter(unPayOrderListAdapter);
		unPayOrderListAdapter.notifyDataSetChanged();
		
		unReceiveOrderListAdapter = new OrderListAdapter(unReceiveOrderInfos, this);
		unReceiveGridView.setAdapter(unReceiveOrderListAdapter);
		unReceiveOrderListAdapter.notifyDataSetChanged();
		
		unCommentOrderListAdapter = new OrderListAdapter(unCommentOrderInfos, this);
		unCommentGridView.setAdapter(unCommentOrderListAdapter);
		unCommentOrderListAdapter.notifyDataSetChanged();
		
		afterSaleOrderListAdapter = new OrderListAdapter(afterSaleOrderInfos, this);
		afterSaleGridView.setAdapter(afterSaleOrderListAdapter);
		afterSaleOrderListAdapter.notifyDataSetChanged();
		
		HorizontalScrollView scrollView= (HorizontalScrollView)findViewById(R.id.activityUserOrderList_ScrollView);
		// Uses the opening tabIndex rather than the current tab. With tabIndex 2 and 270-pixel
		// tabs the strip scrolls to 270; with 0 it asks for -270, which the scroll view clamps to
		// 0.
		scrollView.scrollTo((tabWidget.getChildAt(tabIndex).getWidth()*(tabIndex-1)), 0);
		DialogTools.dismissProcessDialog();
	}
	
	protected void onResume() {
		super.onResume();
		// Reloads whenever the activity returns to the foreground, including right after onCreate.
		GetOrderList();
	}
}
