/*
 * Extends ListView with a header row that grows as the user drags down at the top and a footer
 * whose bottom margin grows as they drag up at the end. Releasing past a threshold enters a
 * refreshing or loading state and calls the IXListViewListener, and the caller ends that state
 * with stopRefresh or stopLoadMore. Sizes are changed through layout params. onTouchEvent keeps
 * mLastY between events and uses -1 to mean no gesture is in progress. Pull-to-load stays off
 * until setPullLoadEnable(true) is called.
 */
package com.example.utilview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ypk.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部是第0行，底部是最后一行。
 */
public class XListView extends ListView {

	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px松开即加载
	/**
	 * Finger movement is divided by this value, so a 90 px drag changes the header or footer by 50
	 * px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 拉动的阻尼

	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderContent; // 高度随下拉改变
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Holds the height of the header content's first child, read after layout. A pull must exceed
	 * it to start a refresh, and a running refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View headerView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) headerView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// The header is added as a non-selectable row before any data, so
		// getFirstVisiblePosition() == 0 means it is on screen.
		addHeaderView(headerView, null, false);
		// 头部内容的高度在布局后才能取到
		mHeaderContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass, so the threshold follows later size changes
						// of that child.
						mHeaderViewHeight = mHeaderContent.getChildAt(0).getHeight();
					}
				});

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footerView, null, false);
		// The footer starts hidden and ignores clicks until a caller enables loading.
		setPullLoadEnable(false);
	}

	/**
	 * 启用或禁用上拉加载更多，禁用时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	/**
	 * 停止刷新，头部收回
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * 停止加载更多，底部文字由调用者决定，这里不改
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0, so dragging back past the start never produces a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is added to the current height, so each move grows or shrinks the header by the
		// distance since the previous event.
		int height = (int) delta + mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(height);
		if (!mPullRefreshing) {
			boolean ready = height > mHeaderViewHeight;
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps row 0 selected, so the drag enlarges the header instead of scrolling the rows
		// away.
		setSelection(0); // 保持在顶部
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(margin);
		if (!mPullLoading) {
			mFooterHint.setText(margin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Both the footer click and a release past the threshold come through here. The guard
		// stops a second onLoadMore while one is running or while loading is off.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN was seen, the first event that arrives becomes the reference point, so
		// the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes precedence when both cases apply. Once the header is open, dragging
			// up shrinks it even though deltaY is negative, and a 36 px drag gives
			// updateHeaderHeight(20). The footer case negates deltaY, so dragging up enlarges its
			// margin.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderContent.getLayoutParams().height > 0 || deltaY > 0)) {
				// 第一行可见，下拉头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 最后一行可见，上拉底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// ACTION_UP, ACTION_CANCEL and any other action end the gesture and reset mLastY.
		default: // 松开
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release while already refreshing does not call onRefresh again; it only resets
				// the header to mHeaderViewHeight.
				if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderArrow.setRotation(0);
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收回
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			// Any release with the footer pulled resets its margin to 0. Before that, a margin
			// above 50 starts loading: a margin of 60 loads, while 40 only springs back.
			if (getFooterBottomMargin() > 0) {
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
