/*
 * Drives the top-up, payment, delivery, receipt and comment screens under Robolectric against the
 * in-process backend's Products, Orders and Lives parts. Tests switch the logged-in user between
 * seller and buyer with login, since every request carries the current session key. The order
 * helper creates an order over HTTP for whoever is logged in and then sets its status directly on
 * the server object, to jump to a stage. Each test then drives a screen and checks the server
 * object's fields. The list screens log each reply, so waits count log lines under a tag.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TabHost;

import com.alipay.sdk.app.PayTask;

import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import tv.drarazo.LiveStores.Entity.OrderInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.server.Lives;
import tv.drarazo.LiveStores.server.Orders;
import tv.drarazo.LiveStores.server.Products;
import tv.drarazo.LiveStores.server.User;

/**
 * Applies to every test here, so TabHost and TabActivity run their real framework code.
 */
@Config(shadows = {OrdersTest.RealTabHost.class, OrdersTest.RealTabSpec.class, OrdersTest.RealTabActivity.class})
public class OrdersTest extends AppTest {
	// Robolectric's own tab shadows keep tabs in a list and leave the TabWidget empty, which the
	// order lists index into; these let the framework's TabHost and TabActivity run as on a device.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	// With no @Implementation methods, calls on TabSpec reach the real class.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {}

	/** The logged-in user's order (SubmitOrderInfo) of two of a new product of seller's shop (price 20.5), moved to that status. */
	static Products.Order order(User seller, int status) throws Exception {
		// Each call adds a new product, so the product id later picks out exactly this order.
		Products.Product p = server.part(Products.class).addProduct(seller.spaceId, "T恤", 20.5, "白:M:10,");
		// Orders two at 20.5, giving the 41.0 total the screens show. Opening and closing the
		// stream only sends the request; the body is ignored.
		new URL(ConfigInfo.Link_Base + "PowerClient.aspx?action=SubmitOrderInfo&productId=" + p.id + "&sizeId=1&colorId=1&number=2&sessionKey="
				+ GlobalData.getUserInfo().getSessionKey()).openStream().close();
		// findFirst().get() throws if the request made no order, failing the test early.
		Products.Order o = server.part(Products.class).orders.values().stream().filter(x -> x.productId == p.id).findFirst().get();
		// Written straight onto the server's object, skipping the app's steps to reach this
		// status.
		o.status = status;
		return o;
	}

