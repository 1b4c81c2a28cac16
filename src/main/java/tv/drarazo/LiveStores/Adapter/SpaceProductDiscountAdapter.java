/*
 * Shows a list of ProductInfo rows with image, name, id, price and inventory, inflating
 * uc_product_item_discount and caching the view lookups in a ViewHolder kept as the row's tag.
 * Rows are display only; no listeners are attached.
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

public class SpaceProductDiscountAdapter extends BaseAdapter {

    Context mContext;
    protected static final String TAG = "SpaceProductDiscountAdapter";
    private ArrayList<ProductInfo> productInfoList=null;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private LayoutInflater inflater;

    public SpaceProductDiscountAdapter(ArrayList<ProductInfo> productInfos, Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        productInfoList=productInfos;
    }

    @Override
    public int getCount() {
        return productInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder h;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uc_product_item_discount, parent, false);
            h = new ViewHolder();
            assert convertView != null;
            h.ivProd_Image= (ImageView) convertView.findViewById(R.id.ivProd_Image);
            h.tvProd_Name= (TextView) convertView.findViewById(R.id.tvProd_Name);
            h.tvProd_Price= (TextView) convertView.findViewById(R.id.tvProd_Price);
            h.tvProd_StoreNum= (TextView) convertView.findViewById(R.id.tvProd_StoreNum);
            h.tvProd_Id= (TextView) convertView.findViewById(R.id.tvProd_Id);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // Each text field is overwritten on every bind so a recycled row never shows the previous
        // product.
        final ProductInfo product = productInfoList.get(position);
        h.tvProd_Name.setText(product.getProductName());
        h.tvProd_Id.setText(product.getProductId());
        h.tvProd_Price.setText("￥"+product.getProductPrice());
        h.tvProd_StoreNum.setText(product.getProductInventory());

        String pic=product.getProductPic();
        if (pic != null && pic.length() >= 0) {
            // The image is requested again on every bind, so a recycled row gets the current
            // product's picture.
            imageLoader.displayImage(pic+"", h.ivProd_Image, LoadImageOptions.getHttpImageOptions());
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivProd_Image;
        TextView tvProd_Name;
        TextView tvProd_Price;
        TextView tvProd_StoreNum;
        TextView tvProd_Id;
    }
}
