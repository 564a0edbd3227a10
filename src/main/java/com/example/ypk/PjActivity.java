/*
 * Lets the user pick a fitting brand and hands the choice back to the caller through setResult.
 * The brand list is parsed from the cached FittingBrand.txt when fileHelp.ifFileExpired returns
 * true. Otherwise it comes from a GetFittingBrand request whose reply arrives as a "JsonResult"
 * broadcast. Either way, parseJsonMulti puts a "不限" row first and gives the list to PjAdapter,
 * which uses this activity's fileHelp and wsh for logo images. Row 0 returns an empty id and name,
 * any other row returns its own id and name, and backing out returns the string "null" for both.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class PjActivity extends BaseActivity {
	/**
	 * Package-visible so that PjAdapter can check for cached logo files.
	 */
	filesHelp fileHelp = new filesHelp();
	PjAdapter pjAdapter;
	ListView listView;
	TextView tv;
	String json;
	LinearLayout ll;
	UrlHelp urlHelp = new UrlHelp();
	WebServiceHelp wsh = new WebServiceHelp();
	List<Map<String, String>> arrayList;
	/**
	 * onCreate and init's network branch both call registerBoradcastReceiver; this flag makes the
	 * second call return early.
	 */
	boolean isRegistered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pj);
		// Registered here, before init, so a request sent from init already has a listener.
		registerBoradcastReceiver();

		init();

		ll = (LinearLayout) findViewById(R.id.header2_ll_leftTop);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		initShoppingCart();
	}

	private void init() {

		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("分类");
		listView = (ListView) findViewById(R.id.Pj_listView);
		// 判断文件是否存在或过期
		if (fileHelp.ifFileExpired("FittingBrand.txt", "day", PjActivity.this)) {
			parseJsonMulti(fileHelp.getTxtFileInfo("FittingBrand.txt",
					PjActivity.this));
		} else {
			registerBoradcastReceiver();
			Map<String, String> map = new HashMap<String, String>();
			wsh.getJsonRequest("GetFittingBrand", map, PjActivity.this);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(PjActivity.this, ProductListActivity.class);
			// Row 0 is the "不限" placeholder. It sends empty strings, which differ from the literal
			// "null" strings that back() sends.
			if(position==0){
				intent.putExtra("fittingId", "");
				intent.putExtra("fittingName", "");
			}else{
				// The placeholder sits at index 0 of arrayList, so position maps straight to the
				// same index here.
				Map<String, String> tempHashMap = arrayList.get(position);
				
				String id = tempHashMap.get("id");
				String Name = tempHashMap.get("Name");
				intent.putExtra("fittingId", id);
				intent.putExtra("fittingName", Name);
			}
			
			setResult(Activity.RESULT_OK,intent); 
			finish();
		}

	};

	private void parseJsonMulti(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObject.getJSONArray("list");
			arrayList = new ArrayList<Map<String, String>>();
			int i;
			// The loop starts at -1 to insert the placeholder first. optJSONObject(-1) returns
			// null but is not used in that branch. Three brands therefore give four rows, at
			// indexes 0 to 3.
			for (i = -1; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				Map<String, String> tempHashMap = new HashMap<String, String>();
				if (i == -1) {
					tempHashMap.put("id", "-1");
					tempHashMap.put("Name", "不限");
					arrayList.add(tempHashMap);
				}else{
					// A_Name is required, and getString throws if it is missing; Id and A_Picture
					// use optString and become "" when absent.
					String Name = jsonObj.getString("A_Name");
					String id = jsonObj.optString("Id");
					String A_Picture = jsonObj.optString("A_Picture");
					tempHashMap.put("Name", Name);
					tempHashMap.put("id", id);
					tempHashMap.put("A_Picture", A_Picture);
					arrayList.add(tempHashMap);
				}
				
			}
			pjAdapter = new PjAdapter(arrayList, PjActivity.this);
			listView.setAdapter(pjAdapter);
			listView.setOnItemClickListener(itemClickListener);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// "Fl" broadcasts are delivered to the receiver, but onReceive acts only on "JsonResult".
		myIntentFilter.addAction("Fl");
		// 注册广播
		if (isRegistered) {
			return;
		}
		isRegistered = true;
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
				if (MethodName.equals("GetFittingBrand")) {
					parseJsonMulti(JsonResultInfo);
					// Unregistering here means onDestroy's attempt later throws, which is why that
					// call is wrapped in a catch.
					unregisterReceiver(this);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Still registered when the cached file was used or the reply has not come yet.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	
	// 重写onKeyDown方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Only the first back press, with repeat count 0, is handled. Returning true stops the
		// default back handling, so finish runs only through back().
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	
	/**
	 * Returns the literal string "null" for both extras, not the empty strings that the "不限" row
	 * returns.
	 */
	private void back(){
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("fittingId", "null");
		intent.putExtra("fittingName", "null");
		setResult(Activity.RESULT_OK,intent); 
		finish();
	}
}
