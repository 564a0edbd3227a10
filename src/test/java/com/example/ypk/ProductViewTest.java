/*
 * Checks the product page for product 1023, opened either from a row of the list or directly with
 * an ID extra. productPage follows the page's content, its image strip, its tabs, the quantity
 * buttons, the cart and favourite actions, and the comment screen, and it checks both the app's
 * views and the shop's recorded state. imagesInOrderAndLoginClosedWithoutResult controls the main
 * looper by hand, so the images load while the page is not yet started, and then cancels a login
 * dialog. swipe builds a horizontal drag from raw MotionEvents.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utilview.XListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the product page, opened from a row of the product list. */
public class ProductViewTest extends AppTest {
	@Test
	public void productPage() throws Exception {
		StartTest.launch(); // the home page sets where product images are kept
		loggedIn();
		ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("searchKey", "刹车")).setup().get();
		XListView list = a.findViewById(R.id.ProductList_List);
		waitFor(() -> list.getAdapter() != null && quiet());
		// Position 3 is the third product row, product 1023.
		list.performItemClick(list.getChildAt(3), 3, 3);
		ProductViewActivity v = next(a, ProductViewActivity.class);
		LinearLayout stars = v.findViewById(R.id.productView_ll_gkpj);
		// The rating row only gets children once the detail reply is handled, so this marks the
		// page as loaded.
		waitFor(() -> stars.getChildCount() > 1);
		assertEquals("恒通刹车片 雪佛兰中型轿车", text(v, R.id.productView_textView_productName));
		assertEquals("￥195.50", text(v, R.id.productView_textView_MemberPrice));
		assertEquals("市场价：254.15", text(v, R.id.productView_textView_MarketPrice));
		assertEquals("所属分类：刹车片", text(v, R.id.productView_textView_ssfl));
		assertEquals(1 + 5 + 1, stars.getChildCount()); // label, 5 stars, count
		// Child 6 comes after the label and the five stars.
		assertEquals("(已有3人评价)", ((TextView) stars.getChildAt(6)).getText().toString());

		LinearLayout images = v.findViewById(R.id.productView_slidingLayout);
		assertEquals(2, images.getChildCount());
		// A drag from 80% to 20% of the width on the first image moves the strip one page, so
		// scrollX equals one full width.
		swipe(images.getChildAt(0), images.getWidth() * 0.8f, images.getWidth() * 0.2f);
		assertEquals(images.getWidth(), images.getScrollX());

		WebView web = v.findViewById(R.id.productView_webview);
		View specs = v.findViewById(R.id.productView_ll_ggcs2);
		v.findViewById(R.id.productView_btn_ggcs).performClick();
		assertTrue(specs.isShown() && !web.isShown());
		v.findViewById(R.id.productView_btn_sycx).performClick();
		assertTrue(web.isShown() && !specs.isShown());
		// The 适用车型 tab's WebView is loaded with HTML that includes the product's models.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("中型轿车 2.0T"));

		v.findViewById(R.id.productView_btn_Minus).performClick();
		v.findViewById(R.id.productView_btn_Plus).performClick();
		v.findViewById(R.id.productView_btn_Plus).performClick();
		v.findViewById(R.id.productView_btn_Minus).performClick();
		assertEquals("2", text(v, R.id.productView_textView_Num));
		waitFor(AppTest::quiet);
		v.findViewById(R.id.productView_btn_jrgwc).performClick();
		waitFor(() -> "已添加一件商品到购物车".equals(ShadowToast.getTextOfLatestToast()));
		// Two pieces of 1023 are in the cart, matching the quantity shown.
		assertEquals(Map.of("1023", 2), cart());
		// The badge shows 1 while the cart holds 2 pieces, so it counts products, not pieces.
		assertEquals("1", text(v, R.id.header2_btn_shoppingcart_num));
		v.findViewById(R.id.productView_jrsc).performClick();
		waitFor(() -> "已添加到收藏".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite is checked in the shop's own list for the user, not only through the
		// toast.
		assertTrue(shop.answer("GetUserCollectList", Map.of("userName", "zhangsan")).contains("\"ProductID\":\"1023\""));

		stars.performClick();
		ProductCommentActivity comments = next(v, ProductCommentActivity.class);
		ListView lv = comments.findViewById(R.id.productcomment_listView);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("价格实惠，还会再来", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("Comment"));
		// Creates the row views, so child 0 exists to be inspected.
		shadowOf(lv).populateItems();
		ImageView img = lv.getChildAt(0).findViewById(R.id.item_ProductComment_img); // the product's first image
		// A comment row shows the product's first image, which is identified by its path's colour.
		assertEquals(0xFF000000 | "/upload/product/p1023.jpg".hashCode(), ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0));
	}

	/** Each image of a product shows once, in its order; a login dialog that ends without a result leaves the page. */
	@Test
	public void imagesInOrderAndLoginClosedWithoutResult() throws Exception {
		Robolectric.buildActivity(IndexActivity.class).setup(); // where product images are kept
		// Only created, not started, so the reply and image loading happen before any start or
		// resume.
		ActivityController<ProductViewActivity> c = Robolectric.buildActivity(ProductViewActivity.class, new Intent().putExtra("ID", "1023")).create();
		ProductViewActivity v = c.get();
		// the reply is handled, then the images load while the page is busy: the main thread runs nothing meanwhile
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs queued main-thread tasks one at a time, sleeping when none are queued, until the
		// name is set; the clock is never advanced.
		while (text(v, R.id.productView_textView_productName).isEmpty()) {
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				main.runOneTask();
			}
		}
		// Then waits until no thread of the activity's own or nested classes is alive, meaning the
		// image loading has ended.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(ProductViewActivity.class.getName()))) {
			Thread.sleep(20);
		}
		c.start().resume().visible();
		waitFor(AppTest::quiet);
		LinearLayout images = v.findViewById(R.id.productView_slidingLayout);
		String[] paths = { "/upload/product/p1023.jpg", "/upload/product/p1023_2.jpg" };
		// One child per path, each with its path's colour at the same index, shows the order and
		// that no image is repeated.
		assertEquals(paths.length, images.getChildCount());
		for (int i = 0; i < paths.length; i++) {
			assertEquals(0xFF000000 | paths[i].hashCode(), ((BitmapDrawable) images.getChildAt(i).getBackground()).getBitmap().getPixel(0, 0));
		}

		v.findViewById(R.id.productView_jrsc).performClick();
		// Logged out, the favourite button starts the login screen for a result.
		Intent login = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(AlertLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login ends cancelled with no data.
		shadowOf(v).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertFalse(v.isFinishing());
		assertEquals("恒通刹车片 雪佛兰中型轿车", text(v, R.id.productView_textView_productName));
	}

	/**
	 * Ten moves, each one tenth of the way and 10 ms apart, at a fixed y of 50; the up comes at
	 * 110 ms.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 50, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 50, 0));
	}
}
