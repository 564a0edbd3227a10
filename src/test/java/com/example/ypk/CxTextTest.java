/*
 * Opens CxTextActivity after one launch of the app and checks its expandable tree. It expects
 * seven brand rows in order, each with a logo. Expanding the first brand must list its three
 * models beneath it and push the next brand down to row 4.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The brand and model tree (CxTextActivity), opened by its manifest entry after the app has run. */
public class CxTextTest extends AppTest {
	static final String[] BRANDS = { "别克", "雪佛兰", "福特", "尼桑", "丰田", "本田", "大众" };

	@Test
	public void treeListsBrandsWithLogosAndTheirModels() {
		StartTest.launch(); // the home page caches the brand logos
		CxTextActivity tree = Robolectric.buildActivity(CxTextActivity.class).setup().get();
		ExpandableListView list = tree.findViewById(R.id.Cx_ExpandableListView);
		assertEquals(BRANDS.length, list.getChildCount());
		for (int g = 0; g < list.getChildCount(); g++) {
			View row = list.getChildAt(g);
			assertEquals(BRANDS[g], ((TextView) row.findViewById(R.id.group_item_cx_name)).getText());
			assertNotNull(bitmap(row.findViewById(R.id.group_item_img_cx)));
		}
		// Clicking group 0 expands it, and after idling, rows 1 to 3 are its children.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		String[] models = { "三厢轿车 1.6L", "两厢轿车 1.4T", "商务车 2.4L" };
		for (int c = 0; c < models.length; c++) {
			assertEquals(models[c], ((TextView) list.getChildAt(1 + c).findViewById(R.id.child_item_cx_name)).getText());
		}
		assertEquals(BRANDS[1], ((TextView) list.getChildAt(4).findViewById(R.id.group_item_cx_name)).getText());
	}
}
