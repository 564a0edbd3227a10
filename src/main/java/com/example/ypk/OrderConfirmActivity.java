/*
 * Lists the cart lines whose product IDs were passed in, totals them, lets the user pick or add a
 * delivery address, and submits the order. Requests go out through wsh.getJsonRequest and replies
 * come back as JsonResult broadcasts. mBroadcastReceiver is registered before each request and
 * unregisters itself on the first matching reply, then parseJsonMulti handles that reply by method
 * name. Product images load into the static productBitmapArr, and showImg refreshes the static
 * adapter as each image arrives. proID collects the IDs actually listed, and that string, not
 * allProductId, is what AddOrder sends.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.utilview.UrlHelp;

/**
 * 确认订单：购物车中 allProductId 所含的商品，选择地址后提交订单
 */
public class OrderConfirmActivity extends BaseActivity {
	/**
	 * Static so that showImg can refresh the list without an activity reference; it always points
	 * at the most recently built adapter.
	 */
	static SimpleAdapter adapter;
	static final Handler mHandler2 = new Handler(Looper.getMainLooper());
	public static Bitmap[] productBitmapArr;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	TextView tv;
	String allProductId, proID = "", addressId;
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		initHead();
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("确认订单");
		// Wrapped in commas so that a contains check on ",ID," matches whole IDs only. With
		// ",12,5," product 2 does not match, even though 12 contains the digit 2.
		allProductId = "," + getIntent().getStringExtra("allProductId") + ",";
		findViewById(R.id.orderConfirm_selectAddress).setOnClickListener(listener);
		findViewById(R.id.orderConfirm_addNewAddress).setOnClickListener(listener);
		findViewById(R.id.orderConfirm_ll_ljjs).setOnClickListener(listener);
		// Registered before the request is sent so the reply cannot arrive while nothing is
		// listening.
		registerBoradcastReceiver();
		map.put("userName", app.getUserName());
		wsh.getJsonRequest("GetShoppingCart", map, this);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both address buttons open AddressManagementActivity with request code 2; the type
			// extra tells it whether to select an address or add one.
			if (v.getId() != R.id.orderConfirm_ll_ljjs) {     //选择/新增收货地址
				Intent intent = new Intent(OrderConfirmActivity.this, AddressManagementActivity.class);
				intent.putExtra("type", v.getId() == R.id.orderConfirm_selectAddress ? "orderSel" : "orderAdd");
				startActivityForResult(intent, 2);
			} else if (addressId == null) {
				Toast.makeText(OrderConfirmActivity.this, "请选择收货地址！", Toast.LENGTH_SHORT).show();
			} else {                                          //提交订单
				// The same map still holds userName from onCreate, so AddOrder sends the user, the
				// product IDs and the address together.
				map.put("proID", proID);
				map.put("addressId", addressId);
				// The receiver unregistered itself after the cart reply, so it must be registered
				// again to hear the AddOrder reply.
				registerBoradcastReceiver();
				wsh.getJsonRequest("AddOrder", map, OrderConfirmActivity.this);
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 2) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (data != null && data.getStringExtra("ID") != null && !"".equals(data.getStringExtra("ID"))) {
			addressId = data.getStringExtra("ID");
			// The phone shown is Mobile, falling back to Telephone when Mobile is an empty string.
			String phone = data.getStringExtra("Mobile");
			((TextView) findViewById(R.id.orderConfirm_consignee)).setText(data.getStringExtra("Consignee"));
			((TextView) findViewById(R.id.orderConfirm_phone)).setText("".equals(phone) ? data.getStringExtra("Telephone") : phone);
			((TextView) findViewById(R.id.orderConfirm_address)).setText(data.getStringExtra("Address"));
		}
	}

	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (MethodName.equals("AddOrder")) {
				// Any status other than "1" is shown as it is, and the user stays on this page to
				// try again.
				if (!"1".equals(jsonObj.getString("status"))) {
					Toast.makeText(this, jsonObj.getString("status"), Toast.LENGTH_SHORT).show();
					return;
				}
				// Lowers the cart badge by the number of lines ordered, not by the quantities in
				// them.
				app.setShoppingCartCount(app.getShoppingCartNum() - list.size());
				Toast.makeText(this, "订单提交成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("OrderID", jsonObj.getString("OrderID"));
				startActivity(intent);
				finish();
			} else if (MethodName.equals("GetShoppingCart")) {
				JSONArray jsonArr = jsonObj.getJSONArray("list");
				double total = 0;
				// Sized to the whole cart but filled only at indexes 0..list.size()-1, one per
				// matched line, in the order the lines are added.
				productBitmapArr = new Bitmap[jsonArr.length()];
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jo = jsonArr.optJSONObject(i);
					if (allProductId.contains("," + jo.getString("ProductID") + ",")) {
						// The image index is list.size() before the add, the same number stored
						// under "img", so a finished download lands in the slot that row reads.
						wsh.getImg(this, list.size(), "http://www.store.example" + jo.getString("ProductImage"), productBitmapArr, "OrderConfirm");
						Map<String, String> tempHashMap = new HashMap<String, String>();
						tempHashMap.put("img", String.valueOf(list.size()));
						tempHashMap.put("ProductName", jo.getString("ProductName"));
						tempHashMap.put("ProductPrice", "￥" + jo.getString("ProductPrice"));
						tempHashMap.put("BuyCount", "×" + jo.getString("BuyCount"));
						tempHashMap.put("SubTotalPrice", "小计：￥" + jo.getString("SubTotalPrice"));
						// The total sums SubTotalPrice over matched lines only and is shown with
						// two decimals, so 12.5 and 7.25 display as ￥19.75.
						total += jo.getDouble("SubTotalPrice");
						proID = proID + jo.getString("ProductID") + ",";
						list.add(tempHashMap);
					}
				}
				tv = (TextView) findViewById(R.id.orderConfirm_textView_totalPrice);
				tv.setText("￥" + String.format("%.2f", total));
				adapter = new SimpleAdapter(this, list, R.layout.item_order_confirm,
						new String[] { "img", "ProductName", "ProductPrice", "BuyCount", "SubTotalPrice" },
						new int[] { R.id.item_OrderConfirm_img, R.id.item_OrderConfirm_ProductName, R.id.item_OrderConfirm_Price,
								R.id.item_OrderConfirm_Count, R.id.item_OrderConfirm_subTotalPrice }) {
					// SimpleAdapter passes the "img" value, the row's index, as text. The override
					// turns it back into an index and shows the placeholder until that bitmap has
					// arrived.
					public void setViewImage(ImageView v, String position) {
						Bitmap bm = productBitmapArr[Integer.parseInt(position)];
						if (bm != null) {
							v.setImageBitmap(bm);
						} else {
							v.setImageResource(R.drawable.zwtp);
						}
					}
				};
				((ListView) findViewById(R.id.orderConfirm_listView)).setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//图片下载完成后，通过handler刷新列表
	public static void showImg(int position) {
		// Posted to the main looper so the list is refreshed on the UI thread, whichever thread
		// reports the image.
		mHandler2.post(new Runnable() {
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// From Android 13 a receiver registered at runtime must say whether other apps may reach
		// it. On earlier versions, senders must instead hold UrlHelp.RESULT_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String MethodName = intent.getStringExtra("MethodName");
			if (MethodName.equals("GetShoppingCart") || MethodName.equals("AddOrder")) {
				// Unregistering before parsing means each registration handles exactly one reply.
				// Replies for other method names leave this receiver registered.
				unregisterReceiver(this);   //只取本页请求的应答
				parseJsonMulti(intent.getStringExtra("JsonResultInfo"), MethodName);
			}
		}
	};
}
