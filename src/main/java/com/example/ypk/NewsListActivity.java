/*
 * Shows a paged news list for the category passed in "cateid". Pages are requested from
 * WebServiceHelp as "NewsList" with pageIndex and pageSize. Each reply arrives as a "JsonResult"
 * broadcast that parseJsonMulti appends to arrayList. The first reply creates the adapter. Later
 * replies, flagged by isNextPage, only notify it. Pulling up calls onLoadMore, which works out the
 * page count from the server's total, re-registers the one-shot receiver and requests the next
 * page after a delay. Tapping a row opens the matching article.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.XListView;
import com.example.utilview.filesHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements XListView.IXListViewListener  {
	WebServiceHelp wsh = new WebServiceHelp();
	filesHelp fileHelp=new filesHelp();
	UrlHelp urlHelp=new UrlHelp();
	TextView tv;
	XListView listView;
	NewsListAdapter nlaAdapter;
	List<Map<String, String>> arrayList;
	private Handler mHandler;
	/**
	 * Set by onLoadMore so the next parsed reply refreshes the existing adapter instead of
	 * building a new one.
	 */
	boolean isNextPage = false;
	String cateid="";
	String title="";
	/**
	 * The 1-based page last requested; it is sent as pageIndex and only ever goes up.
	 */
	int currentPage = 1;
	/**
	 * Holds the total item count reported by the server in "Count"; it stays 0 until the first
	 * reply arrives.
	 */
	private int RelContentNum;// 共获取多少条数据
	int pageSize = 10;// 默认每页显示10条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		initHead();
		init();
	}

	private void init() {
		mHandler = new Handler();
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("最新公告");
		Intent intent=getIntent();
		cateid=intent.getStringExtra("cateid");
		title=intent.getStringExtra("title");
		// The header keeps its default text unless a non-empty title was passed.
		if(!"".equals(title)&&title!=null)
		{
			tv.setText(title);
		}
		listView = (XListView) findViewById(R.id.News_listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		registerBoradcastReceiver();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cateid", cateid);
		map.put("pageIndex", String.valueOf(currentPage));
		map.put("pageSize", String.valueOf(pageSize));
		wsh.getJsonRequest("NewsList", map, this);
		// arrayList is created after the request is sent. This works because the reply is handled
		// by the broadcast receiver on the main thread, which cannot run until init has returned.
		arrayList = new ArrayList<Map<String, String>>();
	}

	private void parseJsonMulti(String jsonStr, String MethodName) {
		try {
			// The reply is parsed twice, once for the "list" array and once for the "Count" total.
			// A missing key throws, which skips both the append and the adapter setup.
			JSONArray jsonArr = new JSONObject(jsonStr).getJSONArray("list");
			RelContentNum = new JSONObject(jsonStr).getInt("Count");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				Map<String, String> tempHashMap = new HashMap<String, String>();
				String ID = jsonObj.getString("ID");
				String Title = jsonObj.getString("Title");
				String AddTime = jsonObj.getString("AddTime");
				String Image = jsonObj.getString("Image");
				String Compendium = jsonObj.getString("Compendium");

				tempHashMap.put("ID", ID);
				tempHashMap.put("Title", Title);
				tempHashMap.put("AddTime", AddTime);
				tempHashMap.put("Image", Image);
				tempHashMap.put("Compendium", Compendium);

				arrayList.add(tempHashMap);
			}
			// Paged replies have already been appended to the shared list, so notifying the
			// adapter is enough, and the flag is cleared for the next request.
			if (isNextPage) {
				isNextPage = false;
				nlaAdapter.notifyDataSetChanged();
				return;
			}
			nlaAdapter = new NewsListAdapter(arrayList, this);
			listView.setAdapter(nlaAdapter);
			listView.setOnItemClickListener(itemClickListener);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Click positions run one ahead of arrayList, so position 1 maps to the first entry.
			Map<String, String> map = arrayList.get(position - 1);
			System.out.println(map + "位置：" + position);
			Intent intent = new Intent(NewsListActivity.this,
					MoreInformationDetailActivity.class);
			intent.putExtra("id", map.get("ID"));
			startActivity(intent);
		}
	};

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
			String MethodName = intent.getStringExtra("MethodName");
			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				parseJsonMulti( JsonResultInfo,MethodName);
				unregisterReceiver(this);// 不需要时注销广播
			}
		}
	};

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		System.out.println("dddddddddd");
		// The receiver unregisters itself after each reply, so it must be registered again before
		// another page is requested.
		registerBoradcastReceiver();
		isNextPage = true;
		// This is the page count rounded up. For 25 items and pageSize 10, (25+10)/10 gives 3. For
		// 20 items the remainder is 0, so the count becomes 20/10 = 2 instead of 3.
		int page = (this.RelContentNum + this.pageSize) / this.pageSize;
		if (this.RelContentNum % this.pageSize == 0) {
			page = this.RelContentNum / this.pageSize;
		}
		System.out.println("最后一页" + page);
		// With no data, or when currentPage already equals the last page, the user is told there
		// is nothing more and no request is made.
		if (this.RelContentNum == 0 || this.currentPage >= page) {// 没有数据或当前页已是最后一页
			Toast.makeText(this, "没有更多了!", Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			System.out.println("总页数" + page);
			this.currentPage++;
			final int tmpPage = currentPage;
			// 延时获取数据
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("pageIndex", String.valueOf(currentPage));
					map.put("pageSize", String.valueOf(pageSize));
					map.put("cateid", cateid);
					wsh.getJsonRequest("NewsList", map, NewsListActivity.this);
					onLoad();
				}
			}, 500);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mBroadcastReceiver);// "没有更多了"后或结果未到时离开
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	private void onLoad() {
		// Resets both the pull-down header and the load-more footer, and shows the refresh time as
		// just now.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
}
