/*
 * Drives the cart and order screens under Robolectric. Each test logs in and fills the member's
 * cart through shop.answer calls, then opens a screen, taps its views and checks the rows, toasts,
 * dialogs and started intents. Loads and updates run in the background, so every check of loaded
 * content goes through waitFor. slowCart takes over the AsyncTask executor so the test decides
 * when each queued request runs. The private helpers turn a list row, the total label and the
 * service's cart reply into strings that one assertEquals or regex can compare.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The cart (job 1) and buying a product at once (job 2). */
public class CartTest extends AppTest {
	/** Cart: lines, checks and total, 删除 and 结算; the member starts with 1001 ×2, 1002 ×1, 1003 ×1. */
	@Test
	public void shoppingCart() {
		loggedIn();
		// Adding 1001 twice gives its line a count of 2, which is why the first row later reads 2
		// and ￥75.00 (2 × 37.50).
		for (String id : new String[] { "1001", "1001", "1002", "1003" }) {
			shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", id, "buyCount", "1"));
		}
		WdypkActivity wd = Robolectric.buildActivity(WdypkActivity.class).setup().get();
		// The cart is reached through the member page header rather than built directly, so that
		// click path is covered too.
		wd.findViewById(R.id.header2_shoppingCart).performClick();
		ShoppingCartActivity cart = next(wd, ShoppingCartActivity.class);
		ListView lv = cart.findViewById(R.id.shoppingCart_listView);
		// Three distinct products give three rows, because the two adds of 1001 share one line.
		waitFor(() -> lv.getChildCount() == 3);
		// Row strings read name, member price, market price, count, subtotal.
		assertEquals("固特机油滤清器 雪佛兰三厢轿车 ￥37.50 ￥48.75 2 ￥75.00", row(lv, 0));
		waitFor(() -> ((BitmapDrawable) ((ImageView) lv.getChildAt(0).findViewById(R.id.item_shoppingCart_img))
				.getDrawable()).getBitmap() != null); // the image comes on a thread of its own

		// With nothing checked, both 删除 and 结算 only toast and neither opens a dialog nor a screen.
		cart.findViewById(R.id.shoppingcart_delete).performClick();
		assertEquals("请选择要删除的商品！", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.shoppingcart_img_jiesuan).performClick();
		assertEquals("请选择要结算的商品！", ShadowToast.getTextOfLatestToast());
		// Checking the third row (1003) and deleting it shows a dialog while the request runs. The
		// wait below needs both the success toast and the drop to two rows, and the dialog must be
		// gone afterwards.
		lv.getChildAt(2).findViewById(R.id.item_shoppingCart_check).performClick();
		cart.findViewById(R.id.shoppingcart_delete).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the delete, row 1 is 1002 with one unit at ￥42.00.
		assertEquals("德力机油滤清器 福特两厢轿车 ￥42.00 ￥54.60 1 ￥42.00", row(lv, 1));

		// Only row 0 is checked, so the total equals its subtotal of ￥75.00.
		lv.getChildAt(0).findViewById(R.id.item_shoppingCart_check).performClick();
		assertEquals("￥75.00", total(cart));
		lv.getChildAt(1).findViewById(R.id.item_button_plus).performClick(); // unchecked line: total stays
		assertEquals("￥75.00", total(cart));
		// Plus on the checked row raises its count to 3, so subtotal and total both become 3 ×
		// 37.50 = ￥112.50.
		lv.getChildAt(0).findViewById(R.id.item_button_plus).performClick();
		assertEquals("3 ￥112.50 ￥112.50", text(lv.getChildAt(0), R.id.item_shoppingcart_Num) + " "
				+ text(lv.getChildAt(0), R.id.item_shoppingCart_subTotalPrice) + " " + total(cart));
		// Minus brings the count back to 2 and the total to ￥75.00.
		lv.getChildAt(0).findViewById(R.id.item_button_minus).performClick();
		assertEquals("￥75.00", total(cart));
		// Select all adds row 1, which the earlier plus left at 2 units: 75.00 + 2 × 42.00 =
		// ￥159.00.
		cart.findViewById(R.id.shoppingCart_Checkbox_select_all).performClick();
		assertEquals("￥159.00", total(cart));
		cart.findViewById(R.id.shoppingcart_img_jiesuan).performClick();
		// 结算 with both rows checked starts OrderConfirmActivity with the product ids, each
		// followed by a comma.
		Intent confirm = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("1001,1002,", confirm.getStringExtra("allProductId"));
		// The counts changed by plus and minus must also reach the service: 1001 at 2 and 1002 at
		// 2. The check is polled because the updates are sent in the background.
		waitFor(() -> cart("\"ProductID\":\"1001\",.*\"BuyCount\":2,.*\"ProductID\":\"1002\",.*\"BuyCount\":2,.*"));
	}

