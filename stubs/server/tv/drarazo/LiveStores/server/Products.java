// Part of the replacement of the app's HTTP backend, for tests and local runs: products of a space
// (sizes, colours, stock, pictures), status, favourites, praises, comments, today's specials, and
// the orders the buy screen makes (status numbers as in notes/C.md §0; the order screens build on them).
package tv.drarazo.LiveStores.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Products {
    private static final String PC = "PowerClient.aspx", LI = "LiveInterface.aspx", PR = "ProductClient.aspx";
    /** Product status: on sale, off sale. */
    public static final int ON_SALE = 1, OFF_SALE = 2;
    /** Order status: new (unpaid), payment info given, payment confirmed, delivered, received, commented. */
    public static final int NEW = 0, PAY_INFO = 1, PAID = 2, DELIVERED = 3, RECEIVED = 4, DONE = 5;

    public static class Stock {
        public String color, size;
        public int inventory;

        public Stock(String color, String size, int inventory) {
            this.color = color;
            this.size = size;
            this.inventory = inventory;
        }
    }

    public static class Pic {
        public final int id;
        public final String url;

        public Pic(int id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    public static class Comment {
        public final int id, userId;
        public final String text;
        public final long time;

        Comment(int id, int userId, String text, long time) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.time = time;
        }
    }

    public static class Product {
        public final int id, spaceId;
        public String name = "", desc = "", category = "";
        public double price;
        public int freight, subject, status = ON_SALE, saleNum;
        public boolean deleted;
        public final List<Stock> stock = new ArrayList<>();
        public final List<Pic> pics = new ArrayList<>();
        public final Set<Integer> favorites = new LinkedHashSet<>(), praises = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();

        Product(int id, int spaceId) {
            this.id = id;
            this.spaceId = spaceId;
        }

        public int inventory() {
            int n = 0;
            for (Stock st : stock) n += st.inventory;
            return n;
        }

        public String pic() { return pics.isEmpty() ? "" : pics.get(0).url; }

        /** Ids the buy screen uses: the 1-based place of the size (or colour) among the distinct ones. */
        List<String> sizes() {
            List<String> l = new ArrayList<>();
            for (Stock st : stock) if (!l.contains(st.size)) l.add(st.size);
            return l;
        }

        List<String> colors() {
            List<String> l = new ArrayList<>();
            for (Stock st : stock) if (!l.contains(st.color)) l.add(st.color);
            return l;
        }
    }

    public static class Order {
        public final int id, buyer, productId, spaceId, count;
        /** The product as it was when ordered. */
        public final String productName, productPic, size, color;
        /** Unit price and freight at the time of the order. */
        public final double price;
        public final int freight;
        public final long time;
        public int status = NEW;
        public String payInfo = "", deliveryCompany = "", deliveryNumber = "", comment = "";

        Order(int id, int buyer, Product p, Stock st, int count, long time) {
            this.id = id;
            this.buyer = buyer;
            this.productId = p.id;
            this.spaceId = p.spaceId;
            this.productName = p.name;
            this.productPic = p.pic();
            this.size = st.size;
            this.color = st.color;
            this.count = count;
            this.price = p.price;
            this.freight = p.freight;
            this.time = time;
        }
    }

    private final BackendServer s;
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    private int nextProductId, nextPicId, nextCommentId, nextOrderId;

    public Products(BackendServer s) {
        this.s = s;
        s.on(PR, "GetProducts", this::getProducts);
        s.on(PR, "UpdateProductStatus", this::updateStatus);
        s.on(PR, "GetProductOne", this::getOne);
        s.on(PR, "UpdateProduct", r -> save(r, owned(r, r.intOr("productId", 0))));
        s.on(PR, "GetTodayDiscount", this::todayDiscount);
        s.on(PC, "SetProductInfo", r -> save(r, null));
        s.on(PC, "GetProductDetails", this::details);
        s.on(PC, "GetProductComments", this::comments);
        s.on(PC, "SetProductFavorite", r -> toggle(r, true));
        s.on(PC, "SetProductPraise", r -> toggle(r, false));
        s.on(PC, "GetProductSizeAndColor", this::sizeAndColor);
        s.on(PC, "SubmitOrderInfo", this::submitOrder);
        s.on(LI, "DeleteProduct", this::delete);
        s.on(LI, "UpdateTodayDiscount", this::updateTodayDiscount);
    }

    private Accounts accounts() { return s.part(Accounts.class); }

    // ---- state, for the other parts, tests and Launch ----

    /** A new product on sale in the space, with stock rows given as "colour:size:inventory," (as the add screen sends). */
    public Product addProduct(int spaceId, String name, double price, String stock) {
        synchronized (s) {
            Product p = new Product(++nextProductId, spaceId);
            p.name = name;
            p.price = price;
            setStock(p, stock);
            products.put(p.id, p);
            return p;
        }
    }

    /** The product, unless deleted; null if none. */
    public Product product(int id) {
        Product p = products.get(id);
        return p == null || p.deleted ? null : p;
    }

    /** Adds a comment of that user to the product (shown by GetProductComments, newest first). */
    public Comment addComment(int productId, int userId, String text) {
        synchronized (s) {
            Comment c = new Comment(++nextCommentId, userId, text, System.currentTimeMillis());
            products.get(productId).comments.add(0, c);
            return c;
        }
    }

    /** The space's products, not deleted; status 0 = any. */
    public List<Product> ofSpace(int spaceId, int status) {
        List<Product> l = new ArrayList<>();
        for (Product p : products.values()) {
            if (!p.deleted && p.spaceId == spaceId && (status == 0 || p.status == status)) l.add(p);
        }
        return l;
    }

    private static void setStock(Product p, String stock) {
        p.stock.clear();
        for (String row : stock.split(",")) {
            String[] f = row.split(":");
            if (f.length < 3) continue;
            try {
                p.stock.add(new Stock(f[0], f[1], Integer.parseInt(f[2].trim())));
            } catch (NumberFormatException e) {
                // skip a row whose stock is not a number
            }
        }
    }

    /** The product of the session's own space, else a failure. */
    private Product owned(Req r, int productId) {
        User u = accounts().need(r);
        Product p = product(productId);
        if (p == null || p.spaceId != u.spaceId) throw new BackendServer.Fail("02", "商品不存在");
        return p;
    }

    private static String ok(String desc) { return new Xml("Root").head("00", desc).toString(); }

    // ---- actions ----

    private String getProducts(Req r) {
        List<Product> all = ofSpace(r.intOr("spaceId", 0), r.intOr("status", 0));
        int pageNo = r.intOr("PageNo", 1), pages = BackendServer.pageCount(all.size());
        Xml x = new Xml("Root");
        for (Product p : BackendServer.page(all, pageNo)) {
            x.open("DataInfo").tag("productId", p.id).tag("productName", p.name).tag("productDesc", p.desc)
                .tag("productPrice", p.price).tag("productInventory", p.inventory()).tag("productSaleNum", p.saleNum)
                .tag("productPic", p.pic()).tag("productSubject", p.subject).tag("spaceId", p.spaceId)
                .tag("status", p.status).tag("currentPage", pageNo).tag("pageCount", pages).close();
        }
        return x.toString();
    }

    /** productIds: a comma list; status ONSALE or OFFSALE. */
    private String updateStatus(Req r) {
        String st = r.get("status", "");
        if (!st.equalsIgnoreCase("ONSALE") && !st.equalsIgnoreCase("OFFSALE")) return new Xml("Root").head("01", "参数错误").toString();
        for (String id : r.get("productIds", "").split(",")) {
            owned(r, parse(id)).status = st.equalsIgnoreCase("ONSALE") ? ON_SALE : OFF_SALE;
        }
        return ok(st.equalsIgnoreCase("ONSALE") ? "上架成功" : "下架成功");
    }

    private String delete(Req r) {
        for (String id : r.get("productIds", "").split(",")) owned(r, parse(id)).deleted = true;
        return ok("删除成功");
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String getOne(Req r) {
        Product p = product(r.intOr("productId", 0));
        if (p == null) return new Xml("Root").head("02", "商品不存在").toString();
        Xml x = new Xml("Root").head("00", "成功").open("DataInfo").tag("productId", p.id).tag("productName", p.name)
            .tag("productDesc", p.desc).tag("productCategoryDesc", p.category).tag("productFreight", p.freight)
            .tag("productPrice", p.price).tag("productInventory", p.inventory()).tag("productSaleNum", p.saleNum)
            .tag("productPic", p.pic()).tag("productSubject", p.subject).tag("spaceId", p.spaceId).tag("status", p.status);
        for (Stock st : p.stock) {
            x.open("CSInfo").tag("productId", p.id).tag("color", st.color).tag("size", st.size).tag("inventory", st.inventory).close();
        }
        for (Pic pic : p.pics) x.open("PicInfo").tag("picId", pic.id).tag("picFullUrl", pic.url).close();
        return x.toString();
    }

    /** SetProductInfo (p null: a new product in the session's space) and UpdateProduct; every uploaded file is a picture. */
    private String save(Req r, Product p) {
        User u = accounts().need(r);
        String name = r.get("productName", "").trim();
        double price;
        try {
            price = Double.parseDouble(r.get("productPrice", "").trim());
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (name.isEmpty() || price < 0) return new Xml("Root").head("01", "商品名称或价格不正确").toString();
        if (p == null) p = addProduct(u.spaceId, name, price, "");
        p.name = name;
        p.price = price;
        p.desc = r.get("productDesc", p.desc);
        p.category = r.get("productCategoryDesc", p.category);
        p.freight = r.intOr("productFreight", p.freight);
        p.subject = r.intOr("productSubject", p.subject);
        if (r.get("productSizeInfo") != null) setStock(p, r.get("productSizeInfo"));
        for (String id : r.get("picIdStr", "").split(",")) p.pics.removeIf(pic -> pic.id == parse(id));
        for (File f : r.files()) p.pics.add(new Pic(++nextPicId, s.fileUrl(f)));
        return ok("保存成功");
    }

    private String details(Req r) {
        User me = accounts().session(r);
        Product p = product(r.intOr("productId", 0));
        if (p == null) return new Xml("Root").head("02", "商品不存在").toString();
        Space sp = s.part(Lives.class).space(p.spaceId);
        User owner = accounts().user(sp.owner);
        Xml x = new Xml("Root").head("00", "成功").open("DataInfo").tag("ProductId", p.id).tag("ProductName", p.name)
            .tag("ProductPrice", p.price).tag("ProductDesc", p.desc).tag("ProductPic", p.pic()).tag("SpaceId", sp.id)
            .tag("SpaceName", sp.name).tag("SpaceHeadPic", sp.head.isEmpty() ? owner.headPic : sp.head)
            .tag("IsPraise", me != null && p.praises.contains(me.id)).tag("IsFavorite", me != null && p.favorites.contains(me.id))
            .open("Products");
        for (Product o : ofSpace(p.spaceId, ON_SALE)) {
            x.open("Product").tag("sproductId", o.id).tag("sproductName", o.name).tag("sproductPic", o.pic())
                .tag("sproductPrice", o.price).close();
        }
        return x.toString();
    }

    private String comments(Req r) {
        Product p = product(r.intOr("productId", 0));
        Xml x = new Xml("Root");
        if (p == null) return x.head("02", "商品不存在").toString();
        for (Comment c : p.comments) {
            User u = accounts().user(c.userId);
            x.open("DataInfo").tag("CommentId", c.id).tag("CommentDesc", c.text).tag("CommentTime", Lives.time(c.time))
                .tag("UserName", u.name).tag("UserHead", u.headPic).close();
        }
        return x.toString();
    }

    /** Favourite or praise, as a switch: on → "收藏成功" / "赞成功". */
    private String toggle(Req r, boolean favorite) {
        User me = accounts().need(r);
        Product p = product(r.intOr("productId", 0));
        if (p == null) return new Xml("Root").head("02", "商品不存在").toString();
        Set<Integer> set = favorite ? p.favorites : p.praises;
        boolean on = set.add(me.id) || !set.remove(me.id);
        return ok(favorite ? (on ? "收藏成功" : "取消收藏成功") : (on ? "赞成功" : "取消赞成功"));
    }

    /** The sizes with stock, their colours, and the stock rows; nothing in stock → no DataInfo. */
    private String sizeAndColor(Req r) {
        accounts().need(r);
        Product p = product(r.intOr("productId", 0));
        if (p == null || p.status != ON_SALE) return new Xml("Root").head("02", "商品已下架").toString();
        if (p.inventory() <= 0) return new Xml("Root").head("03", "库存不足").toString();
        List<String> sizes = p.sizes(), colors = p.colors();
        Xml x = new Xml("Root").head("00", "成功").open("DataInfo").tag("ProductId", p.id).tag("ProductName", p.name)
            .tag("ProductPrice", p.price).tag("ProductDesc", p.desc).tag("ProductPic", p.pic()).open("ProductSizes");
        Set<String> inStock = new LinkedHashSet<>();
        for (Stock st : p.stock) if (st.inventory > 0) inStock.add(st.size);
        for (String size : inStock) {
            x.open("ProductSize").tag("sProductId", p.id).tag("SizeId", sizes.indexOf(size) + 1).tag("SizeDesc", size).close();
        }
        x.close().open("ProductColors");
        for (int i = 0; i < colors.size(); i++) {
            x.open("ProductColor").tag("cProductId", p.id).tag("ColorId", i + 1).tag("ColorDesc", colors.get(i)).close();
        }
        x.close().open("ProductInventorys");
        for (Stock st : p.stock) {
            if (st.inventory <= 0) continue;
            x.open("ProductInventory").tag("iProductId", p.id).tag("iColorId", colors.indexOf(st.color) + 1)
                .tag("iSizeId", sizes.indexOf(st.size) + 1).tag("Inventory", st.inventory).close();
        }
        return x.toString();
    }

    private String submitOrder(Req r) {
        User me = accounts().need(r);
        Product p = product(r.intOr("productId", 0));
        if (p == null || p.status != ON_SALE) return new Xml("Root").head("02", "商品已下架").toString();
        int size = r.intOr("sizeId", 0), color = r.intOr("colorId", 0), n = r.intOr("number", 0);
        List<String> sizes = p.sizes(), colors = p.colors();
        Stock row = null;
        for (Stock st : p.stock) {
            if (sizes.indexOf(st.size) + 1 == size && colors.indexOf(st.color) + 1 == color) row = st;
        }
        if (row == null || n <= 0) return new Xml("Root").head("01", "参数错误").toString();
        if (n > row.inventory) return new Xml("Root").head("03", "库存不足").toString();
        row.inventory -= n;
        p.saleNum += n;
        Order o = new Order(++nextOrderId, me.id, p, row, n, System.currentTimeMillis());
        orders.put(o.id, o);
        return new Xml("Root").head("00", "提交成功").open("DataInfo").tag("OrderId", o.id).toString();
    }

    /** Today's specials of the space: its products on sale with subject 1. */
    private String todayDiscount(Req r) {
        Xml x = new Xml("Root");
        for (Product p : ofSpace(r.intOr("spaceId", 0), ON_SALE)) {
            if (p.subject != 1) continue;
            x.open("DataInfo").tag("Product_Id", p.id).tag("Product_Name", p.name).tag("Product_Desc", p.desc)
                .tag("Product_Price", p.price).tag("Inventory", p.inventory()).tag("productPic", p.pic())
                .tag("Space_Id", p.spaceId).close();
        }
        return x.toString();
    }

    /** Makes exactly the listed products (at most 3) of the session's own space today's specials. */
    private String updateTodayDiscount(Req r) {
        User u = accounts().need(r);
        if (r.intOr("spaceId", u.spaceId) != u.spaceId) return new Xml("Root").head("02", "无权操作").toString();
        List<Integer> ids = new ArrayList<>();
        for (String id : r.get("productIds", "").split(",")) if (parse(id) > 0) ids.add(parse(id));
        if (ids.size() > 3) return new Xml("Root").head("01", "今日特价最多设置3个产品").toString();
        for (Product p : ofSpace(u.spaceId, 0)) p.subject = ids.contains(p.id) ? 1 : 0;
        return ok("保存成功");
    }
}
