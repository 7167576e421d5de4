/* Stand-in for the WeChat SDK's BaseReq: the common part of a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Set by the app to tell its requests apart. */
	public String transaction;
}
