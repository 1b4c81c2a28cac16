/*
 * Shows the product of one order and lets the user post a text comment on it. onCreate reads the
 * order id from the "Id" string extra, wires the back and submit buttons, then requests the order;
 * the XML reply is parsed into orderInfo, which fills the product views. Submitting needs
 * non-empty text and a loaded orderInfo, sends the comment with the session key and the order's
 * product id, and closes the screen only when the reply's head carries error id "00". Both
 * requests run asynchronously, and a failed request is only logged, so the user sees no message.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.OrderInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.OrderInfoHandler;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;

/**
 * 评论订单的Activity,继承Activity类
 **/
public class CommentOrderActivity extends Activity{
    ImageView btnBack;//返回按钮
    Integer orderId; //订单ID
    ImageView ProductPic; // 商品图片
    TextView ProductName; // 商品名称
    TextView ProductPrice; // 商品单价
    TextView ProductQuantity; // 购买数量
    TextView ProductAmount; // 订单总额
    EditText CommentInfo; // 用户评论信息
    Button btnSubmit; // 提交按钮

    final String TAG = "PayOrderActivity";
    /**
     * Null until GetProductInfoCallback parses a usable reply; BindUI reads it and SubmitComment
     * needs it for the product id.
     */
    OrderInfo orderInfo; // 订单Entity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        LiveStoresApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ordercomment);

        btnBack = (ImageView)findViewById(R.id.activityCommentOrder_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The id arrives as a string extra, so a missing or non-numeric value makes parseInt throw
        // and onCreate fails before any view is wired.
        orderId = Integer.parseInt(intent.getStringExtra("Id"));

        // 获取控件
        ProductPic = (ImageView)findViewById(R.id.activityCommentOrder_ProductPic);
        ProductName = (TextView)findViewById(R.id.activityCommentOrder_ProductName);
        ProductPrice = (TextView)findViewById(R.id.activityCommentOrder_ProductPrice);
        ProductQuantity = (TextView)findViewById(R.id.activityCommentOrder_ProductQuantity);
        ProductAmount = (TextView)findViewById(R.id.activityCommentOrder_OrderAmount);
        CommentInfo = (EditText)findViewById(R.id.activityCommentOrder_CommentInfo);
        btnSubmit = (Button)findViewById(R.id.activityCommentOrder_btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitComment();
            }
        });

        // The request starts only after every view is looked up, because its callback writes
        // straight into them.
        GetProductInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics session that onPause closes; the two calls must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取商品信息
     */
    private void GetProductInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The session key is URL-encoded, while the integer order id needs no encoding; the reply
        // is handled on GetProductInfoCallback.
        client.get(ConfigInfo.Link_Base+"PowerClient.aspx?action=GetPayOrderInfo&sessionKey="
                + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
                + "&orderId=" + orderId, GetProductInfoCallback);
    }

    /**
     * As a field initializer this handler exists from construction, before onCreate calls
     * GetProductInfo.
     */
    TextHttpResponseHandler GetProductInfoCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            Log.v(TAG, statusCode + ",失败返回:" + responseString);
            LogFile.v(TAG,"onFailure:"+throwable+" statusCode:"+statusCode);
        }

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
            Log.v(TAG, statusCode + ",成功返回:" + responseString);
            // If the parser yields null, BindUI is skipped and the views keep their layout
            // defaults.
            orderInfo = OrderInfoHandler.GetOrderInfo(responseString);
            if (orderInfo != null)
                BindUI();
        }
    };

    /**
     * 绑定UI数据
     */
    private void BindUI() {
        ProductName.setText(orderInfo.getProductName());
        ProductPrice.setText("￥"+orderInfo.getProductPrice());
        ProductQuantity.setText("x "+orderInfo.getProductQuantity());
        // The total is computed here rather than read from the server. For example, price "25.5"
        // and quantity "3" show "￥76.5".
        ProductAmount.setText("￥"+new BigDecimal(orderInfo.getProductPrice()).multiply(new BigDecimal(orderInfo.getProductQuantity())));
        // Concatenating with "" turns the picture value into a String, so a null value is passed
        // on as the text "null".
        imageLoader.displayImage(orderInfo.getProductPic()+"", ProductPic, LoadImageOptions.getHttpImageOptions());
    }

    /**
     * Though declared after BindUI, it is a field initialized at construction, so it is ready when
     * the first reply arrives.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 提交评论
     */
    private void SubmitComment() {
        String commentDesc = CommentInfo.getText().toString();
        // Only an empty box is rejected; text made only of spaces passes and is sent.
        if (commentDesc == null || commentDesc.length()<=0) {
            Toast.makeText(this, "请填写评论信息",Toast.LENGTH_LONG).show();
            return;
        }
        // The product id comes from the order, so nothing is sent before it has loaded.
        if (orderInfo == null)
            return;
        AsyncHttpClient client = new AsyncHttpClient();
        // The comment travels in the query string of a GET, so it is URL-encoded to keep
        // characters such as "&" from splitting the parameters.
        client.get(ConfigInfo.Link_Base+"PowerClient.aspx?action=SubmitCommentInfo&sessionKey="
                + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
                + "&productId=" + orderInfo.getProductId()
                + "&commentDesc=" + URLEncoder.encode(commentDesc), SubmitCommentCallback);
    }

    TextHttpResponseHandler SubmitCommentCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            Log.v(TAG, statusCode + ",失败返回:" + responseString);
            LogFile.v(TAG,"onFailure:"+throwable+" statusCode:"+statusCode);
        }

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
            Log.v(TAG, statusCode + ",成功返回:" + responseString);
            HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseString));
            // An unparsable reply or any error id other than "00" returns silently, leaving the
            // screen open so the user can submit again.
            if (headInfo == null || !headInfo.getError_Id().equals("00"))
                return;
            DialogTools.dismissProcessDialog();
            Toast.makeText(CommentOrderActivity.this, "提交成功",Toast.LENGTH_LONG).show();
            // Closing here drops the user back on the previous screen; the toast still shows
            // because it was already queued.
            CommentOrderActivity.this.finish();
        }
    };

}
