/*
 * Checks the three catalogue tabs that MainActivity hosts and the screens they lead to, running
 * the real pages against shop's service answers. The tab helper taps a tab, runs the main looper
 * and waits until the page is built. Tests then tap labels and use inView to check that the scroll
 * view has moved to the matching section, or follow taps through next to Cx2Activity,
 * Category2Activity and ProductListActivity. showsProducts compares a product list's adapter with
 * a SearchProductList reply for the same parameter, so each path is checked against what the
 * service holds rather than against fixed ids.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.utilview.filesHelp;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.yanzi.activity.CameraActivity;

/** The catalogue tabs (SsActivity, Ss2Activity, Ss3Activity in MainActivity) and the screens they open. */
public class CatalogueTest extends AppTest {
	@Test
	public void ssTabShowsTheCatalogue() throws Exception {
		// launch() gives a fresh MainActivity, and the SsActivity page is taken from its manager
		// under id B.
		SsActivity ss = tab(StartTest.launch(), R.id.main_img_ss, "B");
		for (String cached : new String[] { "CategoryList.txt", "FittingBrand.txt" }) { // fetched on the first run
			assertTrue(new File(ss.getFilesDir(), cached).exists());
		}
		// Both grids must hold exactly these five cells in this order, each with its icon loaded.
		assertGrid(ss.findViewById(R.id.ss_fl_gridView), "滤清器", "制动系统", "发动机配件", "电器照明", "车身附件");
		assertGrid(ss.findViewById(R.id.ss_pj_gridView), "安驰", "固特", "德力", "恒通", "耐安");
		// The image views with ids 10000 to 10006 must each show a bitmap, and the label beside
		// 10004 reads 丰田.
		for (int k = 0; k < 7; k++) {
			assertNotNull(bitmap(ss.findViewById(10000 + k)));
		}
		assertEquals("丰田", ((TextView) ((ViewGroup) ss.findViewById(10004).getParent()).getChildAt(1)).getText());
		ScrollView sv = ss.findViewById(R.id.ss_scrollView);
		// Each header label must bring its section into the scroll view's window. Each tap starts
		// from where the last one left the scroll, so the order of the taps matters.
		ss.findViewById(R.id.ss_ll_brand).performClick();
		assertTrue(inView(sv, ss.findViewById(100)));
		ss.findViewById(R.id.ss_ll_FittingBrand).performClick();
		assertTrue(inView(sv, ss.findViewById(R.id.ss_pj_gridView)));
		ss.findViewById(R.id.ss_ll_Category).performClick();
		assertTrue(inView(sv, ss.findViewById(R.id.ss_fl_gridView)));
		// Group label 1001 scrolls to block 101.
		ss.findViewById(1001).performClick();
		assertTrue(inView(sv, ss.findViewById(101)));

		// Cx2Activity's arrayList is set only once its data arrives, so the test waits before
		// reading its id of 4.
		ss.findViewById(R.id.ss_ns).performClick();
		Cx2Activity hot = next(ss, Cx2Activity.class);
		waitFor(() -> hot.arrayList != null);
		assertEquals("4", hot.id);
		((View) ss.findViewById(10004).getParent()).performClick();
		// The row holding logo 10004 opens the same screen with id 5.
		Cx2Activity listed = next(ss, Cx2Activity.class);
		waitFor(() -> listed.arrayList != null);
		assertEquals("5", listed.id);
		((EditText) ss.findViewById(R.id.Ss_EditText_search)).setText("刹车");
		// The search leads to a product list queried with key = 刹车.
		ss.findViewById(R.id.Ss_btn_search).performClick();
		showsProducts(ss, "key", "刹车");
		// Scanning needs a login. Without one it toasts and opens AlertLoginActivity, and after
		// loggedIn the same tap reaches CameraActivity.
		ss.findViewById(R.id.ss_btn_sys).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		next(ss, AlertLoginActivity.class);
		loggedIn();
		ss.findViewById(R.id.ss_btn_sys).performClick();
		next(ss, CameraActivity.class);
	}

