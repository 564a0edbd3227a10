/*
 * Lists the vehicle models of one brand chosen on an earlier screen. It always requests
 * "GetBrandListById" with the brand id from the intent and builds the list when the one-shot
 * "JsonResult" receiver gets the reply. The reply's "list" becomes id/Name rows shown by name. The
 * last segment of its "LogoPic" path names a local file under UrlHelp.path, which is shown when it
 * exists. Tapping a row, or the header row for the brand, opens the product list with brandId and
 * brandName and keeps this screen on the back stack.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class Cx2Activity extends BaseActivity{
	TextView tv;
	LinearLayout ll;
	String id="";
	String brandName="";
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
		tv.setText("车型");
		iv=(ImageView)findViewById(R.id.cx2_img_cx);
		listView=(ListView) findViewById(R.id.Cx2_listView);
		// Registered before the request is sent, so no reply can arrive without a receiver.
		registerBoradcastReceiver();
		Intent intent=getIntent();
		id=intent.getStringExtra("brandId");
		brandName=intent.getStringExtra("brandName");
		
		// tv is reused for the brand name label after setting the header title.
		tv=(TextView)findViewById(R.id.cx2_textView_name);
		tv.setText(brandName);
		
		Map<String,String> map=new HashMap<String,String>();
		map.put("id", id);
		wsh.getJsonRequest("GetBrandListById", map, this);
		
		ll=(LinearLayout)findViewById(R.id.cx2_ll_BrandName);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(Cx2Activity.this,ProductListActivity.class);
				intent.putExtra("brandId", id);
				intent.putExtra("brandName", brandName);
				// Unlike Category2Activity, this screen is not finished, so back returns here.
				startActivity(intent);
			}
		});
	}
	private void parseBrandJsonMulti(String jsonStr) {
		arrayList = new ArrayList<Map<String,String>>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray("list");
			// The same text is parsed again; "LogoPic" is read from the top level of the reply.
			JSONObject jsonObj2=new JSONObject(jsonStr);
			String LogoPic=jsonObj2.getString("LogoPic");
			// Example: "img/brand/a.png" splits into three parts, and the last, "a.png", is looked
			// up as UrlHelp.path + "a.png".
			String icoFileName=LogoPic.split("/")[LogoPic.split("/").length-1];
			// The logo is drawn only if that file already exists locally; otherwise the image view
			// keeps what the layout set.
			if(fileHelp.fileIsExists(UrlHelp.path+icoFileName)){
				Bitmap icoBitmap=BitmapFactory.decodeFile(UrlHelp.path+icoFileName);
				iv.setImageBitmap(icoBitmap);
			}
			// A missing "LogoPic" throws before this loop, so the list is left empty; a row
			// lacking "id" or "Name" stops it with earlier rows kept.
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject JsonObj = jsonArr.optJSONObject(i);
				Map<String, String> tempHashMap = new HashMap<String, String>();
				String id = JsonObj.getString("id");
				String Name = JsonObj.getString("Name");
				tempHashMap.put("id", id);
				tempHashMap.put("Name", Name);
				arrayList.add(tempHashMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is set even after a parse error, showing whatever rows were collected.
		adapter=new SimpleAdapter(this, arrayList, R.layout.item_cx, new String[]{"Name"}, new int[]{R.id.item_cx_name});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
			// The position parameter is the tapped row in arrayList.
			Map<String, String> tempHashMap = arrayList.get(position);
			String id=tempHashMap.get("id");
			String Name=tempHashMap.get("Name");
			Intent intent=new Intent(Cx2Activity.this,ProductListActivity.class);
			intent.putExtra("brandId",id);
			intent.putExtra("brandName",Name);
			startActivity(intent);
		}
	};
	/**
	 * Overrides the base method so this class's receiver, which builds the brand list, gets the
	 * reply.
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
				parseBrandJsonMulti(JsonResultInfo);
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
