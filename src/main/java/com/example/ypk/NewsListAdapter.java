/*
 * Binds the news entries held by NewsListActivity to item_news_list rows. Each row shows a bold
 * title, a summary cut short when long, and the date part of AddTime. Images are cached as files
 * named after the last segment of the image path under UrlHelp.path. A cached file is decoded
 * directly. Otherwise the row is cleared and the activity's WebServiceHelp fetches the image.
 * returnString turns absent or empty values into placeholders so that binding does not fail.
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

class NewsListAdapter extends BaseAdapter {
	private List<Map<String, String>> pictures;
	private NewsListActivity mContext;
	private static LayoutInflater inflater;
	Bitmap icoBitmap;
	String url ="";
	ImageView iv;
	TextView tv;
	/**
	 * The adapter keeps the caller's own list rather than a copy, so entries the activity appends
	 * appear after notifyDataSetChanged.
	 */
	public NewsListAdapter(List<Map<String, String>> list, NewsListActivity context) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		pictures = list;

	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	// 得到当前的数据
	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	// 得到当前数据的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 初始化每个Item项
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every field is set again below, so stale values
		// are overwritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_list, null);
		}

		Map<String, String> map = pictures.get(position);
		String Title = returnString(map, "Title");
		String Image = returnString(map, "Image");
		String Compendium = returnString(map, "Compendium");
		String AddTime = returnString(map, "AddTime");
		tv=(TextView)convertView.findViewById(R.id.item_newsList_title);
		tv.setText(Title);
		tv.getPaint().setFakeBoldText(true);
		
		tv=(TextView)convertView.findViewById(R.id.item_newsList_compendium);
		// Summaries longer than 150 characters are shown as their first 80 characters followed by
		// "...".
		if(Compendium.length()>150){
			tv.setText(Compendium.substring(0, 80)+"...");
		}else
		{
			tv.setText(Compendium);
		}
		tv=(TextView)convertView.findViewById(R.id.item_newsList_addTime);
		// Only the text before the first space of AddTime is shown, so a value holding a date and
		// then a time shows just the date.
		tv.setText("日期： "+AddTime.split(" ")[0]);
		
		iv=(ImageView)convertView.findViewById(R.id.item_newsList_img);
		
		// The cache file name is the last path segment of Image. For example, "/upload/a.jpg"
		// becomes "a.jpg". The full URL is built by prefixing a fixed host to the path.
		final String icoFileName = Image.split("/")[Image.split("/").length - 1];
		url = "http://www.demo-shop.example"+Image;
		iv.setTag(icoFileName);
		// 本地已缓存则直接读取，否则在后台线程从网络下载并保存
		if (mContext.fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
			icoBitmap = BitmapFactory.decodeFile(UrlHelp.path + icoFileName);
			iv.setImageBitmap(icoBitmap);
		}else
		{
			// Clearing the image first stops a recycled row from showing the previous entry's
			// picture while the download runs.
			iv.setImageBitmap(null);
			mContext.wsh.getImg(mContext, iv, url, icoFileName, UrlHelp.path);
		}
		
		return convertView;
	}
	/**
	 * 获取Map中的String，为"null"或空时返回"--"
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public String returnString(Map<?, ?> map, String key) {
		// Returns "--" when the value is "null" or empty. When the key is absent, the null value
		// throws inside the try, and the empty initial result is returned instead.
		String result = "";
		try {
			String value = map.get(key).toString();
			result = (!"null".equals(value) && !"".equals(value)) ? map.get(key).toString()
					: "--";
		} catch (Exception e) {
		}

		return result;
	}
}