	/** Waits for n replies logged under the tag with "成功返回" (the screens log every reply). */
	static void replies(String tag, int n) throws InterruptedException {
		// Counts with >= over the whole log, so earlier matching lines also count unless the log
		// was cleared first.
		waitFor(() -> ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains("成功返回")).count() >= n);
	}

	/** Opens an order list (it loads in onCreate and again in onResume) and waits for both loads. */
	static <T extends Activity> T openList(Class<T> c, String id) throws InterruptedException {
		// Clearing first makes the two counted replies this screen's own.
		ShadowLog.clear();
		T a = open(c, "Id", id).get();
		replies("UserOrderListActivity", 2);
		return a;
	}

	static View row(Activity a, int gridId) {
		GridView grid = (GridView) a.findViewById(gridId);
		// Builds a fresh view for row 0 from the adapter, reflecting the current row data.
		return grid.getAdapter().getView(0, null, grid);
	}

	static long pending(User u) {
		// Counts the pending top-ups whose key ends in "U" plus the user's id.
		return server.part(Orders.class).pendingTopUps().stream().filter(t -> t.endsWith("U" + u.id)).count();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void topUpUnpaidKeepsTheBalanceThenWeChatCloses() throws Exception {
		User u = login(newUser());
		// Set on the server before the screen loads, so the screen must show "12.5".
		u.amount = 12.5;
		AmountPayActivity a = Robolectric.buildActivity(AmountPayActivity.class).setup().get();
		waitFor(() -> text(a, R.id.user_amount).equals("12.5"));
		GridView grid = (GridView) a.findViewById(R.id.amountList);
		// The third amount in the grid is expected to be 30.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals("30元", text(a, R.id.user_amount_pay));

		// Without PaidPayTask, the Alipay path shows a dialog, logs a result, then closes the
		// dialog and keeps the screen open. It leaves one pending top-up.
		click(a, R.id.amountAliPay);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowLog.getLogsForTag("支付结果").isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertEquals(1, pending(u));

		// WeChat adds a second pending top-up and closes the screen, and neither path changes the
		// balance.
		click(a, R.id.amountWxPay);
		waitFor(a::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, pending(u));
		assertEquals(12.5, u.amount, 0);
	}

	/** Test code alone sets the billing stand-in to paid. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@org.robolectric.annotation.Implementation
		public String pay(String orderInfo, boolean showLoading) {
			// Wraps the given orderInfo with success="true" under status 9000; the screen is
			// expected to close on this result.
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void topUpPaidClosesTheScreen() throws Exception {
		// Only a logged-in session is needed; the paid result alone must close the screen.
		login(newUser());
		AmountPayActivity a = Robolectric.buildActivity(AmountPayActivity.class).setup().get();
		click(a, R.id.amountAliPay);
		waitFor(a::isFinishing);
	}

	@Test
	public void buyerPaysAnOrder() throws Exception {
		User seller = login(newUser());
		// The seller's pay type is what the pay screen must show to the buyer.
		server.part(Lives.class).space(seller.spaceId).payType = "支付宝 seller@x";
		// Switching to a new buyer makes the order below belong to this buyer.
		login(newUser());
		Products.Order o = order(seller, Products.NEW);
		UserOrderListActivity list = openList(UserOrderListActivity.class, "1");
		assertEquals(1, ((GridView) list.findViewById(R.id.activityUserOrderList_UnPayOrderList)).getAdapter().getCount());
		// Id "1" opens with the unpaid tab, index 1, selected.
		assertEquals(1, list.getTabHost().getCurrentTab());
		View r = row(list, R.id.activityUserOrderList_UnPayOrderList);
		assertEquals("待付款", text(r, R.id.ucOrderList_OrderStatus));
		r.findViewById(R.id.ucOrderList_btnPay).performClick();
		// The cast picks the shadowOf(Activity) overload, whose ShadowActivity type
		// RealTabActivity extends.
		Intent next = shadowOf((Activity) list).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), next.getComponent().getClassName());

		// Built from the started intent, so the pay screen gets the order's extras.
		PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, next).setup().get();
		View v = pay.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.activityPayOrder_ProductName).equals("T恤"));
		// 2 × 20.5 = 41.0.
		assertEquals("￥41.0", text(v, R.id.activityPayOrder_OrderAmount));
		assertEquals("支付宝 seller@x", text(v, R.id.activityPayOrder_SpacePayType));
		click(pay, R.id.activityPayOrder_btnSubmit);
		// An empty pay note is refused with a toast before anything is sent.
		assertEquals("请填写付款信息", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.activityPayOrder_PayInfo, "已转账 20.5 元");
		click(pay, R.id.activityPayOrder_btnSubmit);
		waitFor(pay::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Submitting moves the order to PAY_INFO and stores the note verbatim.
		assertEquals(Products.PAY_INFO, o.status);
		assertEquals("已转账 20.5 元", o.payInfo);
	}

	@Test
	public void sellerConfirmsPaymentAndDelivers() throws Exception {
		User seller = login(newUser());
		// The buyer must be logged in for order() to create the order under their session; the
		// seller then logs back in.
		User buyer = login(newUser());
		Products.Order o = order(seller, Products.PAY_INFO);
		login(seller);
		SpaceOrderListActivity list = openList(SpaceOrderListActivity.class, null);
		assertEquals(1, ((GridView) list.findViewById(R.id.activitySpaceOrderList_UnReceiveOrderList)).getAdapter().getCount());
		View r = row(list, R.id.activitySpaceOrderList_UnReceiveOrderList);
		// The seller's row shows the buyer's name.
		assertEquals(buyer.name, text(r, R.id.ucSpaceOrderList_SpaceName));
		r.findViewById(R.id.ucSpaceOrderList_btnConfirmPay).performClick();
		confirm();
		// The confirm call must change the server status before the row is reloaded.
		waitFor(() -> o.status == Products.PAID);
		// The row is refreshed to the new status text after the reply.
		waitFor(() -> text(row(list, R.id.activitySpaceOrderList_UnReceiveOrderList), R.id.ucSpaceOrderList_OrderStatus).equals("待发货"));

		row(list, R.id.activitySpaceOrderList_UnReceiveOrderList).findViewById(R.id.ucSpaceOrderList_btnDelivery).performClick();
		Intent next = shadowOf((Activity) list).getNextStartedActivity();
		OrderDeliveryActivity d = Robolectric.buildActivity(OrderDeliveryActivity.class, next).setup().get();
		waitFor(() -> text(d, R.id.activityOrderDelivery_OrderAmount).equals("￥41.0"));
		click(d, R.id.activityOrderDelivery_btnSubmit);
		// A missing courier company is refused before any request.
		assertEquals("请填写快递公司", ShadowToast.getTextOfLatestToast());
		type(d, R.id.activityOrderDelivery_TransportCompany, "顺丰");
		type(d, R.id.activityOrderDelivery_TransportNumber, "SF1001");
		click(d, R.id.activityOrderDelivery_btnSubmit);
		waitFor(d::isFinishing);
		assertEquals(Products.DELIVERED, o.status);
		assertEquals("顺丰", o.deliveryCompany);
		assertEquals("SF1001", o.deliveryNumber);
	}

	@Test
	public void buyerReceivesAndComments() throws Exception {
		User seller = login(newUser());
		login(newUser());
		Products.Order o = order(seller, Products.DELIVERED);
		// Set on the server so the row shows the company followed by a colon.
		o.deliveryCompany = "顺丰";
		o.deliveryNumber = "SF1002";
		UserOrderListActivity list = openList(UserOrderListActivity.class, "2");
		View r = row(list, R.id.activityUserOrderList_UnReceiveOrderList);
		assertEquals("顺丰:", text(r, R.id.ucOrderList_TransportCompany));
		r.findViewById(R.id.ucOrderList_btnReceive).performClick();
		confirm();
		waitFor(() -> o.status == Products.RECEIVED);
		// The comment button appears only once the row reloads as received.
		waitFor(() -> row(list, R.id.activityUserOrderList_UnReceiveOrderList).findViewById(R.id.ucOrderList_btnComment).getVisibility() == View.VISIBLE);

		row(list, R.id.activityUserOrderList_UnReceiveOrderList).findViewById(R.id.ucOrderList_btnComment).performClick();
		CommentOrderActivity c = Robolectric.buildActivity(CommentOrderActivity.class, shadowOf((Activity) list).getNextStartedActivity()).setup().get();
		waitFor(() -> text(c, R.id.activityCommentOrder_ProductName).equals("T恤"));
		type(c, R.id.activityCommentOrder_CommentInfo, "质量很好");
		click(c, R.id.activityCommentOrder_btnSubmit);
		waitFor(c::isFinishing);
		assertEquals(Products.DONE, o.status);
		// Read back from the server, to prove the comment was stored under this product.
		byte[] comments = new URL(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetProductComments&productId=" + o.productId).openStream().readAllBytes();
		assertTrue(new String(comments, "UTF-8").contains("<CommentDesc>质量很好</CommentDesc>"));
	}

	/** Clicks the button of row 1, then row 0 goes as a delete removes it, then the dialog is confirmed. */
	static void clickThenRowZeroGoes(Activity a, int gridId, ArrayList<OrderInfo> rows, int button) {
		GridView grid = (GridView) a.findViewById(gridId);
		// The click's handler captures its row before the removal below.
		grid.getAdapter().getView(1, null, grid).findViewById(button).performClick();
		// Removing row 0 shifts the clicked order to index 0, so an action that looks up its order
		// by position at confirm time would hit the wrong one.
		rows.remove(0);
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		confirm();
	}

	static Products.Order of(OrderInfo row) {
		// Row order ids are the server map's integer keys; a non-numeric id throws.
		return server.part(Products.class).orders.get(Integer.parseInt(row.getOrderId()));
	}

	@Test
	public void confirmedPaymentAndReceiptChangeTheClickedOrderAfterAnEarlierRowGoes() throws Exception {
		User seller = login(newUser());
		User buyer = login(newUser());
		Products.Order a = order(seller, Products.PAY_INFO), b = order(seller, Products.PAY_INFO);
		login(seller);
		SpaceOrderListActivity sold = openList(SpaceOrderListActivity.class, null);
		// Held before the removal, so the check follows the clicked order, not an index.
		OrderInfo paid = sold.unReceiveOrderInfos.get(1);
		clickThenRowZeroGoes(sold, R.id.activitySpaceOrderList_UnReceiveOrderList, sold.unReceiveOrderInfos, R.id.ucSpaceOrderList_btnConfirmPay);
		waitFor(() -> "待发货".equals(paid.getStatueDesc()));
		assertEquals(Products.PAID, of(paid).status);

		// Both orders move straight to DELIVERED for the buyer's half.
		a.status = b.status = Products.DELIVERED;
		login(buyer);
		UserOrderListActivity bought = openList(UserOrderListActivity.class, "2");
		OrderInfo received = bought.unReceiveOrderInfos.get(1);
		clickThenRowZeroGoes(bought, R.id.activityUserOrderList_UnReceiveOrderList, bought.unReceiveOrderInfos, R.id.ucOrderList_btnReceive);
		waitFor(() -> "已收货".equals(received.getStatueDesc()));
		assertEquals(Products.RECEIVED, of(received).status);
	}

	@Test
	public void receiptBeforeDeliveryIsRefused() throws Exception {
		User seller = login(newUser());
		login(newUser());
		Products.Order o = order(seller, Products.PAY_INFO);
		UserOrderListActivity list = openList(UserOrderListActivity.class, "2");
		row(list, R.id.activityUserOrderList_UnReceiveOrderList).findViewById(R.id.ucOrderList_btnReceive).performClick();
		confirm();
		// The receive reply is logged under this tag; once it arrives the status and the row text
		// must be unchanged.
		replies("PayOrderActivity", 1);
		assertEquals(Products.PAY_INFO, o.status);
		assertEquals("已付款", text(row(list, R.id.activityUserOrderList_UnReceiveOrderList), R.id.ucOrderList_OrderStatus));
	}

	@Test
	public void commentOnAnOrderThatDidNotLoadSendsNothing() throws Exception {
		User seller = login(newUser());
		login(newUser());
		// This order belongs to the second user.
		Products.Order other = order(seller, Products.RECEIVED);
		// A third user opens the comment screen for another user's order, so its load yields no
		// order.
		login(newUser());
		ShadowLog.clear();
		CommentOrderActivity c = open(CommentOrderActivity.class, "Id", "" + other.id).get();
		replies("PayOrderActivity", 1);
		type(c, R.id.activityCommentOrder_CommentInfo, "好");
		click(c, R.id.activityCommentOrder_btnSubmit);
		// With no order loaded, submitting sends nothing and the screen stays open.
		assertFalse(c.isFinishing());
		assertEquals(Products.RECEIVED, other.status);
	}
}
