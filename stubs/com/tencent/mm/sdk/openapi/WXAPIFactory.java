/* Stand-in for the WeChat SDK's WXAPIFactory. WeChat is never present here: the handle reports
 * it as not installed, registers nothing and sends no request (sign-in does not sign in, shares
 * are not sent, a pay request stays unpaid). It keeps the app id and the requests it was
 * given. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new AbsentWeChat(appId);
	}

	private static final class AbsentWeChat implements IWXAPI {
		private String appId;
		private final List<BaseReq> refused = new ArrayList<BaseReq>();

		AbsentWeChat(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			refused.add(req);
			return false;
		}
	}
}
