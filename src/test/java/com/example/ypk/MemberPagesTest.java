/*
 * Covers the member's points, addresses and favourites screens, each reached by logging in and
 * clicking one row of a fresh WdypkActivity. open returns the activity that row started. row makes
 * a ListView build its item views so one position can be inspected. Address changes are checked on
 * screen and also by asking the shop through list(), so a change the screen shows but the shop
 * never stored fails. The picker, tap, back and rows helpers come from RegisterTest.
 */
package com.example.ypk;

import static com.example.ypk.LoginTest.type;
import static com.example.ypk.RegisterTest.back;
import static com.example.ypk.RegisterTest.picker;
import static com.example.ypk.RegisterTest.rows;
import static com.example.ypk.RegisterTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.utilview.CustomProgressDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 7: points, addresses and favourites, opened from the my-shop rows. */
public class MemberPagesTest extends AppTest {
	/**
	 * Logs in and builds a new WdypkActivity on every call, so the three calls in points each
	 * start from a fresh page.
	 */
	static <T extends Activity> T open(int row, Class<T> cls) {
		loggedIn();
		WdypkActivity my = Robolectric.buildActivity(WdypkActivity.class).setup().get();
		my.findViewById(row).performClick();
		return next(my, cls);
	}

	/**
	 * populateItems makes the ListView create its child views; without it getChildAt can return
	 * null for rows not yet laid out.
	 */
	static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void points() {
		// The same UserScoreActivity shows one of three layouts, chosen by the row that opened it:
		// balances, transaction list or rules text. Each block checks that the other parts are
		// hidden.
		UserScoreActivity wdjf = open(R.id.wdypk_ll_wdjf, UserScoreActivity.class);
		waitFor(() -> "剩余积分:240".equals(text(wdjf, R.id.userScrore_Surplus)));
		assertEquals("冻结积分:50", text(wdjf, R.id.userScrore_Freeze));
		assertEquals("我的积分", text(wdjf, R.id.userScrore_jyjltitle));
		assertFalse(wdjf.findViewById(R.id.userScore_listView).isShown());

		UserScoreActivity jfjyjl = open(R.id.wdypk_ll_jfjyjl, UserScoreActivity.class);
		// Three transactions are expected. The one at position 2 is a spend of 80 points.
		waitFor(() -> rows(jfjyjl, R.id.userScore_listView) == 3);
		View spent = row(jfjyjl, R.id.userScore_listView, 2);
		assertEquals("80", text(spent, R.id.item_orderList_score));
		assertEquals("积分消费", text(spent, R.id.item_userScore_type));
		assertEquals("积分兑换礼品", text(spent, R.id.item_userScore_reason));
		assertFalse(jfjyjl.findViewById(R.id.userScrore_jf).isShown());

		UserScoreActivity jfsysm = open(R.id.wdypk_ll_jfsysm, UserScoreActivity.class);
		assertTrue(jfsysm.findViewById(R.id.userScrore_jfsysm).isShown());
		assertFalse(jfsysm.findViewById(R.id.userScrore_wdjf).isShown());
		assertFalse(jfsysm.findViewById(R.id.userScore_listView).isShown());
	}

