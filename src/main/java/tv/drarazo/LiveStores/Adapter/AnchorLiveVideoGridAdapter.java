/*
 * Fills a grid of live video entries, each cell showing the entry's cover picture and its title.
 * Pictures are fetched by the shared Universal Image Loader with the options from
 * LoadImageOptions.getHttpImageOptions(). The adapter keeps the caller's list by reference, so
 * entries the caller adds or removes appear after notifyDataSetChanged.
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.LiveVideoInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;

public class AnchorLiveVideoGridAdapter extends BaseAdapter{	

	final static String TAG = "AnchorLiveVideoGridAdapter";
	private ArrayList<LiveVideoInfo> liveVideoInfoList = null;
	/**
	 * Shared singleton loader; as with any Universal Image Loader instance, it has to be
	 * initialised with a configuration before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	Context mContext;
	private LayoutInflater inflater;
	
	public AnchorLiveVideoGridAdapter(ArrayList<LiveVideoInfo> liveVideoInfoList,Context mContext)
	{
		this.mContext = mContext;
		this.inflater=LayoutInflater.from(mContext);
		this.liveVideoInfoList=liveVideoInfoList;		
	}

	@Override
	public int getCount() {
		return liveVideoInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the LiveVideoInfo itself, while getItemId returns only the position.
		return liveVideoInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The ViewHolder is stored as the view's tag so recycled cells skip the findViewById
		// lookups.
		if (convertView==null)
		{
			convertView = inflater.inflate(R.layout.uc_ahchor_live_pic_item, parent,false);
			holder=new ViewHolder();
			assert convertView != null;
			holder.ivProd_Image=(ImageView)convertView.findViewById(R.id.ivProd_Image);
			holder.tvProd_Title=(TextView)convertView.findViewById(R.id.tvProd_Title);		
			convertView.setTag(holder);
			
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();	
		}
		
		LiveVideoInfo liveVideoInfo = liveVideoInfoList.get(position);
		
		String imgUrl = liveVideoInfo.getLivePic();
		// Only a null URL skips the load; any other string, even an empty one, is handed to the
		// loader.
		if ((imgUrl != null)&&(imgUrl.length() >= 0))
		{
			imageLoader.displayImage(imgUrl + "", holder.ivProd_Image,
					LoadImageOptions.getHttpImageOptions());
		} 
	
		
		// The title is set on every bind, so a recycled cell never keeps the previous entry's
		// text.
		holder.tvProd_Title.setText(liveVideoInfo.getLiveTitle());				
		
		return convertView;							
	}
	
	static class ViewHolder {
		ImageView ivProd_Image;
		TextView tvProd_Title;
		
	}
}
