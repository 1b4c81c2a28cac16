/*
 * Builds cards for a list of live streams and lets the viewer follow a stream's owner from the
 * card. getView fills each card from a LiveInfo: avatar and cover image, a title with a fallback
 * built from the user name, online count, time, location, a follow button, and a tag whose
 * drawable depends on the isLive flag. Tapping follow sends an AddFocus GET through
 * AsyncHttpClient. The callback parses the reply with BlogFocusInfoHandler, stores the result in
 * the LiveInfo's isFocus string and calls notifyDataSetChanged, and the next bind shows or hides
 * the button from that string.
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.LiveInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.BlogFocusInfoHandler;

public class LiveGridAdapter extends BaseAdapter{

	/**
	 * Held by reference; positions given to getView and to FocusButtonListener index straight into
	 * this list.
	 */
	private ArrayList<LiveInfo> liveInfoList = null;
	
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public LiveGridAdapter(ArrayList<LiveInfo> liveInfoList,Context mContext)
	{
		
		this.inflater=LayoutInflater.from(mContext);
		this.liveInfoList=liveInfoList;
	}

	@Override
	public int getCount() {
		return liveInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers read LiveInfo entries from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The ViewHolder with all eleven view lookups is created once per inflated card and then
		// reused through the view's tag.
		if (convertView==null)
		{
			convertView = inflater.inflate(R.layout.uc_livelist, parent,false);
			holder=new ViewHolder();
			assert convertView != null;
			holder.SpaceHead=(ImageView)convertView.findViewById(R.id.liveList_SpaceHead);
			holder.UserHead=(ImageView) convertView.findViewById(R.id.liveList_userHead);
			holder.LivePic=(ImageView)convertView.findViewById(R.id.liveList_livePic);
			holder.LiveTitle=(TextView)convertView.findViewById(R.id.liveList_liveTitle);
			holder.LiveOnlineCount=(TextView)convertView.findViewById(R.id.liveList_liveOnlineCount);
			holder.LiveTime=(TextView)convertView.findViewById(R.id.liveList_liveTime);
			holder.UserAddress=(TextView)convertView.findViewById(R.id.liveList_userAddress);
			holder.UserName=(TextView)convertView.findViewById(R.id.liveList_userName);
			holder.SpaceName=(TextView)convertView.findViewById(R.id.liveList_SpaceName);
			holder.Focus=(ImageView)convertView.findViewById(R.id.liveList_focus);
			holder.liveTag = (ImageView)convertView.findViewById(R.id.liveList_liveTag);
			convertView.setTag(holder);
			
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();	
			
		}
		
		// The user head URL feeds both the large picture and the small avatar; when
		// MyTools.isEmpty reports it empty, both fall back to the bundled drawable, so a recycled
		// card never keeps another stream's images.
		String uerImgUrl = liveInfoList.get(position).getUserHead();
		
		if (!MyTools.isEmpty(uerImgUrl))
		{
			imageLoader.displayImage(uerImgUrl + "", holder.LivePic,LoadImageOptions.getHttpImageOptions());			
			imageLoader.displayImage(uerImgUrl + "", holder.UserHead,LoadImageOptions.getHttpImageOptions(60));
						
		} 
		else
		{
			// default head image resource
			imageLoader.displayImage("drawable://" + R.drawable.img_big_load, holder.UserHead,LoadImageOptions.getHttpImageOptions(60));
			imageLoader.displayImage("drawable://" + R.drawable.img_big_load, holder.LivePic,LoadImageOptions.getHttpImageOptions());
		}	
		
		// The stored title is used unless it is null, empty or equal to the fixed placeholder
		// text; in those cases the user name followed by a fixed suffix is shown instead.
		if ((liveInfoList.get(position).getLiveTitle()!=null)&&(liveInfoList.get(position).getLiveTitle().length()>0)&&(!liveInfoList.get(position).getLiveTitle().equals("直播"))){			
			holder.LiveTitle.setText(liveInfoList.get(position).getLiveTitle());
		}else{			
			holder.LiveTitle.setText(liveInfoList.get(position).getUserName()+"的直播");
		}

		holder.LiveOnlineCount.setText(liveInfoList.get(position).getLiveOnlineCount());
		holder.LiveTime.setText(liveInfoList.get(position).getLiveTime());		
		// The time text is always set, then hidden when it is null, empty or exactly "0", so a
		// zero time shows nothing rather than the digit.
		if ((liveInfoList.get(position).getLiveTime()!=null)&&(liveInfoList.get(position).getLiveTime().length()>0)&&(!liveInfoList.get(position).getLiveTime().equals("0"))){
			holder.LiveTime.setVisibility(View.VISIBLE);	
		}else{
			holder.LiveTime.setVisibility(View.GONE);
		}
		holder.SpaceName.setText(liveInfoList.get(position).getSpaceName());
		holder.UserName.setText(liveInfoList.get(position).getUserName());
		holder.UserAddress.setText(liveInfoList.get(position).getUserAddress());
		
		// isFocus is a string; Boolean.parseBoolean returns true only for "true" in any letter
		// case, so null or any other value keeps the follow button visible.
		if (Boolean.parseBoolean(liveInfoList.get(position).getIsFocus())){
			holder.Focus.setVisibility(View.GONE);
		}else{
			holder.Focus.setVisibility(View.VISIBLE);
		}		

		// A new listener on every bind captures the current position, so a recycled button acts on
		// the row it now shows.
		holder.Focus.setOnClickListener(new FocusButtonListener(position));
		
		// Only the exact string "1" selects the live tag; null or any other value selects the
		// other drawable.
		if ((liveInfoList.get(position).getIsLive()!=null) && 
				(liveInfoList.get(position).getIsLive().equals("1"))){
			holder.liveTag.setBackgroundResource(R.drawable.index_live);
		}else{
			holder.liveTag.setBackgroundResource(R.drawable.index_huifang);
		}
		
		
		return convertView;							
	}
	
	class FocusButtonListener implements View.OnClickListener {
		
		private int position;
		/**
		 * The entity captured when the listener is built is the one the reply updates; AddFocus
		 * looks the user id up again by position at click time.
		 */
		private LiveInfo live;
		FocusButtonListener(int pos) {
			position = pos;
			live = liveInfoList.get(pos);
		}
		@Override
		public void onClick(View v) {

			AddFocus(position);
				
			// This redraw happens right after the request is sent, before any reply; the visible
			// follow state changes only when onSuccess stores isFocus and notifies again.
			notifyDataSetChanged();
		}		
		/**
		 * Runs when the response arrives; a failure is only logged and leaves isFocus as it was.
		 */
		TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {

			@Override	
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);				
			}			
			@Override			
			public void onSuccess(int statusCode, Header[] headers, String responseString) {		
				// The parsed result decides the stored string, and the redraw below then hides the
				// button when it is "true" and shows it otherwise.
				Boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
				if (isFocus){	
					live.setIsFocus("true");
				}else{
					live.setIsFocus("false");						
				}						
				notifyDataSetChanged();	
			}
		};

		private void AddFocus(int position){

			UserInfo userInfo = GlobalData.getUserInfo(); //是否登陆
			// No request is sent when no user is logged in, the session key is empty, or the
			// stream belongs to the logged-in user; in those cases the empty branch makes the tap
			// do nothing.
			if ((userInfo == null)||(userInfo.getSessionKey().equals(""))||(userInfo.getUserId().equals(liveInfoList.get(position).getUserId())))
			{	
			}else{
				// A new client is created for each tap; only the session key is URL-encoded, and
				// the user id is appended as it is.
				AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();	
				mAsyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=AddFocus" +
						"&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) + 
						"&userId=" + liveInfoList.get(position).getUserId(),AddFocusCallback);	
			}
		}		
	}

	static class ViewHolder {
		ImageView SpaceHead;
		ImageView UserHead;
		ImageView LivePic;
		TextView LiveTitle;
		TextView LiveOnlineCount;
		TextView LiveTime;		
		TextView SpaceName;
		TextView UserName;
		TextView UserAddress;
		ImageView Focus;
		ImageView liveTag;
	}
}
