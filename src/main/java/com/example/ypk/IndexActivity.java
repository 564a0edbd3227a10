/*
 * Runs the home screen: an auto-advancing ad gallery with page dots, a brand directory built from
 * a cached JSON file, and buttons that open other screens. onCreate first fills
 * ImageAdapter.bitmaps from cached jpg files or built-in images. It then requests the ad list,
 * whose reply arrives as a broadcast and goes through parseAdJsonMulti into connectNet. connectNet
 * loads the images on a worker thread, saves them, and posts "1" to mainHandler to refresh the
 * gallery and dots. parseBrandJsonMulti builds category tabs, headers and brand rows, and
 * downLoadIco fetches their icons on another thread, then posts "2" so the icons are set on views
 * found by id. A Timer task advances the gallery every 5 s; onPause pauses it and timeThread wakes
 * it again after onResume.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.MyApplication;
import com.example.utils.UpdateManager;
import com.example.utilview.CheckNetWork;
import com.example.utilview.GuideGallery;
import com.example.utilview.ImageAdapter;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.yanzi.activity.CameraActivity;

public class IndexActivity extends Activity {
	/**
	 * Static defaults that parseAdJsonMulti overwrites from qq.txt and phone.txt; being static,
	 * the values are shared by every instance and outlive this activity.
	 */
	public static String qqNum="123456789";
	public static String phone="4000000000";
	
	MyApplication app;
	/**
	 * Number of categories in the brand list. It bounds the header-id loops (100 + index) and the
	 * size of brandLocation.
	 */
	int CBrandSum;
	/**
	 * Holds the view id given to each category tab, 1000 + its index.
	 */
	int[] tvArr;
	/**
	 * The receiver tests for this same action by its literal string, so both must stay equal.
	 */
	private final String ACTION_NAME = "JsonResult";
	/**
	 * Number of ad slots. It is 5 for the built-in images, the cached jpg count, or the server
	 * list length, and it sizes the dot row and every ad loop.
	 */
	int adLength;
	public GuideGallery images_ga;

	boolean isLoaded = false;

	/**
	 * Index of the dot currently drawn as selected; changePointView moves it.
	 */
	private int positon = 0;

	private Thread timeThread = null;
	/**
	 * onResume sets this false; timeThread then wakes a paused ImageTimerTask and sets it back to
	 * true.
	 */
	public boolean timeFlag = true;
	/**
	 * timeThread loops for as long as this stays false.
	 */
	private boolean isExit = false;

	public ImageTimerTask timeTaks = null;

	/**
	 * mBitmap, mFileName and adPath are parallel arrays of length adLength, allocated together in
	 * parseAdJsonMulti and filled by connectNet.
	 */
	private Bitmap mBitmap[];
	private String mFileName[];
	String adPath[];
	/**
	 * Icon URLs indexed by the running brand counter k, which counts across all categories, so
	 * slot k matches the icon view with id k + 10000.
	 */
	String urlArr[];
	String brandPath[];
	private Bitmap icoBitmap[];
	/**
	 * Scroll target y per category header, indexed by header id minus 100 and filled by the global
	 * layout listener.
	 */
	int[] brandLocation;
	String jsonResult = "";
	int gallerypisition = 0;
	String Method = "GetAdFilePathList";
	int brandSum = 0;
	private DisplayMetrics dm;
	LinearLayout ll;
	ImageView iv;
	TextView tv;
	ScrollView sv;
	Button btn;
	Intent intent;
	Uri uri;
	long exitTime = 0;

	
	
	/**
	 * handler delays the start of downLoadIco; handler2 drives the BrandList.txt polling runnable.
	 */
	Handler handler = new Handler();
	Handler handler2 = new Handler();
	
	
	WebServiceHelp wsh = new WebServiceHelp();
	filesHelp fileHelp = new filesHelp();
	
	
	
	/**
	 * Polls every 500 ms until BrandList.txt exists, then parses it unless parseAdJsonMulti has.
	 * isLoaded records either parse, so the list is parsed once.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!fileHelp.fileIsExists("BrandList.txt", IndexActivity.this)) {
				handler2.postDelayed(this, 500);
			} else if (!isLoaded) {
				parseBrandJsonMulti(fileHelp.getTxtFileInfo("BrandList.txt",
						IndexActivity.this));
				isLoaded = true;
				handler2.removeCallbacks(this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// File names are later appended straight to UrlHelp.path, so it must be set before init
		// and before any download thread reads it.
		UrlHelp.path = this.getFilesDir().toString();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Registered before the web request below, so the reply broadcast has a receiver when it
		// arrives.
		registerBoradcastReceiver();
		List<String> list = new ArrayList<String>();

		// Cached ad images from earlier runs; when present, they are shown before the network
		// answers.
		list = fileHelp.GetFiles(UrlHelp.path, "jpg", true);

		this.adLength = 5;
		ImageAdapter.isUseInnerImg = true;
		this.app=(MyApplication) this.getApplication();
		// With cached images, adLength becomes their count and the adapter stops using its inner
		// images. Otherwise adLength stays 5 and the built-in images are shown.
		if (list.size() != 0) {
			ImageAdapter.bitmaps = new Bitmap[list.size()];
			System.out.println("本地获取");
			this.adLength = list.size();
			for (int i = 0; i < list.size(); i++) {
				ImageAdapter.bitmaps[i] = BitmapFactory.decodeFile(list.get(i));
			}
			ImageAdapter.isUseInnerImg = false;
		} else {
			System.out.println("程序自带");
		}
		
		CheckNetWork.checkNetWork(IndexActivity.this);
		// Runs asynchronously; the result comes back as a "JsonResult" broadcast carrying the
		// method name, which mBroadcastReceiver checks.
		wsh.getJsonRequest(Method, new HashMap<String, String>(), this);
		
		// init assigns images_ga and sv, which the timer task and the click listener read, so it
		// runs before startImgPlay.
		init();
		startImgPlay();

		btn = (Button) findViewById(R.id.index_btn_search);
		btn.setOnClickListener(listener);

		btn = (Button) findViewById(R.id.header1_btn_shoppingCart);
		btn.setOnClickListener(listener);

		btn=(Button) findViewById(R.id.header1_btn_qq);
		btn.setOnClickListener(listener);
		
		btn = (Button) findViewById(R.id.index_btn_sys);
		btn.setOnClickListener(listener);

		btn = (Button) findViewById(R.id.btn_phone);
		btn.setOnClickListener(listener);
		
		ll = (LinearLayout) findViewById(R.id.ll_phone);
		ll.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_cx);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_rm);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_xp);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_zchy);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_bzzx);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_gg);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_qxfw);
		iv.setOnClickListener(listener);
		
		iv=(ImageView) findViewById(R.id.index_img_more);
		iv.setOnClickListener(listener);
		
		tv=(TextView) findViewById(R.id.index_bk);
		tv.setOnClickListener(listener);

		tv=(TextView) findViewById(R.id.index_xfl);
		tv.setOnClickListener(listener);

		tv=(TextView) findViewById(R.id.index_ft);
		tv.setOnClickListener(listener);

		tv=(TextView) findViewById(R.id.index_ns);
		tv.setOnClickListener(listener);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays 0 for every non-tab view, which means no scrolling at the end of onClick.
			int id = 0;
			switch (v.getId()) {
			// Category tabs (ids 1000+) scroll to their header (ids 100+)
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
				
			// Opens the camera screen only for a logged-in user; otherwise it shows a toast and
			// opens the login prompt. index_img_rm below behaves the same way.
			case R.id.index_btn_sys:
				if(IndexActivity.this.app.judgeLogin()){
					Intent intent=new Intent(IndexActivity.this,CameraActivity.class);
					IndexActivity.this.startActivity(intent);
				}else{
					Toast.makeText(IndexActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(IndexActivity.this,AlertLoginActivity.class);
					IndexActivity.this.startActivity(intent);
				}
				break;

			case R.id.index_btn_search: {
				// The search text is passed as typed, empty or not.
				EditText et = (EditText) findViewById(R.id.index_EditText_search);
				String searchKey = et.getText().toString();
				Intent intent=new Intent(IndexActivity.this,ProductListActivity.class);
				intent.putExtra("searchKey",searchKey);
				startActivity(intent);
			}
				break;
				
			case R.id.index_img_rm:
				if(IndexActivity.this.app.judgeLogin()){
					Intent intent=new Intent(IndexActivity.this,CameraActivity.class);
					IndexActivity.this.startActivity(intent);
				}else{
					Toast.makeText(IndexActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(IndexActivity.this,AlertLoginActivity.class);
					IndexActivity.this.startActivity(intent);
				}
				break;
				
			case R.id.index_img_cx:{
				String item="promotions";
				Intent intent1=new Intent(IndexActivity.this,ProductListActivity.class);
				intent1.putExtra("item",item);
				startActivity(intent1);
			}
				break;
			case R.id.index_img_xp:{
				String item="new";
				Intent intent1=new Intent(IndexActivity.this,ProductListActivity.class);
				intent1.putExtra("item",item);
				startActivity(intent1);
			}
				break;
				
			case R.id.index_img_gg:{
				Intent intent1=new Intent(IndexActivity.this,NewsListActivity.class);
				startActivity(intent1);
			}
				break;
				
			case R.id.index_img_bzzx:{
				Intent intent1=new Intent(IndexActivity.this, MoreInformationActivity.class);
				intent1.putExtra("type","help");
				startActivity(intent1);
			}
				break;
				
			case R.id.index_img_zchy:{
				Intent intent1=new Intent(IndexActivity.this, UserRegisterActivity.class);
				startActivity(intent1);
			}
				break;
				
			case R.id.index_img_qxfw:{
		
				Intent intent1=new Intent(IndexActivity.this,NewsListActivity.class);
				intent1.putExtra("cateid", "112");
				intent1.putExtra("title", "汽车保养");
				startActivity(intent1);
			}
				break;
				
				
			case R.id.index_img_more:{
				Intent intent1=new Intent(IndexActivity.this,MoreInformationActivity.class);
				startActivity(intent1);
			}
				break;
				
			case R.id.index_bk:{
				Intent intent1=new Intent(IndexActivity.this,Cx2Activity.class);
				intent1.putExtra("brandName", "别克");
				intent1.putExtra("brandId", "1");
				startActivity(intent1);
			}
				break;
					
			case R.id.index_xfl:{
				Intent intent1=new Intent(IndexActivity.this,Cx2Activity.class);
				intent1.putExtra("brandName", "雪佛兰");
				intent1.putExtra("brandId", "2");
				startActivity(intent1);
			}
				break;
					
			case R.id.index_ft:{
				Intent intent1=new Intent(IndexActivity.this,Cx2Activity.class);
				intent1.putExtra("brandName", "福特");
				intent1.putExtra("brandId", "3");
				startActivity(intent1);
			}
				break;
					
			case R.id.index_ns:{
				Intent intent1=new Intent(IndexActivity.this,Cx2Activity.class);
				intent1.putExtra("brandName", "尼桑");
				intent1.putExtra("brandId", "4");
				startActivity(intent1);
			}
				break;
				
				
			// The row and the button both place the call directly with ACTION_CALL, which needs
			// the CALL_PHONE permission at runtime.
			case R.id.ll_phone:{
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			}
				break;
				
			case R.id.btn_phone:{
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			}
				break;
				
			case R.id.header1_btn_shoppingCart:
				if(!app.judgeLogin()){
					Intent intent=new Intent(IndexActivity.this,AlertLoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(IndexActivity.this,ShoppingCartActivity.class);
					startActivity(intent);
				}
				
				break;
			
			case R.id.header1_btn_qq:
				// Builds a chat deep link from qqNum, which may have been replaced from qq.txt.
				String url="mqqwpa://im/chat?chat_type=wpa&uin="+qqNum;
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				break;
			}
			
			// Maps a tab to its header, e.g. tab 1003 gives id 103 and scrolls to
			// brandLocation[3]. Only tabs 1000–1008 have cases, so a tenth or later tab leaves id
			// at 0 and does not scroll.
			if (id != 0) {
				sv.smoothScrollTo(0, brandLocation[id - 100]);
			}
		}
	};

	/**
	 * Runs on the Timer thread. While timeCondition is false, it blocks on its own monitor until
	 * timeThread calls notifyAll; it then asks autoGalleryHandler to select the next gallery item.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;

		public void run() {
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						// wait releases this task's monitor, which lets timeThread enter
						// synchronized(timeTaks) and notify. The loop re-checks timeCondition
						// after each wake-up.
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {

				// Next position is the current selection plus one, e.g. item 2 selected gives pos
				// 3. The gallery is read from a non-UI thread here, but only the handler changes
				// it.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				// Once MainActivity.isStop is set, the task and the whole Timer are cancelled. A
				// cancelled Timer cannot be scheduled again, so the slideshow stays stopped for
				// this instance.
				if (MainActivity.isStop) {
					timeTaks.cancel();
					autoGallery.cancel();
				} else {
					autoGalleryHandler.sendMessage(msg);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * The first advance comes 5 s after start, then one every 5 s at a fixed rate. The helper
	 * thread checks timeFlag every 1.5 s, so a resume takes effect within about 1.5 s.
	 */
	private void startImgPlay() {
		timeTaks = new ImageTimerTask();
		this.autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
		this.timeThread = new Thread() {
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// notifyAll must be called while holding the task's monitor, which is why this
					// block is synchronized on timeTaks.
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};

		this.timeThread.start();
	}

	private void init() {
		// Parses the brand list now if it is already cached; otherwise it starts the 500 ms
		// polling runnable after 300 ms.
		if (fileHelp.fileIsExists("BrandList.txt", this)) {
			parseBrandJsonMulti(fileHelp.getTxtFileInfo("BrandList.txt", this));
			this.isLoaded = true;
		} else {
			handler2.postDelayed(runnable, 300);
		}
		if (fileHelp.fileIsExists("qq.txt", this)) {

		}
		// These three files are parsed whether or not they exist. Failures raised as JSONException
		// are caught inside parseAdJsonMulti and leave the defaults in place.
		parseAdJsonMulti(fileHelp.getTxtFileInfo("qq.txt", this), "qq");
		parseAdJsonMulti(fileHelp.getTxtFileInfo("phone.txt", this), "GetPhone");
		if (fileHelp.fileIsExists("GetNewVersion.txt", this)) {

		}
		parseAdJsonMulti(fileHelp.getTxtFileInfo("GetNewVersion.txt", this),
				"GetNewVersion");
		sv = (ScrollView) findViewById(R.id.index_scrollView);
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(IndexActivity.this);
		ImageAdapter imageAdapter = new ImageAdapter(IndexActivity.this);
		images_ga.setAdapter(imageAdapter);
		// Runs after adLength is final for the cached or built-in case, so the dot count matches
		// the images.
		initPointLinear();

		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

			}
		});
	}

	/**
	 * Makes the dot row's child count equal adLength by removing from the end or appending. For
	 * example, 5 dots with adLength 3 removes indexes 4 and 3. Only a dot appended at index 0 is
	 * drawn selected.
	 */
	private void initPointLinear() {
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		int count = pointLinear.getChildCount();
		if (count != adLength) {
			if (count > adLength) {

				for (int i = count; i > adLength; i--) {
					pointLinear.removeViewAt(i - 1);
				}

			} else if (count < adLength) {

				pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
				for (int i = count; i < adLength; i++) {
					ImageView pointView = new ImageView(this);
					if (i == 0) {
						pointView
								.setBackgroundResource(R.drawable.dot_selected2);
					} else {
						pointView
								.setBackgroundResource(R.drawable.dot_unselected2);
					}
					pointLinear.addView(pointView);
				}
			}
		}
	}

	/**
	 * Moves the selected look from dot positon to dot cur. If either index has no child, nothing
	 * changes and positon keeps its old value.
	 */
	public void changePointView(int cur) {

		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);

		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);

		if (view != null && curView != null) {

			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;

			pointView.setBackgroundResource(R.drawable.dot_unselected2);
			curPointView.setBackgroundResource(R.drawable.dot_selected2);

			positon = cur;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells timeThread to wake the task paused by onPause.
		timeFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (timeTaks != null) {
			// The task's next run blocks in wait until onResume and timeThread release it.
			timeTaks.timeCondition = false;
		}

	}

	/**
	 * Handles a single delivery and then unregisters itself. A "JsonResult" for another method
	 * name, or a "Result" failure, still ends listening, so later ad results are not received.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("JsonResult")) {
				String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
				if (intent.getStringExtra("MethodName").equals(
						"GetAdFilePathList")) {

					parseAdJsonMulti(JsonResultInfo, "ad");

				}
			} else if (action.equals("Result")) {
				Toast.makeText(IndexActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
			}
			unregisterReceiver(this);
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		myIntentFilter.addAction("Result");
		// From API 33, the receiver is registered as not exported. Older versions require senders
		// to hold UrlHelp.RESULT_PERMISSION.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	/**
	 * Created on the UI thread during construction, so it runs on the main looper. setSelection
	 * therefore happens on the UI thread even though the message is sent from the Timer thread.
	 */
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				images_ga.setSelection(msg.getData().getInt("pos"));

				break;
			}

			}

		}
	};

	Timer autoGallery = new Timer();

	/**
	 * Handles four payloads. "qq" reads "Count" into qqNum, "GetPhone" "phone" into phone (dashes
	 * removed). "GetNewVersion" shows the update
	 * dialog whenever the remote version string differs from the installed one. Any other name
	 * reads the ad list.
	 */
	private void parseAdJsonMulti(String jsonStr, String MethodName) {
		try {

			if ("qq".equals(MethodName)) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String qq = jsonObj.getString("Count");
				qqNum=qq;
				
			} else if ("GetPhone".equals(MethodName)) {
				phone = new JSONObject(jsonStr).getString("phone").replaceAll("-", "");
			} else if ("GetNewVersion".equals(MethodName)) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String newVersion = jsonObj.getString("androidVersion");
				String version=this.getVersionName();
				if(!newVersion.equals(version)){
					UpdateManager updateManager = new UpdateManager(this);
					updateManager.showNoticeDialog("有新版本");
				}
				
			} else {
				// A new, empty ImageAdapter.bitmaps array replaces the old one here; connectNet
				// then fills it slot by slot, and mainHandler refreshes the adapter when "1"
				// arrives.
				JSONArray jsonObjs = new JSONObject(jsonStr).getJSONArray("list");
				adLength = jsonObjs.length();
				adPath = new String[adLength];
				mFileName = new String[adLength];
				mBitmap = new Bitmap[adLength];
				ImageAdapter.bitmaps = new Bitmap[adLength];

				for (int i = 0; i < adLength; i++) {

					String AdFilePath = jsonObjs.optJSONObject(i).getString(
							"AdFilePath");

					adPath[i] = AdFilePath;

				}

				// Needs adPath, mFileName and mBitmap already allocated above, since its thread
				// writes into them by index.
				connectNet();
				// Covers the case where BrandList.txt appeared after init, so the directory is
				// built at most once together with the runnable and init.
				if (fileHelp.fileIsExists("BrandList.txt", this) && !isLoaded) {
					parseBrandJsonMulti(fileHelp.getTxtFileInfo("BrandList.txt",
							this));
					isLoaded = true;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bound to the main looper explicitly, so messages posted from the download and save threads
	 * update views on the UI thread.
	 */
	MainActivityHandler mainHandler = new MainActivityHandler(Looper.getMainLooper());

	class MainActivityHandler extends Handler {
		public MainActivityHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// "1" means the ad images are loaded and saved; "2" means the brand icons are loaded.
			if (msg.obj.toString().equals("1")) {
				ImageAdapter.isUseInnerImg = false;
				((ImageAdapter) images_ga.getAdapter()).notifyDataSetChanged();
				initPointLinear();
			} else if (msg.obj.toString().equals("2")) {
				for (int i = 0; i < brandSum; i++) {
					// Icon views were given ids k + 10000 in parseBrandJsonMulti; a slot whose
					// download failed stays null and clears that view's image.
					ImageView iv = (ImageView) findViewById(i + 10000);
					iv.setImageBitmap(icoBitmap[i]);
				}

				for (int i = 0; i < CBrandSum; i++) {
					LinearLayout linearLayout = (LinearLayout) findViewById(i + 100);
					int[] location = new int[2];
					linearLayout.getLocationOnScreen(location);

				}

			}
		}
	}

	/**
	 * Posted on the UI handler, it starts a worker thread. For each brand, it takes the last URL
	 * path segment as the file name, e.g. ".../logo/a.png" gives "a.png", decodes the cached file
	 * if one exists, and otherwise downloads the image and saves it.
	 */
	Runnable downLoadIco = new Runnable() {
		public void run() {

			new Thread() {
				public void run() {
					for (int i = 0; i < brandSum; i++) {

						String icoFileName = urlArr[i].split("/")[urlArr[i]
								.split("/").length - 1];
						if (fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
							if (!urlArr[i].equals("http://www.shop.example")
									&& fileHelp.fileIsExists(UrlHelp.path
											+ icoFileName)) {
								icoBitmap[i] = BitmapFactory.decodeFile(UrlHelp.path
										+ icoFileName);

							}
						} else {
							try {
								URL imgUrl = new URL(urlArr[i]);
								if (!urlArr[i].equals("http://www.shop.example")) {
									icoFileName = urlArr[i].split("/")[urlArr[i]
											.split("/").length - 1];
									HttpURLConnection conn = (HttpURLConnection) imgUrl
											.openConnection();
									conn.setDoInput(true);
									conn.connect();
									InputStream is = conn.getInputStream();
									icoBitmap[i] = BitmapFactory.decodeStream(is);

									if (!fileHelp.fileIsExists(UrlHelp.path
											+ icoFileName)) {
										fileHelp.saveImgFile(
												IndexActivity.this, icoBitmap[i],
												icoFileName, UrlHelp.path);
									}
								}

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// The "2" message is posted after the last index whether or not that icon
						// loaded. If brandSum is 0, no message is sent.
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

	/**
	 * Expects a top-level "Name" holding the total brand count and a "list" of categories, each
	 * with "Name" and its own "list" of brands carrying "Name", "id" and "LogoPic". The count in
	 * "Name" must be at least the real number of brands, or urlArr[k] goes out of range; only
	 * JSONException is caught.
	 */
	private void parseBrandJsonMulti(String jsonStr) {
		try {
			JSONArray jsonObjs = new JSONObject(jsonStr).getJSONArray("list");
			LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
			// Parses the same string again; its first value is the top-level object, and its
			// "Name" field gives the total brand count.
			JSONObject person = (JSONObject) new JSONTokener(jsonStr)
					.nextValue();
			brandSum = Integer.parseInt(person.getString("Name"));

			urlArr = new String[brandSum];
			icoBitmap = new Bitmap[brandSum];

			CBrandSum = jsonObjs.length();
			brandLocation = new int[CBrandSum];

			int k = 0;

			tvArr = new int[jsonObjs.length()];

			for (int i = 0; i < jsonObjs.length(); i++) {

				String cname = String.valueOf(i);
				JSONObject jsonObj = jsonObjs.optJSONObject(i);
				JSONArray jsonObjs2 = jsonObj.getJSONArray("list");

				String CBrandName = jsonObj.getString("Name");

				final TextView tv = new TextView(IndexActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every tab except the first gets a 30 px left gap; a divider image follows every
				// tab except the last.
				if (i != 0) {
					lp.setMargins(30, 0, 0, 0);
				}
				tv.setText(CBrandName);
				tv.setTextColor(Color.parseColor("#565656"));
				tv.setLayoutParams(lp);
				tv.setPadding(0, 0, 10, 0);

				ImageView iv = new ImageView(IndexActivity.this);

				if (i != (jsonObjs.length() - 1)) {
					iv.setImageResource(R.drawable.v_line);
					LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Divider and row heights are one twentieth of the screen height, e.g. 96 px
					// on a 1920 px tall display.
					imagebtn_params.height = (dm.heightPixels / 20);
					imagebtn_params.leftMargin = 10;
					iv.setLayoutParams(imagebtn_params);
				}
				// Category tab ids start at 1000, category header ids at 100, brand icon ids at 10000
				tv.setId(i + 1000);
				tvArr[i] = i + 1000;
				tv.setOnClickListener(listener);

				linearLayout5.addView(tv);
				linearLayout5.addView(iv);

				LinearLayout linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
				LinearLayout linearLayout = new LinearLayout(
						IndexActivity.this);
				linearLayout.setBackgroundResource(R.drawable.barbackground2);

				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(dm.heightPixels / 20));
				linearLayout.setLayoutParams(lp2);

				ImageView iv1 = new ImageView(IndexActivity.this);

				LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(20, 0, 0, 0);

				lp.gravity = Gravity.CENTER;
				lp6.setMargins(20, 0, 0, 0);
				lp6.gravity = Gravity.CENTER;

				iv1.setLayoutParams(lp6);
				iv1.setImageResource(R.drawable.huangdian);


				TextView tv1 = new TextView(IndexActivity.this);
				tv1.setTextColor(Color.parseColor("#000000"));
				TextPaint tp = tv1.getPaint();
				tp.setFakeBoldText(true);
				tv1.setLayoutParams(lp);
				tv1.setText(CBrandName);
				tv1.setTextSize(14);

				// After layout, it stores each header's on-screen y minus 200 in brandLocation,
				// e.g. y 1400 gives 1200, so a tab scrolls the header into view with a 200 px
				// margin. It also removes itself from each header's observer.
				final ViewTreeObserver vto2 = linearLayout
						.getViewTreeObserver();

				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						for (int i = 0; i < CBrandSum; i++) {
							LinearLayout linearLayout = (LinearLayout) findViewById(i + 100);
							linearLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int[] location = new int[2];
							linearLayout.getLocationOnScreen(location);
							int y = location[1];
							brandLocation[i] = y - 200;
						}

					}
				});

				// The header id 100 + i is what the layout listener, mainHandler and the tab
				// mapping look up.
				linearLayout.setId(i + 100);
				linearLayout.addView(iv1);
				linearLayout.addView(tv1);

				LinearLayout SubLinearLayout = new LinearLayout(
						IndexActivity.this);
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				SubLinearLayout.setOrientation(LinearLayout.VERTICAL);
				SubLinearLayout.setLayoutParams(lp4);

				for (int j = 0; j < jsonObjs2.length(); j++) {
					cname = String.valueOf(j);
					JSONObject jsonObj2 = jsonObjs2.optJSONObject(j);
					final String BrandName = jsonObj2.getString("Name");
					final String BrandId = jsonObj2.getString("id");
					String LogoPic = jsonObj2.getString("LogoPic");

					// k keeps counting across categories, so urlArr[k], icon id k + 10000 and
					// downLoadIco's index i all refer to the same brand.
					urlArr[k] = "http://www.shop.example" + LogoPic;

					LinearLayout SubLinearLayout2 = new LinearLayout(
							IndexActivity.this);
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							(dm.heightPixels / 20));
					SubLinearLayout2
							.setBackgroundResource(R.drawable.brandbackgroundbar);
					SubLinearLayout2.setLayoutParams(lp3);
					// Each row captures its own final BrandName and BrandId, so a tap opens that
					// brand's screen.
					SubLinearLayout2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(IndexActivity.this,
									Cx2Activity.class);
							intent.putExtra("brandName", BrandName);
							intent.putExtra("brandId", BrandId);
							startActivity(intent);

						}
					});

					TextView tv2 = new TextView(IndexActivity.this);
					tv2.setTextColor(Color.parseColor("#808080"));
					LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp7.setMargins(20, 0, 0, 0);
					lp7.gravity = Gravity.CENTER;
					tv2.setLayoutParams(lp7);
					tv2.setText(BrandName);

					ImageView iv2 = new ImageView(IndexActivity.this);
					LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
							40, 40);
					lp5.setMargins(50, 0, 0, 0);
					lp5.gravity = Gravity.CENTER;
					iv2.setLayoutParams(lp5);
					iv2.setId(k + 10000);

					SubLinearLayout2.addView(iv2);
					SubLinearLayout2.addView(tv2);

					SubLinearLayout.addView(SubLinearLayout2);

					k++;

				}
				linearLayout7.addView(linearLayout);
				linearLayout7.addView(SubLinearLayout);
			}
			// Runs once all rows and icon views are added, so mainHandler can later find them by
			// id.
			handler.postDelayed(downLoadIco, 50);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on connectNet's worker thread and saves each ad image that is not yet on disk. An
	 * IOException stops the loop before "1" is posted, so the gallery is not refreshed in that
	 * case.
	 */
	private void saveFileRunnable() {
		try {

			for (int i = 0; i < adLength; i++) {
				if (!fileHelp.fileIsExists((UrlHelp.path + mFileName[i]))) {
					fileHelp.saveImgFile(this, mBitmap[i], mFileName[i],
							UrlHelp.path);
				}
			}

			Message message = new Message();
			message.obj = "1";
			mainHandler.sendMessage(message);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits up to 15 s to connect and returns the stream only for HTTP 200, otherwise null.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {

			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Reads adLength and the arrays when the thread runs. For each ad, the file name is the last
	 * segment of its path. A cached file is decoded from disk; otherwise the image is downloaded,
	 * and a failure is logged, leaving that slot null.
	 */
	private void connectNet() {
		try {

			new Thread() {
				public void run() {
					for (int i = 0; i < adLength; i++) {
						String filePath = "http://www.shop.example" + adPath[i];
						mFileName[i] = adPath[i].split("/")[adPath[i].split("/").length - 1];
						if (!fileHelp.fileIsExists((UrlHelp.path + mFileName[i]))) {
							try {
								mBitmap[i] = BitmapFactory
										.decodeStream(getImageStream(filePath));
							} catch (Exception e) {
								System.out.println("AD解析出错");
								e.printStackTrace();
							}
							// This bitmap is also kept in mBitmap[i] so saveFileRunnable can write
							// it to disk afterwards.
							ImageAdapter.bitmaps[i] = mBitmap[i];
						} else {
							ImageAdapter.bitmaps[i] = BitmapFactory
									.decodeFile(UrlHelp.path + mFileName[i]);
						}
					}
					saveFileRunnable();

				};
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses a 5 s connect timeout and reads the whole response body into memory through readStream
	 * when the status is 200.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == 200) {

			return readStream(inStream);
		}
		return null;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes both streams and returns
	 * the bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {

			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// The first back press shows a toast and records the time; a second press within 2 s
			// finishes the activity and ends the process. For example, presses at 0 s and 1.5 s
			// exit, while presses at 0 s and 2.5 s only show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
			
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else

			{
				finish();
				
				System.exit(0);
			}
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	
	/**
	 * Returns the installed versionName, or "" when the package lookup fails.
	 */
	private String getVersionName()  
	{  
		PackageManager packageManager=getPackageManager();
	    PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		    String version = packInfo.versionName;  
		      
		    return version;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
	    return "";
	}  
	
	
}
