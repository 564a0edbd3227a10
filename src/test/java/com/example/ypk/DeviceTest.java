package com.example.ypk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host as on a phone, the host's part (no app code): the screen is touched, so the window is
 * in touch mode; broadcast receivers are registered and reached as on a device (DeviceReceivers,
 * DeviceDelivery); and
 * the app's background requests are counted, so that a test can wait until no reply is still coming.
 */
@Config(shadows = { DeviceTest.DeviceReceivers.class, DeviceTest.DeviceDelivery.class })
public abstract class DeviceTest extends AppTest {
	private static final AtomicInteger working = new AtomicInteger();
	private static final ExecutorService background = Executors.newSingleThreadExecutor();

	@Before
	public void asOnAPhone() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// one task after another, as AsyncTask.execute runs them
		ShadowPausedAsyncTask.overrideExecutor(task -> {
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

	/** No reply of the app is still coming (a user reading a screen leaves it that time). */
	static boolean quiet() {
		return working.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** The member's cart as the service holds it: product ID to the number bought. */
	Map<String, Integer> cart() throws JSONException {
		Map<String, Integer> lines = new HashMap<String, Integer>();
		JSONArray list = new JSONObject(shop.answer("GetShoppingCart", Map.of("userName", "zhangsan"))).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			lines.put(list.getJSONObject(i).getString("ProductID"), list.getJSONObject(i).getInt("BuyCount"));
		}
		return lines;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
			return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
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
			if (registered(real, null)) {
				super.onReceive(context, intent, abort);
			}
		}
	}

	/** Whether receiver is registered (with a filter equal to filter, unless that is null). */
	private static boolean registered(BroadcastReceiver receiver, IntentFilter filter) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == receiver && (filter == null || IntentFilter.filterEquals(w.intentFilter, filter))) {
				return true;
			}
		}
		return false;
	}
}
