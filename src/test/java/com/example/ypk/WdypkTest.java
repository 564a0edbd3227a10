/*
 * Covers the "my shop" tab and the cart badge in the header. The first test saves a login line to
 * LoginUserInfo.txt before launch and switches to tab E. It clicks each row in turn, checking the
 * activity and the "type" extra that each one starts, then logs out and expects the line's last
 * field to read false and the pager back on page 0. The second test fills zhangsan's cart in the
 * shop state through shop.answer and opens Cx2Activity from the home tab. It completes a login
 * through AlertLoginActivity by hand and feeds the result back, after which the badge must read 2
 * while the model list keeps its 3 rows.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.MyApplication;
import com.example.utilview.filesHelp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: "my shop" and the header's cart badge. */
public class WdypkTest extends AppTest {
	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	filesHelp files = new filesHelp();

	@Test
	public void myShopRowsOpenTheirScreensAndLogoutReturnsToTheHomeTab() {
		// Name, password and a flag, separated by commas; logout is expected to change only the
		// flag, from true to false.
		files.saveTextInfo("LoginUserInfo.txt", "zhangsan,123456,true", app);
		MainActivity main = StartTest.launch();
		main.findViewById(R.id.main_img_wdypk).performClick();
		Activity wdypk = main.manager.getActivity("E");
		// rows, screens and types are parallel arrays: index i pairs a clicked view with the
		// activity and "type" extra it must start, so all three must keep the same length and
		// order.
		int[] rows = { R.id.wdypk_ll_qbdd, R.id.wdypk_img_dfk, R.id.wdypk_img_dfh, R.id.wdypk_img_dsh,
				R.id.wdypk_ll_yjdd, R.id.wdypk_ll_wdjf, R.id.wdypk_ll_jfjyjl, R.id.wdypk_ll_jfsysm, R.id.wdypk_ll_dzgl,
				R.id.wdypk_ll_userCollect };
		Class<?>[] screens = { OrderListActivity.class, OrderListActivity.class, OrderListActivity.class,
				OrderListActivity.class, OrderListActivity.class, UserScoreActivity.class, UserScoreActivity.class,
				UserScoreActivity.class, AddressManagementActivity.class, UserCollectActivity.class };
		// The collect row sends no "type" extra, so getStringExtra gives null for it.
		String[] types = { "all", "dfk", "dfh", "dsh", "yuejie", "wdjf", "jfjyjl", "jfsysm", "addressManage", null };
		for (int i = 0; i < rows.length; i++) {
			wdypk.findViewById(rows[i]).performClick();
			// Each click is checked before the next one, because getNextStartedActivity takes the
			// intent off Robolectric's queue; a row that started nothing would give null and fail
			// at getComponent.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("type"));
		}
		wdypk.findViewById(R.id.wdypk_ll_loginOut).performClick();
		assertEquals("您已退出登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(app.judgeLogin());
		assertEquals("zhangsan,123456,false", files.getTxtFileInfo("LoginUserInfo.txt", app));
		assertEquals(0, MainActivity.mTabPager.getCurrentItem());
	}

	@Test
	public void aLoginFromTheCartIconShowsTheCartsLinesAndKeepsTheScreen() {
		// Two distinct product ids make two cart lines in the shop state, which is the 2 the badge
		// must show later.
		for (String id : new String[] { "1001", "1002" }) {
			Map<String, String> line = new HashMap<String, String>();
			line.put("userName", "zhangsan");
			line.put("proID", id);
			line.put("buyCount", "1");
			shop.answer("AddToShoppingCart", line);
		}
		MainActivity main = StartTest.launch();
		main.manager.getActivity("A").findViewById(R.id.index_bk).performClick();
		Cx2Activity cx2 = next(main, Cx2Activity.class);
		ListView models = cx2.findViewById(R.id.Cx2_listView);
		waitFor(() -> models.getAdapter() != null);
		assertEquals(3, models.getAdapter().getCount());

		cx2.findViewById(R.id.header2_shoppingCart).performClick();
		// Before any login the cart icon starts a screen for a result with request code 1; after
		// login the same click starts ShoppingCartActivity, as checked at the end.
		ShadowActivity.IntentForResult login = shadowOf(cx2).getNextStartedActivityForResult();
		assertEquals(1, login.requestCode);
		// Robolectric does not launch started activities itself, so the login screen is built from
		// the captured intent.
		AlertLoginActivity alert = Robolectric.buildActivity(AlertLoginActivity.class, login.intent).setup().get();
		((EditText) alert.findViewById(R.id.alert_userlogin_editText_userName)).setText("zhangsan");
		((EditText) alert.findViewById(R.id.alert_userlogin_editText_userPsd)).setText("123456");
		alert.findViewById(R.id.alert_userlogin_btn_userLoginIn).performClick();
		waitFor(() -> alert.isFinishing() && app.getShoppingCartNum() == 2);
		// Hands the finished login screen's result code and intent back to Cx2Activity, as the
		// system would once it finishes; Robolectric does not do this on its own.
		shadowOf(cx2).receiveResult(login.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
		TextView badge = cx2.findViewById(R.id.header2_btn_shoppingcart_num);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		// Still 3 rows, so handling the login result neither cleared nor rebuilt the model list.
		assertEquals(3, models.getAdapter().getCount());

		cx2.findViewById(R.id.header2_shoppingCart).performClick();
		assertEquals(ShoppingCartActivity.class.getName(),
				shadowOf(cx2).getNextStartedActivity().getComponent().getClassName());
	}
}
