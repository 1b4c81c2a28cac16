/*
 * Lists recorded videos with cover, title and time, and in delete mode lets the user remove one
 * after confirming in a dialog. setIsShowDelete toggles the delete icon on every row and redraws
 * at once. A tap on the icon opens an AlertDialog, and confirming sends a DeleteVideo GET through
 * AsyncHttpClient when a session exists. Only a reply whose parsed error id is "00" removes the
 * video from the caller's list, which this adapter holds by reference, and refreshes the rows.
 */
package tv.drarazo.LiveStores.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LiveVideoInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

public class LiveVideoAdapter extends BaseAdapter{

	private ArrayList<LiveVideoInfo> liveVideoInfoList = null;	
	
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext = null;
	/**
	 * False by default, so rows start without the delete icon.
	 */
	private boolean isShowDelete;
	public LiveVideoAdapter(ArrayList<LiveVideoInfo> liveVideoInfoList,Context mContext)
	{
		this.mContext = mContext;
		this.inflater=LayoutInflater.from(mContext);
		this.liveVideoInfoList=liveVideoInfoList;
	}
	/**
	 * Calls notifyDataSetChanged itself, so visible rows pick up the new icon state without
	 * further action from the caller.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return liveVideoInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers read LiveVideoInfo entries from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView==null)
		{
			convertView = inflater.inflate(R.layout.uc_livevideolist, parent,false);
			holder=new ViewHolder();
			assert convertView != null;
			holder.LivePic=(ImageView) convertView.findViewById(R.id.uc_livevideolist_LivePic);
			holder.LiveTitle=(TextView) convertView.findViewById(R.id.uc_livevideolist_LiveTitle);
			holder.LiveTime=(TextView) convertView.findViewById(R.id.uc_livevideolist_LiveTime);
			holder.UserName=(TextView) convertView.findViewById(R.id.uc_livevideolist_LiveUser);
			holder.DeleteView=(ImageView) convertView.findViewById(R.id.uc_livevideolist_delete);
			convertView.setTag(holder);
			
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();	
			
		}
		// The holder comes either from a fresh inflate or from the recycled view's tag, and
		// setData then binds every field for this position.
		setData(holder,position);
		return convertView;							
	}
	void setData(ViewHolder holder,int position){
			
		String livePicUrl = liveVideoInfoList.get(position).getLivePic();
		
		// With an empty URL no load is started and the ImageView is left as it was.
		if (!MyTools.isEmpty(livePicUrl))
		{
			imageLoader.displayImage(livePicUrl,holder.LivePic,LoadImageOptions.getHttpImageOptions());						
		}
		
		// The stored title is used unless it is null, empty or equal to the fixed placeholder
		// text; otherwise the uploader's name plus a fixed suffix is shown.
		if ((liveVideoInfoList.get(position).getLiveTitle()!=null)&&(liveVideoInfoList.get(position).getLiveTitle().length()>0)&&(!liveVideoInfoList.get(position).getLiveTitle().equals("直播"))){
			holder.LiveTitle.setText(liveVideoInfoList.get(position).getLiveTitle());
		}else{		
			holder.LiveTitle.setText(liveVideoInfoList.get(position).getLiveUserName()+"的直播");
		}
		
		// Concatenating with an empty string turns whatever getLiveTime returns into text, so null
		// shows as the word null and a number is never passed to the resource-id overload of
		// setText.
		holder.LiveTime.setText(""+liveVideoInfoList.get(position).getLiveTime());
		
		holder.DeleteView.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
		
		// A fresh listener on every bind ties a recycled row's delete icon to the video it
		// currently shows.
		holder.DeleteView.setOnClickListener(new DeleteButtonListener(position));
	}
	
	class DeleteButtonListener implements View.OnClickListener {
		
		/**
		 * The request uses this entity's clip id, and a successful reply removes the first element
		 * equal to it, wherever it sits in the list by then.
		 */
		private LiveVideoInfo video;
		DeleteButtonListener(int pos) {
			video = liveVideoInfoList.get(pos);
		}
		@Override
		public void onClick(View v) {
			
			DeleteVideo(video);
		}
		
		TextHttpResponseHandler DeleteVideoCallback = new TextHttpResponseHandler() {

			@Override	
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);				
			}			
			@Override			
			public void onSuccess(int statusCode, Header[] headers, String responseString) {		
				// Only the error id "00" leads to removal; any other id, or a null HeadInfo,
				// leaves the list unchanged.
				HeadInfo headinfo = ServerResponseHandler.HeadInfoForXml(new String(responseString));
				if ((headinfo!=null)&&(headinfo.getError_Id().equals("00"))){	
					liveVideoInfoList.remove(video);						
					notifyDataSetChanged();
				}				
			}
		};

		private void DeleteVideo(final LiveVideoInfo video){

			new AlertDialog.Builder(mContext) 
				.setTitle("提示") 
				.setMessage("确定删除?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						// The session is checked when the user confirms, not when the dialog
						// opens; with no logged-in user or an empty session key, confirming sends
						// nothing.
						UserInfo userInfo = GlobalData.getUserInfo(); //是否登陆
						if ((userInfo == null)||(userInfo.getSessionKey().equals("")))
						{	
						}else{
							AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();	
							mAsyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=DeleteVideo" +
									"&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) + 
									"&videoId=" + video.getClipId(),DeleteVideoCallback);	
						}
 
					} 
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					// Cancel does nothing beyond the dialog's own dismissal.
					public void onClick(DialogInterface dialog, int whichButton) { 
					} 
				}).show();			
		}		
	}

	static class ViewHolder {
		ImageView LivePic;
		TextView LiveTitle;		
		TextView LiveTime;	
		TextView UserName;
		ImageView DeleteView;
		
	}
}
