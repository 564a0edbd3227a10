/*
 * Displays one article or page whose id arrives in the launching intent. init registers a
 * broadcast receiver and then asks WebServiceHelp for "NewsDetail". The answer comes back as a
 * "JsonResult" broadcast carrying the JSON text. parseJsonMulti fills the title and date, or hides
 * that header block, and renders the HTML content in a WebView. The receiver removes itself after
 * its first result, and onDestroy covers the case where no result ever came.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInformationDetailActivity extends BaseActivity {
	WebServiceHelp wsh=new WebServiceHelp();
	TextView tv;
	LinearLayout ll;
	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_detail);
		initHead();
		init();
    }
	private void init() {
		tv=(TextView)findViewById(R.id.header2_textView_title);
		tv.setText("示例商店");
		id=getIntent().getStringExtra("id");
		// The receiver is registered before the request is sent, so a quick reply is not lost.
		registerBoradcastReceiver();
		Map<String,String> map =new HashMap<String,String>();
		map.put("id",id);
		wsh.getJsonRequest("NewsDetail", map, this);
	}
	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getString throws JSONException when a key is missing; the catch then just prints the
			// trace, leaving the page without content.
			String Content=jsonObj.getString("Content");
			String Title=jsonObj.getString("Title");
			String AddTime=jsonObj.getString("AddTime");
			// With Android's org.json a JSON null title reads back as the text "null". In that
			// case the whole title and date block is hidden, while the content is still loaded
			// below.
			if(Title==null ||"null".equals(Title))
			{
				ll=(LinearLayout)findViewById(R.id.moreDetail_ll);
				ll.setVisibility(View.GONE);
			}else
			{
				tv=(TextView)findViewById(R.id.moreInfomationDetail_title);
				tv.setText(Title);
				tv=(TextView)findViewById(R.id.moreInfomationDetail_AddTime);
				tv.setText("发布时间："+AddTime);
			}
			WebView webView = (WebView) findViewById(R.id.moreDetail_webview);
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// The content is loaded as an HTML string with no base URL, so relative links and
			// images in it have no site to resolve against.
			webView.loadDataWithBaseURL(null, Content, "text/html", "utf-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			 String MethodName= intent.getStringExtra("MethodName");
			if (action.equals("JsonResult")) {
				String JsonResultInfo=intent.getStringExtra("JsonResultInfo");
				parseJsonMulti(JsonResultInfo, MethodName);
				// Unregistering after the first result makes the receiver single-use; any later
				// "JsonResult" broadcast is ignored by this screen.
				unregisterReceiver(this);// 不需要时注销广播
			}
		}
	};
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver was already
			// removed after a result, so the exception is swallowed here.
			unregisterReceiver(mBroadcastReceiver);// 结果未到时离开
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
}
