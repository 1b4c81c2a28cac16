/*
 * Backs a product-management grid in which each row shows a ProductInfo's name, id, price, sales
 * count, stock, a discount badge and a status button, along with edit and delete buttons. Edit
 * clicks go straight to the Handler set through setProductHandler. Status changes and deletes
 * first call the server through AsyncHttpClient. Only when the response parses as a success do
 * they remove the product from the list and send a message to that Handler. The list given to the
 * constructor is used as is, so removals here also change the caller's list. A Handler must be set
 * before any row button is clicked, because every path sends to it directly.
 */
package tv.drarazo.LiveStores.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

/**
 * 商品管理列表Adapter
 *
 */
public class ProductManageGridAdapter extends BaseAdapter {
	
	protected static final String TAG = "ProductManageGridAdapter";
	
	private ArrayList<ProductInfo> productInfoList = null;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives message what 0 for edit (arg1 is the row position), 1 after taking a product off
	 * sale, 2 after putting one on sale, and -1 after a delete; obj is always the product id.
	 */
	private Handler mProductHandler = null;
	/**
	 * Also owns the confirmation dialog shown by checkProductDelete.
	 */
	Context mContext;
	
	public ProductManageGridAdapter(ArrayList<ProductInfo> productInfos,Context context) {		
		mContext = context;
		inflater = LayoutInflater.from(context);
		productInfoList = productInfos;
		
	}
	
    public Handler getProductHandler() {
        return mProductHandler;
    }

    public void setProductHandler(Handler mProductHandler) {
        this.mProductHandler = mProductHandler;
    }

