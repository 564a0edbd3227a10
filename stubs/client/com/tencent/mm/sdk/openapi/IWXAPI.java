// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): not that SDK; it contacts nothing and pays nothing.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
