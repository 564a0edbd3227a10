/*
 * Binds a list of string maps to grid cells that each show a Name text and an icon. getView reads
 * fields through returnString and picks the icon file name and download location by mark. It then
 * either decodes the icon from the activity's files directory or passes the ImageView to the
 * activity's wsh.getImg to fetch it. The adapter reads gv, fileHelp and wsh straight from
 * SsActivity, so it depends on that activity.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GridView Adapter
 */
class SsAdapter extends BaseAdapter {
	private SsActivity mContext;
	private List<Map<String, String>> pictures;// 需要显示的信息数据
	private static LayoutInflater inflater = null;
	TextView tv;
	ImageView iv;
	/**
	 * Chooses the icon source in getView: 0 builds the file name from the item id, and any other
	 * value takes it from the item's Picture path.
	 */
	int mark;
	Bitmap icoBitmap;

	public SsAdapter(List<Map<String, String>> list, SsActivity context, int mark) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(mContext);
		// The adapter keeps the caller's list object itself rather than the empty list made just
		// above, so it reads the caller's current contents.
		pictures = list;
		this.mark = mark;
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
		final String Name = returnString(map, "Name");
		final String id = returnString(map, "id");
		System.out.println("当前可见gv"+mContext.gv.getFirstVisiblePosition());
		String icoFileName = "productType_" + id + ".png";
		tv = (TextView) convertView.findViewById(R.id.item_gridView_Name);
		tv.setText(Name);
		iv = (ImageView) convertView.findViewById(R.id.item_gridView_fl_img);
		iv.setImageBitmap(null);// 复用的行先清掉上一项的图标
		iv.setTag(null);
		String url;
		if(mark==0){
			url = "http://203.0.113.10:8091/productTypeIco/" +icoFileName;
	       }else{
	    	   String picUrl=returnString(map, "Picture");
	    	   url="http://www.shop.example"+picUrl;
	    	   // The file name is the last path segment, so "/a/b/c.png" gives "c.png". A Picture
	    	   // value of "--" gives "--", and a missing one gives "".
	    	   icoFileName=picUrl.split("/")[picUrl.split("/").length-1];
	       }
		
		// Both placeholders from returnString mean there is no picture, so the cell keeps the
		// cleared image.
		if(!"".equals(icoFileName)&&!"--".equals(icoFileName)){
			String path=mContext.getFilesDir().toString();
			if (mContext.fileHelp.fileIsExists(path+ icoFileName)) {
				// 判断文件存在
				icoBitmap = BitmapFactory.decodeFile(path   + icoFileName);
				iv.setImageBitmap(icoBitmap);
			} else {// 文件不存在，在子线程下载；行已复用给别的项时不贴图
				mContext.wsh.getImg(mContext, iv, url, icoFileName, path);
			}
		}
		return convertView;
	}
	/**
	 * Returns "--" when the value is empty or the text "null". Returns "" when the key is missing,
	 * because toString on the null value throws and the empty catch keeps the initial result.
	 */
	public String returnString(Map<?, ?> map,String key){
		String result="";
		try{
		 String value=map.get(key).toString();
		 if("null".equals(value)||"".equals(value)){
			 result="--";
		 }else{
		result=map.get(key).toString();}
		}catch(Exception e){
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

}
