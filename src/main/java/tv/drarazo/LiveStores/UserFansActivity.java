/*
 * Lists the signed-in user's fans in a pull-to-refresh list, one server page at a time. onCreate
 * wires the views and requests page 1 with the session key. GetUserFansCallback parses each XML
 * reply. If the list is empty, the reply replaces it, a new adapter is built, and the page count
 * and record count are read from its first item. Otherwise the reply is appended. Pull-down clears
 * the list and reloads page 1, pull-up requests the next page, and tapping a row opens
 * AnchorInfoActivity for that fan.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.UserFansListAdapter;
import tv.drarazo.LiveStores.Entity.UserFansInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.UserFansInfoHandler;

/**
 * 我的粉丝
 * 
 */
public class UserFansActivity extends Activity {
	static final String TAG = "UserFansActivity";
	LinearLayout ll_back = null;
	TextView tv_title = null;
	UserInfo mUserInfo = null;
	ListView mListView = null;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private ArrayList<UserFansInfo> userFansInfos = null;
	private UserFansListAdapter userFansListAdapter = null;
	/**
	 * The 1-based page number sent in the next request.
	 */
	private int pageNo = 1;
	/**
	 * Total number of pages, taken from the first item of a reply that replaced the list; it stays
	 * 0 until such a reply has items.
	 */
	private int pageCout = 0;

	/**
	 * The callback calls handleMessage directly rather than posting the message, so the title
	 * changes synchronously.
	 */
	Handler mTitleSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				tv_title.setText("我的粉丝("+msg.obj.toString()+")");
			super.handleMessage(msg);
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int resId = view.getId();
			switch (resId) {
			case R.id.ll_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	TextHttpResponseHandler GetUserFansCallback = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			Log.v(TAG, pageNo+"-PageNo:" + responseString);
			Message msg = new Message();
			msg.what = 1;
			// A non-empty list means this reply is a later page, so it is appended; the title
			// count comes from the list's existing first item.
			if (userFansInfos != null && userFansInfos.size() > 0) {
				msg.obj = userFansInfos.get(0).getRecCount();
				mTitleSetHandler.handleMessage(msg);
				// An unparsable later page appends nothing.
				ArrayList<UserFansInfo> more = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
				if (more != null)
					userFansInfos.addAll(more);
				userFansListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				// An empty or null list means this is a first load or follows a pull-down clear,
				// so the reply replaces the list object.
				userFansInfos = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
				if (userFansInfos == null)// 无法解析的回复按空列表处理
					userFansInfos = new ArrayList<UserFansInfo>();
				if (userFansInfos != null && userFansInfos.size() > 0){
					msg.obj = userFansInfos.get(0).getRecCount();
					mTitleSetHandler.handleMessage(msg);
					pageCout= userFansInfos.get(0).getPageCount();
				}
				// The list object was just replaced, so a new adapter must wrap it; the append
				// branch relies on that adapter sharing userFansInfos.
				BindListView();
			}
			CustomDialog.stopProgressDialog();
			// By this point an adapter always exists: either it was just built, or it was built
			// when the list first became non-empty.
			userFansListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}


		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			// pageNo keeps any pull-up increment, so the next pull-up moves on from it.
			Toast.makeText(UserFansActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			CustomDialog.stopProgressDialog();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_fans);
		initCtrl();
		CustomDialog.startProgressDialog(this, "加载中");
		mListView = (ListView) findViewById(R.id.userfans_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserFansActivity.this,AnchorInfoActivity.class);
				// position indexes userFansInfos directly, which works because the adapter holds
				// this same list.
				intent.putExtra("userId",""+userFansInfos.get(position).getUserId());
				startActivity(intent);
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfans_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// clear keeps the same list object, so the adapter can be notified. The next reply
				// then takes the replace branch, because the list is empty.
				if (userFansInfos != null) {
					userFansInfos.clear();
					userFansListAdapter.notifyDataSetChanged();
				}
				pageNo=1;
				BindUserFansInfo();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// With pageCout 3, successive pulls request pages 2, 3 and 4, then page 4 again.
				// With pageCout 0, page 1 is re-requested.
				if(pageNo<=pageCout)
					pageNo++;
				BindUserFansInfo();
			}
		});
		mScrollView=mPullRefreshScrollView.getRefreshableView();
		
		// BindUserFansInfo reads mUserInfo, so it must be set before the first request.
		mUserInfo = GlobalData.getUserInfo();
		BindUserFansInfo();
		// The empty view shows whenever the adapter has no rows, including after an empty or
		// unparsable first reply.
		mListView.setEmptyView(findViewById(R.id.userfans_empty));
		mListView.setFocusable(false);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initCtrl() {
		tv_title = (TextView) findViewById(R.id.txt_title);
		tv_title.setText("我的粉丝");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
	}

	private void BindUserFansInfo() {
		// Without a user or user id, no request is sent, so no callback runs.
		if (mUserInfo != null && !mUserInfo.getUserId().equals("")) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.get(ConfigInfo.Link_Base
									+ "PowerClient.aspx?action=GetUserFans&SessionKey="
									+ URLEncoder.encode(mUserInfo.getSessionKey())+
									"&PageNo="+pageNo
					,GetUserFansCallback);
		}
	}

	private void BindListView() {
		// Rebuilt each time so the adapter always wraps the current userFansInfos object.
		userFansListAdapter = new UserFansListAdapter(userFansInfos, this);
		mListView.setAdapter(userFansListAdapter);
	}

}
