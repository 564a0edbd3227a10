/*
 * Shows a menu of information rows and turns each tap into a launch of another screen. A "type"
 * extra of "help" hides the first four row groups and retitles the section before any listener is
 * attached. Every row shares one click listener, which switches on the tapped view's id.
 * News-style rows open NewsListActivity with a "cateid" and a "title". Page-style rows open
 * MoreInformationDetailActivity with an "id". The complaints row opens ComplaintsActivity.
 */
package com.example.ypk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.utilview.WebServiceHelp;

public class MoreInformationActivity extends BaseActivity {
	WebServiceHelp wsh=new WebServiceHelp();
	TextView tv;
	LinearLayout ll;
	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initHead();
		init();
    }
	private void init() {
		tv=(TextView)findViewById(R.id.header2_textView_title);
		tv.setText("示例商店");
		// Reads the screen mode from the launching intent; when the extra is absent getStringExtra
		// returns null, replacing the empty default.
		String type="";
		type=getIntent().getStringExtra("type");
		// Writing the comparison as "help".equals(type) keeps it null-safe, so a missing extra
		// simply leaves every group visible instead of throwing.
		if("help".equals(type))
		{
			// In help mode groups 1 to 4 are set to GONE, so their rows take no space and cannot
			// be tapped. The rows inside them are still found and wired below, which is harmless.
			ll=(LinearLayout)findViewById(R.id.more_ll_1);
			ll.setVisibility(View.GONE);
			ll=(LinearLayout)findViewById(R.id.more_ll_2);
			ll.setVisibility(View.GONE);
			ll=(LinearLayout)findViewById(R.id.more_ll_3);
			ll.setVisibility(View.GONE);
			ll=(LinearLayout)findViewById(R.id.more_ll_4);
			ll.setVisibility(View.GONE);
			tv=(TextView)findViewById(R.id.more_textView_title2);
			tv.setText("帮助中心");
		}
		// Every row is bound to the same listener object; onClick tells rows apart only by view
		// id, so a new row needs both a setOnClickListener call here and a case in the switch.
		ll=(LinearLayout)findViewById(R.id.more_ll_zxgg);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_gsxw);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_hyxw);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_jchd);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_qcby);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_qcaq);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_gyypk);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_rczp);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_jmhz);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_wzdt);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_fwxy);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_lxwm);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_cjwt);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_jytk);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_gwlc);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_thzc);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_hyzcxy);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_pssm);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_zfwt);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_zxzf);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_zfxe);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_tksm);
		ll.setOnClickListener(listener);
		ll=(LinearLayout)findViewById(R.id.more_ll_tsyjy);
		ll.setOnClickListener(listener);
	}
	/**
	 * One shared listener dispatches on the tapped view's id, and each case starts at most one
	 * activity.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The intent is prebuilt for NewsListActivity because the first six cases use it as
			// is; every later case replaces it with a fresh intent for a different target.
			Intent intent =new Intent(MoreInformationActivity.this,NewsListActivity.class);
			switch (v.getId()) {
			// News-list cases send a "cateid", which NewsListActivity forwards to the "NewsList"
			// request, and a "title", which becomes that screen's header text.
			case R.id.more_ll_zxgg://最新公告
				intent.putExtra("cateid", "116");
				intent.putExtra("title", "最新公告");
				startActivity(intent);
				break;
			case R.id.more_ll_gsxw:
				intent.putExtra("cateid", "9");
				intent.putExtra("title", "公司新闻");
				startActivity(intent);
				break;
			case R.id.more_ll_hyxw:
				intent.putExtra("cateid", "126");
				intent.putExtra("title", "行业新闻");
				startActivity(intent);
				break;
			case R.id.more_ll_jchd:
				intent.putExtra("cateid", "24");
				intent.putExtra("title", "精彩活动");
				startActivity(intent);
				break;
			case R.id.more_ll_qcby:
				intent.putExtra("cateid", "112");
				intent.putExtra("title", "汽车保养");
				startActivity(intent);
				break;
			case R.id.more_ll_qcaq:
				intent.putExtra("cateid", "127");
				intent.putExtra("title", "汽车安全");
				startActivity(intent);
				break;
			// Detail cases send only an "id", which MoreInformationDetailActivity passes unchanged
			// to the "NewsDetail" request. Some ids are words and others are digit strings, and
			// both travel as strings under the same key.
			case R.id.more_ll_gyypk:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "about");
				startActivity(intent);
				break;
			case R.id.more_ll_rczp:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "proposal");
				startActivity(intent);
				break;
			case R.id.more_ll_jmhz:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "cooperation");
				startActivity(intent);
				break;
			case R.id.more_ll_wzdt:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "map");
				startActivity(intent);
				break;
			case R.id.more_ll_fwxy:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "agreement");
				startActivity(intent);
				break;
			case R.id.more_ll_lxwm:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "contact");
				startActivity(intent);
				break;
			case R.id.more_ll_cjwt:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "142");
				startActivity(intent);
				break;
			case R.id.more_ll_jytk:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "26");
				startActivity(intent);
				break;
			case R.id.more_ll_gwlc:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "70");
				startActivity(intent);
				break;
			case R.id.more_ll_thzc:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "152");
				startActivity(intent);
				break;
			case R.id.more_ll_hyzcxy:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "86");
				startActivity(intent);
				break;
			case R.id.more_ll_pssm:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "10");
				startActivity(intent);
				break;
			case R.id.more_ll_zfwt:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "15");
				startActivity(intent);
				break;
			case R.id.more_ll_zxzf:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "12");
				startActivity(intent);
				break;
			case R.id.more_ll_zfxe:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "143");
				startActivity(intent);
				break;
			case R.id.more_ll_tksm:
				intent =new Intent(MoreInformationActivity.this,MoreInformationDetailActivity.class);
				intent.putExtra("id", "144");
				startActivity(intent);
				break;
			// This row is the only one that targets ComplaintsActivity; it also attaches an "id"
			// extra.
			case R.id.more_ll_tsyjy:
				intent =new Intent(MoreInformationActivity.this,ComplaintsActivity.class);
				intent.putExtra("id", "144");
				startActivity(intent);
				break;
			// Taps from views not listed above start nothing, and the prebuilt intent is dropped.
			default:
				break;
			}
		}
	};
}
