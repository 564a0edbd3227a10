/*
 * Shows a two-level category picker whose JSON comes either from the cached CategoryList.txt or,
 * after a GetCategoryList request, from a JsonResult broadcast carrying that method name.
 * parseJsonMulti turns the top-level "list" into rows headed by a synthetic "不限" entry. Tapping a
 * top row re-parses the stored json into that category's children and swaps the click listener.
 * FlAdapter reads level and level2Id while drawing rows, so both are set before each new adapter
 * is attached. A choice is either handed back with setResult and finish or opened in a new
 * ProductListActivity, depending on isFromList.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class FlActivity extends BaseActivity{
	Button btn;
	ListView listView;
	FlAdapter flAdapter;
	TextView tv;
	LinearLayout ll;
	String json;
	String level2Id;
	filesHelp fileHelp = new filesHelp();
	UrlHelp urlHelp = new UrlHelp();
	WebServiceHelp wsh = new WebServiceHelp();
	List<Map<String, String>> arrayList1;
	List<Map<String, String>> arrayList2;
	/**
	 * Current depth of the list: 1 for top categories and 2 for children. FlAdapter reads it to
	 * pick icons and to decide whether to show the per-row select text.
	 */
	int level = 1;
	/**
	 * True only when the activity was started with a productList extra. Choices are then handed
	 * back with setResult instead of starting a new ProductListActivity.
	 */
	boolean isFromList = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fl);
		// 注册广播接收器
		registerBoradcastReceiver();
		initShoppingCart();

		// Without the productList extra nothing is loaded here, and the list is filled only when
		// an "Fl" broadcast arrives and calls init.
		if (getIntent().getStringExtra("productList") != null) {
			isFromList = true;
			init();
			ll = (LinearLayout)findViewById(R.id.header2_ll_leftTop);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
	}

	private void init(){
		tv = (TextView)findViewById(R.id.header2_textView_title);
		tv.setText("分类");
		listView = (ListView)findViewById(R.id.Fl_listView);
		// When ifFileExpired returns true, the cached file is parsed at once. Otherwise a request
		// is made, and parsing waits for the receiver.
		if(fileHelp.ifFileExpired("CategoryList.txt","day",this)==true){

			parseJsonMulti(fileHelp.getTxtFileInfo("CategoryList.txt",this));
		}else{
			// Already registered in onCreate until onDestroy; registering again changes nothing.
			registerBoradcastReceiver();

			Map<String, String> map = new HashMap<String, String>();
			wsh.getJsonRequest("GetCategoryList",map,this);
		}

	}
	private void parseJsonMulti(String jsonStr) {
		// Kept as raw text because the level-2 listener re-parses it to reach a category's nested
		// list.
		json = jsonStr;
		try {
			JSONObject jsonObjs = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObjs.getJSONArray("list");
			arrayList1 = new ArrayList<Map<String, String>>();
			// Starting at -1 puts a header row at index 0, so list position p maps to JSON element
			// p-1. optJSONObject(-1) returns null, and that object is not used. Three categories
			// give four rows.
			for (int i=-1; i<jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				Map<String, String> tempHashMap = new HashMap<String, String>(); // 放入hashMap里，每次都需要重新创建对象，
				if (i==-1) {
					tempHashMap.put("id", "-1");
					tempHashMap.put("Name", "不限");
					arrayList1.add(tempHashMap);
				}else{
					String Name = jsonObj.getString("Name");
					String id = jsonObj.optString("id");
					tempHashMap.put("Name", Name);
					tempHashMap.put("id", id);
					arrayList1.add(tempHashMap);// 如果将tempHashMap放外面就只会创建一次对象，则每次取得的数据相同。
				}
			}
			flAdapter = new FlAdapter(arrayList1, this);
			listView.setAdapter(flAdapter);
			listView.setOnItemClickListener(itemClickListener);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// Row 0 is the synthetic header, so it picks no category and passes empty strings for
			// both extras.
			if (position == 0) {
				if (isFromList)
				{
					Intent intent = new Intent(FlActivity.this, ProductListActivity.class);
					intent.putExtra("cateId", ""); //将选中的cateId传入商品列表
					intent.putExtra("cateName", "");
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					Intent intent = new Intent(FlActivity.this, ProductListActivity.class);
					intent.putExtra("cateId", "");
					intent.putExtra("cateName", "");
					startActivity(intent);
				}
				return;
			}
			// Set before the new adapter is created because FlAdapter.getView reads level while
			// drawing each row.
			level = 2;
			try {
				arrayList2 = new ArrayList<Map<String, String>>();
				JSONObject jsonObjs1 = new JSONObject(json);
				JSONArray jsonObjArr1 = jsonObjs1.getJSONArray("list");
				// position-1 skips the header row, so tapping position 3 opens the third JSON
				// element, index 2. Its id becomes level2Id, whose icon is shown on every child
				// row.
				JSONObject JsonObj2 = jsonObjArr1.optJSONObject(position-1);
				level2Id = JsonObj2.getString("id");
				JSONArray jsonArr = JsonObj2.getJSONArray("list");
				for (int i=-1; i<jsonArr.length(); i++) {
					JSONObject jsonObj = jsonArr.optJSONObject(i);
					Map<String, String> tempHashMap = new HashMap<String, String>(); // 放入hashMap里，每次都需要重新创建对象，
					if (i==-1) {
						tempHashMap.put("id", "-1");
						tempHashMap.put("Name", "返回上一级");
						arrayList2.add(tempHashMap);
					}else{
						String Name = jsonObj.getString("Name");
						String id = jsonObj.optString("id");
						tempHashMap.put("Name", Name);
						tempHashMap.put("id", id);
						arrayList2.add(tempHashMap);// 如果将tempHashMap放外面就只会创建一次对象，则每次取得的数据相同。
					}
				}
				flAdapter = new FlAdapter(arrayList2, FlActivity.this);
				listView.setAdapter(flAdapter);
				listView.setOnItemClickListener(itemClickListener2);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// The back row restores the already built top-level list and listener without
			// re-parsing json.
			if (position == 0) {
				level = 1;
				flAdapter = new FlAdapter(arrayList1, FlActivity.this);
				listView.setAdapter(flAdapter);
				listView.setOnItemClickListener(itemClickListener);

			}else{
				// arrayList2 also holds the back row at index 0, so position indexes it directly.
				Map<String, String> tempHashMap = arrayList2.get(position);
				String id = tempHashMap.get("id");
				String Name = tempHashMap.get("Name");
				if (isFromList)
				{
					Intent intent = new Intent(FlActivity.this, ProductListActivity.class);
					intent.putExtra("cateId", id); //将选中的cateId传入商品列表
					intent.putExtra("cateName", Name);
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					Intent intent = new Intent(FlActivity.this, ProductListActivity.class);
					intent.putExtra("cateId", id); //将选中的cateId传入商品列表
					intent.putExtra("cateName", Name);
					startActivity(intent);
				}
			}
		}
	};
	@Override
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult"); //获取json
		myIntentFilter.addAction("Fl"); //刷新列表
		//注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){

			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	 }
	private void back()
	{
		Intent intent = new Intent(FlActivity.this, ProductListActivity.class);
		// The literal text "null" is returned here, unlike the empty strings passed for the header
		// row.
		intent.putExtra("cateId", "null"); //将选中的cateId传入商品列表
		intent.putExtra("cateName", "null");
		setResult(RESULT_OK, intent);
		finish();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		@SuppressWarnings("deprecation")
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("JsonResult")){
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");
				// Results for other method names arriving on the same action are ignored.
				if (MethodName.equals("GetCategoryList")) {
					parseJsonMulti(JsonResultInfo);
				}
			}
			else if(action.equals("Fl"))
			{
				// An "Fl" broadcast hides the header's left button and reloads the list through
				// init.
				btn = (Button)findViewById(R.id.header2_btn_leftTop);
				btn.setVisibility(View.INVISIBLE);
				init();
			}

        }
	};
	@Override
	protected void onDestroy() {
		// Registered in onCreate for both actions, so it is released only here.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