	@Override
	public int getCount() {
		
		return productInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return productInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Declared final so the listeners created once per inflated row can capture it and reach
		// the row's current views and pos.
		final ViewHolder holder ;
		
		View view = convertView;

		// The click listeners are attached only when a row is first inflated; they read the row's
		// position from the holder, which every bind updates.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_product_manage_item, parent, false);
			holder = new ViewHolder();
			
			assert view != null;
			
			holder.ivProd_Image_Discount = (ImageView) view.findViewById(R.id.ivProd_Image_Discount);
			holder.ivProd_Image = (ImageView) view.findViewById(R.id.ivProd_Image);
			
			holder.tvProd_Name = (TextView) view.findViewById(R.id.tvProd_Name);
			holder.tvProd_Price = (TextView) view.findViewById(R.id.tvProd_Price);
			holder.tvProd_SaleNum = (TextView) view.findViewById(R.id.tvProd_SaleNum);
			holder.tvProd_StoreNum = (TextView) view.findViewById(R.id.tvProd_StoreNum);
			holder.tvProd_Id = (TextView) view.findViewById(R.id.tvProd_Id);
			
			holder.btnProd_Edit = (Button) view.findViewById(R.id.btnProd_Edit);
			holder.btnProd_Status = (Button) view.findViewById(R.id.btnProd_Status);
			holder.btnProd_Delete = (Button) view.findViewById(R.id.btnProd_Delete);
			
			holder.btnProd_Edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    
				    // The id TextView holds the id of whatever item was last bound to this row, so
				    // the edit targets the current item.
				    String pid = holder.tvProd_Id.getText().toString();
				    Log.v(TAG, "edit单击pid:"+pid);
				    editProduct(pid, holder.pos);
				}
			});
			holder.btnProd_Status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    
				    // The label decides the direction: "下架" (shown for status 1) sends fromStatus
				    // 1, and "上架" (shown for status 2) sends 2. Any other text makes the click do
				    // nothing.
				    if(holder.btnProd_Status.getText().equals("下架")){
				        doProductStatusUpdate(1, holder, holder.pos);
				    }else if(holder.btnProd_Status.getText().equals("上架")){
				        doProductStatusUpdate(2, holder, holder.pos);
				    }
				}
			});
			holder.btnProd_Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    
				    checkProductDelete(holder, holder.pos);
				}
			});
			
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		
		ProductInfo info=productInfoList.get(position);
		// Updated on every bind so listeners attached at inflation act on the row's present
		// position rather than its first one.
		holder.pos = position;
		
		holder.tvProd_Name.setText(info.getProductName());
		holder.tvProd_Id.setText(info.getProductId());
		holder.tvProd_Price.setText("￥" + info.getProductPrice());
		holder.tvProd_SaleNum.setText(info.getProductSaleNum());
		holder.tvProd_StoreNum.setText(info.getProductInventory());
		
		// A subject value of exactly "1" shows the discount badge; null or any other value hides
		// it.
		if("1".equals(info.getProductSubject())){
		    holder.ivProd_Image_Discount.setVisibility(View.VISIBLE);
		}else{
		    holder.ivProd_Image_Discount.setVisibility(View.GONE);
		}
		
		// Status "0" hides the button. A status other than "0", "1" or "2" changes neither
		// visibility nor text, so a recycled row keeps the state of the item it showed before.
		if("0".equals(info.getStatus())){
		    holder.btnProd_Status.setVisibility(View.GONE);
		}else if("1".equals(info.getStatus())){
		    holder.btnProd_Status.setVisibility(View.VISIBLE);
		    holder.btnProd_Status.setText("下架");
		}else if("2".equals(info.getStatus())){
		    holder.btnProd_Status.setVisibility(View.VISIBLE);
		    holder.btnProd_Status.setText("上架");
		}
		
		String picUrl = info.getProductPic();	
		
		// The load runs for any non-null URL; a null URL skips it and leaves the image view as it
		// was.
		if(picUrl!=null&&picUrl.length()>=0){
		    imageLoader.displayImage(picUrl+"", holder.ivProd_Image,LoadImageOptions.getHttpImageOptions());
		}
		
		return view;
	}
	
    /**
     * Caches a row's views; pos is the list index last bound, read by the click listeners.
     */
    static class ViewHolder {
		
	    ImageView ivProd_Image;
	    TextView tvProd_Name;
	    TextView tvProd_Price;
	    TextView tvProd_SaleNum;
	    TextView tvProd_StoreNum;
	    TextView tvProd_Id;
	    	    
	    Button btnProd_Edit;
	    Button btnProd_Status;
	    Button btnProd_Delete;
	    ImageView ivProd_Image_Discount;
	    int pos;
	}
    
	/**
	 * Positions outside the list, such as -1 from indexOf for a product no longer listed, are
	 * ignored, so a late callback for a changed list does nothing.
	 */
	void removeProductInfoList(int position) {
	    
	    if( productInfoList!=null && position>=0 && productInfoList.size()>position ){
	        productInfoList.remove(position);
	        this.notifyDataSetChanged();
	    }
	}
	
    /**
     * Uses the same bounds check as removeProductInfoList. It is called after either status change
     * succeeds, so the product leaves this list whether it went off sale or on sale.
     */
    void updateStatus_OffSale(int position) {
        
        if( productInfoList!=null && position>=0 && productInfoList.size()>position ){
            productInfoList.remove(position);
            this.notifyDataSetChanged();
        }
    }

	/**
	 * Sends only the id and row position; what editing means is left to the Handler's owner.
	 */
	void editProduct(String pid,int position){
	    
        Log.v(TAG, "editProduct:"+pid);
        
        Message msg = new Message();
        msg.what = 0;
        msg.obj = pid;
        msg.arg1 = position;
        mProductHandler.sendMessage(msg);
	}
	
	/**
	 * 上下架商品
	 * 
	 * @param fromStatus 1 下架, 2 上架
	 * @param holder
	 * @param position
	 */
	void doProductStatusUpdate(final int fromStatus,final ViewHolder holder,final int position){
	   
	    // The id comes from the row's TextView, while info comes from the list at position; the
	    // two match as long as the holder still shows that position.
	    String pid = holder.tvProd_Id.getText().toString().trim();
	    // Kept so the callback can find the product's current index with indexOf, since rows may
	    // shift before the response arrives.
	    final ProductInfo info = productInfoList.get(position);
	    final String action = (fromStatus==1)?"下架":"上架";
        Log.v(TAG, action+"pid:"+pid);
        
        String thisurl = ConfigInfo.Link_Base + "ProductClient.aspx?action=UpdateProductStatus";
		thisurl += "&productIds=" + pid;
		// The current time makes every request URL distinct.
		thisurl += "&rnd=" + System.currentTimeMillis();
		
		// 1 sends OFFSALE and 2 sends ONSALE; any other value sends no status parameter.
		if (fromStatus==1) {
			thisurl += "&status=OFFSALE";
		} else if (fromStatus==2) {
			thisurl += "&status=ONSALE";
		}
		
		final String url = thisurl;
        // 上下架 异步处理
        AsyncHttpClient httpclient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        FunCom.addCommonParams(params, httpclient);
        httpclient.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, String data) {
                Log.v(TAG, url+action+"成功:"+pid+", " + data);
                
                // The body is judged by SpaceProductHandler.updateProductStatus; only a true
                // result changes the list and messages the Handler, otherwise a toast is shown.
                if(SpaceProductHandler.updateProductStatus(data)){
                    // 下架从列表移除
                    updateStatus_OffSale(productInfoList.indexOf(info));
                    
                    Message msg = new Message();
                    // what is taken from the label at response time: "下架" gives 1 and flips to
                    // "上架", "上架" gives 2 and flips to "下架", and any other label leaves what at its
                    // default 0.
                    if(holder.btnProd_Status.getText().equals("下架")){
                        msg.what = 1;
                        holder.btnProd_Status.setText("上架");
                    }else if(holder.btnProd_Status.getText().equals("上架")){
                        msg.what = 2;
                        holder.btnProd_Status.setText("下架");
                    }
                    msg.obj = pid;
                    mProductHandler.sendMessage(msg);
                }else{
                    FunCom.showToast(action+"操作失败.");
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String data, Throwable err) {
                // A request failure leaves the list and the button unchanged and only logs and
                // shows a toast.
                Log.v(TAG, url+action+"失败:"+pid+", " + data);
                FunCom.showToast(action+"操作失败,可能是网络问题");
            }
            
        });
	}
	
    void checkProductDelete(final ViewHolder holder,final int position){
        // Captured at click time, so the delete targets this product even if rows shift while the
        // dialog is open; a null negative listener just closes the dialog.
        final ProductInfo info = productInfoList.get(position);
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doProductDelete(holder, info);
                    }
                })
                .setNegativeButton("取消", null).show();
    }
	
    void doProductDelete(final ViewHolder holder,final ProductInfo info){
       
        // Here the id comes from the ProductInfo itself, trimmed, not from the row's TextView.
        String pid = info.getProductId().trim();
        Log.v(TAG, "delete单击pid:"+pid);
        
        // 删除产品 异步处理
        final String url = ConfigInfo.Link_Base + "LiveInterface.aspx?action=DeleteProduct"
                + "&productIds=" + pid;
        final AsyncHttpClient httpclient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        FunCom.addCommonParams(params, httpclient);
        httpclient.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, String data) {
                Log.v(TAG, url+"删除产品成功:"+pid);
                // Only a true result from deleteProduct removes the product, looked up again by
                // indexOf, and sends what -1.
                if(SpaceProductHandler.deleteProduct(data)){
                    removeProductInfoList(productInfoList.indexOf(info));
                    
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = pid;
                    mProductHandler.sendMessage(msg);
                }else{
                    FunCom.showToast("删除产品失败.");
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String data, Throwable err) {
                Log.v(TAG, url+"删除产品失败:"+pid);
                FunCom.showToast("删除产品失败,可能是网络问题");
            }
            
        });
    }
}
