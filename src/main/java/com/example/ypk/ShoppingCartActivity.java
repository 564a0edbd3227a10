/*
 * Shows the signed-in user's shopping cart. Each resume rebinds the views, registers a receiver
 * for "JsonResult" broadcasts and asks the web service helper for the cart; replies arrive as
 * broadcasts that parseJsonMulti routes by method name. A cart reply rebuilds the row list and the
 * parallel per-row arrays, which the click listener then reads to total selected rows, delete them
 * or check them out. A delete sends the selected IDs, keeps the receiver for that reply, then
 * fetches the cart again. The QQ and phone buttons read locally saved JSON files and open a chat
 * or call intent.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.MyApplication;
import com.example.utilview.CustomProgressDialog;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车查询，商品列表：ProductID;ProductName;ProductImage;ProductPrice;BuyCount
 */
public class ShoppingCartActivity extends BaseActivity {
	/**
	 * Row maps handed to the adapter; init replaces the list on every resume, and a delete reply
	 * clears it before the cart is fetched again.
	 */
	private List<Map<String, String>> list;
	/** 全选 */
	CheckBox cb;
	/** 每项的购买数 */
	int[] buyCount;
	ListView listView;
	/**
	 * Only the cart-reply branch creates the adapter, so the delete-reply branch relies on a cart
	 * reply having arrived first.
	 */
	ShoppingCartAdaper scAdapter;
	/** 共计的总价格 */
	String TotalPrice;
	/**
	 * Reused for both the total and the title views, so the listener looks up the total view again
	 * before writing to it.
	 */
	TextView tv;
	Button btn;
	ImageView iv;
	/** 全局变量对象 */
	MyApplication app;
	/**
	 * One shared parameter map, cleared and refilled before each request.
	 */
	Map<String, String> map;
	/**
	 * wsh sends GetShoppingCart (on resume and after a delete); wsh3 sends ClearShoppingCart.
	 */
	WebServiceHelp wsh = new WebServiceHelp();
	WebServiceHelp wsh2 = new WebServiceHelp();
	WebServiceHelp wsh3 = new WebServiceHelp();
	
	/** 每一项是否选中，所有的商品 ID，各项的小计 */
	boolean[] isCheckBoxSelect;
	/**
	 * Parallel to isCheckBoxSelect and list: index i in each array is the same cart row, and all
	 * are sized from the reply's list length.
	 */
	String[] productId, SubPrice;
	filesHelp fileHelp = new filesHelp();
	/**
	 * Comma-terminated ID string; selected rows with IDs 12 and 7 give "12,7,".
	 */
	String userName, allProductId = "";
	/**
	 * Defaults that are replaced when the saved contact files parse.
	 */
	String qqNum = "10000000000";
	String phone = "4000000000";

