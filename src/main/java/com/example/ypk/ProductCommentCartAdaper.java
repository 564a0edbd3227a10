/*
 * Builds one item_productcomment row per comment. Every row repeats the product name in bold and
 * the same product image, and only the comment text changes. The image is decoded from
 * UrlHelp.path plus the activity's imgName each time a row is bound.
 */
package com.example.ypk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utilview.UrlHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ProductCommentCartAdaper extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ProductCommentActivity mContext;
	Bitmap productBitmap;
	ImageView iv;
	private List<Map<String, String>> pictures;

	public ProductCommentCartAdaper(List<Map<String, String>> list,
			ProductCommentActivity context) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		pictures = list;
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		return pictures.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_productcomment, null);
		}

		Map<String, String> map = pictures.get(position);
		String Comment = this.returnString(map, "Comment");

		TextView tv = (TextView) convertView
				.findViewById(R.id.item_ProductComment_ProductName);
		tv.setText(mContext.productName);
		// Fake bold is set on the text's Paint, not through a typeface.
		tv.getPaint().setFakeBoldText(true);

		TextView tv1 = (TextView) convertView
				.findViewById(R.id.item_ProductComment_ProductComment);
		tv1.setText(Comment);

		// decodeFile returns null when the file is absent or cannot be decoded, so the image view
		// is left empty. This class never downloads the image.
		productBitmap = BitmapFactory.decodeFile(UrlHelp.path + mContext.imgName);
		iv = (ImageView) convertView
				.findViewById(R.id.item_ProductComment_img);
		iv.setImageBitmap(productBitmap);
		return convertView;
	}

	/**
	 * Same rule as the other adapters: "null" or empty gives "--", and a missing key gives "".
	 */
	public String returnString(Map<?, ?> map, String key) {
		String result = "";
		try {
			String value = map.get(key).toString();
			result = "null".equals(value) || "".equals(value) ? "--" : map.get(key)
					.toString();
		} catch (Exception e) {
		}
		return result;
	}
}
