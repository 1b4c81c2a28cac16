/*
 * A bottom-anchored popup lets the user pick one of eight fixed red packet amounts from a grid and
 * send it. The constructor inflates the layout, builds the gift list, preselects the first entry,
 * wires the click listeners and starts an async request for account info. That request's callback
 * stores userCenterInfo and shows the balance. The send button proceeds only once that info has
 * arrived and the balance exceeds the selected price; SendRedPackage then posts the encrypted
 * parameters and dismisses the popup on success, which also reveals and animates the caller's
 * hideView.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Adapter.GiftListAdapter;
import tv.drarazo.LiveStores.AmountPayActivity;
import tv.drarazo.LiveStores.Entity.GiftInfo;
import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.AESOperator;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

public class RedPackagePopup extends PopupWindow {
    private Context mContext = null;
    private View contentView;
    private GridView mGridView = null;
    /**
     * Supplied by the caller and made visible again, with an animation, every time the popup is
     * dismissed.
     */
    private View hideView = null;
    private TextView txtAmount = null;
    private TextView btnSend = null;
    private LinearLayout layoutAmountpay = null;
    /**
     * Stays null until GetUserInfoCallback parses a response; the send button treats null as an
     * insufficient balance.
     */
    private UserCenterInfo userCenterInfo = null;
    /**
     * The currently chosen gift; it starts as the first list entry and follows grid taps.
     */
    private GiftInfo giftInfo = null;
    private ArrayList<GiftInfo> giftInfos = null;
    private UserInfo userInfo = null;
    /**
     * Holds this popup so the anonymous listeners can dismiss it.
     */
    private PopupWindow pop = null;

    @Override
    public void dismiss() {
        super.dismiss();
        Animation topAnim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.popuppindowshow);
        hideView.setVisibility(View.VISIBLE);
        hideView.startAnimation(topAnim);
    }

    /**
     * mUserInfo supplies the sender id and name used in SendRedPackage, while the session key is
     * read from GlobalData instead.
     */
    public RedPackagePopup(Context context, View view,UserInfo mUserInfo) {
        super();
        mContext = context;
        hideView = view;
        userInfo = mUserInfo;
        pop = this;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.uc_hongbao_send, null);
        contentView.measure(0, 0);
        setHeight(LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        // A non-null background plus setOutsideTouchable lets outside touches close the window on
        // older platform versions; focusable lets it receive key events such as back.
        BitmapDrawable bgdrawable = new BitmapDrawable();
        this.setBackgroundDrawable(bgdrawable);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        giftInfos = loadGifts();
        layoutAmountpay = (LinearLayout) contentView.findViewById(R.id.layout_amountpay);
        layoutAmountpay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AmountPayActivity.class);
                mContext.startActivity(intent);
                pop.dismiss();

            }
        });
        mGridView = (GridView) contentView.findViewById(R.id.giftgrid);
        giftListAdapter = new GiftListAdapter(giftInfos, mContext);
        // loadGifts always returns eight entries, so get(0) is safe, and giftInfo is non-null from
        // here on.
        giftListAdapter.setSeclection(0);
        giftInfo = giftInfos.get(0);
        mGridView.setAdapter(giftListAdapter);
        // A transparent selector hides the grid's own highlight, leaving the selection state to
        // the adapter.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                giftInfo = giftInfos.get(position);
                giftListAdapter.setSeclection(position);
                // Redraws the grid so the highlight moves to the tapped item.
                giftListAdapter.notifyDataSetChanged();
            }
        });
        txtAmount = (TextView) contentView.findViewById(R.id.txtAmount);
        btnSend = (TextView) contentView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance string is parsed on each tap and must be strictly greater than the
                // price; for example, a balance of 6.60 with the 6.60 packet selected shows the
                // toast instead of sending.
                if(userCenterInfo!=null&&userCenterInfo.getUserAmount()!=null&&giftInfo!=null&&Float.parseFloat(userCenterInfo.getUserAmount())>giftInfo.getGiftPrice())
                {
                    try {
                        // Encryption or encoding failures are only printed, with no message to the
                        // user.
                        SendRedPackage();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(mContext,"您的余额不足,请充值之后再发红包吧.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request starts at construction, so the balance may still be unknown when the popup
        // first appears.
        GetUserInfo();

    }

    public void showPopupWindow(View parent) {
        // Acts as a toggle: calling again while the popup is showing closes it.
        if (!this.isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            this.setAnimationStyle(R.style.mypopwindow_anim_style);
            // The y offset is the parent's on-screen top minus 50 px, measured from the bottom
            // edge because of Gravity.BOTTOM; a parent at 800 px gives 750.
            showAtLocation(parent, Gravity.BOTTOM, 0, location[1] - 50);
        } else {
            this.dismiss();
        }
    }

    private GiftListAdapter giftListAdapter;

    /**
     * The response is handled by GetUserInfoCallback. The single-argument URLEncoder.encode uses
     * the platform default charset.
     */
    private void GetUserInfo() {
        final String url = ConfigInfo.Link_Base
                + "PowerClient.aspx?action=GetUserCenterInfo" + "&sessionKey="
                + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, GetUserInfoCallback);
    }

    private void SendRedPackage() throws Exception {
        // The red packet parameters are sent AES-encrypted in the "p" query parameter
        String objData = "amount=" + giftInfo.getGiftPrice() + "&userId=" + userInfo.getUserId() + "&userName=" + userInfo.getUserName();
        // The plain text joins the selected price with the sender's id and name. After encryption
        // it is URL-encoded so any reserved characters survive inside the query string.
        String pWord = AESOperator.getInstance().encrypt(objData);
        pWord = URLEncoder.encode(pWord, "UTF-8");
        Log.v("红包", ConfigInfo.Link_Base
                + "PowerClient.aspx?action=SendRedPacket"
                + "&p=" + pWord);
        Log.v("红包", "" + pWord);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        // Every parameter travels in the query string of a POST with no body, and the session key
        // identifies the user.
        client.post(ConfigInfo.Link_Base
                + "PowerClient.aspx?action=SendRedPacket" + "&sessionKey="
                + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey())
                + "&p=" + pWord
                , new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v("发送红包", responseString);
                // Closes the popup whatever the response text says; a failure leaves it open and
                // gives no feedback.
                dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * As a field initializer, this runs before the constructor body, so the handler already exists
     * when GetUserInfo is called.
     */
    TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] header,
                              String responseString, Throwable throwable) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] header,
                              String responseString) {
            // A null result leaves the balance unknown and keeps sending blocked.
            userCenterInfo = UserCenterInfoHandler.UserCenterInfoForXml(responseString);
            if (userCenterInfo != null) {
                txtAmount.setText(userCenterInfo.getUserAmount());
            }
        }
    };

    /**
     * Builds eight fixed entries with ids 1 to 8 and ascending prices. List order matters because
     * a grid position is used directly as an index into this list.
     */
    private ArrayList<GiftInfo> loadGifts() {
        ArrayList<GiftInfo> giftInfos = new ArrayList<GiftInfo>();

        GiftInfo giftInfo = new GiftInfo();
        giftInfo.setGiftId(1);
        giftInfo.setGiftPrice(2.00f);
        giftInfo.setGiftDrawableId(R.drawable.hb2);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(2);
        giftInfo.setGiftPrice(6.60f);
        giftInfo.setGiftDrawableId(R.drawable.hb6);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(3);
        giftInfo.setGiftPrice(8.80f);
        giftInfo.setGiftDrawableId(R.drawable.hb8);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(4);
        giftInfo.setGiftPrice(16.80f);
        giftInfo.setGiftDrawableId(R.drawable.hb16);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(5);
        giftInfo.setGiftPrice(52.00f);
        giftInfo.setGiftDrawableId(R.drawable.hb52);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(6);
        giftInfo.setGiftPrice(131.40f);
        giftInfo.setGiftDrawableId(R.drawable.hb131);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(7);
        giftInfo.setGiftPrice(520.00f);
        giftInfo.setGiftDrawableId(R.drawable.hb520);
        giftInfos.add(giftInfo);

        giftInfo = new GiftInfo();
        giftInfo.setGiftId(8);
        giftInfo.setGiftPrice(1314.00f);
        giftInfo.setGiftDrawableId(R.drawable.hb1314);
        giftInfos.add(giftInfo);

        return giftInfos;
    }

}