	/**
	 * Created in the delete branch and dismissed when the ClearShoppingCart reply arrives.
	 */
	CustomProgressDialog progressDialog ;
	/**
	 * Set to the number of cart rows at delete time and subtracted from the app's cart count when
	 * the server reports success.
	 */
	int deletesum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the cart is fetched again each time the screen returns.
		init();
	}

	@SuppressWarnings("static-access")
	private void init() {
		btn_leftTop = (LinearLayout) this.findViewById(R.id.header2_ll_leftTop);
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShoppingCartActivity.this.finish();
			}
		});

		tv = (TextView) this.findViewById(R.id.shoppingCart_textView_TotalPrice);
		// The total starts at zero until a cart reply arrives.
		tv.setText("￥0.00");
		tv = (TextView) this.findViewById(R.id.header2_textView_title);
		tv.setText("购物车");
		cb = (CheckBox) this.findViewById(R.id.shoppingCart_Checkbox_select_all);
		cb.setOnClickListener(listener);
		listView = (ListView) this.findViewById(R.id.shoppingCart_listView);
		// 注册动态广播
		registerBoradcastReceiver();

		app = (MyApplication) this.getApplication();

		userName = app.getUserName();

		map = new HashMap<String, String>();
		map.put("userName", userName); 
		// The reply comes back as a broadcast with method name GetShoppingCart, which
		// parseJsonMulti handles in its final branch.
		wsh.getJsonRequest("GetShoppingCart", map, this);

		list = new ArrayList<Map<String, String>>();
		btn = (Button) this.findViewById(R.id.shoppingcart_delete);
		btn.setOnClickListener(listener);
		btn = (Button) this.findViewById(R.id.shoppingcart_img_jiesuan);
		btn.setOnClickListener(listener);

		// 在线QQ客服按钮
		iv = (ImageView) this.findViewById(R.id.shoppingcart_qq);
		iv.setOnClickListener(listener);
		// 电话呼入按钮
		iv = (ImageView) this.findViewById(R.id.shoppingcart_kf);
		iv.setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressWarnings("static-access")
		public void onClick(View v) {
			// Reset on every click so that delete and checkout build the ID string from scratch.
			allProductId = "";
			// Before the first cart reply the per-item arrays are still null, so 删除 and 结算 report
			// still loading, as 全选 does.
			if (isCheckBoxSelect == null && (v.getId() == R.id.shoppingcart_delete || v.getId() == R.id.shoppingcart_img_jiesuan)) {
				Toast.makeText(ShoppingCartActivity.this, "正在加载，如长时间未响应，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {
			case R.id.shoppingCart_Checkbox_select_all:  
				try {
					// Counts only the row views currently on screen; the flag array below covers
					// every row.
					int listCount = listView.getChildCount();
					for (int i = 0; i < isCheckBoxSelect.length; i++) {
						isCheckBoxSelect[i] = cb.isChecked();
					}
					if (cb.isChecked()) {
						for (int i = 0; i < listCount; i++) {
							((CheckBox) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.item_shoppingCart_check)).setChecked(true);
						}
						// Sums the subtotals from zero; with subtotals "12.50" and "3.00" the
						// total goes 12.50, then 15.50.
						for (int i = 0; i < SubPrice.length; i++) {
							if (i == 0) {
								TotalPrice = "0.00";
							}
							Double price = Double.valueOf(TotalPrice) + Double.valueOf(SubPrice[i]);
							DecimalFormat df = new DecimalFormat("###.00");
							TotalPrice = String.valueOf(df.format(price));
						}
						tv = (TextView) ShoppingCartActivity.this.findViewById(R.id.shoppingCart_textView_TotalPrice);
						tv.setText("￥" + TotalPrice);
					} else {
						for (int i = 0; i < listCount; i++) {
							((CheckBox) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.item_shoppingCart_check)).setChecked(false);
						}
						TotalPrice = "0.00";
						tv = (TextView) ShoppingCartActivity.this.findViewById(R.id.shoppingCart_textView_TotalPrice);
						tv.setText("￥" + TotalPrice);
					}
				} catch (Exception e) {
					Toast.makeText(ShoppingCartActivity.this, "正在加载，如长时间未响应，请检查网络", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.shoppingcart_qq:
				if (fileHelp.fileIsExists("qq.txt", ShoppingCartActivity.this)) {
				} else
					;
				// The saved JSON's Count field is used as the QQ number.
				parseJsonMulti(fileHelp.getTxtFileInfo("qq.txt",ShoppingCartActivity.this),"qq");
				break;

			case R.id.shoppingcart_kf:
				if (fileHelp.fileIsExists("GetPhone.txt", ShoppingCartActivity.this)) {
				} else
					;
				parseJsonMulti(fileHelp.getTxtFileInfo("phone.txt",ShoppingCartActivity.this),"GetPhone");
				break;

			case R.id.shoppingcart_delete:
				// Collects the IDs of flagged rows in list order.
				for (int i = 0; i < isCheckBoxSelect.length; i++) { 
					if (isCheckBoxSelect[i]) {
						allProductId = allProductId + productId[i] + ",";
					}
				} 
				if (("").equals(allProductId)) {
					Toast.makeText(ShoppingCartActivity.this, "请选择要删除的商品！", Toast.LENGTH_SHORT).show();
					break;
				} else {
					progressDialog = CustomProgressDialog.createDialog(ShoppingCartActivity.this);
					progressDialog.show();
					deletesum = isCheckBoxSelect.length;
					// The receiver unregisters itself after the first cart reply, so it is
					// registered again to receive the clear reply and the cart fetch that follows.
					registerBoradcastReceiver();
					map.clear();
					map.put("userName", userName);
					map.put("proID", allProductId);
					wsh3.getJsonRequest("ClearShoppingCart", map, ShoppingCartActivity.this);
				}
				System.out.println(allProductId);
				break; 
			case R.id.shoppingcart_img_jiesuan:
				// Checkout needs a nonzero cart count in the app object as well as at least one
				// selected row.
				if (app.getShoppingCartNum() != 0) {
					for (int i = 0; i < isCheckBoxSelect.length; i++) {
						if (isCheckBoxSelect[i]) {
							allProductId = allProductId + productId[i] + ",";
						}
					}
					if (("").equals(allProductId)) {
						Toast.makeText(ShoppingCartActivity.this, "请选择要结算的商品！", Toast.LENGTH_SHORT).show();
						break;
					} else {
						Intent intent2 = new Intent(ShoppingCartActivity.this, OrderConfirmActivity.class);
						intent2.putExtra("allProductId", allProductId);
						startActivity(intent2);
					}
				} else {
					Toast.makeText(ShoppingCartActivity.this, "您的购物车是空的，不用结算！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Dispatches by method name, and any name not listed falls through to cart parsing. A
	 * JSONException is printed and the screen state is left as it was.
	 */
	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			JSONObject CountJsonObj;
			String Count;
			
			// UpdateShoppingCart replies are ignored.
			if (MethodName.equals("UpdateShoppingCart")) {
			} else if (MethodName.equals("qq")) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String qq = jsonObj.getString("Count");
				qqNum = qq;
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (MethodName.equals("GetPhone")) {
				JSONObject jsonObj = new JSONObject(jsonStr); 
				String phone = jsonObj.getString("phone");
				System.out.println(phone);
				// Strips dashes, so "123-456" becomes "123456".
				phone = phone.replaceAll("-", ""); 
				System.out.println(phone); 
				this.phone = phone;
				// 用intent直接拨打电话
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			} else if (MethodName.equals("ClearShoppingCart")) {
				// Dismissed before parsing so the dialog closes even if the reply has no status
				// field.
				progressDialog.dismiss();
				
				CountJsonObj = new JSONObject(jsonStr);
				int status = CountJsonObj.getInt("status"); 
				if (status == 1) {
					app.setShoppingCartCount(app.getShoppingCartNum() - deletesum);
					Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
				}
				// The rows clear whatever the status is, and the fetch below repopulates them.
				list.clear();
				scAdapter.notifyDataSetChanged();
				// 删除后重新获取购物车
				map.clear();
				map.put("userName", userName);
				// The receiver is still registered because a ClearShoppingCart reply does not
				// unregister it.
				wsh.getJsonRequest("GetShoppingCart", map, this);
				
			} else {
				// Every item starts unselected here, so the select-all box and the total are cleared to match.
				cb.setChecked(false);
				// A missing "list" key throws, and the catch block leaves the previous rows in
				// place.
				JSONArray jsonObjs = new JSONObject(jsonStr)
						.getJSONArray("list");

				new JSONObject(jsonStr);
				TotalPrice = "0.00";
				((TextView) findViewById(R.id.shoppingCart_textView_TotalPrice)).setText("￥" + TotalPrice);

				CountJsonObj = new JSONObject(jsonStr);
				// The reply's Count value becomes the app-wide cart count that checkout checks.
				Count = CountJsonObj.getInt("Count")+"";
				app.setShoppingCartCount(Integer.parseInt(Count));

				buyCount = new int[jsonObjs.length()];
				// Every row starts unselected, matching the cleared select-all box.
				isCheckBoxSelect = new boolean[jsonObjs.length()];
				productId = new String[jsonObjs.length()];
				SubPrice = new String[jsonObjs.length()];

				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject JsonObj = jsonObjs.optJSONObject(i);
					HashMap<String, String> tempHashMap = new HashMap<String, String>();

					String ProductID = JsonObj.getString("ProductID");
					String ProductImage = JsonObj.getString("ProductImage");
					String ProductName = JsonObj.getString("ProductName");
					String ProductPrice = JsonObj.getString("ProductPrice");
					String MarketPrice = JsonObj.getString("MarketPrice");
					String BuyCount = JsonObj.getString("BuyCount");

					productId[i] = ProductID;
					buyCount[i] = Integer.parseInt(BuyCount);
					isCheckBoxSelect[i] = false;

					String SubTotalPrice = JsonObj.getString("SubTotalPrice");
					SubPrice[i] = SubTotalPrice;

					tempHashMap.put("ProductID", ProductID);
					tempHashMap.put("ProductImage", ProductImage);
					tempHashMap.put("ProductName", ProductName);
					tempHashMap.put("ProductPrice", ProductPrice);
					tempHashMap.put("MarketPrice", MarketPrice);
					tempHashMap.put("BuyCount", BuyCount);
					tempHashMap.put("SubTotalPrice", SubTotalPrice);

					list.add(tempHashMap);
				}
				// Each reply builds a new adapter over the shared list.
				scAdapter = new ShoppingCartAdaper(list, this);
				listView.setAdapter(scAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// On API 33 and above the receiver is not exported; on older versions senders must hold
		// UrlHelp.RESULT_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String MethodName = intent.getStringExtra("MethodName");

			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				parseJsonMulti(JsonResultInfo, MethodName);
			}

			// 注销广播
			if (!MethodName.equals("ClearShoppingCart")) {
				// Unregisters after every reply except ClearShoppingCart, which keeps the receiver
				// for the cart fetch that follows it.
				unregisterReceiver(this);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A reply still to come when the screen ends leaves the receiver registered.
		try {
			// If a reply already unregistered the receiver, unregistering again throws
			// IllegalArgumentException, which is ignored.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

}
