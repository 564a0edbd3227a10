/*
 * Drives ProductListActivity under Robolectric as a user would: each test opens the list with a
 * searchKey extra through open, then changes what it holds with touch gestures, row clicks and
 * picker screens. Filters go through choose, which starts a picker activity, taps the named rows
 * and, once the picker is finishing, passes its result to the list through handBack; back does the
 * same after a tap on the picker's 返回 button. Rows are read back through ids, which skips the
 * header and footer positions. pull fakes a drag and then advances the main looper's clock, so
 * that delayed refresh or load-more work has run before the test asserts.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utilview.XListView;
import com.example.utilview.filesHelp;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-7: the product list, its filters and the quick add from a row. */
public class ProductListTest extends AppTest {
	/** The list's end text, shown with the contact bar on its last page. */
	static final String END = "事故件品种繁多，部分产品未及上架，请联系客服";

	/**
	 * A first page of 15 rows hides the contact bar and END. One pull up adds 5 rows to make 20,
	 * the last page, so END and the contact bar appear. A second pull up adds nothing and only
	 * toasts. A pull down goes back to the first 15, and load more then works again. A search with
	 * no hits shows the error panel, whose QQ and phone labels start intents built from their own
	 * text.
	 */
	@Test
	public void listPagesRefreshAndNoResult() {
		ProductListActivity a = open(new Intent().putExtra("searchKey", "滤清器"));
		XListView list = a.findViewById(R.id.ProductList_List);
		assertEquals(15, ids(list).size());
		View contact = a.findViewById(R.id.ProductList_LinearLayout_foot2);
		// Before the last page is reached, neither the contact bar nor the end text may show.
		assertTrue(!contact.isShown() && !END.equals(text(a, R.id.xlistview_footer_hint_textview)));
		// Images arrive after the rows, so this polls until every product row on screen has its
		// own bitmap.
		waitFor(() -> rowsShowTheirImages(list));
		// Position 0 is the list header, so with the list at its top, child 1 is the first
		// product.
		View row = list.getChildAt(1);
		assertEquals("固特机油滤清器 雪佛兰三厢轿车", text(row, R.id.item_ProductList_ProductName));
		assertEquals("37.50", text(row, R.id.item_ProductList_Price));

		// Load more: 15 + 5 makes 20, the whole result set, so the footer switches to END.
		pull(list, false);
		waitFor(() -> ids(list).size() == 20);
		assertTrue(contact.isShown() && END.equals(text(a, R.id.xlistview_footer_hint_textview)));
		pull(list, false);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		assertEquals(20, ids(list).size());
		// Refresh drops the loaded pages and shows only the first 15 rows again.
		pull(list, true);
		waitFor(() -> ids(list).size() == 15);
		pull(list, false);
		waitFor(() -> ids(list).size() == 20);

		// This search has no products, so open returns once the error panel shows rather than when
		// an adapter is set.
		ProductListActivity none = open(new Intent().putExtra("searchKey", "轮毂"));
		waitFor(() -> none.findViewById(R.id.ProductSearch_ll_err).isShown());
		TextView qq = none.findViewById(R.id.ProductSearch_qq);
		qq.performClick();
		// The QQ link carries the number exactly as the label shows it.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + qq.getText(), shadowOf(none).getNextStartedActivity().getDataString());
		TextView phone = none.findViewById(R.id.ProductSearch_phone);
		phone.performClick();
		assertEquals("tel:" + phone.getText(), shadowOf(none).getNextStartedActivity().getDataString());
	}

