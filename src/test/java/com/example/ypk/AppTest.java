/*
 * Base class for the Robolectric tests. Before each test it resets app static fields, starts
 * ShopService on a local port and routes the app's plain HTTP there through the JVM proxy
 * properties. It also swaps the SDK sandbox feature flags for a copy with one flag off, puts the
 * window in touch mode, and runs AsyncTask jobs on one counted background thread. After each test
 * it waits until quiet, restores the flags and stops the service. Two shadows both consult
 * registered to make receivers behave as on a device.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.example.utils.MyApplication;
import com.example.utilview.ImageAdapter;
import com.example.utilview.UrlHelp;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.shop.ShopService;

/**
 * The host for tests and the start, as on a phone (the host's part, no app code): runs the stand-in
 * shop service on 127.0.0.1 and points the app's HTTP at it through the proxy setting (the app's own
 * URLs stay); turns off the SDK sandbox flag that makes LocalActivityManager fail under Robolectric;
 * the screen is touched, so the window is in touch mode; broadcast receivers are registered and
 * reached as on a device (DeviceReceivers, DeviceDelivery); the app's background requests are
 * counted, so that a test can wait until no reply is still coming. Each test is a fresh app process:
 * the app's static fields start as loaded, and no reply of an earlier test is still on its way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.DeviceReceivers.class, AppTest.DeviceDelivery.class })
public abstract class AppTest {
	// Counts AsyncTask jobs submitted and not yet finished; quiet requires this to be 0.
	private static final AtomicInteger working = new AtomicInteger();
	// A single thread, so jobs run one at a time in the order they were submitted.
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	protected ShopService shop;
	private FeatureFlags hostFlags;

	@Before
	public void startHost() throws Exception {
		// AnimationUtils keeps on the main thread the last time it reported; Robolectric starts its
		// clock afresh for each test, so an animation would start at an earlier test's time.
		AnimationUtils.unlockAnimationClock();
		// Reading the time once after unlocking stores this test's current clock as the last
		// reported value.
		AnimationUtils.currentAnimationTimeMillis();
		// the app's static fields as a new process loads them
		UrlHelp.path = "";
		ImageAdapter.isUseInnerImg = true;
		ImageAdapter.bitmaps = null;
		IndexActivity.qqNum = "123456789";
		IndexActivity.phone = "4000000000";
		MainActivity.mTabPager = null;
		MainActivity.isStop = false;
		shop = new ShopService();
		int port = shop.start();
		// The app's URLs keep their hosts. The JVM sends plain HTTP requests to this proxy
		// address, where the service answers them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// The flags field is static and private, so it is read and replaced by reflection.
		// hostFlags keeps the original so that stopHost can put it back.
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		hostFlags = (FeatureFlags) f.get(null);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(hostFlags);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		f.set(null, flags);
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// one task after another, as AsyncTask.execute runs them
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before the job is queued, so quiet never sees 0 between submission and the
			// moment the job starts.
			working.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					working.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopHost() throws Exception {
		// Waiting before the service stops lets pending requests finish against it.
		waitFor(AppTest::quiet); // while the service answers, so that nothing of this test reaches the next
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, hostFlags);
		shop.stop();
	}

	/** No reply or image of the app is still coming (a user reading a screen leaves it that time). */
	static boolean quiet() {
		// Holds only when no running thread has a class in com.example, such as UpdateManager's
		// download thread, no AsyncTask job is pending, and the main looper has nothing due.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> t.getClass().getName().startsWith("com.example") && t.getState() == Thread.State.RUNNABLE)
				&& working.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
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
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the app's background work and main-thread posts run until done holds (10 s at most). */
	protected static void waitFor(BooleanSupplier done) {
		// Uses a wall-clock deadline because the background thread runs in real time while the
		// main looper is idled on each pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles first so that replies posted to the main thread are handled before the
			// condition is checked.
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

	/** The member's cart as the service holds it: product ID to the number bought. */
	Map<String, Integer> cart() throws JSONException {
		Map<String, Integer> lines = new HashMap<String, Integer>();
		// Asks the service directly, without going through the app, so a test can check what an
		// order or cart action stored there.
		JSONArray list = new JSONObject(shop.answer("GetShoppingCart", Map.of("userName", "zhangsan"))).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			lines.put(list.getJSONObject(i).getString("ProductID"), list.getJSONObject(i).getInt("BuyCount"));
		}
		return lines;
	}

	/** A finger taps a's window at (x, y), as the screen hands it the touch. */
	static void tapAt(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share downTime t and the up comes 50 ms later, so the pair forms one tap.
		// The idle that follows lets click handlers posted to the main thread run.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger taps the middle of view v of a. */
	static void tapAt(Activity a, View v) {
		int[] xy = new int[2];
		// Uses window coordinates, which are what the activity's dispatchTouchEvent receives.
		v.getLocationInWindow(xy);
		tapAt(a, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
	}

	/** The bitmap that iv shows, or null: setImageBitmap(null) still leaves iv a drawable. */
	static Bitmap bitmap(View iv) {
		Drawable d = ((ImageView) iv).getDrawable();
		// Any drawable that is not a BitmapDrawable gives null.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * On a device a receiver registered again with an equal filter stays registered once
	 * (ActivityManagerService skips it: ReceiverList.containsFilter) and gets each broadcast once.
	 * Robolectric registers it twice and delivers twice, so the second onReceive of the app's
	 * one-shot receivers unregisters a receiver no longer registered ("Receiver not registered").
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class DeviceReceivers extends ShadowContextImpl {
		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			// Returns null without a second registration when the receiver is already registered
			// with an equal filter. All three overloads make the same check, so registration by
			// any of them behaves alike.
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, permission, scheduler);
		}
	}

	/**
	 * On a device a broadcast already on its way to a receiver that is unregistered meanwhile is
	 * dropped (LoadedApk.ReceiverDispatcher: mForgotten); Robolectric still delivers it.
	 */
	@Implements(BroadcastReceiver.class)
	public static class DeviceDelivery extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// Drops delivery when the real receiver is no longer registered under any filter, for
			// example a second copy of a broadcast after a one-shot receiver has removed itself.
			if (registered(real, null)) {
				super.onReceive(context, intent, abort);
			}
		}
	}

	/** Whether receiver is registered (with a filter equal to filter, unless that is null). */
	private static boolean registered(BroadcastReceiver receiver, IntentFilter filter) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Receivers are compared by identity and filters with filterEquals, so two separate
			// IntentFilter objects with the same action count as equal.
			if (w.broadcastReceiver == receiver && (filter == null || IntentFilter.filterEquals(w.intentFilter, filter))) {
				return true;
			}
		}
		return false;
	}
}
