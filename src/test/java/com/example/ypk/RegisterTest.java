/*
 * Covers registration from the login page and the three-level region picker that the form opens.
 * The static helpers tap list rows by position, count adapter rows, open the picker and wait for
 * its provinces, and hand the picker's result back through the caller's pending request, since
 * Robolectric does not deliver it when an activity finishes. register taps the register button and
 * expects a given toast, so the form's checks are walked through one at a time. The flow ends by
 * logging in with the new account on the same login screen.
 */
package com.example.ypk;

import static com.example.ypk.LoginTest.app;
import static com.example.ypk.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: registration and the region picker. */
public class RegisterTest extends AppTest {
	static void tap(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// No row view is passed; the click relies on the position alone.
		list.performItemClick(null, position, position);
	}

	static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Returns 0 while the list has no adapter yet, so it can be polled.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Opens the picker from its caller's button and waits for the provinces. */
	static SelectCityActivity picker(Activity caller, int buttonId) {
		caller.findViewById(buttonId).performClick();
		SelectCityActivity city = next(caller, SelectCityActivity.class);
		// The region data has three provinces.
		waitFor(() -> rows(city, R.id.shoppingCart_listView1) == 3);
		return city;
	}

	/** Hands the picker's result back to the caller, as the system does when it finishes. */
	static void back(Activity caller, SelectCityActivity city) {
		assertEquals(true, city.isFinishing());
		// The caller's pending for-result intent is used so that Robolectric finds its request
		// code.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
	}

	static void register(UserRegisterActivity r, String toast) {
		r.findViewById(R.id.userRegister_btn_zc).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerFromTheLoginPageThenLogIn() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.userLogin_btn_zc).performClick();
		UserRegisterActivity r = next(login, UserRegisterActivity.class);

		// An empty form fails on the first check, the unit name.
		register(r, "请填写单位名称！");
		type(r, R.id.userRegister_editText_dwmc, "zhangsan");
		type(r, R.id.userRegister_editText_lxrxm, "李四");
		type(r, R.id.userRegister_editText_lxsj, "13900000000");
		register(r, "请选择所在城市！");

		SelectCityActivity city = picker(r, R.id.userRegister_Btn_szcs);
		// Province row 1 has two cities, and its district list only shows once a city is tapped.
		tap(city, R.id.shoppingCart_listView1, 1);
		assertEquals(2, rows(city, R.id.shoppingCart_listView2));
		tap(city, R.id.shoppingCart_listView2, 0);
		assertEquals(View.VISIBLE, city.findViewById(R.id.shoppingCart_listView3).getVisibility());
		tap(city, R.id.shoppingCart_listView3, 0);
		// Tapping a district finishes the picker, and the button then shows province, city and
		// district.
		back(r, city);
		assertEquals("江苏省 南京市 玄武区", text(r, R.id.userRegister_Btn_szcs));

		r.findViewById(R.id.userRegister_Btn_birthday).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = (DatePicker) date.findViewById(R.id.datepicker);
		// The date picker opens on the year 2013.
		assertEquals(2013, picker.getYear());
		// Months count from 0, so month 4 shows as 5月.
		picker.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990年5月20日".equals(text(r, R.id.userRegister_Btn_birthday)));

		type(r, R.id.userRegister_editText_szmm, "abc123");
		type(r, R.id.userRegister_editText_qrmm, "abc124");
		register(r, "两次密码不一致！");
		type(r, R.id.userRegister_editText_qrmm, "abc123");
		register(r, "请确认阅读协议！");

		// The agreement page opens from the form, and the form stays open behind it.
		r.findViewById(R.id.userRegister_xieyi).performClick();
		MoreInformationDetailActivity page = next(r, MoreInformationDetailActivity.class);
		waitFor(() -> "会员注册协议".equals(text(page, R.id.moreInfomationDetail_title)));

		r.findViewById(R.id.userRegister_checkBox).performClick();
		r.findViewById(R.id.userRegister_btn_zc).performClick();
		// zhangsan already exists, so only the name is changed and the form is sent again.
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		type(r, R.id.userRegister_editText_dwmc, "lisi");
		r.findViewById(R.id.userRegister_btn_zc).performClick();
		// The first dialog shown after the date picker's is the result of the registration.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != date);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功！", shadowOf(done).getTitle().toString());
		// The shop now accepts the new account's name and password.
		assertEquals("{\"status\":\"success\"}", shop.answer("Login", Map.of("userName", "lisi", "password", "abc123")));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(r::isFinishing);

		type(login, R.id.userLogin_editText_yhm, "lisi");
		type(login, R.id.userLogin_editText_mm, "abc123");
		login.findViewById(R.id.userLogin_btn_dl).performClick();
		waitFor(() -> login.isFinishing() && app().judgeShoppingCartV());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void regionPickerReturnsTheDeepestLevelTappedAndCancelKeepsThePlace() {
		UserRegisterActivity r = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		SelectCityActivity city = picker(r, R.id.userRegister_Btn_szcs);
		// OK with nothing tapped toasts and does not finish.
		city.findViewById(R.id.SelectCity_OK).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		tap(city, R.id.shoppingCart_listView1, 1);
		tap(city, R.id.shoppingCart_listView2, 0);
		// A second city tap replaces the first, and OK returns the city level, with its region ID,
		// when no district is chosen.
		tap(city, R.id.shoppingCart_listView2, 1);
		city.findViewById(R.id.SelectCity_OK).performClick();
		back(r, city);
		assertEquals("江苏省 苏州市", text(r, R.id.userRegister_Btn_szcs));
		assertEquals("320500", r.reagionId);

		r.findViewById(R.id.userRegister_Btn_szcs).performClick();
		SelectCityActivity cached = next(r, SelectCityActivity.class);
		// Reopened, the picker has its three provinces at once, without waiting.
		assertEquals(3, rows(cached, R.id.shoppingCart_listView1));
		tap(cached, R.id.shoppingCart_listView1, 0);
		// Cancel after tapping another province keeps the place and ID chosen before.
		cached.findViewById(R.id.SelectCity_cancel).performClick();
		back(r, cached);
		assertEquals("江苏省 苏州市", text(r, R.id.userRegister_Btn_szcs));
		assertEquals("320500", r.reagionId);
	}
}
