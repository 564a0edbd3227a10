/*
 * Provides a Gallery for the home banner that moves exactly one item per fling. It reports each
 * selected item, reduced to its real index, to the IndexActivity given through setImageActivity.
 */
package com.example.utilview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.example.ypk.IndexActivity;

/**
 * 首页广告Gallery：一次滑动只翻一张，选中时让IndexActivity的圆点跟着走
 */
public class GuideGallery extends Gallery {
	private IndexActivity imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selections made before setImageActivity is called are ignored.
				if (imageActivity != null) {
					// ImageAdapter循环显示，取余得到真正的广告序号
					imageActivity.changePointView(position % ImageAdapter.getRealCount());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setImageActivity(IndexActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Replaying a fling as one D-pad key press moves a single item whatever the speed. A
		// positive velocityX, meaning the finger moved right, shows the previous item.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
