/* Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands a request (sign-in, share, page) to WeChat; false when it was not sent. */
	boolean sendReq(BaseReq req);
}
