/*
 * Lists recorded clips with a title, a cover and three privacy choices, and collects the choices
 * the user taps. setData marks one of three icons from the clip's type (0, 1 or 2) and gives each
 * icon an ImagePrivClickListener that holds its row position and target type. Each tap appends the
 * clip id and target type to two parallel lists, and getEditClipIdString and getEditTypeString
 * join them into comma-separated strings for the caller.
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.UserLivePrivacyInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;

public class UserPrivacyListAdapter extends BaseAdapter {
	
	final String TAG = "UserPrivacyListAdapter";
	
	LayoutInflater inflater;
	
	ArrayList<UserLivePrivacyInfo> privacyInfoList;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	Context mContext;
	
	/**
	 * Parallel to ReturnTypes: entry i of both lists comes from the same tap, so the two grow
	 * together and repeated taps are all kept.
	 */
	ArrayList<Integer> ReturnClipIds =  new ArrayList<Integer>();
	
	ArrayList<Integer> ReturnTypes =  new ArrayList<Integer>();
	
	public UserPrivacyListAdapter(ArrayList<UserLivePrivacyInfo> infos,  Context context){
	
		inflater = LayoutInflater.from(context);
		
		privacyInfoList = infos;
		
		mContext = context;
		
		ReturnClipIds.clear();
		ReturnTypes.clear();
	}
	
	/**
	 * Joins the recorded clip ids in tap order with commas and no trailing comma; with no taps the
	 * result is an empty string. Example: taps on clip 7 and then clip 9 give "7,9".
	 */
	public String getEditClipIdString(){
		 
		String result = "";
		int len = ReturnClipIds.size();
		for(int i=0;i<len;i++){
			result += ReturnClipIds.get(i).toString();
			if(i<len-1){
				result += ",";
			}
		}
		return result;
		
	}
	
	/**
	 * Joins the target types in the same order, so entry k here pairs with entry k of
	 * getEditClipIdString. Example: the same two taps choosing 1 and then 2 give "1,2".
	 */
	public String getEditTypeString(){
		
		String result= "";
		int len = ReturnTypes.size();
		for(int i=0;i<len;i++){
			result += ReturnTypes.get(i).toString();
			if(i<len-1){
				result += ",";
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return privacyInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return privacyInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent ) {
		ViewHolder holder;
		View view = convertView;
		// Inflates and caches the child views only when no recycled view is passed in; otherwise
		// the holder comes back from the tag.
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.uc_privacy_live_item, parent,false);
			
			assert view != null;
			
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			
			holder.ivCoverPic = (ImageView) view.findViewById(R.id.iv_coverPic);
			
			holder.ivPrivAll = (ImageView) view.findViewById(R.id.iv_priv_all);
			
			holder.ivPrivOnlyFriend = (ImageView) view.findViewById(R.id.iv_priv_only_friend);
			
			holder.ivPrivOnlySelf = (ImageView) view.findViewById(R.id.iv_priv_only_self);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		setData(holder, position);
		return view;
	}


	void setData(ViewHolder holder,int position){
		
		UserLivePrivacyInfo info = privacyInfoList.get(position);
		
		holder.tvTitle.setText(info.getTitle());
		imageLoader.displayImage(info.getCoverPicUrl(), holder.ivCoverPic, LoadImageOptions.getHttpImageOptions());
	
		// clipId and type must be numeric strings, because parseInt throws on anything else.
		holder.clipId = Integer.parseInt(info.getClipId());
		holder.type = Integer.parseInt(info.getType());
		
		
		// Types 0, 1 and 2 each mark exactly one icon red; any other type sets no icon in this
		// bind.
		switch(holder.type){	
		case 0:
			showImageSelect(holder.ivPrivAll,true);
			showImageSelect(holder.ivPrivOnlyFriend,false);
			showImageSelect(holder.ivPrivOnlySelf,false);
			break;
		case 1:
			showImageSelect(holder.ivPrivAll,false);
			showImageSelect(holder.ivPrivOnlyFriend,true);
			showImageSelect(holder.ivPrivOnlySelf,false);
			break;
		case 2:
			showImageSelect(holder.ivPrivAll,false);
			showImageSelect(holder.ivPrivOnlyFriend,false);
			showImageSelect(holder.ivPrivOnlySelf,true);
			break;
		}
		
	
		
		// Listeners are recreated on every bind so that a recycled icon reports the position it
		// now shows; the second argument is the type that icon stands for.
		holder.ivPrivAll.setOnClickListener(new ImagePrivClickListener(position,0));
		holder.ivPrivOnlyFriend.setOnClickListener(new ImagePrivClickListener(position,1));
		holder.ivPrivOnlySelf.setOnClickListener(new ImagePrivClickListener(position,2));
	}
	
	/**
	 * Shows the red marker when flag is true and the grey one otherwise.
	 */
	void showImageSelect(ImageView iv,boolean flag){
		if(flag){
			imageLoader.displayImage("drawable://" + R.drawable.select_red,iv,LoadImageOptions.getLocalImageOptions());	
		}else{
			imageLoader.displayImage("drawable://" + R.drawable.select_grey,iv,LoadImageOptions.getLocalImageOptions());	
		}
	}
	
	/**
	 * 录播视频封面权限选择
	 */
	class ImagePrivClickListener implements View.OnClickListener{
		
		private int pos = 0;
		private int new_type;
		
		public ImagePrivClickListener(int position,int type_to){
			pos = position;
			new_type = type_to;
		}
		@Override
		public void onClick(View v) {
				
				// Only appends to the two lists; the item's type and the icons are not changed, so
				// the marked icon still follows info.getType() on the next bind.
				UserLivePrivacyInfo info = privacyInfoList.get(pos);
				
				int clipId = Integer.parseInt(info.getClipId());
				
				ReturnClipIds.add(clipId);
				
				ReturnTypes.add(new_type);
				Log.v(TAG, "当前选中"+String.format("clipId:%d, new_type:%d ", clipId,new_type));
				
		}
	}
	
	/**
	 * setData fills clipId and type, and no other code in this adapter reads them.
	 */
	static class ViewHolder{
		
		TextView tvTitle;
		
		ImageView ivCoverPic;
		
		ImageView ivPrivAll;
		
		ImageView ivPrivOnlyFriend;
		
		ImageView ivPrivOnlySelf;
		
		
		int clipId;
		
		int type;
	}

}
