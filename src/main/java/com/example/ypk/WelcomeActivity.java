/*
 * Shows a welcome screen, restores the saved login from a local file if one exists, and starts
 * four web requests when a network is available. After two seconds it opens MainActivity and
 * closes itself, whether or not those requests have finished.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.example.utils.MyApplication;
import com.example.utilview.CheckNetWork;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity {
	MyApplication app;// 全局变量实例对象
	filesHelp fileHelp = new filesHelp();
	WebServiceHelp wsh = new WebServiceHelp();
	WebServiceHelp wsh2 = new WebServiceHelp();
	WebServiceHelp wsh3 = new WebServiceHelp();
	WebServiceHelp wsh4 = new WebServiceHelp();
	WebServiceHelp wsh5 = new WebServiceHelp();
	WebServiceHelp wsh6 = new WebServiceHelp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 判断是否登录过 之前登录过 改全局变量
		if (this.fileHelp.fileIsExists("LoginUserInfo.txt", WelcomeActivity.this)) {
			// 获取全部变量对象
			this.app = (MyApplication) this.getApplication();
			this.app.setLoginStatus(true);
			// 读取文件
			String fileInfo = this.fileHelp.getTxtFileInfo("LoginUserInfo.txt", WelcomeActivity.this);
			// The file holds comma-separated fields: field 0 is the user name, field 2 the
			// auto-login flag; fewer than three fields throws ArrayIndexOutOfBoundsException.
			String name = fileInfo.split(",")[0];
			boolean isAutoLogin = Boolean.valueOf(fileInfo.split(",")[2]);
			this.app.setUserName(name);
			// Replaces the true set above, and Boolean.valueOf yields false for any text other
			// than "true" in any case.
			this.app.setLoginStatus(isAutoLogin);
		}
		boolean netWorkIsConnect = CheckNetWork.checkNetWork(WelcomeActivity.this);
		if (netWorkIsConnect) {
			// One empty parameter map is shared by all four requests.
			Map<String, String> map = new HashMap<String, String>();
			wsh.getJsonRequest("BrandList", map, WelcomeActivity.this);
			wsh4.getJsonRequest("qq", map, WelcomeActivity.this);
			wsh5.getJsonRequest("GetNewVersion", map, WelcomeActivity.this);
			wsh6.getJsonRequest("GetPhone", map, WelcomeActivity.this);
		}

		// The Handler is created on the UI thread, so run executes there after 2000 ms; finish
		// keeps the back button from returning here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 创建Intent对象
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				// 开始一个Activity
				startActivity(intent);
				// 最后调用结束当前的Activity的方法
				WelcomeActivity.this.finish();
			}
		}, 2000);
	}
}
