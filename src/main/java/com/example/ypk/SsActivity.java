/*
 * Shop home screen that builds a brand directory from cached JSON, fills the category and
 * fitting-brand grids from cache files or web requests, and routes taps to search, category,
 * product-list and brand screens. onCreate builds nothing itself; the receiver it registers calls
 * init() the first time an "Ss" broadcast arrives, and "JsonResult" broadcasts deliver web replies
 * to parseJsonMulti. parseBrandJsonMulti gives its views fixed ids: tabs 1000+i, group bars 100+i
 * and icons 10000+k. The click listener, the layout listener and the main handler later find those
 * views by these numbers. Brand icons load on a worker thread into icoBitmap and are applied on
 * the main thread once the handler receives message "2".
 */
package com.example.ypk;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import org.yanzi.activity.CameraActivity;

public class SsActivity extends BaseActivity {
	filesHelp fileHelp = new filesHelp();
	WebServiceHelp wsh = new WebServiceHelp();
	WebServiceHelp wsh2 = new WebServiceHelp();
	MultiScrollGridView gv;
	/**
	 * Category rows with keys id and Name, backing the category grid. It stays null until a
	 * category list is parsed, and the layout listener treats that as "not ready yet".
	 */
	List<Map<String, String>> arrayList;
	/**
	 * Fitting-brand rows with keys id, Name and Picture, backing the fitting grid. Like arrayList,
	 * it is null until parsed.
	 */
	List<Map<String, String>> arrayList2;
	 SsAdapter  ssAdapter;
	 SsAdapter  ssAdapter2;
	int[] tvArr;
	TextView tv;
	LinearLayout ll;
	private DisplayMetrics dm;//获得屏幕高宽
	String actionMark;//用于不同页面筛选跳转
	/**
	 * Index i is group i, and each value is the group bar's screen y minus 235. The layout
	 * listener writes these values and the scroll clicks read them; every entry stays 0 until that
	 * listener has run.
	 */
	int[] brandLocation;//各品牌分类栏的滚动位置
	int CBrandSum;//品牌种类数量
	/**
	 * One bitmap per brand, indexed by the running brand counter k that also indexes urlArr and
	 * icon ids 10000+k. The download thread writes it; the main thread reads it after message "2".
	 * A null entry leaves its icon blank.
	 */
	private Bitmap[] icoBitmap;
	ScrollView sv;
	Button btn;
	/**
	 * Read from the root "Name" field rather than counted. It sizes urlArr and icoBitmap and
	 * bounds the download loop, so it must equal the number of brands across all groups.
	 */
	int brandSum = 0;//品牌总数
	int count = 0;
	int count2 = 0;
	/**
	 * Makes the first "Ss" broadcast build the page, while later ones only scroll to the top.
	 */
	boolean isInit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ss);
		 dm =new DisplayMetrics();
	      // heightPixels is read later for bar heights of one twentieth of the screen, so dm must
	      // be filled before any parsing.
	      getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Views are not built here; init() waits for the first "Ss" broadcast delivered to this
		// receiver.
		registerBoradcastReceiver();
	}
	Handler handler = new Handler();
	long exitTime = 0;

	// 捕捉回退按钮

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// getRepeatCount()==0 ignores auto-repeat from a held key, and the back key is always
			// consumed.
			boolean flag;
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				// Two back presses within 2000 ms exit. For example, a press at 10000 ms stores
				// exitTime; a second press at 11500 ms (gap 1500) finishes and ends the process,
				// while one at 12500 ms only shows the toast again.
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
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

	/**
	 * Runs once, from the first "Ss" broadcast. It wires the header buttons and builds the brand
	 * directory from BrandList.txt, then fills each grid from its cache file. If a grid's file is
	 * missing, it sends a web request, and the reply comes back as a "JsonResult" broadcast.
	 */
	private void init() {
		tv = (TextView) findViewById(R.id.header2_textView_title);
		tv.setText("示例商城");
		sv = (ScrollView) findViewById(R.id.ss_scrollView);
		btn = (Button) findViewById(R.id.header2_btn_leftTop);
		btn.setVisibility(Button.INVISIBLE);
		btn = (Button) findViewById(R.id.Ss_btn_search);
		btn.setOnClickListener(listener);
		btn = (Button) findViewById(R.id.ss_btn_sys);
		btn.setOnClickListener(listener);
		if(fileHelp.ifFileExpired("BrandList.txt", "day",this)){ 	
			;
		}
		// The brand directory is built only from the cached file; this method sends no web request
		// for it.
		parseBrandJsonMulti(fileHelp.getTxtFileInfo("BrandList.txt",this));
		// One empty parameter map serves both requests.
		Map<String, String> map = new HashMap<String, String>();
		System.out.println("是否存在文件"+fileHelp.fileIsExists("CategoryList.txt",this)+fileHelp.fileIsExists("FittingBrand.txt",this));
		if(fileHelp.fileIsExists("CategoryList.txt",this)){
			parseJsonMulti(fileHelp.getTxtFileInfo("CategoryList.txt",this), "GetCategoryList");
		}else {
			wsh.getJsonRequest("GetCategoryList", map, this);
		}//分类列表获取
		if(fileHelp.fileIsExists("FittingBrand.txt",this)){
			parseJsonMulti(fileHelp.getTxtFileInfo("FittingBrand.txt",this), "GetFittingBrand");
		}else {
			wsh2.getJsonRequest("GetFittingBrand",map,this);
		}//配件品牌获取
		ll = (LinearLayout) findViewById(R.id.ss_ll_Category);
		ll.setOnClickListener(listener);
		ll = (LinearLayout) findViewById(R.id.ss_ll_brand);
		ll.setOnClickListener(listener);
		ll = (LinearLayout) findViewById(R.id.ss_ll_FittingBrand);
		ll.setOnClickListener(listener);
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
	 * Expects a root object whose "Name" holds the total brand count as a string and whose "list"
	 * holds groups. Each group has a "Name" and a "list" of brands with Name, id and LogoPic. For
	 * each group it adds a tab to linearLayout5, then a titled bar and a vertical column of brand
	 * rows to linearLayout7. A JSONException stops the build where it occurs and is only printed.
	 */
	private void parseBrandJsonMulti(String jsonStr) {
		JSONArray jsonObjs;
		try {
			jsonObjs = new JSONObject(jsonStr).getJSONArray("list");
			LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
			// The root is parsed a second time here only to read the brand count.
			JSONObject person = (JSONObject) new JSONTokener(jsonStr)
					.nextValue();
			brandSum = Integer.parseInt(person.getString("Name"));// 获取热销品牌种类总数
			urlArr = new String[brandSum];// 品牌图标地址数组
			icoBitmap = new Bitmap[brandSum];
			CBrandSum = jsonObjs.length();
			brandLocation = new int[CBrandSum];
			// k counts brands across all groups, so it indexes urlArr, icoBitmap and icon ids
			// 10000+k. For example, groups of 3 and 2 brands give k 0..2, then 3..4.
			int k=0;
			tvArr = new int[jsonObjs.length()];
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.optJSONObject(i);
				JSONArray jsonObjs2 = jsonObj.getJSONArray("list");
				final String CBrandName = jsonObj.getString("Name");
				TextView tv = new TextView(this);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Only tabs after the first get a 30px left gap.
				if (i == 0) {
				} else {
					lp.setMargins(30, 0, 0, 0);
				}
				tv.setText(CBrandName);
				tv.setTextColor(Color.parseColor("#565656"));
				tv.setLayoutParams(lp);

				tv.setPadding(0, 0, 10, 0);
				ImageView iv = new ImageView(this);
				// A vertical divider follows every tab except the last; the last tab still gets an
				// empty ImageView.
				if (i != jsonObjs.length() - 1) {
					iv.setImageResource(R.drawable.v_line);
				    LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    imagebtn_params.height = dm.heightPixels/20;
				    imagebtn_params.leftMargin=10; 
				    iv.setLayoutParams(imagebtn_params);
				}
				// Header tab ids 1000+i pair with group bar ids 100+i. The click listener maps
				// each tab to its bar, so every tab scrolls to its group.
				tv.setId(1000 + i);
				tvArr[i] = 1000 + i;
				tv.setOnClickListener(listener);
				linearLayout5.addView(tv);
				linearLayout5.addView(iv);
				// 品牌显现栏
				LinearLayout linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout7);
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setBackgroundResource(R.drawable.barbackground2);
				LayoutParams lp2 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						dm.heightPixels/20);
				linearLayout.setLayoutParams(lp2);
				ImageView iv1 = new ImageView(this);
				LayoutParams lp6 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);// 栏内标题用自己的参数，不改上面标签的
				lp.setMargins(20, 0, 0, 0);
				lp.gravity = Gravity.CENTER;
				lp6.setMargins(20, 0, 0, 0);
				lp6.gravity = Gravity.CENTER;
				iv1.setLayoutParams(lp6);
				iv1.setImageResource(R.drawable.huangdian);
				TextView tv1 = new TextView(this);
				tv1.setTextColor(Color.parseColor("#000000"));
				TextPaint tp = tv1.getPaint();
				tp.setFakeBoldText(true);
				tv1.setLayoutParams(lp);
				tv1.setText(CBrandName);
				tv1.setTextSize(14);
				final ViewTreeObserver vto2 = linearLayout
						.getViewTreeObserver();// 获取品牌名栏目的对像
				// Fires on layout passes but returns early until both grids have data, because the
				// grids change the page height and so move the bars.
				vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (arrayList == null || arrayList2 == null) return;// 两个网格都显示后才记录位置
						// Each bar is found by id 100+i and its screen y is stored minus 235. For
						// example, a bar at y=1235 stores 1000, the scroll target for its tab.
						for (int i = 0; i < CBrandSum; i++) {
							// 先获取相应品牌的组件资源

							LinearLayout linearLayout = (LinearLayout) findViewById(i + 100);
							linearLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int[] location = new int[2];
							linearLayout.getLocationOnScreen(location);
							int y = location[1];

							brandLocation[i] = y - 235;
						}
							// actionMark chooses the landing spot once positions are known: the
							// top for "Ss", just above the first group for "Cx", and the last
							// group for "Fl".
							if("Ss".equals(actionMark)){
				                   sv.smoothScrollTo(0, 0); 
				                  
					        }else if("Cx".equals(actionMark)){
					        	sv.smoothScrollTo(0, brandLocation[0]-100); 

					        }else if("Fl".equals(actionMark)){
					        	sv.smoothScrollTo(0, brandLocation[brandLocation.length-1]); 

					        }
							
					}
				});
				// Id 100+i is the key by which the tab clicks, the layout listener and the handler
				// find this bar.
				linearLayout.setId(100 + i);
				linearLayout.addView(iv1);
				linearLayout.addView(tv1);
				LinearLayout SubLinearLayout = new LinearLayout(this);
				LayoutParams lp4 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				SubLinearLayout.setOrientation(LinearLayout.VERTICAL);
				SubLinearLayout.setLayoutParams(lp4);
				for (int j = 0; j < jsonObjs2.length(); j++) {
					JSONObject jsonObj2 = jsonObjs2.optJSONObject(j);
					final String BrandName = jsonObj2.getString("Name");
					final String BrandId = jsonObj2.getString("id");
					String LogoPic = jsonObj2.getString("LogoPic");
					// A brand with no LogoPic yields exactly the host prefix, which the download
					// thread compares against and skips.
					urlArr[k] = "http://www.parts-shop.example" + LogoPic;

					LinearLayout SubLinearLayout2 = new LinearLayout(this);
					LayoutParams lp3 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							dm.heightPixels/20);
					SubLinearLayout2.setBackgroundResource(R.drawable.brandbackgroundbar);
					SubLinearLayout2.setLayoutParams(lp3);
					// BrandName and BrandId are final locals captured per row, so each row opens
					// Cx2Activity with its own brand.
					SubLinearLayout2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SsActivity.this,Cx2Activity
									.class);
							intent.putExtra("brandName",BrandName);
							intent.putExtra("brandId",BrandId);
							startActivity(intent);
						}
					});
					TextView tv2 = new TextView(this);
					tv2.setTextColor(Color.parseColor("#808080"));
					LayoutParams lp7 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp7.setMargins(20, 0, 0, 0);
					lp7.gravity = Gravity.CENTER;
					tv2.setLayoutParams(lp7);
					tv2.setText(BrandName);
					ImageView iv2 = new ImageView(this);
					LayoutParams lp5 = new LayoutParams(40, 40);
					lp5.setMargins(50, 0, 0, 0);
					lp5.gravity = Gravity.CENTER;
					iv2.setLayoutParams(lp5);
					// Icon ids 10000+k let the handler find each icon view after the download.
					iv2.setId(10000 + k);
					SubLinearLayout2.addView(iv2);
					SubLinearLayout2.addView(tv2);
					SubLinearLayout.addView(SubLinearLayout2);
					k++;
				}
				linearLayout8.addView(linearLayout);
				linearLayout8.addView(SubLinearLayout);
				
			}
			// The download starts 50 ms later on the main handler, after every icon view exists
			// with its id.
			handler.postDelayed(downLoadIco, 50);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Builds one grid from a cached or web reply. "GetFittingBrand" maps Id, A_Name and A_Picture
	 * to id, Name and Picture for the fitting grid (adapter mode 1). Any other method name is read
	 * as a category list with id and Name for the category grid (mode 0). Each call replaces its
	 * list, so a repeated reply rebuilds that grid. A JSONException leaves the list partly filled
	 * and non-null, with no adapter set.
	 */
	private void parseJsonMulti(String jsonStr,String MethodName) {
		JSONArray jsonArray;
		try {
			if("GetFittingBrand".equals(MethodName)){
				arrayList2 = new ArrayList<Map<String, String>>();
				jsonArray = new JSONObject(jsonStr).getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> tempHashMap = new HashMap<String, String>();
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String id = jsonObj.getString("Id");
					String Name = jsonObj.getString("A_Name");
					String Picture = jsonObj.getString("A_Picture");
					tempHashMap.put("id", id);
					tempHashMap.put("Name", Name);
					tempHashMap.put("Picture", Picture);
					arrayList2.add(tempHashMap);
				}
				gv = (MultiScrollGridView) findViewById(R.id.ss_pj_gridView);
				ssAdapter2 = new SsAdapter(arrayList2, this ,1);
				gv.setAdapter(ssAdapter2);
				gv.setOnItemClickListener(itemClickListener2);
			}else {
			// 循环添加子元素
			arrayList = new ArrayList<Map<String, String>>();
			jsonArray = new JSONObject(jsonStr).getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> tempHashMap = new HashMap<String, String>();
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				String id = jsonObj.getString("id");
				String Name = jsonObj.getString("Name");
				tempHashMap.put("id", id);
				tempHashMap.put("Name", Name);
				arrayList.add(tempHashMap);
			}
			ssAdapter = new SsAdapter(arrayList, this,0);
			gv = (MultiScrollGridView) findViewById(R.id.ss_fl_gridView);
			gv.setAdapter(ssAdapter);
			gv.setOnItemClickListener(itemClickListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	/**
	 * position indexes arrayList directly, so the grid must be backed by that same list; the
	 * position is also passed on as a string.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			Map<String, String> map = arrayList.get(position);
			String id = map.get("id");
			String Name = map.get("Name");
			Intent intent = new Intent(SsActivity.this,Category2Activity.class);
			intent.putExtra("position",String.valueOf(position));
			intent.putExtra("cateId",id);
			intent.putExtra("cateName", Name);
			startActivity(intent);
		}

	};
	/**
	 * Fitting-brand taps open the product list filtered by that fitting's id and name.
	 */
	private OnItemClickListener itemClickListener2 = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			Map<String, String> map = arrayList2.get(position);
			String id = map.get("id");
			String Name = map.get("Name");
			Intent intent = new Intent(SsActivity.this,ProductListActivity.class);
			intent.putExtra("fittingId",id);
			intent.putExtra("fittingName", Name);
			startActivity(intent);
		}
	};
	/**
	 * Shared handler for the header buttons, the section shortcuts, four fixed brand shortcuts and
	 * the generated group tabs. id stays 0 in every non-tab case, so only tabs reach the scroll at
	 * the end.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = 0;
			switch (v.getId()) {
			case R.id.Ss_btn_search:
	             EditText et = (EditText) findViewById(R.id.Ss_EditText_search);
	             // An empty search box still opens the product list, with an empty key.
	             String searchKey = et.getText().toString();
	             Intent intent2 = new Intent(SsActivity.this,ProductListActivity.class);
	             intent2.putExtra("searchKey",searchKey);
				 startActivity(intent2);
				 break;
			case R.id.ss_ll_Category:
				sv.smoothScrollTo(0, 0);
				break;
			case R.id.ss_ll_brand:
				// The section shortcuts read brandLocation, which exists only after the brand
				// directory is built and holds real positions only after the layout listener has
				// run.
				sv.smoothScrollTo(0, brandLocation[0] - 100);
				break;
			case R.id.ss_ll_FittingBrand:
				sv.smoothScrollTo(0,
						brandLocation[brandLocation.length - 1]);
				break;
			case R.id.ss_bk:
				Intent intent = new Intent(SsActivity.this,Cx2Activity
						.class);
				intent.putExtra("brandName","别克");
				intent.putExtra("brandId","1");
				startActivity(intent);
				break;
			case R.id.ss_xfl:
				Intent intent3 = new Intent(SsActivity.this,Cx2Activity
						.class);
				intent3.putExtra("brandName","雪佛兰");
				intent3.putExtra("brandId","2");
				startActivity(intent3);
				break;
			case R.id.ss_ft:
				Intent intent4 = new Intent(SsActivity.this,Cx2Activity
						.class);
				intent4.putExtra("brandName","福特");
				intent4.putExtra("brandId","3");
				startActivity(intent4);
				break;
			case R.id.ss_ns:
				Intent intent5 = new Intent(SsActivity.this,Cx2Activity
						.class);
				intent5.putExtra("brandName","尼桑");
				intent5.putExtra("brandId","4");
				startActivity(intent5);
				break;
			case R.id.ss_btn_sys:
				// app comes from the base class. Without a login, the user gets a toast and the
				// login screen instead of the camera.
				if(app.judgeLogin()){
					Intent intent6 = new Intent(SsActivity.this,CameraActivity.class);
					 startActivity(intent6);
				}else {
					Toast.makeText(SsActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent7 = new Intent(SsActivity.this, AlertLoginActivity.class);
					startActivity(intent7);
				}					
				break;
				
				
			// Tabs 1000..1008 map to bars 100..108 explicitly.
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
				// For example, tab 1012 gives 112 and scrolls to brandLocation[12]. Every id not
				// listed above is treated as a tab, so only tabs and the listed views may use this
				// listener.
				id = v.getId() - 900;
				break;
			}
			if (id != 0) {
				// Subtracting 100 turns the bar id back into the group index.
				sv.smoothScrollTo(0, brandLocation[id - 100]);
			}
		}

	};
	/**
	 * One full logo URL per brand: the host prefix plus LogoPic, indexed like icoBitmap.
	 */
	String[] urlArr; // URL转字符串数组

	/**
	 * Posted on the main handler, but it starts a new thread for the network and disk work so the
	 * UI thread does not block.
	 */
	Runnable downLoadIco = new Runnable() {

		@Override
		public void run() {

			new Thread() {
				@Override
				public void run() {
					URL imgUrl = null;
					for (int i = 0; i < brandSum; i++) {
						// 先读取文件中是否存在
						String icoFileName = urlArr[i].split("/")[urlArr[i]
								.split("/").length - 1];
						// A cached icon is decoded from disk; otherwise it is downloaded, decoded
						// and saved under the same name.
						if (fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {

							if (!urlArr[i].equals("http://www.parts-shop.example")) {
								if (fileHelp.fileIsExists(UrlHelp.path
										+ icoFileName)) {
									icoBitmap[i] = BitmapFactory
											.decodeFile(UrlHelp.path
													+ icoFileName);
								}

							}

						} else {
							// 文件不存在时下载
							HttpURLConnection conn = null;
							InputStream is = null;
							try {
								imgUrl = new URL(urlArr[i]);
								if (!urlArr[i].equals("http://www.parts-shop.example")) {
									icoFileName = urlArr[i].split("/")[urlArr[i]
											.split("/").length - 1];
									System.out.println(icoFileName);
									conn = (HttpURLConnection) imgUrl
											.openConnection();
									conn.setDoInput(true);
									conn.connect();
									is = conn.getInputStream();
									// A failed download leaves icoBitmap[i] null, and the loop
									// moves on to the next brand.
									icoBitmap[i] = BitmapFactory
											.decodeStream(is);
									if (!fileHelp.fileIsExists(UrlHelp.path
											+ icoFileName)) {
										// 保存图片
										fileHelp.saveImgFile(SsActivity.this,
												icoBitmap[i], icoFileName,
												UrlHelp.path);
									}
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// The stream is closed before the connection is disconnected, and
								// errors while closing are ignored.
								try {
									if (is != null) is.close();
								} catch (IOException e) {
								}
								if (conn != null) conn.disconnect();
							}
						}

						// The done message is sent after the last index is processed. With
						// brandSum 0 the loop never runs and no message is sent.
						if (i == brandSum - 1) {
							Message message = new Message();
							message.obj = "2";
							mainHandler.sendMessage(message);
						}

					}
				}
			}.start();
		}
	};
	/**
	 * Bound to the main looper, so handleMessage can touch views even though the download thread
	 * sends the message.
	 */
	MainSsActivityHandler mainHandler = new MainSsActivityHandler(
			Looper.getMainLooper());

	class MainSsActivityHandler extends Handler {

		public MainSsActivityHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.obj is compared as a string and must not be null. "1" clears a static flag on
			// ImageAdapter; "2" applies the downloaded icons.
			if (msg.obj.toString().equals("1")) {
				ImageAdapter.isUseInnerImg = false;
			} else if (msg.obj.toString().equals("2")) {
					ImageView iv;
					// Walks icon ids 10000 to 10000+brandSum-1, matching the k counter used when
					// the rows were built.
					for (int i = 0; i < brandSum; i++) {

						iv = (ImageView) findViewById(10000 + i);
						iv.setImageBitmap(icoBitmap[i]);
					}
					for (int i = 0; i < CBrandSum; i++) {
						// 先获取相应品牌的组件资源

						LinearLayout linearLayout = (LinearLayout) findViewById(i + 100);
						int[] location = new int[2];
						linearLayout.getLocationOnScreen(location);
					}
				return;
			}
			
			

		}
	}

	LocalActivityManager manager = new LocalActivityManager(this, true);

	/** 注册用于接收返回结果的广播 **/
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
				
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Web replies arrive with their method name; only the two grid methods are parsed
			// here.
			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				String MethodName = intent.getStringExtra("MethodName");
				if ("GetCategoryList".equals(MethodName)||"GetFittingBrand".equals(MethodName)) {
					parseJsonMulti(JsonResultInfo,MethodName);
				}

				if (count == 1) {
					unregisterReceiver(this);
				}
			}
			// The "Ss" broadcast shows this page. It refreshes the cart and search bar every time,
			// builds the page on the first arrival, and otherwise scrolls back to the top.
			if(action.equals("Ss")){
				count2++;
				initShoppingCart();
				ll = (LinearLayout)findViewById(R.id.Ss_ll_search);
				ll.setVisibility(View.VISIBLE);
				actionMark = "Ss";
				if(!isInit){
					isInit = true;
					init();
				}else {
					sv.smoothScrollTo(0, 0);
				}
				
			}


			
		}
	};

	@Override
	public void registerBoradcastReceiver() {
		// Both actions share one receiver, so its onReceive must tell them apart by action.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("JsonResult");
		myIntentFilter.addAction("Ss");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the receiver is registered as not exported, so only this app's
			// broadcasts reach it. Earlier versions require senders to hold
			// UrlHelp.RESULT_PERMISSION.
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	// 页面销毁时注销 onCreate 注册的广播接收者
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is no longer
			// registered; that is ignored so destruction continues.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

}