	@Test
	public void cxAndFlTabsOpenAtTheirSections() {
		MainActivity main = StartTest.launch();
		// Tabs C and D hide the search bar and start scrolled to blocks 100 and 102. The label
		// taps then move between sections as on tab B.
		Ss2Activity cx = tab(main, R.id.main_img_cx, "C");
		assertEquals(View.GONE, cx.findViewById(R.id.Ss_ll_search).getVisibility());
		assertTrue(inView(cx.sv, cx.findViewById(100)));
		cx.findViewById(R.id.ss_ll_Category).performClick();
		assertTrue(inView(cx.sv, cx.findViewById(R.id.ss_fl_gridView)));
		cx.findViewById(R.id.ss_ll_brand).performClick();
		assertTrue(inView(cx.sv, cx.findViewById(100)));
		Ss3Activity fl = tab(main, R.id.main_img_fl, "D");
		assertTrue(inView(fl.sv, fl.findViewById(102)));
		fl.findViewById(R.id.ss_ll_Category).performClick();
		assertTrue(inView(fl.sv, fl.findViewById(R.id.ss_fl_gridView)));
		fl.findViewById(R.id.ss_ll_FittingBrand).performClick();
		assertTrue(inView(fl.sv, fl.findViewById(102)));
	}

	@Test
	public void categoryOpensItsSubcategories() throws Exception {
		Ss3Activity fl = tab(StartTest.launch(), R.id.main_img_fl, "D");
		GridView gv = fl.findViewById(R.id.ss_fl_gridView);
		// The first category cell opens Category2Activity for 滤清器, whose list has four rows, with
		// row 1 reading 空气滤清器.
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Category2Activity sub = next(fl, Category2Activity.class);
		assertEquals("滤清器", ((TextView) sub.findViewById(R.id.cx2_textView_name)).getText());
		ListView list = sub.findViewById(R.id.Cx2_listView);
		assertEquals(4, list.getCount());
		assertEquals("空气滤清器", ((Map<?, ?>) list.getItemAtPosition(1)).get("Name"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Picking that row queries flType = 12.
		showsProducts(sub, "flType", "12");
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		// next is read from fl again because the grid, not the subcategory screen, started this
		// activity. Its header name then queries flType = 20.
		sub = next(fl, Category2Activity.class);
		sub.findViewById(R.id.cx2_ll_BrandName).performClick();
		showsProducts(sub, "flType", "20");
	}

	@Test
	public void brandOpensItsModels() throws Exception {
		Ss2Activity cx = tab(StartTest.launch(), R.id.main_img_cx, "C");
		((View) cx.findViewById(10000).getParent()).performClick();
		Cx2Activity models = next(cx, Cx2Activity.class);
		ListView list = models.findViewById(R.id.Cx2_listView);
		// The adapter is set only after the models load, hence the wait before reading the name,
		// logo and rows of 别克.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("别克", ((TextView) models.findViewById(R.id.cx2_textView_name)).getText());
		assertNotNull(bitmap(models.findViewById(R.id.cx2_img_cx)));
		assertEquals(3, list.getCount());
		assertEquals("两厢轿车 1.4T", ((Map<?, ?>) list.getItemAtPosition(1)).get("Name"));
		// Picking model row 1 queries cxType = 102, and the header name queries the brand with
		// cxType = 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		showsProducts(models, "cxType", "102");
		models.findViewById(R.id.cx2_ll_BrandName).performClick();
		showsProducts(models, "cxType", "1");
	}

	@Test
	public void fittingBrandOpensItsProducts() throws Exception {
		SsActivity ss = tab(StartTest.launch(), R.id.main_img_ss, "B");
		GridView gv = ss.findViewById(R.id.ss_pj_gridView);
		// The third fitting-brand cell queries pjType = 3.
		gv.performItemClick(gv.getChildAt(2), 2, 2);
		showsProducts(ss, "pjType", "3");
	}

	@Test
	public void everyGroupLabelScrollsToItsGroupAlsoFromTheTenthOn() throws Exception {
		MainActivity main = StartTest.launch();
		// the catalogue as the service's BrandList reply caches it, with ten groups
		JSONObject brands = new JSONObject(shop.answer("BrandList", new HashMap<String, String>()));
		JSONArray groups = brands.getJSONArray("list");
		int sum = brands.getInt("Name");
		// Groups from the current length up to ten are copies of groups i % 3, renamed 第n组. For
		// example, i = 9 copies group 0 as 第10组, and its brands are added to sum.
		for (int i = groups.length(); i < 10; i++) {
			groups.put(new JSONObject(groups.getJSONObject(i % 3).toString()).put("Name", "第" + (i + 1) + "组"));
			sum += groups.getJSONObject(i).getJSONArray("list").length();
		}
		// The file is written before any tab opens, so every page builds from this ten-group list.
		new filesHelp().saveTextInfo("BrandList.txt", brands.put("Name", sum).toString(), main);
		int[] tabs = { R.id.main_img_ss, R.id.main_img_cx, R.id.main_img_fl };
		for (int t = 0; t < tabs.length; t++) {
			// The substring picks the page id for tab t: B, C, then D.
			Activity page = tab(main, tabs[t], "BCD".substring(t, t + 1));
			ScrollView sv = page.findViewById(R.id.ss_scrollView);
			page.findViewById(R.id.ss_ll_Category).performClick();
			// After scrolling to the category section, block 109 is out of view, so it is the tap
			// on label 1009 that must bring it in.
			assertEquals("第10组", ((TextView) page.findViewById(1009)).getText());
			assertFalse(inView(sv, page.findViewById(109)));
			page.findViewById(1009).performClick();
			assertTrue(inView(sv, page.findViewById(109)));
		}
	}

	/** Taps a tab of MainActivity and waits until its page is built, down to the last brand's logo and both lists. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(MainActivity main, int tab, String id) {
		// idle runs the posted work, and the following 50 ms let delayed work run so the manager
		// holds the page.
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Activity page = main.manager.getActivity(id);
		// Logo 10006 is the last of the seven, so the page counts as built once its bitmap is set
		// and quiet() holds.
		waitFor(() -> bitmap(page.findViewById(10006)) != null && quiet());
		return (T) page;
	}

	/** Whether v shows in the scroll view once its smooth scroll has ended (as the animation's frames would end it). */
	static boolean inView(ScrollView sv, View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sv.computeScroll();
		int[] at = new int[2];
		int[] top = new int[2];
		v.getLocationOnScreen(at);
		sv.getLocationOnScreen(top);
		// Only v's top edge is compared, so v counts as shown if it starts anywhere inside the
		// scroll view's window, even near its bottom.
		return at[1] >= top[1] && at[1] < top[1] + sv.getHeight();
	}

	/** The grid shows these names with their icons, all of them within its height. */
	static void assertGrid(GridView gv, String... names) {
		// There must be one laid-out child per name, so no cell is missing or left out of the
		// layout.
		assertEquals(names.length, gv.getChildCount());
		for (int i = 0; i < names.length; i++) {
			View cell = gv.getChildAt(i);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.item_gridView_Name)).getText());
			// Icons load in the background, so each one is waited for before the cell's bottom is
			// compared with the grid height.
			waitFor(() -> bitmap(cell.findViewById(R.id.item_gridView_fl_img)) != null);
			assertTrue(cell.getBottom() <= gv.getHeight());
		}
	}

	/** Follows from to the product list: it asks the service with param = value and shows what the service holds for it. */
	void showsProducts(Activity from, String param, String value) throws Exception {
		// The list screen must have been started by from, and its query map must carry the
		// expected value.
		ProductListActivity pl = next(from, ProductListActivity.class);
		assertEquals(value, pl.map.get(param));
		Map<String, String> q = new HashMap<String, String>();
		q.put(param, value);
		// The expected rows come from asking the service the same single-parameter query.
		JSONArray want = new JSONObject(shop.answer("SearchProductList", q)).getJSONArray("list");
		// The progress bar goes away once loading ends, and only then are the count and the ids
		// compared in order.
		waitFor(() -> pl.findViewById(R.id.ProductList_ProgressBar).getVisibility() == View.GONE);
		assertEquals(want.length(), pl.plAdapter.getCount());
		for (int i = 0; i < want.length(); i++) {
			assertEquals(want.getJSONObject(i).getString("ID"), ((Map<?, ?>) pl.plAdapter.getItem(i)).get("ID"));
		}
	}
}
