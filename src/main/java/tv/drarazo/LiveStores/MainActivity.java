/*
 * Shows the app's main screen as a TabActivity with three tabs, home, live and user centre, driven
 * by a custom bottom bar of three LinearLayouts. Bar taps go through ChangeIndex, which switches
 * the tab and recolours the bar. The live and user entries first require a UserInfo with a
 * non-empty session key and open LoginActivity otherwise. setupIntent must have run, creating
 * mTabHost and its tabs, before any ChangeIndex call, which onCreate ensures because taps arrive
 * only after it returns.
 */
package tv.drarazo.LiveStores;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;

public class MainActivity extends TabActivity {
	private TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	public LinearLayout llHome = null;
	public LinearLayout llLive = null;
	public LinearLayout llUser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_main);
		//友盟自动更新
		UmengUpdateAgent.update(MainActivity.this);

		// Content intents for tags A_TAB, B_TAB and C_TAB; mBIntent is also launched directly by
		// ChangeIndex(2).
		mAIntent = new Intent(this, HomeActivity.class);
		mBIntent = new Intent(this,LivePrepareActivity.class);
		mCIntent = new Intent(this,UserCenterActivity.class);
		
		llHome = (LinearLayout) findViewById(R.id.ll_home);
		llLive = (LinearLayout) findViewById(R.id.ll_live);
		llUser = (LinearLayout) findViewById(R.id.ll_user);
		
		llHome.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeIndex(1);
			}
		});
		
		llLive.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//判断是否登陆
				UserInfo userInfo = GlobalData.getUserInfo();
				if(userInfo!=null&&!userInfo.getSessionKey().equals("")){
					ChangeIndex(2);
				}else{
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} 
		});
		
		llUser.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//判断是否登陆
				UserInfo userInfo = GlobalData.getUserInfo();
				if(userInfo!=null&&!userInfo.getSessionKey().equals("")){
					ChangeIndex(3);
				}else{
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} 
		});
		// 设置Activity
		setupIntent();
	}

	/**
	 * Indexes 1 and 3 select a tab and highlight its bar entry after clearAllTabFource greys both
	 * entries. Index 2 starts LivePrepareActivity as a separate screen and leaves the bar
	 * highlight as it was, and any other index does nothing.
	 */
	private void ChangeIndex(int inx) {
		switch (inx) {
		case 1:
			clearAllTabFource();
			mTabHost.setCurrentTabByTag("A_TAB");
			changeTabStatus(llHome,R.drawable.ico_index_hover, R.color.pink);
			break;
		case 2:
			startActivity(mBIntent);
			break;
		case 3:
			clearAllTabFource();
			mTabHost.setCurrentTabByTag("C_TAB");
			changeTabStatus(llUser,R.drawable.ico_my_hover, R.color.pink);
			break;
		}
	}

	// 设置Activity
	private void setupIntent() {
		this.mTabHost = getTabHost();
		// ChangeIndex selects tabs by these tag strings, so renaming a tag means changing both
		// places.
		this.mTabHost.addTab(buildTabSpec("A_TAB", R.string.tab_home, R.drawable.ico_index_hover, this.mAIntent));
		this.mTabHost.addTab(buildTabSpec("B_TAB", R.string.tab_live, R.drawable.ico_live_hover, this.mBIntent));
		this.mTabHost.addTab(buildTabSpec("C_TAB", R.string.tab_user, R.drawable.ico_my_hover, this.mCIntent));
	}

	// 改变底部颜色
	private void changeTabStatus(LinearLayout llCurrent,int imageRID, int colorRid) {
		if (llCurrent != null) {
			// Only children whose class is exactly ImageView or TextView are updated, since
			// getClass is compared with ==, so an instance of a subclass is skipped.
			for (int n = 0; n < llCurrent.getChildCount(); n++) {
				View view = llCurrent.getChildAt(n);
				if (view.getClass() == ImageView.class) {
					ImageView iv = (ImageView) view;
					iv.setImageResource(imageRID);
				}
				else if (view.getClass() == TextView.class) {
					Resources resource = getBaseContext().getResources();
					ColorStateList csl = resource.getColorStateList(colorRid);
					if (csl != null) {
						((TextView) view).setTextColor(csl);
					}
				}
			}
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
	}

	void clearAllTabFource() {
		// Only home and user are reset, because the live entry is never highlighted.
		changeTabStatus(llHome,R.drawable.ico_index, R.color.tab_gray);
		changeTabStatus(llUser,R.drawable.ico_my, R.color.tab_gray);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key-down starts the launcher's home screen instead of closing this screen,
			// and the event is still passed on to super afterwards.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setIntent);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
