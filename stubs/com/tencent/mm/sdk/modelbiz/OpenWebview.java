/* Stand-in for the WeChat SDK's OpenWebview: asks WeChat to open a page in its own browser. */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class OpenWebview {

	private OpenWebview() {
	}

	public static class Req extends BaseReq {
		public String url;
	}
}
