/*
 * Draws category rows for FlActivity from a list of Name/id maps, reading the activity's level,
 * level2Id, isFromList, fileHelp and wsh for each row. Row 0 is always drawn as a plain text
 * header. Other rows show an icon file named after a category id and, at level 1, a text that
 * selects that category directly.
 */
package com.example.ypk;

import android.content.Intent;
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

class FlAdapter extends BaseAdapter {
	private List<Map<String, String>> pictures;
	private FlActivity mContext;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater;
	ImageView iv;
	TextView tv;
	Bitmap icoBitmap ;
	String url = "";

	public FlAdapter(List<Map<String, String>> list, FlActivity context) {
		this.mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		this.pictures = list;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return pictures.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			//此处获得自定义的listview布局文件并转成view对象
			convertView = inflater.inflate(R.layout.item_cx, null);
		}
		Map<String, String> map = pictures.get(position);
		String Name = returnString(map, "Name");
		String id = returnString(map, "id");
		// Row 0 hides the icon and the select text. Views are recycled, so the other branch sets
		// both back to VISIBLE.
		if (position == 0) {
			tv = (TextView)convertView.findViewById(R.id.item_cx_name);
			tv.setText(Name);
			convertView.findViewById(R.id.item_img_cx).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_cx_tv_qrxz).setVisibility(View.GONE);
		}else{
			String icoFileName = "productType_"+id+".png";
			tv = (TextView)convertView.findViewById(R.id.item_cx_name);
			tv.setText(Name);
			iv = (ImageView)convertView.findViewById(R.id.item_img_cx);
			iv.setVisibility(View.VISIBLE);
			// Cleared first so a recycled view does not keep the icon of the row it showed before.
			iv.setImageBitmap(null);
			iv.setTag(icoFileName);
			//与第一层分类建立关联icon id
			url = "http://203.0.113.10:8091/productTypeIco/"+icoFileName;
			// At level 1 each row uses its own icon. The icon is read from UrlHelp.path when
			// present; otherwise it is downloaded off the UI thread, shown if the row still holds
			// this file name, and then saved there.
			if (mContext.level == 1) {
				//加载分类图标，本地没有时从服务器下载并保存
				if (mContext.fileHelp.fileIsExists(UrlHelp.path+icoFileName) == true) {
					icoBitmap = BitmapFactory.decodeFile(UrlHelp.path+icoFileName);
					iv.setImageBitmap(icoBitmap);
				}else{
					mContext.wsh.getImg(mContext, iv, url, icoFileName, UrlHelp.path);

				}
			}else{
				//第二层分类使用所属第一层分类的图标
				icoFileName = "productType_"+mContext.level2Id+".png";
				icoBitmap = BitmapFactory.decodeFile(UrlHelp.path+icoFileName);
				iv.setImageBitmap(icoBitmap);
			}
			tv = (TextView)convertView.findViewById(R.id.item_cx_tv_qrxz);
			tv.setVisibility(View.VISIBLE);

			tv = (TextView)convertView.findViewById(R.id.item_cx_tv_qrxz);
			// Only level-1 rows get the select text, which lets the user pick a top category
			// without opening its children.
			if (mContext.level != 2) {
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext.isFromList)
						{
							Intent intent = new Intent(mContext, ProductListActivity.class);
							intent.putExtra("cateId", id);
							intent.putExtra("cateName", Name);
							mContext.setResult(FlActivity.RESULT_OK, intent);
							mContext.finish();
						}
						else
						{
							Intent intent = new Intent(mContext, ProductListActivity.class);
							intent.putExtra("cateId", id); //将选中的cateId传入商品列表
							intent.putExtra("cateName", Name);
							mContext.startActivity(intent);
						}
					}
				});
			}else{
				tv.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Maps a null or empty value, or the text "null", to "--". A missing key makes toString throw,
	 * which is caught and yields "". For {"id":"null"} the id becomes "--".
	 */
	public String returnString(Map<?, ?> map, String key) {
		String result = "";
		try {
			String value = map.get(key).toString();
			/* 判断字符值是否为空 */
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
