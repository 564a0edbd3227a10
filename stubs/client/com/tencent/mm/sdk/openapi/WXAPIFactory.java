// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): not that SDK; it contacts nothing and pays nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** An IWXAPI whose registerApp only keeps the id: nothing is registered anywhere. */
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			String id = appId;

			public boolean registerApp(String appId) {
				id = appId;
				return true;
			}
		};
	}
}
