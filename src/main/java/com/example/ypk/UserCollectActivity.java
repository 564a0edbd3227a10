/*
 * Shows the logged-in user's saved products and lets rows be deleted. init registers a receiver
 * for "JsonResult" broadcasts and sends GetUserCollectList with the user name. parseJsonMulti
 * turns the reply into row maps and installs a fresh UserCollectAdaper. A delete tap in the
 * adapter registers the receiver again, creates progressDialog and sends DeleteUserCollect through
 * wsh2. A status 1 reply then triggers a new list request with the same map. The receiver stays
 * registered after a delete reply so the follow-up list reply still arrives, and it unregisters
 * after any other reply.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.MyApplication;
import com.example.utilview.CustomProgressDialog;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCollectActivity extends BaseActivity {
	MyApplication app;
	UserCollectAdaper scAdapter;
	ListView listView;
	TextView tv;
	ImageView iv;
	/**
	 * wsh carries the list requests and the image downloads the adapter starts; wsh2 carries only
	 * deletes.
	 */
	WebServiceHelp wsh = new WebServiceHelp();
	WebServiceHelp wsh2 = new WebServiceHelp();
	filesHelp fileHelp = new filesHelp();
	String userName;
	/**
	 * Request arguments, kept so that a successful delete can repeat the list request with the
	 * same user name.
	 */
	Map<String, String> map;
	private List<Map<String, String>> list;
	CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect);
		initHead();// 初始化公共页头
		init();
	}

	private void init() {
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("收藏商品");
		listView = (ListView) findViewById(R.id.userCollect_listView);
		app = (MyApplication) getApplication();
		registerBoradcastReceiver();
		userName = app.getUserName();
		map = new HashMap<String, String>();
		map.put("userName", userName);
		wsh.getJsonRequest("GetUserCollectList", map, this);
		// The list must exist before parseJsonMulti handles the first reply, since that method
		// clears and fills it.
		list = new ArrayList<Map<String, String>>();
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
			if (!"DeleteUserCollect".equals(MethodName)) {
				unregisterReceiver(mBroadcastReceiver);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A reply still to come when the screen ends leaves the receiver registered.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			if ("DeleteUserCollect".equals(MethodName)) {
				// Relies on progressDialog having been created by the delete click in
				// UserCollectAdaper. The dialog is dismissed whatever status comes back.
				progressDialog.dismiss();
				JSONObject obj = new JSONObject(jsonStr);
				int status = obj.getInt("status");
				if (status == 1) {
					Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
					wsh.getJsonRequest("GetUserCollectList", map, this);
				}
			} else {
				// Clears the shared list in place before refilling it. If an entry lacks a field,
				// the JSONException ends the loop early, leaving the list partly filled and no new
				// adapter built.
				list.clear();
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonObjs = jsonObj.getJSONArray("list");
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject JsonObj = jsonObjs.optJSONObject(i);
					HashMap<String, String> tempHashMap = new HashMap<String, String>();
					String ID = JsonObj.getString("ID");
					String ProductID = JsonObj.getString("ProductID");
					// Stored under ProductImage, which is the key the adapter reads.
					String ProductImage = JsonObj.getString("SmallImage");
					String ProductName = JsonObj.getString("ProductName");
					String ProductPrice = JsonObj.getString("ProductPrice");
					tempHashMap.put("ID", ID);
					tempHashMap.put("ProductID", ProductID);
					tempHashMap.put("ProductImage", ProductImage);
					tempHashMap.put("ProductName", ProductName);
					tempHashMap.put("ProductPrice", ProductPrice);
					list.add(tempHashMap);
				}
				// Each list reply builds a new adapter over the same list object and attaches the
				// click listener again.
				scAdapter = new UserCollectAdaper(list, this);
				listView.setAdapter(scAdapter);
				listView.setOnItemClickListener(itemClickListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			// The position indexes the same list the adapter shows, so it picks the tapped
			// product's ProductID, which is passed on as the extra "ID".
			String ProductID = (String) list.get(position).get("ProductID");
			Intent intent = new Intent();
			intent.setClass(UserCollectActivity.this, ProductViewActivity.class);
			intent.putExtra("ID", ProductID);
			startActivity(intent);
		}
	};

	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// Only broadcasts from senders holding UrlHelp.RESULT_PERMISSION are delivered. The method
		// is public so the adapter can register the receiver before a delete.
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}
}
