/*
 * Lists the subcategories of the category chosen on an earlier screen. The "position" extra
 * indexes the top-level "list" of the category JSON. That JSON comes from the cached
 * CategoryList.txt when it exists; otherwise it is fetched with "GetCategoryList" and arrives
 * through a one-shot receiver. The chosen entry's nested "list" becomes id/Name rows shown by
 * name. Tapping a row, or the header row for the parent category, opens the product list with that
 * id and name and closes this screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utilview.UrlHelp;
import com.example.utilview.filesHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category2Activity extends BaseActivity{
	TextView tv;
	LinearLayout ll;
	/**
	 * These three come from the launching intent's extras and are overwritten in init.
	 */
	String cateId="";
	String cateName="";
	/**
	 * Row index into the top-level category list, kept as a string and parsed when the JSON is
	 * read.
	 */
	String position="";
	CxAdaper scAdapter;
	CxAdaper scAdapter2;
	filesHelp fileHelp=new filesHelp();
	UrlHelp urlHelp=new UrlHelp();
	ImageView iv;
	Button btn;
	boolean isFromList=false;
	ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Row i here is list row i; the item click handler looks rows up by position.
	 */
	List<Map<String,String>> arrayList;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cx2);
		init();
		initHead();
	}
	private void init() {
		tv=(TextView)findViewById(R.id.header2_textView_title);		
		tv.setText("分类");
		iv=(ImageView)findViewById(R.id.cx2_img_cx);
		listView=(ListView) findViewById(R.id.Cx2_listView);
		Intent intent=getIntent();
		position=intent.getStringExtra("position");
		cateId=intent.getStringExtra("cateId");
		cateName=intent.getStringExtra("cateName");
		// With the cache present the list is built at once; otherwise the receiver is registered
		// before the request so the reply is not missed.
		if(fileHelp.fileIsExists("CategoryList.txt",this)){
			String tempStr=fileHelp.getTxtFileInfo("CategoryList.txt",this);
			parseCategoryJsonMulti(tempStr);
		}else{
			registerBoradcastReceiver();
			Map<String,String> map=new HashMap<String,String>();
			wsh.getJsonRequest("GetCategoryList", map, this);
		}
		

		// tv is reused for the category name label after setting the header title.
		tv=(TextView)findViewById(R.id.cx2_textView_name);
		tv.setText(cateName);
		
		ll=(LinearLayout)findViewById(R.id.cx2_ll_BrandName);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(Category2Activity.this,ProductListActivity.class);
				intent.putExtra("cateId", cateId);
				intent.putExtra("cateName", cateName);
				startActivity(intent);
				// Finishing means back skips this screen.
				Category2Activity.this.finish();
			}
		});
	}
	private void parseCategoryJsonMulti(String jsonStr) {
		arrayList = new ArrayList<Map<String,String>>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray("list");
			// Example: position "2" picks the third entry; a non-numeric value makes parseInt
			// throw NumberFormatException, which the JSONException catch does not cover.
			JSONObject JsonObj = jsonArr.optJSONObject(Integer.parseInt(position));
			JSONObject jsonObj2=new JSONObject(JsonObj.toString());
			JSONArray list = jsonObj2.getJSONArray("list");
			// A child lacking "id" or "Name" throws JSONException, so the loop stops and keeps
			// only the rows added before it.
			for (int i = 0; i < list.length(); i++) {
				JSONObject JsonObj2 = list.optJSONObject(i);
				Map<String, String> tempHashMap = new HashMap<String, String>();
				String id = JsonObj2.getString("id");
				String Name = JsonObj2.getString("Name");
				
				tempHashMap.put("id", id);
				tempHashMap.put("Name", Name);
				arrayList.add(tempHashMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The adapter is set even after a parse error, showing whatever rows were collected,
		// possibly none.
		adapter=new SimpleAdapter(this, arrayList, R.layout.item_cx, new String[]{"Name"}, new int[]{R.id.item_cx_name});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
			// The position parameter is the tapped row and shadows the field holding the category
			// index.
			Map<String, String> tempHashMap = arrayList.get(position);
			String id=tempHashMap.get("id");
			String Name=tempHashMap.get("Name");
			Intent intent=new Intent(Category2Activity.this,ProductListActivity.class);
			intent.putExtra("cateId",id);
			intent.putExtra("cateName",Name);
			startActivity(intent);
			Category2Activity.this.finish();
		}
	};
	/**
	 * Overrides the base method so this class's receiver, which builds the list, gets the reply.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				parseCategoryJsonMulti(JsonResultInfo);
			}
			// One-shot: the receiver removes itself after the first broadcast.
			unregisterReceiver(this);
		}
	};
	protected void onDestroy() {
		// Closed before the reply came: the receiver is still registered.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
}