	/** On a slow network: 删除 and 结算 before the cart has come, then a 删除 whose rows go before the cart comes again. */
	@Test
	public void slowCart() {
		loggedIn().setShoppingCartCount(2);
		shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", "1001", "buyCount", "1"));
		shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", "1002", "buyCount", "1"));
		// sent keeps the queued tasks in the order they were started, and each
		// sent.remove(0).run() below releases the oldest one.
		List<Runnable> sent = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(sent::add); // requests wait until the test lets them go
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView lv = cart.findViewById(R.id.shoppingCart_listView);
		// Before the first cart load is released, both buttons answer with the loading toast
		// instead of acting on an empty list.
		for (int id : new int[] { R.id.shoppingcart_delete, R.id.shoppingcart_img_jiesuan }) {
			cart.findViewById(id).performClick();
			assertEquals("正在加载，如长时间未响应，请检查网络", ShadowToast.getTextOfLatestToast());
		}
		// The first queued task is the cart load, and running it fills two rows.
		sent.remove(0).run();
		waitFor(() -> lv.getChildCount() == 2);
		lv.getChildAt(0).findViewById(R.id.item_shoppingCart_check).performClick();
		// The delete queues its request, released next, and a further task that reloads the cart,
		// held back until after the check below.
		cart.findViewById(R.id.shoppingcart_delete).performClick();
		sent.remove(0).run();
		// The delete has succeeded and the list is empty while the reload is still held.
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildCount() == 0);
		// Releasing the held reload brings back only 1002.
		sent.remove(0).run();
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("德力机油滤清器 福特两厢轿车 ￥42.00 ￥54.60 1 ￥42.00", row(lv, 0));
	}

	/** 立即结算 on the product page adds the product and confirms just that one (1001 is in the cart already). */
	@Test
	public void buyNow() {
		loggedIn();
		// 1001 is put in the cart first so the confirm screen can be shown to list only the
		// product bought now.
		shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", "1001", "buyCount", "1"));
		ProductViewActivity pv = Robolectric
				.buildActivity(ProductViewActivity.class, new Intent().putExtra("ID", "1003")).setup().get();
		// The name text fills only once product 1003 has loaded, so 立即结算 is pressed after that.
		waitFor(() -> text(pv.getWindow().getDecorView(), R.id.productView_textView_productName).length() > 0);
		pv.findViewById(R.id.productView_btn_ljjs).performClick();
		// The confirm screen starts only after the background add, so the test waits for the
		// started intent before next reads it.
		waitFor(() -> shadowOf(pv).peekNextStartedActivity() != null);
		OrderConfirmActivity oc = next(pv, OrderConfirmActivity.class);
		ListView lv = oc.findViewById(R.id.orderConfirm_listView);
		waitFor(() -> lv.getChildCount() == 1);
		View r = lv.getChildAt(0);
		// One unit of 1003 gives a subtotal and a total of ￥47.50.
		assertEquals("恒通机油滤清器 尼桑通用 ￥47.50 ×1 小计：￥47.50 ￥47.50", text(r, R.id.item_OrderConfirm_ProductName) + " "
				+ text(r, R.id.item_OrderConfirm_Price) + " " + text(r, R.id.item_OrderConfirm_Count) + " "
				+ text(r, R.id.item_OrderConfirm_subTotalPrice) + " "
				+ text(oc.getWindow().getDecorView(), R.id.orderConfirm_textView_totalPrice));
		// The product bought now was also added to the service's cart with a count of 1.
		assertTrue(cart(".*\"ProductID\":\"1003\",.*\"BuyCount\":1,.*"));
	}

	/**
	 * Matches regex against the service's current cart reply. The (?s).* prefix lets the pattern
	 * start anywhere and span line breaks, but matches still needs the whole reply covered, so
	 * callers end their patterns in .*.
	 */
	private boolean cart(String regex) {
		return shop.answer("GetShoppingCart", Map.of("userName", "zhangsan")).matches("(?s).*" + regex);
	}

	/**
	 * Joins the five texts of row i with spaces in screen order, so one string compare checks a
	 * whole row. i counts the visible children of lv, not adapter positions.
	 */
	private static String row(ListView lv, int i) {
		View r = lv.getChildAt(i);
		return text(r, R.id.item_shoppingCart_ProductName) + " " + text(r, R.id.item_shoppingCart_MemberPrice) + " "
				+ text(r, R.id.item_shoppingCart_MarketPrice) + " " + text(r, R.id.item_shoppingcart_Num) + " "
				+ text(r, R.id.item_shoppingCart_subTotalPrice);
	}

	/**
	 * Reads the cart's total label through the activity's window.
	 */
	private static String total(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.shoppingCart_textView_TotalPrice);
	}
}
