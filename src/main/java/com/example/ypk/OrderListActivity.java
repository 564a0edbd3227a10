/*
 * Shows the signed-in user's orders, filtered by the "type" intent extra. Each time the screen
 * resumes, init sets the title, registers a receiver for "JsonResult" broadcasts and sends a
 * GetOrderList request with userName, item and payStatus. When the GetOrderList reply arrives,
 * parseJsonMulti turns its "list" array into rows for a SimpleAdapter and the receiver unregisters
 * itself. Tapping a row opens OrderDetailActivity with that row's OrderID, taken from the same
 * arrayList the adapter was built from.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utils.MyApplication;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {
	WebServiceHelp wsh = new WebServiceHelp();
	SimpleAdapter adapter;
	ListView listView;
	TextView tv;
	String userName;
	MyApplication app;
	/**
	 * Rebuilt on each reply; its index equals the list position, which is how the click listener
	 * finds an OrderID.
	 */
	private List<Map<String, String>> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		initHead();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the orders are requested again whenever the screen comes back,
		// for example after closing an order's detail screen.
		init();
	}

	private void init() {
		String type = getIntent().getStringExtra("type");
		String item = "";
		String payStatus = "";
		String title = "全部订单";
		// "dfk" sets only payStatus to "no"; "dfh", "dsh" and "yuejie" set only item. Any other
		// value, or no extra at all, leaves both empty and keeps the all-orders title.
		if ("dfk".equals(type)) {
			payStatus = "no";
			title = "待付款订单";
		} else if ("dfh".equals(type)) {
			item = "no";
			title = "待发货订单";
		} else if ("dsh".equals(type)) {
			item = "yes";
			title = "待收货订单";
		} else if ("yuejie".equals(type)) {
			item = "yuejie";
			title = "月结订单";
		}

		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText(title);
		listView = (ListView) findViewById(R.id.orderList_listView);

		// The receiver is registered before the request is sent, so a reply broadcast that arrives
		// at any point after the call finds it in place.
		registerBoradcastReceiver();
		app = (MyApplication) getApplication();
		userName = app.getUserName();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("item", item);
		map.put("payStatus", payStatus);
		wsh.getJsonRequest("GetOrderList", map, this);
	}

	/**
	 * Each entry in "list" must have OrderSN, MoneyOfOrder, Status and OrderID. A missing key
	 * throws a JSONException, which is caught and logged before a new adapter is set, so the list
	 * view keeps whatever it showed before.
	 */
	private void parseJsonMulti(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObject.getJSONArray("list");

			arrayList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				HashMap<String, String> tempHashMap = new HashMap<String, String>();

				String OrderSN = jsonObj.getString("OrderSN");
				String MoneyOfOrder = jsonObj.getString("MoneyOfOrder");
				String Status = jsonObj.getString("Status");
				String OrderID = jsonObj.getString("OrderID");

				tempHashMap.put("OrderID", OrderID);
				tempHashMap.put("OrderSN", OrderSN);
				// The yuan sign is prefixed for display, so "12.5" shows as "￥12.5". OrderID is
				// stored in the row but not shown; the click handler reads it.
				tempHashMap.put("MoneyOfOrder", "￥" + MoneyOfOrder);
				tempHashMap.put("Status", Status);

				arrayList.add(tempHashMap);
			}
			adapter = new SimpleAdapter(this, arrayList,
					R.layout.item_order_list, new String[] { "OrderSN",
							"MoneyOfOrder", "Status" }, new int[] {
							R.id.item_orderList_orderNO,
							R.id.item_orderList_orderPrice,
							R.id.item_orderList_orderStatus });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> argo, View arg1, int position,
				long arg3) {
			Map<String, String> tempHashMap = new HashMap<String, String>();
			// The adapter has no header rows, so position indexes arrayList directly.
			String OrderID = arrayList.get(position).get("OrderID");
			Intent intent = new Intent(OrderListActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("OrderID",OrderID);
			startActivity(intent);
		}

	};
	
	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// 注册广播
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");
				// Replies for other method names are ignored and leave the receiver registered.
				// Only the GetOrderList reply unregisters it, and the next onResume registers it
				// again.
				if (MethodName.equals("GetOrderList")) {
					parseJsonMulti(JsonResultInfo);
					unregisterReceiver(this);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// A reply still to come when the screen ends leaves the receiver registered.
		try {
			// The catch absorbs the IllegalArgumentException that unregisterReceiver throws when
			// the receiver was already removed after the reply.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
}
