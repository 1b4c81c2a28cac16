/*
 * Fills a grid with one picture per product. Each cell loads the product's image URL through the
 * shared ImageLoader with the HTTP image options. Rows are recycled by storing a ViewHolder in the
 * view's tag. There is no text and no click handling.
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

import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;

public class ProductPicGridAdapter extends BaseAdapter {
	static final String TAG = "ProductPicGridAdapter";
	/**
	 * Used directly rather than copied, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	private ArrayList<ProductInfo> productInfoList = null;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	
	public ProductPicGridAdapter(ArrayList<ProductInfo> productInfos,Context context) {		
		mContext = context;
		inflater = LayoutInflater.from(context);
		productInfoList = productInfos;
		
	}

	@Override
	public int getCount() {
		
		return productInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return productInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate(R.layout.uc_product_pic_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.ivProd_Image = (ImageView) view.findViewById(R.id.ivProd_Image);
			// The holder is stored as the tag so a recycled view skips the findViewById lookup.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		ProductInfo info=productInfoList.get(position);
		
		String picUrl = info.getProductPic();
		// A null URL skips the load, so a recycled cell keeps its previous picture; any other
		// value is loaded.
		if(picUrl!=null&&picUrl.length()>=0){
			
			imageLoader.displayImage(picUrl+"", holder.ivProd_Image,LoadImageOptions.getHttpImageOptions());
		}
		
		return view;
	}
	
    /**
     * Holds only the image view of one cell.
     */
    class ViewHolder {
    	
        ImageView ivProd_Image;
    	  
    }
}
