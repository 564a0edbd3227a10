/*
 * Base screen for the app's activities, holding the shared header and shopping-cart badge logic.
 * onCreate caches the application object. initHead makes both header back controls finish the
 * screen and then calls initShoppingCart. Tapping the cart icon opens the cart when logged in, or
 * the login screen otherwise. When login returns a user name, onActivityResult registers the
 * receiver and asks the web service for the cart. The "JsonResult" reply's "Count" sets the badge,
 * and the receiver then unregisters itself.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.utils.MyApplication;
import com.example.utils.ShoppingCartUtils;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity{
	/**
	 * Set in onCreate and read by initShoppingCart and the cart click handler, so subclasses must
	 * call super.onCreate before initHead.
	 */
	MyApplication app;
	protected LinearLayout btn_leftTop;
	Button btn;
	ImageView iv;
	/**
	 * Subclasses also send requests through wsh, and this code expects the replies as a
	 * "JsonResult" broadcast.
	 */
	WebServiceHelp wsh=new WebServiceHelp();
	ShoppingCartUtils scu=new ShoppingCartUtils();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(MyApplication)getApplication();
	}
	
	// Locks the screen to portrait orientation
	protected void shuping(){
	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	}
	
	/**
	 * Looks up header views by id, so it must run after setContentView with a layout that contains
	 * them.
	 */
	protected void initHead(){
		btn_leftTop=(LinearLayout)findViewById(R.id.header2_ll_leftTop);
		btn=(Button)findViewById(R.id.header2_btn_leftTop);
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
		initShoppingCart();
	}

	protected void initShoppingCart(){
		// A count of 0 leaves the badge as the layout defines it.
		int Count=app.getShoppingCartNum();
		if(Count!=0){
			scu.SetShoppingCartLoginIn(this,Count);
		}
		iv=(ImageView)findViewById(R.id.header2_shoppingCart);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isLogin=app.judgeLogin();
				// Request code 1 is the case onActivityResult handles to load the cart for the
				// user the login screen returns.
				if(!isLogin){
					Intent intent=new Intent(BaseActivity.this, AlertLoginActivity.class);
					startActivityForResult(intent, 1);
				}else{
					Intent intent=new Intent(BaseActivity.this, ShoppingCartActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The reply's integer "Count" becomes the badge; malformed JSON or a missing key only prints
	 * the trace and leaves the badge unchanged.
	 */
	private void parseJsonMulti(String jsonStr,String MethodName) {
		ShoppingCartUtils scu=new ShoppingCartUtils();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int Count=jsonObj.getInt("Count");
			scu.SetShoppingCartLoginIn(this,Count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The login screen hands back no data when it ends without setting a result.
		if(data==null){
			return;
		}
		// Only request code 1 is handled; any other code is ignored.
		switch(requestCode){
		case 1:
			String userName=(String)data.getSerializableExtra("userName");
			// Empty names and the literal "null" are skipped. This class's own receiver (not a
			// subclass's registerBoradcastReceiver) is registered before the request is sent, so
			// the reply sets the cart badge.
			if(!"".equals(userName)&&!"null".equals(userName)){
				registerReceiver(mBroadcastReceiver, new IntentFilter("JsonResult"), UrlHelp.RESULT_PERMISSION, null);
				Map<String,String> map=new HashMap<String, String>();
				map.put("userName", userName);
				wsh.getJsonRequest("GetShoppingCart", map, this);
			}
			break;
		default:
				break;
		}
	}

	
	/**
	 * From API 33 (TIRAMISU) the receiver is registered as not exported; older versions use the
	 * permission-guarded form.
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
	/**
	 * One-shot: it unregisters after the first broadcast, so each request needs a new
	 * registration, and a second unregister would throw IllegalArgumentException.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String MethodName=intent.getStringExtra("MethodName");
			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				parseJsonMulti(JsonResultInfo,MethodName);
			}
			unregisterReceiver(mBroadcastReceiver);
		}
	};
}
