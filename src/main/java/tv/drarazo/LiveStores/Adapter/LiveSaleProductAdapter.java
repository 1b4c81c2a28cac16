/*
 * Supplies the rows of a sales view of products from an ArrayList of ProductInfo given by the
 * caller. Each row shows name, price, inventory, sale count and a picture that the shared
 * Universal Image Loader fetches over HTTP. getView inflates the sale-product layout only when no
 * recycled view is offered. It caches the five child views in a ViewHolder kept in the view's tag
 * and rebinds all of them for the requested position on every call.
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

public class LiveSaleProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference and not copied; getCount and getView read it directly,
     * so a null list throws as soon as the adapter is asked for its size.
     */
    private ArrayList<ProductInfo> productInfoList = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public LiveSaleProductAdapter(ArrayList<ProductInfo> productInfos, Context context)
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
        // Always returns null; row data is taken from productInfoList inside getView rather than
        // through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows a product only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only when the list has no view to recycle; otherwise
        // the holder saved with setTag is reused, skipping every findViewById call.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.uc_liveplay_saleproductgrid, parent, false);
            holder=new ViewHolder();
            assert convertView != null;
            //图片
            holder.ProductPic=(ImageView)convertView.findViewById(R.id.ucLivePlay_saleProductPic);
            holder.ProductName = (TextView)convertView.findViewById(R.id.ucLivePlay_saleProductName);
            holder.ProductPrice= (TextView)convertView.findViewById(R.id.ucLivePlay_saleProductPrice);

            // Sale count and inventory are looked up here along with the name, price and picture,
            // so all five fields are cached once per inflated row.
            holder.ProductSaleCount= (TextView)convertView.findViewById(R.id.ucLivePlay_saleProductSaleCount);
            holder.ProductInventory= (TextView)convertView.findViewById(R.id.ucLivePlay_saleProductInventory);
            convertView.setTag(holder);}
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.ProductName.setText(productInfoList.get(position).getProductName());
        // The price is prefixed with a yuan sign, so a price of 120 is shown as "￥120".
        holder.ProductPrice.setText("￥"+productInfoList.get(position).getProductPrice());
        // Inventory and sale count are passed to setText exactly as the getters return them, with
        // no label or formatting added.
        holder.ProductInventory.setText(productInfoList.get(position).getProductInventory());
        holder.ProductSaleCount.setText(productInfoList.get(position).getProductSaleNum());
        // Appending "" makes a String of the picture value, even when it is null; because it runs
        // on every bind, a recycled row loads the picture of its new position.
        imageLoader.displayImage(productInfoList.get(position).getProductPic() + "", holder.ProductPic, LoadImageOptions.getHttpImageOptions());
        return convertView;
    }
    /**
     * Holds the five child views of one inflated row so a recycled view can be rebound without
     * searching its layout again.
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
            LiveSaleProductAdapter.this.notifyDataSetChanged();
        }
    }
}
