/*
 * Binds each OrderInfo in the supplied list to an inflated order row, showing the buyer's head
 * image, product, price, order number, time, address and transport details, and picks which action
 * controls appear from the numeric status. Every bind attaches fresh listeners. Confirming payment
 * or deleting first asks in a dialog, then sends a GET to PowerClient.aspx with the user's session
 * key and the order id. On an "00" reply the listener edits or removes its captured order and
 * calls notifyDataSetChanged so the rows redraw. The delivery button opens OrderDeliveryActivity
 * for the order at that row.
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
import tv.drarazo.LiveStores.OrderDeliveryActivity;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

// 订单列表Adapter
public class SpaceOrderListAdapter extends BaseAdapter {

    Context mContext;
    final String TAG = "PayOrderActivity";
    /**
     * Held by reference, not copied, so a successful delete below also removes the order from the
     * caller's list; getCount and every bind read it directly.
     */
    ArrayList<OrderInfo> orderInfoList;
    LayoutInflater inflater;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public SpaceOrderListAdapter(ArrayList<OrderInfo> orderInfoList, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.orderInfoList = orderInfoList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows the list, so after a delete and notifyDataSetChanged the list shows
        // one row fewer.
        return orderInfoList.size();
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
        // Views are inflated and looked up only when no recycled row is offered; the ViewHolder
        // kept as the tag lets later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uc_spaceorderlist, parent, false);

            h = new ViewHolder();
            assert convertView != null;
            h.SpaceHead = convertView.findViewById(R.id.ucSpaceOrderList_SpaceHead);
            h.SpaceName = convertView.findViewById(R.id.ucSpaceOrderList_SpaceName);
            h.OrderStatus = convertView.findViewById(R.id.ucSpaceOrderList_OrderStatus);
            h.ProductPic = convertView.findViewById(R.id.ucSpaceOrderList_ProductPic);
            h.ProductName = convertView.findViewById(R.id.ucSpaceOrderList_ProductName);
            h.ProductPrice = convertView.findViewById(R.id.ucSpaceOrderList_ProductPrice);
            h.OrderNumber = convertView.findViewById(R.id.ucSpaceOrderList_OrderNumber);
            h.OrderTime = convertView.findViewById(R.id.ucSpaceOrderList_OrderTime);
            h.userAddress = convertView.findViewById(R.id.ucSpaceOrderList_OrderAddress);

            h.TransportNumber = convertView.findViewById(R.id.ucSpaceOrderList_TransportNumber);
            h.TransportCompany = convertView.findViewById(R.id.ucSpaceOrderList_TransportCompany);
            h.TransportInfo = convertView.findViewById(R.id.ucSpaceOrderList_TransportInfo);

            h.btnDel = convertView.findViewById(R.id.ucSpaceOrderList_btnDel);
            h.btnConfirmPay = convertView.findViewById(R.id.ucSpaceOrderList_btnConfirmPay);
            h.btnDelivery = convertView.findViewById(R.id.ucSpaceOrderList_btnDelivery);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind because a recycled row still holds the previous
        // order's images and text.
        imageLoader.displayImage((orderInfoList.get(position).getUserHead()) + "", h.SpaceHead, LoadImageOptions.getHttpImageOptions(30));
        imageLoader.displayImage((orderInfoList.get(position).getProductPic()) + "", h.ProductPic, LoadImageOptions.getHttpImageOptions());
        h.SpaceName.setText(orderInfoList.get(position).getUserName());
        h.ProductName.setText(orderInfoList.get(position).getProductName());
        h.ProductPrice.setText("￥" + orderInfoList.get(position).getProductPrice());
        h.OrderStatus.setText(orderInfoList.get(position).getStatueDesc());
        h.OrderNumber.setText("订单号:" + orderInfoList.get(position).getOrderNumber());
        h.OrderTime.setText("订单时间:" + orderInfoList.get(position).getOrderTime());
        h.userAddress.setText("收货地址:" + orderInfoList.get(position).getUserAddress());
        // The company name gets a trailing colon so that it and the number beside it read as a
        // label and value.
        h.TransportCompany.setText(orderInfoList.get(position).getTransportCompany() + ":");
        h.TransportNumber.setText(orderInfoList.get(position).getTransportNumber() + "");

        // The status string must parse as a decimal integer; otherwise parseInt throws
        // NumberFormatException and the row cannot be bound.
        Integer status = Integer.parseInt(orderInfoList.get(position).getStatue());
        // Everything is hidden first so a recycled row never keeps controls from the order it
        // showed before; the switch then reveals only what the status allows, and a value outside
        // 1 to 5 leaves all of them hidden.
        h.btnDel.setVisibility(View.GONE);
        h.btnConfirmPay.setVisibility(View.GONE);
        h.btnDelivery.setVisibility(View.GONE);
        h.TransportInfo.setVisibility(View.GONE);

        // Status 1 offers both confirming payment and delivery, 2 offers delivery only, and 3, 4
        // and 5 show the transport block instead of buttons. For example, after a confirm-pay
        // success sets status "2", the redraw takes case 2 and only the delivery button remains.
        switch (status) {
            case 1:
                h.btnConfirmPay.setVisibility(View.VISIBLE);
                h.btnDelivery.setVisibility(View.VISIBLE);
                break;
            case 2:
                h.btnDelivery.setVisibility(View.VISIBLE);
                break;
            case 3:
                h.TransportInfo.setVisibility(View.VISIBLE);
                break;
            case 4:
                h.TransportInfo.setVisibility(View.VISIBLE);
                break;
            case 5:
                h.TransportInfo.setVisibility(View.VISIBLE);
                break;
        }

        // Listeners are replaced on every bind so that each refers to this row's order and not to
        // the one the recycled view showed earlier.
        h.btnConfirmPay.setOnClickListener(new ConfirmPayButtonListener(position));
        h.btnDelivery.setOnClickListener(new DeliveryButtonListener(position));
        h.btnDel.setOnClickListener(new DelButtonListener(position));


        return convertView;
    }

    // 确定收到货款事件处理类
    class ConfirmPayButtonListener implements View.OnClickListener {
        /**
         * The order shown at bind time. The dialog and the server reply act on this order, wherever
         * it sits in orderInfoList by then.
         */
        private OrderInfo order;

        ConfirmPayButtonListener(int pos) {
            order = orderInfoList.get(pos);
        }

        @Override
        public void onClick(View v) {
            // The request goes out only from the positive button; the negative handler does
            // nothing, so cancelling just closes the dialog.
            AlertDialog BuilderDialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("确定您已经收到货款?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A non-numeric order id makes parseInt throw here, before any request
                            // is sent.
                            ConfirmPay(Integer.parseInt(order.getOrderId()));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }

        private void ConfirmPay(Integer orderId) {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // The query carries the action name, the URL-encoded session key of the current user
            // and the order id; the id is an int, so it needs no encoding.
            String urlStr = ConfigInfo.Link_Base + "PowerClient.aspx?action=SetOrderReceivePay&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) + "&orderId=" + orderId;
            asyncHttpClient.get(urlStr, ConfirmPayCallback);
        }

        /**
         * The handler belongs to this listener instance, so its success branch updates the same
         * order the dialog confirmed.
         */
        TextHttpResponseHandler ConfirmPayCallback = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged, to logcat and to LogFile, so the row keeps its
                // old status and buttons.
                Log.v(TAG, statusCode + ",失败返回:" + responseString);
                LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v(TAG, statusCode + ",成功返回:" + responseString);
                HeadInfo data = ServerResponseHandler.HeadInfoForXml(new String(responseString));
                // Only a parsed header whose Error_Id is "00" counts as success; a null parse
                // result or any other code leaves the order unchanged.
                if (data != null && data.getError_Id().equals("00")) {
                    // Status and its description change together on the shared OrderInfo, so the
                    // redraw shows a matching text and button set.
                    order.setStatue("2");
                    order.setStatueDesc("待发货");
                    notifyDataSetChanged();
                }
            }
        };
    }


    // 删除订单处理
    class DelButtonListener implements View.OnClickListener {
        /**
         * The order shown at bind time.
         */
        private OrderInfo order;

        DelButtonListener(int pos) {
            order = orderInfoList.get(pos);
        }

        @Override
        public void onClick(View v) {
            // Deletion likewise waits for the positive button; cancelling changes nothing.
            AlertDialog BuilderDialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("确定删除?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DelOrderInfo(Integer.parseInt(order.getOrderId()));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }

        private void DelOrderInfo(Integer orderId) {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // Same query shape as confirming payment, with the DelOrderInfo action.
            String urlStr = ConfigInfo.Link_Base + "PowerClient.aspx?action=DelOrderInfo&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) + "&orderId=" + orderId;
            asyncHttpClient.get(urlStr, DelOrderInfoCallback);
        }

        TextHttpResponseHandler DelOrderInfoCallback = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed delete is only logged, and the order stays in the list.
                Log.v(TAG, statusCode + ",失败返回:" + responseString);
                LogFile.v(TAG, "onFailure:" + throwable + " statusCode:" + statusCode);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v(TAG, statusCode + ",成功返回:" + responseString);
                HeadInfo data = ServerResponseHandler.HeadInfoForXml(new String(responseString));
                // On success this order is removed. Later rows shift up by one, along with their
                // positions and ids.
                if (data != null && data.getError_Id().equals("00")) {
                    // ArrayList.remove(Object) drops the first element equal to the captured
                    // order, so the order is found by value and not by the position it had at bind
                    // time.
                    orderInfoList.remove(order);
                    notifyDataSetChanged();
                }
            }
        };
    }

    // 发货事件处理
    class DeliveryButtonListener implements View.OnClickListener {
        /**
         * Keeps the row index and looks the order up in the list when the button is clicked.
         */
        private int position;

        DeliveryButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, OrderDeliveryActivity.class);
            // The order id is passed to OrderDeliveryActivity under the extra key "Id".
            it.putExtra("Id", orderInfoList.get(position).getOrderId());
            mContext.startActivity(it);
        }
    }

    /**
     * Opens CommentOrderActivity for the order at the stored position, passing its id under "Id"
     * in the same way as the delivery listener.
     */
    class CommentButtonListener implements View.OnClickListener {
        private int position;

        CommentButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, CommentOrderActivity.class);
            it.putExtra("Id", orderInfoList.get(position).getOrderId());
            mContext.startActivity(it);
        }
    }

    /**
     * Caches the row's view lookups; one instance is stored in each inflated row's tag and reused
     * whenever that row is recycled.
     */
    static class ViewHolder {
        ImageView SpaceHead;
        TextView SpaceName;
        TextView OrderStatus;
        ImageView ProductPic;
        TextView ProductName;
        TextView ProductPrice;
        TextView OrderNumber;
        TextView OrderTime;
        TextView userAddress;
        TextView TransportCompany;
        TextView TransportNumber;
        LinearLayout TransportInfo;
        Button btnDel;
        Button btnConfirmPay;
        Button btnDelivery;
    }
}
