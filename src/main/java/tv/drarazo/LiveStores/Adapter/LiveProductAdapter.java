/*
 * Supplies the rows of a product list or grid from an ArrayList of ProductInfo given by the
 * caller. Each row shows a name, a price and a picture that the shared Universal Image Loader
 * fetches over HTTP. getView inflates the row layout only when no recycled view is offered. It
 * keeps the row's child views in a ViewHolder stored as the view's tag, then binds that position's
 * data on every call.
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

public class LiveProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept as the same list object the constructor receives, so items the caller adds to it appear
     * after notifyDataSetChanged; getCount calls size() on it, so it must not be null once the
     * adapter is queried.
     */
    private ArrayList<ProductInfo> productInfoList = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public LiveProductAdapter(ArrayList<ProductInfo> productInfos, Context context)
    {
        inflater=LayoutInflater.from(context);
        productInfoList=productInfos;
    }
    @Override
    public int getCount() {
        return productInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; getView reads row data straight from productInfoList by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a product only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // child views are looked up once; a recycled row takes its holder back from the tag.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.uc_liveplay_productgrid, parent, false);
            holder=new ViewHolder();
            assert convertView != null;
            //图片
            holder.ProductPic=(ImageView)convertView.findViewById(R.id.ucLivePlay_ProductPic);
            holder.ProductName = (TextView)convertView.findViewById(R.id.ucLivePlay_ProductName);
            holder.ProductPrice= (TextView)convertView.findViewById(R.id.ucLivePlay_ProductPrice);
            convertView.setTag(holder);}
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.ProductName.setText(productInfoList.get(position).getProductName());
        // The price is shown after a yuan sign, so a price of 39.9 displays as "￥39.9".
        holder.ProductPrice.setText("￥"+productInfoList.get(position).getProductPrice());
        // Appending "" turns the picture value into a String, and a null value becomes the text
        // "null"; displayImage is called on every bind, so a recycled row is pointed at the
        // picture for its new position.
        imageLoader.displayImage(productInfoList.get(position).getProductPic() + "", holder.ProductPic, LoadImageOptions.getHttpImageOptions());
        return convertView;
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is inflated, not each time
     * it is rebound.
     */
    static class ViewHolder {
        ImageView  ProductPic;
        TextView ProductName;
        TextView ProductPrice;
        TextView ProductSaleCount;
        TextView ProductInventory;
    }

    class DelButtonListener implements View.OnClickListener{
        private int position;
        DelButtonListener(int pos)
        {
            position=pos;
        }

        @Override
        public void onClick(View v) {
            LiveProductAdapter.this.notifyDataSetChanged();
        }
    }
}
