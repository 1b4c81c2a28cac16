/*
 * Fills a recommended-products grid in which each cell shows a product's name, its price prefixed
 * with "￥", and its picture loaded through the shared ImageLoader. Cells are recycled through a
 * ViewHolder stored in the view's tag. The adapter reads the caller's list on every bind and
 * offers no items through getItem.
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

import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;

/**
 * 推荐产品列表Adapter
 *
 */
public class ProductRecommendAdapter extends BaseAdapter {
	
	private ArrayList<ProductInfo> productInfoList = null;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ProductRecommendAdapter(ArrayList<ProductInfo> productInfos,Context context) {		
		inflater = LayoutInflater.from(context);
		productInfoList = productInfos;
	}
	
	@Override
	public int getCount() {
		return productInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so clicks on a cell must look the product up in the caller's list by
		// position.
		return null;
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
			view = inflater.inflate(R.layout.uc_product_recommendgrid, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.ProductName = (TextView) view.findViewById(R.id.ucProduct_RecommendProductName);
			holder.ProductPrice = (TextView) view.findViewById(R.id.ucProduct_RecommendProductPrice);
			holder.ProductPic = (ImageView) view.findViewById(R.id.ucProduct_RecommendProductPic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The list is read again at each bind, so changes show once notifyDataSetChanged is
		// called.
		holder.ProductName.setText(productInfoList.get(position).getProductName());
		holder.ProductPrice.setText("￥" + productInfoList.get(position).getProductPrice());
		// Nothing checks for null here: by Java string concatenation, a null picture URL becomes
		// the text "null" and is still passed to the loader.
		imageLoader.displayImage(productInfoList.get(position).getProductPic()+"", holder.ProductPic,LoadImageOptions.getHttpImageOptions());
		return view;
	}
	
    /**
     * Caches a cell's three views so recycled cells skip findViewById.
     */
    static class ViewHolder {
    	
        TextView ProductName;
        TextView ProductPrice;
        ImageView ProductPic;
    	  
    }
}
