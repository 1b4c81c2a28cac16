/*
 * Lists a product's size entries, each row showing size, colour and stock with a delete icon.
 * Clicking the icon removes that entry from the list passed to the constructor, which the caller
 * also holds, and refreshes the grid. Each bind attaches a fresh listener holding that row's
 * position, so deletes act on the item the row currently shows.
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.ProductSizeInfo;
import tv.drarazo.LiveStores.R;

public class ProductSizeGridAdapter extends BaseAdapter {
	private ArrayList<ProductSizeInfo> productSizeInfoList = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Holds the position fixed at bind time. It stays correct only because each removal triggers
	 * notifyDataSetChanged, which rebinds the rows with new listeners.
	 */
	class DelButtonListener implements View.OnClickListener{
		private int position;
		
		DelButtonListener(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			// Removing shifts later entries down by one; for example, deleting index 1 of 3 moves
			// index 2 to 1 before the rebind.
			productSizeInfoList.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public ProductSizeGridAdapter(ArrayList<ProductSizeInfo> productSizeInfos,Context context) {		
		inflater = LayoutInflater.from(context);
		productSizeInfoList = productSizeInfos;
		
	}

	@Override
	public int getCount() {
		
		return productSizeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Always null; callers must use their own list and the position.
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
			view = inflater.inflate(R.layout.uc_productsizelist, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.Del = (ImageView) view.findViewById(R.id.ucproductSizeList_del);
			holder.Size = (TextView) view.findViewById(R.id.ucproductSizeList_size);
			holder.Color = (TextView) view.findViewById(R.id.ucproductSizeList_color);
			holder.Inventory = (TextView) view.findViewById(R.id.ucproductSizeList_inventory);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.Size.setText(productSizeInfoList.get(position).getSize());
		holder.Color.setText(productSizeInfoList.get(position).getColor());
		// Appends "件" to the stock value, so a stock of 5 shows as "5件".
		holder.Inventory.setText(productSizeInfoList.get(position).getInventory()+"件");
		
		
		// Replaced on every bind because a recycled row may now show another position.
		holder.Del.setOnClickListener(new DelButtonListener(position));
		
		return view;
	}
	
    static class ViewHolder {
    	
        ImageView Del;
        TextView Size;
    	TextView Color;
    	TextView Inventory;
    	  
    }
}
