/*
 * Registers the app with WeChat whenever this receiver gets a broadcast.
 */
package com.wechat.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{
	 
	   @Override
	   public void onReceive(Context context, Intent intent) {
	 
	       // The app id is passed at registration instead of at creation.
	       final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
	 
	       api.registerApp("YOUR_WECHAT_APP_ID");
	   }
}
