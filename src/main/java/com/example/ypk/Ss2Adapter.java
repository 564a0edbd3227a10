/*
 * Adapter that fills a grid with category items, each showing a name and an icon. getView reads
 * each row's map through returnString and picks the icon URL and local file name by mark. It shows
 * the icon from a cached file when one exists; otherwise it hands the download to the activity's
 * wsh helper.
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

class Ss2Adapter extends BaseAdapter {
	private Ss2Activity mContext;
	private List<Map<String, String>> pictures;// 所有分类图片（以Map形式传入）
	/**
	 * Static, so each new adapter's constructor replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater;
	Bitmap icoBitmap;
	TextView tv;
	ImageView iv;
	int mark;	//判断是 全部分类还是  品牌分类  如果是品牌分类，图片命名在picture中；

	public Ss2Adapter(List<Map<String, String>> picturesList,
			Ss2Activity context,int mark) {
		this.mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		this.pictures = picturesList;
		this.mark=mark;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_fl, null);
		}
		Map<String, String> map = pictures.get(position);
		
		String Name = returnString(map, "Name");
		String id = returnString(map, "id");
		String Picture= returnString(map, "Picture");
		String icoFileName = "productType_" + id + ".png";
		tv = (TextView) convertView.findViewById(R.id.item_gridView_Name);
		tv.setText(Name);
		iv = (ImageView) convertView.findViewById(R.id.item_gridView_fl_img);
		iv.setImageBitmap(null);// 复用的行先清掉上一项的图标
		iv.setTag(null);
		String url="";
		if(mark==0){
			 url = "http://203.0.113.10:8091/productTypeIco/" + icoFileName;
		}else{
			 url= "http://www.shop-assets.example"+Picture;
			 // The last path segment becomes the cache file name, e.g. Picture "/a/b/c.png" gives
			 // "c.png"; a missing Picture reads as "--" and stays "--".
			 String[] split = Picture.split("/");
			icoFileName= split[split.length-1];
		}

		// Empty and "--" names come from absent or null fields, so no icon is loaded for them.
		if (!"".equals(icoFileName)&&!"--".equals(icoFileName)) {
			if (mContext.fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
				icoBitmap = BitmapFactory.decodeFile(UrlHelp.path
						+ icoFileName);
				iv.setImageBitmap(icoBitmap);
			} else {// 在子线程下载；行已复用给别的项时不贴图
				mContext.wsh.getImg(mContext, iv, url, icoFileName, UrlHelp.path);
			}
		}
		return convertView;
	}

	/**
	 * A missing key or null value throws on toString and returns ""; the text "null" or "" returns
	 * "--".
	 */
	public String returnString(Map<?, ?> map, String key) {
		String result = "";
		try {
			String value = map.get(key).toString();
			if ("null".equals(value) || "".equals(value)) {
				result = "--";
			} else {
				result = map.get(key).toString();
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

}
