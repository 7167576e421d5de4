/*
 * Wraps one WeChat SDK api object for login, a credit card web page and web page sharing. The
 * constructor registers the app under the given id, or under Utility.getWxShareKey when the id is
 * empty, and the public request methods send through that api. shareWebpage fills in title,
 * description and thumbnail, then shrinks the thumbnail through compressForShare and
 * compressToLimit, falling back to a PNG of the app logo from compressPngThumb when there is no
 * usable thumbnail.
 */
package com.ralbemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ShareHelper {
	private IWXAPI api;
	private Context context;
	private String appId;
	
	public ShareHelper(Context context, String appId) {
		// Only the application context is kept, so the helper holds no Activity.
		this.context=context.getApplicationContext();
		if (TextUtils.isEmpty(appId)) {
			appId=Utility.getWxShareKey(this.context);
		}
		this.appId=appId;
		registerApp();
	}

	private void registerApp() {
		api=WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}
	
	/**
	 * Shows a toast and sends nothing when WeChat is missing or its API is unsupported; otherwise
	 * sends an auth request with the snsapi_userinfo scope and a fixed state string.
	 */
	public void loginWeixin() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您没有安装微信应用", Toast.LENGTH_SHORT).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "您的微信版本不支持该功能，请升级您的微信", Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req=new SendAuth.Req();
			Bundle nullBundle=new Bundle();
			nullBundle.putString("appid", appId);
			req.scope="snsapi_userinfo";
			req.state="ralbemex_weixin_login";
			api.sendReq(req);
		}
	}
	
	
	/**
	 * Same two checks and toasts as loginWeixin, returning true only when both pass.
	 */
	public boolean isWeixinReady() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您没有安装微信应用", Toast.LENGTH_SHORT).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "您的微信版本不支持该功能，请升级您的微信", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * url becomes the query string of a fixed page, so callers pass only the part after the
	 * question mark.
	 */
	public void openCreditCard(String url) {
		OpenWebview.Req req=new OpenWebview.Req();
		req.url="https://wx-credit-repay.tenpay.com/v2/hybrid/www/weixin/creditcard/card.shtml?"+url;
		api.sendReq(req);
	}
	
	public void shareWebpage(int shareType, String title, String description, String url, boolean sendToFriend, Bitmap thumb) {
		// SHARE_TYPE_SIXTH replaces the passed title, description and thumbnail with fixed loan
		// texts and image.
		if (Utility.SHARE_TYPE_SIXTH==shareType) {
			title="急用钱？快点我";
			description="房贷快，口碑好,小额大额在线一起办";
			thumb=BitmapFactory.decodeResource(context.getResources(), R.drawable.share_loan);
		}
		// For SHARE_TYPE_FIFTH posted to the timeline, the description becomes the title.
		if (!sendToFriend && shareType==Utility.SHARE_TYPE_FIFTH) {
			title=description;
		}
		// Empty title or description falls back to the app name.
		if (TextUtils.isEmpty(title)) {
			title=context.getResources().getString(R.string.app_name);
		}
		if (TextUtils.isEmpty(description)) {
			description=context.getResources().getString(R.string.app_name);
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The caller's bitmap is used when it can be shrunk under the limit; otherwise the logo
		// PNG is used.
		if(thumb==null) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
			msg.thumbData = compressPngThumb(bmp,true, true);
		} else {
			byte[] data=compressForShare(thumb);
			if(data==null) {
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
				msg.thumbData = compressPngThumb(bmp,true, true);
			} else {
				msg.thumbData = data;
			}
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond timestamp keeps transaction ids distinct between calls.
		req.transaction = "webpage"+System.currentTimeMillis();
		req.message = msg;
		// true sends to a chat session, false to the timeline.
		req.scene = sendToFriend?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		
		api.sendReq(req);
	}
	
	
	/**
	 * PNG ignores the quality argument. The result is null when over 32 whole KB: 33791 bytes
	 * divide to 32 and pass, 33792 divide to 33 and fail.
	 */
	public static byte[] compressPngThumb(Bitmap image,boolean isRecycle,boolean isShare) {  
        Bitmap compressedBitmap=image;  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        compressedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
    

        // A recycled bitmap cannot be drawn again; shareWebpage passes true only for logo bitmaps
        // it decoded itself.
        if(isRecycle){  
            compressedBitmap.recycle();  
        }  
        byte[] bitmapBytes=baos.toByteArray();
        Utility.ignoreResult("bmpToByteArray", "bitmapsize="+baos.toByteArray().length/1024);
        try {  
            baos.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        if (baos.toByteArray().length/1024>32) {  
            return null;  
        }
        return bitmapBytes;
    }
	
	/**
	 * JPEGs over 1024 KB at quality 100 are re-encoded at 50 first. The result is then downsampled
	 * on decode: landscape by width/480 (1920 gives 4) and portrait by height/800 (2000 gives 2,
	 * truncated from 2.5). Square images go by width, like landscape.
	 */
	private byte[] compressForShare(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Sizes are compared in whole kilobytes after integer division.
		int kb = baos.toByteArray().length / 1024;
		if (kb > 1024) {
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options option = new BitmapFactory.Options();
		// This first decode reads only the dimensions into option, without allocating pixels.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, option);
		option.inJustDecodeBounds = false;
		int outWidth = option.outWidth;
		int outHeight = option.outHeight;
		int samplesize = 1;
        if ((outWidth >= outHeight) && outWidth > 480f) {  
            samplesize =  (int) (option.outWidth / 480f);  
        } else if ((outWidth < outHeight) && outHeight > 800f) {  
            samplesize =  (int) (option.outHeight / 800f);  
        }
        option.inSampleSize = samplesize > 0 ? samplesize : 1;
        // The bounds decode consumed the stream, so the real decode needs a fresh one over the
        // same bytes.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bmp = BitmapFactory.decodeStream(isBm, null, option);
		return compressToLimit(bmp);
	}
	
	/**
	 * Lowers JPEG quality by 8 per pass (100, 92, 84, ..., 4) until the output is at most 31 whole
	 * KB, which is under 32768 bytes, or quality runs out. The first pass repeats the quality-100 encode.
	 */
	private byte[] compressToLimit(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 31 && quality >= 0) {
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 8;
		}
		Utility.ignoreResult("compressImage", "bitmapsize="+baos.toByteArray().length/1024);
		// Null tells shareWebpage to use the logo instead.
		if (baos.toByteArray().length / 1024 > 31) {
			return null;
		}
		return baos.toByteArray();
	}
	
}
