/*
 * Shows the comments for one product from a JSON string passed in the "jsonStr" extra, with no
 * request of its own. parseJsonMulti reads the product name from info[0], an image file name from
 * imageList[0].imgUrl and a Comment from each entry of commentList. ProductCommentCartAdaper reads
 * productName and imgName for every row.
 */
package com.example.ypk;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentActivity extends BaseActivity {
	// 评价显示列表
	ListView lv;

	private ProductCommentCartAdaper adapter;
	private List<Map<String, String>> list;
	String jsonStr;
	/**
	 * productName and imgName are package-visible because the adapter reads both.
	 */
	String productName;
	TextView tv;
	String imgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productcomment);

		initHead();
		init();
	}

	private void init() {
		jsonStr = getIntent().getStringExtra("jsonStr");
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("商品评价");
		lv = (ListView) findViewById(R.id.productcomment_listView);
		list = new ArrayList<Map<String, String>>();
		parseJsonMulti(jsonStr);
	}

	private void parseJsonMulti(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// info, commentList and imageList must all be present. A missing array or key throws a
			// JSONException, which is caught before the adapter is set, so the list stays blank.
			productName = jsonObject.getJSONArray("info").optJSONObject(0)
					.getString("ProductName");
			JSONArray jsonArr = jsonObject.getJSONArray("commentList");
			String imgUrl = new JSONObject(jsonStr).getJSONArray("imageList")
					.optJSONObject(0).getString("imgUrl");
			// Keeps only the last path segment: ".../p/123.jpg" gives "123.jpg", which the adapter
			// looks up under UrlHelp.path.
			imgName = imgUrl.split("/")[imgUrl.split("/").length - 1];
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				Map<String, String> tempHashMap = new HashMap<String, String>();
				String Comment = jsonObj.getString("Comment");
				tempHashMap.put("Comment", Comment);
				list.add(tempHashMap);
			}
			adapter = new ProductCommentCartAdaper(list,
					ProductCommentActivity.this);
			lv.setAdapter(adapter);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
