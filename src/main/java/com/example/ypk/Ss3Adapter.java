/*
 * Binds a list of string maps to grid cells, each showing a name and an image. The mark field
 * picks the image source: a category icon URL built from the id, or a site-relative Picture path.
 * A file already cached under UrlHelp.path is decoded directly; otherwise the view, URL and file
 * name go to the activity's wsh.getImg.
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

class Ss3Adapter extends BaseAdapter {

	private static LayoutInflater inflater;
	private List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
	private Ss3Activity mContext;
	TextView tv;
	ImageView iv;
	Bitmap icoBitmap;
	int mark; //0: 分类图标, 其他: Picture 图片
	
	public Ss3Adapter(List<Map<String, String>> list, Ss3Activity context,int mark) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		this.inflater = LayoutInflater.from(context);
		pictures = list;
		this.mark=mark;
	} 

	@Override
	public int getCount() {
		// A null list yields zero cells, so the grid stays empty.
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
		String Name = returnString(map,"Name");
		String id = returnString(map, "id");
		String icoFileName="productType_"+id+".png";
		
		tv = (TextView)convertView.findViewById(R.id.item_gridView_Name);		
		tv.setText(Name);
		
		 iv= (ImageView)convertView.findViewById(R.id.item_gridView_fl_img);		
		 iv.setImageBitmap(null);// 复用的行先清掉上一项的图片
		 iv.setTag(null);
		 String url;
		if(mark==0)
		{
			url = "http://203.0.113.10:8091/productTypeIco/"+icoFileName;
		}else{
			String picUrl=returnString(map, "Picture");
			 url = "http://www.shop.example"+picUrl;
			 // The last path segment becomes the cache name, e.g. "/img/a/b.jpg" gives "b.jpg". A
			 // Picture of "--" gives "--", and a missing key gives "" because split of "" returns
			 // one empty element.
			 icoFileName=picUrl.split("/")[picUrl.split("/").length-1];
		}		
	
		// Only the Picture branch can reach "" or "--" here. A category name always has the
		// "productType_" form, even when id is "--". When the name is skipped, the ImageView stays
		// empty.
		if ("".equals(icoFileName) || "--".equals(icoFileName))
		{
			
		}else{		
					
				// The cache is keyed by file name only, so two URLs ending in the same segment
				// share one cached file.
				if(mContext.fileHelp.fileIsExists(UrlHelp.path+icoFileName))
				{
					 icoBitmap = BitmapFactory.decodeFile(UrlHelp.path+icoFileName);  
					iv.setImageBitmap(icoBitmap);
				}
				else
				{
					mContext.wsh.getImg(mContext, iv, url, icoFileName, UrlHelp.path);
				}							
		}
		return convertView;
	}

	/**
	 * A missing key throws on toString and is swallowed, returning ""; a stored "null" or empty
	 * value returns "--".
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
		}
		return result;
	}	
}
