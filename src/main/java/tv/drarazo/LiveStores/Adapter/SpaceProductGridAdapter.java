/*
 * Shows products in a grid with one checkbox each and lets the user mark at most three product
 * ids, collected in the public CheckedItemIds list. Products whose subject is "1" start out
 * checked the first time they are bound, as far as the cap allows. The checkbox listener is
 * attached once per inflated row and reads the product id from the row's id text view, so every
 * bind sets that text before it calls setChecked.
 */
package tv.drarazo.LiveStores.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.FunCom;

public class SpaceProductGridAdapter extends BaseAdapter {

    Context mContext;
    protected static final String TAG = "SpaceProductGridAdapter";
    private ArrayList<ProductInfo> productInfoList = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * Ids in the order they were checked, kept at no more than three by the listener and by the
     * initial selection in getView; public, so code outside this adapter can read or change it.
     */
    public ArrayList<String> CheckedItemIds = new ArrayList<>();
    /**
     * Ids of the subject "1" products already taken into CheckedItemIds once, so that a later bind
     * keeps the user's choice.
     */
    private ArrayList<String> initialIds = new ArrayList<>();

    public SpaceProductGridAdapter(ArrayList<ProductInfo> productInfos, Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        productInfoList = productInfos;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uc_product_item_disc_add, parent, false);
            h = new ViewHolder();
            assert convertView != null;
            h.ivProd_Image = (ImageView) convertView.findViewById(R.id.ivProd_Image);
            h.tvProd_Name = (TextView) convertView.findViewById(R.id.tvProd_Name);
            h.tvProd_Price = (TextView) convertView.findViewById(R.id.tvProd_Price);
            h.tvProd_SaleNum = (TextView) convertView.findViewById(R.id.tvProd_SaleNum);
            h.tvProd_StoreNum = (TextView) convertView.findViewById(R.id.tvProd_StoreNum);
            h.tvProd_Id = (TextView) convertView.findViewById(R.id.tvProd_Id);
            h.cbProd = (CheckBox)convertView.findViewById(R.id.cbProd);

            // Registered only on newly inflated rows. It reads the id from tvProd_Id when fired
            // instead of capturing a product, so it still matches the product after the row is
            // recycled.
            h.cbProd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String pid = h.tvProd_Id.getText().toString().trim();
                    Log.v("点击pid",pid+", isChecked:"+String.valueOf(isChecked));
                    if (isChecked) {
                        Log.v(TAG, "CheckedItemIds.size():" + CheckedItemIds.size());
                        // When three other ids are already held, a toast is shown and the box
                        // is unchecked again. setChecked(false) re-enters this listener with
                        // isChecked false.
                        if (CheckedItemIds.size() >= 3 && !FunCom.checkItemInArrayList(CheckedItemIds, pid)) {
                            FunCom.showToast("今日特价最多设置3个产品");
                            buttonView.setChecked(false);
                        } else {
                            // An id already held is not added twice. For example, with a, b and c
                            // held, rechecking b passes the size test because b is held, and the
                            // list stays unchanged.
                            if (!FunCom.checkItemInArrayList(CheckedItemIds, pid)) {
                                CheckedItemIds.add(pid);
                            }
                        }
                    } else {
                        // Unchecking removes the id, which frees a slot for another product.
                        FunCom.removeItemInArrayList(CheckedItemIds, pid);
                    }
                }
            });
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        final ProductInfo product = productInfoList.get(position);
        h.tvProd_Name.setText(product.getProductName());
        // tvProd_Id is set before setChecked below, so the listener that setChecked may fire reads
        // this product's id and not the previous row's.
        h.tvProd_Id.setText(product.getProductId());
        h.tvProd_Price.setText("￥" + product.getProductPrice());
        h.tvProd_SaleNum.setText(product.getProductSaleNum());
        h.tvProd_StoreNum.setText(product.getProductInventory());
        // Products with subject "1" are recorded on their first bind, while fewer than three ids
        // are held. The box then shows whether the id is held; setChecked also fires the
        // listener, which finds the list already matching.
        String pid=product.getProductId().trim();
        if (product.getProductSubject().equals("1") && !FunCom.checkItemInArrayList(initialIds, pid)) {
            initialIds.add(pid);
            Log.v("pid", "初始特价pid:" + pid);

            // For example, if subject "1" products p, q, r and s are bound in turn with nothing
            // else held, then p, q and r are added. s is recorded in initialIds but left out, and
            // if the user later unchecks p, s is still not added on its next bind because it is
            // already in initialIds.
            if (!FunCom.checkItemInArrayList(CheckedItemIds, pid) && CheckedItemIds.size() < 3) {
                Log.v("pid", "不存在pid:" + pid);
                CheckedItemIds.add(pid);
            }
        }
        h.cbProd.setChecked(FunCom.checkItemInArrayList(CheckedItemIds, pid));

        String pic = product.getProductPic();
        if (pic != null && pic.length() >= 0) {
            // The image is requested again on every bind, so a recycled cell gets the current
            // product's picture.
            imageLoader.displayImage(pic + "", h.ivProd_Image, LoadImageOptions.getHttpImageOptions());
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivProd_Image;
        TextView tvProd_Name;
        TextView tvProd_Price;
        TextView tvProd_SaleNum;
        TextView tvProd_StoreNum;
        TextView tvProd_Id;
        CheckBox cbProd;
    }
}
