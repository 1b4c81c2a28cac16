/*
 * Drives the product screens under Robolectric against the local test server: the seller's manage
 * grid, the add and edit forms with their picture and size pickers, the size entry form, and the
 * buyer's details and buy screens. Each test seeds products through the server's Products part and
 * opens an activity. It taps views and answers started activities with receiveResult. It then
 * checks toasts, views and the server's own product, order and stock records. The before-method
 * gives every test a newly logged-in seller whose space owns the seeded products. Shared helpers
 * script the picture dialog so that the add and edit tests run the same refusal paths.
 */
package tv.drarazo.LiveStores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.drarazo.LiveStores.Entity.PictureInfo;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;
import tv.drarazo.LiveStores.Adapter.ProductManageGridAdapter;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.server.Products;
import tv.drarazo.LiveStores.server.User;

public class ProductsTest extends AppTest {
	/**
	 * Logged in anew before each test; its spaceId is where addProduct puts the seeded products.
	 */
	User seller;
	/**
	 * The server's product store; tests both read its records and change them directly, for
	 * example renaming a product before the grid reloads.
	 */
	Products products;

	@Before
	public void logInASeller() {
		products = server.part(Products.class);
		seller = login(newUser());
	}

	/**
	 * Returns the latest toast only, so a check after a step proves something only when that step
	 * shows a message different from the previous one.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Row indexes the grid's laid-out children, so after a row is removed the rows below it move
	 * up one index.
	 */
	static void clickRow(GridView grid, int row, int id) {
		grid.getChildAt(row).findViewById(id).performClick();
	}