	/** A pull up on a one-page list (没有更多了!), then Back: the closed list keeps no receiver. */
	@Test
	public void leavingAfterNoMoreKeepsNoReceiver() {
		// This search fits on one page, so the very first pull up already has nothing more to
		// load.
		ActivityController<ProductListActivity> c = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("searchKey", "刹车")).setup();
		XListView list = c.get().findViewById(R.id.ProductList_List);
		waitFor(() -> list.getAdapter() != null && quiet());
		pull(list, false);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		// The controller takes the activity all the way to destroy before the receivers are
		// checked.
		c.pause().stop().destroy();
		// The name prefix also matches the activity's inner and anonymous classes, so a receiver
		// of any of them counts as left behind.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(
				w -> w.broadcastReceiver.getClass().getName().startsWith(ProductListActivity.class.getName())));
	}

	@Test
	public void filters() throws Exception {
		// The splash runs first and the test waits for its four cached files, so the pickers
		// opened below have them on disk.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (String name : new String[] { "BrandList.txt", "qq.txt", "GetNewVersion.txt", "phone.txt" }) {
			waitFor(() -> new File(welcome.getFilesDir(), name).exists());
		}
		ProductListActivity a = open(new Intent().putExtra("searchKey", "滤清器"));
		XListView list = a.findViewById(R.id.ProductList_List);
		File stale = new File(a.getFilesDir(), "FittingBrand.txt"); // a cached list over a week old is fetched anew
		// The file holds an empty object, so 固特 can only appear in the picker if the aged file is
		// fetched again rather than read.
		java.nio.file.Files.writeString(stale.toPath(), "{}");
		stale.setLastModified(System.currentTimeMillis() - Duration.ofDays(8).toMillis());

		// Each filter narrows the one before: fitting brand 固特 leaves four IDs, then the model
		// leaves two, then the category leaves one.
		choose(a, R.id.productList_ll_pj, PjActivity.class, R.id.Pj_listView, "固特");
		waitFor(() -> ids(list).equals(Arrays.asList("1001", "1006", "1011", "1016")));
		assertEquals("固特", text(a, R.id.ProductList_tv_pj));
		// The model picker is three levels deep, group, brand and model, and only the last tap
		// makes it finish and hand back.
		choose(a, R.id.productList_ll_cx, CxActivity.class, R.id.Cx_listView, "美系", "别克", "三厢轿车 1.6L");
		waitFor(() -> ids(list).equals(Arrays.asList("1006", "1016")));
		// Long filter names are cut in the bar: 三厢轿车 1.6L shows as 三厢轿....
		assertEquals("三厢轿...", text(a, R.id.ProductList_tv_cx));
		choose(a, R.id.productList_ll_fl, FlActivity.class, R.id.Fl_listView, "滤清器", "空调滤清器");
		waitFor(() -> ids(list).equals(Arrays.asList("1016")));
		assertEquals("空调滤...", text(a, R.id.ProductList_tv_fl));

		// 返回 on each picker's header closes it and changes no filter
		back(a, choose(a, R.id.productList_ll_cx, CxActivity.class, R.id.Cx_listView, "美系"));
		// With no rows tapped, choose returns the picker still open, ready for the tap on 返回.
		back(a, choose(a, R.id.productList_ll_fl, FlActivity.class, R.id.Fl_listView));
		back(a, choose(a, R.id.productList_ll_pj, PjActivity.class, R.id.Pj_listView));
		// Waits so that any reload caused by the returned results has finished before the labels
		// and rows are compared.
		waitFor(AppTest::quiet);
		assertEquals("三厢轿... 空调滤... 固特", text(a, R.id.ProductList_tv_cx) + " " + text(a, R.id.ProductList_tv_fl) + " "
				+ text(a, R.id.ProductList_tv_pj));
		assertEquals(Arrays.asList("1016"), ids(list));
		// 不限 clears only the category, so the list goes back to the two rows that the brand and
		// model still allow, and the category label empties.
		choose(a, R.id.productList_ll_fl, FlActivity.class, R.id.Fl_listView, "不限");
		waitFor(() -> ids(list).equals(Arrays.asList("1006", "1016")));
		assertEquals("", text(a, R.id.ProductList_tv_fl));
	}

	@Test
	public void quickAdd() throws Exception {
		// The user is logged out here, so the row's cart button toasts and starts
		// AlertLoginActivity instead of adding anything.
		ProductListActivity out = open(new Intent().putExtra("searchKey", "刹车"));
		XListView outList = out.findViewById(R.id.ProductList_List);
		outList.getChildAt(1).findViewById(R.id.item_ProductList_addToShoppingCart).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(AlertLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		ProductListActivity a = open(new Intent().putExtra("searchKey", "刹车"));
		XListView list = a.findViewById(R.id.ProductList_List);
		TextView badge = a.findViewById(R.id.header2_btn_shoppingcart_num);
		waitFor(AppTest::quiet);
		list.getChildAt(1).findViewById(R.id.item_ProductList_addToShoppingCart).performClick();
		waitFor(AppTest::quiet);
		// Only 1021, the first row's product, is in the cart, with a count of 1.
		assertEquals(Map.of("1021", 1), cart());
		assertTrue(badge.isShown());
		assertEquals("1", badge.getText().toString());
		// a later add on the product page is counted once
		list.performItemClick(list.getChildAt(2), 2, 2);
		ProductViewActivity view = next(a, ProductViewActivity.class);
		waitFor(() -> text(view, R.id.productView_textView_productName).length() > 0 && quiet());
		view.findViewById(R.id.productView_btn_jrgwc).performClick();
		waitFor(AppTest::quiet);
		// The row add and the page add each stay as one entry per product.
		assertEquals(Map.of("1021", 1, "1022", 1), cart());
		assertEquals("2", text(view, R.id.header2_btn_shoppingcart_num));
	}

	/** The model picker's rows, scrolled out and back, show their own icon and 确认选择, not those of the row whose view they reuse. */
	@Test
	public void modelPickerRowsScrolledOutAndBack() throws Exception {
		MainActivity main = StartTest.launch(); // the home page caches the brand logos
		// a group of every series, and one more whose logo is not cached
		filesHelp files = new filesHelp();
		// Reads the brand list the home page cached, so the real groups and logo paths are reused.
		JSONObject brands = new JSONObject(files.getTxtFileInfo("BrandList.txt", main));
		JSONArray all = new JSONArray();
		// Every series of every group is flattened into one array, which makes a single list long
		// enough to scroll.
		for (int g = 0; g < brands.getJSONArray("list").length(); g++) {
			JSONArray series = brands.getJSONArray("list").getJSONObject(g).getJSONArray("list");
			for (int s = 0; s < series.length(); s++) {
				all.put(series.getJSONObject(s));
			}
		}
		// This entry has no sub-list, and its logo path is not among those the home page cached.
		all.put(new JSONObject().put("id", "8").put("Name", "别克GL8").put("LogoPic", "/upload/brand/brand_8.png").put("list", new JSONArray()));
		// The flat array becomes a new group, 全部, which is the one tapped below.
		brands.getJSONArray("list").put(new JSONObject().put("Name", "全部").put("list", all));
		// Written back to the same file that the model picker reads.
		files.saveTextInfo("BrandList.txt", brands.toString(), main);
		ProductListActivity a = open(new Intent().putExtra("searchKey", "滤清器"));
		ListView lv = choose(a, R.id.productList_ll_cx, CxActivity.class, R.id.Cx_listView, "全部").findViewById(R.id.Cx_listView);
		// Scrolling 1000 px down brings 别克GL8 on screen in a reused row view, which must not keep
		// that view's previous logo.
		scroll(lv, 1000);
		Drawable logo = ((ImageView) row(lv, "别克GL8").findViewById(R.id.item_img_cx)).getDrawable();
		// Either no drawable at all, or a BitmapDrawable with no bitmap, counts as no logo.
		assertTrue(logo == null || ((BitmapDrawable) logo).getBitmap() == null);
		// Back at the top, row 0 is again the 返回上一级 row, which must not show a logo or a button
		// carried over from a reused view.
		scroll(lv, -1000);
		assertBackRow(lv, "返回上一级");
	}

	/** Turned sideways, the category and fitting-brand pickers scroll: 不限 scrolled out and back shows no other row's icon or button. */
	@Test
	@Config(qualifiers = "land")
	public void categoryAndFittingPickersScrolledOutAndBack() {
		ProductListActivity a = open(new Intent().putExtra("searchKey", "滤清器"));
		// Each picker is opened without tapping a row, so both stay open and can be scrolled.
		Activity fl = choose(a, R.id.productList_ll_fl, FlActivity.class, R.id.Fl_listView);
		Activity pj = choose(a, R.id.productList_ll_pj, PjActivity.class, R.id.Pj_listView);
		for (ListView lv : new ListView[] { fl.findViewById(R.id.Fl_listView), pj.findViewById(R.id.Pj_listView) }) {
			// Waits until row 1 shows an icon, so a view reused for 不限 would have one to carry
			// over.
			waitFor(() -> lv.getChildCount() > 1 && bitmap(lv.getChildAt(1).findViewById(R.id.item_img_cx)) != null);
			scroll(lv, 1000);
			scroll(lv, -1000);
			assertBackRow(lv, "不限");
		}
	}

	/**
	 * Waits before scrolling so that pending loads have settled, and after it so that the new rows
	 * have been bound.
	 */
	private static void scroll(ListView lv, int y) {
		waitFor(AppTest::quiet);
		// A positive y scrolls toward the end, and a negative y scrolls back.
		lv.scrollListBy(y);
		waitFor(AppTest::quiet);
	}

	/** The list is scrolled to its top, and its first row is the named one, with no icon or 确认选择 shown. */
	private static void assertBackRow(ListView lv, String name) {
		// Child 0 is the top row only because the list has just been scrolled back as far as it
		// went.
		View first = lv.getChildAt(0);
		assertEquals(name, text(first, R.id.item_cx_name));
		assertFalse(first.findViewById(R.id.item_img_cx).isShown());
		assertFalse(first.findViewById(R.id.item_cx_tv_qrxz).isShown());
	}

	/**
	 * Builds the activity through its resumed state and waits for whichever comes first: an
	 * adapter for a search with hits, or the error panel for one without.
	 */
	private static ProductListActivity open(Intent intent) {
		ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.ProductList_List);
		waitFor(() -> list.getAdapter() != null || a.findViewById(R.id.ProductSearch_ll_err).isShown());
		return a;
	}

	/** Opens a filter screen from the list, taps the rows named, and hands its result back when it closes. */
	private static Activity choose(ProductListActivity a, int filter, Class<? extends Activity> cls, int listId, String... rows) {
		a.findViewById(filter).performClick();
		Activity picker = next(a, cls);
		ListView lv = picker.findViewById(listId);
		for (String name : rows) {
			// Rows arrive after the picker opens, and a tap may replace them with the next level,
			// so each name is waited for and looked up again.
			waitFor(() -> row(lv, name) != null);
			View row = row(lv, name);
			lv.performItemClick(row, lv.getPositionForView(row), 0);
		}
		// Only a finishing picker has a result to hand back; otherwise it is returned still open
		// for the caller.
		if (picker.isFinishing()) {
			handBack(a, picker);
		}
		return picker;
	}

	/**
	 * Searches only the children on screen, by the item_cx_name text, so it returns null for a row
	 * scrolled out of view.
	 */
	private static View row(ListView lv, String name) {
		for (int c = 0; c < lv.getChildCount(); c++) {
			if (name.equals(text(lv.getChildAt(c), R.id.item_cx_name))) {
				return lv.getChildAt(c);
			}
		}
		return null;
	}

	private static void handBack(ProductListActivity a, Activity picker) {
		assertTrue(picker.isFinishing());
		// The picker's own intent is the request that was started, so Robolectric can match it to
		// its request code and call the list's onActivityResult.
		shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A finger taps the picker's 返回 button, and the list gets what it hands back. */
	private static void back(ProductListActivity a, Activity picker) {
		// The tap must make the picker finish, as handBack asserts.
		tapAt(picker, picker.findViewById(R.id.header2_btn_leftTop));
		handBack(a, picker);
	}

	/** The product IDs the list holds (rows between its header and footer). */
	private static List<String> ids(XListView list) {
		List<String> ids = new ArrayList<String>();
		// The count includes the header at position 0 and the footer at the last position; with 15
		// products it is 17, and p runs from 1 to 15.
		for (int p = 1; p < list.getCount() - 1; p++) {
			ids.add(((Map<?, ?>) list.getItemAtPosition(p)).get("ID").toString());
		}
		return ids;
	}

	/** Each product row on screen shows the image the service has for it (a 16x16 PNG coloured by its path). */
	private static boolean rowsShowTheirImages(XListView list) {
		for (int c = 0; c < list.getChildCount(); c++) {
			// A child index c maps to the adapter position firstVisible + c, and the header and
			// footer positions are skipped.
			int p = list.getFirstVisiblePosition() + c;
			if (p == 0 || p == list.getCount() - 1) {
				continue;
			}
			String path = ((Map<?, ?>) list.getItemAtPosition(p)).get("SmallImage").toString();
			ImageView iv = list.getChildAt(c).findViewById(R.id.item_ProductList_img);
			// The expected colour is the path's hash with its alpha forced to full, which matches
			// the corner pixel of the image served for that path.
			if (((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) != (0xFF000000 | path.hashCode())) {
				return false;
			}
		}
		return true;
	}

	/** A finger pulls the list down from its top (refresh) or up at its end (load more), then lets go. */
	private static void pull(XListView list, boolean down) {
		// Moves the list to the edge the gesture needs: the top for a refresh, the last position
		// for load more.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Starts 20 px inside that edge and moves 300 px in ten steps of 30 px, 10 ms apart, then
		// lets go at 110 ms.
		float from = down ? 20 : list.getHeight() - 20;
		float to = down ? from + 300 : from - 300;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, to, 0));
		// Advances the clock so that work posted on release runs: two seconds after a refresh, one
		// after load more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(down ? 2 : 1));
	}
}
