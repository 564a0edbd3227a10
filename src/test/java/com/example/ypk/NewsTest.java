/*
 * Follows the news path from the home page: the notices list with its paging footer, the article
 * screen, and a content page that has no title. The list holds a header and a footer child besides
 * its rows, so each count is the number of rows plus two. pullUp drags the list past its end to
 * ask for more once every page is loaded.
 */
package com.example.ypk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

	/** Home tile 公告 -> the notices, 10 a page; tapping the footer loads the rest; a row opens its article. */
	@Test
	public void newsListPagesAndOpensArticle() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_img_gg).performClick();
		NewsListActivity news = next(index, NewsListActivity.class);
		ListView list = (ListView) news.findViewById(R.id.News_listView);
		waitFor(() -> list.getCount() == 12); // header + 10 rows + footer
		assertEquals("最新公告", text(news, R.id.header2_textView_title));
		// Child 1 is the first article, because child 0 is the header.
		View row = list.getChildAt(1);
		assertEquals("新增配送区域", text(row, R.id.item_newsList_title));
		assertEquals("新增配送区域，详情请咨询客服。", text(row, R.id.item_newsList_compendium));
		assertEquals("日期： 2024-12-21", text(row, R.id.item_newsList_addTime));
		waitFor(() -> bitmap(row.findViewById(R.id.item_newsList_img)) != null); // the image comes in the background

		// Tapping the footer asks for the next page. The main looper is then moved 500 ms ahead,
		// so anything posted with a delay up to that has run before the wait.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The second page adds two rows: 12 + 2 = 14.
		waitFor(() -> list.getCount() == 14);
		// With all notices loaded, dragging past the end must only toast 没有更多了! and leave the
		// count at 14.
		pullUp(list);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		assertEquals(14, list.getCount());

		list.performItemClick(list.getChildAt(1), 1, 1);
		MoreInformationDetailActivity detail = next(news, MoreInformationDetailActivity.class);
		waitFor(() -> text(detail, R.id.moreInfomationDetail_title).length() > 0);
		assertEquals("新增配送区域", text(detail, R.id.moreInfomationDetail_title));
		assertEquals("发布时间：2024-12-21 09:30:00", text(detail, R.id.moreInfomationDetail_AddTime));
		WebView web = (WebView) detail.findViewById(R.id.moreDetail_webview);
		// The body is checked as the HTML passed to loadDataWithBaseURL, which Robolectric's
		// WebView shadow records.
		assertEquals("<p>新增配送区域，详情请咨询客服。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/** Home tile 更多 -> 网站地图: a page without a title hides the title block and shows its content. */
	@Test
	public void pageWithoutTitleHidesTitleBlock() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.index_img_more).performClick();
		MoreInformationActivity hub = next(index, MoreInformationActivity.class);
		hub.findViewById(R.id.more_ll_wzdt).performClick();
		MoreInformationDetailActivity page = next(hub, MoreInformationDetailActivity.class);
		WebView web = (WebView) page.findViewById(R.id.moreDetail_webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>本页为网站地图。如有疑问请拨打客服电话。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// With no title in the reply, the moreDetail_ll title block is set to GONE.
		assertEquals(View.GONE, page.findViewById(R.id.moreDetail_ll).getVisibility());
	}

	/** A finger drags the list up to its end and on, then lifts. */
	static void pullUp(ListView list) {
		// Every event uses the same timestamp. The finger goes down at y = 360 and moves up in 20
		// px steps to -2000, far beyond the list's top. idle then runs whatever the release
		// posted.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 360, 0));
		for (int y = 340; y >= -2000; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -2000, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
