/*
 * Tests placing an order from the confirmation screen, and reading orders back through the list
 * and detail screens, as the logged-in member. Screens started for a result are driven by hand.
 * next finds the child, the test acts on it, then returnTo passes the child's result code and
 * intent to the parent. The shop is seeded through shop.answer and read the same way to check what
 * the app sent. noReceiverLeftBehind holds requests in a list so screens can close while a reply
 * is still pending.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Placing an order (job 3) and the order lists with their details (job 4). On a phone's height: with
 * Robolectric's text metrics the default 470 px leave the order detail's list no room.
 */
@Config(qualifiers = "h800dp")
public class OrderTest extends AppTest {
	/** 结算 of 1001 ×2 and 1002 ×1 (1003 stays in the cart): an address from the list, then one added on the spot. */
	@Test
	public void confirmAndPlace() {
		// The four adds give 1001 ×2, 1002 ×1 and 1003 ×1. Only 1001 and 1002 go to the
		// confirmation, through the comma-ended allProductId extra.
		loggedIn();
		for (String id : new String[] { "1001", "1001", "1002", "1003" }) {
			shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", id, "buyCount", "1"));
		}
		OrderConfirmActivity oc = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("allProductId", "1001,1002,")).setup().get();
		ListView lv = oc.findViewById(R.id.orderConfirm_listView);
		waitFor(() -> lv.getChildCount() == 2);
		// 117.00 is 2 × 37.50 for 1001 plus 42.00 for 1002.
		assertEquals("￥117.00", text(oc, R.id.orderConfirm_textView_totalPrice));
		oc.findViewById(R.id.orderConfirm_ll_ljjs).performClick();
		assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());

		selectAddress(oc);
		assertEquals("张三 13800000000 中山路100号", address(oc));

		oc.findViewById(R.id.orderConfirm_addNewAddress).performClick();
		AddressManagementActivity add = next(oc, AddressManagementActivity.class);
		add.findViewById(R.id.addressM_btn_sfzxs).performClick();
		// The city picker itself is never run. Its result is fed into the address screen with
		// request code 1, as if the picker had returned the region.
		assertEquals(SelectCityActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		shadowOf(add).receiveResult(new Intent(add, SelectCityActivity.class), 1,
				new Intent().putExtra("cityName", "江苏省 南京市 鼓楼区").putExtra("reagionId", "320106"));
		((TextView) add.findViewById(R.id.addressM_editText_shrxm)).setText("李四");
		((TextView) add.findViewById(R.id.addressM_editText_xxdz)).setText("北京西路1号");
		((TextView) add.findViewById(R.id.addressM_editText_sj)).setText("13900000000");
		add.findViewById(R.id.addressM_btn_bcdz).performClick();
		// On this path, saving finishes the address screen, and its result carries the new address
		// back to the confirmation.
		waitFor(add::isFinishing);
		returnTo(oc, add);
		assertEquals("李四 13900000000 北京西路1号", address(oc));

		// Placing the order finishes the confirmation and opens the detail of the new order.
		oc.findViewById(R.id.orderConfirm_ll_ljjs).performClick();
		waitFor(oc::isFinishing);
		assertEquals("订单提交成功！", ShadowToast.getTextOfLatestToast());
		OrderDetailActivity od = next(oc, OrderDetailActivity.class);
		ListView dl = od.findViewById(R.id.orderDetail_listView);
		waitFor(() -> dl.getChildCount() == 2);
		assertEquals("订单状态：待付款 支付状态：未付款 配送状态：未发货 收货人：李四 收货地址：江苏省 南京市 鼓楼区 北京西路1号 订单金额：￥117.00",
				text(od, R.id.orderDetail_OrderStatus) + " " + text(od, R.id.orderDetail_PayStatus) + " "
						+ text(od, R.id.orderDetail_ShipStatus) + " " + text(od, R.id.orderDetail_Consignee) + " "
						+ text(od, R.id.orderDetail_ConsigneeAddressDetail) + " " + text(od, R.id.orderDetail_MoneyOfOrder));
		// Only the ordered products leave the cart, so a single line for 1003 must remain.
		assertTrue(shop.answer("GetShoppingCart", Map.of("userName", "zhangsan"))
				.matches("\\{\"Count\":1,.*\"ProductID\":\"1003\".*"));
	}

	/** The confirmation keeps its own lines after its cart icon's cart screen has loaded the same cart. */
	@Test
	public void confirmAfterCartIcon() {
		loggedIn();
		shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", "1001", "buyCount", "1"));
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView cl = cart.findViewById(R.id.shoppingCart_listView);
		waitFor(() -> cl.getChildCount() == 1);
		cl.getChildAt(0).findViewById(R.id.item_shoppingCart_check).performClick();
		cart.findViewById(R.id.shoppingcart_img_jiesuan).performClick(); // 结算
		OrderConfirmActivity oc = next(cart, OrderConfirmActivity.class);
		ListView lv = oc.findViewById(R.id.orderConfirm_listView);
		waitFor(() -> lv.getChildCount() == 1);
		// A second ShoppingCartActivity, opened from the confirmation's cart icon, loads the same
		// cart. It is closed only once quiet() holds, and the confirmation must still list its one
		// line.
		oc.findViewById(R.id.header2_shoppingCart).performClick();
		ShoppingCartActivity again = next(oc, ShoppingCartActivity.class);
		ListView al = again.findViewById(R.id.shoppingCart_listView);
		waitFor(() -> al.getChildCount() == 1 && quiet());
		again.onBackPressed();
		assertEquals(1, lv.getAdapter().getCount());
		selectAddress(oc);
		oc.findViewById(R.id.orderConfirm_ll_ljjs).performClick();
		waitFor(oc::isFinishing);
		OrderDetailActivity od = next(oc, OrderDetailActivity.class);
		waitFor(() -> ((ListView) od.findViewById(R.id.orderDetail_listView)).getChildCount() == 1);
		// The total covers only the single 1001 line, at 37.50.
		assertEquals("订单金额：￥37.50", text(od, R.id.orderDetail_MoneyOfOrder));
	}

	/** Two rows of the order list opened one after the other: the first detail keeps its own order. */
	@Test
	public void twoDetails() {
		loggedIn();
		OrderListActivity ol = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = ol.findViewById(R.id.orderList_listView);
		// Four orders are listed. Row 0 is 20240228004 and row 3 is 20240501001, in the order
		// orderLists checks.
		waitFor(() -> lv.getChildCount() == 4);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		OrderDetailActivity first = next(ol, OrderDetailActivity.class);
		waitFor(() -> text(first, R.id.orderDetail_OrderSN).endsWith("20240228004"));
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		OrderDetailActivity second = next(ol, OrderDetailActivity.class);
		// After the second detail has loaded, the first must still show its own order number.
		waitFor(() -> text(second, R.id.orderDetail_OrderSN).endsWith("20240501001") && quiet());
		assertEquals("订单编号：20240228004", text(first, R.id.orderDetail_OrderSN));
	}

	/** The rows of 我的商城: each list shows the member's matching orders; a row opens that order. */
	@Test
	public void orderLists() {
		loggedIn();
		WdypkActivity wd = Robolectric.buildActivity(WdypkActivity.class).setup().get();
		// Each string is an order number, price and status as one row shows them. The full list
		// shows them as o4, o3, o2, o1.
		String o1 = "20240501001 ￥75.00 待付款; ", o2 = "20240420002 ￥359.50 待发货; ";
		String o3 = "20240315003 ￥50.50 已发货; ", o4 = "20240228004 ￥1620.00 月结，已发货; ";
		// rows and shown are paired by index. Each click opens an OrderListActivity whose title
		// and rows together must equal shown[i].
		int[] rows = { R.id.wdypk_ll_qbdd, R.id.wdypk_img_dfk, R.id.wdypk_img_dfh, R.id.wdypk_img_dsh, R.id.wdypk_ll_yjdd };
		String[] shown = { "全部订单: " + o4 + o3 + o2 + o1, "待付款订单: " + o1, "待发货订单: " + o2, "待收货订单: " + o3,
				"月结订单: " + o4 };
		OrderListActivity all = null;
		for (int i = 0; i < rows.length; i++) {
			wd.findViewById(rows[i]).performClick();
			OrderListActivity ol = next(wd, OrderListActivity.class);
			ListView lv = ol.findViewById(R.id.orderList_listView);
			waitFor(() -> lv.getChildCount() > 0);
			String s = text(ol, R.id.header2_textView_title) + ": ";
			for (int k = 0; k < lv.getChildCount(); k++) {
				View r = lv.getChildAt(k);
				s += text(r, R.id.item_orderList_orderNO) + " " + text(r, R.id.item_orderList_orderPrice) + " "
						+ text(r, R.id.item_orderList_orderStatus) + "; ";
			}
			assertEquals(shown[i], s);
			// Keeps the first list opened, the full one, so a detail can be opened from it
			// afterwards.
			all = all == null ? ol : all;
		}
		ListView lv = all.findViewById(R.id.orderList_listView);
		// Row 2 of the full list is 20240420002 at 359.50. Its detail must show two lines, the
		// first being one 固特刹车片 at 185.50.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		OrderDetailActivity od = next(all, OrderDetailActivity.class);
		ListView dl = od.findViewById(R.id.orderDetail_listView);
		waitFor(() -> dl.getChildCount() == 2);
		assertEquals("订单编号：20240420002 订单金额：￥359.50 固特刹车片 大众通用 ×1 小计：￥185.50",
				text(od, R.id.orderDetail_OrderSN) + " " + text(od, R.id.orderDetail_MoneyOfOrder) + " "
						+ text(dl.getChildAt(0), R.id.item_orderDetail_ProductName) + " "
						+ text(dl.getChildAt(0), R.id.item_orderDetail_OrderNum) + " "
						+ text(dl.getChildAt(0), R.id.item_orderDetail_SubTotal));
	}

	/** Screens that end with a reply still to come, or on one, leave no receiver behind. */
	@Test
	public void noReceiverLeftBehind() {
		loggedIn();
		int before = receivers(); // the app's own, from its manifest
		List<Runnable> sent = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(sent::add); // requests wait until the test lets them go
		// The list is closed while its request is still held in sent, and the receiver count must
		// already be back to before.
		ActivityController<OrderListActivity> ol = Robolectric.buildActivity(OrderListActivity.class).setup();
		ol.get().onBackPressed(); // before the list has come
		ol.pause().stop().destroy();
		assertEquals(before, receivers());
		// Runs the held list request after its screen has been destroyed.
		sent.remove(0).run();
		// With type orderAdd, the wait below requires that saving finishes the screen.
		ActivityController<AddressManagementActivity> am = Robolectric.buildActivity(AddressManagementActivity.class,
				new Intent().putExtra("type", "orderAdd")).setup();
		AddressManagementActivity add = am.get();
		add.findViewById(R.id.addressM_btn_sfzxs).performClick();
		shadowOf(add).receiveResult(new Intent(add, SelectCityActivity.class), 1,
				new Intent().putExtra("cityName", "江苏省 南京市 鼓楼区").putExtra("reagionId", "320106"));
		((TextView) add.findViewById(R.id.addressM_editText_shrxm)).setText("李四");
		add.findViewById(R.id.addressM_btn_bcdz).performClick();
		// Lets the save request go. The screen finishes on its reply, then is destroyed, and no
		// receiver may remain.
		sent.remove(0).run();
		waitFor(add::isFinishing);
		am.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	private static int receivers() {
		// The number of receivers Robolectric records as registered on the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
	}

	/** 选择收货地址: the member's one address from the address list. */
	private static void selectAddress(OrderConfirmActivity oc) {
		// The member's address list must hold exactly one entry. Clicking it selects it and closes
		// the list.
		oc.findViewById(R.id.orderConfirm_selectAddress).performClick();
		AddressManagementActivity am = next(oc, AddressManagementActivity.class);
		ListView al = am.findViewById(R.id.addressM_listView);
		waitFor(() -> al.getChildCount() == 1);
		al.performItemClick(al.getChildAt(0), 0, 0);
		returnTo(oc, am);
	}

	/** Hands the result of the finished child to the screen that started it for a result. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult matches this intent against the one the parent started and delivers the
		// child's result code and data. The framework would do this when the child finishes.
		shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/**
	 * Consignee, phone and street joined by spaces, the form confirmAndPlace compares against.
	 */
	private static String address(Activity a) {
		return text(a, R.id.orderConfirm_consignee) + " " + text(a, R.id.orderConfirm_phone) + " "
				+ text(a, R.id.orderConfirm_address);
	}
}
