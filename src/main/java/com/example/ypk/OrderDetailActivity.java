/*
 * Requests one order by the OrderID extra and fills the screen with its header fields and product
 * lines. The reply arrives as a JsonResult broadcast. mBroadcastReceiver is registered before the
 * request and unregisters itself on the first GetOrderDetail reply, then hands the JSON to
 * parseJsonMulti.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.utilview.UrlHelp;

/**
 * 订单详情：按 OrderID 获取订单(GetOrderDetail)并显示
 */
public class OrderDetailActivity extends BaseActivity {
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initHead();
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("订单详情");

		// Registered before sending so an early reply is not missed.
		registerBoradcastReceiver();
		Map<String, String> map = new HashMap<String, String>();
		map.put("OrderID", getIntent().getStringExtra("OrderID"));
		wsh.getJsonRequest("GetOrderDetail", map, this);
	}

	private void setText(int id, String text) {
		tv = (TextView) findViewById(id);
		tv.setText(text);
	}

	private void parseJsonMulti(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getString throws JSONException on a missing key, which stops parsing at that field.
			// Fields set above it stay shown, and the product list is left unset.
			setText(R.id.orderDetail_OrderSN, "订单编号：" + jsonObj.getString("OrderSN"));
			setText(R.id.orderDetail_OrderStatus, "订单状态：" + jsonObj.getString("OrderStatus"));
			setText(R.id.orderDetail_PayStatus, "支付状态：" + jsonObj.getString("PayStatus"));
			setText(R.id.orderDetail_ShipStatus, "配送状态：" + jsonObj.getString("ShipStatus"));
			setText(R.id.orderDetail_AddTime, "下单时间：" + jsonObj.getString("AddTime"));
			setText(R.id.orderDetail_Consignee, "收货人：" + jsonObj.getString("Consignee"));
			setText(R.id.orderDetail_ConsigneeMobile, "手机：" + jsonObj.getString("ConsigneeMobile"));
			setText(R.id.orderDetail_ConsigneeAddressDetail, "收货地址：" + jsonObj.getString("ConsigneeAddressDetail"));
			setText(R.id.orderDetail_MoneyOfOrder, "订单金额：￥" + jsonObj.getString("MoneyOfOrder"));

			JSONArray jsonArr = jsonObj.getJSONArray("list");
			List<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
			// Each product line becomes a map whose keys match the from-array passed to
			// SimpleAdapter. The ￥, × and 小计 prefixes are added here, so the layout shows the text
			// as given.
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jo = jsonArr.optJSONObject(i);
				HashMap<String, String> tempHashMap = new HashMap<String, String>();
				tempHashMap.put("ProductName", jo.getString("ProductName"));
				tempHashMap.put("ShopPrice", "￥" + jo.getString("ShopPrice"));
				tempHashMap.put("OrderNum", "×" + jo.getString("OrderNum"));
				tempHashMap.put("SubTotal", "小计：￥" + jo.getString("SubTotal"));
				arrayList.add(tempHashMap);
			}
			ListView listView = (ListView) findViewById(R.id.orderDetail_listView);
			listView.setAdapter(new SimpleAdapter(this, arrayList, R.layout.item_order_detail,
					new String[] { "ProductName", "ShopPrice", "OrderNum", "SubTotal" },
					new int[] { R.id.item_orderDetail_ProductName, R.id.item_orderDetail_ShopPrice,
							R.id.item_orderDetail_OrderNum, R.id.item_orderDetail_SubTotal }));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// Same split as in OrderConfirmActivity: a not-exported flag from Android 13, and a sender
		// permission before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies to other requests share the JsonResult action, so the method name is
			// checked; those replies are ignored and the receiver stays registered. Calling equals
			// on the constant copes with a missing name.
			if (intent.getAction().equals("JsonResult") && "GetOrderDetail".equals(intent.getStringExtra("MethodName"))) {
				unregisterReceiver(this);
				parseJsonMulti(intent.getStringExtra("JsonResultInfo"));
			}
		}
	};
}
