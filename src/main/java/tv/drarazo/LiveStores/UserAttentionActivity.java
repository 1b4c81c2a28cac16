/*
 * Shows the signed-in user's followed accounts as a paged list with pull-down reload and pull-up
 * paging. Both onCreate and the refresh listeners call BindUserFansInfo, which sends a GET for the
 * current pageNo and hands the reply to GetUserFocusCallback. The first non-empty reply creates
 * the list, reads pageCout and builds the adapter; replies that arrive while the list has items
 * are appended to it. userFansInfos, pageNo and pageCout are shared by the listeners and the
 * callback, and tapping a row opens that account's page.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import tv.drarazo.LiveStores.Adapter.UserFocusListAdapter;
import tv.drarazo.LiveStores.Entity.UserFansInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.UserFansInfoHandler;

public class UserAttentionActivity extends Activity
{	
	final static String TAG = "UserAttentionActivity";
	LinearLayout ll_back = null;
	TextView tv_title = null;
	UserInfo mUserInfo = null;
	/**
	 * Null until the first successful reply. Pull-down empties it in place, so the next reply
	 * rebuilds it rather than appending.
	 */
	private ArrayList<UserFansInfo> userFansInfos = null; //关注信息
	private UserFocusListAdapter userFocusListAdapter = null;//关注列表适配器
	ListView mListView;//listview控件
	/**
	 * Sent as PageNo. Pull-down resets it to 1 and pull-up raises it.
	 */
	private int pageNo = 1;//当前分页
	/**
	 * Read from the first item of a fresh list and left at 0 until one arrives.
	 */
	private int pageCout = 0;//最大分页
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	//标题赋值方法
	void setTitleValue()
	{
		// The first item's record count is shown as the total, e.g. a count of 12 gives 我的关注(12).
		// With a null or empty list the title keeps its current text.
		if(userFansInfos!=null && userFansInfos.size()>0)
		{
			tv_title.setText("我的关注"+"("+userFansInfos.get(0).getRecCount().toString()+")");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_attention);
		
		// Either callback branch closes this dialog once the request ends.
		CustomDialog.startProgressDialog(this,"加载中");
		
		mListView = (ListView) findViewById(R.id.userfocus_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserAttentionActivity.this, AnchorInfoActivity.class);
				// position indexes userFansInfos directly, so this relies on the adapter showing
				// that same list in the same order.
				intent.putExtra("userId", ""+userFansInfos.get(position).getSubscribedUserId());
				startActivity(intent);
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfocus_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 首次加载失败时列表可能尚未创建
				if (userFansInfos != null) {
					// Emptying the list sends the next reply into the fresh-list branch, which
					// rereads pageCout and builds a new adapter.
					userFansInfos.clear();
					userFocusListAdapter.notifyDataSetChanged();
				}
				pageNo =1;
				BindUserFansInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// pageNo rises by one only while it is at most pageCout. The request is sent
				// whether or not it rose.
				if(pageNo<=pageCout)
					pageNo++;
				BindUserFansInfo();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mUserInfo = GlobalData.getUserInfo();
		
		initCtrl();
		BindUserFansInfo();
		// The empty view shows while the adapter has no rows, including before any adapter is set.
		mListView.setEmptyView(findViewById(R.id.userfocus_empty));
		mListView.setFocusable(false);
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
	// 绑定控件
	private void initCtrl()
	{
		tv_title = (TextView) findViewById(R.id.txt_title);
		tv_title.setText("我的关注");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {// 监听点击事件

		public void onClick(View v) {
			final int resId = v.getId();
			switch (resId) {
			case R.id.ll_back:
				UserAttentionActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 获取关注列表
	 */
	private void BindUserFansInfo()
	{
		// Without a user or with an empty user id no request is sent, so neither callback runs.
		if (mUserInfo != null && !mUserInfo.getUserId().equals("")) {
			final String urlString = ConfigInfo.Link_Base
					+ "PowerClient.aspx?action=GetUserFocus"
					+ "&SessionKey="
					+ URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo=" + pageNo;
			LogFile.v(TAG,"关注列表:PageNo=" + pageNo);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(urlString, this.GetUserFocusCallback);

		}
	}
	// ===============================
	// 获取关注的回调函数
	// ===============================
	TextHttpResponseHandler GetUserFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(UserAttentionActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
			CustomDialog.stopProgressDialog();
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG,""+pageNo+"-PageNo:" + responseString);
			Message m = new Message();
			m.what = 1;
			// An existing non-empty list means the adapter already exists, so this reply is
			// treated as a further page and appended.
			if (userFansInfos != null && userFansInfos.size() > 0) {
				setTitleValue();
				ArrayList<UserFansInfo> more = UserFansInfoHandler.GetUserFocusInfoForXml(responseString);
				// A reply that cannot be parsed adds nothing, and the list stays as it was.
				if (more != null)
					userFansInfos.addAll(more);
				userFocusListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				userFansInfos =
						UserFansInfoHandler.GetUserFocusInfoForXml(responseString);
				if (userFansInfos == null)// 无法解析的回复按空列表处理
					userFansInfos = new ArrayList<UserFansInfo>();

				if (userFansInfos != null && userFansInfos.size() > 0) {
					setTitleValue();
					pageCout = userFansInfos.get(0).getPageCount();
				}
				// The adapter is created here, before the shared tail below calls
				// notifyDataSetChanged on it.
				BindListView();
			}
			// Both branches end here, so the dialog closes and the pull animation stops whatever
			// the reply held.
			CustomDialog.stopProgressDialog();
			userFocusListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};
	/**
	 * 绑定关注列表
	 */
	private void BindListView()
	{
		// The adapter also gets the title view, so it can change the title text itself.
		userFocusListAdapter = new UserFocusListAdapter(userFansInfos,this,tv_title);
		mListView.setAdapter(userFocusListAdapter);
	}
	
}
