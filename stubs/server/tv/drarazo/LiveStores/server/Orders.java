// Part of the replacement of the app's HTTP backend, for tests and local runs: orders (the buyer's and
// the shop's lists, payment info, payment confirmed, delivery, receipt, comment) and wallet top-ups.
package tv.drarazo.LiveStores.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Orders {
    private static final String PC = "PowerClient.aspx";
    /** Status texts by code: 0 new, 1 payment info given, 2 payment confirmed, 3 delivered, 4 received, 5 commented. */
    public static final String[] STATUS = {"待付款", "已付款", "待发货", "已发货", "已收货", "已评价"};

    /** One order: the product as it was when ordered. To be joined with the products part's Order. */
    public static class Order {
        public final int id, buyer, spaceId, productId, quantity;
        public final String number, time, productName, productPic;
        public final double price;
        public int status;
        public String payInfo = "", company = "", transportNumber = "";

        Order(int id, int buyer, int spaceId, int productId, String productName, String productPic, double price, int quantity) {
            this.id = id;
            this.buyer = buyer;
            this.spaceId = spaceId;
            this.productId = productId;
            this.productName = productName;
            this.productPic = productPic;
            this.price = price;
            this.quantity = quantity;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
            this.number = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%06d", id);
        }
    }

    /** A product comment made by a buyer after receipt. To be joined with the products part's comments. */
    public static class Comment {
        public final int id, productId, userId;
        public final String desc, time;

        Comment(int id, int productId, int userId, String desc) {
            this.id = id;
            this.productId = productId;
            this.userId = userId;
            this.desc = desc;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        }
    }

    private final BackendServer s;
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /** Top-ups waiting for the payment service's notice: trade number → {user id, amount}. */
    private final Map<String, double[]> topUps = new LinkedHashMap<>();
    private int nextOrderId, nextCommentId, nextTopUp;

    public Orders(BackendServer s) {
        this.s = s;
        s.on(PC, "GetAllOrderList", r -> list(r, false));
        s.on(PC, "GetSpaceOrderList", r -> list(r, true));
        s.on(PC, "GetPayOrderInfo", this::payOrderInfo);
        s.on(PC, "SubmitPayInfo", this::submitPayInfo);
        s.on(PC, "SetOrderReceivePay", r -> step(r, false, 1, "已确认收款"));
        s.on(PC, "SetOrderDelivery", this::delivery);
        s.on(PC, "SubmitReceiveInfo", r -> step(r, true, 3, "已确认收货"));
        s.on(PC, "SubmitCommentInfo", this::comment);
        s.on(PC, "AddAmountPay", this::addAmountPay);
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    // ---- state, for the other parts, tests and Launch ----

    /** A new order (status 0) of a buyer for a product of the shop space spaceId. */
    public Order add(int buyer, int spaceId, int productId, String productName, String productPic, double price, int quantity) {
        synchronized (s) {
            Order o = new Order(++nextOrderId, buyer, spaceId, productId, productName, productPic, price, quantity);
            orders.put(o.id, o);
            return o;
        }
    }

    public Order order(int id) { return orders.get(id); }

    /** The comments on a product, oldest first. */
    public List<Comment> commentsOf(int productId) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments) if (c.productId == productId) l.add(c);
        return l;
    }

    /** The payment service's notice that a top-up was paid: credits the balance once. */
    public boolean paid(String tradeNo) {
        synchronized (s) {
            double[] t = topUps.remove(tradeNo);
            if (t == null) return false;
            accounts().user((int) t[0]).amount += t[1];
            return true;
        }
    }

    /** Trade numbers of the top-ups not paid yet. */
    public List<String> pendingTopUps() { return new ArrayList<>(topUps.keySet()); }

    // ---- actions ----

    private Xml item(Xml x, Order o) {
        User buyer = accounts().user(o.buyer);
        Space sp = s.part(Lives.class).space(o.spaceId);
        return x.open("DataInfo").tag("OrderId", o.id).tag("OrderNumber", o.number).tag("OrderTime", o.time)
            .tag("Statue", o.status).tag("StatueDesc", STATUS[o.status]).tag("TransportCompany", o.company)
            .tag("TransportNumber", o.transportNumber).tag("SpaceId", o.spaceId).tag("SpaceName", sp.name)
            .tag("SpaceHead", sp.head).tag("SpacePayType", sp.payType).tag("UserId", buyer.id).tag("UserName", buyer.name)
            .tag("UserHead", buyer.headPic).tag("UserAddress", buyer.address).tag("ProductId", o.productId)
            .tag("ProductPic", o.productPic).tag("ProductName", o.productName).tag("ProductPrice", o.price)
            .tag("ProductQuantity", o.quantity).close();
    }

    /** The buyer's orders, or those of the caller's shop space; newest first. */
    private String list(Req r, boolean shop) {
        User me = accounts().need(r);
        Xml x = new Xml("Root").head("00", "成功");
        List<Order> all = new ArrayList<>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            if (shop ? o.spaceId == me.spaceId : o.buyer == me.id) item(x, o);
        }
        return x.toString();
    }

    /** The order of the request, seen by its buyer (buyer=true), its seller (false) or either (null). */
    private Order mine(Req r, User me, Boolean buyer) {
        Order o = orders.get(r.intOr("orderId", 0));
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
        String reply = advance(o, 0, "提交成功");
        if (o.status == 1) o.payInfo = info;
        return reply;
    }

    private String delivery(Req r) {
        Order o = mine(r, accounts().need(r), false);
        String company = r.get("company", "").trim(), number = r.get("number", "").trim();
        if (company.isEmpty() || number.isEmpty()) return new Xml("Root").head("01", "请填写快递公司和单号").toString();
        String reply = advance(o, 2, "提交成功");
        if (o.status == 3) {
            o.company = company;
            o.transportNumber = number;
        }
        return reply;
    }

    /** A comment on a product the caller has received: its oldest received order of that product becomes commented. */
    private String comment(Req r) {
        User me = accounts().need(r);
        int productId = r.intOr("productId", 0);
        String desc = r.get("commentDesc", "").trim();
        if (desc.isEmpty()) return new Xml("Root").head("01", "请填写评论信息").toString();
        for (Order o : orders.values()) {
            if (o.buyer == me.id && o.productId == productId && o.status == 4) {
                o.status = 5;
                comments.add(new Comment(++nextCommentId, productId, me.id, desc));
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
