/*
 * Binds a list of AmountPayInfo entries to grid cells, each a single TextView showing the entry's
 * description, and highlights the one cell whose position matches the index given to
 * setSeclection. The index lives in clickTemp and is only read inside getView, so a caller sets it
 * and then has the grid redrawn to see the change.
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.AmountPayInfo;
import tv.drarazo.LiveStores.R;

public class AmountPayGridAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<AmountPayInfo> amountPayInfoList;
	
	Context mContext;
	/**
	 * Index of the highlighted cell; -1 matches no position, so no cell is highlighted until
	 * setSeclection is called.
	 */
	private int clickTemp = -1;
	
	public AmountPayGridAdapter(ArrayList<AmountPayInfo> amountPayInfoList,Context mContext)
	{
		this.inflater=LayoutInflater.from(mContext);
		this.amountPayInfoList=amountPayInfoList;
		this.mContext=mContext;		
	}
	
	 /**
	  * Only stores the index and does not refresh the grid, so views already on screen keep their
	  * old styling until they are bound again.
	  */
	 public void setSeclection(int position) {
	        clickTemp = position;
	    }
	
	@Override
	public int getCount() {
		return amountPayInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the entry, so callers needing the
		// AmountPayInfo index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		// A recycled view carries its ViewHolder as its tag, so findViewById runs only when a cell
		// is first inflated.
		if (convertView==null)
		{
			convertView = inflater.inflate(R.layout.uc_amountpay_griditem, parent,
					false);
			holder=new ViewHolder();
			assert convertView != null;
			holder.itemButton = (TextView)convertView.findViewById(R.id.uc_amountpay_griditem_btn);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();	
		}
		
		holder.itemButton.setText(amountPayInfoList.get(position).getAmountPayDesc());
		
		 // Background and text colour are set in both branches because a recycled view may still
		 // carry the styling of the previously selected position.
		 if (clickTemp == position) {
			holder.itemButton.setBackgroundResource(R.drawable.btn_amountpay_griditem_background);
			holder.itemButton.setTextColor(Color.WHITE);
	        } else {
	    		holder.itemButton.setBackgroundResource(R.drawable.btn_amountpay_griditem_border);
	    		holder.itemButton.setTextColor(Color.parseColor("#F75B5F"));
	        }
		
		return convertView;							
	}
	
	static class ViewHolder {

		TextView itemButton;
	}
	
}
