/*
 * Shows a three-level region picker (top level, second level, third level) built from one nested
 * JSON tree, and hands the chosen names and id back to the calling screen. The tree comes from the
 * Region.txt copy when fileHelp finds it, otherwise from a GetRegion web-service request whose
 * reply arrives as a "JsonResult" broadcast. Both paths end in parseJsonMulti, which fills the
 * first list. Each click fills the next list from the nested "list" array of the clicked entry,
 * and shared fields carry the raw JSON, the chosen objects and the growing selection text between
 * listeners.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity {
	
	/**
	 * One adapter per level, each built fresh whenever its level is refilled.
	 */
	private SimpleAdapter adapter ,adapter2,adapter3;
	ArrayList<HashMap<String, Object>> arrayList1,arrayList2,arrayList3 ;
	/**
	 * json keeps the raw reply so first-level clicks can re-read the nested levels; selectP and
	 * selectC hold the chosen first- and second-level names so selectName can be rebuilt; selectId
	 * always holds the id of the deepest level clicked so far.
	 */
	String json,cityName,selectName,selectId,selectC,selectP;
	ListView listView;
	Button btn;
	/**
	 * JsonObj2 is the first-level object last clicked; the second-level listener indexes into its
	 * "list", so it depends on a first-level click having set it.
	 */
	JSONObject JsonObj1,JsonObj2,JsonObj3;

	UrlHelp urlHelp = new UrlHelp();
	filesHelp fileHelp = new filesHelp();
	WebServiceHelp wsh = new WebServiceHelp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    setContentView(R.layout.alert_activity_city);
		    init();
	}
	

		/**
		 * 初始化加载对象
		 * 初始化获取Region 省级别
		 */
		private void init(){
			 if(fileHelp.fileIsExists("Region.txt", this)){
				 parseJsonMulti(fileHelp.getTxtFileInfo("Region.txt", this) ,"GetRegion");
			 }else{
					// The receiver is registered before the request is sent so the reply broadcast
					// cannot arrive unheard.
					registerBoradcastReceiver();
					Map<String, String> map = new HashMap<String, String>();
					wsh.getJsonRequest("GetRegion",  map, this);
			 }

			btn = (Button) findViewById(R.id.SelectCity_cancel); //取消按钮
			btn.setOnClickListener(listener);
			
			btn = (Button) findViewById(R.id.SelectCity_OK); //确定按钮
			btn.setOnClickListener(listener);
		}
	
	
	/**
	 * 解析Json
	 * @param jsonStr
	 * @param MethodName
	 */
	private void parseJsonMulti(String jsonStr ,String MethodName) {
		try {
			json=jsonStr;
			// Expected shape: an object whose "list" array holds entries with "id", "Name" and a
			// nested "list" of the same form, three levels deep.
			JSONArray jsonObjArr1 = new JSONObject(jsonStr).getJSONArray("list");
			arrayList1 = new ArrayList<HashMap<String,Object>>();

			// Only id and Name are copied here; the nested lists stay in json. A missing key makes
			// getString throw, which skips the rest, so the list gets no adapter and the exception
			// is only printed.
			for (int i = 0; i < jsonObjArr1.length(); i++) {

				JsonObj1 = jsonObjArr1.optJSONObject(i);
				HashMap<String, Object>   tempHashMap = new HashMap<String, Object>();
					String id = JsonObj1.getString("id");
					String name = JsonObj1.getString("Name");
					tempHashMap.put("id", id);
					tempHashMap.put("Name", name);
					
					arrayList1.add(tempHashMap);
			}

			// One listView field is reused for all three lists, so after any click it points at
			// whichever level was touched last.
			listView = (ListView) findViewById(R.id.shoppingCart_listView1);
			adapter = new  SimpleAdapter(this,
					 arrayList1,
					 R.layout.item_selectcity,
					 new String[] {"Name"}, 
					 new int[] {R.id.item_selectCity_RegionName});
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(ItemClickListener);
		} catch (JSONException e) {

			e.printStackTrace();
			
		}
	}

	/**
	 * 单击事件    点击第一个列表、加载第二个列表
	 */
	private AdapterView.OnItemClickListener ItemClickListener = new  AdapterView.OnItemClickListener(){
		

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			// position matches both arrayList1 and the top-level JSON array because arrayList1 was
			// built from that array in order.
			selectId = arrayList1.get(position).get("id").toString();
			selectName = selectP = arrayList1.get(position).get("Name").toString();
			
			listView = (ListView) findViewById(R.id.shoppingCart_listView3);
			// Hides the third list so third-level entries from an earlier first-level choice are
			// not shown.
			listView.setVisibility(View.GONE);
			
			try {
				listView = (ListView) findViewById(R.id.shoppingCart_listView2);
				listView.setVisibility(View.VISIBLE);
				arrayList2 = new ArrayList<HashMap<String,Object>>();
				
				// The stored text is parsed again here instead of keeping the parsed tree from
				// parseJsonMulti.
				JSONArray jsonObjArr1 = new JSONObject(json).getJSONArray("list");
				JsonObj2 = jsonObjArr1.optJSONObject(position);
				JSONArray jsonObjArr = JsonObj2.getJSONArray("list");
				for (int j = 0; j < jsonObjArr.length(); j++) {
					JSONObject JsonObj = jsonObjArr.optJSONObject(j);
					HashMap<String, Object>   tempHashMap = new HashMap<String, Object>();
					String id = JsonObj.getString("id");
					String name = JsonObj.getString("Name");
					tempHashMap.put("id", id);
					tempHashMap.put("Name", name);
					arrayList2.add(tempHashMap);
					
				}
				adapter2 = new  SimpleAdapter(SelectCityActivity.this,
						 arrayList2,
						 R.layout.item_selectcity,
						 new String[] {"Name"}, 
						 new int[] {R.id.item_selectCity_RegionName});
				listView.setAdapter(adapter2);
				listView.setOnItemClickListener(ItemClickListener2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	};
	
	
	/**
	 * 单击事件    点击第二个列表，加载第三列表
	 */
	private AdapterView.OnItemClickListener ItemClickListener2 = new  AdapterView.OnItemClickListener(){
		
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowId) {
				selectId = arrayList2.get(position).get("id").toString();
				selectC = arrayList2.get(position).get("Name").toString();
				// Built from selectP, not selectName, so choosing another second-level entry
				// replaces the old one: first-level "A" and second-level "B" give "A B" each time.
				selectName = selectP + " " + selectC;
				try {
					listView = (ListView) findViewById(R.id.shoppingCart_listView3);
					listView.setVisibility(View.VISIBLE);
					
					arrayList3 = new ArrayList<HashMap<String,Object>>();
					// Uses JsonObj2 from the last first-level click; position matches arrayList2
					// because that list was built from this same array.
					JSONArray jsonObjArr2 = JsonObj2.getJSONArray("list");
					JsonObj3 = jsonObjArr2.optJSONObject(position);
					JSONArray jsonObjArr = JsonObj3.getJSONArray("list");
					for (int j = 0; j < jsonObjArr.length(); j++) {
						JSONObject JsonObj = jsonObjArr.optJSONObject(j);
						HashMap<String, Object>   tempHashMap = new HashMap<String, Object>();
						String id = JsonObj.getString("id");
						String name = JsonObj.getString("Name");
						tempHashMap.put("id", id);
						tempHashMap.put("Name", name);
						
						arrayList3.add(tempHashMap);
					}
					
					adapter3 = new  SimpleAdapter(SelectCityActivity.this,
							arrayList3,
							 R.layout.item_selectcity,
							 new String[] {"Name"}, 
							 new int[] {R.id.item_selectCity_RegionName});
					listView.setAdapter(adapter3);
					listView.setOnItemClickListener(ItemClickListener3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}
	};
	
	/**
	 * 单击事件   跳转到UserRegisterActivity主页
	 */
	private AdapterView.OnItemClickListener  ItemClickListener3 = new  AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					System.out.println(arrayList3.get(position).get("Name"));
					// Appends the third-level name, giving e.g. "A B C", and selectId becomes that
					// entry's id.
					selectName +=" "  +arrayList3.get(position).get("Name").toString();
					selectId = arrayList3.get(position).get("id").toString();
					Intent intent = new Intent(SelectCityActivity.this,UserRegisterActivity.class);
					intent.putExtra("cityName", selectName);
					intent.putExtra("reagionId", selectId );
					// Result code 1 marks a selection, as with the OK button; cancel and Back use
					// code 2 with empty extras.
					SelectCityActivity.this.setResult(1, intent);
					SelectCityActivity.this.finish();
		}
	};
	
	
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(SelectCityActivity.this,UserRegisterActivity.class);
			switch (v.getId()) {
			case R.id.SelectCity_cancel:
				intent.putExtra("cityName", "");
				intent.putExtra("reagionId", "");
				SelectCityActivity.this.setResult(2, intent);
				SelectCityActivity.this.finish();
				break;
			case R.id.SelectCity_OK:
				// Before any click selectName is null and only the toast appears; after a first-
				// or second-level click OK returns that partial text and that level's id.
				if("".equals(selectName) || selectName==null){
					Toast.makeText(SelectCityActivity.this, "请选择省份", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.putExtra("cityName", selectName);
				intent.putExtra("reagionId", selectId);
				SelectCityActivity.this.setResult(1, intent);
				SelectCityActivity.this.finish();
				break;
			default:
				break;
			}
			
		}
	};
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {    
         // Checking the repeat count makes a held Back key act once.
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {    
                 Intent intent = new Intent(SelectCityActivity.this,UserRegisterActivity.class);
                 intent.putExtra("cityName", "");
                 intent.putExtra("reagionId", "");
                 SelectCityActivity.this.setResult(2, intent);
                 SelectCityActivity.this.finish();
                 return true;    
         }     
         return super.onKeyDown(keyCode, event);    
 } 
	
	/**
	 * webService 接口广播
	 */

	public void registerBoradcastReceiver(){    
		    IntentFilter myIntentFilter = new IntentFilter();    
		    myIntentFilter.addAction("JsonResult");
		    //注册广播    
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		        // From Android 13 the receiver is not exported, so it hears only broadcasts from
		        // this app.
		        registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		    } else {
		        // Before Android 13, only a sender holding UrlHelp.RESULT_PERMISSION can deliver
		        // to this receiver.
		        registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		    }
		}   	
	
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){        
        //重写onReceive方法          
        @Override        
        public void onReceive(Context context, Intent intent){        
            String action = intent.getAction();     
            String MethodName = intent.getStringExtra("MethodName");
            if(action.equals("JsonResult")){      
            	String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
            	// The reply goes through the same parsing path as the Region.txt copy.
            	parseJsonMulti(JsonResultInfo,MethodName);
            }
            //放弃广播 防止注册2次           
            SelectCityActivity.this.unregisterReceiver(this);
        }        
    };

	@Override
	protected void onDestroy() {
		// A reply still to come when the screen ends leaves the receiver registered.
		try {
			// If onReceive already unregistered the receiver, or the Region.txt path never
			// registered it, this call throws IllegalArgumentException, which is ignored.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}


	
}
