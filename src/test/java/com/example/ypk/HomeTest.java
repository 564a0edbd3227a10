/*
 * Exercises the home page inside MainActivity: the brand directory built from the service, the
 * search box and tiles, the header buttons, the ad gallery and the update prompt. home() launches
 * the app and takes the IndexActivity page under id A. tap() clicks a view on that page and
 * returns the next intent recorded on MainActivity, where the page's starts show up. Each test
 * checks the resulting intents, toasts, dialogs and saved files, waiting on background loads with
 * waitFor and moving scrolls and delays forward through the main looper.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.utilview.UrlHelp;
import com.example.utilview.filesHelp;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.yanzi.activity.CameraActivity;

/** Jobs 3 to 7: the home page (IndexActivity, the first tab). */
public class HomeTest extends AppTest {
	MainActivity main;
	IndexActivity index;

	void home() {
		main = StartTest.launch();
		index = (IndexActivity) main.manager.getActivity("A");
	}

	/**
	 * getNextStartedActivity gives null if the click started nothing, so callers that read its
	 * component then fail.
	 */
	Intent tap(int id) {
		index.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Unlike inView in CatalogueTest, v must fit wholly, with both its top and its bottom inside
	 * the scroll view's window.
	 */
	static boolean isShownIn(View sv, View v) {
		int[] top = new int[2];
		int[] at = new int[2];
		sv.getLocationOnScreen(top);
		v.getLocationOnScreen(at);
		return at[1] >= top[1] && at[1] + v.getHeight() <= top[1] + sv.getHeight();
	}

	@Test
	public void brandDirectoryIsBuiltFromTheServiceAndOpensEachBrand() {
		home();
		String[] groups = { "美系", "日系", "德系" };
		for (int i = 0; i < groups.length; i++) {
			// Group label 1000 + i and the second child of block 100 + i both show group i's name.
			assertEquals(groups[i], ((TextView) index.findViewById(1000 + i)).getText());
			assertEquals(groups[i], ((TextView) ((LinearLayout) index.findViewById(100 + i)).getChildAt(1)).getText());
		}
		String[] brands = { "别克", "雪佛兰", "福特", "尼桑", "丰田", "本田", "大众" };
		// Logo 10000 + k loads in the background, and the text beside it names brand k.
		for (int k = 0; k < brands.length; k++) {
			ImageView logo = index.findViewById(10000 + k);
			waitFor(() -> bitmap(logo) != null);
			assertEquals(brands[k], ((TextView) ((LinearLayout) logo.getParent()).getChildAt(1)).getText());
		}
		ScrollView sv = index.findViewById(R.id.index_scrollView);
		View german = index.findViewById(102);
		// The third group starts below the visible part, which shows that it is the tap on label
		// 1002 that scrolls it in.
		assertFalse(isShownIn(sv, german));
		index.findViewById(1002).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sv.computeScroll(); // what the next frame does with the smooth scroll
		assertTrue(isShownIn(sv, german));

		// The row of logo 10004 and four shortcut views each open Cx2Activity. ids[i] is the brand
		// id and brands[id - 1] is its name, so id 5 gives 丰田.
		View[] opens = { (View) index.findViewById(10004).getParent(), index.findViewById(R.id.index_bk),
				index.findViewById(R.id.index_xfl), index.findViewById(R.id.index_ft), index.findViewById(R.id.index_ns) };
		String[] ids = { "5", "1", "2", "3", "4" };
		for (int i = 0; i < opens.length; i++) {
			opens[i].performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Cx2Activity.class.getName(), intent.getComponent().getClassName());
			assertEquals(brands[Integer.parseInt(ids[i]) - 1], intent.getStringExtra("brandName"));
			assertEquals(ids[i], intent.getStringExtra("brandId"));
		}
	}

