/*
 * Shows the users the current user follows, each row with name, signature, avatar, sex icon and an
 * unfollow button, and keeps a title view in step with the follow count. getView caches row views
 * in a ViewHolder, and setData attaches a FocusButtonListener that holds the row's item.
 * Confirming the dialog calls SetFocus, whose success callback removes that item, lowers the count
 * stored on every remaining item by one, redraws the list and rewrites the title.
 */
package tv.drarazo.LiveStores.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.UserFansInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.FunCom;

public class UserFocusListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private ArrayList<UserFansInfo> userFansInfoList = null;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ViewHolder holder;
	
	Context mContext = null;
	
	/**
	 * Title view supplied by the caller; only setTitleValue writes to it.
	 */
	TextView tvTitle = null;
	
	public UserFocusListAdapter(ArrayList<UserFansInfo> userFansInfos,Context context, TextView tv_title){
		mContext = context;
		inflater = LayoutInflater.from(context);
		userFansInfoList = userFansInfos;
		tvTitle = tv_title;
	}
	
	//设置关注value
	void setTitleValue(){
		// The count shown comes from the recCount string of the first item, not from the list
		// size, and an empty list leaves the title unchanged. Example: items that carry recCount
		// "12" produce 我的关注(12).
		if(userFansInfoList!=null && userFansInfoList.size()>0){
			tvTitle.setText("我的关注(" + userFansInfoList.get(0).getRecCount().toString() +")");				
		}
	}
	
	@Override
	public int getCount() {
		
		return userFansInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		if(view==null){
			view = inflater.inflate(R.layout.uc_user_focus, parent, false);
			holder = new ViewHolder();
			
			assert view != null;
			holder.userName = (TextView) view.findViewById(R.id.uc_userfocus_username);
			
			holder.userSex = (ImageView)view.findViewById(R.id.uc_userfans_usersex);
			
			holder.userSignature = (TextView) view.findViewById(R.id.uc_userfocus_usersignature);
			
			holder.image = (ImageView) view.findViewById(R.id.uc_userfocus_image);
			
			holder.levelImage = (ImageView) view.findViewById(R.id.uc_userfocus_userlevel);
			
			holder.btnFocus = (Button)view.findViewById(R.id.uc_userfocus_btnfocus);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		setData(holder, position);
		
		return view;
	}

	void setData(ViewHolder holder,int position){
		
		// Replaced on every bind so that a recycled button refers to the item now shown in the
		// row.
		holder.btnFocus.setOnClickListener(new FocusButtonListener(position));
		
		//用户昵称
		holder.userName.setText(userFansInfoList.get(position).getSubscribedUserName());
		//用户签名
		holder.userSignature.setText(userFansInfoList.get(position).getUserSignature());
		//头像
		String userHeadUrl = userFansInfoList.get(position).getUserHeadUrl();
		// A null or empty URL falls back to the bundled default avatar.
		if(userHeadUrl!=null&&userHeadUrl.length()>0){
			imageLoader.displayImage(userHeadUrl+"", holder.image, LoadImageOptions.getHttpImageOptions(60));
		
		}else{
			//加载默认头像
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.image, LoadImageOptions.getLocalImageOptions(60));
		}
		//用户性别
		String sexString = userFansInfoList.get(position).getSex();
		if("男".equals(sexString)){
			imageLoader.displayImage("drawable://" + R.drawable.male,holder.userSex,LoadImageOptions.getLocalImageOptions());
		}else if("女".equals(sexString)){
			imageLoader.displayImage("drawable://" + R.drawable.female,holder.userSex,LoadImageOptions.getLocalImageOptions());
		}
	}
	
	/**
	 * Sends the AddFocus request for userId and, on success, drops item from the list; with no
	 * session user it shows a toast and sends nothing. The reply text is not inspected: any
	 * success callback removes the row.
	 */
	private void SetFocus(int userId,final UserFansInfo item){
		
		UserInfo userInfo = GlobalData.getUserInfo();
		
		if(userInfo==null||userInfo.getUserId().equals("")){
			FunCom.showToast("会话信息丢失，请重新登录");
			return;
		}
		
		String urlString =ConfigInfo.Link_Base+ 
				"PowerClient.aspx?action=AddFocus"
				+ "&SessionKey="+URLEncoder.encode(userInfo.getSessionKey())
				+ "&userId="+userId;
		
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
		asyncHttpClient.get(urlString, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// remove(Object) matches by equals, not by position, so earlier removals that
				// shift positions do not change which entry is taken out.
				userFansInfoList.remove(item);
				//关注总数减一
				for(UserFansInfo info : userFansInfoList){
					// Each item carries its own copy of the total and setTitleValue reads item 0,
					// so all copies are lowered together. Example: four items left, each holding
					// "12", all become "11" and the title shows 11. A recCount that is not numeric
					// throws NumberFormatException here.
					int recCount = Integer.parseInt(info.getRecCount())-1;
					Log.v("UserFocusListAdapter", recCount+" 总数");
					info.setRecCount(recCount+"");
				}
				notifyDataSetChanged();
				
				//刷新标题
				try
				{
					// Exceptions from the title update are printed and dropped, so a failure there
					// leaves the removal and redraw in place.
					setTitleValue();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
				
				FunCom.showToast("网络请求失败,请检查手机网络");
			}
		});
	}
	/**
	 * Same row cache as in the fans list; levelImage is looked up but setData does not fill it.
	 */
	static class ViewHolder {
		
		ImageView image;

		
		ImageView userSex;
		
		ImageView levelImage;
		
		TextView userName;
		
		TextView userSignature;
		
		Button btnFocus;
		
	}
	
	/**
	 * Holds the item object taken when the row was bound rather than its position; every tap asks
	 * for confirmation before unfollowing.
	 */
	class FocusButtonListener implements View.OnClickListener{
		
		private UserFansInfo item;
		
		FocusButtonListener(int pos){
			item = userFansInfoList.get(pos);
		}
		@Override
		public void onClick(View v) {
			
			int vid = v.getId();
			
			// Every row inflates the same layout, so the last-bound holder's button id equals the
			// id of any row's button.
			if (vid == holder.btnFocus.getId()) {
				
				new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("确定取消关注?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// The row bound to this button is removed in onSuccess, where the list
							// is redrawn; after a failure it stays.
							SetFocus(item.getSubscribedUserId(),item);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					})
					.show();
			}
		}
		
	}
}
