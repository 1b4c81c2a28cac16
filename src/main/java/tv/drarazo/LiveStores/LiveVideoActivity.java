/*
 * Lists the logged-in user's recorded live videos in a paged grid with pull-to-refresh. pageNo,
 * pageCout and liveVideoInfos are shared by the refresh listeners and GetLiveVideoListCallback:
 * pulling down resets to page 1 and clears the list, and pulling up moves to the next page. Each
 * reply either builds a new adapter when the list is empty or appends the parsed page to the list.
 * A tap opens LiveVideoPlayActivity for that video, and a long press toggles the adapter's delete
 * mode.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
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

import tv.drarazo.LiveStores.Adapter.LiveVideoAdapter;
import tv.drarazo.LiveStores.Entity.LiveVideoInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.LiveVideoListHandler;

public class LiveVideoActivity extends Activity {
	final String TAG ="LiveVideoActivity";

	LinearLayout ll_back = null;
	TextView tv_title = null;
	GridView liveVideo = null;
	
	PullToRefreshScrollView mPullRefreshScrollView = null;
    ScrollView mScrollView = null;
    
	private int pageNo = 1;
    /**
     * Total page count, taken from the first item of the list.
     */
    private int pageCout = 0;
	
	LiveVideoAdapter liveVideoAdapter = null;
	ArrayList<LiveVideoInfo> liveVideoInfos = null;
    /**
     * Toggled by a long press and set back to false on every pull.
     */
    Boolean isShowDelete = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_livevideo);

		// Closed by the list callback whether the request succeeds or fails.
		CustomDialog.startProgressDialog(this, "加载中");

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);

		liveVideo = (GridView) findViewById(R.id.activity_livevideo_ListView);
		liveVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The grid position indexes the same list the adapter was built from, since
				// appends add to that list.
				LiveVideoInfo liveVideoInfo = liveVideoInfos.get(position);
				if (liveVideoInfo != null) {
					Intent intent = new Intent(LiveVideoActivity.this,LiveVideoPlayActivity.class);
					intent.putExtra("lid", liveVideoInfo.getLiveId());
					intent.putExtra("uid", liveVideoInfo.getLiveUserId());
					startActivity(intent);
				}
			}
		});
		
		liveVideo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Each long press flips delete mode; returning true consumes the event, so no tap
                // action follows.
                if(isShowDelete){
                	isShowDelete = false;
                }else{
                	isShowDelete = true;
                }
                liveVideoAdapter.setIsShowDelete(isShowDelete);
				return true;
			}
		});

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activityLiveVideos_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

			@Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        		//更新处理
        		if (liveVideoInfos != null) {
        			// Clearing the list makes the next success take the first-load branch and
        			// rebuild the adapter from the fresh page. The grid is told at once, so it shows
        			// no item of the cleared list meanwhile.
        			liveVideoInfos.clear();
        			liveVideoAdapter.notifyDataSetChanged();
        		}
        		// Page 1 is requested again; with the list cleared, the reply takes the first-load
        		// branch.
        		pageNo = 1;
        		isShowDelete = false;
        		GetLiveVideoList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// pageNo goes up by one only while it is at most pageCout; with pageCout 3, it
            	// goes from 3 to 4 and then stays at 4 on later pulls.
            	if(pageNo > pageCout){
            		
            	}else{
            		pageNo = pageNo + 1;
            	}
            	isShowDelete = false;
            	GetLiveVideoList();
            }
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	
		TextView liveVideoEmpty = (TextView) findViewById(R.id.activity_livevideo_ListViewEmpty);
		// The empty view shows whenever the grid has no items, including before the first reply.
		liveVideo.setEmptyView(liveVideoEmpty);
		
		
		GetLiveVideoList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Requests the page in pageNo with the URL-encoded session key; it needs a logged-in user,
	 * because getUserInfo() is used without a null check.
	 */
	private void GetLiveVideoList() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base
				+ "PowerClient.aspx?action="
				+ "GetLiveVideoList&" + "PageNo=" + pageNo + "&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()),
				GetLiveVideoListCallback);
	}

	/**
	 * Handles every list request; both outcomes stop the refresh animation and close the loading
	 * dialog.
	 */
	TextHttpResponseHandler GetLiveVideoListCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
			// On failure the list and the adapter are kept as they were.
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}

		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG, statusCode + ",成功返回:" + responseString);

			// A non-empty list means this reply is a further page and gets appended; an empty or
			// missing list means a first load or a reload after a pull down.
			if (liveVideoInfos != null && liveVideoInfos.size() > 0) {
				String myVideoCount = "0";
				if (liveVideoInfos != null && liveVideoInfos.size() > 0) {
					// The record count and the page count come from the first item already held,
					// read before the new page is added; the title count is set only on this path.
					myVideoCount = liveVideoInfos.get(0).getRecCount();
					pageCout = liveVideoInfos.get(0).getPageCount();
				}				
				tv_title.setText("我的直播(" + myVideoCount + ")");
				ArrayList<LiveVideoInfo> tempInfos = LiveVideoListHandler.GetLiveVideoInfoForXml(responseString);
				liveVideoInfos.addAll(tempInfos);
			} else {
				// The parsed page replaces the list, and a new adapter is set on the grid so that
				// it shows this list.
				liveVideoInfos = LiveVideoListHandler.GetLiveVideoInfoForXml(responseString);
				if(liveVideoInfos != null && liveVideoInfos.size() > 0){
					pageCout = liveVideoInfos.get(0).getPageCount();
				}

				liveVideoAdapter = new LiveVideoAdapter(liveVideoInfos, LiveVideoActivity.this);
				liveVideo.setAdapter(liveVideoAdapter);
			}
			// In both branches the adapter is notified after the list changes.
			liveVideoAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}
	};
	

}
