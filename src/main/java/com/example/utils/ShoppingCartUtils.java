/*
 * Updates the cart count and icon flag held in MyApplication and, on the clear and login-in paths,
 * refreshes the cart number TextView in the header of the Activity passed as context. Each public
 * method first fetches the MyApplication instance into app. setTv reads convertView, which only
 * clearShoppingCart and SetShoppingCartLoginIn assign, so it must run after one of them has set
 * it.
 */
package com.example.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.ypk.R;

//购物车类
public class ShoppingCartUtils extends Activity{
	
	private static LayoutInflater inflater;
	MyApplication app;
	
	View convertView;
	TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//获取购物车信息
	public void GetShoppingCart(){
		 
	}
	//添加到购物车
	public void AddToShoppingCart(){
		
	}		
	
	//清空购物车，设置购物车数量为0
	public void clearShoppingCart(Context context, int Count) {
		app=(MyApplication)context.getApplicationContext();
		this.app.setShoppingCartCount(Count);
		convertView=((Activity) context).getWindow().getDecorView();
		// Only a zero count hides the icon and refreshes the number. A non-zero Count is stored in
		// the application, but the header view is left as it was.
		if(Count==0){
			this.app.setShoppingCartV(false);
			//设置数字
			this.setTv(Count);		//设置App数字
		}
	}	

	//设置登陆状态下购物车数目App中
	public void SetShoppingCartLoginInApp(Context context, int Count){
		// Stores the count and sets the icon flag without touching any view, so it needs no
		// Activity cast; WebServiceHelp calls it after GetShoppingCart.
		app=(MyApplication)context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
		//设置数字
		this.app.setShoppingCartCount(Count);
		//设置购物车图标是否显示
		this.app.setShoppingCartV(true);
		
	}
	//设置登陆状态下购物车数目SetShoppingCartLoginIn
	public void SetShoppingCartLoginIn(Context context, int Count){
		app=(MyApplication)context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
		convertView=((Activity) context).getWindow().getDecorView();
		// A Count of 0 changes nothing: neither the stored count nor the header is updated.
		if(Count!=0){
			//设置数字
			this.app.setShoppingCartCount(Count);
			//设置购物车图标是否显示
			this.app.setShoppingCartV(true);
			this.setTv(Count);		//设置App数字
		}
	}	
	
	//设置购物车数目图标
	private void setTv(int Count){
		tv=(TextView)convertView.findViewById(R.id.header2_btn_shoppingcart_num);
		//设置数字
		tv.setText(String.valueOf(Count));
		//是否显示购物车图标
		if(this.app.judgeShoppingCartV()){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.INVISIBLE);
		}
	}	
	
}
