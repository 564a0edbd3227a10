/*
 * Runs the app from WelcomeActivity into MainActivity under Robolectric and prints the text of
 * every visible view on the home page. It waits until four files exist in the app's files
 * directory, advances the main looper 2 s so the delayed start fires, and then builds MainActivity
 * from the intent that was started.
 */
package com.example.ypk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): launches WelcomeActivity with the stand-in service, lets its 2 s pass so that
 * MainActivity opens, and prints the texts that its home page shows (the other tabs lie beside it).
 */
public class AppStart extends AppTest {
	@Test
	public void start() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (String name : new String[] { "BrandList.txt", "qq.txt", "GetNewVersion.txt", "phone.txt" }) {
			File file = new File(welcome.getFilesDir(), name);
			waitFor(file::exists);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("---- " + main.getTitle() + " ----");
		print(main.getWindow().getDecorView());
	}

	private static void print(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Skips hidden views and views whose left edge lies outside the root's width, such as tabs
		// placed beside the home page, together with all their children.
		if (!v.isShown() || at[0] < 0 || at[0] >= v.getRootView().getWidth()) {
			return;
		}
		// Views with empty text are skipped, so only visible words are printed.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
