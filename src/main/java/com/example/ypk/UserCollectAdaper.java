/*
 * Binds saved-product maps to rows that show a name, a price, a cached or downloaded image and a
 * delete icon. Images are looked up by file name under UrlHelp.path and are otherwise fetched
 * through the activity's wsh.getImg. The delete click drives the activity: it registers the
 * activity's receiver, stores a progress dialog there and sends DeleteUserCollect through wsh2,
 * and the activity handles the reply.
 */
package com.example.ypk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utilview.CustomProgressDialog;
import com.example.utilview.UrlHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户的商品收藏 adapter
 */
class UserCollectAdaper extends BaseAdapter {
	private UserCollectActivity mContext;
	private List<Map<String, String>> pictures;// 需要显示的商品数据
	private static LayoutInflater inflater = null;
	TextView tv;
	Button btn;
	String productPicName;
	Bitmap productBitmap;
	ImageView iv;
	Map<String, String> map2;

	public UserCollectAdaper(List<Map<String, String>> list,
			UserCollectActivity context) {
		mContext = context;
		pictures = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(mContext);
		// Keeps the caller's list object, which the activity clears and refills on each list
		// reply.
		pictures = list;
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
			convertView = inflater.inflate(R.layout.item_user_collect, null);
		}
		Map<String, String> map = pictures.get(position);
		final String ID = returnString(map, "ID");
		String ProductName = returnString(map, "ProductName");
		String SmallImage = returnString(map, "ProductImage");
		String ProductPrice = returnString(map, "ProductPrice");
		tv = (TextView) convertView.findViewById(R.id.item_userCollect_ProductName);
		tv.setText(ProductName);
		tv = (TextView) convertView.findViewById(R.id.item_userCollect_Price);
		tv.setText(ProductPrice);
		iv = (ImageView) convertView.findViewById(R.id.item_userCollect_img);
		String url = "http://www.shop.example" + SmallImage;
		String temp[] = SmallImage.split("/");
		// The last path segment becomes the file name, so "/x/y/p1.jpg" gives "p1.jpg". A "--"
		// placeholder gives "--", and a missing value gives "" because splitting "" yields one
		// empty element.
		productPicName = temp[temp.length - 1];
		// The tag is set before any download starts, so it always names the file this row
		// currently shows.
		iv.setTag(productPicName);
		if (mContext.fileHelp.fileIsExists(UrlHelp.path + productPicName)) {// 若文件存在
			productBitmap = BitmapFactory.decodeFile(UrlHelp.path
					+ productPicName);
			iv.setImageBitmap(productBitmap);
		} else {// 文件不存在，进行更新
			// Clears the reused row's previous image while the download runs.
			iv.setImageBitmap(null);
			mContext.wsh.getImg(mContext, iv, url, productPicName, UrlHelp.path);
		}
		iv = (ImageView) convertView.findViewById(R.id.item_userCollect_delete);
		// A new listener is made on every bind and captures this position's ID, so a recycled row
		// deletes the item it now shows.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity's receiver unregisters after each list reply, so it must be
				// registered again before the delete request is sent.
				mContext.registerBoradcastReceiver();
				mContext.progressDialog = CustomProgressDialog.createDialog(mContext);
				mContext.progressDialog.show();
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("id", ID);
				mContext.wsh2
						.getJsonRequest("DeleteUserCollect", map2, mContext);
			}
		});
		return convertView;
	}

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

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}
}
