/*
 * Holds app-wide user state in the Application object: the login flag, user name, cart count, cart
 * icon visibility and two photo strings. Other classes read and write this state through getters
 * and setters, reaching it via getApplicationContext().
 */
package com.example.utils;

import android.app.Application;

/**
 * 用户类
 * 用于存储登录状态，设置全局登录变量
 *
 */
public class MyApplication extends Application{
	
	private int shoppingCartNum=0;  //购物车商品个数
	
	private static final boolean ISLOGIN=false;  //是否登录
	private static final boolean NAME=true;  //用户名
	private String userName;
	private boolean isLogin;
	private boolean IsShoppingCartV;
	/**
	 * Both photo strings start empty, so their getters return null only if a caller has stored
	 * null.
	 */
	private String PhotoVin="";
	private String PhotoVinName="";
	private static int rightTopBtnLocLeft;
	private static int RightTopBtnLocLeft=470;
	
	
	/**
	 * Reapplies the starting values when the process starts: userName stays null, login is false,
	 * the cart count is 0, and the static button offset keeps 470.
	 */
	public void onCreate(){
		super.onCreate();
		this.setUserName(userName);
		this.setLoginStatus(ISLOGIN);
		 this.setShoppingCartCount(shoppingCartNum);
		this.setRightTopBtnLocLeft(RightTopBtnLocLeft);
	}
	
	public String getUserName() {  
        return userName;  
    }  
    public int getShoppingCartNum() {  
        return shoppingCartNum;  
    }    
	public void setUserName(String userName) {
		this.userName = userName;  
	}
	public void setShoppingCartCount(int shoppingCartNum){
		this.shoppingCartNum=shoppingCartNum;
	}
	public boolean judgeLogin(){
		return this.isLogin;
	}
	public boolean judgeShoppingCartV(){
		return this.IsShoppingCartV;
	}
	public void setLoginStatus(boolean isLogin){
		this.isLogin=isLogin;
	}
	public void setShoppingCartV(boolean IsShoppingCartV){
		this.IsShoppingCartV=IsShoppingCartV;
	}
	/**
	 * Writes the static RightTopBtnLocLeft, so the value is shared by every instance rather than
	 * kept per object.
	 */
	public void setRightTopBtnLocLeft(int left){
		RightTopBtnLocLeft=left;
	}
	public void setPhotoVin(String PhotoVin){
		this.PhotoVin=PhotoVin;
	}
	public String getPhotoVin(){
		return this.PhotoVin;
	}
	public void setPhotoVinName(String PhotoVinName){
		this.PhotoVinName=PhotoVinName;
	}
	public String getPhotoVinName(){
		return this.PhotoVinName;
	}
	
	
}
