/*
 * Binds a list of fan entries into rows that show name, signature, avatar, sex icon and a follow
 * toggle, and sends the follow request for a row. getView reuses each row's ViewHolder from the
 * view tag and hands it to setData, which also attaches a FocusButtonListener that carries the row
 * position. A tap goes through that listener to SetFocus, which calls the AddFocus action with the
 * session key, writes the server's answer into the row's isFocus string, and then redraws the list
 * with notifyDataSetChanged. The holder field is shared by all of these and points to the holder
 * bound most recently.
 */
package tv.drarazo.LiveStores.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import tv.drarazo.LiveStores.Util.Xml.BlogFocusInfoHandler;

public class UserFansListAdapter extends BaseAdapter {

	private static final String TAG = "UserFansListAdapter";
	
	
	private LayoutInflater inflater;
	
	/**
	 * Held by reference from the caller and read by position; getCount and every bind read it
	 * directly, so it must not be null.
	 */
	private ArrayList<UserFansInfo> userFansInfoList = null;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Reassigned on every getView call, so outside getView it refers to the holder of the row
	 * bound most recently, not to any particular row.
	 */
	private ViewHolder holder;
	
	Context mContext = null;
	
	public UserFansListAdapter(ArrayList<UserFansInfo> userFansInfos,Context context){
		inflater = LayoutInflater.from(context);
		userFansInfoList = userFansInfos;
		mContext = context;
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
		 
		// A null view means no recycled row is available: the layout is inflated and its child
		// views are looked up once and cached in a ViewHolder stored as the tag, so recycled rows
		// skip findViewById.
		if(view==null){
			view = inflater.inflate(R.layout.uc_user_fans, parent, false);
			holder = new ViewHolder();
			
			assert view != null;
			holder.userName = (TextView) view.findViewById(R.id.uc_userfans_username);
			
			holder.userSex = (ImageView)view.findViewById(R.id.uc_userfans_usersex);
			
			holder.userSignature = (TextView) view.findViewById(R.id.uc_userfans_usersignature);
			
			holder.image = (ImageView) view.findViewById(R.id.uc_userfans_image);
			
			holder.levelImage = (ImageView) view.findViewById(R.id.uc_userfans_userlevel);
			
			holder.btnFocus = (Button)view.findViewById(R.id.uc_userfans_btnfocus);

			
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		setData(holder, position);
		
		return view;
	}

	/**
	 * Fills one row from userFansInfoList.get(position); the click listener is replaced on every
	 * bind because a recycled button would otherwise keep the position of the row it showed
	 * earlier.
	 */
	void setData(ViewHolder holder,int position){
		
		//给关注按钮设置监听事件，通过position获取到当前列表的位置
		
		holder.btnFocus.setOnClickListener(new FocusButtonListener(position));
		
		//设置用户昵称
		holder.userName.setText(userFansInfoList.get(position).getUserName());
		
		//设置用户签名
		holder.userSignature.setText(userFansInfoList.get(position).getUserSignature());
		
		//设置用户头像
		String userHeadUrl = userFansInfoList.get(position).getUserHeadUrl();
		if(userHeadUrl!=null&&userHeadUrl.length()>0){
			
			imageLoader.displayImage(userHeadUrl+"", holder.image, LoadImageOptions.getHttpImageOptions(70));
	
		}else{
			//加载默认头像
			
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.image, LoadImageOptions.getLocalImageOptions(70));
		}
		//设置用户性别
		String sexString = userFansInfoList.get(position).getSex();
		// A sex value other than the two matched strings sets no icon in this bind, so the
		// ImageView keeps whatever it showed before.
		if("男".equals(sexString)){
			
			imageLoader.displayImage("drawable://" + R.drawable.male,holder.userSex,LoadImageOptions.getLocalImageOptions());
		}else if("女".equals(sexString)){
			
			imageLoader.displayImage("drawable://" + R.drawable.female,holder.userSex,LoadImageOptions.getLocalImageOptions());
		}
		
		//做关注是否关注，true是关注
		LogFile.d(TAG, userFansInfoList.get(position).getIsFocus());
		// isFocus is a string flag compared case-sensitively with "True"; any other value, such as
		// "False", gets the follow label and colour, and a null value throws here.
		if(userFansInfoList.get(position).getIsFocus().equals("True")){
			
			holder.btnFocus.setText("取消关注");
		
			holder.btnFocus.setBackgroundColor(Color.parseColor("#D9D3D3"));
			
		}else{
	
			holder.btnFocus.setText("关   注");
			
			holder.btnFocus.setBackgroundColor(Color.parseColor("#F75B5F"));
			
		}
		
	}
	