	/** Taps the add-picture button of the add or edit screen, picks item which (0 camera, 1 gallery) and returns the intent started. */
	static Intent pick(Activity a, int which) {
		a.findViewById(R.id.activityProductAdd_btnProductImgsAdd).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks a file over the 15 MB limit from the gallery, then adds a size entry (the size screen answers 100). */
	static void pickOversizedThenAddSize(Activity a) throws Exception {
		// 16 × 1024 × 1024 = 16,777,216 bytes, above the 15 MB limit; setLength only sizes the
		// file and writes no image data, so only the size check is under test.
		File big = File.createTempFile("big", ".png");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(16L * 1024 * 1024);
		}
		shadowOf(a).receiveResult(pick(a, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		// The file must be refused with a toast starting with this text, and no picture is added.
		assertTrue(toast().startsWith("您选择的文件体积过大"));
		a.findViewById(R.id.activityProductAdd_btnProductSizeAdd).performClick();
		// The size screen's reply is faked with one entry of white size S with count 1, which the
		// edit test later finds in the inventory.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 100,
				new Intent().putExtra("Size", "S").putExtra("Color", "白").putExtra("Inventory", "1"));
	}

	/** Opens the camera and cancels it, then takes a photo that the camera app answers with an intent without a Uri. */
	static void cancelThenShootWithoutUri(Activity a) throws Exception {
		// A cancelled camera reply with null data must add nothing.
		shadowOf(a).receiveResult(pick(a, 0), Activity.RESULT_CANCELED, null);
		Intent camera = pick(a, 0);
		// The camera intent names its output file in EXTRA_OUTPUT; a 40 × 40 PNG is written there
		// first, because the reply below carries no Uri and the photo can only be found at that
		// path.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png",
				new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void manageTakesOffSaleAndDeletes() throws Exception {
		// Stock is given as colour:size:count entries, each closed by a comma; inventory() sums
		// the counts, as 5 + 3 = 8 in editLoadsAndSaves.
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:5,");
		Products.Product hat = products.addProduct(seller.spaceId, "帽子", 20, "黑:L:2,");
		// The third product starts off sale, so the on-sale grid shows two rows and the off-sale
		// tab later holds it plus the shirt.
		products.addProduct(seller.spaceId, "鞋", 50, "白:42:1,").status = Products.OFF_SALE;
		Activity a = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.product_grid);
		// Rows arrive with the server's reply, so the test polls rather than checking right after
		// setup.
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("衬衫", text(grid.getChildAt(0), R.id.tvProd_Name));
		// An on-sale row's status button reads "下架" and takes the product off sale; off-sale rows
		// read "上架".
		assertEquals("下架", text(grid.getChildAt(0), R.id.btnProd_Status));

		clickRow(grid, 0, R.id.btnProd_Status);
		// Taking the shirt off sale must both change the server record and drop its row, leaving
		// the hat as row 0.
		waitFor(() -> shirt.status == Products.OFF_SALE && grid.getChildCount() == 1);
		clickRow(grid, 0, R.id.btnProd_Delete);
		// Delete asks for confirmation first; without confirm() the hat would stay.
		confirm();
		waitFor(() -> hat.deleted && grid.getChildCount() == 0);

		a.findViewById(R.id.btnOffSale).performClick();
		// Looked up again after the tab switch; the off-sale list holds the shoe and the shirt.
		GridView offSale = a.findViewById(R.id.product_grid);
		waitFor(() -> offSale.getChildCount() == 2);
		assertEquals("上架", text(offSale.getChildAt(0), R.id.btnProd_Status));
	}

	static String name(GridView grid, int row) {
		// Builds a new row from the adapter with nothing to reuse, so the name comes from the
		// adapter's data even when the grid's children have not been laid out again.
		return text(grid.getAdapter().getView(row, null, grid), R.id.tvProd_Name);
	}

	@Test
	public void manageRowsActOnTheirOwnProduct() throws Exception {
		Products.Product[] p = new Products.Product[4];
		for (int i = 0; i < 4; i++) p[i] = products.addProduct(seller.spaceId, "品" + i, 10, "红:M:5,");
		Activity a = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.product_grid);
		waitFor(() -> grid.getChildCount() == 4);
		// two rows taken off sale before the first reply
		clickRow(grid, 0, R.id.btnProd_Status);
		clickRow(grid, 1, R.id.btnProd_Status);
		// Both taps must reach 品0 and 品1 even though the first reply shifts the rows; the grid is
		// left with 品2 and 品3.
		waitFor(() -> p[0].status == Products.OFF_SALE && p[1].status == Products.OFF_SALE && grid.getChildCount() == 2);
		assertEquals("品2", name(grid, 0));
		assertEquals("品3", name(grid, 1));
		// the second row's delete confirmed after the first delete's reply
		clickRow(grid, 0, R.id.btnProd_Delete);
		confirm();
		// This opens the delete dialog for 品3 while it is still row 1.
		clickRow(grid, 1, R.id.btnProd_Delete);
		// The first delete has removed 品2, and 品3 is now the only row while the second dialog is
		// still open.
		waitFor(() -> p[2].deleted && grid.getChildCount() == 1);
		// Confirming now must still delete 品3 even though it moved from row 1 to row 0; the
		// adapter count is checked because it has to reach zero.
		confirm();
		waitFor(() -> p[3].deleted && grid.getAdapter().getCount() == 0);

		// a row of a product without a sale status, reused for one on sale
		ProductInfo none = new ProductInfo(), onSale = new ProductInfo();
		none.setStatus("0");
		onSale.setStatus("1");
		ProductManageGridAdapter rows = new ProductManageGridAdapter(new ArrayList<ProductInfo>(Arrays.asList(none, onSale)), a);
		// Status "0" hides the status button in a newly made row.
		View row = rows.getView(0, null, grid);
		assertEquals(View.GONE, row.findViewById(R.id.btnProd_Status).getVisibility());
		// Reusing that same row for status "1" must show the button again, so the adapter has to
		// set the visibility in both cases, not only hide it.
		assertEquals(View.VISIBLE, rows.getView(1, row, grid).findViewById(R.id.btnProd_Status).getVisibility());
	}

	@Test
	public void manageEndsAPullThatFails() throws Exception {
		products.addProduct(seller.spaceId, "衬衫", 99, "红:M:5,");
		Activity a = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
		waitFor(() -> ((GridView) a.findViewById(R.id.product_grid)).getChildCount() == 1);
		try {
			// Every GetProducts request to ProductClient.aspx now throws on the server, so the
			// pull's reload fails.
			server.on("ProductClient.aspx", "GetProducts", r -> {
				throw new IllegalStateException("down");
			});
			PullToRefreshScrollView ptr = a.findViewById(R.id.pull_refresh_scrollview);
			LoginHomeTest.pullToItsEnd(ptr);
		} finally {
			// Restarting the server in finally, even when the pull fails, is how the test gets rid
			// of the throwing handler before other tests run.
			stopServer();
			startServer();
		}
	}

