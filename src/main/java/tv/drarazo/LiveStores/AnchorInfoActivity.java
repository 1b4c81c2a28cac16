/*
 * Shows another user's public profile, chosen by the userId intent extra, with a follow toggle and
 * a grid of that user's products. Without the extra, onCreate only shows a toast and wires no
 * views. initData fetches the profile XML, and initDataResult fills the header, sets the follow
 * state, then sets up the AnchorLiveListLayout with the space id and adds it to ll_bottom.
 * mFocusDesc is shared by initDataResult, the click listener and focusUser: the listener reads it
 * to pick the follow or unfollow action. The two tab buttons restyle themselves and reload the
 * grid.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.UI.AnchorLiveListLayout;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

public class AnchorInfoActivity extends Activity {

    /**
     * Intent extra key that callers must set to the profile's user id; if it is empty, setup in
     * onCreate stops.
     */
    public static final String PARAM_IN_USER_ID = "userId";

    private static final String TAG = "AnchorInfoActivity";
    private Context mContext = null;

    private String mUserId = null;
    UserCenterInfo mUserInfo = null;

    ImageLoader imageLoader = ImageLoader.getInstance();

    LinearLayout ll_back = null;

    Button btnGoSpace = null;
    ImageView btnFollow = null;
    ImageView btnFocus = null;

    TextView tv_NickName = null;
    TextView tv_Signature = null;
    TextView tv_FaceLevel = null;
    ImageView iv_UserLevel = null;

    RatingBar rb_userFaceLevel = null;

    /**
     * Follow state kept as display text: "关注" means not followed and "已关注" means followed. The
     * click handler compares it with "关注" to decide which action to send.
     */
    String mFocusDesc = "关注";

    TextView tv_FocusCount = null;

    TextView tv_FansCount = null;

    TextView tv_BuyCount = null;

    TextView tv_SellCount = null;

    TextView tv_liveVideoCount = null;

    Button btnTaPublish = null;
    Button btnTaLike = null;

    LinearLayout ll_bottom = null;

    AnchorLiveListLayout mProductGridLayout = null;

    PullToRefreshScrollView mPullRefreshScrollView;
    GridView mProductGridView;
    ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveStoresApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_anchor_info);
        mContext = this;

        // When MyTools.isEmpty rejects the id, initCtrl and initData are skipped and the activity
        // stays on its bare layout.
        this.mUserId = getIntent().getStringExtra(PARAM_IN_USER_ID);

        if (MyTools.isEmpty(mUserId)) {
            FunCom.showToast("参数错误");
        } else {
            initCtrl();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs an onResume call matched by an onPause call to time each visit to
        // the page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A single listener dispatches on view id for the back button, the follow icon and the two tab
     * buttons.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            switch (resId) {
                case R.id.ll_back:
                    finish();
                    break;

                case R.id.btnFocus:
                    // mFocusDesc does not change here; focusUser updates it only after the server
                    // replies, so a failed request leaves the old state.
                    if (mFocusDesc.equals("关注")) {
                        focusUser("SetFocusUser");

                    } else {
                        focusUser("CancelFocusUser");
                    }
                    break;

                case R.id.btnTaPublish: {
                    Log.v(TAG, "TA发表的商品...");
                    // The grid layout is emptied before GetProductList so the reloaded list starts
                    // from nothing.
                    setButtonStyle(btnTaLike, false);
                    setButtonStyle(btnTaPublish, true);
                    mProductGridLayout.mProductType = 1;
                    mProductGridLayout.emptyProductInfo();
                    mProductGridLayout.GetProductList();

                    break;
                }

                case R.id.btnTaLike: {
                    Log.v(TAG, "TA喜欢的商品...");
                    setButtonStyle(btnTaLike, true);
                    setButtonStyle(btnTaPublish, false);
                    mProductGridLayout.mProductType = 1;
                    mProductGridLayout.emptyProductInfo();
                    mProductGridLayout.GetProductList();

                    break;
                }
            }
        }
    };

    /**
     * Must run before initData, because initDataResult writes into these views and adds
     * mProductGridLayout to ll_bottom. The grid layout gets its count view, user id and scroll
     * views here, and its space id later.
     */
    void initCtrl() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_NickName = (TextView) findViewById(R.id.tv_NickName);
        tv_Signature = (TextView) findViewById(R.id.tv_Signature);
        tv_FocusCount = (TextView) findViewById(R.id.tv_FocusCount);
        tv_FansCount = (TextView) findViewById(R.id.tv_FansCount);
        tv_BuyCount = (TextView) findViewById(R.id.tv_BuyCount);
        tv_SellCount = (TextView) findViewById(R.id.tv_SellCount);
        tv_liveVideoCount = (TextView) findViewById(R.id.tv_liveVideoCount);
        rb_userFaceLevel = (RatingBar) findViewById(R.id.rb_userFaceLevel);
        btnGoSpace = (Button) findViewById(R.id.btnGoSpace);
        btnFollow = (ImageView) findViewById(R.id.btnFollow);
        btnFocus = (ImageView) findViewById(R.id.btnFocus);
        ll_back.setOnClickListener(listener);
        btnGoSpace.setOnClickListener(listener);
        btnFollow.setOnClickListener(listener);
        btnFocus.setOnClickListener(listener);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        btnTaPublish = (Button) findViewById(R.id.btnTaPublish);
        btnTaLike = (Button) findViewById(R.id.btnTaLike);
        btnTaPublish.setOnClickListener(listener);
        btnTaLike.setOnClickListener(listener);

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mProductGridView = (GridView) findViewById(R.id.product_grid);
        mScrollView = mPullRefreshScrollView.getRefreshableView();

        mProductGridLayout = new AnchorLiveListLayout(mContext, tv_liveVideoCount);
        mProductGridLayout.setUserId(mUserId);
        mProductGridLayout.setCtrl(mPullRefreshScrollView, mProductGridView, mScrollView);
    }

    /**
     * logUrl is captured by the handler for logging, while the request uses url. Only the first
     * page is asked for.
     */
    void initData() {
        // logged without the session key
        String logUrl = ConfigInfo.Link_Base + "LiveInterface.aspx?action=GetUserInfo" + "&userId=" + mUserId + "&PageNo=1";
        String url = logUrl
                + "&SessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v(TAG, logUrl + "成功:" + responseString);
                try {
                    // Any exception thrown while applying the reply, including from the grid setup
                    // after the header, ends here and shows the load-failure toast.
                    initDataResult(responseString);
                } catch (Exception ex) {
                    LogFile.v(ex);
                    FunCom.showToast("加载个人资料失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v(TAG, logUrl + "失败:" + responseString);
                FunCom.showToast("加载个人资料失败.");
            }
        });
    }

    void initDataResult(String inString) {

        // The header fields are set inside their own try. If getFaceLevel is not numeric,
        // Float.parseFloat throws, the error is logged, and the remaining header fields are
        // skipped; a value of "3.5" fills three and a half stars.
        mUserInfo = UserCenterInfoHandler.UserCenterInfoForXml(inString);

        if (mUserInfo != null) {
            try {
                tv_NickName.setText(mUserInfo.getUserName());
                tv_Signature.setText(mUserInfo.getUserSignature());
                rb_userFaceLevel.setRating(Float.parseFloat(mUserInfo.getFaceLevel()));

                tv_BuyCount.setText(mUserInfo.getBuyCount());
                tv_SellCount.setText(mUserInfo.getSellCount());

                tv_FansCount.setText(mUserInfo.getFans());
                tv_FocusCount.setText(mUserInfo.getFocus());

                // 此值表示是否关注
                if (mUserInfo.getIsFocus() != null && mUserInfo.getIsFocus().equals("True")) {
                    mFocusDesc = "已关注";
                    imageLoader.displayImage("drawable://" + R.drawable.my_top_abate, this.btnFocus, LoadImageOptions.getLocalImageOptions());
                } else {
                    mFocusDesc = "关注";
                    imageLoader.displayImage("drawable://" + R.drawable.my_top_add_red, this.btnFocus, LoadImageOptions.getLocalImageOptions());
                }
                ImageView userHead = (ImageView) findViewById(R.id.activityAnchor_UserHead);
                imageLoader.displayImage(mUserInfo.getUserHeadPic(), userHead, LoadImageOptions.getHttpImageOptions(100));

            } catch (Exception ex) {
                LogFile.v(ex);
            }
        }

        // Runs even when the header step failed. The space id must parse as a long, so "1024"
        // becomes 1024L, and otherwise NumberFormatException reaches the catch in initData.
        mProductGridLayout.setSpaceId(Long.parseLong(mUserInfo.getUserSpaceId()));
        mProductGridLayout.GetProductList();
        mProductGridLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The grid is attached only after its space id is set and its list requested, so nothing
        // appears below the header if those steps throw.
        ll_bottom.addView(mProductGridLayout);

    }

    /**
     * The active tab uses the home_background_top colour list and the hover background; the
     * inactive tab uses grey #737373 and the plain background.
     */
    void setButtonStyle(Button btn, boolean isActive) {
        if (isActive) {
            ColorStateList csl = FunCom.getColorDefineInXml(R.color.home_background_top, mContext);
            btn.setTextColor(csl);
            btn.setBackgroundResource(R.drawable.product_manage_buttonstyle_hover);
        } else {
            btn.setTextColor(Color.parseColor("#737373"));
            btn.setBackgroundResource(R.drawable.product_manage_buttonstyle);
        }
    }

    /**
     * 关注用户
     */
    void focusUser(String action) {
        // The rnd timestamp makes every request URL distinct. On success mFocusDesc and the icon
        // follow the action sent.
        String url = ConfigInfo.Link_Base + "LiveInterface.aspx?action=" + action + "&userId=" + mUserId + "&rnd=" + System.currentTimeMillis();
        AsyncHttpClient client = new AsyncHttpClient();
        // The POST body comes only from FunCom.addCommonParams, which also receives the client;
        // the action and user id travel in the query string.
        RequestParams params = new RequestParams();
        FunCom.addCommonParams(params, client);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v(TAG, url + "关注成功返回:" + responseString);
                // The response body is only logged, so any reply that reaches onSuccess counts as
                // accepted, whatever it contains.
                boolean isFocus = action.equals("SetFocusUser");
                mFocusDesc = isFocus ? "已关注" : "关注";
                imageLoader.displayImage(isFocus ? "drawable://" + R.drawable.my_top_abate : "drawable://" + R.drawable.my_top_add_red, btnFocus, LoadImageOptions.getLocalImageOptions());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure mFocusDesc and the icon stay unchanged, so the next tap sends the
                // same action again.
                LogFile.v(TAG, url + "关注成功返回:" + responseString);
                FunCom.showToast("关注失败,可能是网络问题");
            }
        });
    }
}
