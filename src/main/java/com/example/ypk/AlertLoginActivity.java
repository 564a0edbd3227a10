/*
 * Shows a login form, prefilled from LoginUserInfo.txt when that file exists, and sends a Login
 * request through WebServiceHelp whose reply arrives as a "JsonResult" broadcast. On status
 * "success" it records the login in MyApplication, saves the user name to the file, requests the
 * shopping cart and returns RESULT_OK with the user name. Any other status text is shown in the
 * title. The receiver is registered on each login click and unregisters itself after the first
 * broadcast it gets.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.MyApplication;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 *
 */

public class AlertLoginActivity extends Activity {
	EditText	et;
	Button		btn;
	TextView	tv;
	Animation anim;


	// web服务接口
	WebServiceHelp wsh = new WebServiceHelp();
	UrlHelp urlHelp = new UrlHelp();
	filesHelp	fileHelp = new filesHelp();


	MyApplication app;

	String userName = "";
	String userPsw = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_userlogin);
		this.init();

	}
	/*
	 * 初始化
	 */
	private void init() {
		//session缓存
		app = (MyApplication) getApplication();

		// Animation played on a field to flag it as empty or rejected.
		anim = AnimationUtils.loadAnimation(this, R.anim.myanim);


		//登录
		btn = (Button) findViewById(R.id.alert_userlogin_btn_userLoginIn);
		btn.setOnClickListener(listener);

		//注册
		btn = (Button) findViewById(R.id.alert_userlogin_btn_userRegister);
		btn.setOnClickListener(listener);

// The file is written by parseJsonMulti as name, an empty password part and true, so the password
// field is filled from that empty second part.
if(fileHelp.fileIsExists("LoginUserInfo.txt", this)){
			
			String userInfo = fileHelp.getTxtFileInfo("LoginUserInfo.txt", this);
			
			userName = userInfo.split(",")[0];
			userPsw = userInfo.split(",")[1];
			
			et = (EditText) findViewById(R.id.alert_userlogin_editText_userName);
			et.setText(userName);
			et = (EditText) findViewById(R.id.alert_userlogin_editText_userPsd);
			et.setText(userPsw);
}

	}
	/*
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_userlogin_btn_userLoginIn:// 登陆
				et = (EditText) findViewById(R.id.alert_userlogin_editText_userName);
				// The name is checked first; an empty name or password only animates that field,
				// and the request goes out only when both are filled.
				if (et.getText().toString() == null
						|| "".equals(et.getText().toString())) {
					et.startAnimation(anim);
				} else {
					userName = et.getText().toString();
					et = (EditText) findViewById(R.id.alert_userlogin_editText_userPsd);
					if (et.getText().toString() == null
							|| "".equals(et.getText().toString())) {
						et.startAnimation(anim);
					} else {
						userPsw = et.getText().toString();
						// 广播监听
						registerBoradcastReceiver();
						// 提交登录信息

						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", userName);
						map.put("password", userPsw);

						wsh.getJsonRequest("Login", map,	AlertLoginActivity.this);
						
					}
				}
				break;
			case R.id.alert_userlogin_btn_userRegister:// 注册
				Intent intent = new Intent(AlertLoginActivity.this, UserRegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 广播监听注册
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}

	/*
	 * 广播监听
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// 定义广播接收者，从 services 中得到 json
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");

				parseJsonMulti(JsonResultInfo,MethodName);
			}
			// Unregisters after any broadcast, so each login attempt must register again, and the
			// GetShoppingCart reply sent after success is not handled here.
			unregisterReceiver(mBroadcastReceiver);
		}
	};

	/**
	 * 解析 json 多条 处理
	 *
	 * @param jsonStr
	 * @param MethodName
	 */
	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String status = jsonObj.getString("status");
			
			// Login success is the literal status "success", unlike the address service's "1".
			if (status.equals("success")){
						app.setLoginStatus(true);
						app.setUserName(userName);
						// Only the user name and true are stored; the password part is left empty.
						fileHelp.saveTextInfo("LoginUserInfo.txt", userName+",,"+true, AlertLoginActivity.this);// 记住用户名，密码不存
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", userName);
						
						wsh.getJsonRequest("GetShoppingCart", map,	AlertLoginActivity.this);
						
						Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(AlertLoginActivity.this,	ProductListActivity.class);
						intent.putExtra("userName", userName);
						setResult(RESULT_OK, intent);
						finish();
			} else {
				// Failure puts the status text in the title and animates et, the last field looked
				// up, then the user name field.
				tv = (TextView) findViewById(R.id.alert_userlogin_textView_title);
				tv.setText(status);
				et.startAnimation(anim);
				et = (EditText) findViewById(R.id.alert_userlogin_editText_userName);
				et.startAnimation(anim);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 按返回键时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back returns RESULT_OK with an empty userName, so the caller tells cancel from login
			// by that value.
			Intent intent = new Intent(AlertLoginActivity.this,	ProductListActivity.class);
			intent.putExtra("userName", "");
			setResult(RESULT_OK, intent);
			finish();

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return (ret);
	}
}
