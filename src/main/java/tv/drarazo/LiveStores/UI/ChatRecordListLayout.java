/*
 * Keeps chat messages as maps of userName and msg and shows them in a ListView that stays scrolled
 * to the newest row. initArrayData builds the backing list, reloadRecord wraps that list in an
 * adapter and adds the list view, and appendArrayData adds messages and refreshes the adapter.
 * Call them in that order. appendArrayData needs the mAdapter created by reloadRecord, and
 * initArrayData replaces the list that an earlier adapter holds.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.drarazo.LiveStores.Entity.ChatInfo;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.FunCom;

public class ChatRecordListLayout extends LinearLayout {
	final private static String TAG = "ChatRecordListLayout";

	public  SimpleAdapter mAdapter ;
	Context mContext;
	private ArrayList<Map<String, Object>> listItems; 
	private ScrollView parentScrollView; 
	/**
	 * Upper bound that appendArrayData uses to trim both stored and incoming messages.
	 */
	final int maxNum = 50;
	 
	
	public ScrollView getParentScrollView() {
		return parentScrollView;
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}
	
	public ChatRecordListLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ChatRecordListLayout(Context context) {
		this(context, null) ;
	}
	
	/**
	 * 初始化聊天集合数据
	 * @param chatArray 聊天数据集合
	 */
	public void initArrayData(ArrayList<ChatInfo> chatArray) {  
		// A null collection is treated as empty; send times are only logged, not stored.
		if (chatArray == null) 
		{
			Log.v(TAG, "chatArray 为null.");
			chatArray = new ArrayList<ChatInfo>() ;
		}
		ChatInfo chatInfo = null;
		listItems = new ArrayList<Map<String, Object>>();
		int len = chatArray.size();		
		for (int i = 0; i < len; i++) {
			chatInfo =chatArray.get(i);  
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", chatInfo.getUserName());  
			map.put("msg", chatInfo.getChatDesc());
			Log.v(TAG, " SendTime:" + chatInfo.getSendTime());
			listItems.add(map); 
		}
		
	}
	
	public void appendArrayData(ArrayList<ChatInfo> appendChatArray)
	{
		if (appendChatArray != null) { 
			if (listItems == null) {
				listItems = new ArrayList<Map<String, Object>>();
			}
			int num = listItems.size();
			// Stored rows are dropped only when there are more than 50; with exactly 50 they are
			// kept.
			if (num > maxNum) {
				listItems.clear();
			}  
 			int appendNum = appendChatArray.size(); 
 			// Entries are added from the last index down, which reverses the given order. For 60
 			// entries idxFrom is 59 and idxTo is 9, so indexes 59 down to 9 are added.
 			int idxFrom = appendNum - 1;
 			int idxTo = 0;
 			if (appendNum > maxNum) {
 				idxTo = idxFrom - maxNum ;

			}
 	 
 			
 			ChatInfo chatInfo = null;
 			for (int i = idxFrom;i >=idxTo; i--) { 
				chatInfo =appendChatArray.get(i);  
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userName", chatInfo.getUserName());  
				map.put("msg", chatInfo.getChatDesc());
				listItems.add(map); 
			}
			
 			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void reloadRecord()
	{
		mAdapter = new SimpleAdapter(mContext, listItems,
				R.layout.uc_live_chat_info_item, new String[] {"userName", "msg"}, 
				new int[]{R.id.tvChat_UserName,R.id.tvChat_Message});   
		ListView listView = new ListView(mContext);	
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		// Stacking from the bottom with always-scroll transcript mode keeps the newest row in view
		// as rows are added.
		listView.setStackFromBottom(true);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,FunCom.dip2px(mContext, 130));
		listView.setAdapter(mAdapter); 
		listView.smoothScrollToPosition(listView.getCount());    
		// Each call adds a new list view, 130 dp high, to this layout.
		this.addView(listView, lparams);
	}

	Thread mChatThread = null;
	public boolean mChatOpen = true;
	int mChatErrorCount = 0;
	
}
