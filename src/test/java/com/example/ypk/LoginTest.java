/*
 * Drives the login dialog and the login page through Robolectric. Each success test first puts one
 * cart line for zhangsan into the shop, opens a screen, and clicks through to the login activity
 * that next picks up. It then types credentials and presses login. A wrong password must leave
 * app().judgeLogin() false. The right one must finish the login screen, bring the cart count to 1
 * and write LoginUserInfo.txt. The static type helper is also imported by MemberPagesTest.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.MyApplication;
import com.example.utilview.filesHelp;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the login dialog and the login page. */
public class LoginTest extends AppTest {
	/**
	 * Casts the found view to EditText, so the id must name an EditText on that activity.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The running application as MyApplication. The login state, user name and cart count are read
	 * from it after each attempt.
	 */
	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginDialogFromTheCartIcon() {
		// One cart line of 1001 with buyCount 2. The check after login still expects a cart count
		// of 1, not 2.
		shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", "1001", "buyCount", "2"));
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		// The cart icon is clicked only once the news list has an adapter, so the screen has
		// finished setting up its list.
		waitFor(() -> ((ListView) news.findViewById(R.id.News_listView)).getAdapter() != null);
		news.findViewById(R.id.header2_shoppingCart).performClick();
		AlertLoginActivity login = next(news, AlertLoginActivity.class);

		// Pressing login with both fields empty must not log in. The only sign checked is an
		// animation set on the user-name field.
		login.findViewById(R.id.alert_userlogin_btn_userLoginIn).performClick();
		assertNotNull(login.findViewById(R.id.alert_userlogin_editText_userName).getAnimation());

		type(login, R.id.alert_userlogin_editText_userName, "zhangsan");
		type(login, R.id.alert_userlogin_editText_userPsd, "654321");
		login.findViewById(R.id.alert_userlogin_btn_userLoginIn).performClick();
		// The dialog reports a wrong password in its own title, not in a toast, and the app stays
		// logged out.
		waitFor(() -> "密码错误".equals(text(login, R.id.alert_userlogin_textView_title)));
		assertFalse(app().judgeLogin());

		type(login, R.id.alert_userlogin_editText_userPsd, "123456");
		login.findViewById(R.id.alert_userlogin_btn_userLoginIn).performClick();
		// Finishing the dialog and updating the cart count are waited for together, since neither
		// is in place right after the click.
		waitFor(() -> login.isFinishing() && app().getShoppingCartNum() == 1);
		assertTrue(app().judgeLogin());
		assertEquals("zhangsan", app().getUserName());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("zhangsan,,true", new filesHelp().getTxtFileInfo("LoginUserInfo.txt", login)); // no password kept

		// The dialog hands the user name back as its result, for the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("zhangsan", shadowOf(login).getResultIntent().getStringExtra("userName"));
	}

	/** A touch outside the dialog leaves it open: the screen behind reads the result it hands back. */
	@Test
	public void loginDialogStaysOnATouchOutside() {
		Cx2Activity cx2 = Robolectric.buildActivity(Cx2Activity.class, new Intent().putExtra("brandId", "4")).setup().get();
		cx2.findViewById(R.id.header2_shoppingCart).performClick();
		AlertLoginActivity login = next(cx2, AlertLoginActivity.class);
		// Taps at (-100, -100), outside the dialog's bounds.
		tapAt(login, -100, -100);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeringFromTheLoginDialogLeavesItsLoginAlone() {
		// Built on its own with no parent screen, because only its state after registering is
		// checked.
		AlertLoginActivity login = Robolectric.buildActivity(AlertLoginActivity.class).setup().get();
		login.findViewById(R.id.alert_userlogin_btn_userRegister).performClick();
		UserRegisterActivity register = next(login, UserRegisterActivity.class);
		type(register, R.id.userRegister_editText_dwmc, "zhangsan");
		type(register, R.id.userRegister_editText_lxrxm, "张三");
		type(register, R.id.userRegister_editText_lxsj, "13900000000");
		((TextView) register.findViewById(R.id.userRegister_Btn_szcs)).setText("江苏省 南京市 玄武区");
		type(register, R.id.userRegister_editText_szmm, "abc123");
		type(register, R.id.userRegister_editText_qrmm, "abc123");
		register.findViewById(R.id.userRegister_checkBox).performClick();
		register.findViewById(R.id.userRegister_btn_zc).performClick();
		// zhangsan is already registered, so the first attempt is refused with 用户名已存在.
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.userRegister_editText_dwmc, "lisi");
		register.findViewById(R.id.userRegister_btn_zc).performClick();
		// Registering as lisi ends with an alert dialog. The login dialog must still show 会员登录,
		// stay open and leave the app logged out.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("会员登录", text(login, R.id.alert_userlogin_textView_title));
		assertFalse(login.isFinishing());
		assertFalse(app().judgeLogin());
	}

	@Test
	public void loginPageFromTheMyShopTab() {
		shop.answer("AddToShoppingCart", Map.of("userName", "zhangsan", "proID", "1001", "buyCount", "2"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_img_wdypk).performClick();
		UserLoginActivity login = next(main, UserLoginActivity.class);

		// The page checks the name first and then the password, each with its own toast, and both
		// toasts show without waiting.
		login.findViewById(R.id.userLogin_btn_dl).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userLogin_editText_yhm, "zhangsan");
		login.findViewById(R.id.userLogin_btn_dl).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.userLogin_editText_mm, "000000");
		login.findViewById(R.id.userLogin_btn_dl).performClick();
		// Unlike the dialog, the page reports a wrong password as a toast.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.userLogin_editText_mm, "123456");
		login.findViewById(R.id.userLogin_btn_dl).performClick();
		waitFor(() -> login.isFinishing() && app().getShoppingCartNum() == 1);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(app().judgeLogin());
		assertEquals("zhangsan", app().getUserName());
		assertEquals("zhangsan,,true", new filesHelp().getTxtFileInfo("LoginUserInfo.txt", login));
	}
}
