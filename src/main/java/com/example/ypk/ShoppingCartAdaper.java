/*
 * Binds shopping-cart rows from a list of string maps and keeps the cart's counts, check marks and
 * totals in step as the user taps each row. Per-row state lives in arrays on the activity, indexed
 * by list position: buyCount, isCheckBoxSelect and SubPrice. Each of these arrays must have an
 * entry for every row. Ticking a row adds its subtotal to the total text shown by the activity,
 * and unticking it takes the subtotal away. The minus and plus buttons send an UpdateShoppingCart
 * request with buyCount, proID and userName. They then change the row's count and subtotal, and
 * also change the total if the row is checked.
 */
package com.example.ypk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utilview.CheckNetWork;
import com.example.utilview.UrlHelp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row text comes from the maps in pictures, while counts and check states are read from and
 * written to the activity at the same position.
 */
class ShoppingCartAdaper extends BaseAdapter {  
    private  ShoppingCartActivity mContext;  
    // ArrayList 要用 import java.util.ArrayList  
    private List<Map<String, String>> pictures;  
    // LayoutInflater 要用 import android.view.LayoutInflater  
    private static LayoutInflater inflater  = null;  
    /**
     * These fields are scratch references, reassigned for each bound row and inside the click
     * listeners, so they hold whichever view was looked up last rather than one view per row.
     */
    CheckBox cb ;
    TextView tv;
    Button btn;
    Map<String, String>map2;
    
    Bitmap productBitmap ;
	ImageView  iv;

    public ShoppingCartAdaper(  List<Map<String, String>> pictures, ShoppingCartActivity context) {  
        this.mContext = context;  
        this.pictures = new ArrayList<Map<String, String>>();
        inflater = LayoutInflater.from(context);
       
       
        // The adapter keeps the caller's list object itself, not a copy; the empty list created
        // above is discarded.
        this.pictures = pictures;  
    }  

    public int getCount() { 
        // A null list gives zero rows.
        return pictures != null ? pictures.size() : 0;  
    }  

    public Object getItem(int position) {  
        return pictures.get(position);  
    }  

    public long getItemId(int position) {  
        // A row's id is simply its position.
        return position;  
    }  

    public View getView(final int position, View convertView, ViewGroup parent) {  
    	View vi = convertView; 
    	// A recycled row is reused; a new row is inflated without a parent.
    	if (vi == null)  
            vi = inflater.inflate(R.layout.item_shoppingcart, null);  
        Map<String, String> map = pictures.get(position); 
		// returnString gives "--" for a value of "null" or an empty value, and an empty string for
		// a missing key.
		final String  ProductID = returnString(map, "ProductID");
        String ProductImage =  returnString(map, "ProductImage");  
        String  ProductName =  returnString(map, "ProductName"); 
        String  ProductPrice = returnString(map, "ProductPrice"); 
        final String  MarketPrice = returnString(map, "MarketPrice"); 
        final int  BuyCount = mContext.buyCount[position]; 
        String url = "http://www.store.example" +ProductImage;
        String productPicName;
        // The cache file name is the last path segment, for example "/img/p/123.jpg" gives
        // "123.jpg".
        productPicName = ProductImage.split("/")[ProductImage.split("/").length - 1];
        iv = (ImageView) vi.findViewById(R.id.item_shoppingCart_img);
        iv.setTag(productPicName);
        // The cached file is used when present; otherwise the image is downloaded on a thread of its
        // own, shown if the row still shows this product, and then saved under the same name.
        if (mContext.fileHelp.fileIsExists(UrlHelp.path+productPicName)) {  //本地获取图片                   	
        		productBitmap = BitmapFactory.decodeFile(UrlHelp.path+productPicName);
                iv. setImageBitmap(productBitmap);
             }else{
				iv.setImageBitmap(null);
				mContext.wsh.getImg(mContext, iv, url, productPicName, UrlHelp.path);
           }
        cb = (CheckBox) vi.findViewById(R.id.item_shoppingCart_check);           
        // The check state is restored from the activity array because a recycled row keeps the
        // state of whatever row it showed before.
        cb.setChecked(mContext.isCheckBoxSelect[position]);
        tv = (TextView) vi.findViewById(R.id.item_shoppingCart_ProductName);
        tv.setText(ProductName);
        tv = (TextView) vi.findViewById(R.id.item_shoppingCart_MemberPrice);
        tv.setText("￥"+ProductPrice);
        tv = (TextView) vi.findViewById(R.id.item_shoppingCart_MarketPrice);
        tv.setText("￥"+MarketPrice);
        // setFlags replaces all paint flags, which is why anti-aliasing has to be switched back on
        // in the next line.
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);//抗锯齿

