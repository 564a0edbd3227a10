/*
 * Supplies banner images to a Gallery. Depending on the static isUseInnerImg flag, it uses either
 * the built-in drawables or the static bitmaps array. It repeats them endlessly by reporting a
 * huge count and mapping each position back with a remainder. The static fields are shared by
 * every instance and by GuideGallery through getRealCount.
 */
package com.example.utilview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.ypk.R;

/**
 * 广告图片适配器：isUseInnerImg时用程序自带的图片，否则用bitmaps；循环显示，可以一直往后翻
 */
public class ImageAdapter extends BaseAdapter {
	public static boolean isUseInnerImg = true;
	public static Bitmap[] bitmaps;
	private static final int[] innerImgs = { R.drawable.image1, R.drawable.image2,
			R.drawable.image3, R.drawable.image4, R.drawable.image5 };
	private Context mContext;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	/** 实际的图片张数 */
	static int getRealCount() {
		if (isUseInnerImg) {
			return innerImgs.length;
		}
		return bitmaps == null ? 0 : bitmaps.length;
	}

	@Override
	public int getCount() {
		// With no images the count is 0, so getView and the remainder in GuideGallery never run
		// with a zero divisor. Otherwise, position 7 with five images shows index 2.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		int index = position % getRealCount();
		if (isUseInnerImg) {
			imageView.setImageResource(innerImgs[index]);
		} else {
			imageView.setImageBitmap(bitmaps[index]);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