	@Test
	public void manageEditsAndPublishes() throws Exception {
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:5,");
		Activity a = Robolectric.buildActivity(ProductManageActivity.class).setup().get();
		waitFor(() -> ((GridView) a.findViewById(R.id.product_grid)).getChildCount() == 1);
		clickRow(a.findViewById(R.id.product_grid), 0, R.id.btnProd_Edit);
		// Idles the main looper so the click's posted work runs and the edit activity has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductEditActivity.class.getName(), edit.getComponent().getClassName());
		// The product id goes to the edit screen as the string extra "pid".
		assertEquals("" + shirt.id, edit.getStringExtra("pid"));

		// The server record is renamed directly, so only a reload after the edit screen returns
		// can show the new name.
		shirt.name = "新衬衫";
		// Returning RESULT_OK from the edit screen must make the grid load again.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
		waitFor(() -> ((GridView) a.findViewById(R.id.product_grid)).getChildCount() == 1
				&& "新衬衫".equals(text(((GridView) a.findViewById(R.id.product_grid)).getChildAt(0), R.id.tvProd_Name)));

		// The title's right button opens the add screen.
		a.findViewById(R.id.btn_title_right).performClick();
		assertEquals(ProductAddActivity.class.getName(), started(a));
	}

	@Test
	public void addSubmitsProductWithPictureAndSize() throws Exception {
		Activity a = Robolectric.buildActivity(ProductAddActivity.class, new Intent().putExtra("CODE", 1)).setup().get();
		// Idles so work posted during setup has finished before the first tap.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		// Submit checks the description first, then the pictures, so each missing field gives its
		// own toast in this order.
		assertEquals("请输入商品简介", toast());
		type(a, R.id.activityProductAdd_productDesc, "纯棉");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		assertEquals("请选择商品图片", toast());

		a.findViewById(R.id.activityProductAdd_btnProductImgsAdd).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pick).clickOnItem(1);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File png = File.createTempFile("shirt", ".png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// One picture gives three children here; in the edit tests one picture also gives three
		// and two give four, so the layout holds two children besides the pictures.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.activityProductAdd_productImgs)).getChildCount());

		a.findViewById(R.id.activityProductAdd_btnProductSizeAdd).performClick();
		Intent size = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductSizeAddActivity.class.getName(), size.getComponent().getClassName());
		// The reply carries one stock entry of 5 red M, which becomes the product's whole
		// inventory.
		shadowOf(a).receiveResult(size, 100, new Intent().putExtra("Size", "M").putExtra("Color", "红").putExtra("Inventory", "5"));
		type(a, R.id.activityProductAdd_Name, "衬衫");
		type(a, R.id.activityProductAdd_Price, "12.5");
		type(a, R.id.activityProductAdd_tag, "夏装");
		type(a, R.id.activityProductAdd_freight, "10");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		// Submitting uploads and then closes the screen, so the test waits for finishing before
		// reading the server.
		waitFor(a::isFinishing);
		assertEquals("保存成功", toast());
		// The new product must be stored on sale in the seller's space with price 12.5, inventory
		// 5 and exactly one picture.
		Products.Product p = products.ofSpace(seller.spaceId, Products.ON_SALE).get(0);
		assertEquals("衬衫", p.name);
		assertEquals(12.5, p.price, 0.001);
		assertEquals(5, p.inventory());
		assertEquals(1, p.pics.size());
	}

	@Test
	public void addQueuesOnlyRealPicturesAndShowsRefusals() throws Exception {
		Activity a = Robolectric.buildActivity(ProductAddActivity.class, new Intent().putExtra("CODE", 1)).setup().get();
		type(a, R.id.activityProductAdd_productDesc, "纯棉");
		pickOversizedThenAddSize(a);
		shadowOf(a).receiveResult(pick(a, 0), Activity.RESULT_CANCELED, null);
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		// After a refused oversized file and a cancelled camera, submitting must still report that
		// no picture was chosen.
		assertEquals("请选择商品图片", toast());

		cancelThenShootWithoutUri(a);
		// The photo from the Uri-less camera reply is the one picture kept, giving three children.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.activityProductAdd_productImgs)).getChildCount());
		type(a, R.id.activityProductAdd_Name, "衬衫");
		// A negative price passes the form's checks and is refused by the server, which gives the
		// upload failure toast below.
		type(a, R.id.activityProductAdd_Price, "-1");
		type(a, R.id.activityProductAdd_tag, "夏装");
		type(a, R.id.activityProductAdd_freight, "10.5");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		// A freight of 10.5 is refused on the form while 10 is accepted, so freight must be a
		// whole number.
		assertEquals("请输入商品运费", toast());
		type(a, R.id.activityProductAdd_freight, "10");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		waitFor(() -> "上传失败".equals(toast()));
		// The same form is sent again after the failed upload, this time with a valid price.
		type(a, R.id.activityProductAdd_Price, "12.5");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		waitFor(a::isFinishing);
		// Still one picture, so the failed attempt left no extra picture queued.
		assertEquals(1, products.ofSpace(seller.spaceId, Products.ON_SALE).get(0).pics.size());
	}

	@Test
	public void sizeAddNeedsEveryField() {
		Activity a = Robolectric.buildActivity(ProductSizeAddActivity.class).setup().get();
		type(a, R.id.activityProductSizeAdd_txtSize, "M");
		a.findViewById(R.id.activityProductSizeAdd_btnAdd).performClick();
		// Only the size is filled, so the colour is the first field reported missing.
		assertEquals("商品颜色不能为空", toast());
		type(a, R.id.activityProductSizeAdd_txtColor, "红");
		type(a, R.id.activityProductSizeAdd_txtInventory, "5");
		a.findViewById(R.id.activityProductSizeAdd_btnAdd).performClick();
		assertTrue(a.isFinishing());
		// With all three fields the screen closes and returns them as string extras; the inventory
		// stays text, "5".
		assertEquals("5", shadowOf(a).getResultIntent().getStringExtra("Inventory"));
	}

	@Test
	public void editLoadsAndSaves() throws Exception {
		// Two stock entries, red M 5 and blue L 3, give two size rows and an inventory of 8.
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:5,蓝:L:3,");
		shirt.freight = 8;
		// Subject 1 shows as the checked Switch.
		shirt.subject = 1;
		shirt.pics.add(new Products.Pic(1, "http://127.0.0.1:18080/files/none.png"));
		Activity a = open(ProductEditActivity.class, "pid", "" + shirt.id).get();
		// The fields fill in from the product reply, so the test waits for the name.
		waitFor(() -> text(a, R.id.activityProductAdd_Name).equals("衬衫"));
		assertEquals("8", text(a, R.id.activityProductAdd_freight));
		assertEquals(2, ((GridView) a.findViewById(R.id.activityProductAdd_gridSize)).getAdapter().getCount());
		assertTrue(((android.widget.Switch) a.findViewById(R.id.activityProductAdd_Subject)).isChecked());
		// The one stored picture gives three children, like one new picture in the add screen.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.activityProductAdd_productImgs)).getChildCount());

		type(a, R.id.activityProductAdd_Name, "长袖衬衫");
		type(a, R.id.activityProductAdd_productDesc, "纯棉");
		type(a, R.id.activityProductAdd_tag, "秋装");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		waitFor(a::isFinishing);
		// The edit screen's toasts start with the product name and " -".
		assertEquals("长袖衬衫 -保存成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("长袖衬衫", shirt.name);
		// The stock is sent back unchanged: still 5 + 3 = 8.
		assertEquals(8, shirt.inventory());
	}

	@Test
	public void editQueuesOnlyRealPicturesAndRefusesABadFreight() throws Exception {
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:5,");
		shirt.pics.add(new Products.Pic(1, "http://127.0.0.1:18080/files/none.png"));
		Activity a = open(ProductEditActivity.class, "pid", "" + shirt.id).get();
		waitFor(() -> text(a, R.id.activityProductAdd_Name).equals("衬衫"));
		type(a, R.id.activityProductAdd_productDesc, "纯棉");
		type(a, R.id.activityProductAdd_tag, "秋装");
		pickOversizedThenAddSize(a);
		cancelThenShootWithoutUri(a);
		// Four children: the stored picture plus the Uri-less camera photo, while the oversized
		// file and the cancelled shot added none.
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.activityProductAdd_productImgs)).getChildCount());
		type(a, R.id.activityProductAdd_freight, "8.5");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		// Freight 8.5 is refused here just as in the add screen.
		assertEquals("请输入商品运费", toast());
		type(a, R.id.activityProductAdd_freight, "8");
		type(a, R.id.activityProductAdd_Price, "-1");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		// The server refuses price -1, and the failure toast also carries the name.
		waitFor(() -> "衬衫 -上传失败".equals(toast()));
		type(a, R.id.activityProductAdd_Price, "99");
		a.findViewById(R.id.activityProductAdd_Submit).performClick();
		waitFor(a::isFinishing);
		// Two pictures are stored, the old one and the camera photo.
		assertEquals(2, shirt.pics.size());
		// 5 from the stored red M plus 1 from the white S added in pickOversizedThenAddSize.
		assertEquals(6, shirt.inventory());
	}

	@Test
	public void editWithoutPid() {
		Robolectric.buildActivity(ProductEditActivity.class).setup();
		// Without a "pid" extra the screen shows this toast as soon as it is set up.
		assertEquals("pid无效", toast());
	}

	@Test
	public void detailsShowsShopCommentsAndToggles() throws Exception {
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:5,");
		shirt.desc = "纯棉";
		products.addProduct(seller.spaceId, "帽子", 20, "黑:L:2,");
		User buyer = newUser();
		// The comment comes from a second user, who then logs in, so the viewer differs from the
		// seller.
		products.addComment(shirt.id, buyer.id, "很好");
		login(buyer);
		Activity a = open(ProductDetailsActivity.class, "Id", "" + shirt.id).get();
		// The screen fills in from server replies, so the test waits on the comment count before
		// checking the rest.
		waitFor(() -> text(a, R.id.activityProductDetails_CommentCount).equals("评价(1)"));
		assertEquals("衬衫", text(a, R.id.activityProductDetails_ProductName));
		assertEquals("￥99", text(a, R.id.activityProductDetails_ProductPrice));
		assertEquals(seller.name, text(a, R.id.activityProductDetails_SpaceName));
		// The seller's products grid lists both of the seller's products, the shirt included.
		assertEquals(2, ((GridView) a.findViewById(R.id.activityProductDetails_SellProduct)).getAdapter().getCount());

		a.findViewById(R.id.activityProductDetails_Favorites).performClick();
		a.findViewById(R.id.activityProductDetails_Praise).performClick();
		// A first tap on each button adds the buyer to that set on the server.
		waitFor(() -> shirt.favorites.contains(buyer.id) && shirt.praises.contains(buyer.id));
		a.findViewById(R.id.activityProductDetails_Favorites).performClick();
		// A second tap on favourites removes the buyer again, so the button toggles.
		waitFor(() -> shirt.favorites.isEmpty());

		a.findViewById(R.id.activityProductDetails_ProductBuy).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailsBuyActivity.class.getName(), buy.getComponent().getClassName());
		// The buy screen gets the product id as the string extra "Id".
		assertEquals("" + shirt.id, buy.getStringExtra("Id"));
	}

	@Test
	public void buyChoosesSizeColourCountAndOrders() throws Exception {
		// Red M 0, blue M 2, red L 4: sizes M and L give two radio buttons, and for M only blue
		// has stock, since red M is 0.
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:0,蓝:M:2,红:L:4,");
		login(newUser());
		Activity a = open(ProductDetailsBuyActivity.class, "Id", "" + shirt.id).get();
		RadioGroup sizes = a.findViewById(R.id.activityProductDetailsBuy_Size), colors = a.findViewById(R.id.activityProductDetailsBuy_Color);
		waitFor(() -> sizes.getChildCount() == 2);
		assertEquals("蓝", ((TextView) colors.getChildAt(0)).getText().toString());
		assertEquals(1, colors.getChildCount());
		assertEquals("数量(库存2)", text(a, R.id.activityProductDetailsBuy_Inventory));
		a.findViewById(R.id.activityProductDetailsBuy_btnSubmit).performClick();
		// No count has been chosen yet, so submitting is refused.
		assertEquals("请选择购买数量", toast());

		// Checking L, the second size, swaps the colours to red and the stock to 4.
		sizes.check(sizes.getChildAt(1).getId());
		assertEquals("红", ((TextView) colors.getChildAt(0)).getText().toString());
		assertEquals("数量(库存4)", text(a, R.id.activityProductDetailsBuy_Inventory));
		View add = a.findViewById(R.id.activityProductDetailsBuy_InventoryAdd);
		for (int i = 0; i < 6; i++) add.performClick();
		// Six taps on add stop at the stock of 4; the one tap on del below then lowers the count
		// to 3.
		assertEquals("4", text(a, R.id.activityProductDetailsBuy_Number));
		a.findViewById(R.id.activityProductDetailsBuy_InventoryDel).performClick();
		a.findViewById(R.id.activityProductDetailsBuy_btnSubmit).performClick();
		waitFor(a::isFinishing);
		Intent orders = shadowOf(a).getNextStartedActivity();
		assertEquals(UserOrderListActivity.class.getName(), orders.getComponent().getClassName());
		// The order list is opened with Id "1".
		assertEquals("1", orders.getStringExtra("Id"));
		Products.Order o = products.orders.values().stream().filter(x -> x.productId == shirt.id).findFirst().get();
		assertEquals(3, o.count);
		assertEquals("L", o.size);
		assertEquals(Products.NEW, o.status);
		// The order takes its count from the chosen stock entry: index 2 is red L, and 4 − 3 = 1.
		assertEquals(1, shirt.stock.get(2).inventory);
	}

	@Test
	public void buyOfAProductWithoutSizesOrColoursStaysOpen() {
		// Id 99999 matches no product, so the test feeds the colour-and-size callback its replies
		// directly.
		ProductDetailsBuyActivity a = open(ProductDetailsBuyActivity.class, "Id", "99999").get();
		// A reply with only a name must still fill in the name even though it has no size or stock
		// lists.
		a.GetProductColorAndSizeCallback.onSuccess(200, null, "<Root><DataInfo><ProductName>衬衫</ProductName></DataInfo></Root>");
		assertEquals("衬衫", text(a, R.id.activityProductDetailsBuy_Name));
		a.GetProductColorAndSizeCallback.onSuccess(200, null, "<Root><DataInfo><ProductSizes><ProductSize><SizeId>1</SizeId>"
				+ "<SizeDesc>M</SizeDesc></ProductSize></ProductSizes><ProductInventorys></ProductInventorys></DataInfo></Root>");
		// One size with an empty inventory list gives no colour buttons.
		assertEquals(0, ((RadioGroup) a.findViewById(R.id.activityProductDetailsBuy_Color)).getChildCount());
		View add = a.findViewById(R.id.activityProductDetailsBuy_InventoryAdd);
		add.performClick();
		add.performClick();
		// With no stock, two taps on add leave the count at 1.
		assertEquals("1", text(a, R.id.activityProductDetailsBuy_Number));
	}

	@Test
	public void buyBackCloses() {
		Products.Product shirt = products.addProduct(seller.spaceId, "衬衫", 99, "红:M:1,");
		Activity a = open(ProductDetailsBuyActivity.class, "Id", "" + shirt.id).get();
		a.findViewById(R.id.activityProductDetailsBuy_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void detailsOfUnknownProductClosesDialog() throws Exception {
		open(ProductDetailsActivity.class, "Id", "99999");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog);
		// The progress dialog shown for an unknown product must close again.
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void pictureReplyKeepsIdAndUrlApart() {
		// The parser must put picId and picFullUrl into their own fields of each PictureInfo.
		ArrayList<PictureInfo> pics = SpaceProductHandler.getProductAllPic(
				"<Root><PicInfo><picId>5</picId><picFullUrl>http://127.0.0.1/p.jpg</picFullUrl></PicInfo></Root>");
		assertEquals("5", pics.get(0).getPicId());
		assertEquals("http://127.0.0.1/p.jpg", pics.get(0).getPicFullUrl());
	}
}
