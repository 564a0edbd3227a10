/*
 * Pages horizontally through the children of productView_slidingLayout by scrolling that layout in
 * whole item widths. initializeItems must run after layout, when getWidth is known, and after the
 * children are added: it sizes each child, takes over their touches and starts the optional
 * auto-play timer. A drag moves the strip, a release snaps to an allowed item, and a finger held
 * down pauses auto-play. currentItem is the only paging state.
 */
package com.example.utilview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.ypk.R;

/**
 * 商品图片轮播：里面的LinearLayout(productView_slidingLayout)放好图片后调用initializeItems()，
 * 之后左右滑动切换图片；auto_play为true时自动轮播
 */
public class SlidingSwitcherView extends FrameLayout implements View.OnTouchListener {

	private static final int AUTO_PLAY_DELAY = 3000;

	private boolean autoPlay;
	private LinearLayout itemsLayout;
	private int itemsCount;
	private int itemWidth;
	private int currentItem;
	private float downX;

	private Runnable autoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			// Wraps from the last item back to 0 and then re-posts itself. It is only posted when
			// there are at least two items, so the remainder never divides by zero.
			scrollToItem((currentItem + 1) % itemsCount);
			postDelayed(this, AUTO_PLAY_DELAY);
		}
	};

	public SlidingSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingSwitcherView);
		autoPlay = a.getBoolean(R.styleable.SlidingSwitcherView_auto_play, false);
		a.recycle();
	}

	/**
	 * 每张图片设成和本控件一样宽，从第一张开始显示
	 */
	public void initializeItems() {
		itemWidth = getWidth();
		itemsLayout = (LinearLayout) findViewById(R.id.productView_slidingLayout);
		itemsCount = itemsLayout.getChildCount();
		for (int i = 0; i < itemsCount; i++) {
			View item = itemsLayout.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
			params.width = itemWidth;
			item.setLayoutParams(params);
			item.setOnTouchListener(this);
		}
		scrollToItem(0);
		// Removed first so that calling initializeItems again does not leave two timers running.
		removeCallbacks(autoPlayRunnable);
		if (autoPlay && itemsCount > 1) {
			postDelayed(autoPlayRunnable, AUTO_PLAY_DELAY);
		}
	}

	private void scrollToItem(int index) {
		currentItem = index;
		itemsLayout.scrollTo(index * itemWidth, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			removeCallbacks(autoPlayRunnable); // 手指按住时不自动翻
			break;
		case MotionEvent.ACTION_MOVE:
			// 图片跟着手指走，不超出第一张和最后一张
			int x = currentItem * itemWidth - (int) (event.getRawX() - downX);
			// Example with width 300 and 3 items, currently on item 1: a 100 px drag to the left
			// gives x = 400, which lies within 0..600.
			itemsLayout.scrollTo(Math.max(0, Math.min(x, (itemsCount - 1) * itemWidth)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑动超过四分之一宽度就翻到相邻的一张
			float dx = event.getRawX() - downX;
			int target = currentItem;
			// The threshold is -itemWidth/4, which is -75 for width 300. A release 80 px left of
			// the press moves to the next item, while 70 px snaps back to the current one.
			if (dx < -itemWidth / 4 && currentItem < itemsCount - 1) {
				target++;
			} else if (dx > itemWidth / 4 && currentItem > 0) {
				target--;
			}
			scrollToItem(target);
			if (autoPlay && itemsCount > 1) {
				postDelayed(autoPlayRunnable, AUTO_PLAY_DELAY);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so the runnable does not keep rescheduling itself after the view is
		// gone.
		removeCallbacks(autoPlayRunnable);
	}
}
