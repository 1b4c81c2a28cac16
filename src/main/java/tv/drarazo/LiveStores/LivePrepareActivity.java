/*
 * Prepares a live broadcast by taking a title and a public or private choice, asking the live
 * server for a channel, and then opening PowerLiveActivityNew with the channel's id, IP address
 * and port. The radio group writes mShareFlag, which createChannel reads when the start button is
 * pressed. createChannel fills mLiveInfo step by step, including a room id chosen by
 * getLiveSpaceId, before it sends the request. A progress dialog covers the request and is closed
 * in both the success and the failure branch.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;
import tv.drarazo.LiveStores.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.LiveStores.Protocol.IProtocolUIUpdate;
import tv.drarazo.LiveStores.Protocol.Live;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.FunCom;

public class LivePrepareActivity extends Activity {
	static final String TAG = "LivePrepareActivity";
	Context mContext = null;
	/**
	 * Read once when the activity object is built; createChannel and getLiveSpaceId use this
	 * reference and do not ask GlobalData again.
	 */
	UserInfo mUserInfo = GlobalData.getUserInfo();
	LiveInfo mLiveInfo = new LiveInfo();
	/**
	 * 1 means public and 0 private; it stays 1 unless the radio group changes it.
	 */
	int mShareFlag = 1;
	
	LinearLayout liveBack = null;
	EditText liveTitle = null;
	Button liveStart = null;
	RadioGroup radioGroup = null;
	RadioButton rbPublic = null;
	RadioButton rbPrivate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);

		// requestWindowFeature has to run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止锁屏
		setContentView(R.layout.activity_liveprepare);
		mContext = this;

		// 返回
		liveBack = (LinearLayout) findViewById(R.id.activity_LivePrepareActivity_Back);
		liveBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		liveTitle = (EditText) findViewById(R.id.activity_LivePrepareActivity_Title);
		// 开始按钮
		liveStart = (Button) findViewById(R.id.activity_LivePrepareActivity_Start);
		liveStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				createChannel();
			}
		});

		// 分享状态
		radioGroup = (RadioGroup) findViewById(R.id.activity_LivePrepareActivity_radioGroup);
		rbPrivate = (RadioButton) findViewById(R.id.activity_LivePrepareActivity_radioPrvate);
		rbPublic = (RadioButton) findViewById(R.id.activity_LivePrepareActivity_radioPublic);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An id other than the two handled here leaves mShareFlag unchanged.
						switch (checkedId) {
						case R.id.activity_LivePrepareActivity_radioPublic:
							mShareFlag = 1;
							break;
						case R.id.activity_LivePrepareActivity_radioPrvate:
							mShareFlag = 0;
							break;
						}
					}
				});

		// 获取焦点
		liveTitle.setFocusable(true);
		liveTitle.setFocusableInTouchMode(true);
		liveTitle.requestFocus();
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

	// 创建频道号
	void createChannel() {

		// The title is trimmed but not checked, so an empty title is still sent.
		final String title = liveTitle.getText().toString().trim();
		mLiveInfo.setTitle(title);
		mLiveInfo.setExpectTime(0);
		// The flag is sent as the text "1" or "0".
		mLiveInfo.setPublicFlag(mShareFlag + "");// 是否公开的
		mLiveInfo.setContact("");
		// When the user has no room id, a toast appears, but the request still goes out with space
		// id 0.
		setLiveSpaceId();
		Live mLive = new Live(GlobalData.getConfig().getLiveUrl());
		String sessionKeyS = mUserInfo.getSessionKey();
		// The dialog is shown before the request and closed in each branch of doOver.
		CustomDialog.startProgressDialog(mContext, "处理中,请稍候");
		//创建频道号
		mLive.createChannel(mLiveInfo, sessionKeyS, new IProtocolUIUpdate() {

			@Override
			public void doProcess(long curprocess, long totalprocess,
					Object object) {

			}

			@Override
			public void doOver(Object rst) {
				// The result is cast to LiveCreateChannelBean; progress callbacks are ignored.
				LiveCreateChannelBean createChannelBean = (LiveCreateChannelBean) rst;
				// On failure the result is only logged and the dialog closed; the user stays on
				// this screen with no message.
				if (!createChannelBean.isSuc()) {
					CustomDialog.stopProgressDialog();
					LogFile.v(TAG, "创建频道号失败！");
					return;
				} else {
					int channelId = createChannelBean.getChannelId();
					mLiveInfo.setChannelId(channelId);
					mLiveInfo.setIpAddress(createChannelBean.getIpAddress());
					mLiveInfo.setPort(createChannelBean.getPort());
					CustomDialog.stopProgressDialog();
					// This activity is not finished, so pressing back in the live screen returns
					// here.
					gotoLiving(channelId, createChannelBean.getIpAddress(),createChannelBean.getPort());
				}

			}
		});

	}

	
	/**
	 * Picks the room id to broadcast from: a positive bound space id wins, then a positive own
	 * space id, and otherwise the method shows a toast and returns 0; for example, a bound id of 0
	 * and an own id of 12 give 12.
	 */
	int getLiveSpaceId(){
		//设置直播房间号
		int selectSpaceId = 0;
		if(mUserInfo.getBindSpaceId() > 0){
			selectSpaceId = mUserInfo.getBindSpaceId();
		}else if(mUserInfo.getUserSpaceId()>0){
			selectSpaceId = mUserInfo.getUserSpaceId();
		}else{
			FunCom.showToast("未设置房间号");
		}
		
		return selectSpaceId;
	}
	void setLiveSpaceId(){
		int selectSpaceId = getLiveSpaceId();
		mLiveInfo.setSpaceId(selectSpaceId);
	}
	// 开始直播
	void gotoLiving(int channelId,String ip,int port) {
		// channelId and port are put as ints and ip as a String, so the live screen has to read
		// them back with the same types and keys.
		Intent inpLive = new Intent(mContext, PowerLiveActivityNew.class);
		inpLive.putExtra("channelId", channelId);
		inpLive.putExtra("ip", ip);
		inpLive.putExtra("port", port);
		startActivity(inpLive);
	}

}
