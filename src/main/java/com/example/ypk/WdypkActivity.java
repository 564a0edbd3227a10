/*
 * Serves as the account tab of the main screen, where every row or icon opens another screen. Most
 * open OrderListActivity or UserScoreActivity with a "type" extra that selects which list or
 * section that screen shows. The logout row rewrites the saved login file with the same name and
 * password but a "false" flag, clears the login state and cart count in MyApplication, and
 * switches MainActivity's pager back to its first page. The back key must be pressed twice within
 * two seconds to end the process.
 */
package com.example.ypk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.MyApplication;
import com.example.utilview.filesHelp;

public class WdypkActivity extends BaseActivity{
	Button btn;
	ImageView iv;
	TextView tv;
	LinearLayout ll;
	filesHelp fileHelp=new filesHelp();
	MyApplication app;
	String userName="";
	String userPsw="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdypk);
		initHead2();
		initShoppingCart();
		
	}
	
	private void initHead2(){
		
		tv=(TextView)findViewById(R.id.header2_textView_title);
		tv.setText("我的示例商城");
		
		app=(MyApplication)getApplication();
		
		btn=(Button)findViewById(R.id.header2_btn_leftTop);
		// INVISIBLE rather than GONE keeps the button's space, so the header layout does not
		// shift.
		btn.setVisibility(View.INVISIBLE);
		
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_qbdd);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_dzgl);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_yjdd);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_wdjf);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_jfjyjl);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_jfsysm);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_userCollect);
		ll.setOnClickListener(listener);
		
		ll=(LinearLayout)findViewById(R.id.wdypk_ll_loginOut);
		ll.setOnClickListener(listener);
				
		iv=(ImageView)findViewById(R.id.wdypk_img_dfk);
		iv.setOnClickListener(listener);
		
		iv=(ImageView)findViewById(R.id.wdypk_img_dfh);
		iv.setOnClickListener(listener);
		
		iv=(ImageView)findViewById(R.id.wdypk_img_dsh);
		iv.setOnClickListener(listener);
		
	}
	
	/**
	 * OrderListActivity receives "all", "dfk", "dfh", "dsh" or "yuejie". UserScoreActivity
	 * receives "wdjf", "jfjyjl" or "jfsysm", the three modes it checks in init.
	 */
	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.wdypk_ll_qbdd:
				Intent intent=new Intent(WdypkActivity.this,OrderListActivity.class);
				intent.putExtra("type", "all");
				startActivity(intent);
				break;
			case R.id.wdypk_img_dfk:
				Intent intent1=new Intent(WdypkActivity.this,OrderListActivity.class);
				intent1.putExtra("type", "dfk");
				startActivity(intent1);
				break;
			case R.id.wdypk_img_dfh:
				Intent intent2=new Intent(WdypkActivity.this,OrderListActivity.class);
				intent2.putExtra("type", "dfh");
				startActivity(intent2);
				break;
			case R.id.wdypk_img_dsh:
				Intent intent3=new Intent(WdypkActivity.this,OrderListActivity.class);
				intent3.putExtra("type", "dsh");
				startActivity(intent3);
				break;
			case R.id.wdypk_ll_yjdd:
				Intent intent4=new Intent(WdypkActivity.this,OrderListActivity.class);
				intent4.putExtra("type", "yuejie");
				startActivity(intent4);
				break;
			case R.id.wdypk_ll_wdjf:
				Intent intent5=new Intent(WdypkActivity.this,UserScoreActivity.class);
				intent5.putExtra("type", "wdjf");
				startActivity(intent5);
				break;
			case R.id.wdypk_ll_jfjyjl:
				Intent intent6=new Intent(WdypkActivity.this,UserScoreActivity.class);
				intent6.putExtra("type", "jfjyjl");
				startActivity(intent6);
				break;
			case R.id.wdypk_ll_jfsysm:
				Intent intent7=new Intent(WdypkActivity.this,UserScoreActivity.class);
				intent7.putExtra("type", "jfsysm");
				startActivity(intent7);
				break;
			case R.id.wdypk_ll_dzgl:
				Intent intent8=new Intent(WdypkActivity.this,AddressManagementActivity.class);
				intent8.putExtra("type", "addressManage");
				startActivity(intent8);
				break;
			case R.id.wdypk_ll_userCollect:
				Intent intent9=new Intent(WdypkActivity.this,UserCollectActivity.class);
				startActivity(intent9);
				break;
			case R.id.wdypk_ll_loginOut:
				// The file holds name, password and flag separated by commas. Only the flag is
				// rewritten, so "u,p,true" becomes "u,p,false" and the saved name and password
				// stay after logout.
				String userInfo=fileHelp.getTxtFileInfo("LoginUserInfo.txt", WdypkActivity.this);
				userName=userInfo.split(",")[0];
				userPsw=userInfo.split(",")[1];
				app.setLoginStatus(false);
				app.setShoppingCartCount(0);
				fileHelp.saveTextInfo("LoginUserInfo.txt", userName+","+userPsw+","+"false", WdypkActivity.this);
				Toast.makeText(getApplicationContext(), "您已退出登录！", Toast.LENGTH_SHORT).show();
				// mTabPager is a static field on MainActivity; item 0 is its first page.
				MainActivity.mTabPager.setCurrentItem(0);
				break;
			}
		};
	};
	
	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press only
	 * show the toast.
	 */
	long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking a repeat count of 0 ignores the auto-repeat events sent while the key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			System.out.println(System.currentTimeMillis());
			// For example, a press at t shows the hint and sets exitTime to t. A second press at
			// t+1500 finishes the activity and ends the process, while one at t+2500 shows the
			// hint again and restarts the window.
			if(System.currentTimeMillis()-exitTime>2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime=System.currentTimeMillis();
			}else{
			    finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default handling does not finish the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
