/*
 * Checks the more-information hub and the home tiles that open it. Every hub row must start
 * NewsListActivity with a category id and title, or MoreInformationDetailActivity with a page id.
 * The same id is then sent to the shop to prove it names real content. The help-centre tile reuses
 * the hub with four sections hidden, and another tile opens a category list directly.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreInformationTest extends AppTest {

	/**
	 * Reads the shared header2 title that each screen in these tests carries.
	 */
	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.header2_textView_title)).getText().toString();
	}

	/** Home tile 更多 -> the hub: every row opens its list or page by an id the service has. */
	@Test
	public void hubRowsOpenTheirListsAndPages() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_img_more).performClick();
		MoreInformationActivity hub = next(index, MoreInformationActivity.class);
		assertEquals("示例商店", title(hub));
		// Three-element rows lead to a news category (view id, category id, title). Two-element
		// rows lead to a detail page (view id, page id). The loop tells them apart by length.
		Object[][] rows = { { R.id.more_ll_zxgg, "116", "最新公告" }, { R.id.more_ll_gsxw, "9", "公司新闻" },
				{ R.id.more_ll_hyxw, "126", "行业新闻" }, { R.id.more_ll_jchd, "24", "精彩活动" },
				{ R.id.more_ll_qcby, "112", "汽车保养" }, { R.id.more_ll_qcaq, "127", "汽车安全" },
				{ R.id.more_ll_gyypk, "about" }, { R.id.more_ll_rczp, "proposal" }, { R.id.more_ll_jmhz, "cooperation" },
				{ R.id.more_ll_wzdt, "map" }, { R.id.more_ll_fwxy, "agreement" }, { R.id.more_ll_lxwm, "contact" },
				{ R.id.more_ll_cjwt, "142" }, { R.id.more_ll_jytk, "26" }, { R.id.more_ll_gwlc, "70" },
				{ R.id.more_ll_thzc, "152" }, { R.id.more_ll_hyzcxy, "86" }, { R.id.more_ll_pssm, "10" },
				{ R.id.more_ll_zfwt, "15" }, { R.id.more_ll_zxzf, "12" }, { R.id.more_ll_zfxe, "143" },
				{ R.id.more_ll_tksm, "144" } };
		for (Object[] row : rows) {
			hub.findViewById((Integer) row[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is matched with
			// its own intent.
			Intent started = shadowOf(hub).getNextStartedActivity();
			if (row.length == 3) {
				assertEquals(NewsListActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(row[1], started.getStringExtra("cateid"));
				assertEquals(row[2], started.getStringExtra("title"));
				String list = shop.answer("NewsList", Map.of("cateid", (String) row[1], "pageIndex", "1", "pageSize", "10"));
				// A first page of ten with a Count above zero shows the category id has content.
				assertTrue(new JSONObject(list).getInt("Count") > 0);
			} else {
				assertEquals(MoreInformationDetailActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(row[1], started.getStringExtra("id"));
				// A reply titled 页面不存在 fails the check, so each page id must return a real page.
				assertNotEquals("页面不存在", new JSONObject(shop.answer("NewsDetail", Map.of("id", (String) row[1]))).get("Title"));
			}
		}
		// After the loop, one row is opened for real, to check that the list loads and takes its
		// title from the extra.
		hub.findViewById(R.id.more_ll_qcaq).performClick();
		NewsListActivity news = next(hub, NewsListActivity.class);
		ListView list = (ListView) news.findViewById(R.id.News_listView);
		waitFor(() -> list.getCount() == 4); // header + 2 rows + footer
		assertEquals("汽车安全", title(news));
	}

	/** Home tiles 帮助中心 and 汽车保养: the hub without its news and company sections; the 112 list. */
	@Test
	public void helpCentreAndCareTile() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_img_bzzx).performClick();
		MoreInformationActivity help = next(index, MoreInformationActivity.class);
		// In help mode the four section blocks are GONE, while help rows such as more_ll_cjwt stay
		// visible.
		for (int id : new int[] { R.id.more_ll_1, R.id.more_ll_2, R.id.more_ll_3, R.id.more_ll_4 }) {
			assertEquals(View.GONE, help.findViewById(id).getVisibility());
		}
		assertEquals("帮助中心", ((TextView) help.findViewById(R.id.more_textView_title2)).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.more_ll_cjwt).getVisibility());

		index.findViewById(R.id.index_img_qxfw).performClick();
		NewsListActivity news = next(index, NewsListActivity.class);
		ListView list = (ListView) news.findViewById(R.id.News_listView);
		waitFor(() -> list.getCount() == 5); // header + 3 rows + footer
		assertEquals("汽车保养", title(news));
		// Child 0 is the list's header, so the first article sits at child 1.
		assertEquals("刹车片的检查方法", ((TextView) list.getChildAt(1).findViewById(R.id.item_newsList_title)).getText().toString());
	}

	/** Hub row 投诉与建议 -> the complaints page with its header; its back button closes it. */
	@Test
	public void complaintsPageOpens() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_img_more).performClick();
		MoreInformationActivity hub = next(index, MoreInformationActivity.class);
		hub.findViewById(R.id.more_ll_tsyjy).performClick();
		ComplaintsActivity complaints = next(hub, ComplaintsActivity.class);
		assertEquals("用户投诉页面", title(complaints));
		complaints.findViewById(R.id.header2_btn_leftTop).performClick();
		assertTrue(complaints.isFinishing());
	}
}
