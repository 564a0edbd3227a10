/*
 * Starts the app from the splash and checks the tab shell it opens. launch is shared with other
 * tests: it counts the broadcasts with the JsonResult action, waits for four more, advances the
 * clock two seconds so the splash hands over, and lets the home page load. The tests check the
 * saved login, the four cached catalogue files and the splash timing; then tab switching, the
 * login needed by the last tab and the double Back exit; then a rebuild after the phone is turned,
 * and that the manifest's receiver gets its broadcast. EXIT_TRAP turns System.exit into an
 * exception while it is installed.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utils.MyApplication;
import com.example.utilview.filesHelp;
import com.wechat.pay.AppRegister;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the start from the launcher and the tab shell. */
public class StartTest extends AppTest {
	/** The start as a user sees it: the splash fetches the catalogue, after 2 s the tab shell opens on the home page. */
	static MainActivity launch() {
		// Counted from before, so replies left over from earlier activities in the same test are
		// ignored.
		long before = replies();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> replies() == before + 4);
		// Two seconds is when the splash finishes and starts MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = next(welcome, MainActivity.class);
		// loaded as a user sees it after a second: the brand logos and the ads are in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Waits for the logo and ad loads to finish, so callers find the home page complete.
		waitFor(AppTest::quiet);
		return main;
	}

	/** The number of service replies the app has broadcast so far. */
	static long replies() {
		// Every service reply is broadcast with the action JsonResult, so the count of such
		// broadcasts is the number of replies.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "JsonResult".equals(i.getAction())).count();
	}

	/** The drawable resource an ImageView of the tab bar shows. */
	static int shownRes(MainActivity main, int id) {
		// Robolectric records which resource created a drawable, so the selected and plain tab
		// icons can be told apart.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startLogsInFromTheSavedLoginFetchesTheCatalogueAndOpensTheHomeTab() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		filesHelp files = new filesHelp();
		// The third field is false, so the saved login is not used.
		files.saveTextInfo("LoginUserInfo.txt", "zhangsan,123456,false", app);
		launch();
		assertFalse(app.judgeLogin());

		files.saveTextInfo("LoginUserInfo.txt", "zhangsan,123456,true", app);
		long before = replies();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ArrayList<View> splash = new ArrayList<View>();
		// The splash shows 正在加载 once.
		welcome.getWindow().getDecorView().findViewsWithText(splash, "正在加载", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, splash.size());
		// With true, the login is restored as soon as the splash is set up, before any reply
		// arrives.
		assertTrue(app.judgeLogin());
		assertEquals("zhangsan", app.getUserName());
		waitFor(() -> replies() == before + 4);
		String[] methods = { "BrandList", "qq", "GetNewVersion", "GetPhone" };
		String[] cached = { "BrandList.txt", "qq.txt", "GetNewVersion.txt", "phone.txt" };
		for (int i = 0; i < methods.length; i++) {
			// Each reply is saved exactly as the shop answers it, in its own file.
			assertEquals(shop.answer(methods[i], new HashMap<String, String>()), files.getTxtFileInfo(cached[i], app));
		}
		// At 1900 ms the splash is still up; 100 ms more, 2 s in all, finishes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals(0, MainActivity.mTabPager.getCurrentItem());
		assertEquals(R.drawable.buttom_sy_select, shownRes(main, R.id.main_img_sy));
		// Page A holds a view with ID 1000 that shows the first brand group's name.
		TextView firstGroup = main.manager.getActivity("A").findViewById(1000);
		assertEquals("美系", firstGroup.getText());
	}

	@Test
	public void tabsBuildTheirPagesOnTheirBroadcastAndMyShopNeedsALogin() {
		MainActivity main = launch();
		int[] tabs = { R.id.main_img_ss, R.id.main_img_cx, R.id.main_img_fl };
		int[] selected = { R.drawable.buttom_ss_select, R.drawable.buttom_cx_select, R.drawable.buttom_fl_select };
		String[] pages = { "B", "C", "D" };
		for (int i = 0; i < tabs.length; i++) {
			TextView title = main.manager.getActivity(pages[i]).findViewById(R.id.header2_textView_title);
			// A page's title stays empty until its tab's broadcast has been handled.
			assertEquals("", title.getText().toString());
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i + 1, MainActivity.mTabPager.getCurrentItem());
			assertEquals(selected[i], shownRes(main, tabs[i]));
			assertEquals("示例商城", title.getText().toString());
		}
		assertEquals(R.drawable.buttom_ss, shownRes(main, R.id.main_img_ss));

		// Without a login, the last tab toasts, keeps the current page at 3 (the last tab chosen
		// above) and starts the login screen.
		main.findViewById(R.id.main_img_wdypk).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MainActivity.mTabPager.getCurrentItem());
		next(main, UserLoginActivity.class);
		loggedIn();
		main.findViewById(R.id.main_img_wdypk).performClick();
		assertEquals(4, MainActivity.mTabPager.getCurrentItem());
		assertEquals(R.drawable.buttom_wdypk_select, shownRes(main, R.id.main_img_wdypk));
		TextView title = main.manager.getActivity("E").findViewById(R.id.header2_textView_title);
		assertEquals("我的示例商城", title.getText().toString());

		// The first Back only toasts; a second one exits with status 0.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second press ends the process (System.exit); the test traps that exit to see it.
		System.setSecurityManager(EXIT_TRAP);
		try {
			main.dispatchKeyEvent(back);
			fail("the second Back did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Turns an exit of the process into a SecurityException, so that a test sees it. */
	static final SecurityManager EXIT_TRAP = new SecurityManager() {
		public void checkPermission(Permission perm) {
		}

		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	};

	/** The phone is turned: the tab shell is made again, on the home page, and the app stays. */
	@Test
	public void turningThePhoneRebuildsTheTabShell() {
		// The shell is built in portrait, then turned to landscape.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		RuntimeEnvironment.setQualifiers("+land");
		// The trap is installed while the configuration changes, so an exit would throw and fail
		// the test.
		System.setSecurityManager(EXIT_TRAP);
		try {
			c.configurationChange();
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, MainActivity.mTabPager.getCurrentItem());
		assertEquals(R.drawable.buttom_sy_select, shownRes(c.get(), R.id.main_img_sy));
		// The rebuilt shell has IndexActivity again as page A.
		assertTrue(c.get().manager.getActivity("A") instanceof IndexActivity);
	}

	@Test
	public void theManifestsWeChatReceiverGetsTheRefreshBroadcast() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		Application app = RuntimeEnvironment.getApplication();
		// The package manager resolves the refresh action to AppRegister, the receiver declared in
		// the manifest.
		assertEquals(AppRegister.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(refresh);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof AppRegister);
		// The broadcast is delivered, and the idle runs its onReceive, which must not throw.
		app.sendBroadcast(refresh);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