	@Test
	public void addresses() {
		AddressManagementActivity a = open(R.id.wdypk_ll_dzgl, AddressManagementActivity.class);
		waitFor(() -> rows(a, R.id.addressM_listView) == 1);
		assertEquals("张三", text(row(a, R.id.addressM_listView, 0), R.id.item_addressList_Consignee));

		// The first pick (province 2, then the first city and first district) is kept. A second
		// picker closed with SelectCity_cancel must leave the text unchanged.
		SelectCityActivity city = picker(a, R.id.addressM_btn_sfzxs);
		tap(city, R.id.shoppingCart_listView1, 2);
		tap(city, R.id.shoppingCart_listView2, 0);
		tap(city, R.id.shoppingCart_listView3, 0);
		back(a, city);
		city = picker(a, R.id.addressM_btn_sfzxs);
		city.findViewById(R.id.SelectCity_cancel).performClick();
		back(a, city);
		assertEquals("广东省 广州市 天河区", text(a, R.id.addressM_btn_sfzxs));
		a.findViewById(R.id.addressM_btn_bcdz).performClick();
		assertEquals("请填写收件人姓名!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.addressM_editText_shrxm, "李四");
		type(a, R.id.addressM_editText_xxdz, "天河路1号");
		type(a, R.id.addressM_editText_sj, "13911111111");
		a.findViewById(R.id.addressM_btn_bcdz).performClick();
		waitFor(() -> rows(a, R.id.addressM_listView) == 2);
		// The shop must store the picked region as the CityId list of three codes.
		assertTrue(list().contains("\"CityId\":\"440000,440100,440106\""));

		((ListView) a.findViewById(R.id.addressM_listView)).performItemClick(null, 1, 1);
		assertEquals("李四", text(a, R.id.addressM_editText_shrxm));
		assertEquals("修改地址", text(a, R.id.addressM_btn_bcdz));
		a.findViewById(R.id.addressM_btn_scdz).performClick(); // 删除, then 取消: still editing this address
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("修改地址", text(a, R.id.addressM_btn_bcdz));
		type(a, R.id.addressM_editText_xxdz, "天河路2号");
		a.findViewById(R.id.addressM_btn_bcdz).performClick();
		// Once the edit is saved, the button goes back to 保存地址. The old street must be gone from
		// the shop, which shows the address was replaced, not duplicated.
		waitFor(() -> list().contains("天河路2号") && "保存地址".equals(text(a, R.id.addressM_btn_bcdz)));
		waitFor(() -> "天河路2号".equals(text(row(a, R.id.addressM_listView, 1), R.id.item_addressList_Address)));
		assertFalse(list().contains("天河路1号"));

		((ListView) a.findViewById(R.id.addressM_listView)).performItemClick(null, 1, 1);
		a.findViewById(R.id.addressM_btn_scdz).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming removes the address both from the list and from the shop's reply.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(a, R.id.addressM_listView) == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(list().contains("李四"));

		// Only a name and a region are entered here. The save must still succeed and bring the
		// list back to two rows.
		type(a, R.id.addressM_editText_shrxm, "王五");
		city = picker(a, R.id.addressM_btn_sfzxs);
		tap(city, R.id.shoppingCart_listView1, 0);
		tap(city, R.id.shoppingCart_listView2, 0);
		tap(city, R.id.shoppingCart_listView3, 0);
		back(a, city);
		a.findViewById(R.id.addressM_btn_bcdz).performClick();
		waitFor(() -> rows(a, R.id.addressM_listView) == 2);
		assertTrue(list().contains("王五"));
	}

	/**
	 * zhangsan's addresses as the shop's raw reply text, so checks work on substrings.
	 */
	String list() {
		return shop.answer("GetAddressList", Map.of("userName", "zhangsan"));
	}

	@Test
	public void favourites() {
		// Two favourites go straight into the shop before the page opens, so the page must list
		// both.
		shop.answer("AddUserCollect", Map.of("userName", "zhangsan", "productID", "1001"));
		shop.answer("AddUserCollect", Map.of("userName", "zhangsan", "productID", "1002"));
		UserCollectActivity c = open(R.id.wdypk_ll_userCollect, UserCollectActivity.class);
		waitFor(() -> rows(c, R.id.userCollect_listView) == 2);
		View first = row(c, R.id.userCollect_listView, 0);
		assertEquals("固特机油滤清器 雪佛兰三厢轿车", text(first, R.id.item_userCollect_ProductName));
		assertEquals("37.50", text(first, R.id.item_userCollect_Price));
		// The product image is set later than the row text, so the test waits for a bitmap in the
		// drawable.
		waitFor(() -> ((BitmapDrawable) ((ImageView) first.findViewById(R.id.item_userCollect_img)).getDrawable()).getBitmap() != null);

		((ListView) c.findViewById(R.id.userCollect_listView)).performItemClick(first, 0, 0);
		Intent product = shadowOf(c).getNextStartedActivity();
		assertEquals(ProductViewActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1001", product.getStringExtra("ID"));

		// Deleting shows a CustomProgressDialog. It must be closed once the row is gone, and the
		// shop must no longer list 1001.
		first.findViewById(R.id.item_userCollect_delete).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		waitFor(() -> rows(c, R.id.userCollect_listView) == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(shop.answer("GetUserCollectList", Map.of("userName", "zhangsan")).contains("\"1001\""));
	}
}
