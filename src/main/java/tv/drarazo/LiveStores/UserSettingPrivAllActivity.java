/*
 * Lists the signed-in user's clips page by page in a grid inside a pull-to-refresh scroll view,
 * and sends the per-clip privacy edits made in that grid back to the server in one
 * UpdatePrivacyEach request. onCreate reads the global user info, then initCtrl wires the buttons
 * and calls bindList, which finds the grid views before starting the first list request. The
 * paging fields and clipInfos are shared by the pull listener and GetClipListCallback. Pulling
 * down clears the list and reloads page 1. Pulling up may advance pageNo, and the callback appends
 * the new page to the list already bound.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.UserPrivacyListAdapter;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Entity.UserLivePrivacyInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.UserLivePrivacyHandler;

// 修改部分视频隐私
public class UserSettingPrivAllActivity extends Activity {
	final static String TAG = "UserSettingPrivAllActivity";
	Context mContext;
	LinearLayout ll_back = null;
	TextView tv_privacy_save = null;
	UserInfo mUserInfo = null;
	/**
	 * Set only just before updateEachPrivacy, from the adapter's edit state, and pasted into the
	 * request URL as they are.
	 */
	String mEditClipId = "", mEditType = "";
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.activityUserSetPrivAll_ll_back:
				finish();
				break;
			case R.id.tv_privacy_save:
				// Both strings come from the adapter's edits; before bindClipData has built
				// mListAdapter (the list did not load) there is nothing to save.
				if (mListAdapter == null)
					break;
				// Both fields must be refreshed before the call, because updateEachPrivacy builds
				// its URL from them rather than from arguments.
				mEditClipId = mListAdapter.getEditClipIdString();
				mEditType = mListAdapter.getEditTypeString();
				updateEachPrivacy();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_setting_priv_all);

		mContext = this;
		// 用户信息
		mUserInfo = GlobalData.getUserInfo();
		// initCtrl starts the first list request, which reads mUserInfo, so the user info must be
		// assigned first.
		initCtrl();
	}

	// 友盟统计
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

	void initCtrl() {
		ll_back = (LinearLayout) findViewById(R.id.activityUserSetPrivAll_ll_back);
		tv_privacy_save = (TextView) findViewById(R.id.tv_privacy_save);
		ll_back.setOnClickListener(clickListener);
		tv_privacy_save.setOnClickListener(clickListener);
		// 绑定信息
		bindList();
	}

	void bindList() {
		// The grid and scroll-view fields must exist before GetClipList, because its callback
		// binds the adapter to mClipGridView and calls onRefreshComplete on
		// mPullRefreshScrollView.
		initCtrlGrid();
		GetClipList();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	void updateEachPrivacy() {
		// The rnd timestamp makes every URL distinct. FunCom.addCommonParams adds shared
		// parameters to params and the client before the GET is sent.
		String urlString = ConfigInfo.Link_Base
				+ "LiveInterface.aspx?action=UpdatePrivacyEach" + "&userId="
				+ mUserInfo.getUserId() + "&clipIDs=" + mEditClipId + "&types="
				+ mEditType + "&rnd=" + System.currentTimeMillis();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// ////////////////////参数//////////////////////
		
		FunCom.addCommonParams(params, httpClient);
		// ////////////////////
		Log.v(TAG, "updateEachPrivacy--" + urlString + ", " + params.toString());

		// The progress dialog is dismissed in both onSuccess and onFailure, so every request
		// closes it whatever the outcome.
		DialogTools.showProcessDialog(mContext);
		httpClient.get(urlString, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Success is judged only by the HTTP callback, and the response body is not
				// inspected.
				DialogTools.dismissProcessDialog();
				try {
					FunCom.showToast("保存成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				DialogTools.dismissProcessDialog();
				FunCom.showToast("保存失败,可能是网络连接问题。");
			}
		});
	}

	/************************************************* 以下。用于处理视频列表 *********************************************************************/
	void initCtrlGrid() {
		mClipGridView = (GridView) findViewById(R.id.clip_grid);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(pullListener);
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}

	ScrollView mScrollView;
	GridView mClipGridView;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Stays null until the first successful response. The callback appends when the list holds
	 * items, and replaces it when the list is null or empty.
	 */
	ArrayList<UserLivePrivacyInfo> clipInfos = null;
	UserPrivacyListAdapter mListAdapter = null;

	/**
	 * Does nothing while clipInfos is null. Otherwise it empties the list, resets paging and binds
	 * a fresh adapter over the emptied list.
	 */
	public void emptyProductInfo() {
		if (clipInfos != null) {
			clipInfos.clear();
			pageNo = 1;
			pageCout = 0;
			bindClipData();
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * pageNo is the 1-based page to request next. pageCout is the page total taken from a fresh
	 * load, and stays 0 until one arrives.
	 */
	private int pageNo = 1;
	private int pageCout = 0;

	public void GetClipList() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		String url = ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetLiveVideoList&PageNo=" + pageNo;
		url += "&userId=" + mUserInfo.getUserId();
		url += "&rnd=" + System.currentTimeMillis();
		RequestParams params = new RequestParams();
		// ////////////////////参数///////////////////////
		Log.v(TAG, url + ", " + params.toString());
		// ////////////////////
		DialogTools.showProcessDialog(mContext);
		// One shared handler serves every page, so whether it appends or replaces depends only on
		// the state of clipInfos when the response arrives.
		asyncHttpClient.get(url, params, GetClipListCallback);
	}

	private void bindClipData() {
		// A new adapter is created each time the list object is replaced, so adapter edits made
		// before a pull-down reload are discarded.
		mListAdapter = new UserPrivacyListAdapter(clipInfos, mContext);
		mClipGridView.setAdapter(mListAdapter);
	}

	PullToRefreshBase.OnRefreshListener2<ScrollView> pullListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			Log.v(TAG, "onPullDownToRefresh -pageNo:" + pageNo + ", pageCout:"
					+ pageCout);
			// Emptying the list sends the next response down the replace branch, which rebinds the
			// adapter and re-reads pageCout.
			if (clipInfos != null) {
				clipInfos.clear();
				mListAdapter.notifyDataSetChanged();
			}

			pageNo = 1;
			GetClipList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			Log.v(TAG, "onPullUpToRefresh -pageNo:" + pageNo + ", pageCout:"
					+ pageCout);
			// pageNo only rises while it is at most pageCout. With pageCout 0 it stays 1 and page
			// 1 is fetched and appended again. With pageCout 3 and pageNo 1, page 2 is requested.
			if (pageNo <= pageCout) {
				pageNo++;
			}
			// 多次加载后
			GetClipList();
		}

	};
	TextHttpResponseHandler GetClipListCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable error) {
			String result = responseString + " --onFailure:" + error
					+ " statusCode:" + statusCode;
			Log.v(TAG, "失败：" + result);
			DialogTools.dismissProcessDialog();
			FunCom.showToast("数据加载失败");
			// Ends the pull indicator even on failure, so the view can be pulled again.
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rspString) {
			Log.v(TAG, "成功：" + rspString);
			DialogTools.dismissProcessDialog();
			try {
				// Append branch: pageCout and the adapter are left as they are, since the bound
				// adapter already wraps this list.
				if (clipInfos != null && clipInfos.size() > 0) {
					// 根据分页情况，是否要加载新内容
					Log.v(TAG, "s1");
					clipInfos.addAll(UserLivePrivacyHandler
							.getLiveListByUser(rspString));
				} else {
					// Replace branch: the parsed list becomes clipInfos, and the page total is
					// read from its first item.
					clipInfos = UserLivePrivacyHandler
							.getLiveListByUser(rspString);
					Log.v(TAG, "s2-cliptInfos.size():" + clipInfos.size());
					if (clipInfos != null && clipInfos.size() > 0)
						pageCout = clipInfos.get(0).getPageCount();
					bindClipData();
				}
				// Runs for both branches, so the grid redraws whether items were appended or the
				// adapter was rebuilt.
				mListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
