/*
 * Shows the user's points screen in one of three modes, chosen by the "type" extra from the
 * caller. "jfsysm" only hides two sections and sends no request. The other modes hide their
 * sections, register mBroadcastReceiver and request "GetUserScoreList" for the user name held by
 * MyApplication. The reply comes back as a "JsonResult" broadcast; parseJsonMulti fills the
 * balance and frozen totals and builds list rows for a SimpleAdapter. onDestroy removes the
 * receiver if it is still registered.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

public class UserScoreActivity extends BaseActivity{
	LinearLayout ll;
	TextView tv;
	ListView listView;
	
	MyApplication app;
	SimpleAdapter adapter;
	String userName;
	
	/**
	 * Any value other than the three known ones hides no sections but still sends the request.
	 */
	String type;
	WebServiceHelp wsh=new WebServiceHelp();
	/**
	 * Created only on the request path, so it is non-null whenever a reply is parsed; rows are
	 * appended and never cleared.
	 */
	private List<Map<String, String>> arrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userscore);
		initHead();
		init();
	}
	
	private void init(){
		type=getIntent().getStringExtra("type");
		
		tv=(TextView)findViewById(R.id.header2_textView_title);
		tv.setText("我的积分");
		
		listView=(ListView)findViewById(R.id.userScore_listView);
		app=(MyApplication)getApplication();
		userName=app.getUserName();
		
		// This mode returns without any request, so no receiver is registered and arrayList stays
		// null.
		if("jfsysm".equals(type)){
			ll=(LinearLayout)findViewById(R.id.userScrore_wdjf);
			ll.setVisibility(View.GONE);
			
			ll=(LinearLayout)findViewById(R.id.userScrore_jfjyjl);
			ll.setVisibility(View.GONE);
			
		}else{
			if("wdjf".equals(type)){
				ll=(LinearLayout)findViewById(R.id.userScrore_jfjyjl);
				ll.setVisibility(View.GONE);
				
				ll=(LinearLayout)findViewById(R.id.userScrore_jfsysm);
				ll.setVisibility(View.GONE);
				
				tv=(TextView)findViewById(R.id.userScrore_jyjltitle);
				tv.setText("我的积分");

			}else if("jfjyjl".equals(type)){
				ll=(LinearLayout)findViewById(R.id.userScrore_jf);
				ll.setVisibility(View.GONE);
				
				ll=(LinearLayout)findViewById(R.id.userScrore_jfsysm);
				ll.setVisibility(View.GONE);
				
			}
			
			arrayList=new ArrayList<Map<String,String>>();
			// Registered before the request so the reply broadcast is caught.
			registerBoradcastReceiver();
			Map<String,String> map=new HashMap<String,String>();
			map.put("userName", userName);
			wsh.getJsonRequest("GetUserScoreList", map, UserScoreActivity.this);	
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			String MethodName=intent.getStringExtra("MethodName");
			if(action.equals("JsonResult")){
				String JsonResultInfo=intent.getStringExtra("JsonResultInfo");
				parseJsonMulti(JsonResultInfo,MethodName);
			}
			// The receiver unregisters only for a GetUserScoreList reply; replies with other
			// method names are still parsed and leave it registered.
			if(MethodName.equals("GetUserScoreList")){
				unregisterReceiver(this);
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
	
	/**
	 * Expects the top-level keys ScoreBalance and FreezeScore and a "list" array. The totals are
	 * set before the array is read, so a bad list still shows them. Any missing key throws
	 * JSONException, which is printed, and the list view is left unset.
	 */
	private void parseJsonMulti(String jsonStr,String MethodName){
		try {
			JSONObject jsonObj2=new JSONObject(jsonStr);
			String ScoreBalance=jsonObj2.getString("ScoreBalance");
			String FreezeScore=jsonObj2.getString("FreezeScore");
			
			tv=(TextView)findViewById(R.id.userScrore_Surplus);
			tv.setText("剩余积分:"+ScoreBalance);
			
			tv=(TextView)findViewById(R.id.userScrore_Freeze);
			tv.setText("冻结积分:"+FreezeScore);
			
			// The same string is parsed a second time to reach the array.
			JSONArray jsonObjs=new JSONObject(jsonStr).getJSONArray("list");
			for(int i=0;i<jsonObjs.length();i++){
				JSONObject JsonObj=jsonObjs.optJSONObject(i);
				HashMap<String,String> tempHashMap=new HashMap<String,String>();
				String AddTime=JsonObj.getString("AddTime");
				String Amount=JsonObj.getString("Amount");
				int OperateType=JsonObj.getInt("OperateType");
				String ItemDesc=JsonObj.getString("ItemDesc");
				String OperateTypeS="";
				// Only codes 1 and 3 get a label; any other code, such as 2, leaves the type
				// column empty.
				switch(OperateType){
				case 1:
					OperateTypeS="积分获赠";
					break;
				case 3:
					OperateTypeS="积分消费";
					break;
				}
				tempHashMap.put("AddTime", AddTime);
				tempHashMap.put("Amount", Amount);
				tempHashMap.put("OperateType", OperateTypeS);
				tempHashMap.put("ItemDesc", ItemDesc);
				arrayList.add(tempHashMap);
			}
		    // The four keys map in order onto the row layout's four text views. A new adapter is
		    // built on each reply, so it shows every row collected so far.
		    adapter=new SimpleAdapter(this, arrayList, R.layout.item_user_score,
		    		new String[]{"AddTime","Amount","OperateType","ItemDesc"}, 
		    		new int[]{R.id.item_orderList_time,R.id.item_orderList_score,R.id.item_userScore_type,R.id.item_userScore_reason});
		    listView.setAdapter(adapter);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter=new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}

}
