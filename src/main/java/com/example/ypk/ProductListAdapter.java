/*
 * Builds product rows for ProductListActivity: name, price, an add-to-cart icon and a thumbnail.
 * It shares state with the activity through the static productNameArr and productBitmapArr, both
 * indexed by list position, and through maxPositon, the highest position bound so far. Tapping
 * add-to-cart either opens AlertLoginActivity for a result or registers the activity's receiver
 * and sends AddToShoppingCart with a quantity of 1. A thumbnail comes from a local cache file, or
 * from getImg, which is handed productBitmapArr and the position.
 */
package com.example.ypk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utilview.UrlHelp;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductListAdapter extends BaseAdapter {
	/**
	 * Static and shared; each new adapter replaces it.
	 */
	private static LayoutInflater inflater = null;
	private ProductListActivity mContext;
	private List<Map<String, String>> pictures;
	URL imgUrl;
	Bitmap productBitmap;
	String productPicName;
	TextView tv;
	Handler mHandler;
	
	public ProductListAdapter(List<Map<String, String>> list,
			ProductListActivity context) {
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

	Runnable mBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
        	System.out.println("开始下载图片");
        }
    };
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_productlist, null);
		}
		System.out.println(position);
		// maxPositon only grows. Binding rows 0 to 9 raises it to 9, and scrolling back to row 3
		// leaves it at 9.
		if(mContext.maxPositon<position){
			mContext.maxPositon = position;
		}
		Map<String, String> map = pictures.get(position);
		// Final so that the click listener created below captures this row's product ID.
		final String ID = this.returnString(map, "ID");
		String ProductName = this.returnString(map, "ProductName");
		String SmallImage = this.returnString(map, "SmallImage");
		String Price = this.returnString(map, "Price");

		tv = (TextView) convertView
				.findViewById(R.id.item_ProductList_ProductName);
		tv.setText(ProductName);

		tv = (TextView) convertView.findViewById(R.id.item_ProductList_Price);
		tv.setText(Price);

		ImageView iv = (ImageView) convertView
				.findViewById(R.id.item_ProductList_addToShoppingCart);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked when the icon is tapped, not when the row is bound, so logging
				// in later takes effect without rebinding.
				if (!mContext.app.judgeLogin()) {
					Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							AlertLoginActivity.class);
					mContext.startActivityForResult(intent,
							mContext.LoginResult);
				} else {
					// The activity's receiver is registered before the request, so the reply
					// broadcast has a listener.
					mContext.registerBoradcastReceiver();
					Map<String, String> map = new HashMap<String, String>();
					map.put("buyCount", "1");
					map.put("userName", mContext.userName);
					map.put("proID", ID);
					mContext.wsh.getJsonRequest("AddToShoppingCart", map,
							mContext);
				}

			}
		});

		ImageView productIv = (ImageView) convertView
				.findViewById(R.id.item_ProductList_img);
		// The placeholder is set first so a recycled view does not keep another product's picture.
		productIv.setImageResource(R.drawable.zwtp);

		String url = "http://www.partshop.example" + SmallImage;

		productPicName = SmallImage.split("/")[SmallImage.split("/").length - 1];
		// Both static arrays need at least getCount() slots; a position past their end throws
		// here.
		ProductListActivity.productNameArr[position] = productPicName;

		// 本地有缓存图片则直接读取，否则异步下载
		if (ProductListActivity.fileHelp.fileIsExists(UrlHelp.path + productPicName)) {
			// A cached file is decoded again on every bind and stored at this position.
			productBitmap = BitmapFactory.decodeFile(UrlHelp.path
					+ productPicName);
			ProductListActivity.productBitmapArr[position] = productBitmap;
		} else {
			// maxPositon was just raised to at least position, so this test passes only when
			// position equals maxPositon, that is, for the furthest row reached so far. Going back
			// to row 3 after maxPositon reached 9 starts no download.
			if (ProductListActivity.productBitmapArr[position] == null && mContext.maxPositon <= position ) {
				mContext.wsh.getImg(mContext, position, url,
						ProductListActivity.productBitmapArr, "ProductList");
			}
		}
		try {
			// Shows the stored bitmap when the slot is filled, and the placeholder otherwise.
			if (ProductListActivity.productBitmapArr[position] != null) {
					productIv
							.setImageBitmap(ProductListActivity.productBitmapArr[position]);
			} else {
				productIv.setImageResource(R.drawable.zwtp);
			}
		} catch (Exception e) {
			System.out.println("productList图片异常");
		}
		return convertView;
	}

	/**
	 * "null" or empty gives "--", and a missing key such as Price gives "".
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
