// Part of the replacement of the app's HTTP backend, for tests and local runs: what follows an order of
// the products part (the buyer's and the shop's lists, payment info, payment confirmed, delivery,
// receipt, comment) and wallet top-ups.
package tv.drarazo.LiveStores.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.drarazo.LiveStores.server.Products.Order;

public class Orders {
    private static final String PC = "PowerClient.aspx";
    /** Status texts by code (Products.NEW … Products.DONE). */
    public static final String[] STATUS = {"待付款", "已付款", "待发货", "已发货", "已收货", "已评价"};

    private final BackendServer s;
    /** Top-ups waiting for the payment service's notice: trade number → {user id, amount}. */
    private final Map<String, double[]> topUps = new LinkedHashMap<>();
    private int nextTopUp;

    public Orders(BackendServer s) {
        this.s = s;
        s.on(PC, "GetAllOrderList", r -> list(r, false));
        s.on(PC, "GetSpaceOrderList", r -> list(r, true));
        s.on(PC, "GetPayOrderInfo", this::payOrderInfo);
        s.on(PC, "SubmitPayInfo", this::submitPayInfo);
        s.on(PC, "SetOrderReceivePay", r -> step(r, false, Products.PAY_INFO, "已确认收款"));
        s.on(PC, "SetOrderDelivery", this::delivery);
        s.on(PC, "SubmitReceiveInfo", r -> step(r, true, Products.DELIVERED, "已确认收货"));
        s.on(PC, "SubmitCommentInfo", this::comment);
        s.on(PC, "AddAmountPay", this::addAmountPay);
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    private Map<Integer, Order> orders() { return s.part(Products.class).orders; }

    // ---- state, for the other parts, tests and Launch ----

    /** Trade numbers of the top-ups not paid yet. */
    public List<String> pendingTopUps() { return new ArrayList<>(topUps.keySet()); }

    // ---- actions ----

    private Xml item(Xml x, Order o) {
        User buyer = accounts().user(o.buyer);
        Space sp = s.part(Lives.class).space(o.spaceId);
        String number = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(o.time)) + String.format("%06d", o.id);
        return x.open("DataInfo").tag("OrderId", o.id).tag("OrderNumber", number).tag("OrderTime", Lives.time(o.time))
            .tag("Statue", o.status).tag("StatueDesc", STATUS[o.status]).tag("TransportCompany", o.deliveryCompany)
            .tag("TransportNumber", o.deliveryNumber).tag("SpaceId", o.spaceId).tag("SpaceName", sp.name)
            .tag("SpaceHead", sp.head).tag("SpacePayType", sp.payType).tag("UserId", buyer.id).tag("UserName", buyer.name)
            .tag("UserHead", buyer.headPic).tag("UserAddress", buyer.address).tag("ProductId", o.productId)
            .tag("ProductPic", o.productPic).tag("ProductName", o.productName).tag("ProductPrice", o.price)
            .tag("ProductQuantity", o.count).close();
    }

    /** The buyer's orders, or those of the caller's shop space; newest first. */
    private String list(Req r, boolean shop) {
        User me = accounts().need(r);
        Xml x = new Xml("Root").head("00", "成功");
        List<Order> all = new ArrayList<>(orders().values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            if (shop ? o.spaceId == me.spaceId : o.buyer == me.id) item(x, o);
        }
        return x.toString();
    }

    /** The order of the request, seen by its buyer (buyer=true), its seller (false) or either (null). */
    private Order mine(Req r, User me, Boolean buyer) {
        Order o = orders().get(r.intOr("orderId", 0));
        boolean isBuyer = o != null && o.buyer == me.id, isSeller = o != null && o.spaceId == me.spaceId;
        if (buyer == null ? !(isBuyer || isSeller) : !(buyer ? isBuyer : isSeller)) throw new BackendServer.Fail("02", "订单不存在");
        return o;
    }

    /** Moves the order one step on, only from the status before it. */
    private String advance(Order o, int from, String ok) {
        if (o.status != from) return new Xml("Root").head("03", "订单状态为" + STATUS[o.status] + ",不能操作").toString();
        o.status = from + 1;
        return new Xml("Root").head("00", ok).toString();
    }

    private String step(Req r, boolean buyer, int from, String ok) {
        return advance(mine(r, accounts().need(r), buyer), from, ok);
    }

    private String payOrderInfo(Req r) {
        return item(new Xml("Root").head("00", "成功"), mine(r, accounts().need(r), null)).toString();
    }

    private String submitPayInfo(Req r) {
        Order o = mine(r, accounts().need(r), true);
        String info = r.get("payInfo", "").trim();
        if (info.isEmpty()) return new Xml("Root").head("01", "请填写付款信息").toString();
        String reply = advance(o, Products.NEW, "提交成功");
        if (o.status == Products.PAY_INFO) o.payInfo = info;
        return reply;
    }

    private String delivery(Req r) {
        Order o = mine(r, accounts().need(r), false);
        String company = r.get("company", "").trim(), number = r.get("number", "").trim();
        if (company.isEmpty() || number.isEmpty()) return new Xml("Root").head("01", "请填写快递公司和单号").toString();
        String reply = advance(o, Products.PAID, "提交成功");
        if (o.status == Products.DELIVERED) {
            o.deliveryCompany = company;
            o.deliveryNumber = number;
        }
        return reply;
    }

    /** A comment on a product the caller has received (shown by GetProductComments): the oldest received order of it becomes commented. */
    private String comment(Req r) {
        User me = accounts().need(r);
        int productId = r.intOr("productId", 0);
        String desc = r.get("commentDesc", "").trim();
        if (desc.isEmpty()) return new Xml("Root").head("01", "请填写评论信息").toString();
        for (Order o : orders().values()) {
            if (o.buyer == me.id && o.productId == productId && o.status == Products.RECEIVED) {
                o.status = Products.DONE;
                o.comment = desc;
                s.part(Products.class).addComment(productId, me.id, desc);
                return new Xml("Root").head("00", "提交成功").toString();
            }
        }
        return new Xml("Root").head("03", "没有待评价的订单").toString();
    }

    /** A top-up waiting for payment: type 1 an Alipay order string, type 2 the WeChat pay request as JSON. */
    private String addAmountPay(Req r) {
        User me = accounts().need(r);
        double amount;
        try {
            amount = Double.parseDouble(r.get("amount", "").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        int type = r.intOr("type", 0);
        if (amount <= 0 || (type != 1 && type != 2)) return new Xml("Root").head("01", "参数错误").toString();
        String trade = "R" + (++nextTopUp) + "U" + me.id, fee = String.format(Locale.ROOT, "%.2f", amount);
        topUps.put(trade, new double[] {me.id, amount});
        r.contentType = "text/plain; charset=utf-8";
        if (type == 1) return "out_trade_no=\"" + trade + "\"&subject=\"充值\"&total_fee=\"" + fee + "\"";
        long ts = System.currentTimeMillis() / 1000;
        String sign = Integer.toHexString((trade + fee + ts).hashCode());
        return "{\"appid\":\"YOUR_WECHAT_APP_ID\",\"partnerid\":\"LiveStores\",\"prepayid\":\"" + trade + "\",\"noncestr\":\""
            + Long.toHexString(ts * 31 + nextTopUp) + "\",\"timestamp\":\"" + ts + "\",\"package\":\"Sign=WXPay\",\"sign\":\"" + sign + "\"}";
    }
}
