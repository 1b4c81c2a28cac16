/*
 * Shows a fixed menu of top-up amounts in a grid and the user's balance fetched from the server,
 * and lets the user pay for the chosen amount through Alipay or WeChat Pay. Tapping a grid cell
 * moves the selection and updates amountPayInfo and its caption. Tapping a pay button sets payType
 * and calls AddAmountPay, which requests the payment order from the server. AddAmountPayCallback
 * hands that reply to the matching SDK on a worker thread. The Alipay result returns through
 * mHandler, and the activity closes on success or right after the WeChat request is sent.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import tv.drarazo.LiveStores.Adapter.AmountPayGridAdapter;
import tv.drarazo.LiveStores.Entity.AmountPayInfo;
import tv.drarazo.LiveStores.Entity.PayResult;
import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

public class AmountPayActivity extends Activity {

    private final String TAG = "AmountPay";

    private GridView amountGrid = null;
    private TextView txtUserAmount = null;
    private TextView txtUserAmountPay = null;

    /**
     * Filled from the user-center XML reply; stays null if the request fails or parsing yields
     * nothing, and in that case the balance text keeps its layout value.
     */
    private UserCenterInfo mUserInfo = null;

    private AmountPayGridAdapter amountPayGridAdapter = null;
    private ArrayList<AmountPayInfo> amountPayInfos = null;
    /**
     * The amount currently selected in the grid; both pay buttons do nothing while it is null,
     * though onCreate sets it to the first entry before any tap can happen.
     */
    private AmountPayInfo amountPayInfo = null;

    private LinearLayout wxPay = null;

    private LinearLayout aliPay = null;

    private Context mContext = null;

    /**
     * Set by the pay button just tapped, then read twice: once as the type parameter of the order
     * request and again when the reply arrives, to choose between the Alipay and WeChat branches.
     */
    private Integer payType = 1; // 1阿里  2微信

    private LinearLayout ll_back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveStoresApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_amount_pay);
        mContext = this;
		wxPay = (LinearLayout)findViewById(R.id.amountWxPay);
        wxPay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (amountPayInfo != null) {
                    // Must be set before AddAmountPay, because the request URL carries it as the
                    // type parameter.
                    payType = 2;
                    AddAmountPay();
                }
            }
        });
        aliPay = (LinearLayout)findViewById(R.id.amountAliPay);
        aliPay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (amountPayInfo != null) {
                    payType = 1;
                    AddAmountPay();
                }
            }
        });

        amountGrid = (GridView)findViewById(R.id.amountList);
        txtUserAmount = (TextView)findViewById(R.id.user_amount);
        txtUserAmountPay = (TextView)findViewById(R.id.user_amount_pay);

        // Index 0 (the 5 yuan entry) is preselected so a pay button works without a grid tap;
        // get(0) cannot fail because loadAmountPayInfos always adds nine entries.
        amountPayInfos = loadAmountPayInfos();
        amountPayGridAdapter = new AmountPayGridAdapter(amountPayInfos, this);
        amountPayGridAdapter.setSeclection(0);
        amountPayInfo = amountPayInfos.get(0);

        txtUserAmountPay.setText(amountPayInfos.get(0).getAmountPayDesc());

        amountGrid.setAdapter(amountPayGridAdapter);

        amountGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged makes the grid redraw its cells once the adapter's
                // selection index has moved.
                amountPayGridAdapter.setSeclection(position);
                amountPayGridAdapter.notifyDataSetChanged();

                txtUserAmountPay.setText(amountPayInfos.get(position).getAmountPayDesc());
                amountPayInfo = amountPayInfos.get(position);
            }
        });
        // The transparent selector removes the GridView's default press highlight.
        amountGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GetUserInfo();
    }

    /**
     * Parses the XML reply into mUserInfo and shows the balance; a failure is only written to the
     * log file, with no message to the user.
     */
    TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.v(TAG, "个人资料：" + responseString);
            mUserInfo = UserCenterInfoHandler.UserCenterInfoForXml(responseString);

            if (mUserInfo != null) {
                txtUserAmount.setText(mUserInfo.getUserAmount());
            }
        }
    };

    /**
     * Runs once from onCreate; the session key is URL-encoded into the query string, and the reply
     * arrives in GetUserInfoCallback.
     */
    private void GetUserInfo() {
        String mUrl = ConfigInfo.Link_Base + "PowerClient.aspx?action=GetUserCenterInfo&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(mUrl, GetUserInfoCallback);
        // log without the session key
        Log.v(TAG, ConfigInfo.Link_Base + "PowerClient.aspx?action=GetUserCenterInfo");
    }

    /**
     * Builds the top-up menu in ascending order: 5, 10, 30, 50, 100, 300, 500, 1000 and 3000 yuan.
     * Each entry pairs the number sent to the server with the caption shown under the grid. The
     * local amountPayInfo shadows the field of the same name.
     */
    private ArrayList<AmountPayInfo> loadAmountPayInfos() {

        ArrayList<AmountPayInfo> amountPayInfos = new ArrayList<AmountPayInfo>();

        AmountPayInfo amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(5.0);
        amountPayInfo.setAmountPayDesc("5元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(10.0);
        amountPayInfo.setAmountPayDesc("10元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(30.0);
        amountPayInfo.setAmountPayDesc("30元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(50.0);
        amountPayInfo.setAmountPayDesc("50元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(100.0);
        amountPayInfo.setAmountPayDesc("100元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(300.0);
        amountPayInfo.setAmountPayDesc("300元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(500.0);
        amountPayInfo.setAmountPayDesc("500元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(1000.0);
        amountPayInfo.setAmountPayDesc("1000元");
        amountPayInfos.add(amountPayInfo);

        amountPayInfo = new AmountPayInfo();
        amountPayInfo.setAmountPay(3000.0);
        amountPayInfo.setAmountPayDesc("3000元");
        amountPayInfos.add(amountPayInfo);

        return amountPayInfos;
    }

    /**
     * On success the whole response body is treated as the payment order: for Alipay it goes to
     * PayTask unchanged, and for WeChat it must be JSON holding the seven keys read below. The
     * progress dialog opened by AddAmountPay is closed on both outcomes.
     */
    TextHttpResponseHandler AddAmountPayCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
            Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
            CustomDialog.stopProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.v("付款详情返回", responseString);
            final String payInfo = responseString;
            CustomDialog.stopProgressDialog();

            // PayTask.pay returns its result string only when the payment flow ends, so both SDK
            // calls run on a new thread instead of the UI thread.
            Runnable payRunnable = new Runnable(){

                @Override
                public void run() {
                    if (payType == 1) {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(AmountPayActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo,true);

                        // The result goes back through mHandler, tagged SDK_PAY_FLAG, so that
                        // handleMessage can act on it on the handler's thread.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        try {
                            // If any key is missing, getString throws and the catch only logs it,
                            // so the activity stays open.
                            JSONObject json=new JSONObject(payInfo);
                            PayReq req = new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            // LiveStoresApplication.api is the shared WeChat API object. The
                            // activity finishes right after sending, so it does not handle the
                            // payment outcome itself.
                            LiveStoresApplication.api.sendReq(req);
                            AmountPayActivity.this.finish();
                        } catch(Exception e) {
                            Log.v("支付错误", e.toString());
                        }
                    }
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    };

    /**
     * Message code for Alipay results; handleMessage acts only on this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    private void AddAmountPay() {
        if (amountPayInfo != null) {
            // The Double is concatenated with its toString form, so the 5 yuan entry is sent as
            // amount=5.0.
            Double total_fee = amountPayInfo.getAmountPay();
            amountPayInfo.getAmountPayDesc();

            // The dialog stays up until AddAmountPayCallback stops it, on failure as well as on
            // success.
            CustomDialog.startProgressDialog(this, "加载中");
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=AddAmountPay&amount=" + total_fee + "&type=" + payType +
                    "&SessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), AddAmountPayCallback);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, which is the main thread, so handleMessage may finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string from PayTask.pay. Only resultStatus decides
                    // whether the activity closes; any other status leaves the user on this page.
                    PayResult payResult = new PayResult((String) msg.obj);
					
					/*
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.v("支付结果", resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AmountPayActivity.this.finish();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
}
