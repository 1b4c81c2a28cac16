/*
 * Renders audience avatars in a grid, one ImageView per LiveAudienceInfo. Each cell loads the
 * member's head image URL, or a bundled drawable when that URL is null or empty, through the
 * shared image loader with options from LoadImageOptions.getHttpImageOptions(35).
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;

public class LiveAudienceGridAdapter extends BaseAdapter{

	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private ArrayList<LiveAudienceInfo> liveAudienceInfoList = null;	
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public LiveAudienceGridAdapter(ArrayList<LiveAudienceInfo> liveAudienceInfoList,Context mContext)
	{
		this.inflater=LayoutInflater.from(mContext);
		this.liveAudienceInfoList=liveAudienceInfoList;
	}

	@Override
	public int getCount() {
		return liveAudienceInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read entries from their own list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The ViewHolder is kept as the view's tag so a recycled cell reuses its ImageView lookup.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.uc_liveaudience_list, parent,false);
			holder=new ViewHolder();
			assert convertView != null;
			holder.UserHead=(ImageView)convertView.findViewById(R.id.liveaudience_UserHead);			
			convertView.setTag(holder);			
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();	
		}
		String url = liveAudienceInfoList.get(position).getAudienceHead();
		// Both branches call displayImage, so every bind gives the cell a new image and a recycled
		// cell never keeps the previous member's avatar.
		if ((url != null)&&(url.length()>0)){
			imageLoader.displayImage(url + "",holder.UserHead,LoadImageOptions.getHttpImageOptions(35));
		}else{
			// default head image resource
			imageLoader.displayImage("drawable://" + R.drawable.img_big_load,holder.UserHead,LoadImageOptions.getHttpImageOptions(35));
		}
		
		return convertView;							
	}
	
	static class ViewHolder {
		ImageView UserHead;
	}
}
