/*
 * Shows a space's discounted products inside this vertical layout. loadProduct posts a request,
 * and the shared response handler parses the reply. On success it binds a list view; otherwise it
 * appends a short "no discount products" text line. The list view is created on the first bind and
 * reused on later binds.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.SpaceProductDiscountAdapter;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

/**
 * 今日特价
 */
public class TodayDiscountLayout extends LinearLayout {
	private static final String TAG = "TodayDiscountLayout";
	SpaceProductDiscountAdapter discountAdapter = null;
	/**
	 * One handler object serves every loadProduct call. A non-200 status or an empty or null
	 * product list goes to noData. Parse exceptions are caught here and shown as a toast instead.
	 */
	TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {		
		@Override
		public void onSuccess(int status, Header[] headers, String response) {
			Log.v(TAG, "获取今日特价成功 status:" + status + "," + response);
			try {
				if(status == 200) {
					ArrayList<ProductInfo> alist = SpaceProductHandler.getTodayDiscount(response);
					if(alist != null && alist.size() > 0)
						bindData(alist);
					else
						noData();
				}else
					noData();
			} catch (Exception e) {
				// mContext is assigned in the constructor, so it is set before any request can
				// complete.
				Toast.makeText(mContext, "今日特价产品解析失败.", Toast.LENGTH_SHORT).show();
				LogFile.v(e);
			}
		}
		@Override
		public void onFailure(int status, Header[] headers, String errorResponse, Throwable throwable) {
			LogFile.v(TAG, "获取今日特价失败 status:" + status + "," + errorResponse);
			Toast.makeText(mContext, "今日特价产品加载失败.", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Stays null until the first bindData call creates it through initListView.
	 */
	AutoHeightListView listView = null;
	Context mContext;
	private ArrayList<Map<String, Object>> mListItems;
	
	public TodayDiscountLayout(Context context) {
		this(context, null);
	}	
	public TodayDiscountLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public void loadProduct(int spaceId) {
		
		// A new client is created for each call. spaceId travels in the query string, while
		// FunCom.addCommonParams receives both the body params and the client before the post.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConfigInfo.Link_Base + "ProductClient.aspx";
		url += "?action=GetTodayDiscount";
		url += "&spaceId=" + spaceId;
		
		RequestParams params = new RequestParams();		
		FunCom.addCommonParams(params, client);
		Log.v(TAG, "今日特价：" + url + "," + FunCom.GetPostParmas(params));
		
		client.post(url, params,responseHandler);
	}
	/**
	 * Adds a new TextView on each call and never removes earlier views, so each empty or
	 * failed-status reply appends another message line.
	 */
	void noData() {
		TextView tvMsg = new TextView(mContext);
		tvMsg.setText("  暂无特价产品");
		this.addView(tvMsg);
	}
	void initListView() {
		listView = new AutoHeightListView(mContext);
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item clicks only log the clicked position.
				Log.v(TAG, "" + position);
			}
		});
		listView.setAdapter(discountAdapter);
		
		// The list fills the parent in both directions. AutoHeightListView is used as the list
		// class here.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	
		
		this.addView(listView, lparams);
	}
	
	/**
	 * initListView reads discountAdapter, so the adapter must be assigned first. The list view is
	 * built only on the first call; later calls set the new adapter on it.
	 */
	void bindData(ArrayList<ProductInfo> alist) {
		
		discountAdapter = new SpaceProductDiscountAdapter(alist, mContext);
		if (listView == null)
			initListView();
		else
			listView.setAdapter(discountAdapter);
		discountAdapter.notifyDataSetChanged();
	}
}