	/** The splash's brand list is saved after the home page opened, before the ads arrive: each group is built once. */
	@Test
	public void brandListSavedLateIsBuiltOnce() {
		// Only create() runs before the save, so the brand list file appears before onStart and
		// onResume, as if the splash wrote it late.
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).create();
		new filesHelp().saveTextInfo("BrandList.txt", shop.answer("BrandList", new HashMap<String, String>()), c.get());
		IndexActivity late = c.start().resume().visible().get();
		// Waiting for background work and a further second gives any repeated build of the groups
		// time to happen before the counting.
		waitFor(AppTest::quiet);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LinearLayout tabs = late.findViewById(R.id.linearLayout5);
		assertEquals(6, tabs.getChildCount()); // 美系, 日系, 德系, each with its separator
		// The second strip must also hold exactly six children, so neither strip was filled twice.
		assertEquals(6, ((LinearLayout) late.findViewById(R.id.linearLayout7)).getChildCount());
	}

	@Test
	public void searchAndTilesOpenTheirScreensAndScanningNeedsALogin() {
		home();
		((EditText) index.findViewById(R.id.index_EditText_search)).setText("滤清器");
		index.findViewById(R.id.index_btn_search).performClick();
		// The search passes its text to ProductListActivity as searchKey.
		ProductListActivity list = next(main, ProductListActivity.class);
		assertEquals("滤清器", list.getIntent().getStringExtra("searchKey"));
		ListView rows = list.findViewById(R.id.ProductList_List);
		// Only data rows count: header and footer views are taken out of the adapter count, which
		// must reach 15.
		waitFor(() -> rows.getAdapter() != null
				&& rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 15);
		assertEquals("4008001234", text(list, R.id.ProductSearch_phone));
		// Two tiles carry an item extra of promotions or new.
		assertEquals("promotions", tap(R.id.index_img_cx).getStringExtra("item"));
		assertEquals("new", tap(R.id.index_img_xp).getStringExtra("item"));
		int[] tiles = { R.id.index_img_gg, R.id.index_img_qxfw, R.id.index_img_bzzx, R.id.index_img_more,
				R.id.index_img_zchy };
		Class<?>[] screens = { NewsListActivity.class, NewsListActivity.class, MoreInformationActivity.class,
				MoreInformationActivity.class, UserRegisterActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), tap(tiles[i]).getComponent().getClassName());
		}
		// Without a login, both scan entries open AlertLoginActivity and toast.
		for (int id : new int[] { R.id.index_btn_sys, R.id.index_img_rm }) {
			assertEquals(AlertLoginActivity.class.getName(), tap(id).getComponent().getClassName());
			assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		}
		loggedIn();
		// Once logged in, the tile opens CameraActivity directly.
		assertEquals(CameraActivity.class.getName(), tap(R.id.index_img_rm).getComponent().getClassName());
		index.findViewById(R.id.index_btn_sys).performClick();
		CameraActivity camera = next(main, CameraActivity.class);
		ViewGroup content = camera.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
		VinActivity vin = next(camera, VinActivity.class);
		int[] cells = { R.id.vin_1, R.id.vin_2, R.id.vin_3, R.id.vin_4, R.id.vin_5, R.id.vin_6, R.id.vin_7, R.id.vin_8,
				R.id.vin_9, R.id.vin_10, R.id.vin_11, R.id.vin_12, R.id.vin_13, R.id.vin_14, R.id.vin_15, R.id.vin_16,
				R.id.vin_17 };
		for (int cell : cells) {
			assertEquals("0", ((TextView) vin.findViewById(cell)).getText().toString());
		}
	}

	@Test
	public void headerOpensTheCartOrTheLoginAndSendsTheQqAndCallIntents() {
		home();
		// The cart button first asks for a login and then, after loggedIn, opens the cart.
		assertEquals(AlertLoginActivity.class.getName(), tap(R.id.header1_btn_shoppingCart).getComponent().getClassName());
		loggedIn();
		assertEquals(ShoppingCartActivity.class.getName(),
				tap(R.id.header1_btn_shoppingCart).getComponent().getClassName());
		// The chat button sends a view intent with a chat URI, and both phone views dial the same
		// number with ACTION_CALL.
		Intent qq = tap(R.id.header1_btn_qq);
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", qq.getDataString());
		for (int id : new int[] { R.id.btn_phone, R.id.ll_phone }) {
			Intent call = tap(id);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:4008001234", call.getDataString());
		}
	}

	@Test
	public void adBannerShowsCachesAndPlaysTheServicesAds() throws Exception {
		home();
		for (int i = 1; i <= 3; i++) {
			// The three ad images are saved under UrlHelp.path when the home page loads.
			assertTrue(new File(UrlHelp.path + "ad" + i + ".jpg").exists());
		}
		// The position is read before the gallery advances by itself, so the check covers two
		// different ads.
		int from = index.images_ga.getSelectedItemPosition();
		assertTheGalleryShowsItsAd();
		waitFor(() -> index.images_ga.getSelectedItemPosition() != from);
		assertTheGalleryShowsItsAd();
	}

	/** The selected item shows the service's ad of its place, and only its dot is selected. */
	void assertTheGalleryShowsItsAd() throws Exception {
		// 100 ms of looper time lets the selected view take its image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The position modulo 3 maps to ads 1 to 3, so position 4 gives at = 1 and ad2.
		int at = index.images_ga.getSelectedItemPosition() % 3;
		URL ad = new URL("http://www.shop.example/upload/ad/ad" + (at + 1) + ".jpg");
		ImageView shown = (ImageView) index.images_ga.getSelectedView();
		// Compares one pixel of the served image with the shown bitmap rather than the whole
		// images.
		assertEquals(BitmapFactory.decodeStream(ad.openStream()).getPixel(0, 0),
				((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
		LinearLayout dots = index.findViewById(R.id.gallery_point_linear);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Only the dot at the selected place uses dot_selected2, and the other two use
			// dot_unselected2.
			assertEquals(i == at ? R.drawable.dot_selected2 : R.drawable.dot_unselected2,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		home();
		// With the installed version as it is, no notice appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Lowering the installed versionName to 0.9 and launching again makes the home page offer
		// the newer version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.example.ypk").versionName = "0.9";
		home();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本", shadowOf(notice).getMessage());
		// The positive button opens a download dialog holding update_progress, which closes when
		// the download ends at progress 100.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = download.findViewById(R.id.update_progress);
		waitFor(() -> !download.isShowing());
		assertEquals(100, progress.getProgress());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = new URL("http://www.shop.example/apk/ypk.apk").openStream().readAllBytes();
		// The installer intent points at the saved file, whose length must equal that of the
		// served file.
		assertEquals(apk.length, new File(install.getData().getPath()).length());
	}
}