        tv = (TextView) vi.findViewById(R.id.item_shoppingCart_subTotalPrice);
        // A price of "0.00" is shown as it is. Otherwise the subtotal is count × price, for
        // example 3 × 12.50 = "37.50".
        if("0.00".equals(ProductPrice)){
        	tv.setText("￥"+ProductPrice);
        }else{
  		DecimalFormat df = new DecimalFormat("###.00");
		double price = Double.valueOf(mContext.buyCount[position])*Double.valueOf(ProductPrice);
        String initSubTotalPrice = String.valueOf(df.format(price));  
        tv.setText("￥"+initSubTotalPrice);
        }
        
        tv = (TextView) vi.findViewById(R.id.item_shoppingcart_Num);
        tv.setText(String.valueOf(BuyCount)); 
        btn = (Button) vi.findViewById(R.id.item_button_minus);
        // The minus button is disabled at a count of 1, so the buttons never take the count below
        // 1.
        if (BuyCount == 1) {
        	btn.setEnabled(false);
		}else{
			btn.setEnabled(true);
		}
        // When this runs, the click has already toggled the box, so the array value, not the box,
        // decides whether the subtotal is added or removed.
        cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(mContext.isCheckBoxSelect[position])  {
            		 mContext.isCheckBoxSelect[position]=false; 
            		 // Unticking any row clears the activity's select-all box. Ticking a row sets
            		 // that box only when isAllSelect finds every row checked.
            		 mContext.cb.setChecked(false);
            		DecimalFormat df = new DecimalFormat("###.00");
            		double price = Double.valueOf(mContext.buyCount[position])*Double.valueOf(ProductPrice);
            		tv  = (TextView)mContext.findViewById(R.id.shoppingCart_textView_TotalPrice); 
            		// The total is parsed from the displayed text after dropping its first
            		// character, the "￥" sign. For example, "￥50.00" minus a row of 2 × 12.50
            		// gives 25.00.
            		double  totalPrice = Double.valueOf(tv.getText().toString().substring(1))-price;
                    String initSubTotalPrice = String.valueOf(df.format(totalPrice));  
                    // The pattern "###.00" formats zero as ".00", so a "0" is prepended to show
                    // "0.00".
                    if(".00".equals(initSubTotalPrice))
                    	initSubTotalPrice =  "0" + initSubTotalPrice;
                    tv.setText("￥"+initSubTotalPrice);  
                    mContext.TotalPrice = initSubTotalPrice;
            	 }else{
            		 mContext.isCheckBoxSelect[position]=true;   
            			mContext.cb.setChecked(isAllSelect());
                  	DecimalFormat df = new DecimalFormat("###.00");
            		double price = Double.valueOf(mContext.buyCount[position])*Double.valueOf(ProductPrice);
            		tv  = (TextView)mContext.findViewById(R.id.shoppingCart_textView_TotalPrice); 
            		double  totalPrice = Double.valueOf(tv.getText().toString().substring(1))+price;
                    String initSubTotalPrice = String.valueOf(df.format(totalPrice));  
                      if(".00".equals(initSubTotalPrice))
                    	initSubTotalPrice =  "0" + initSubTotalPrice;
                      tv.setText("￥"+initSubTotalPrice);  
                      mContext.TotalPrice = initSubTotalPrice;
            	 }
			}
            
        });     
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the network check fails, nothing is sent or changed and only a short toast
				// is shown.
				if(CheckNetWork.checkNetWork(mContext)){						
					int num1;
		    		int  num = mContext.buyCount[position];
		    		// getChildAt counts only the children currently on screen, so the adapter
		    		// position is shifted by the first visible position. The row root is cast to
		    		// LinearLayout.
		    		int visiblePosition = position - mContext.listView.getFirstVisiblePosition(); 
		    		LinearLayout layout =(LinearLayout) mContext.listView.getChildAt(visiblePosition); 
		    			TextView tv = (TextView) layout.findViewById(R.id.item_shoppingcart_Num);   
		        		// At a count of 1 the click does nothing.
		        		if (num != 1) {
			                num1 =  num - 1;
							//向服务器发送请求
							map2 = new HashMap<String, String>();
							map2.put("buyCount", String.valueOf(num1));
							map2.put("proID", ProductID);
							map2.put("userName", mContext.userName);						
							mContext.wsh2.getJsonRequest("UpdateShoppingCart", map2, mContext);
							// The local count changes right after the request call, without
							// reading any reply here.
							mContext.buyCount[position] = num1;
									                  	
			            	if("0.00".equals(ProductPrice)){
			            		tv.setText(String.valueOf(num1));
			                }else{
			                	DecimalFormat df = new DecimalFormat("###.00");
			                	double price = Double.valueOf(num1)*Double.valueOf(ProductPrice);
			                    String subTotalPrice = String.valueOf(df.format(price));  
			                    if(".00".equals(subTotalPrice))
			                    	subTotalPrice =  "0" + subTotalPrice;
			                    // SubPrice keeps the formatted subtotal without the currency sign.
			                    mContext.SubPrice[position] = subTotalPrice;
			                    tv.setText(String.valueOf(num1));
			                    TextView tv1 = (TextView)layout.findViewById(R.id.item_shoppingCart_subTotalPrice); 
			                	tv1.setText("￥"+ subTotalPrice);  
			                	 // A click changes the count by exactly one, so the total of a
			                	 // checked row moves by one unit price; an unchecked row leaves
			                	 // the total as it is.
			                	 double totalPrice = Double.valueOf(mContext.TotalPrice)-Double.valueOf(ProductPrice);
			                  	 if(mContext.isCheckBoxSelect[position])  {
				                 	TextView tv2 = (TextView)mContext.findViewById(R.id.shoppingCart_textView_TotalPrice);
				                     tv2.setText("￥"+df.format(totalPrice));  
				                     mContext.TotalPrice = df.format(totalPrice);
			                  	 }                 
			                }
			            	// Reaching 1 disables the minus button of the row on screen.
			            	if (num1 == 1) {
			        		btn = (Button)layout.findViewById(R.id.item_button_minus); 
						    btn.setEnabled(false);
							}        	              	              	
					}
				}else{			    	        		    					
				      Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_SHORT).show();
			    }
			}
        }); 
        btn = (Button) vi.findViewById(R.id.item_button_plus);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CheckNetWork.checkNetWork(mContext)){	
				int visiblePosition = position - mContext.listView.getFirstVisiblePosition(); 			
			    	int num = mContext.buyCount[position];
			    	int num1;
			    		// There is no upper limit on the count.
			    		num1 =  num + 1;
	                	map2 = new HashMap<String, String>();
						map2 = new HashMap<String, String>();
						map2.put("buyCount", String.valueOf(num1));
						map2.put("proID", ProductID);
						map2.put("userName", mContext.userName);					
						mContext.wsh2.getJsonRequest("UpdateShoppingCart", map2, mContext);
						// The count is stored before the row views are updated, so a later getView
						// shows the new value.
						mContext.buyCount[position] = num1;
		                LinearLayout layout =(LinearLayout) mContext.listView.getChildAt(visiblePosition);                  	
		                TextView tv =  (TextView)layout.findViewById(R.id.item_shoppingcart_Num); 
		                if("0.00".equals(ProductPrice)){
		                	tv.setText(String.valueOf(num1));
		                }else{  
		                	DecimalFormat df = new DecimalFormat("###.00");
		                	double price = Double.valueOf(num1)*Double.valueOf(ProductPrice);
		                String  subTotalPrice = String.valueOf(df.format(price));  
		                // Here SubPrice is stored before the ".00" padding below is applied.
		                mContext.SubPrice[position] = subTotalPrice;
		                if(".00".equals(subTotalPrice))
		                	subTotalPrice =  "0" + subTotalPrice;
		                	tv.setText(String.valueOf(num1));
		                	TextView tv1 =  (TextView)layout.findViewById(R.id.item_shoppingCart_subTotalPrice);
		                	tv1.setText("￥"+ subTotalPrice);  
		                	// Same one-unit step as the minus button: with price 12.50 the total
		                	// of a checked row grows by 12.50 per click.
		                	double totalPrice = Double.valueOf(mContext.TotalPrice)+Double.valueOf(ProductPrice);
		                	if(mContext.isCheckBoxSelect[position])  {
		                	TextView tv2 = (TextView)mContext.findViewById(R.id.shoppingCart_textView_TotalPrice);
		                	tv2.setText("￥"+df.format(totalPrice));  
		                    mContext.TotalPrice = df.format(totalPrice);
		                	}      
		              }
			            // After any increase the count is at least 2, so the minus button is
			            // enabled again.
			            btn = (Button)layout.findViewById(R.id.item_button_minus); 
				        btn.setEnabled(true); 
				}else{			    	        		    					
			      Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_SHORT).show();
			}
		}
        });       
		return vi;        
    }  
    /**
     * Returns false at the first unchecked row and true otherwise, including when the array is
     * empty.
     */
    public  boolean isAllSelect() {
        for (int i = 0; i < mContext.isCheckBoxSelect.length; i++) {
            if (!mContext.isCheckBoxSelect[i]) {
                return false;
            }
        }
        return true;
    }
    public  String returnString(Map<?,?> map,String key){
		String result="";
		try {
			// A missing key makes get return null, so toString throws. The catch below then leaves
			// result as the empty string.
			result = map.get(key).toString();
			if("null".equals(result)||"".equals(result))
				result = "--";
			else{
				 // Reads the same value again, so result is unchanged in this branch.
				 result = map.get(key).toString();
			}
		} catch (Exception e) {		
		}
		return result;
	}
    
}
