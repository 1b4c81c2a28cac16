/*
 * Shows a user's orders, one row per OrderInfo, and offers pay, confirm-receipt or comment
 * controls according to each order's numeric status. getView binds the shop, product, order and
 * transport fields. It hides every action button and the transport block, then shows only those
 * the status allows. Delete and receive ask for confirmation, then send a GET to PowerClient.aspx
 * with the session key and the order id. On a reply whose Error_Id is "00" they remove or update
 * the order in the shared list and redraw. Pay and comment start another activity with the order
 * id as the "Id" extra.
 */
package tv.drarazo.LiveStores.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.CommentOrderActivity;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.OrderInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.PayOrderActivity;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

public class OrderListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * The caller's list, used as is and not copied: a successful delete removes the order from
     * this same object, so the caller's list shrinks too.
     */
    ArrayList<OrderInfo> orderInfoList;
    ImageLoader imageLoader = ImageLoader.getInstance();
    final String TAG = "PayOrderActivity";
    /**
     * Used to build the confirmation dialogs and to start the pay and comment activities.
     */
    Context mContext;
    public OrderListAdapter(ArrayList<OrderInfo> orderInfos, Context context)
    {
        inflater=LayoutInflater.from(context);
        orderInfoList =orderInfos;
        mContext=context;
    }
    @Override
    public int getCount() {
        return orderInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; each listener reads its order straight from orderInfoList instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names an order only while the list order stays
        // fixed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its fifteen child views only when there is no view to
        // recycle; a recycled row takes its holder back from the tag.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.uc_orderlist, parent, false);
            holder=new ViewHolder();
            assert convertView != null;
            holder.SpaceHead = (ImageView)convertView.findViewById(R.id.ucOrderList_SpaceHead);
            holder.SpaceName = (TextView)convertView.findViewById(R.id.ucOrderList_SpaceName);
            holder.OrderStatus=(TextView)convertView.findViewById(R.id.ucOrderList_OrderStatus);
            holder.ProductPic=(ImageView)convertView.findViewById(R.id.ucOrderList_ProductPic);
            holder.ProductName=(TextView)convertView.findViewById(R.id.ucOrderList_ProductName);
            holder.ProductPrice=(TextView)convertView.findViewById(R.id.ucOrderList_ProductPrice);
            holder.OrderNumber=(TextView)convertView.findViewById(R.id.ucOrderList_OrderNumber);
            holder.OrderTime=(TextView)convertView.findViewById(R.id.ucOrderList_OrderTime);
            holder.TransportNumber=(TextView)convertView.findViewById(R.id.ucOrderList_TransportNumber);
            holder.TransportCompany=(TextView)convertView.findViewById(R.id.ucOrderList_TransportCompany);
            holder.TransportInfo = (LinearLayout)convertView.findViewById(R.id.ucOrderList_TransportInfo);
            holder.btnDel=(Button)convertView.findViewById(R.id.ucOrderList_btnDel);
            holder.btnReceive=(Button)convertView.findViewById(R.id.ucOrderList_btnReceive);
            holder.btnComment=(Button)convertView.findViewById(R.id.ucOrderList_btnComment);
            holder.btnPay=(Button)convertView.findViewById(R.id.ucOrderList_btnPay);
            convertView.setTag(holder);}
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        // The shop head image uses the options overload taking 30, and the product picture below
        // it uses the default options; appending "" makes a String even from a null value.
        imageLoader.displayImage(orderInfoList.get(position).getSpaceHead() + "", holder.SpaceHead, LoadImageOptions.getHttpImageOptions(30));
        holder.SpaceName.setText(orderInfoList.get(position).getSpaceName() );
        holder.OrderStatus.setText(orderInfoList.get(position).getStatueDesc() );
        imageLoader.displayImage(orderInfoList.get(position).getProductPic() + "", holder.ProductPic, LoadImageOptions.getHttpImageOptions());
        holder.ProductName.setText(orderInfoList.get(position).getProductName() );
        holder.ProductPrice.setText("￥"+orderInfoList.get(position).getProductPrice() );
        // Number and time are shown after fixed Chinese labels, so order number 1001 appears as
        // "订单号:1001".
        holder.OrderNumber.setText("订单号:"+orderInfoList.get(position).getOrderNumber() );
        holder.OrderTime.setText("订单时间:"+orderInfoList.get(position).getOrderTime() );
        // Company and transport number sit inside TransportInfo, which the switch below shows only
        // for statuses 3, 4 and 5; for other orders they are bound but stay hidden.
        holder.TransportCompany.setText(orderInfoList.get(position).getTransportCompany() +":");
        holder.TransportNumber.setText(orderInfoList.get(position).getTransportNumber()+"" );

        // The status comes as a String; a null or non-numeric value makes parseInt throw
        // NumberFormatException while the row is being built.
        Integer status=Integer.parseInt(orderInfoList.get(position).getStatue());
        // Everything is hidden before the switch because a recycled row keeps the visibility of
        // the order it last showed; without this reset, a row for an order at status 4 could still
        // show the pay button left from an order at status 0.
        holder.btnDel.setVisibility(View.GONE);
        holder.btnReceive.setVisibility(View.GONE);
        holder.btnComment.setVisibility(View.GONE);
        holder.btnPay.setVisibility(View.GONE);
        holder.TransportInfo.setVisibility(View.GONE);
        // Status 0 shows pay; 1 and 2 show receive; 3 shows receive and transport; 4 shows comment
        // and transport; 5 shows transport only. Any other value, such as 7 or -1, leaves
        // everything hidden.
        switch (status)
        {
            case 0:
                holder.btnPay.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.btnReceive.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.btnReceive.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.btnReceive.setVisibility(View.VISIBLE);
                holder.TransportInfo.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.TransportInfo.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.TransportInfo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // New listeners are attached on every bind, replacing those a recycled row held for its
        // former order; pay and comment keep the position, while delete and receive take the
        // OrderInfo at that position now.
        holder.btnPay.setOnClickListener(new PayButtonListener(position));
        holder.btnReceive.setOnClickListener(new ReceiveButtonListener(position));
        holder.btnComment.setOnClickListener(new CommentButtonListener(position));
        holder.btnDel.setOnClickListener(new DelButtonListener(position));
        return convertView;
    }
    /**
     * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
     */
    static class ViewHolder {

        ImageView  SpaceHead;

        TextView SpaceName;

        TextView OrderStatus;
        //产品图
        ImageView  ProductPic;
        //产品名
        TextView ProductName;
        //产品价格
        TextView ProductPrice;
        TextView OrderNumber;
        TextView OrderTime;
        TextView TransportNumber;
        TextView TransportCompany;
        LinearLayout TransportInfo;
        //按钮
        Button btnDel;
        Button btnReceive;
        Button btnComment;
        Button btnPay;
    }
    class DelButtonListener implements View.OnClickListener{
        /**
         * Keeps the OrderInfo object rather than its index, so the removal in the callback targets
         * this order even if positions shift before the server replies.
         */
        private OrderInfo order;
        DelButtonListener(int pos)
        {
            order=orderInfoList.get(pos);
        }

        @Override
        public void onClick(View v) {
            // Only the confirm button sends the request; the cancel handler is empty, so
            // cancelling just closes the dialog.
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("确定删除?")
                    .setPositiveButton("确定" ,new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            // The order id is stored as a String and parsed here; a non-numeric id
                            // throws NumberFormatException before any request is sent.
                            DelOrderInfo(Integer.parseInt( order.getOrderId()));
                        }
                    })
                    .setNegativeButton("取消" ,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){

                        }
                    }).show();
        }
        /**
         * Sends the delete as an HTTP GET with the URL-encoded session key from GlobalData and the
         * order id in the query string; the reply goes to this listener's own
         * DelOrderInfoCallback.
         */
        private void DelOrderInfo(Integer orderId)
        {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=DelOrderInfo&sessionKey=" +
                    URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) + "&orderId=" + orderId, DelOrderInfoCallback);
        }
        /**
         * The handler is created with the listener, so each row's handler keeps that row's
         * order.
         */
        TextHttpResponseHandler DelOrderInfoCallback = new TextHttpResponseHandler() {

            // On failure the status code and body go to logcat and the throwable to LogFile; the
            // list stays unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.v(TAG, statusCode + ",失败返回:" + responseString);
                LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v(TAG,statusCode+",成功返回:"+responseString);
                // The reply is parsed as XML into a HeadInfo; only a non-null result whose
                // Error_Id equals "00" counts as success, and any other reply changes nothing.
                HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseString));
                if(headInfo!=null&&headInfo.getError_Id().equals("00"))
                {
                    // remove(Object) drops the first element equal to this order, and
                    // notifyDataSetChanged makes the list rebind the rows so the deleted row
                    // disappears.
                    orderInfoList.remove(order);
                    OrderListAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }
    class ReceiveButtonListener implements View.OnClickListener{
        /**
         * Like the delete listener it holds the OrderInfo itself, so the status change in the
         * callback lands on the order the user confirmed.
         */
        private OrderInfo order;
        ReceiveButtonListener(int pos)
        {
            order=orderInfoList.get(pos);
        }

        @Override
        public void onClick(View v) {
            // Asks the user to confirm that the goods arrived; only the confirm button sends the
            // request, and cancel does nothing.
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("确定是否收到货物?")
                    .setPositiveButton("确定" ,new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            SubmitReceive(Integer.parseInt( order.getOrderId()));
                        }
                    })
                    .setNegativeButton("取消" ,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){

                        }
                    }).show();
        }
        /**
         * Sends the receipt as an HTTP GET with the URL-encoded session key and the parsed order
         * id; the reply is handled by this listener's SubmitReceiveCallback.
         */
        private void SubmitReceive(Integer orderId)
        {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=SubmitReceiveInfo&sessionKey=" +
                    URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) + "&orderId=" + orderId, SubmitReceiveCallback);
        }
        /**
         * Created with each listener, so the success branch updates the same order this listener
         * holds.
         */
        TextHttpResponseHandler SubmitReceiveCallback = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // A failed request is only logged; the order keeps its status, so the receive
                // button stays visible.
                Log.v(TAG, statusCode + ",失败返回:" + responseString);
                LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v(TAG,statusCode+",成功返回:"+responseString);
                HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseString));
                if(headInfo!=null&&headInfo.getError_Id().equals("00"))
                {
                    // Moving the status to "4" changes the next bind: an order at status 3 showing
                    // receive and transport now shows comment and transport instead.
                    order.setStatue("4");
                    order.setStatueDesc("已收货");
                    OrderListAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }
    class CommentButtonListener implements View.OnClickListener{
        /**
         * Holds the row position and reads the order at that position only when clicked.
         */
        private int position;
        CommentButtonListener(int pos)
        {
            position=pos;
        }

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(mContext,CommentOrderActivity.class);
            // Passes the order id String under the extra key "Id".
            intent.putExtra("Id", orderInfoList.get(position).getOrderId());
            mContext.startActivity(intent);
        }
    }
    class PayButtonListener implements View.OnClickListener{
        /**
         * Holds the row position; the order at that position is read when the button is clicked.
         */
        private int position;
        PayButtonListener(int pos)
        {
            position=pos;
        }

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(mContext,PayOrderActivity.class);
            // Passes the order id String under the extra key "Id".
            intent.putExtra("Id", orderInfoList.get(position).getOrderId());
            mContext.startActivity(intent);
        }
    }
}
