/*
 * Shows a paged, filterable product search list and keeps the cart badge in step with it. Each
 * request goes out through a WebServiceHelp call after the broadcast receiver has been registered.
 * Results come back as "JsonResult" broadcasts that name the method they answer, and
 * parseJsonMulti routes them to the product list, the cart count or the add-to-cart handler.
 * Brand, category and fitting pickers return through onActivityResult and restart the search at
 * page 1. Pull-to-refresh and load-more are driven by XListView callbacks, and thumbnails fill in
 * through a static handler that writes into static per-position bitmap arrays.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.CustomUtil;
import com.example.utils.MyApplication;
import com.example.utils.ShoppingCartUtils;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.XListView;
import com.example.utilview.filesHelp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so onRefresh and onLoadMore are called by the list view's pull
 * gestures.
 */
public class ProductListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * The only action the receiver filter accepts; every web-service result this screen handles
	 * must arrive with it.
	 */
	private final String ACTION_NAME = "JsonResult";
	WebServiceHelp wsh = new WebServiceHelp();
	/**
	 * Used only for the cart requests, GetShoppingCart; wsh carries the product searches.
	 */
	WebServiceHelp wsh2 = new WebServiceHelp();                                       //购物车
	String Method = "SearchProductList";
	ProductListAdapter plAdapter;
	/**
	 * Backing rows for plAdapter, each holding the ID, ProductName, SmallImage and Price strings
	 * of one product.
	 */
	private List<Map<String, String>> list;
	String qq = "";
	String phone = "";
	String item = "";
	LinearLayout ll;
	LinearLayout ProductSearch_ll_err;
	ImageView iv; 
	ProgressBar pb;
	/**
	 * Indexed by adapter data position and sized 1000, so positions at or past 1000 have no slot;
	 * each filter change replaces both arrays with empty ones.
	 */
	public static Bitmap[] productBitmapArr;
	public static String[] productNameArr;   
	/**
	 * Total match count taken from the "info" key of the last list result; the page-count
	 * arithmetic depends on it.
	 */
	private int RelContentNum;  
	static filesHelp fileHelp=new filesHelp();
	/**
	 * Static so that the static mHandler2 and showImg can reach the list and the context without
	 * an activity reference.
	 */
	static XListView listView;
	private Handler mHandler;
	TextView tv,tv_search_err;
	String searchKey;
	/**
	 * Shared request parameters, reused for both searches and GetShoppingCart requests, so every
	 * search rebuilds all keys after a clear.
	 */
	Map<String, String> map;
	String brandId = "";                             //厂牌ID
	String brandName = "";                           //厂牌名称 
	String cateId = "";                              //分类ID
	String cateName = "";                            //分类名称 
	String fittingId = "";                           //配件ID
	String fittingName = "";                         //配件名称 
	String userName = "";
	String tempId = "";
	/**
	 * Pages are 1-based; refresh and every filter change set it back to 1.
	 */
	int currentPage = 1;                            // 当前页    
	int pageSize = 15;                                // 每页显示的条数
	int LoginResult = 1;
	boolean  isRefresh = false;
	boolean  isNextPage = false;
	/**
	 * Set when a filter picker returns, so the next list result replaces the rows instead of
	 * appending; it is cleared after one use.
	 */
	boolean  isSx = false;
	CustomUtil util = new CustomUtil();
	ShoppingCartUtils scu = new ShoppingCartUtils();
	MyApplication app;

	static Context context;

	int maxPositon = 0;
	int nowFirstPositon =0 ;
	/**
	 * True while a GetShoppingCart answer is still due, which keeps the receiver registered past
	 * the product-list broadcast.
	 */
	boolean notClose = false;
	
	/**
	 * Runs on the main thread and only touches the row if its position is on screen. The child
	 * index adds one because row 0 of the list view is not a data row, the same offset the click
	 * handler subtracts.
	 */
	public static final Handler mHandler2 = new Handler(){    //在该线程中将从缓存中获取的图片与对应的图片加载的位置关联起来
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                	System.out.println("位置" + msg.arg1 + "可见" + listView.getFirstVisiblePosition());
                	// The condition accepts positions from one before the first visible row up to
                	// one before the last; other positions skip the view update, and their bitmaps
                	// stay only in the array.
                	if(listView.getFirstVisiblePosition() <= msg.arg1 + 1 && msg.arg1  < listView.getLastVisiblePosition()){//在可见区域
                		System.out.println(listView.getItemIdAtPosition(msg.arg1));
                		LinearLayout list_item = (LinearLayout) listView.getChildAt(msg.arg1-listView.getFirstVisiblePosition()+1);
                		ImageView productIv = (ImageView) list_item.findViewById(R.id.item_ProductList_img);
                		productIv.setImageBitmap(productBitmapArr[msg.arg1]);
                	}                    
                    break;
                default:
                	
                    break;
            }
        }
    };

	
	
	
	/**
	 * Resets the image caches, reads the search and filter extras, registers the receiver and
	 * sends the first page request. Registration comes before the request so the result broadcast
	 * has a listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		context = this;
		
		initHead();
		
		//初始化图片缓存
		productBitmapArr = null;
		productBitmapArr = new Bitmap[1000];
		productNameArr = null;
		productNameArr = new String[1000];
		
		app = (MyApplication) getApplication();
		// userName stays empty for guests, and that empty value is what the first search sends.
		if(app.judgeLogin()){  //已登入用户 
			userName = app.getUserName();
		}
		list = new ArrayList<Map<String, String>>();
		listView = (XListView)findViewById(R.id.ProductList_List);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		ll = (LinearLayout) findViewById(R.id.productList_ll_cx);
		ll.setOnClickListener(listener);
		ll = (LinearLayout) findViewById(R.id.productList_ll_fl);
		ll.setOnClickListener(listener);
		ll = (LinearLayout) findViewById(R.id.productList_ll_pj);
		ll.setOnClickListener(listener);
		
		ProductSearch_ll_err = (LinearLayout) findViewById(R.id.ProductSearch_ll_err);
		tv_search_err = (TextView) findViewById(R.id.ProductSearch_err);
		
		//注册广播接收者
		registerBoradcastReceiver();
		
		Intent intent=getIntent();    //获取传入的搜索参数   
		searchKey = intent.getStringExtra("searchKey");
		brandId = intent.getStringExtra("brandId");
		brandName = intent.getStringExtra("brandName");
		cateId = intent.getStringExtra("cateId");
		cateName = intent.getStringExtra("cateName");
		fittingId = intent.getStringExtra("fittingId");
		fittingName = intent.getStringExtra("fittingName");
		item = intent.getStringExtra("item");
		
		mHandler = new Handler();
		plAdapter = new ProductListAdapter(list, this);
		
		// A missing Intent extra gives null, and that null is put into the request map as it is.
		map = new HashMap<String, String>();
		map.put("pageIndex",String.valueOf(currentPage));               // 页码
		map.put("pageSize",String.valueOf(pageSize));               // 每页展示多少条
		
		map.put("key",searchKey);                                      // 检索关键字   
		map.put("cxType",brandId);                             // 车型ID(String)
		map.put("flType",cateId);                              // 分类ID(String)
		map.put("pjType",fittingId);                           // 配件ID(String)
		map.put("item",item);                                  // 商品类别，"promotions"为促销(String)
		map.put("userName",userName);                                  // 用户名(String)
		// The answer arrives later as a broadcast and is handled in parseJsonMulti.
		wsh.getJsonRequest(Method, map, this);
		
		iv = (ImageView)findViewById(R.id.header2_shoppingCart);
		iv.setOnClickListener(listener);
		
		tv = (TextView)findViewById(R.id.ProductSearch_qq);
		tv.setOnClickListener(listener);
		// If reading IndexActivity.qqNum throws, the label and the qq field fall back to the
		// literal shown; the same pattern repeats for the second label and both phone labels.
		try {
			tv.setText(IndexActivity.qqNum);                             //QQ号
			qq = IndexActivity.qqNum;
		} catch (Exception e) {
			tv.setText("123456789");
			qq = "123456789";
		}
		tv = (TextView)findViewById(R.id.ProductSearch_qq2);
		tv.setOnClickListener(listener);
		try {
			tv.setText(IndexActivity.qqNum);                             //QQ号
			qq = IndexActivity.qqNum;
		} catch (Exception e) {
			tv.setText("123456789");
			qq = "123456789";
		}
		tv = (TextView)findViewById(R.id.ProductSearch_phone);
		tv.setOnClickListener(listener);
		try {
			tv.setText(IndexActivity.phone);                             //电话
			phone = IndexActivity.phone;
		} catch (Exception e) {
			tv.setText("4000000000");
			phone = "4000000000";
		}
		tv = (TextView)findViewById(R.id.ProductSearch_phone2);
		tv.setOnClickListener(listener);
		try {
			tv.setText(IndexActivity.phone);          //电话
			phone = IndexActivity.phone;
		} catch (Exception e) {
			tv.setText("4000000000");
			phone = "4000000000";
		}
		
		tv = (TextView)findViewById(R.id.ProductList_tv_cx);      //车型
		// Names longer than four characters are cut to three plus an ellipsis, so "ABCDE" shows as
		// "ABC..." and "ABCD" shows whole.
		if(brandName != null && brandName.length() > 4){
			tv.setText(brandName.substring(0, 3) + "...");
		}else{
			tv.setText(brandName);
		}
		tv = (TextView)findViewById(R.id.ProductList_tv_fl);      //分类
		if(cateName != null && cateName.length() > 4){
			tv.setText(cateName.substring(0, 3) + "...");
		}else{
			tv.setText(cateName);
		}
		tv = (TextView)findViewById(R.id.ProductList_tv_pj);      //配件
		if(fittingName != null && fittingName.length() > 4){
			tv.setText(fittingName.substring(0, 3) + "...");
		}else{
			tv.setText(fittingName);
		}
		
		
		
		
		
	}
	
	
	
	
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The receiver may already be unregistered after its last result, and unregisterReceiver
		// then throws IllegalArgumentException, which is ignored here.
		try {
			unregisterReceiver(mBroadcastReceiver);   //仍在等待结果时离开（或"没有更多了"后）
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	@Override
    protected void onResume() {
        super.onResume();
        
        // Picks up a user name set while this screen was in the background, such as after logging
        // in elsewhere.
        if(!"".equals(app.getUserName())){    //成功登入返回时，登入前的userName被覆盖
        	userName = app.getUserName(); 
        }
        // A non-zero cart count is drawn through ShoppingCartUtils; zero hides the badge.
        int Count = app.getShoppingCartNum();
        if(Count != 0){   
    		scu.SetShoppingCartLoginIn(this ,Count);
    	}else{
    		tv = (TextView)findViewById(R.id.header2_btn_shoppingcart_num);
    		tv.setVisibility(View.INVISIBLE);
    	}
        
    }
	
	
	//监听事件处理
			private View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request codes 2, 3, 4 and LoginResult (1) match the cases in
					// onActivityResult that read the picker or login results.
					switch (v.getId()) {

					case R.id.productList_ll_cx:               //车型(商品列表页面可用)
						Intent intent = new Intent(ProductListActivity.this, CxActivity.class);
						intent.putExtra("productList", "productList");
						startActivityForResult(intent, 2);    //2为请求码RequestCode
						break;
					case R.id.productList_ll_fl:               //分类(商品列表页面可用)
						Intent intent2 = new Intent(ProductListActivity.this, FlActivity.class);
						intent2.putExtra("productList", "productList");
						startActivityForResult(intent2, 3);    //3为请求码RequestCode
						break;
					case R.id.productList_ll_pj:               //配件(商品列表页面可用)
						Intent intent3 = new Intent(ProductListActivity.this, PjActivity.class);
						startActivityForResult(intent3, 4);    //4为请求码RequestCode
						break;	
					case R.id.ProductSearch_qq:
						String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
						break;
					case R.id.ProductSearch_phone: {
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + phone));
						startActivity(phoneIntent);
					}
						break;
						
					case R.id.ProductSearch_qq2:
						String url2 = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url2)));
						break;
					case R.id.ProductSearch_phone2: {
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + phone));
						startActivity(phoneIntent);
					}
						break;
					case R.id.header2_shoppingCart:           //购物车
						// Guests are sent to the login screen for a result; logged-in users open
						// the cart directly.
						if (!app.judgeLogin()) {
							Intent intent5 = new Intent(ProductListActivity.this, AlertLoginActivity.class);
							startActivityForResult(intent5, LoginResult);
						} else {
							Intent intent6 = new Intent(ProductListActivity.this, ShoppingCartActivity.class);
							startActivity(intent6);
						}
						
						break;
						
					
					}
				}
			};
			
			
			
	//对注册的广播进行处理
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        // Any broadcast with the "JsonResult" action is parsed, then the receiver unregisters
        // itself unless a cart answer is still due. In that case it waits for the broadcast named
        // GetShoppingCart before unregistering.
        @Override
        public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();
           String MethodName = intent.getStringExtra("MethodName");
           //收到请求结果广播
           if(action.equals(ACTION_NAME)){
        	   String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
        	   System.out.println("接收到广播"+MethodName);
           	parseJsonMulti(JsonResultInfo,MethodName);
           }
           
           if(notClose == false){ //未请求GetShoppingCart时，收到结果即注销                     
               System.out.println("notClose:"+notClose);
               unregisterReceiver(mBroadcastReceiver);
           }
           
           // MethodName must be present here, or the equals call throws.
           if(notClose == true && MethodName.equals("GetShoppingCart")){ //只有在收到GetShoppingCart后才调用
               notClose = false;
               unregisterReceiver(mBroadcastReceiver);
           }
           
        }
    };

    /**
     * Restricting the broadcast to UrlHelp.RESULT_PERMISSION limits which senders can deliver
     * results. Every request path calls this first, because the receiver removes itself after each
     * answer.
     */
    @Override
    public void registerBoradcastReceiver(){
   	 IntentFilter myIntentFilter = new IntentFilter();
   	 myIntentFilter.addAction(ACTION_NAME);
        //注册广播        
   	 registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
   	 
   	 
    }
			
			
	/*
	 * 处理解析的json信息
	 */
	private void parseJsonMulti(String jsonStr , String MethodName) {
		try {
			// Any result other than GetShoppingCart or AddToShoppingCart is treated as a product
			// list page with keys "list", "content" and "info". A missing key throws
			// JSONException, which is only printed, and the steps after it are skipped.
			tv = (TextView)findViewById(R.id.header2_btn_shoppingcart_num);
			if(MethodName.equals("GetShoppingCart")){
				JSONObject jsonObj = new JSONObject(jsonStr);
				int Count = jsonObj.getInt("Count");
				
				scu.SetShoppingCartLoginIn(this, Count);
				

			}else if(MethodName.equals("AddToShoppingCart")){  //如果是加入购物车的回调，更新购物车的数量
				JSONObject jsonObj = new JSONObject(jsonStr);
				int status = jsonObj.getInt("status");   
				
				// Status 2 leaves the stored count unchanged, but the badge is still shown and the
				// toast still appears.
				if(status == 2)   //status为2时不增加数量
				{
					
				}else{
					int num = app.getShoppingCartNum(); //获得当前在购物车中的数量
					num++;
					tv.setText(String.valueOf(num));    //在购物车中的数量加1
					app.setShoppingCartCount(num);      //存入app
				}
				tv.setVisibility(View.VISIBLE);     //可见
				app.setShoppingCartV(true);
				Toast.makeText(ProductListActivity.this, "已添加一件商品到购物车",
						Toast.LENGTH_SHORT).show();
				
				
			}
			else{
			ll = (LinearLayout) findViewById(R.id.ProductList_LinearLayout_foot2);
    	    ll.setVisibility(View.GONE);
    	    ll = (LinearLayout) findViewById(R.id.ProductList_LinearLayout_foot1);
    	    ll.setVisibility(View.GONE);

			// Pull-to-refresh replaces the rows; a plain next page appends to them.
			if (isRefresh) { // 如果是刷新的就先把老数据清空
				list.clear();
			}
			
			if (isSx) { // 如果是筛选的就先把老数据清空
				list.clear();
				isSx = false;
			}
			
			pb = (ProgressBar) findViewById(R.id.ProductList_ProgressBar); //加载进度条
			pb.setVisibility(View.GONE);

			// The whole JSON text is parsed twice, once for the array and once for the other keys.
			JSONArray jsonObjs = new JSONObject(jsonStr).getJSONArray("list");
			
			JSONObject dataJson = new JSONObject(jsonStr);
			String content = dataJson.getString("content");  //如果不为空：提示内容
			if(!"".equals(content)){   //如果content不为空，显示提示内容
				ll = (LinearLayout) findViewById(R.id.ProductList_LinearLayout_foot1);
				ll.setVisibility(View.VISIBLE);
				tv = (TextView) findViewById(R.id.ProductList_tv_vinContent);
				tv.setText(content);
			}
			
			// Total match count, used for the page count below and in onLoadMore.
			RelContentNum  = dataJson.getInt("info"); //关联数量
			
			// An empty page hides the list and shows the no-result panel, and this also happens
			// when a later page comes back empty.
			if(jsonObjs.length()<1){   //搜索到商品的数量小于1
				ProductSearch_ll_err.setVisibility(View.VISIBLE);  //设为可见   显示无搜索结果
				listView.setVisibility(View.INVISIBLE);      //ListView设为不可见
			}else{
				ProductSearch_ll_err.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
			
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = jsonObjs.optJSONObject(i);
				String ID = jsonObj.getString("ID");
				String ProductName = jsonObj.getString("ProductName");
				String SmallImage = jsonObj.getString("SmallImage");
				String Price = jsonObj.getString("Price");
				HashMap<String, String> tempHashMap = new HashMap<String, String>();  
				
				tempHashMap.put("ID", ID);
				tempHashMap.put("ProductName", ProductName);
				tempHashMap.put("SmallImage", SmallImage);
				tempHashMap.put("Price", Price);
				
				list.add(tempHashMap);
				
			}
			
			// A next page only notifies the adapter. Every other result sets the adapter again,
			// which resets the list to its top, and then asks for the cart count.
			if(isNextPage){  //若是查看下一页，只进行刷新
				System.out.println("下一页...");
				isNextPage = false;  //执行过一次，更新标识符为false
				plAdapter.notifyDataSetChanged();
			}else{
				listView.setAdapter(plAdapter);
				listView.setOnItemClickListener(itemClickListener); 
				
				// notClose is set before the cart request so that the receiver, still handling
				// this broadcast, stays registered for the cart answer.
				if(app.judgeLogin()){  //已登入用户  获取购物车
					notClose = true;
					map.clear();
					map.put("userName",userName);                                  // 用户名(String)
					
					wsh2.getJsonRequest("GetShoppingCart", map, this);
				}
			}
			
			// Page count is the ceiling of RelContentNum / pageSize. With 31 items, (31+15)/15 = 3
			// and 31%15 is not 0, so end is 3. With 30 items the remainder is 0, so end becomes 2.
			// With 0 items end is 0.
			int end = (RelContentNum + pageSize) / pageSize;
		    if(RelContentNum % pageSize == 0){
		    	end = RelContentNum / pageSize;
		    }
		    // When the last page is reached, or there is just one page, the footer shows the end
		    // message; for non-promotion lists the contact panel is also shown.
		    if (((RelContentNum !=0) && (currentPage == end)) || end == 1) {
				tv = (TextView)findViewById(R.id.xlistview_footer_hint_textview);
				if("promotions".equals(item)){
					tv.setText("敬请期待更多促销产品");
				}else{
					//搜索到的商品达到底端，提示联系客服
				   tv.setText("事故件品种繁多，部分产品未及上架，请联系客服");
				   ll = (LinearLayout) findViewById(R.id.ProductList_LinearLayout_foot2);
	    	       ll.setVisibility(View.VISIBLE);
				}	
		    }
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//为每条list商品数据设置单独点击事件
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		// position counts row 0 of the list view, so position 1 maps to list index 0.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(ProductListActivity.this, ProductViewActivity.class);
			intent.putExtra("ID", list.get(position-1).get("ID"));
			startActivity(intent);
		}
		
	};

	//通过handler发送消息，显示指定位置的图片
		public static void showImg(int position){
			// Called when a thumbnail finishes loading. It posts the position to mHandler2 for the
			// on-screen update and also writes that bitmap to UrlHelp.path under
			// productNameArr[position].
			Message mes=new Message();
			mes.arg1 = position;
			mes.what=1;
			mHandler2.sendMessage(mes);
			
			//保存图片到本地
			try {
				fileHelp.saveImgFile(context,productBitmapArr[position], productNameArr[position], UrlHelp.path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

	/*
	 * 各个页面的返回数据的回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Filter cases clear the image caches even when nothing was picked. Only a real pick
		// re-registers the receiver and sends a fresh page-1 search with the new id and the other
		// filters unchanged.
		switch (requestCode) {

		case 1:      //登入成功返回
			userName = (String) data.getSerializableExtra("userName");
			// The login screen returns the user name, and an empty value or the text "null" means
			// no login took place.
			if(!"".equals(userName) && !"null".equals(userName)){   //如果该页面的userName不再为空了，即从登入页面登入成功
				registerBoradcastReceiver();
				map.clear();
				map.put("userName",userName);                                  // 用户名(String)
				
				wsh2.getJsonRequest("GetShoppingCart", map, this);
			}
			break;
		case 2:  // 车型的返回数据
			maxPositon = 0; 
			productBitmapArr = null;
			productBitmapArr = new Bitmap[1000];
			productNameArr = null;
			productNameArr = new String[1000];
			
			// The string "null" from the picker means no brand was chosen, so the current search
			// and rows stay as they are.
			tempId = (String) data.getSerializableExtra("brandId");  //为“null”表示没有选择任何车型
			if("null".equals(tempId)){
			}else{
				isSx = true;    //更新标识为筛选页面
				brandId = (String) data.getSerializableExtra("brandId");
				brandName = (String) data.getSerializableExtra("brandName");
				
				tv = (TextView)findViewById(R.id.ProductList_tv_cx);
				if(brandName.length() > 4){
					tv.setText(brandName.substring(0, 3) + "...");
				}else{
					tv.setText(brandName);
				}
				
				registerBoradcastReceiver();
				
				currentPage = 1;
				// The shared map was last used for a cart request with only userName, so every
				// search key is put back here.
				map.clear();
				map.put("pageIndex",String.valueOf(currentPage));               // 页码
				map.put("pageSize",String.valueOf(pageSize));               // 每页展示多少条
				
				map.put("key",searchKey);                                      // 检索关键字   
				map.put("cxType",brandId);                             // 车型ID(String)
				map.put("flType",cateId);                              // 分类ID(String)
				map.put("pjType",fittingId);                           // 配件ID(String)
				map.put("item",item);                                  // 商品类别，"promotions"为促销(String)
				map.put("userName",userName);                                  // 用户名(String)
				wsh.getJsonRequest(Method, map, this);
			}
			break;
		case 3:  // 分类的返回数据
			maxPositon = 0; 
			productBitmapArr = null;
			productBitmapArr = new Bitmap[1000];
			productNameArr = null;
			productNameArr = new String[1000];
			
			tempId = (String) data.getSerializableExtra("cateId");  //为“null”表示没有选择任何分类
			if("null".equals(tempId)){
			}else{
				isSx = true; 
				cateId = (String) data.getSerializableExtra("cateId");
				cateName = (String) data.getSerializableExtra("cateName");
				tv = (TextView)findViewById(R.id.ProductList_tv_fl);
				if(cateName.length() > 4){
					tv.setText(cateName.substring(0, 3) + "...");
				}else{
					tv.setText(cateName);
				}
				
				registerBoradcastReceiver();
				
				currentPage = 1;
				map.clear();
				map.put("pageIndex",String.valueOf(currentPage));               // 页码
				map.put("pageSize",String.valueOf(pageSize));               // 每页展示多少条
				
				map.put("key",searchKey);                                      // 检索关键字   
				map.put("cxType",brandId);                             // 车型ID(String)
				map.put("flType",cateId);                              // 分类ID(String)
				map.put("pjType",fittingId);                           // 配件ID(String)
				map.put("item",item);                                  // 商品类别，"promotions"为促销(String)
				map.put("userName",userName);                                  // 用户名(String)
				wsh.getJsonRequest(Method, map, this);
			}
			
			break;
		case 4:  // 配件的返回数据
			maxPositon = 0; 
			productBitmapArr = null;
			productBitmapArr = new Bitmap[1000];
			productNameArr = null;
			productNameArr = new String[1000];
			
			tempId = (String) data.getSerializableExtra("fittingId");  //为“null”表示没有选择任何配件
			if("null".equals(tempId)){
			}else{
				isSx = true; 
				fittingId = (String) data.getSerializableExtra("fittingId");
				fittingName = (String) data.getSerializableExtra("fittingName");
				tv = (TextView)findViewById(R.id.ProductList_tv_pj);
				if(fittingName.length() > 4){
					tv.setText(fittingName.substring(0, 3) + "...");
				}else{
					tv.setText(fittingName);
				}
				
				registerBoradcastReceiver();
				
				currentPage = 1;
				map.clear();
				map.put("pageIndex",String.valueOf(currentPage));               // 页码
				map.put("pageSize",String.valueOf(pageSize));               // 每页展示多少条
				
				map.put("key",searchKey);                                      // 检索关键字   
				map.put("cxType",brandId);                             // 车型ID(String)
				map.put("flType",cateId);                              // 分类ID(String)
				map.put("pjType",fittingId);                           // 配件ID(String)
				map.put("item",item);                                  // 商品类别，"promotions"为促销(String)
				map.put("userName",userName);                                  // 用户名(String)
				wsh.getJsonRequest(Method, map, this);
			}
			

			break;
		default:
			break;
		}
	}
	
	/**
	 * Waits two seconds, then sends page 1 with a local map, leaving the shared map as it is.
	 * isRefresh makes the result replace the rows.
	 */
	@Override
	public void onRefresh() {
		if(!"".equals(app.getUserName())){    //成功登入返回时，登入前的userName被覆盖
        	userName = app.getUserName(); 
        }
		registerBoradcastReceiver();
		
		isRefresh = true;
		currentPage = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pageIndex","1");               // 页码
				map.put("pageSize",String.valueOf(pageSize));               // 每页展示多少条
				
				map.put("key",searchKey);                                      // 检索关键字   
				map.put("cxType",brandId);                             // 车型ID(String)
				map.put("flType",cateId);                              // 分类ID(String)
				map.put("pjType",fittingId);                           // 配件ID(String)
				map.put("item",item);                                  // 商品类别，"promotions"为促销(String)
				map.put("userName",userName);                                  // 用户名(String)
				wsh.getJsonRequest(Method, map, ProductListActivity.this);
				// The header and footer animations stop as soon as the request is sent, not when
				// its result arrives.
				onLoad();
			}
		}, 2 * 1000);
	}

	/**
	 * Sets isNextPage so the result is appended, and requests the next page only while currentPage
	 * is below the page count. Otherwise it shows the no-more toast and stops the footer at once.
	 */
	@Override
	public void onLoadMore() {
		registerBoradcastReceiver();
		
		isNextPage = true;
		isRefresh = false;
		
		// Same ceiling arithmetic as in parseJsonMulti. With 31 items and currentPage 2, end is 3,
		// so page 3 is requested after 500 ms.
		int end = (RelContentNum + pageSize) / pageSize;
	    if(RelContentNum % pageSize == 0){
	    	end = RelContentNum / pageSize;
	    }
	    
		// The Runnable reads the currentPage field through ProductListActivity.this, which already
		// holds the incremented page.
		if ((RelContentNum != 0) && (this.currentPage < end)) {
			System.out.println("总页数" + end);
			currentPage++;
			final int currentPage = this.currentPage;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("pageIndex",String.valueOf(ProductListActivity.this.currentPage));               // 页码
					map.put("pageSize",String.valueOf(pageSize));               // 每页展示多少条
					
					map.put("key",searchKey);                                      // 检索关键字   
					map.put("cxType",brandId);                             // 车型ID(String)
					map.put("flType",cateId);                              // 分类ID(String)
					map.put("pjType",fittingId);                           // 配件ID(String)
					map.put("item",item);                                  // 商品类别，"promotions"为促销(String)
					map.put("userName",userName);                                  // 用户名(String)
					wsh.getJsonRequest(Method, map, ProductListActivity.this);
					onLoad();
				}
			}, 500);
		} else {
			Toast.makeText(this, "没有更多了!", Toast.LENGTH_SHORT).show();
			onLoad();
		}
		
		tv = (TextView)findViewById(R.id.xlistview_footer_hint_textview);
		// After the increment, reaching end or having one page shows the end message; otherwise
		// the footer asks for more.
		if (((RelContentNum !=0) && (currentPage == end)) || end == 1) {
			if("promotions".equals(item)){
				tv.setText("敬请期待更多促销产品");
			}else{
				//搜索到的商品达到底端，提示联系客服
				 tv.setText("事故件品种繁多，部分产品未及上架，请联系客服");
				 ll = (LinearLayout) findViewById(R.id.ProductList_LinearLayout_foot2);
	    	     ll.setVisibility(View.VISIBLE);
			}	
	    }else{
	    	//还不到结尾
	    	tv.setText("查看更多");
	    }
	}
	
	/**
	 * Ends both pull animations of the XListView and stamps its refresh time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
}
