package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.GiftInfo;
import tv.drarazo.LiveStores.R;

public class GiftListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<GiftInfo> giftInfoList;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	/**
	 * Selected position; -1 matches no position, so no check mark shows until a selection is set.
	 */
	private int clickTemp = -1;

	public GiftListAdapter(ArrayList<GiftInfo> giftInfoList, Context mContext) {
		this.inflater = LayoutInflater.from(mContext);
		this.giftInfoList = giftInfoList;
		this.mContext = mContext;
	}

	/**
	 * Stores the index only; the list must be redrawn before the check mark moves.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return giftInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the GiftInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.uc_gift_list, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.giftImage = (ImageView) convertView.findViewById(R.id.giftlist_image);
			holder.giftCheckImage = (ImageView) convertView.findViewById(R.id.giftlist_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 // Visibility is set in both branches because a recycled row may still show the mark left
		 // from another position.
		 if (clickTemp == position) {
			 holder.giftCheckImage.setVisibility(View.VISIBLE);
	        } else {
	        	holder.giftCheckImage.setVisibility(View.GONE);
	        }

		
		imageLoader.displayImage("drawable://"+giftInfoList.get(position).getGiftDrawableId(), holder.giftImage);	
		return convertView;
	}

	static class ViewHolder {
		ImageView giftImage;
		ImageView giftCheckImage;
	}

}
