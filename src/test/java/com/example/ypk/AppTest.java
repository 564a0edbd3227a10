package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.example.utils.MyApplication;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.shop.ShopService;

/**
 * The host for tests and the start: runs the stand-in shop service on 127.0.0.1, points the app's
 * HTTP at it through the proxy setting (the app's own URLs stay), and turns off the SDK sandbox
 * flag that makes LocalActivityManager fail under Robolectric (the host's part, not the app's).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopService shop;
	private FeatureFlags hostFlags;

	@Before
	public void startHost() throws Exception {
		shop = new ShopService();
		int port = shop.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		hostFlags = (FeatureFlags) f.get(null);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(hostFlags);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		f.set(null, flags);
	}

	@After
	public void stopHost() throws Exception {
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, hostFlags);
		shop.stop();
	}

	/** The member of the service's data, logged in as the app keeps it (the state a login leaves). */
	protected static MyApplication loggedIn() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setUserName("zhangsan");
		app.setLoginStatus(true);
		return app;
	}

	/** Follows the activity that from started last, checks that it is cls, and opens it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the app's background work and main-thread posts run until done holds (10 s at most). */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
