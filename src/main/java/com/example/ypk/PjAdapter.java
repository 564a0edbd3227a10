/*
 * Renders the brand rows of PjActivity's list with the item_cx layout. Row 0 shows only its name.
 * Every other row also shows a logo, decoded from a cache file under UrlHelp.path named after the
 * last path segment of A_Picture, or else fetched through the activity's wsh.getImg. It relies on
 * PjActivity's package-visible fileHelp and wsh fields.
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

class PjAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by all instances; each new adapter overwrites it.
	 */
	private static LayoutInflater inflater = null;
	private PjActivity mContext;
	TextView tv;
	Bitmap icoBitmap;
	String url = "";
	ImageView iv;
	private List<Map<String, String>> pictures;

	public PjAdapter(List<Map<String, String>> list, PjActivity context) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		// The adapter keeps the activity's own list by reference.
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
			convertView = inflater.inflate(R.layout.item_cx, null);
		}

		Map<String, String> map = pictures.get(position);
		String Name = this.returnString(map, "Name");
		String LogoPicUrl = this.returnString(map, "A_Picture");

		// Row 0 only gets its name set and its image view hidden.
		if (position == 0) {
			tv = (TextView) convertView.findViewById(R.id.item_cx_name);
			tv.setText(Name);
			convertView.findViewById(R.id.item_img_cx).setVisibility(View.GONE);
		} else {
			String icoFileName;

			// The cache file name is the text after the last "/": "/upload/brand/a.png" gives
			// "a.png". A blank A_Picture comes back from returnString as "--", so the name becomes
			// "--".
			icoFileName = LogoPicUrl.split("/")[LogoPicUrl.split("/").length - 1];

			tv = (TextView) convertView.findViewById(R.id.item_cx_name);
			tv.setText(Name);

			iv = (ImageView) convertView.findViewById(R.id.item_img_cx);
			iv.setVisibility(View.VISIBLE);
			// The recycled view's image is cleared first so it does not show the previous brand's
			// logo, and the tag holds this row's file name.
			iv.setImageBitmap(null);
			iv.setTag(icoFileName);

			url = "http://www.partshop.example" + LogoPicUrl;
			// 本地有缓存图片则直接读取，否则下载并保存
			if (mContext.fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
				icoBitmap = BitmapFactory.decodeFile(UrlHelp.path + icoFileName);
				iv.setImageBitmap(icoBitmap);
			} else {
				mContext.wsh.getImg(mContext, iv, url, icoFileName, UrlHelp.path);
			}
		}
		return convertView;
	}

	/**
	 * Returns "--" when the value is "null" or empty, and "" when the key is missing (the
	 * NullPointerException is caught). For example, {Name=null-string} gives "--", and a map
	 * without Name gives "".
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
