package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.yanzi.activity.CameraActivity;

/** The VIN editor, opened by the camera stand-in's shutter. */
public class VinTest extends AppTest {
	/**
	 * Seventeen characters, one per cell vin_1 to vin_17; each character, lowercased, also names
	 * its key view vinBtn_ plus that character.
	 */
	static final String VIN = "LSGJA52U7AH123456";

	@Test
	public void typedVinIsSearched() throws Exception {
		VinActivity vin = shutter();
		for (int i = 1; i <= 17; i++) {
			assertEquals("0", cell(vin, i).getText().toString());
		}
		for (int i = 1; i <= 17; i++) {
			cell(vin, i).performClick();
			// The cell is clicked first, then the key, so the i-th character of VIN goes to cell
			// i; key ids are looked up by name because they are built from the character.
			vin.findViewById(id(vin, "vinBtn_" + Character.toLowerCase(VIN.charAt(i - 1)))).performClick();
		}
		vin.findViewById(R.id.vin_btn_ok).performClick();
		assertTrue(vin.isFinishing());
		ProductListActivity pl = next(vin, ProductListActivity.class);
		assertEquals(VIN, pl.map.get("key"));
		Map<String, String> q = new HashMap<String, String>();
		q.put("key", VIN);
		// In the shop state "info" is the hit count, so 0 here means the search finds nothing,
		// which is why the error panel is awaited next.
		assertEquals(0, new JSONObject(shop.answer("SearchProductList", q)).getInt("info"));
		waitFor(() -> pl.findViewById(R.id.ProductSearch_ll_err).getVisibility() == View.VISIBLE);

		vin = shutter();
		vin.findViewById(R.id.vin_btn_cp).performClick();
		assertTrue(vin.isFinishing());
		next(vin, CameraActivity.class);
	}

	/** Opens the camera stand-in and presses its shutter. */
	static VinActivity shutter() {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(1).performClick();
		return next(camera, VinActivity.class);
	}

	static TextView cell(VinActivity vin, int i) {
		return vin.findViewById(id(vin, "vin_" + i));
	}

	/**
	 * Resolves a view id by its resource name; getIdentifier gives 0 when no such id exists.
	 */
	static int id(VinActivity vin, String name) {
		return vin.getResources().getIdentifier(name, "id", vin.getPackageName());
	}
}
