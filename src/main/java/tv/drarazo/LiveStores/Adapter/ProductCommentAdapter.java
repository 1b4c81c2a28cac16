/*
 * Supplies the rows of a product's comment list from an ArrayList of ProductCommentsInfo given by
 * the caller. Each row shows the commenter's name, the comment time, the comment text and a head
 * image that the shared Universal Image Loader fetches over HTTP. getView inflates the comment row
 * layout only when no recycled view is offered. It keeps the four child views in a ViewHolder
 * stored as the tag and rebinds them for each position.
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

import tv.drarazo.LiveStores.Entity.ProductCommentsInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;

public class ProductCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; getCount calls size() on it, so it must be non-null
     * before the adapter is queried, and later additions show after notifyDataSetChanged.
     */
    private ArrayList<ProductCommentsInfo> productCommentsInfoList = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public ProductCommentAdapter(ArrayList<ProductCommentsInfo> productCommentsInfos, Context context)
    {
        inflater=LayoutInflater.from(context);
        productCommentsInfoList =productCommentsInfos;
    }
    @Override
    public int getCount() {
        return productCommentsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; getView takes comment data from productCommentsInfoList by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the row id, so an id follows a comment only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the layout and looks up its child views only when nothing can be recycled;
        // otherwise the holder saved with setTag is reused.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.uc_productdetails_commentslist, parent, false);
            holder=new ViewHolder();
            assert convertView != null;
            holder.UserPic=(ImageView)convertView.findViewById(R.id.uc_productdetails_Comment_UserPic);
            //昵称
            holder.UserName = (TextView)convertView.findViewById(R.id.uc_productdetails_Comment_UserName);
            holder.CommentTime= (TextView)convertView.findViewById(R.id.uc_productdetails_Comment_Time);
            holder.CommentDesc= (TextView)convertView.findViewById(R.id.uc_productdetails_Comment_Desc);

            convertView.setTag(holder);}
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.UserName.setText(productCommentsInfoList.get(position).getUserName());
        // Time and text are passed to setText exactly as the getters return them, with no
        // formatting or labels added.
        holder.CommentTime.setText(productCommentsInfoList.get(position).getCommentTime());
        holder.CommentDesc.setText(productCommentsInfoList.get(position).getCommentDesc());
        // The head image uses the options overload taking 30, the same one the order list uses for
        // shop heads; appending "" turns even a null value into a String.
        imageLoader.displayImage(productCommentsInfoList.get(position).getUserHead() + "", holder.UserPic, LoadImageOptions.getHttpImageOptions(30));
        return convertView;
    }
    /**
     * Caches one row's image and three text views so rebinding skips findViewById.
     */
    static class ViewHolder {
        ImageView  UserPic;
        //昵称
        TextView UserName;
        TextView CommentTime;
        TextView CommentDesc;
    }

    class DelButtonListener implements View.OnClickListener{
        private int position;
        DelButtonListener(int pos)
        {
            position=pos;
        }

        @Override
        public void onClick(View v) {
            ProductCommentAdapter.this.notifyDataSetChanged();
        }
    }
}
