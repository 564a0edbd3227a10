/*
 * Lets the user list, add, edit and delete delivery addresses through a web service, and in order
 * flows hands a chosen or newly added address back to the caller. The "type" extra picks the mode:
 * "orderAdd" hides layout addressM_ll_2 and skips the first list fetch, "orderSel" hides layout
 * addressM_ll_1, and any other value fetches the list straight away. Requests go out through
 * WebServiceHelp and replies come back as "JsonResult" broadcasts, so mBroadcastReceiver must be
 * registered before each request; parseJsonMulti then branches on the method name. The fields
 * regionId, addressId and isModify carry the edit state between a list click, the city picker and
 * the save button.
 */
package com.example.ypk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 地址管理
 *
 */
public class AddressManagementActivity extends BaseActivity {
	//共用
	EditText	et;
	/**
	 * et, btn, tv and ll are reused as scratch references; every handler reassigns them with
	 * findViewById before use, so none of them holds a fixed widget.
	 */
	Button		btn;
	TextView	tv;
	LinearLayout ll;
	//页面传值
	String	type;
	// web服务接口
	WebServiceHelp wsh = new WebServiceHelp();
	//地址列表
	ListView	listView;
	SimpleAdapter adapter;
	// 数据缓存
	MyApplication app;

	/**
	 * Values of the address being saved; consignee, address, mobile and telephone outlive the
	 * request so an orderAdd reply can pass them back to the caller.
	 */
	String	userName;
	String	cityName;
	/**
	 * Set from the city picker result or from the last comma-separated part of a listed address's
	 * CityId, and reset to an empty string after a successful save.
	 */
	String	regionId;
	String	consignee;
	String	address;
	String	telephone;
	String	mobile;
	/**
	 * True after a list item is clicked; it makes the save button send UpdateAddress for addressId
	 * instead of AddAddress.
	 */
	boolean	isModify = false;
	String addressId;
	String ID;
	/**
	 * Rows of the last GetAddressList reply; the item click listener indexes it by list position,
	 * so it must be the same list the adapter shows.
	 */
	private List<Map<String, String>> arrayList;
	@SuppressWarnings("deprecation")
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_management);
		//初始化导航条
		initShoppingCart();

		this.init();

	}
	/*
	 *数据初始化
	 */
	private void init(){
		Intent intent= this.getIntent();//获取已有的intent对象
		type = intent.getStringExtra("type");
		//标题
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("地址管理");

		//保存地址
		btn = (Button) findViewById(R.id.addressM_btn_bcdz);
		btn.setOnClickListener(listener);

		//省份/直辖市
		btn = (Button) findViewById(R.id.addressM_btn_sfzxs);
		btn.setOnClickListener(listener);

		//删除地址
		btn = (Button) findViewById(R.id.addressM_btn_scdz);
		btn.setOnClickListener(listener);

		listView = (ListView) findViewById(R.id.addressM_listView);

		//获取application对象，用于缓存数据.
		app = (MyApplication) getApplication();
		userName = app.getUserName();
		// In orderAdd mode the form starts empty, so only the other modes register the receiver
		// and request the list here.
		if(!"orderAdd".equals(type)){
			// 广播监听
			registerBoradcastReceiver();

			//获取地址列表
			Map<String, String> map = new HashMap<String, String>();
			map.put("userName", userName);

			wsh.getJsonRequest("GetAddressList", map, AddressManagementActivity.this);
		}


		if("orderAdd".equals(type)){
			ll = (LinearLayout) findViewById(R.id.addressM_ll_2);
			ll.setVisibility(View.GONE);
		}
		
		if("orderSel".equals(type)){
			ll = (LinearLayout) findViewById(R.id.addressM_ll_1);
			ll.setVisibility(View.GONE);
		}

		ll = (LinearLayout) findViewById(R.id.header2_ll_leftTop);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}

		});
	}
	/*
	 *点击监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addressM_btn_bcdz://保存地址
				et = (EditText) findViewById(R.id.addressM_editText_shrxm);
				consignee= et.getText().toString().trim();// 收货人姓名

				et = (EditText) findViewById(R.id.addressM_editText_xxdz);
				address = et.getText().toString().trim();// 详细地址

				String	zip = "";

				et = (EditText) findViewById(R.id.addressM_editText_yzbm);
				zip = et.getText().toString().trim();// 邮政编码

				et = (EditText) findViewById(R.id.addressM_editText_gddh);
				telephone = et.getText().toString().trim();// 固定电话

				et = (EditText) findViewById(R.id.addressM_editText_sj);
				mobile = et.getText().toString().trim();// 手机

				//收件人姓名不能为空
				if("".equals(consignee)){
					// An empty consignee stops the save before any receiver is registered or
					// request is sent.
					Toast.makeText(getApplicationContext(), "请填写收件人姓名!", Toast.LENGTH_SHORT).show();
					break;
				}
				// Registered before the request so the reply broadcast is caught; for add and
				// update it also stays registered for the list reload that follows.
				registerBoradcastReceiver();

				// Add sends userName with the fields; update sends addressId instead and leaves
				// edit mode before the request goes out.
				if(!isModify){
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", userName);
					map.put("regionID", regionId);
					map.put("consignee", consignee);
					map.put("address", address);
					map.put("zip", zip);
					map.put("phone", telephone);
					map.put("mobile", mobile);

					wsh.getJsonRequest("AddAddress", map, AddressManagementActivity.this);
				}else{
					isModify = false;
					btn = (Button) findViewById(R.id.addressM_btn_bcdz);
					btn.setText("保存地址");
					Map<String, String> map = new HashMap<String, String>();
					map.put("addressId", addressId);
					map.put("regionID", regionId);
					map.put("consignee", consignee);
					map.put("address", address);
					map.put("zip", zip);
					map.put("phone", telephone);
					map.put("mobile", mobile);

					wsh.getJsonRequest("UpdateAddress", map, AddressManagementActivity.this);
				}

				break;
			case R.id.addressM_btn_sfzxs://省份/直辖市
				Intent intent = new Intent(AddressManagementActivity.this, SelectCityActivity.class);
				// onActivityResult reads the city only when the picker returns result code 1.
				startActivityForResult(intent, 1);

				break;
			case R.id.addressM_btn_scdz://删除地址

				AlertDialog.Builder builder = new AlertDialog.Builder(AddressManagementActivity.this);
				builder.setTitle("删除").setMessage("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> map = new HashMap<String, String>();
						// Deletes the address last clicked in the list, whose ID was stored in
						// addressId.
						map.put("id", addressId);

						registerBoradcastReceiver();
						wsh.getJsonRequest("DeleteAddress", map, AddressManagementActivity.this);

						btn = (Button) findViewById(R.id.addressM_btn_bcdz);
						btn.setText("保存地址");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();

				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position maps straight into arrayList because the adapter was built from that
			// same list.
			Map<String, String> tempHashMap = arrayList.get(position);
			if("orderSel".equals(type)){//订单选择地址
				Intent intent = new Intent(AddressManagementActivity.this, ProductListActivity.class);
				intent.putExtra("ID", tempHashMap.get("ID"));
				intent.putExtra("Consignee", tempHashMap.get("Consignee"));
				intent.putExtra("Address", tempHashMap.get("Address"));
				intent.putExtra("Mobile", tempHashMap.get("Mobile"));
				intent.putExtra("Telephone", tempHashMap.get("Telephone"));
				setResult(RESULT_OK, intent);
				finish();
			}else{
				// 填入所选地址，进入修改状态
				String tempRegionId = tempHashMap.get("CityId") ;
				// Keeps only the last comma-separated part of CityId, e.g. "3,45,210" gives
				// regionId "210".
				tempRegionId = tempRegionId.split(",")[tempRegionId.split(",").length - 1];

				regionId = tempRegionId;
				addressId = tempHashMap.get("ID");
				btn = (Button) findViewById(R.id.addressM_btn_sfzxs);
				btn.setText(tempHashMap.get("CityName"));
				et = (EditText) findViewById(R.id.addressM_editText_shrxm);
				et.setText(tempHashMap.get("Consignee"));

				et = (EditText) findViewById(R.id.addressM_editText_xxdz);
				et.setText(tempHashMap.get("Address"));

				et = (EditText) findViewById(R.id.addressM_editText_yzbm);
				et.setText(tempHashMap.get("Zip"));

				et = (EditText) findViewById(R.id.addressM_editText_gddh);
				et.setText(tempHashMap.get("Telephone"));

				et = (EditText) findViewById(R.id.addressM_editText_sj);
				et.setText(tempHashMap.get("Mobile"));
				isModify = true;
				btn = (Button) findViewById(R.id.addressM_btn_bcdz);
				btn.setText("修改地址");
				btn = (Button) findViewById(R.id.addressM_btn_scdz);
				// The delete button is shown only in edit mode; a successful add, update or delete
				// hides it again.
				btn.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 解析 json 多条 处理
	 *
	 * @param jsonStr
	 */
	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			// For write replies, status "1" means success; any other status text is shown as a
			// toast and the form is kept.
			if("AddAddress".equals(MethodName) || "UpdateAddress".equals(MethodName) || "DeleteAddress".equals(MethodName)){
				JSONObject jsonObj = new JSONObject(jsonStr);
				String status = jsonObj.getString("status");

				if ("1".equals(status)) {
					if("DeleteAddress".equals(MethodName)){
						Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
						// In orderAdd mode the new ID from the reply plus the form values go back
						// to the caller, and the return skips the form reset and list reload.
						if("orderAdd".equals(type)){
							Intent intent = new Intent(AddressManagementActivity.this, ProductListActivity.class);
							intent.putExtra("ID", jsonObj.getString("ID"));
							intent.putExtra("Consignee", consignee);
							intent.putExtra("Address", address);
							intent.putExtra("Mobile", mobile);
							intent.putExtra("Telephone", telephone);
							setResult(RESULT_OK, intent);
							finish();
							return;
						}
					}

					// Clears edit state and the form, then reloads the list so it reflects the
					// change.
					regionId = "";
					isModify = false;
					btn = (Button) findViewById(R.id.addressM_btn_sfzxs);
					btn.setText("");
					et = (EditText) findViewById(R.id.addressM_editText_shrxm);
					et.setText("");

					et = (EditText) findViewById(R.id.addressM_editText_xxdz);
					et.setText("");

					et = (EditText) findViewById(R.id.addressM_editText_yzbm);
					et.setText("");

					et = (EditText) findViewById(R.id.addressM_editText_gddh);
					et.setText("");

					et = (EditText) findViewById(R.id.addressM_editText_sj);
					et.setText("");

					btn = (Button) findViewById(R.id.addressM_btn_scdz);
					btn.setVisibility(View.GONE);


					//重新获取地址列表
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", userName);

					wsh.getJsonRequest("GetAddressList", map, AddressManagementActivity.this);

				} else {
					Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
				}
			}else{
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArr = jsonObj.getJSONArray("list");
				arrayList = new ArrayList<Map<String, String>>();
				String Mobile ="";
				System.out.println("长度"+jsonArr.length());
				// An empty list shows layout addressM_ll_1 again, even though orderSel mode hid it
				// in init.
				if(jsonArr.length()==0){
				ll = (LinearLayout) findViewById(R.id.addressM_ll_1);
				ll.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObj2 = jsonArr.optJSONObject(i);
					HashMap<String, String> tempHashMap = new HashMap<String, String>();

					String ID = jsonObj2.getString("ID");
					String Consignee = jsonObj2.getString("Consignee");
					String Address = jsonObj2.getString("Address");
					// Mobile is overwritten on every row, so after the loop it holds the last
					// row's value only.
					Mobile = jsonObj2.getString("Mobile");
					String Telephone = jsonObj2.getString("Telephone");
					String CityName = jsonObj2.getString("CityName");
					String CityId = jsonObj2.getString("CityId");
					
					String Zip = jsonObj2.getString("Zip");

					tempHashMap.put("ID", ID);
					tempHashMap.put("Consignee", Consignee);
					tempHashMap.put("Address", Address);
					tempHashMap.put("Mobile", Mobile);
					tempHashMap.put("Telephone", Telephone);
					tempHashMap.put("CityName", CityName);

					tempHashMap.put("CityId", CityId);
					tempHashMap.put("Zip", Zip);
					

					arrayList.add(tempHashMap);
				}
				// The column choice depends only on the last row: a non-empty Mobile shows Mobile
				// for every row, otherwise Telephone is shown in the same view.
				if(!"".equals(Mobile)){
					adapter = new SimpleAdapter(AddressManagementActivity.this,
							arrayList, R.layout.item_address_list,
							new String[] { "Consignee", "Address","Mobile"},
							new int[] {R.id.item_addressList_Consignee, R.id.item_addressList_Address,R.id.item_addressList_Mobile});
				}else{
					adapter = new SimpleAdapter(AddressManagementActivity.this,
							arrayList, R.layout.item_address_list,
							new String[] { "Consignee", "Address","Telephone"},
							new int[] {R.id.item_addressList_Consignee, R.id.item_addressList_Address,R.id.item_addressList_Mobile});
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
			}

		} catch (JSONException e) {
			// Malformed JSON or a missing key is only logged; the form and list stay as they were.
			e.printStackTrace();
		}
	}
	/*
	 * 城市回调
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code; the city is read under the keys
		// "cityName" and "reagionId".
		switch (resultCode) {
		case 1:
			cityName = (String) data.getSerializableExtra("cityName");
			regionId = (String) data.getSerializableExtra("reagionId");
			//省份/直辖市
			btn = (Button) findViewById(R.id.addressM_btn_sfzxs);
			btn.setText(cityName);

			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播接收者对象
	 */
	public void registerBoradcastReceiver() {

		// Only "JsonResult" broadcasts from senders holding UrlHelp.RESULT_PERMISSION reach the
		// receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// 定义广播接收者，从 services 中得到 json
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");

				parseJsonMulti(JsonResultInfo, MethodName);

				// After add, update and delete replies the receiver stays registered so the
				// GetAddressList reply that follows is received; any other reply unregisters it.
				if("AddAddress".endsWith(MethodName) || "UpdateAddress".endsWith(MethodName) || "DeleteAddress".endsWith(MethodName)){
					
				}else{
				unregisterReceiver(mBroadcastReceiver);
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Add, update and delete replies keep the receiver for the list that follows, and orderAdd
		// finishes on its add reply, so it can still be registered here.
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, which is ignored here.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	/**
	 * 按返回键时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Only the first back-key event goes to back(); repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return (ret);
	}
	public void back(){
		// Back always returns RESULT_OK with empty extras, so the caller sees empty strings rather
		// than a cancelled result.
		Intent intent = new Intent(AddressManagementActivity.this, ProductListActivity.class);
		intent.putExtra("ID", "");
		intent.putExtra("Consignee", "");
		intent.putExtra("Address", "");
		intent.putExtra("Mobile", "");
		intent.putExtra("Telephone", "");
		setResult(RESULT_OK, intent);
		finish();
	}
}
