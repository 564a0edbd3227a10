/*
 * Collects a new member's registration form, checks it field by field, and sends it to the web
 * service under the method name "UserRegister". The chosen city comes back from SelectCityActivity
 * through onActivityResult, which fills cityName and reagionId. The birthday button's label is
 * filled in by DateTimePickDialogUtil. The reply arrives as a "JsonResult" broadcast: the submit
 * path registers mBroadcastReceiver just before the request, the receiver passes the JSON to
 * parseJsonMulti and then unregisters itself, and onDestroy removes it if no reply came. A
 * "success" status shows a dialog that ends the screen; any other status is shown as a toast.
 */
package com.example.ypk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utilview.DateTimePickDialogUtil;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity{
	Button btn;
	TextView tv;
	EditText et;
	CheckBox cb;
	
	WebServiceHelp wsh=new WebServiceHelp();
	UrlHelp urlHelp=new UrlHelp();
	
	String cityName;
	/**
	 * Set only by onActivityResult, so it stays null until a city is picked; it is put into the
	 * request map as it is.
	 */
	String reagionId;
	
	/**存放用户信息**/
	String dwmc;
	String lxrxm;
	String lxsj;
	String lxdh;
	String szcs;
	String birthday;
	String szmm;
	String qrmm;
	
	/**
	 * The starting value handed to DateTimePickDialogUtil each time the birthday button is tapped.
	 */
	private String initStartDateTime = "2013年9月3日"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregister);
		initHead();
		init();
		
	}
	
	/**
	 * The tv and btn fields are reused for each lookup, so they end up holding whichever view was
	 * found last; later code finds views again by id instead of relying on them.
	 */
	private void init(){
		tv=(TextView)findViewById(R.id.header2_textView_title);
		tv.setText("会员注册");
		
		tv=(TextView)findViewById(R.id.userRegister_xieyi);
		tv.setOnClickListener(listener);
		
		btn=(Button)findViewById(R.id.userRegister_Btn_szcs);
		btn.setOnClickListener(listener);
		
		btn=(Button)findViewById(R.id.userRegister_Btn_birthday);
		btn.setOnClickListener(listener);
				
		btn=(Button)findViewById(R.id.userRegister_btn_zc);
		btn.setOnClickListener(listener);
		
	}
	
	/**
	 * One listener is shared by all four clickable views and dispatches on the view id.
	 */
	private View.OnClickListener listener=new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.userRegister_Btn_szcs:
				Intent intent=new Intent(UserRegisterActivity.this,SelectCityActivity.class);
	            // Sent with request code 1, but onActivityResult switches on the result code and
	            // never checks the request code.
	            startActivityForResult(intent, 1);
				break;
			case R.id.userRegister_Btn_birthday:
				// The button is fetched again because the shared btn field may point at another
				// view. The picker writes the chosen date into this button's label, which the
				// submit path later reads as the birthday.
				btn = (Button) findViewById(R.id.userRegister_Btn_birthday); 
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(UserRegisterActivity.this,initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(btn);
				break;
				
			case R.id.userRegister_xieyi:
				Intent intent1=new Intent(UserRegisterActivity.this,MoreInformationDetailActivity.class);
				// Passes a fixed id string to the detail screen opened from the agreement text.
				intent1.putExtra("id", "86");
				startActivity(intent1);
				break;
			case R.id.userRegister_btn_zc:
				// Every value is trimmed, so input made only of spaces counts as empty in the
				// checks below.
				et=(EditText)findViewById(R.id.userRegister_editText_dwmc);
				dwmc=et.getText().toString().trim();
				
				et=(EditText)findViewById(R.id.userRegister_editText_lxrxm);
				lxrxm=et.getText().toString().trim();
				
				et=(EditText)findViewById(R.id.userRegister_editText_lxsj);
				lxsj=et.getText().toString().trim();
				
				et=(EditText)findViewById(R.id.userRegister_editText_lxdh);
				lxdh=et.getText().toString().trim();
				
				btn=(Button)findViewById(R.id.userRegister_Btn_szcs);
				// City and birthday are read from button labels, which onActivityResult and the
				// date picker set, not from edit texts.
				szcs=btn.getText().toString().trim();
				
				btn=(Button)findViewById(R.id.userRegister_Btn_birthday);
				birthday=btn.getText().toString().trim();
				
				et=(EditText)findViewById(R.id.userRegister_editText_szmm);
				szmm=et.getText().toString().trim();
				
				et=(EditText)findViewById(R.id.userRegister_editText_qrmm);
				qrmm=et.getText().toString().trim();
				
				// The checks run in form order and stop at the first failure with a toast; break
				// leaves the switch, so nothing is sent. The landline and the birthday are never
				// checked and may be sent empty. The password match is tested only once both
				// password fields are non-empty.
				if("".equals(dwmc)){
					Toast.makeText(getApplicationContext(), "请填写单位名称！", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(lxrxm)){
					Toast.makeText(getApplicationContext(), "请填写联系人姓名！", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(lxsj)){
					Toast.makeText(getApplicationContext(), "请填写联系手机！", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(szcs)){
					Toast.makeText(getApplicationContext(), "请选择所在城市！", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(szmm)){
					Toast.makeText(getApplicationContext(), "请填写密码！", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(qrmm)){
					Toast.makeText(getApplicationContext(), "请确认密码！", Toast.LENGTH_SHORT).show();
					break;
				}else if(!(szmm.equals(qrmm))){
					Toast.makeText(getApplicationContext(), "两次密码不一致！", Toast.LENGTH_SHORT).show();
					break;
				}
				cb=(CheckBox)findViewById(R.id.userRegister_checkBox);
				// The agreement box is checked last, only after every field check has passed.
				if(!cb.isChecked()){
					Toast.makeText(getApplicationContext(), "请确认阅读协议！", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The receiver is registered before the request is sent, so the reply broadcast
				// can be caught.
				registerBoradcastReceiver();
				// userName carries the unit name dwmc, and name carries the contact's name.
				Map<String,String> map=new HashMap<String,String>();
				map.put("userName", dwmc);
				map.put("password", szmm);
				map.put("birthday",birthday);
				map.put("name", lxrxm);
				map.put("phone", lxsj);
				map.put("tel", lxdh);
				map.put("reagionId", reagionId);
				
				// The result is not a return value; it comes back through the "JsonResult"
				// broadcast handled by mBroadcastReceiver.
				wsh.getJsonRequest("UserRegister", map, UserRegisterActivity.this);
				
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 未选择城市直接返回时没有数据
		if(data==null){
			return;
		}
        // Only result code 1 is handled; any other code leaves the city label and reagionId
        // unchanged.
        switch(resultCode){
        case 1:
        	 // Both extras are read as Serializable and cast to String.
        	 cityName=(String)data.getSerializableExtra("cityName");
        	 reagionId=(String)data.getSerializableExtra("reagionId");
        	 btn=(Button)findViewById(R.id.userRegister_Btn_szcs);
        	 btn.setText(cityName);
            break;
        }
	};
	/**
	 * Handles a single broadcast and then unregisters itself whatever its action, so every
	 * submission needs a fresh registration from the submit path.
	 */
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			String MethodName=intent.getStringExtra("MethodName");
			if(action.equals("JsonResult")){
				String JsonResultInfo=intent.getStringExtra("JsonResultInfo");
				System.out.println("接收到广播"+MethodName);
				parseJsonMulti(JsonResultInfo,MethodName);
			}
			unregisterReceiver(this);
		}
	};

	@Override
	protected void onDestroy() {
		// A reply still to come when the screen ends leaves the receiver registered.
		try {
			// If the receiver has already unregistered itself, this call throws
			// IllegalArgumentException, which is ignored here.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	
	/**
	 * Reads only "status". An exact, case-sensitive "success" opens the dialog; any other string
	 * is shown as it is in a toast. A missing key or malformed JSON throws JSONException, which is
	 * only printed, so the user sees nothing.
	 */
	private void parseJsonMulti(String jsonStr,String MethodName){
		 try {
			JSONObject jsonObj=new JSONObject(jsonStr);
			String status=jsonObj.getString("status");
			if("success".equals(status)){
				AlertDialog.Builder build = new AlertDialog.Builder(UserRegisterActivity.this);
				build.setTitle("注册成功！");
				build.setMessage("您的注册信息提交成功，目前为未审核状态，还无法登陆使用，请先拍摄清晰的营业执照和门面门头照后，联系示例商城客服（QQ：10000000 电话：400-000-0000）为您开通会员使用权限！");
				// The dialog cannot be cancelled, so its only exit is the button, which finishes
				// the activity.
				build.setCancelable(false);  
				build.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					     finish();							
					}
				});
				build.create().show();
			}else{
				Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};
	
	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter=new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}
}
