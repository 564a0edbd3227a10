/*
 * Login screen that checks the name and password fields, sends a Login request and handles the
 * reply broadcast. The receiver is registered only when a request is sent and unregisters itself
 * after any broadcast, so each click receives one reply. On success it marks the app as logged in
 * and stores the user name, saving it to LoginUserInfo.txt so the field is filled next time. It
 * then requests the shopping cart and closes the screen.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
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

// 用户登入页面
public class UserLoginActivity extends BaseActivity {
	MyApplication app;
	WebServiceHelp wsh = new WebServiceHelp();
	filesHelp fileHelp = new filesHelp();
	TextView tv;
	Button btn;
	EditText et;
	/**
	 * Hold the last entered or loaded values; parseJsonMulti uses userName when the reply arrives.
	 */
	String userName = "", userPsw = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);
		initHead();// 初始化公共页头
		init();
	}

	private void init() {
		app = (MyApplication) getApplication();
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("会员登录");
		btn = (Button) findViewById(R.id.userLogin_btn_dl);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.userLogin_btn_zc);
		btn.setOnClickListener(listener);
		if (fileHelp.fileIsExists("LoginUserInfo.txt", this)) {
			// After a login the file holds "name,,true", so splitting gives the name, an empty
			// password and "true". The password field is therefore filled with empty text.
			String Str[] = fileHelp.getTxtFileInfo("LoginUserInfo.txt", this).split(",");
			userName = Str[0];
			userPsw = Str[1];
			et = (EditText) findViewById(R.id.userLogin_editText_yhm);
			et.setText(userName);
			et = (EditText) findViewById(R.id.userLogin_editText_mm);
			et.setText(userPsw);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userLogin_btn_dl:// 当点击登录按钮时
				et = (EditText) findViewById(R.id.userLogin_editText_yhm);// 获取用户名输入框
				// The name is checked before the password, so an empty name shows only the name
				// prompt.
				if (et.getText().toString() == null|| "".equals(et.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					userName = et.getText().toString();
					et = (EditText) findViewById(R.id.userLogin_editText_mm);
					if (et.getText().toString() == null
						|| "".equals(et.getText().toString())) {
						Toast.makeText(getApplicationContext(),"请输入密码", Toast.LENGTH_SHORT).show();
					} else {
						userPsw = et.getText().toString();
						// Registered before sending so the reply broadcast can reach the receiver.
						registerBoradcastReceiver();
						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", userName);
						map.put("password", userPsw);
						wsh.getJsonRequest("Login", map, UserLoginActivity.this);
					}
				}
				break;
			case R.id.userLogin_btn_zc:
				Intent intent = new Intent(UserLoginActivity.this,
				UserRegisterActivity.class); // 实现页面切换
			startActivity(intent);
			break;
			}

		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");
				parseJsonMulti(JsonResultInfo, MethodName);
			}
			// Unregisters after every broadcast, whatever its method, so any further request needs
			// a new registration.
			unregisterReceiver(this);
		}
	};

	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String status = jsonObj.getString("status");
			if (status.equals("success")) {// 成功登入
				app.setLoginStatus(true);
				app.setUserName(userName);
				fileHelp.saveTextInfo("LoginUserInfo.txt", userName + ",,true", this);// 记住用户名，密码不存
				// Uses the userName captured at click time, which is the same name saved just
				// above.
				Map<String, String> map = new HashMap<String, String>();// 登入成功后马上获取购物车
				map.put("userName", userName);
				wsh.getJsonRequest("GetShoppingCart", map, this);
				Toast.makeText(UserLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Any status other than "success" is shown to the user as the message itself.
				Toast.makeText(UserLoginActivity.this, status,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void registerBoradcastReceiver() {// 注册广播接收
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}
}