	/**
	 * Sends the AddFocus request for userId and, on success, updates the item at position. Nothing
	 * is sent when no user is logged in or the user id is empty. Both following and unfollowing
	 * use this same action; the reply, parsed by BlogFocusInfoHandler.GetFocus, decides the new
	 * state.
	 */
	private void SetFocus(int userId,final int position){
		
		UserInfo userInfo = GlobalData.getUserInfo();
		
		if(userInfo==null||userInfo.getUserId().equals("")){
			return;
		}
		
		String urlString =ConfigInfo.Link_Base+
				"PowerClient.aspx?action=AddFocus"
				+ "&SessionKey="+URLEncoder.encode(userInfo.getSessionKey())
				+ "&userId="+userId
				;
		
		
		LogFile.v("UserFansListAdapter", "添加关注："+urlString);
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
		asyncHttpClient.get(urlString, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.v(TAG, TAG+responseString);
			
			
				// The reply is stored in the row's flag, then every row is redrawn from the flags.
				if(BlogFocusInfoHandler.GetFocus(responseString)){
				userFansInfoList.get(position).setIsFocus("True");
				holder.btnFocus.setText("取消关注");
				holder.btnFocus.setBackgroundColor(Color.parseColor("#D9D3D3"));
				}else{
					userFansInfoList.get(position).setIsFocus("False");
					holder.btnFocus.setText("关   注");
					holder.btnFocus.setBackgroundColor(Color.parseColor("#F75B5F"));
				}
				notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				Log.v(TAG,"onFailure:"+throwable+" statusCode:"+statusCode);
				
				
				// On failure the row's flag keeps the value FocusButtonListener gave it after
				// starting the request; the error is reported only by this toast.
				Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	/**
	 * Caches a row's child views so that binding a recycled row avoids repeated lookups;
	 * levelImage is looked up but setData does not fill it.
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
	 * Handles a tap on a row's follow button for the captured position: a row already followed
	 * asks for confirmation first, while a row not followed sends the request at once.
	 */
	class FocusButtonListener implements View.OnClickListener{
		
		private int position;
		
		FocusButtonListener(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			
			int vid = v.getId();
			
			// Compares against the button id of the last-bound holder; every row inflates the same
			// layout, so the id is equal for any row's button.
			if (vid == holder.btnFocus.getId()) {
				if(userFansInfoList.get(position).getIsFocus().equals("True")){
					new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("确定取消关注?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
								// The local flag is flipped right after the request is started;
								// the reply sets it again.
								SetFocus(userFansInfoList.get(position).getUserId(),position);
								if(userFansInfoList.get(position).getIsFocus().equals("True")){
									userFansInfoList.get(position).setIsFocus("False");
									}else{
										userFansInfoList.get(position).setIsFocus("True");
									}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						})
						.show();
					
				}else{
					// Same request and flag flip as the confirmed branch above, but with no
					// dialog.
					SetFocus(userFansInfoList.get(position).getUserId(),position);
					if(userFansInfoList.get(position).getIsFocus().equals("True")){
						userFansInfoList.get(position).setIsFocus("False");
						}else{
							userFansInfoList.get(position).setIsFocus("True");
						}
				}
				
			}
		}
		
	}
}
