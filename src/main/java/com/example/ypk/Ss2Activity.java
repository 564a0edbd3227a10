/*
 * Builds a catalogue screen that is driven by broadcasts: onCreate only registers the receiver,
 * and the first "Cx" broadcast runs init, which lays out a scrollable page with a category grid,
 * brand groups and a fitting-brand grid. Cached text files supply the JSON when present. Otherwise
 * a WebServiceHelp request is issued, and "JsonResult" broadcasts carrying a matching MethodName
 * are parsed by the same method. parseBrandJsonMulti gives its views fixed ids (1000+i index
 * labels, 100+i group headers, 10000+k brand icons), which the click listener, the layout listener
 * and the handler later look up. A background thread loads icons into icoBitmap and sends message
 * "2" to MainSsActivityHandler, which sets them on the main thread.
 */
package com.example.ypk;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utilview.ImageAdapter;
import com.example.utilview.MultiScrollGridView;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Ss2Activity extends BaseActivity {

	/**
	 * Filled in onCreate; its heightPixels sets the bar heights in parseBrandJsonMulti.
	 */
	private DisplayMetrics dm;// 获取当前屏幕的分辨率
	Ss2Adapter ssAdapter;
	Ss2Adapter ssAdapter2;
	MultiScrollGridView gv;
	LinearLayout ll;
	ScrollView sv;
	/**
	 * Category rows with keys id and Name; stays null until parsed, and the layout listener
	 * records nothing until both lists are non-null.
	 */
	List<Map<String, String>> arrayList;
	/**
	 * Fitting-brand rows with keys id, Name and Picture; itemClickListener2 indexes it by grid
	 * position.
	 */
	List<Map<String, String>> arrayList2;
	Button btn;
	filesHelp fileHelp = new filesHelp();

	/**
	 * One helper per request: wsh asks for GetCategoryList and wsh2 for GetFittingBrand.
	 */
	WebServiceHelp wsh = new WebServiceHelp();
	WebServiceHelp wsh2 = new WebServiceHelp();
	TextView tv;
	/**
	 * Icon addresses, sized by brandSum and filled through a running index k that spans all
	 * groups; downLoadIco reads entries 0 to brandSum-1.
	 */
	String urlArr[];
	/**
	 * Written by the download thread and read by the handler after message "2"; entry i belongs to
	 * the ImageView with id 10000+i.
	 */
	private Bitmap[] icoBitmap;
	int brandSum = 0;
	int count = 0;
	/**
	 * Number of brand groups, which is also the number of header ids 100 to 100+CBrandSum-1.
	 */
	int CBrandSum;
	/**
	 * Scroll target per group, filled by the global layout listener; until it runs every entry is
	 * 0.
	 */
	int brandLocation[];
	int tvArr[];
	int count2 = 0;
	/**
	 * Time of the last back press that showed the toast; a second press within 2000 ms exits.
	 */
	long exitTime = 0;
	/**
	 * Set to "Cx" by the receiver; the layout listener compares it with "Ss", "Cx" and "Fl" to
	 * choose the first scroll.
	 */
	String actionMark;

	/**
	 * Makes init run only on the first "Cx" broadcast; later broadcasts only scroll.
	 */
	boolean isInit = false;

	/**
	 * Created with the activity, so downLoadIco, posted here, starts on that thread before moving
	 * its work to a new one.
	 */
	Handler handler = new Handler();
	/**
	 * Bound to the main looper so that messages sent from the download thread are handled where
	 * views may be touched.
	 */
	MainSsActivityHandler mainHandler = new MainSsActivityHandler(Looper
			.getMainLooper());
	LocalActivityManager manager = new LocalActivityManager(Ss2Activity.this,
			true);
	/**
	 * Builds no page content: views are created by init when the first "Cx" broadcast arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ss);
		dm = new DisplayMetrics();
		// Must come before parseBrandJsonMulti, which divides dm.heightPixels for bar heights.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Without this registration no "Cx" broadcast is received, so init never runs.
		registerBoradcastReceiver();

	}

	/**
	 * Wires the header and search button, then fills the page. Brands come from BrandList.txt,
	 * while categories and fitting brands come from their cache files or, if absent, from requests
	 * whose answers reach the receiver. The same empty map is passed to both requests.
	 */
	private void init() {
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("示例商城");
		btn = (Button) findViewById(R.id.header2_btn_leftTop);
		// INVISIBLE hides the button but keeps its space in the header layout.
		btn.setVisibility(View.INVISIBLE);
		sv = (ScrollView) findViewById(R.id.ss_scrollView);
		btn = (Button) findViewById(R.id.Ss_btn_search);
		btn.setOnClickListener(listener);

		if (fileHelp.ifFileExpired("BrandList.txt", "day", Ss2Activity.this)) {
			;
		}
		// No request is issued for brands here; the groups are built only from the cached file.
		parseBrandJsonMulti(fileHelp.getTxtFileInfo("BrandList.txt",
				Ss2Activity.this));
		Map<String, String> map = new HashMap<String, String>();
		// On a cache hit the category grid is filled at once; otherwise it is filled when the
		// matching "JsonResult" arrives.
		if (fileHelp.fileIsExists("CategoryList.txt", Ss2Activity.this)) {
			parseJsonMulti(fileHelp.getTxtFileInfo("CategoryList.txt",
					Ss2Activity.this), "GetCategoryList");
		} else {
			wsh.getJsonRequest("GetCategoryList", map, Ss2Activity.this);
		}
		if (fileHelp.fileIsExists("FittingBrand.txt", Ss2Activity.this)) {
			parseJsonMulti(fileHelp.getTxtFileInfo("FittingBrand.txt",
					Ss2Activity.this), "GetFittingBrand");
		} else {
			wsh2.getJsonRequest("GetFittingBrand", map, Ss2Activity.this);
		}

		// The field ll is reused for each of the three section bars, which all share listener for
		// scrolling.
		ll = (LinearLayout) findViewById(R.id.ss_ll_Category);
		ll.setOnClickListener(listener);
		ll = (LinearLayout) findViewById(R.id.ss_ll_brand);
		ll.setOnClickListener(listener);
		ll = (LinearLayout) findViewById(R.id.ss_ll_FittingBrand);
		ll.setOnClickListener(listener);
		// Four fixed shortcut labels that open Cx2Activity with a set brand name and id.
		tv = (TextView) findViewById(R.id.ss_bk);
		tv.setOnClickListener(listener);
		tv = (TextView) findViewById(R.id.ss_xfl);
		tv.setOnClickListener(listener);
		tv = (TextView) findViewById(R.id.ss_ft);
		tv.setOnClickListener(listener);
		tv = (TextView) findViewById(R.id.ss_ns);
		tv.setOnClickListener(listener);

	
	}

	/**
	 * Position arg2 indexes arrayList directly, so grid positions must follow list order; the
	 * position is also passed on as a string extra.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Map<String, String> map = arrayList.get(arg2);
			String id = map.get("id");
			String Name = map.get("Name");
			Intent intent = new Intent(Ss2Activity.this, Category2Activity.class);
			intent.putExtra("position", String.valueOf(arg2));
			intent.putExtra("cateId", id);
			intent.putExtra("cateName", Name);
			startActivity(intent);
		}
	};
	/**
	 * Opens the product list filtered by the chosen fitting brand's id and name.
	 */
	private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Map<String, String> map = arrayList2.get(arg2);
			String id = map.get("id");
			String Name = map.get("Name");
			Intent intent = new Intent(Ss2Activity.this,
					ProductListActivity.class);
			intent.putExtra("fittingId", id);
			intent.putExtra("fittingName", Name);
			startActivity(intent);
		}
	};

	/**
	 * One listener serves index labels, section bars, the search button and the brand shortcuts.
	 * Only label cases set id; every other case leaves it 0, so the scroll after the switch is
	 * skipped for them.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = 0;
			switch (v.getId()) {
			// Index label ids map to header ids, e.g. 1003 becomes 103 and scrolls to
			// brandLocation[3]; labels from 1009 on are mapped by the default case.
			case 1000:
				id = 100;
				break;
			case 1001:
				id = 101;
				break;
			case 1002:
				id = 102;
				break;
			case 1003:
				id = 103;
				break;
			case 1004:
				id = 104;
				break;
			case 1005:
				id = 105;
				break;
			case 1006:
				id = 106;
				break;
			case 1007:
				id = 107;
				break;
			case 1008:
				id = 108;
				break;
			default:// 第十个起的标签 1000+i 对应 100+i
				// For example, id 1012 minus 900 gives 112, which scrolls to brandLocation[12].
				id = v.getId() - 900;
				break;

			case R.id.ss_ll_brand:
				// The brand bar scrolls to 100 px above the first group's stored target.
				sv.smoothScrollTo(0, brandLocation[0] - 100);
				break;
			case R.id.ss_ll_FittingBrand:
				// The fitting-brand bar scrolls to the last group's stored target.
				sv
						.smoothScrollTo(0,
								brandLocation[brandLocation.length - 1]);
				break;
			case R.id.Ss_btn_search:
				EditText et = (EditText) findViewById(R.id.Ss_EditText_search);
				// The text is passed as entered, including an empty string.
				String searchKey = et.getText().toString();
				Intent intent = new Intent(Ss2Activity.this,
						ProductListActivity.class);
				intent.putExtra("searchKey", searchKey);
				startActivity(intent);
				break;

			case R.id.ss_ll_Category:
				sv.smoothScrollTo(0, 0);
				break;
			case R.id.ss_bk:
				Intent intent2=new Intent(Ss2Activity.this,Cx2Activity.class);
				intent2.putExtra("brandName", "别克");
				intent2.putExtra("brandId", "1");
				startActivity(intent2);
				break;
			case R.id.ss_xfl:
				Intent intent3=new Intent(Ss2Activity.this,Cx2Activity.class);
				intent3.putExtra("brandName", "雪佛兰");
				intent3.putExtra("brandId", "2");
				startActivity(intent3);
				break;
			case R.id.ss_ft:
				Intent intent4=new Intent(Ss2Activity.this,Cx2Activity.class);
				intent4.putExtra("brandName", "福特");
				intent4.putExtra("brandId", "3");
				startActivity(intent4);
				break;
			case R.id.ss_ns:
				Intent intent5=new Intent(Ss2Activity.this,Cx2Activity.class);
				intent5.putExtra("brandName", "尼桑");
				intent5.putExtra("brandId", "4");
				startActivity(intent5);
				break;
			}
			// 上下滚动
			if (id != 0) {
				// Before the layout listener has run, every target is 0, so this scrolls to the
				// top.
				sv.smoothScrollTo(0, brandLocation[id - 100]);
			}
		}
	};

	/**
	 * Expects a top-level object whose Name is a number string (the total brand count) and whose
	 * list holds groups. Each group has its own Name and a list of brands with Name, id and
	 * LogoPic. For group i it adds an index label and separator to linearLayout5, and a header bar
	 * plus a column of brand rows to linearLayout7. A JSONException stops the build at that point
	 * and only prints the trace.
	 */
	private void parseBrandJsonMulti(String jsonStr) {
		try {
			JSONObject jsonObjs = new JSONObject(jsonStr);
			JSONArray jsonObjs2 = jsonObjs.getJSONArray("list");
			LinearLayout ll7 = (LinearLayout) findViewById(R.id.linearLayout5);
			// 获取JSONObject
			JSONObject person = (JSONObject) new JSONTokener(jsonStr)
					.nextValue();
			// The same object is parsed a second time; for example, Name "25" gives 25-slot urlArr
			// and icoBitmap.
			brandSum = Integer.parseInt(person.getString("Name"));
			urlArr = new String[brandSum];
			icoBitmap = new Bitmap[brandSum];
			CBrandSum = jsonObjs2.length();
			// 初始化位置数组
			brandLocation = new int[CBrandSum];
			int k = 0;
			// 初始化listener控件数组
			tvArr = new int[jsonObjs2.length()];
			for (int i = 0; i < jsonObjs2.length(); i++) {
				JSONObject jsonObj = jsonObjs2.optJSONObject(i);
				// 品牌名称
				String CBrandName;
				LinearLayout.LayoutParams tvParams;
				TextView tv = new TextView(Ss2Activity.this);
				ImageView iv;
				// The brands of group i, laid out below its header.
				JSONArray jsonObjs3 = jsonObj.getJSONArray("list");
				CBrandName = jsonObj.getString("Name");
				tvParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// 除第一个外留左边距
				if (i != 0) {
					// Only the first label sits flush left; each later one gets a 30 px gap.
					tvParams.setMargins(30, 0, 0, 0);
				}
				tv.setText(CBrandName);
				tv.setTextColor(Color.parseColor("#565656"));
				tv.setLayoutParams(tvParams);
				tv.setPadding(0, 0, 10, 0);
				// 竖条
				iv = new ImageView(Ss2Activity.this);
				// The last group gets no separator image, but its empty ImageView is still added
				// below.
				if (i != jsonObjs2.length() - 1) {
					iv.setImageResource(R.drawable.v_line);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The separator is one twentieth of the screen height, e.g. 1920 px gives 96
					// px.
					imageParams.height = dm.heightPixels / 20;
					imageParams.leftMargin = 10;
					iv.setLayoutParams(imageParams);
				}
				// The label id is 1000+i so that listener can map it to header 100+i.
				tv.setId(1000 + i);
				tvArr[i] = 1000 + i;
				tv.setOnClickListener(listener);
				ll7.addView(tv);
				ll7.addView(iv);

				// 分类名称及分类
				LinearLayout ll8 = (LinearLayout) findViewById(R.id.linearLayout7);
				LinearLayout layout = new LinearLayout(Ss2Activity.this);
				layout.setBackgroundResource(R.drawable.barbackground2);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, dm.heightPixels / 20);
				layout.setLayoutParams(lParams);
				// 菜单左侧的图标
				ImageView iv1 = new ImageView(Ss2Activity.this);
				LinearLayout.LayoutParams ivParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// A new tvParams for the group header, so this 20px margin and centering do not
				// reach the index label tv, which keeps the object set on it above.
				tvParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tvParams.setMargins(20, 0, 0, 0);
				tvParams.gravity = 0x00000011;
				ivParams2.setMargins(20, 0, 0, 0);
				ivParams2.gravity = 0x00000011;
				iv1.setLayoutParams(ivParams2);
				iv1.setImageResource(R.drawable.huangdian);

				TextView tvTemp = new TextView(Ss2Activity.this);
				tvTemp.setTextColor(Color.parseColor("#000000"));
				TextPaint tp = tvTemp.getPaint();
				tp.setFakeBoldText(true);
				tvTemp.setLayoutParams(tvParams);
				tvTemp.setText(CBrandName);
				tvTemp.setTextSize(14);
				/*
				 * 布局完成后记录各分类栏的位置，并按actionMark滚动
				 * (only the first group adds it: a second run would measure the bars after the
				 * first one's scroll)
				 */
				ViewTreeObserver viewTreeObserver = layout
						.getViewTreeObserver();
				if (i == 0) viewTreeObserver
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Layout passes that finish before both grids are set return early
								// and keep the listener for a later pass.
								if (arrayList == null || arrayList2 == null) return;// 两个网格都显示后才记录位置
								// With CBrandSum 0 the body never runs, so no removal is requested
								// and nothing is recorded.
								for (int i = 0; i < CBrandSum; i++) {
									LinearLayout templl = (LinearLayout) findViewById(100 + i);
									templl.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									int[] location = new int[2];
									templl.getLocationOnScreen(location);
									int y = location[1];
									// Each header's screen y minus 180 becomes its target; for
									// example, y 900 gives 720.
									brandLocation[i] = y - 180;
								}

								// "Cx" lands 100 px above the first group, "Fl" on the last group,
								// and "Ss" at the top.
								if ("Ss".equals(actionMark)) {
									sv.smoothScrollTo(0, 0);
								} else if ("Cx".equals(actionMark)) {
									sv.smoothScrollTo(0, brandLocation[0] - 100);
								} else if ("Fl".equals(actionMark)) {
									sv.smoothScrollTo(0,
											brandLocation[brandLocation.length - 1]);
								}

							}

						});

				// Header id 100+i is what listener, the layout listener and the handler pass to
				// findViewById.
				layout.setId(100 + i);
				layout.addView(iv1);
				layout.addView(tvTemp);
				// 菜单内容
				// 新添加的线性布局
				LinearLayout ll2 = new LinearLayout(Ss2Activity.this);
				LinearLayout.LayoutParams ll2Params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ll2.setOrientation(LinearLayout.VERTICAL);
				ll2.setLayoutParams(ll2Params);

				for (int j = 0; j < jsonObjs3.length(); j++) {
					LinearLayout layout3;
					JSONObject jsonObj2 = jsonObjs3.optJSONObject(j);
					// Declared final so the row's click listener can capture them.
					final String BrandName =jsonObj2.getString("Name");
					final String BrandId = jsonObj2.getString("id");
					// 品牌图片
					String LogoPic = jsonObj2.getString("LogoPic");
					// 品牌图片地址
					urlArr[k] = "http://www.shop.example" + LogoPic;
					/*
					 * 有背景的线性布局
					 */
					layout3 = new LinearLayout(Ss2Activity.this);
					LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, dm.heightPixels / 20);
					layout3.setBackgroundResource(R.drawable.brandbackgroundbar);
					layout3.setLayoutParams(p2);
					// Each brand row opens Cx2Activity for its own brand name and id.
					layout3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							Intent intent=new Intent(Ss2Activity.this,Cx2Activity.class);
							intent.putExtra("brandName", BrandName);
							intent.putExtra("brandId", BrandId);
							startActivity(intent);
						}
					});
					
					TextView myTextView = new TextView(Ss2Activity.this);
					myTextView.setTextColor(Color.parseColor("#808080"));
					LinearLayout.LayoutParams tvParams3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tvParams3.setMargins(20, 0, 0, 0);
					tvParams3.gravity = 0x00000011;
					myTextView.setLayoutParams(tvParams3);
					myTextView.setText(BrandName);
					ImageView imageView = new ImageView(Ss2Activity.this);
					// Fixed 40 by 40 px icon slot, filled later by the handler.
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							40, 40);
					imageParams.setMargins(50, 0, 0, 0);
					imageParams.gravity = 0x00000011;
					imageView.setLayoutParams(imageParams);
					// k runs across all groups, so each brand gets a distinct id 10000+k matching
					// icoBitmap[k].
					imageView.setId(10000 + k);
					layout3.addView(imageView);
					layout3.addView(myTextView);
					ll2.addView(layout3);

					// 计数
					k++;
				}
				// A header followed by its rows is appended for each group, so the groups stack in
				// JSON order.
				ll8.addView(layout);
				ll8.addView(ll2);
			}
			// The 50 ms delay starts the icon load after this method has added all icon views.
			handler.postDelayed(downLoadIco, 50);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 解析JsonList对象 参数：jsonstr,数据源 MethodName,请求方法名称作为标识
	 */
	private void parseJsonMulti(String jsonStr, String MethodName) {
		// GetFittingBrand keys Id, A_Name and A_Picture are stored as id, Name and Picture. Any
		// other MethodName is read as the category list with keys id and Name. Each call replaces
		// the list and adapter, so a repeated result rebuilds that grid.
		try {
			if ("GetFittingBrand".equals(MethodName)) {
				arrayList2 = new ArrayList<Map<String, String>>();
				JSONObject jsonObjs = new JSONObject(jsonStr);
				JSONArray jsonArr = jsonObjs.getJSONArray("list");
				for (int i = 0; i < jsonArr.length(); i++) {
					// 创建一个map对象
					Map<String, String> tempHashMap = new HashMap<String, String>();
					JSONObject jsonObj = jsonArr.optJSONObject(i);
					// 品牌id
					String id = jsonObj.getString("Id");
					// 品牌名称
					String Name = jsonObj.getString("A_Name");
					// 品牌logo
					String Picture;
					Picture = jsonObj.getString("A_Picture");

					// 把上面的值放到map对象中
					tempHashMap.put("id", id);
					tempHashMap.put("Name", Name);
					tempHashMap.put("Picture", Picture);

					arrayList2.add(tempHashMap);
				}
				gv = (MultiScrollGridView) findViewById(R.id.ss_pj_gridView);

				ssAdapter2 = new Ss2Adapter(arrayList2, Ss2Activity.this, 1);
				gv.setAdapter(ssAdapter2);
				gv.setOnItemClickListener(itemClickListener2);
			} else {
			arrayList = new ArrayList<Map<String, String>>();
			JSONObject jsonObjs = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObjs.getJSONArray("list");
			for (int i = 0; i < jsonArr.length(); i++) {
				// 创建一个map对象
				Map<String, String> tempHashMap = new HashMap<String, String>();
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				// 分类id
				String id = jsonObj.getString("id");
				// 分类名称
				String Name;
				Name = jsonObj.getString("Name");
				// 把上面的值放到map对象中
				tempHashMap.put("id", id);
				tempHashMap.put("Name", Name);
				arrayList.add(tempHashMap);
			}
			ssAdapter = new Ss2Adapter(arrayList, Ss2Activity.this, 0);

			gv = (MultiScrollGridView) findViewById(R.id.ss_fl_gridView);

			gv.setAdapter(ssAdapter);
			gv.setOnItemClickListener(itemClickListener);
			}

		} catch (JSONException e) {
			// On failure the new list keeps the rows read so far, but no adapter is set for that
			// grid.
			e.printStackTrace();
		}
	}

	/*
	 * 下载任务
	 */
	Runnable downLoadIco = new Runnable() {

		// Started through handler, it does the network and file work on a new thread so that the
		// UI thread is not blocked.
		@Override
		public void run() {
			new Thread() {
				public void run() {

					for (int i = 0; i < brandSum; i++) {
						// The file name is the last path segment, e.g. "img/brand/x.png" gives
						// "x.png".
						String icoFileName = urlArr[i].split("/")[urlArr[i]
								.split("/").length - 1];
						// A file already in UrlHelp.path is decoded from disk instead of
						// downloaded; the base-only entry leaves its bitmap null.
						if (fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
							if (urlArr[i].equals("http://www.shop.example")) {
								;
							} else if (fileHelp.fileIsExists(UrlHelp.path
									+ icoFileName)) {
								icoBitmap[i] = BitmapFactory
										.decodeFile(UrlHelp.path + icoFileName);
							}

						} else {
							URL imgUrl;
							HttpURLConnection conn = null;
							InputStream is = null;
							try {
								imgUrl = new URL(urlArr[i]);
								if (urlArr[i]
										.equals("http://www.shop.example")) {
									;
								} else {
									icoFileName = urlArr[i]
											.split("/")[urlArr[i].split("/").length - 1];
									System.out.println(icoFileName);
									conn = (HttpURLConnection) imgUrl
											.openConnection();
									conn.setDoInput(true);
									conn.connect();
									is = conn.getInputStream();
									icoBitmap[i] = BitmapFactory
											.decodeStream(is);
									// A downloaded icon is written to UrlHelp.path only when no
									// file of that name exists yet.
									if (!fileHelp.fileIsExists(UrlHelp.path
											+ icoFileName)) {
										fileHelp.saveImgFile(
												Ss2Activity.this, icoBitmap[i],
												icoFileName, UrlHelp.path);
									}
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// The stream is closed and the connection dropped on success and
								// failure alike.
								try {
									if (is != null) is.close();
								} catch (IOException e) {
								}
								if (conn != null) conn.disconnect();
							}
						}
						// The message is sent after the last index, so the handler runs once per
						// pass and failed icons stay null; with brandSum 0 nothing is sent.
						if (i == brandSum - 1) {
							Message message = new Message();
							message.obj = "2";
							mainHandler.sendMessage(message);
						}
					}
				};
			}.start();
		}
	};

	// 广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "JsonResult" feeds the two grids, and "Cx" shows this page in its Cx mode.
			String action = intent.getAction();
			

			if (action.equals("JsonResult")) {
			
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");
				if ("GetCategoryList".equals(MethodName)
						|| "GetFittingBrand".equals(MethodName)) {
					parseJsonMulti(JsonResultInfo, MethodName);
				}
				if (count == 1) {
					unregisterReceiver(this);
				}

			}
			// Hides the search row and sets actionMark. The first time it builds the page, and the
			// layout listener then scrolls; later it scrolls directly to the first group.
			if (action.equals("Cx")) {
				count2++;
				initShoppingCart();
				ll=(LinearLayout)findViewById(R.id.Ss_ll_search);
				ll.setVisibility(View.GONE);
				actionMark = "Cx";
				if (!isInit) {
					isInit = true;
					init();
				} else {
					sv.smoothScrollTo(0, brandLocation[0] - 100);
				}
			}
			
		}
	};
	

	/**
	 * From API 33 the receiver is registered as not exported, so other apps' broadcasts are not
	 * delivered. Earlier versions require senders to hold UrlHelp.RESULT_PERMISSION.
	 */
	@Override
	public void registerBoradcastReceiver() {// 集中管理（注册）广播接收者
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		myIntentFilter.addAction("Cx");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}

	}

	// 页面销毁时注销 onCreate 注册的广播接收者
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is no longer
		// registered; that case is ignored here.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	// 消息队列
	class MainSsActivityHandler extends android.os.Handler {

		/**
		 * Given the main looper by its field initializer, so handleMessage runs on the UI thread.
		 */
		public MainSsActivityHandler(Looper looper) {

			super(looper);
		}

		/**
		 * msg.obj is a string code: "1" clears ImageAdapter.isUseInnerImg, and "2" puts each
		 * icoBitmap[i] into the icon view with id 10000+i.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.obj.toString().equals("1")) {
				ImageAdapter.isUseInnerImg = false;
			}

			else if (msg.obj.toString().equals("2")) {
				for (int i = 0; i < brandSum; i++) {
					ImageView iv1 = (ImageView) findViewById(10000 + i);
					iv1.setImageBitmap(icoBitmap[i]);

				}
				for (int i = 0; i < CBrandSum; i++) {
					LinearLayout temp2 = (LinearLayout) findViewById(100 + i);
					int[] location = new int[2];
					temp2.getLocationOnScreen(location);
				}

				return;

			}

		}
	}

	/**
	 * A first back press shows a toast and stores the time; a second within 2000 ms finishes and
	 * ends the process. For example, presses at 0 and 1500 ms exit, but a press at 2500 ms shows
	 * the toast again. Held-key repeats go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

}
