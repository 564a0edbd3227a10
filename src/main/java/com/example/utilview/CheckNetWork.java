/*
 * Reports whether the system has an active network; WebServiceHelp calls it before it starts a
 * request.
 */
package com.example.utilview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWork {
	public static boolean checkNetWork(Context context) {  
        //获得ConnectivityManager对象  
        ConnectivityManager connectManager = (ConnectivityManager)   
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);   
        //获取ConnectivityManager对象对应的NetworkInfo对象  
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();  
        // Only the presence of an active network record is tested; its connected state is not
        // queried.
        if (networkInfo != null) {  
            return true;  
        }  
        return false;  
	}
}
