/*
 * Builds a shop screen that shows a category grid, brand groups under headings and an
 * accessory-brand grid, all inside one scroll view. Nothing is built until a "Fl" broadcast
 * arrives. That broadcast runs init once. Init builds the brand groups from a cached
 * BrandList.txt. The two grids come from cached files, or from web-service requests whose results
 * return as "JsonResult" broadcasts for parseJsonMulti. After the brand views exist, downLoadIco
 * loads the logos on a worker thread and posts message "2" to mainHandler, which fills the logo
 * views. View ids encode indices: group headers are 100+i, header labels 1000+i and logos 10000+k.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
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

public class Ss3Activity extends BaseActivity {
	
	/**
	 * Category grid rows, each with keys "id" and "Name". This stays null until a category result
	 * is parsed, and the layout listener waits on it.
	 */
	List<Map<String, String>> arrayList;
	/**
	 * Accessory-brand grid rows with keys "id", "Name" and "Picture". This has the same null gate
	 * as arrayList.
	 */
	List<Map<String, String>> arrayList2;
	Ss3Adapter ssAdapter;
	Ss3Adapter ssAdapter2;
	filesHelp fileHelp=new filesHelp();
	/**
	 * One helper per request: wsh asks for the category list and wsh2 for the accessory brands.
	 */
	WebServiceHelp wsh=new WebServiceHelp();
	WebServiceHelp wsh2=new WebServiceHelp();
	LinearLayout ll;
	Button btn;
	MultiScrollGridView gv; 
    TextView tv;
    ScrollView sv;
    /**
     * Logo URLs indexed by the running brand counter k across all groups, sized brandSum.
     */
    String []urlArr;
    /**
     * Per brand group, the header's on-screen y minus 235, written by the layout listener. The
     * tabs, header labels and actionMark scroll to these values.
     */
    int []brandLocation;
    String []brandPath;
    /**
     * Total brand count read from the JSON, used to size urlArr and icoBitmap and as the loop
     * bound for logo loading and display.
     */
    int brandSum=0;
    /**
     * Number of brand groups, which is the length of brandLocation.
     */
    int CBrandSum;
    int []tvArr;
    int count=0;
    int count2=0;
    /**
     * Set by the first "Fl" broadcast so init builds the views only once.
     */
    boolean isInit=false;
    private DisplayMetrics dm;
	Handler handler=new Handler(); 
	/**
	 * Bound to the main looper so the download thread can hand bitmaps to the UI thread.
	 */
	MainSsActivityHandler mainHandler=new MainSsActivityHandler(Looper.getMainLooper());
	LocalActivityManager manager=new LocalActivityManager(this,true);
	private Bitmap[] icoBitmap;
	/**
	 * Chooses the scroll target once positions are measured: "Ss" goes to the top, "Cx" to the
	 * first group, "Fl" to the last.
	 */
	String actionMark;
	/**
	 * Time of the last unrepeated back press, used for the two-press exit.
	 */
	long exitTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ss);
		
		dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
		// Only the receiver is set up here; views are filled when the "Fl" broadcast calls init.
		registerBoradcastReceiver();
		
	}
	
	/**
	 * Wires the header and search controls, builds the brand groups, then fills both grids from a
	 * cache file or by a web-service request, and hooks up the tabs and fixed brand shortcuts.
	 */
	private void init(){
		tv=(TextView) this.findViewById(R.id.header2_textView_title);
		tv.setText("示例商城");
		btn=(Button) this.findViewById(R.id.header2_btn_leftTop);
		btn.setVisibility(Button.INVISIBLE);// 不可见，保留占位
		sv=(ScrollView) this.findViewById(R.id.ss_scrollView);
		// btn is reused for the search button; the header button above only needed hiding.
		btn=(Button) this.findViewById(R.id.Ss_btn_search);
		btn.setOnClickListener(listener);
		
		if(fileHelp.ifFileExpired("BrandList.txt", "day", Ss3Activity.this)){
		}
		//获取品牌列表文件信息,并且解析成品牌
		parseBrandJsonMulti(fileHelp.getTxtFileInfo("BrandList.txt", Ss3Activity.this));
		
		// The same empty parameter map is sent with both requests.
		Map<String, String> map=new HashMap<String, String>();
		
	    //如果分类列表文件存在，则不调用WebService，否则调用WebService
		if(fileHelp.fileIsExists("CategoryList.txt", Ss3Activity.this)){
			
			// A cached file is parsed at once; otherwise the grid is filled later, when the
			// receiver gets the matching "JsonResult", and the list stays null until then.
			parseJsonMulti(fileHelp.getTxtFileInfo("CategoryList.txt", Ss3Activity.this),"GetCategoryList");
			
		}else{
			wsh.getJsonRequest("GetCategoryList",map,Ss3Activity.this);
		}
		
		if(fileHelp.fileIsExists("FittingBrand.txt", Ss3Activity.this)){
			parseJsonMulti(fileHelp.getTxtFileInfo("FittingBrand.txt", Ss3Activity.this),"GetFittingBrand");
			
		}else{
			wsh2.getJsonRequest("GetFittingBrand",map,Ss3Activity.this);
		}
		// ll is reused for the three tabs, which all share one listener.
		ll=(LinearLayout) this.findViewById(R.id.ss_ll_Category);
		ll.setOnClickListener(listener);
		ll=(LinearLayout) this.findViewById(R.id.ss_ll_brand);
		ll.setOnClickListener(listener);
		ll=(LinearLayout) this.findViewById(R.id.ss_ll_FittingBrand);
		ll.setOnClickListener(listener);
		tv=(TextView) this.findViewById(R.id.ss_bk);
		tv.setOnClickListener(listener);
		tv=(TextView) this.findViewById(R.id.ss_xfl);
		tv.setOnClickListener(listener);
		tv=(TextView) this.findViewById(R.id.ss_ft);
		tv.setOnClickListener(listener);
		tv=(TextView) this.findViewById(R.id.ss_ns);
		tv.setOnClickListener(listener);
	}
	
	/**
	 * One listener serves the search button, the tabs, the four fixed brand shortcuts and every
	 * group label; the view id picks the action.
	 */
	private OnClickListener listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText et;
			int id=0;
			switch (v.getId()) {
			case R.id.Ss_btn_search:
				et=(EditText)Ss3Activity.this.findViewById(R.id.Ss_EditText_search);
				String searchKey=et.getText().toString();
				Intent intent = new Intent(Ss3Activity.this,ProductListActivity.class);
		        intent.putExtra("searchKey", searchKey);
				Ss3Activity.this.startActivity(intent);
				break;
			case R.id.ss_ll_Category:
				sv.smoothScrollTo(0,0);
				break;
			case R.id.ss_ll_brand:
				// Brand tab: scrolls to 100 pixels above the first group's recorded position.
				sv.smoothScrollTo(0,brandLocation[0]-100);
				break;
			case R.id.ss_ll_FittingBrand:
				// Accessory tab: scrolls to the last group's recorded position.
				sv.smoothScrollTo(0,brandLocation[brandLocation.length-1]);
				break;
			case R.id.ss_bk:
				Intent intent1 = new Intent(Ss3Activity.this,Cx2Activity.class);
				// Fixed shortcuts pass a hard-coded name and brand id 1 to 4 to Cx2Activity.
				intent1.putExtra("brandName","别克");
				intent1.putExtra("brandId","1");
				Ss3Activity.this.startActivity(intent1);
				break;
			case R.id.ss_xfl:
				Intent intent2 = new Intent(Ss3Activity.this,Cx2Activity.class);
				intent2.putExtra("brandName","雪佛兰");
				intent2.putExtra("brandId","2");
				Ss3Activity.this.startActivity(intent2);
				
				break;
			case R.id.ss_ft:
				Intent intent3 = new Intent(Ss3Activity.this,Cx2Activity.class);
				intent3.putExtra("brandName","福特");
				intent3.putExtra("brandId","3");
				Ss3Activity.this.startActivity(intent3);
			
				break;
			case R.id.ss_ns:
				Intent intent4 = new Intent(Ss3Activity.this,Cx2Activity.class);
				intent4.putExtra("brandName","尼桑");
				intent4.putExtra("brandId","4");
				Ss3Activity.this.startActivity(intent4);
			    
				break;
			case 1000:
				id=100;
				break;
			case 1001:
				id=101;
				break;
			case 1002:
				id=102;
				break;
			case 1003:
				id=103;
				break;
			case 1004:
				id=104;
				break;
			case 1005:
				id=105;
				break;
			case 1006:
				id=106;
				break;
			case 1007:
				id=107;
				break;
			case 1008:
				id=108;
				break;
			default://第十个起的标签 1000+i 对应 100+i
				// Example: the label of group 12 has id 1012, so id becomes 112 and the scroll
				// uses brandLocation[12].
				id=v.getId()-900;
				break;
			}
			// Header labels carry id i+1000, and the cases above turn that into i+100, so id-100
			// is the category index.
			if(id!=0){
				// Fixed buttons leave id at 0 and do not scroll.
				sv.smoothScrollTo(0,brandLocation[id-100]);
			}
			
		}
	};
	
	/**
	 * position indexes arrayList, the list behind the category grid adapter, and is also sent on
	 * as a string.
	 */
	private AdapterView.OnItemClickListener itemClickListener  = new OnItemClickListener() {   
		@Override  
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {  
			Map<String,String> map = arrayList.get(position);  
			String id= map.get("id");  
			String Name=map.get("Name");
			Intent intent = new Intent(Ss3Activity.this,Category2Activity.class);
			intent.putExtra("position", String.valueOf(position));
			intent.putExtra("cateId", id);
			intent.putExtra("cateName", Name);
			Ss3Activity.this.startActivity(intent);
		}  
	};
	
	/**
	 * Opens the product list filtered by the tapped accessory brand's id and name.
	 */
	private AdapterView.OnItemClickListener itemClickListener2  = new OnItemClickListener() {   
		@Override  
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {  
			Map<String,String> map = arrayList2.get(position);  
			String id= map.get("id");  
			String Name=map.get("Name");
			Intent intent = new Intent(Ss3Activity.this,ProductListActivity.class);
			intent.putExtra("fittingId", id);
			intent.putExtra("fittingName", Name);
			Ss3Activity.this.startActivity(intent);
		}  
	};
	
	/**
	 * Expects a top object whose "Name" holds the total brand count as text, plus a "list" of
	 * groups. Each group has a "Name" and its own "list" of brands, each with "Name", "id" and
	 * "LogoPic". For each group it adds a label and divider to the top row, then a header bar and
	 * a column of brand rows.
	 */
	private void parseBrandJsonMulti(String jsonStr){
		//解析JSON进行展示
		try {
			JSONArray jsonObjs = new JSONObject(jsonStr).getJSONArray("list");
			LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
			// Parses the string a second time only to read the top-level "Name" as the count.
			JSONObject person = (JSONObject) new JSONTokener(jsonStr).nextValue(); 
			// Must be at least the number of brands over all groups, since k indexes urlArr;
			// groups of 3 and 2 need "5".
			brandSum = Integer.parseInt(person.getString("Name"));
			urlArr=new String[brandSum];
			icoBitmap=new Bitmap[brandSum];
			CBrandSum=jsonObjs.length();
			brandLocation=new int[CBrandSum];
			int k=0;
			tvArr=new int[jsonObjs.length()];
			for(int i=0;i<jsonObjs.length();i++){
				
				JSONObject jsonObj=jsonObjs.optJSONObject(i);
				JSONArray jsonObjs2=jsonObj.getJSONArray("list");
				
				String CBrandName=jsonObj.getString("Name");
				
				TextView tv = new TextView(this);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// The first label gets no left margin so the row starts flush.
				if(i!=0){
					//左，上，右，下
					lp.setMargins(30, 0, 0, 0);
				}
				tv.setText(CBrandName);
				tv.setTextColor(Color.parseColor("#565656"));
	            tv.setLayoutParams(lp);
	            tv.setPadding(0, 0, 10, 0);
	            ImageView iv = new ImageView(this);
	            // A divider image is set only between labels; the last label is followed by an
	            // ImageView with no image.
	            if(i!=jsonObjs.length()-1){
	            iv.setImageResource(R.drawable.v_line);
	            LayoutParams imagebtn_params = new LayoutParams(
						 LayoutParams.WRAP_CONTENT,
						 LayoutParams.WRAP_CONTENT);
	            // Divider and bar heights are one twentieth of the screen height; on a 1920-pixel
	            // screen that is 96.
	            imagebtn_params.height=dm.heightPixels/20;
	            imagebtn_params.leftMargin=10;
				iv.setLayoutParams(imagebtn_params);
	            }
				
	            // The label id i+1000 is what the shared listener turns back into group index i.
	            tv.setId(i+1000);
	            tvArr[i]=i+1000;
	            tv.setOnClickListener(listener);
	            
				linearLayout5.addView(tv);
				linearLayout5.addView(iv);
				
	            
	            
				LinearLayout linearLayout8=(LinearLayout) this.findViewById(R.id.linearLayout7);
				LinearLayout linearLayout = new LinearLayout(this); 
				linearLayout.setBackgroundResource(R.drawable.barbackground2);
			    LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, dm.heightPixels/20);
			    linearLayout.setLayoutParams(lp2); 
			    
			    
			    ImageView iv1 = new ImageView(this);
			    LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);//栏内标题用自己的参数，不改上面标签的
			    lp.setMargins(20, 0, 0, 0);
			    lp.gravity=Gravity.CENTER;
			    lp6.setMargins(20, 0, 0, 0);
			    lp6.gravity=Gravity.CENTER;
			    iv1.setLayoutParams(lp6);
			    iv1.setImageResource(R.drawable.huangdian);
			    
			    TextView tv1 = new TextView(this);
			    tv1.setTextColor(Color.parseColor("#000000"));
		        TextPaint tp = tv1.getPaint(); 
		        tp.setFakeBoldText(true); 
		        tv1.setLayoutParams(lp);
		        tv1.setText(CBrandName);
		        tv1.setTextSize(14);
		        ViewTreeObserver vto2 = linearLayout.getViewTreeObserver(); 
		        // Only the first group adds it: a second run would measure the bars after the
		        // first one's scroll.
		        if(i==0) vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            	@Override
	            	public void onGlobalLayout() {
	            		if(arrayList==null||arrayList2==null) return;//两个网格都显示后才记录位置
	                    for(int i=0;i<CBrandSum;i++){
	                    	// Headers are found by the id i+100 set below, and the listener is
	                    	// removed through each one's observer, so positions are taken on one
	                    	// layout pass.
	                    	LinearLayout linearLayout=(LinearLayout) Ss3Activity.this.findViewById(i+100);
	                    	 ViewTreeObserver vto2 = linearLayout.getViewTreeObserver(); 
	                         vto2.removeGlobalOnLayoutListener(this); 
	                         //获取当前LinearLayout在屏幕上的位置
	                         int[] location = new int[2];
	            	         linearLayout.getLocationOnScreen(location);
	            	         int y = location[1];
	            	         // Example: a header at screen y 935 stores 700.
	            	         brandLocation[i]=y-235;
	                    }
	                    
	                    //按进入方式滚动到对应位置
	                    if("Ss".equals(actionMark)){
		            		sv.smoothScrollTo(0,0);
		            	}else if("Cx".equals(actionMark)){
		            		sv.smoothScrollTo(0,brandLocation[0]-100);
		            	}else if("Fl".equals(actionMark)){
		            		sv.smoothScrollTo(0,brandLocation[brandLocation.length-1]);
		            	}
	                    
	            	}
	            });
		        // This id is used by the layout listener, by the tap mapping and by mainHandler.
		        linearLayout.setId(i+100);
		        
		        linearLayout.addView(iv1);
			    linearLayout.addView(tv1);
			    
			    
			    LinearLayout SubLinearLayout=new LinearLayout(this);
			    LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    SubLinearLayout.setOrientation(LinearLayout.VERTICAL);
			    SubLinearLayout.setLayoutParams(lp4);
			    
				//循环遍历
			    for (int j = 0; j < jsonObjs2.length() ; j++) { 
					JSONObject jsonObj2=jsonObjs2.optJSONObject(j);
					final String BrandName=jsonObj2.getString("Name");
					final String BrandId=jsonObj2.getString("id");
					String LogoPic=jsonObj2.getString("LogoPic");
					// The URL is the shop base address plus LogoPic; an empty LogoPic leaves just
					// the base, which downLoadIco skips.
					urlArr[k]="http://www.shop.example"+LogoPic;
					LinearLayout SubLinearLayout2=new LinearLayout(this);
					LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, dm.heightPixels/20);
				    SubLinearLayout2.setBackgroundResource(R.drawable.brandbackgroundbar);
				    SubLinearLayout2.setLayoutParams(lp3);
					// BrandName and BrandId are final so each row's listener captures its own
					// brand.
					SubLinearLayout2.setOnClickListener(new OnClickListener() {  
				        @Override  
				        public void onClick(View view) {  
				        	Intent intent = new Intent(Ss3Activity.this,Cx2Activity.class);
				        	intent.putExtra("brandName",BrandName);
				        	intent.putExtra("brandId",BrandId);
							Ss3Activity.this.startActivity(intent);
				        }  
					 }); 
				    TextView tv2 = new TextView(this);
				    tv2.setTextColor(Color.parseColor("#808080"));
				    LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				    lp7.setMargins(20, 0, 0, 0);
				    lp7.gravity=Gravity.CENTER;
				    tv2.setLayoutParams(lp7);
				    tv2.setText(BrandName);
				    
				    //品牌图标
				    ImageView iv2 = new ImageView(this);
				    // Logos are drawn at a fixed 40 by 40 pixels.
				    LayoutParams lp5 = new LayoutParams(40,40);
				    lp5.setMargins(50, 0, 0, 0);
				    lp5.gravity=Gravity.CENTER;
				    iv2.setLayoutParams(lp5);
				    // mainHandler finds this view by k+10000 to set the loaded bitmap.
				    iv2.setId(k+10000);
				    SubLinearLayout2.addView(iv2);
	                SubLinearLayout2.addView(tv2);
					SubLinearLayout.addView(SubLinearLayout2);
					k++;
				}
			    linearLayout8.addView(linearLayout);
			    linearLayout8.addView(SubLinearLayout);
			}
			// Logo loading is posted 50 ms later; the Runnable then does the work on its own
			// thread.
			handler.postDelayed(downLoadIco, 50);
			
			
		} catch (JSONException e1) {
			// A JSON error stops building midway: views added so far stay, and logo loading is not
			// scheduled.
			e1.printStackTrace();
		}
	}
	
	/**
	 * MethodName picks the target: "GetFittingBrand" fills the accessory grid from keys "Id",
	 * "A_Name" and "A_Picture". Any other name fills the category grid from "id" and "Name". Each
	 * call replaces the list and sets a new adapter.
	 */
	private void parseJsonMulti(String jsonStr,String MethodName){
		try {
			
			if("GetFittingBrand".equals(MethodName)){
				arrayList2 = new ArrayList<Map<String, String>>();
				
				JSONArray jsonArr=new JSONObject(jsonStr).getJSONArray("list");
				for (int i = 0; i < jsonArr.length() ; i++) { 
					Map<String,String> map = new HashMap<String,String>();
					JSONObject jsonObj=jsonArr.optJSONObject(i);
					String id=jsonObj.getString("Id");
					String Name=jsonObj.getString("A_Name");
					String Picture=jsonObj.getString("A_Picture");
					
					map.put("id", id);
					map.put("Name", Name);
					map.put("Picture",Picture);
					arrayList2.add(map);
				}
			    //=========加载 GirdView==========================================================
			    gv = (MultiScrollGridView) this.findViewById(R.id.ss_pj_gridView);  
			    //生成Adapter  
			    ssAdapter2 =  new  Ss3Adapter(arrayList2,this,1); 
			    //加载数据到Gridview组件  
			    gv.setAdapter(ssAdapter2);
			    gv.setOnItemClickListener(itemClickListener2)  ;
			}else{
				arrayList = new ArrayList<Map<String, String>>();
				
				JSONArray jsonArr=new JSONObject(jsonStr).getJSONArray("list");
				for (int i = 0; i < jsonArr.length() ; i++) { 
					Map<String,String> map = new HashMap<String,String>();
					JSONObject jsonObj=jsonArr.optJSONObject(i);
					String id=jsonObj.getString("id");
					String Name=jsonObj.getString("Name");
					map.put("id", id);
					map.put("Name", Name);
					arrayList.add(map);
				}	
				//=========加载 GirdView==========================================================
			    ssAdapter=new Ss3Adapter(arrayList,this,0);
			    gv = (MultiScrollGridView) this.findViewById(R.id.ss_fl_gridView);  
			    //加载数据到Gridview组件  
			    gv.setAdapter(ssAdapter);
			    gv.setOnItemClickListener(itemClickListener)  ;
			}
		    
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main handler but only starts a worker thread, so network and file reads stay off
	 * the UI thread.
	 */
	Runnable downLoadIco = new Runnable() {
		@Override
		public void run() {
			
			new Thread() {
				public void run() { 
					for(int i=0;i<brandSum;i++){
					// The cache file name is the URL's last path segment.
					String icoFileName=urlArr[i].split("/")[urlArr[i].split("/").length-1]; 
				    // A logo already stored under UrlHelp.path is decoded from disk; otherwise it
				    // is downloaded.
				    if(fileHelp.fileIsExists(UrlHelp.path+icoFileName)){
				    		// A URL equal to the bare base address has no logo, so icoBitmap[i]
				    		// stays null.
				    		if(urlArr[i].equals("http://www.shop.example")){
				    			
					    	}else{
					    		if(fileHelp.fileIsExists(UrlHelp.path+icoFileName)){
					    			icoBitmap[i]=BitmapFactory.decodeFile(UrlHelp.path+icoFileName);
					    			
					    		}else{
					    			
					    		}
					    		
					    	}
				    }else{
				    	HttpURLConnection conn=null;
				    	InputStream is=null;
				    	try {
							URL imgUrl=new URL(urlArr[i]);
							if(urlArr[i].equals("http://www.shop.example")){
								
							}else{
								 icoFileName=urlArr[i].split("/")[urlArr[i].split("/").length-1]; 
								 System.out.println(icoFileName);
								 conn = (HttpURLConnection)imgUrl.openConnection();
								 conn.setDoInput(true);
								 conn.connect();
								 is = conn.getInputStream();
								 // BitmapFactory returns null when the stream cannot be decoded.
								 icoBitmap[i] = BitmapFactory.decodeStream(is);
								 // The downloaded logo is written to the cache only if no file of
								 // that name exists yet.
								 if(!fileHelp.fileIsExists(UrlHelp.path+icoFileName)){
								 
								  fileHelp.saveImgFile(Ss3Activity.this,icoBitmap[i],icoFileName,UrlHelp.path);
								 }
								 
							}
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// The stream is closed and the connection released whether the
							// download worked or not.
							try {
								if(is!=null) is.close();
							} catch (IOException e) {
							}
							if(conn!=null) conn.disconnect();
						}
				    	
				    }  
				    // The message goes out after the last index, so the handler fills all logos in
				    // one pass. With brandSum 0 the loop never runs and no message is sent.
				    if(i==brandSum-1){
				    	Message message = new Message();
					    message.obj="2"; 
						mainHandler.sendMessage(message);
				    }
					}
				} 
			}.start();
			
			
		}
	};
	
	
	@Override
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("JsonResult");
	    myIntentFilter.addAction("Fl");
		// From API 33 the receiver is registered as not exported; older versions require senders
		// to hold UrlHelp.RESULT_PERMISSION.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
		}
	}

	// 页面销毁时注销 onCreate 注册的广播接收者
	@Override
	protected void onDestroy() {
		// The receiver may already have been removed inside onReceive, and unregistering twice
		// throws IllegalArgumentException.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("JsonResult")) {
				//刷新UI展示
				String JsonResultInfo=intent.getStringExtra("JsonResultInfo");
				String MethodName=intent.getStringExtra("MethodName");
				
				// Results for other web-service methods are ignored here.
				if("GetCategoryList".equals(MethodName)||"GetFittingBrand".equals(MethodName)){
					parseJsonMulti(JsonResultInfo,MethodName);
				}
				
				// When count is 1, the receiver removes itself after handling the result.
				if(count == 1){
					unregisterReceiver(this);
				}
			}
			
			// "Fl" hides the search bar and marks the entry. It builds the page on the first
			// arrival and scrolls back to the top on later ones.
			if(action.equals("Fl")){
				count2++;
				initShoppingCart();
				ll=(LinearLayout) Ss3Activity.this.findViewById(R.id.Ss_ll_search);
				ll.setVisibility(LinearLayout.GONE);
				actionMark="Fl";
				if(isInit==false){
					isInit=true;
					Ss3Activity.this.init();
				}else{
					sv.smoothScrollTo(0,0);
				}
				
				
			}
		}
	};
	
	
	
	/**
	 * Runs on the main looper. A message object of "1" clears ImageAdapter.isUseInnerImg. A
	 * message object of "2" puts each downloaded logo into its view.
	 */
	class MainSsActivityHandler extends Handler{

		 public MainSsActivityHandler(Looper looper){
	  	   super(looper);
		 }
		 
		 @Override
		 public void handleMessage(Message msg){
			 super.handleMessage(msg);
			 
			 // msg.obj must be non-null, since toString is called on it.
			 if(msg.obj.toString().equals("1")){
					ImageAdapter.isUseInnerImg=false;
			 }else if(msg.obj.toString().equals("2")){
				 for(int i=0;i<brandSum;i++){
                 	// Logo views are found by the ids k+10000 given in parseBrandJsonMulti; a null
                 	// bitmap clears the image.
                 	ImageView iv=(ImageView) Ss3Activity.this.findViewById(i+10000);
                 	iv.setImageBitmap(icoBitmap[i]);
                 }
				 
				 for(int i=0;i<CBrandSum;i++){
                 	LinearLayout linearLayout=(LinearLayout) Ss3Activity.this.findViewById(i+100);
                 	int[] location = new int[2];
        	        linearLayout.getLocationOnScreen(location);
                 }
				 
			 }
		 }

	}
	
	/**
	 * A back press shows a hint and stores the time. A second press within 2000 ms finishes and
	 * ends the process: presses at t and t+1500 exit, while t and t+2500 only show the hint again.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		 if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
			 if ((System.currentTimeMillis() - exitTime) > 2000) {
				 Toast.makeText(getApplicationContext(), "再按一次退出程序",
		                        Toast.LENGTH_SHORT).show();
	                exitTime = System.currentTimeMillis();
	            } else {
	                finish();
	                System.exit(0);
	            }
			 flag=true;
	        } else {
	        	// Other keys get the default handling.
	        	flag=super.onKeyDown(keyCode, event);
	        }
		return flag;
		
		
		
	}

}
