/*
 * Grid of radio-style options built from a key-to-text map. initCtrl copies the keys and texts
 * into parallel arrays, builds a SimpleAdapter of icon-plus-text cells and installs a click
 * listener. A click swaps the radio icons of the old and new items, records the chosen key and
 * text, and restyles the backgrounds of the visible cells. mLastItem links these steps by holding
 * the position of the current choice.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import tv.drarazo.LiveStores.R;

public class GridViewRadio extends GridView
{
	private static final String TAG = "GridViewRadio";	
	/**
	 * Key and text of the clicked item, returned by the getters; both stay null until a click or a
	 * setter call.
	 */
	private String selectedValue = null;
	private String selectedText = null;
	
	/**
	 * Held only for getHashMap and setHashMap; initCtrl reads the map passed to it, not this
	 * field.
	 */
	private HashMap hashMap = null;	
	private String[] nameArray = null;

	private SimpleAdapter simpleAdapter = null;
	/**
	 * -1 means nothing is selected yet, so the first click has no earlier icon to switch off.
	 */
	private int mLastItem = -1;
	
	Context mContext;
	
	public GridViewRadio(Context context)
	{
		this(context, null);
	}

	public GridViewRadio(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) 
	{
		super.setAdapter(adapter);
	}
	
	@Override
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		super.setOnItemClickListener(listener);
	}
	
	public String getSelectedValue() 
	{
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) 
	{
		this.selectedValue = selectedValue;
	}
	
	public String getSelectedText() 
	{
		return selectedText;
	}

	public void setSelectedText(String selectedText) 
	{
		this.selectedText = selectedText;
	}
	
	public HashMap getHashMap()
	{
		return hashMap;
	}
	
	public void setHashMap(HashMap hashMap) 
	{
		this.hashMap = hashMap;
	}
	
	@SuppressWarnings("unchecked")
	public void initCtrl(HashMap hashMap)
	{
		if (null != hashMap)
		{
			int radioMaxCount = hashMap.size();
			final String[] textArray = new String[radioMaxCount];
			final String[] keyArray = new String[radioMaxCount];
			// Keys and texts fill the arrays in the map's iteration order, which is also the grid
			// order, so position i maps to keyArray[i]. A HashMap does not promise any particular
			// order.
			int index = 0;
			Set set = hashMap.keySet();
			Iterator iter = set.iterator();
			while(iter.hasNext())
			{
				 keyArray[index] = iter.next().toString();
				 textArray[index] = hashMap.get(keyArray[index]).toString();
				 index++;
			}		
			// Every cell starts with the unselected icon.
			simpleAdapter = getRadioButtonAdapter(R.drawable.uc_item_radiobutton, textArray);
			this.setAdapter(simpleAdapter);		
			this.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Clicking the item that is already selected skips the icon swap, but it still
					// records the selection and restyles the backgrounds.
					if (mLastItem != position)
					{
						if (mLastItem >=0)
						{
							ChangeRadioImg(simpleAdapter, mLastItem, false);
						}
						mLastItem = position;
						ChangeRadioImg(simpleAdapter, mLastItem, true);
					}
					String key = keyArray[mLastItem];
					String value = textArray[mLastItem];
					
					Log.v(TAG, mLastItem + "选中：" + key + ", 值: " + value);
					GridViewRadio.this.setSelectedValue(key);
					GridViewRadio.this.setSelectedText(value);
					changeBackground(parent,position);
				}				
			});
		}
	}
	
	void changeBackground(AdapterView<?> parent, int position)
	{
		// 只有可见的项有子控件
		for (int i=0, len=parent.getChildCount(); i<len; i++)
		{
			LinearLayout ll_item = (LinearLayout)parent.getChildAt(i).findViewById(R.id.ll_item);
			if(i + parent.getFirstVisiblePosition() != position)
			{
				ll_item.setBackgroundResource(R.drawable.wp_shape_gridviewradio);
			}
			else
			{
				ll_item.setBackgroundResource(R.drawable.wp_shape_gridviewradio_on);
			}
		}
	}
			
	/**
	 * Builds one row map per name, with the icon resource under itemRadioImg and the text under
	 * itemRadioText. The adapter binds those keys to item_radioimg and item_radiotext in the item
	 * layout.
	 */
	private SimpleAdapter getRadioButtonAdapter(int radioButtonBg, String[] radioNameArray)
	{
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			
		for (int i=0; i<radioNameArray.length; i++) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemRadioImg", radioButtonBg);
			map.put("itemRadioText", radioNameArray[i]);
			data.add(map);
			Log.v(TAG, "radioNameArray["+ i + "]" + radioNameArray[i]);
		}
		
		SimpleAdapter simperAdapter = new SimpleAdapter(
				mContext, 
				data,
				R.layout.uc_wp_gridviewradio_item,
				new String[] { "itemRadioImg", "itemRadioText" },
				new int[] { R.id.item_radioimg, R.id.item_radiotext });
		return simperAdapter;
	}
	
	@SuppressWarnings("unchecked")		
	private void ChangeRadioImg(SimpleAdapter adapter, int selectedItem, boolean on) 
	{
		// SimpleAdapter.getItem returns the map held in the adapter's data list, so editing it and
		// calling notifyDataSetChanged redraws that cell's icon.
		HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(selectedItem);
		if (on)
		{
			map.put("itemRadioImg", R.drawable.uc_item_radiobutton_on);
		}
		else
		{
			map.put("itemRadioImg", R.drawable.uc_item_radiobutton);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.v(TAG, "GridViewRadio:(w,h:" + widthMeasureSpec + ", " + heightMeasureSpec + ")");
	}
}
