package com.ralbemex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.avos.avoscloud.AVAnalytics;
import com.security.crypto.codec.CredentialEncoder;
import com.security.crypto.codec.HexDigestEncoder;
import com.security.crypto.codec.TextEncoder;
import com.ralbemex.device.identity.DeviceIdProvider;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyCardRecordListActivity;
import com.ralbemex.credit.ApplycardActivity;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.BankServerActivity;
import com.ralbemex.credit.BaseActivity;
import com.ralbemex.credit.CardDetailActivity;
import com.ralbemex.credit.CouponListActivity;
import com.ralbemex.credit.CouponShopActivity;
import com.ralbemex.credit.CreditSaleActivity;
import com.ralbemex.credit.EnjoyFavorableActivity;
import com.ralbemex.credit.FavorableInfoListActivity;
import com.ralbemex.credit.FontaDetailActivity;
import com.ralbemex.credit.FontaListActivity;
import com.ralbemex.credit.GongLueMainActivity;
import com.ralbemex.credit.IncreaseLimitBankListActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.MyCreditActivity;
import com.ralbemex.credit.MyFavourateActivity;
import com.ralbemex.credit.NewBankServerHallActivity;
import com.ralbemex.credit.OcActivationWayDetailActivity;
import com.ralbemex.credit.OcActivationWaysActivity;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.OtherShopActivity;
import com.ralbemex.credit.PointsLifeActivity;
import com.ralbemex.credit.ProgressQueryActivity;
import com.ralbemex.credit.SearchActivity;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.credit.SuperMarketPhotoViewActivity;
import com.ralbemex.credit.SupermarketListActivity;
import com.ralbemex.credit.ToolListActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.AppVersion;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.ContactsInfo;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.database.CollectDao;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.AppHttpClient;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.SharePopup;
import com.ralbemex.ui.UpgradeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 提供一些工具方法的类。
 */
public final class Utility {
	
	/** Image配置实例缓存 */
	private static HashMap<Integer, DisplayImageOptions> imageOptionsCache = new HashMap<Integer, DisplayImageOptions>();
	
    /* 固定 5 条线程的线程池*/
    private static int threadCount = 5;
    /**
     * One static pool of five threads is shared by every caller of this class; tasks submitted
     * while all five are busy wait in the pool's queue rather than starting new threads.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(threadCount);

    /**
     * The share type codes are consecutive ints, each one more than the previous, so FIRST through
     * SEVENTH hold 0 through 6.
     */
    public static String SHARE_TYPE_KEY = "SHARE_TYPE";
    public static int SHARE_TYPE_FIRST = 0;
    public static int SHARE_TYPE_SECOND = SHARE_TYPE_FIRST + 1;
    public static int SHARE_TYPE_THIRD = SHARE_TYPE_SECOND + 1;
    public static int SHARE_TYPE_FOURTH = SHARE_TYPE_THIRD + 1;
    public static int SHARE_TYPE_FIFTH = SHARE_TYPE_FOURTH + 1;
    public static int SHARE_TYPE_SIXTH = SHARE_TYPE_FIFTH + 1;
    public static int SHARE_TYPE_SEVENTH = SHARE_TYPE_SIXTH + 1;

	/**
	 * 获取AndroidManifest.xml中配置的meta-data数据，类型为Integer。
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            键值
	 * @return 对应的值
	 */
	public static int getMetaDataInt(Context context, String key) {
		// 5000 is returned when context or key is null, when the package has no meta-data bundle,
		// or when the package lookup fails; a bundle that exists but lacks the key yields
		// Bundle.getInt's default of 0 instead.
		int value = 5000;
		if (context == null || key == null)
			return value;

		ApplicationInfo appInfo = null;
		try {
			// GET_META_DATA is required here; without it ApplicationInfo.metaData stays null and
			// every lookup would take the fallback path.
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = (appInfo != null ? appInfo.metaData : null);
			if (metaData == null)
				return value;

			value = metaData.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Utility", e.toString());
		}
		return value;
	}
	
	/**
	 * Falls back to a placeholder literal when the manifest entry is missing or empty, so callers
	 * always get a non-empty string.
	 */
	public static String getWxShareKey(Context context) {
		String appKey = getMetaDataString(context, "WX_SHARE_KEY");
        return TextUtils.isEmpty(appKey) ? "YOUR_WX_APP_ID" : appKey;
	}
	
    /**
     * 获取微信appSecret信息
     *
     * @param context Context
     */
    public static String getWxAppSecret(Context context) {
        // Goes through getMetaDataString, so a null context or key, a missing bundle or a missing
        // entry all give null.
        return getMetaDataString(context, "WX_APP_SECRET");
    }
	
	/**
	 * Does the same lookup as getMetaDataInt but with a caller-chosen fallback and no logging; a
	 * bundle present without the key still returns Bundle.getInt's 0, not defaultValue.
	 */
	public static int getMetaDataIntOrDefault(Context context, String key, int defaultValue) {
		if (context == null || key == null)
			return defaultValue;

		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = (appInfo != null ? appInfo.metaData : null);
			if (metaData == null)
				return defaultValue;

			defaultValue = metaData.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return defaultValue;
	}

	/**
	 * 获取AndroidManifest.xml中配置的meta-data数据，类型为String。
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            键值
	 * @return 对应的值
	 */
	public static String getMetaDataString(Context context, String key) {
		// null is the result for a null context or key, for a missing bundle and for a missing
		// entry; Bundle.getString also returns null when the stored value is not a String, such as
		// a numeric meta-data value.
		String value = null;
		if (context == null || key == null)
			return value;

		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = (appInfo != null ? appInfo.metaData : null);
			if (metaData == null)
				return value;

			value = metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Utility", e.toString());
		}
		return value;
	}

	/**
	 * 创建特定于本应用的HttpClient。
	 * 
	 * @param context
	 *            当前Context
	 * @return HttpClient的实例
	 */
	public static AppHttpClient createHttpClient(Context context)
			throws IOException {
		// A null context gives null rather than a client. The client receives the application
		// context, so it holds no Activity, and both the connect timeout and the socket read
		// timeout are 30000 ms.
		if (context == null) {
			return null;
		}

		AppHttpClient client = new AppHttpClient(context.getApplicationContext());
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		return client;
	}

	/**
	 * 判断当前网络是否可用。
	 * 
	 * @param context
	 *            Context
	 * @return 若可用返回true，否则返回false。
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Only the active network's isAvailable flag is consulted; a null context, no active
		// network or any exception from the system service all give false.
		boolean ret = false;
		try {
			if (context != null) {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null) {
						if (info.isAvailable()) {
							ret = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 读取字节输入流的内容并转成字符串。
	 * 
	 * @param stream
	 *            输入流
	 * @return 字符串
	 */
	public static String readStreamToString(InputStream stream) {
		// The bytes are turned into text with the platform default charset; a null stream gives
		// null.
		byte[] data = readStreamToBytes(stream);
		if (data == null) {
			return null;
		} else {
			return new String(data);
		}
	}

	/**
	 * 读取字节输入流的内容并转成字节数组。
	 * 
	 * @param stream
	 *            输入流
	 * @return 字节数组
	 */
	public static byte[] readStreamToBytes(InputStream stream) {
		// Reads in 1 KB chunks until the end of the stream. An IOException is treated like the end
		// of the stream, so the bytes read before the failure are returned. The input stream is
		// left open for the caller to close.
		if (stream != null) {
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while (true) {
				try {
					len = stream.read(buffer, 0, buffer.length);
				} catch (IOException e) {
					e.printStackTrace();
					len = -1;
				}
				if (len == -1) {
					break;
				}
				outstream.write(buffer, 0, len);
			}

			byte[] ret = outstream.toByteArray();
			try {
				outstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * 计算一个字符串的摘要值。
	 * 
	 * @param data
	 *            字符串
	 * @param uppercase
	 *            是否使用大写字母返回
	 * @return 字符串
	 */
	public static String md5Hex(String data, boolean uppercase) {
		// The digest is taken over data.getBytes() in the platform default charset, so a null data
		// throws NullPointerException; uppercase only changes the case of the hex letters.
		if (uppercase) {
			return HexDigestEncoder.digestHex(data.getBytes()).toUpperCase();
		} else {
			return HexDigestEncoder.digestHex(data.getBytes());
		}
	}

	/**
	 * 使用正则表达式验证手机号码
	 */
	public static boolean isValidPhone(String number) {
		// Null or empty input is rejected before the pattern runs; matches() requires the whole
		// string to fit RegexPatterns.PHONE_NUMBER, and isValidEmail applies the same rule with
		// EMAIL.
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		return RegexPatterns.PHONE_NUMBER.matcher(number).matches();
	}

	/**
	 * 判断字符串中是否存在与chineseName规则匹配的内容（中文字符）
	 * 
	 * @param str
	 * @return 找到匹配时返回true，否则返回false
	 */
	public static boolean containsPatternMatch(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// find() succeeds on the first matching subsequence anywhere in str, so one matching run
		// inside other text is enough, unlike the whole-string matches() checks for phone and
		// email.
		return RegexPatterns.chineseName.matcher(str).find();
	}

	/**
	 * 使用正则表达式验证邮件地址。
	 */
	public static boolean isValidEmail(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		return RegexPatterns.EMAIL.matcher(value).matches();
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		// -1 means the package lookup failed; a null context throws instead.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		// Returns "" when the package lookup fails; PackageInfo.versionName itself can be null
		// when the manifest sets no version name.
		String versionName = "";
		try {
			PackageInfo packageinfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 创建默认的loading dialog
	 */
	public static ProgressDialog createDefaultLoadingDialog(Context context) {
		return createLoadingDialog(context, null);
	}

	/**
	 * 创建一个带文字描述的loading dialog
	 * 
	 * @param context
	 * @param content
	 *            显示的文字
	 */
	public static ProgressDialog createLoadingDialog(Context context,
			String content) {
		// The dialog uses the loadingDialog style and is shown before its content view is set,
		// because show() runs the dialog's own onCreate, which would replace a layout set earlier.
		// A failure to show, for example from a finishing activity, is ignored and setup
		// continues.
		ProgressDialog dialog = new ProgressDialog(context,
				R.style.loadingDialog);
		try {
			dialog.show();
		} catch (Exception e) {

		}
		// The back key cancels the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.progress_dialog_content);
		dialog.setCanceledOnTouchOutside(false);
		TextView contentTextView = (TextView) dialog
				.findViewById(R.id.dialog_txt);
		// The text row is hidden for null or empty content, which is what
		// createDefaultLoadingDialog relies on when it passes null.
		contentTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE
				: View.VISIBLE);
		contentTextView.setText(content);

		return dialog;
	}

	/**
	 * 拨打电话
	 */
	public static void callPhone(Context context, String number) {
		try {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call;
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application context
			// start it.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ number));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// A toast appears only when no dialer app exists; every other exception is dropped
			// silently.
			Toast.makeText(context, "抱歉，未找到打电话的应用", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {

		}
	}

	/**
	 * 发送短信
	 */
	public static void sendSms(Context context, String number, String content) {
		try {
			// The "smsto:" URI addresses the number, and the sms_body extra pre-fills the message
			// text in the messaging app.
			Uri smsToUri = Uri.parse("smsto:" + number);
			Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
			it.putExtra("sms_body", content);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "抱歉，未找到短信应用", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	/**
	 * 下载shareBg图片并转换为Bitmap
	 */
	public static Bitmap downloadAndDecodeBitmap(Context context, String picName, String shareBgUrl) {
		// The file named picName under the app's files directory is overwritten on each call, and
		// the download runs synchronously on the calling thread.
		String path = context.getFilesDir() + File.separator + picName;
		File file = new File(path);
		Bitmap bitmap = null;
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(shareBgUrl);
			conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			is.close();
			// The bitmap is decoded from the saved file rather than from the stream, so a copy
			// stays on disk at path.
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				// 限定bitmap宽度为屏幕宽度，高度根据宽度比例缩放
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				int bgWidth = bitmap.getWidth();
				int bgHeigth = bitmap.getHeight();
				// Only images wider than the screen are scaled. For example, a 2160×1000 image on
				// a 1080-pixel-wide screen gets scale 0.5 and a 1080×500 result, after which the
				// full-size bitmap is recycled. Narrower images are returned as decoded.
				if (bgWidth > screenWidth) {
					float scale = 1f * screenWidth / bgWidth;
					int screenHeight = (int) (scale * bgHeigth);
					Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
					bitmap.recycle();
					return newBitmap;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a bad URL, an HTTP error or a write error, returns null; the
			// finally block still closes both streams and disconnects.
			e.printStackTrace();
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 获取 gzip 解码后的输入流
	 * 
	 * @throws IOException
	 */
	public static InputStream getDecodedContentStream(HttpEntity entity)
			throws IOException {
		InputStream is = null;
		// The Content-Encoding header is searched case-insensitively, so any value containing
		// "gzip" selects a GZIPInputStream. The GZIPInputStream constructor reads the gzip header
		// at once, so a malformed body throws IOException here.
		Header ceheader = entity.getContentEncoding();
		if (ceheader != null
				&& ceheader.getValue().toLowerCase().indexOf("gzip") != -1) {
			is = new GZIPInputStream(entity.getContent());
		}
		if (is == null) {
			is = entity.getContent();
		}
		return is;
	}

	/**
	 * 判断当前网络是否为Wifi网络。
	 * 
	 * @param context
	 *            Context
	 * @return 若是返回true，否则返回false。
	 */
	public static boolean isWifiConnected(Context context) {
		boolean ret = false;
		try {
			if (context != null) {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					// With no active network, getActiveNetworkInfo returns null; the exception
					// this raises is caught and false is returned.
					ret = (connectivity.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI);
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 使用Simple date format格式化date
	 */
	public static String formatDate(Context context, String format) {
		String strFormat = format;
		// The pattern is applied to the current time with the default locale and time zone; an
		// invalid pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
		// plus 0.5 gives 8.0 and returns 8, while 3 dp at density 2.75 is 8.25 and returns 8.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getWifiMacAddress(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * 将内容复制到剪切板
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(String str, Context context) {
		try {
			// API 11 and below use the legacy text ClipboardManager, and later releases use the
			// content ClipboardManager. Both paths show the same toast, and only when the service
			// is available; any exception is only logged.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) context
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				if (cmb != null) {
					cmb.setText(str);
					Toast.makeText(context, R.string.text_copy_ok_tip,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				if (cmb != null) {
					cmb.setText(str);
					Toast.makeText(context, R.string.text_copy_ok_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e("Utility", e.toString());
		}
	}

	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取编码后的设备号
	 */
	public static String getEncodedDeviceId(Context context) {
		// The device id and the Wi-Fi MAC are joined with a comma before encoding; "non-imei" is
		// returned only if the encoder throws UnsupportedEncodingException.
		String deviceId = DeviceIdProvider.getDeviceId(context);
		deviceId += "," + getWifiMacAddress(context);
		String ret = "non-imei";
		try {
			ret = TextEncoder.encode(deviceId.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}
		return ret;
	}

	public static String getImei(Context context) {
		String deviceId = DeviceIdProvider.getDeviceId(context);
		// A null or empty device id is replaced by the literal "NOIMEI".
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "NOIMEI";
		}
		return deviceId;
	}

	/**
	 * 获取手机联系人
	 * 
	 * @param context
	 *            上下文
	 * @return ArrayList<ContactsInfo> 手机联系人
	 */
	public static List<ContactsInfo> getPhoneContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		List<ContactsInfo> contactsInfos = new ArrayList<ContactsInfo>();
		// The raw contact ids are queried first, then one data query runs per raw contact, so the
		// number of queries grows with the number of contacts.
		Cursor rawContactsCursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts"),
                new String[] { "_id" }, null, null, null);
		while (rawContactsCursor.moveToNext()) {
			int rawContactsId = rawContactsCursor.getInt(0);
			// 根据rawContactsId查询该相应的人的电话号码
            ContactsInfo info = new ContactsInfo();
			Cursor phoneCursor = resolver.query(
					Uri.parse("content://com.android.contacts/raw_contacts/"+ rawContactsId + "/data"),
                    new String[] { "data1", "mimetype" }, null, null, null);
			while (phoneCursor.moveToNext()) {
				String data1 = phoneCursor.getString(0);
				String mimetype = phoneCursor.getString(1);
				// 通过mimetype判断是否是一个电话号码
				if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                    info.phone = data1;
				} else if ("vnd.android.cursor.item/name".equals(mimetype)) {
                    info.name = data1;
                }
			}
			// Each per-contact cursor is closed inside the loop, so at most two cursors are open
			// at once.
			phoneCursor.close();
            // 将联系人保存如数组中
            contactsInfos.add(info);
		}
		rawContactsCursor.close();
		return contactsInfos;
	}

	/**
	 * 用户的当前系统版本
	 * 格式为：4.1.2
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 用户的当前设备的型号：
	 * 如：MI 2SC
	 */
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	
	/**
	 * 硬件制造商：
	 * 如：Xiaomi
	 */
	public static String getDeviceManufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获运营商代码
	 */
	public static String getSimOperator2(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE) ;
		return telephonyManager.getSimOperator();
	}
	
	/**
	 * 获取运营商名字
	 */
	public static String getSimOperatorName2(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE) ;
		return telephonyManager.getSimOperatorName();
	}
	
	// 判断手机是否已经root
	public static synchronized boolean isDeviceRooted() {
		// The method is synchronized, so only one su probe runs at a time across callers.
		Process process = null;
        DataOutputStream os = null;
        try {
            // Returns true only when "su" starts, accepts the "exit" command and ends with status
            // 0; any other exit status, or an exception such as the missing-binary IOException,
            // gives false.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            // waitFor blocks the calling thread until the su process ends.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
            }
        }
        return false;
	}

	// 判断是否为模拟器
	public static Boolean isEmulator(Context context) {
		// The value compared with "android", ignoring case, is the SIM operator name from
		// getSimOperatorName2.
		String imei = Utility.getSimOperatorName2(context);
		if (imei.toLowerCase().equals("android")) {
			return true;
		} else
			return false;
	}

	public static void openInBrowser(Context context, String loadUrl) {
		try {
			// Only ActivityNotFoundException is handled, by showing the no_activity_found_download
			// toast when no app can view the URI.
			Uri uri = Uri.parse(loadUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
                    context.getResources().getString(R.string.no_activity_found_download),
                    Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示分享弹出框
	 */
	public static void showShareDialog(final int shareType, final Context context, final String title, final String text, final String url, final Bitmap bitmap) {
		// The order in which items are added fixes the popup positions handled in
		// onShareItemClick: 0 and 1 share the web page through ShareHelper and 2 copies the link,
		// so reordering data requires changing the switch. Every item carries the same bitmap.
		ArrayList<ArticleData> data = new ArrayList<ArticleData>();

		ArticleData wechatfriend = new ArticleData();
		wechatfriend.setPic(context.getResources().getDrawable(R.drawable.share_friend));
		wechatfriend.setTitle("微信好友");
		wechatfriend.setBitmap(bitmap);
		ArticleData wechatCircle = new ArticleData();
		wechatCircle.setPic(context.getResources().getDrawable(R.drawable.share_circle));
		wechatCircle.setTitle("朋友圈");
		wechatCircle.setBitmap(bitmap);
		ArticleData copy = new ArticleData();
		copy.setPic(context.getResources().getDrawable(R.drawable.share_copy));
		copy.setTitle("复制链接");
		copy.setBitmap(bitmap);
		data.add(wechatfriend);
		data.add(wechatCircle);
		data.add(copy);
		final ShareHelper shareHelper = new ShareHelper(context, "");
		SharePopup popup = new SharePopup(context, data, new SharePopup.ShareItemListener() {

            @Override
			public void onShareItemClick(int position) {
				switch (position) {
				case 0:
					// Both share cases pass identical arguments except the boolean, and do nothing
					// when isWeixinReady returns false.
					if (shareHelper.isWeixinReady()) {
						shareHelper.shareWebpage(shareType, title, text, url, true, bitmap);
					}
					break;
				case 1:
					if (shareHelper.isWeixinReady()) {
						shareHelper.shareWebpage(shareType, title, text, url, false, bitmap);
					}
					break;
				case 2:
					// copyToClipboard shows its own confirmation toast.
					copyToClipboard(url, context);
					break;
				default:
					break;
				}
			}
		});
		popup.show();
	}
	
	public static String resolveImageUrl(Context context, String originalUrl) {
		// A null or empty URL gives "". A URL starting with "http" (which also covers https) is
		// used as is. Anything else is appended to AppConfig's domain with no separator inserted,
		// so either the domain or the path must supply the slash.
		String ret = "";
		if (TextUtils.isEmpty(originalUrl)) {
			ret = "";
		} else if (originalUrl.startsWith("http")) {
			ret = originalUrl;
		} else {
			AppConfig appConfig = AppConfig.getInstance(context);
			String domain = appConfig.getDomain();
			ret = domain + originalUrl;
		}
		return ret;
	}
	
	public static void displayImage2(ImageView imageView, String imageUrl, int defaultImage, DisplayImageOptions options) {
		// Every exception is swallowed, so a failed load never reaches the caller and the view
		// keeps whatever it already showed.
		try {
			// An empty URL sets the default resource directly and skips ImageLoader entirely.
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageResource(defaultImage);
				return;
			}
			if (options == null){
				options = getDefaultDisplayOptions(defaultImage);
			}
			String realImageUrl = resolveImageUrl(imageView.getContext(), imageUrl);
			// The tag holds the resolved URL, not imageUrl as it was passed in.
			imageView.setTag(realImageUrl);
			ImageLoader.getInstance().displayImage(realImageUrl, imageView, options);
		} catch (Exception e) {
		}
	}
	
	public static void displayRoundedImage(ImageView imageView, String imageUrl, int defaultImage) {
		try {
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageResource(defaultImage);
				return;
			}
			
			// The options are rebuilt on every call instead of coming from imageOptionsCache. The
			// failure image is the fixed loading_defaul_rect_big resource rather than
			// defaultImage, and the corners are rounded with a 3 dp radius converted through
			// dpToPx.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(defaultImage) 		//设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.loading_defaul_rect_big) 		//设置图片加载/解码过程中错误时候显示的图片
            .showImageForEmptyUri(defaultImage) 		//设置图片Uri为空或是错误的时候显示的图片
            .cacheInMemory(true) 		//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) 		//设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)	// 默认会是ARGB_8888
            .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(imageView.getContext(), 3)))	//是否设置为圆角，弧度为多少
            .build();
			
			String realImageUrl = resolveImageUrl(imageView.getContext(), imageUrl);
			imageView.setTag(realImageUrl);
			ImageLoader.getInstance().displayImage(realImageUrl, imageView, options);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 检查网络状态后再显示图片。
	 * <p/>
	 * 当前网络为Wifi或AppConfig中的配置允许时从网络加载，否则禁止网络下载。
	 */
	public static void displayImageChecked(Context context, ImageView imageView, String imageUrl, int defaultImage, DisplayImageOptions options) {
		// denyNetworkDownloads changes the shared ImageLoader singleton, so this choice also
		// applies to every later load until another call changes it. Network loads are allowed on
		// Wi-Fi or when the isImageLoadEnabled flag is true.
		boolean onlyWifi = AppConfig.getInstance(context).isImageLoadEnabled();
		if (isWifiConnected(context) || onlyWifi) {
			ImageLoader.getInstance().denyNetworkDownloads(false);
		} else {
			ImageLoader.getInstance().denyNetworkDownloads(true);
		}
		displayImage2(imageView, imageUrl, defaultImage, options);
	}
	
	/**
	 * 直接尝试显示图片，即使当前网络环境下不允许加载图片。
	 */
	public static void displayImageAllowNetwork(ImageView imageView, String imageUrl, int defaultImage, DisplayImageOptions options) {
		// Turns network downloads back on globally before loading, so later loads elsewhere may
		// also use the network until displayImageChecked turns them off again.
		ImageLoader.getInstance().denyNetworkDownloads(false);
		displayImage2(imageView, imageUrl, defaultImage, options);
	}
	
	/**
	 * 获取指定默认图片资源的图片配置，包括缓存，默认着色模式等。
	 */
	private static DisplayImageOptions getDefaultDisplayOptions(int defaultImage) {
		// One options object exists per default image resource id; it is built on first use and
		// reused, and the map gains an entry for each distinct id.
		DisplayImageOptions options = imageOptionsCache.get(defaultImage);
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImage) 		//设置图片在下载期间显示的图片
		            .showImageOnFail(defaultImage) 		//设置图片加载/解码过程中错误时候显示的图片
		            .showImageForEmptyUri(defaultImage) 		//设置图片Uri为空或是错误的时候显示的图片
		            .cacheInMemory(true) 		//设置下载的图片是否缓存在内存中
		            .cacheOnDisk(true) 		//设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
		            .build();
			imageOptionsCache.put(defaultImage, options);
		}
		return options;
	}
	
	/**
	 * 获取POI地址点对应的图标
	 */
	public static int getPoiCategoryIcon(POIResultData poiCard) {
		// Category ids are compared exactly and case-sensitively; a null or unmatched id gets the
		// defaultcluster icon.
		int resId = 0;
		String categoryId = poiCard.getPCategoryId();
		if ("CHNFOOD".equals(categoryId)) {
			resId = R.drawable.chn_food;
		} else if ("CHNMOVIE".equals(categoryId)) {
			resId = R.drawable.chn_movie;
		} else if ("CHNAMUSE".equals(categoryId)) {
			resId = R.drawable.chn_amuse;
		} else if ("CHNBUY".equals(categoryId)) {
			resId = R.drawable.chn_buy;
		} else if ("CHNLADY".equals(categoryId)) {
			resId = R.drawable.chn_lady;
		} else if ("CHNCAR".equals(categoryId)) {
			resId = R.drawable.chn_car;
		} else if ("CHNHOTEL".equals(categoryId)) {
			resId = R.drawable.chn_hotel;
		} else if ("CHNLEFE".equals(categoryId)) {
			resId = R.drawable.chn_life;
		} else if ("CHNLAIR".equals(categoryId)) {
			resId = R.drawable.chn_air;
		} else {
			resId = R.drawable.defaultcluster;
		}
		return resId;
	}
	
	public static LatLng parseLatLng(String location) {
		LatLng latLng = null;
		if (!TextUtils.isEmpty(location)) {
			try {
				// Expects "latitude,longitude"; for example "39.9,116.4" gives LatLng(39.9,
				// 116.4). Each part is parsed as a Float before widening, so precision beyond
				// float is lost. Fewer than two parts or a non-numeric part leaves the result
				// null.
				String values[] = location.split(",");
				latLng = new LatLng(Float.valueOf(values[0]), Float.valueOf(values[1]));
			} catch (Exception exception) {

			}
		}
		return latLng;
	}
	
	public static LatLonPoint toLatLonPoint(LatLng source) {
		LatLonPoint dest = null;
		// A null source gives null.
		if (source != null) {
			dest = new LatLonPoint(source.latitude, source.longitude);
		}
		return dest;
	}
	
	/**
	 * 同步银行商圈数据
	 */
	public static void syncBankStores(final Context context,
			final Handler handler) {
		// When offline or logged out, the method returns without sending a request or posting any
		// handler message.
		if (!Utility.isNetworkAvailable(context)) {
			return;
		}
		if (!AppConfig.getInstance(context).isLogin()) {
			return;
		}
		// 获取服务地址及本地已有数据
		String serviceUrl = AppConfig.getInstance(context).getDataMergeUrl();
		String oldBankId = AppConfig.getInstance(context).getAtlUserBank();
		// The stored bank id string and the store id from CollectDao are sent as request headers,
		// together with the common parameters.
		String oldStoreId = CollectDao.getInstance(context).bannerSql();

		HashMap<String, String> params = CommonParams.buildCommonParams(context);
		params.put("storeId", oldStoreId);
		params.put("bankId", oldBankId);
		
        new BaseRequest.Builder()
                .setUrl(serviceUrl)
                .setHeaders(params)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Transport errors, failures and server error codes all post a message
                        // with the same what value to handler; only the obj text differs, and in
                        // the server error case it carries the server's desc attribute.
                        Message msg = handler.obtainMessage();
                        msg.what = 1048591;
                        msg.obj = "请求失败";
                        msg.sendToTarget();
                    }

                    @Override
                    public void onSuccess(XmlHelperData xmlHelperData) throws XmlPullParserException, IOException {
                        XmlPullParser parser = xmlHelperData.getParser();
                        int eventType = parser.getEventType();
                        String respStr = null;
                        String desc = null;
                        String tagName = null;
                        StringBuilder bankBuilder = new StringBuilder();
                        List<POIResultData> resultDatas = new ArrayList<POIResultData>();

                        // Walks the XML pull events once: the Resp start tag checks the result
                        // code, bank start tags collect ibankid values, row start tags each become
                        // a POIResultData, and the Resp end tag commits what was collected.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    tagName = parser.getName();
                                    if ("Resp".equals(tagName)) {
                                        respStr = parser.getAttributeValue(null, "code");
                                        desc = parser.getAttributeValue(null, "desc");
                                        // 服务器返回错误信息
                                        if (!"1".equals(respStr)) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1048591;
                                            msg.obj = desc;
                                            msg.sendToTarget();
                                            return;
                                        }
                                    } else if ("bank".equals(tagName)) {
                                        String bankId = parser.getAttributeValue(null, "ibankid");
                                        // Bank elements with an empty ibankid are skipped; every
                                        // collected id is followed by '#'.
                                        if (!TextUtils.isEmpty(bankId)) {
                                            bankBuilder.append(bankId);
                                            bankBuilder.append("#");
                                        }
                                    } else if ("row".equals(tagName)) {
                                        String storeId = parser.getAttributeValue(null, "istoreid");
                                        String storeName = parser.getAttributeValue(null, "cstorename");
                                        String logoUrl = parser.getAttributeValue(null, "clogo");
                                        String bankList = parser.getAttributeValue(null, "bankid");
                                        String title = parser.getAttributeValue(null, "cheap");
                                        String saleType = parser.getAttributeValue(null, "cheaptype");

                                        POIResultData poiData = new POIResultData();
                                        poiData.setStoreId(storeId);
                                        poiData.setName(storeName);
                                        poiData.setLogo(logoUrl);
                                        poiData.setBankList(bankList);
                                        poiData.setTitle(title);
                                        poiData.setSaleType(saleType);
                                        resultDatas.add(poiData);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    tagName = parser.getName();
                                    if ("Resp".equals(tagName)) {
                                        // 服务器返回银行信息给客户端，最新的银行信息
                                        String newBankId = bankBuilder.toString();
                                        if (newBankId != null && newBankId.endsWith("#")) {
                                            newBankId = newBankId.substring(0, newBankId.lastIndexOf("#"));
                                            AppConfig.getInstance(context).setAtlUserBank(newBankId);
                                        }
                                        // 存储商圈数据map
                                        if (resultDatas.size() > 0) {
                                            CollectDao.getInstance(context).saveStores(resultDatas);
                                        }
                                    }
                                    break;
                            }
                            eventType = parser.next();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Message message = handler.obtainMessage();
                        message.what = 1048591;
                        message.obj = "请求异常";
                        message.sendToTarget();
                    }
                });
	}
	
	/**
	 * 格式化距离信息（输入以m最单位的距离）
	 */
	public static String formatDistance(String distance) {
		String ret = "";
		try {
			// Expects a distance in metres as a numeric string: 50 gives "<100m", 350.7 gives
			// "350m" by truncation, and 1234 gives 1.234 and then "1.2km". A negative value, an
			// unparsable value or null gives "".
			float distanceValue = Float.valueOf(distance);
			if (distanceValue < 0) {
				ret = "";
			} else if (distanceValue < 100) {
				ret = "<100m";
			} else if (distanceValue < 1000) {
				ret = (int) distanceValue + "m";
			} else {
				String km = new DecimalFormat("#.0").format(distanceValue / 1000) + "km";
				ret = km;
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 计算分辨率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的宽度
		int width = options.outWidth;
		// Nothing is sampled unless a dimension exceeds the request. Otherwise the smaller of the
		// two rounded ratios wins: 3000×2000 into 1000×1000 gives ratios 3 and 2 and returns 2,
		// while 4000×3000 into 800×600 gives 5 and 5 and returns 5.
		int height = options.outHeight;
		int inSampleSize = 1;

		if (width > reqWidth || height > reqHeight) {
			// 计算出实际宽度和目标宽度的比率
			int widthRatio = Math.round((float) width / (float) reqWidth);
			int heightRatio = Math.round((float) height / (float) reqHeight);
			inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * 处理图片，即压缩然后翻转
	 */
	public static Bitmap decodeSampledBitmap(String photoPath, int width,
			int height) {
		// 获取原有图片的属性
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight without
		// allocating pixels; the flag must be cleared before the second decode, which returns the
		// bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		Log.i("Utility", "图片的压缩比例为" + options.inSampleSize);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
		if (bitmap != null) {
			// Rotation is applied after sampling, and rotateBitmap recycles the sampled bitmap
			// when it produces a rotated copy; a file that cannot be decoded returns null.
			int roate = getExifRotation(photoPath);
			bitmap = rotateBitmap(bitmap, roate);
		}
		return bitmap;
	}

	/**
	 * 质量压缩保存到指定路径
	 * 
	 * @param bitmap
	 *            原始bitmap
	 * @param outPath
	 *            保存路径
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String outPath) {
		// 移除掉原图
		File file = new File(outPath);
		// Any existing file is deleted first, and the result of the delete is logged.
		if (file.exists())
			Log.i("Utility", "file.delete()=" + file.delete());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The JPEG is written at quality 30 of 100. The method returns true once writing,
			// flushing and closing finish without an exception, and false when the file cannot be
			// opened or the write fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
			out.flush();
			out.close();
			Log.i("Utility", "已经保存处理后的图片");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 获取照片的exif旋转值。
	 * 
	 * @param path
	 *            图片路径
	 * @return 旋转角度
	 */
	public static int getExifRotation(String path) {
		int result = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientation is read with NORMAL as the default. Only the three pure rotations map to
			// 90, 180 or 270 degrees, while normal, missing, flipped and transposed orientations
			// give 0, as does a file that cannot be read.
			int ret = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ret) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				result = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				result = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				result = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 旋转图片。
	 * 
	 * @param src
	 *            原图片
	 * @param deg
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap src, int deg) {
		Matrix matrix = new Matrix();
		matrix.postRotate(deg);

		// createBitmap can return the source object itself, for instance for 0 degrees on an
		// immutable bitmap, so src is recycled only when a different object comes back; callers
		// must drop their own reference to src afterwards.
		Bitmap ret = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (ret != null) {
			if (src != ret) {
				src.recycle();
			}
			src = ret;
		}
		return src;
	}

	/**
	 * 裁剪一个图片到方形，即长宽一致，取最小的一边
	 */
	public static Bitmap cropToSquare(String photoPath) {
		// The whole file is decoded at full size; a path that fails to decode leaves bitmap null,
		// and the next line then throws.
		Bitmap ret, bitmap = BitmapFactory.decodeFile(photoPath);
		// 裁剪顶部，取正方形
		int newWidth = bitmap.getWidth();
		int newHeight = bitmap.getHeight();
		if (newWidth == newHeight) {
			ret = bitmap;
		} else {
			// The crop is centred: a 1200×800 image uses x offset (1200-800)/2 = 200 and an
			// 800×800 window, and an 800×1200 image uses y offset 200. An odd difference rounds
			// the offset down.
			int xTop = 0, yTop = 0;
			if (newWidth < newHeight) {
				xTop = 0;
				yTop = (newHeight - newWidth) / 2;
				newHeight = newWidth;
			} else {
				yTop = 0;
				xTop = (newWidth - newHeight) / 2;
				newWidth = newHeight;
			}
			ret = Bitmap.createBitmap(bitmap, xTop, yTop, newWidth, newHeight);
			// The original is recycled only when the crop produced a new bitmap.
			if (ret == null) {
				ret = bitmap;
			} else {
				bitmap.recycle();
			}
		}
		return ret;
	}
	
	/**
	 * 计算将(srcWidth,srcHeight)缩放到(dstWidth,dstHeight)内的缩放比例。
	 * <p/>
	 * 注意：原始图片大小不超过目标大小时，返回1。
	 * 
	 * @param srcWidth
	 *            原始图像宽度
	 * @param srcHeight
	 *            原始图像高度
	 * @param dstWidth
	 *            目标显示宽度
	 * @param dstHeight
	 *            目标显示高度
	 * @return 缩放比例
	 */
	public static float getFitScale(int srcWidth, int srcHeight, int dstWidth,
			int dstHeight) {
		float ret = 1.0f;
		// Only scales down, choosing the smaller ratio so both sides fit: 2000×1000 into 500×500
		// gives 0.25 and 0.5 and returns 0.25, for a 500×250 result.
		if (srcWidth > dstWidth || srcHeight > dstHeight) {
			ret = ((dstWidth * 1.0f / srcWidth) < (dstHeight * 1.0f / srcHeight)) ? (dstWidth
					* 1.0f / srcWidth)
					: (dstHeight * 1.0f / srcHeight);
		}
		return ret;
	}

	public static String toHalfWidth(String str) {
		// A null str throws NullPointerException.
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// 全角空格相等处理
			if (chars[i] == 12288) {
				chars[i] = (char) 32;
				continue;
			}

			// Full-width forms U+FF01 to U+FF5E (65281 to 65374) map to ASCII 33 to 126 by
			// subtracting 65248, so full-width 'Ａ' (65313) becomes 'A' (65); all other characters
			// are left unchanged.
			if (chars[i] > 65280 && chars[i] < 65375)
				chars[i] = (char) (chars[i] - 65248);
		}
		return new String(chars);
	}

	/**
	 * 如果已经登录就启动指定的界面，否则会提示登录。
	 * 
	 * @param context
	 *            Context
	 * @param activityClass
	 *            需要启动的页面
	 * @param intent
	 *            启动当前页面的intent，可以包含附加参数。
	 */
	public static boolean startActivityIfLoggedIn(Context context,
			Class activityClass, Intent intent) {
		// When logged out, the caller's intent is retargeted to LoginActivity with activityClass's
		// name under "nextPageName", and false is returned. In both branches the intent is
		// modified in place and keeps its existing extras.
		if (!AppConfig.getInstance(context).isLogin()) {
			intent.setClass(context, LoginActivity.class);
			if (activityClass != null) {
				intent.putExtra("nextPageName",
						activityClass.getName());
			}
			context.startActivity(intent);
			return false;
		} else {
			// When logged in with a null activityClass, nothing is started but true is still
			// returned, so the return value reflects only the login state.
			if (activityClass != null) {
				intent.setClass(context, activityClass);
				context.startActivity(intent);
			}
			return true;
		}
	}
	
	/**
	 * 判断某个package是否已安装
	 * @param packageName 应用包名
	 * @return 已安装则返回true，否则返回false
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean ret = false;
		PackageInfo appPack = null;
		try {
			// NameNotFoundException means the package is absent; its trace is printed and false is
			// returned.
			appPack = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appPack != null) {
			ret = true;
		}
		return ret;
	}
	
	/** 
	 * 判断该字符串是否全部都是数字
	 */  
	public static boolean isAllDigits(String str) {  
		// Null or empty strings give false. Character.isDigit accepts any Unicode decimal digit,
		// so full-width or other script digits pass as well as 0 to 9.
		if( TextUtils.isEmpty(str) || "".equals(str) ) {  
			return false;   
		}  
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false; 
			}
		}
		return true;  
	}
	
	/**
	 * 判断集合里面是否有元素
	 * @return 有元素返回true 
	 */
	public static boolean isNonEmpty(List list){
		if (list == null)
			return false;
		
		return list.size() > 0 ;
	}
	
	/**
	 * round float to two decimals
	 */
	public static float roundToTwoDecimals(float value) {
		// Multiplies by 100, rounds to the nearest integer and divides back: 3.14159 becomes
		// 314.159, then 314, then 3.14.
		return (float) (Math.round(value * 100)) / 100;
	}
	
	/**
	 *  格式化整块显示的万块数 8888888='888.89万'
	 * @param inputValue
	 */
	public static String formatWanAmount(float inputValue) {
		String result = "";
		// Values below 10000 get plain two-decimal formatting, so 9999 gives "9999.00". Larger
		// values are divided by 10000 and suffixed: 123456 becomes 12.3456 and then "12.35万".
		if (inputValue < 10000) {
			result = formatFloatTwoDecimals(inputValue);
		} else {
			result = formatFloatTwoDecimals(inputValue / 10000) + "万";
		}
		return result;
	}
	
	
	/**
	 * format float,tow decimals
	 */
	public static String formatFloatTwoDecimals(float a){
		// The pattern "0.00" always prints two decimals and at least one integer digit, so 0.5
		// gives "0.50". DecimalFormat rounds half-even and uses the default locale's symbols.
		return (new DecimalFormat("0.00")).format(a);
	}
	
	/**
	 * format double,tow decimals
	 */
	public static String formatDoubleTwoDecimals(double a){
		return (new DecimalFormat("0.00")).format(a);
	}
	
	/**
	 * format amount string
	 */
	public static String formatAmountString(String amountString){
		String str = amountString;
		// Null or empty input becomes "0" and then "0.00", and "12.3" gives "12.30"; other
		// non-numeric input throws NumberFormatException from Float.valueOf.
		if (str != null && !str.equals("")){
			
		} else {
			str = "0";
		}
		return formatFloatTwoDecimals(Float.valueOf(str));
	}
	
	/**
	 * 根据类型跳转到对应的目标页面
	 */
	public static void openPageByType(Context context, String appStoreSrc, String dataType, String title, String value, String extendValue) {
		int type = -1;
		try {
			// An unparsable or negative dataType returns before any navigation or analytics event.
			type = Integer.valueOf(dataType);
		} catch (Exception e) {

		}
		if (type < 0) {
			return;
		}
		String categoryName = "", itemName = "" ;
		// appStoreSrc only chooses the analytics category name and never changes which page opens;
		// unknown sources fall into the catch-all category.
		if ("BANNER".equals(appStoreSrc)) {
			categoryName = "运营首页广告";
		} else  if ("PACT".equals(appStoreSrc)) {
			categoryName = "运营首页产品运营";
		} else  if ("QUICK".equals(appStoreSrc)) {
			categoryName = "运营首页分类入口";
		} else  if ("SEM".equals(appStoreSrc)) {
			categoryName = "运营首页推广";
		} else  if ("POINT".equals(appStoreSrc)) {
			categoryName = "运营首页积分";
		} else  if ("CARDSHOW".equals(appStoreSrc)) {
			categoryName = "运营首页推荐卡片";
		} else  if ("HOTMSG".equals(appStoreSrc)) {
			categoryName = "运营首页头条";
		} else  if ("TOOL".equals(appStoreSrc)) {
			categoryName = "运营金融工具";
		} else  if ("PUSH".equals(appStoreSrc)) {
			categoryName = "运营推送";
		} else  if ("H5".equals(appStoreSrc)) {
			categoryName = "运营H5来源跳转";
		}  else  if ("SEARCH".equals(appStoreSrc)) {
			categoryName = "搜索";
		} else  if ("LOAN".equals(appStoreSrc)) {
			categoryName = "贷款首页";
		} else if ("SERVICE".equals(appStoreSrc)) {
			categoryName = "服务首页";
		} else {
			categoryName = "运营其它事件";
		}
		Intent intent = new Intent();
		// NEW_TASK is set once on the shared intent so that context need not be an Activity; each
		// case then sets its own target class and extras on the same intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Handles codes 0 to 38 plus 99998 and 99999; any other non-negative code opens nothing
		// but still logs an event with an empty item name.
		switch (type) {
		case 0:
			// 打开指定网页
			itemName ="打开指定网页" + title;
			// Type 0 opens the page inside the app's WebActivity, while 99999 hands the same kind
			// of value to an external browser.
			intent.setClass(context, WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", title);
			intent.putExtra("WEBPAGE_URL", value);
			context.startActivity(intent);
			break;

		case 1:
			// 打开信用卡优惠详情页面
			itemName ="打开信用卡优惠详情页面";
			intent.setClass(context, ShopDetailActivity.class);
			intent.putExtra("SHOP_ID", value);
			context.startActivity(intent);
			break;

		case 2:
			// 打开信用卡详情页面用于还款提醒
			itemName ="打开信用卡详情页面用于还款提醒";
			// value becomes the bill id and extendValue the bank id of the CardData passed to the
			// detail page.
			CardData cardData = new CardData();
			cardData.setBillid(value);
			cardData.setBankid(extendValue);
			intent.setClass(context, CardDetailActivity.class);
			intent.putExtra("CARDINFO_KEY", cardData);
			context.startActivity(intent);
			break;

		case 3:
			// 打开优惠券主页面
			itemName ="打开优惠券主页面";
			intent.setClass(context, CouponShopActivity.class);
			context.startActivity(intent);
			break;

		case 4:
			// 打开超市优惠主页面
			itemName ="打开超市优惠主页面";
			intent.setClass(context, SupermarketListActivity.class);
			context.startActivity(intent);
			break;

		case 5:
			// 打开优惠券子页面
			itemName ="打开优惠券子页面" + extendValue;
			intent.setClass(context, CouponListActivity.class);
			intent.putExtra("COUPON_SHOPID", value);
			intent.putExtra("COUPON_SHOPNAME", extendValue);
			context.startActivity(intent);
			break;

		case 6:
			// 打开超市优惠子页面
			itemName ="打开超市优惠子页面" + value;
			SupermarketData supermarketData = new SupermarketData();
			supermarketData.setSupermarketId(value);
			supermarketData.setSupermarketName(extendValue);
			intent.setClass(context, SuperMarketPhotoViewActivity.class);
			intent.putExtra("supermarketData",
					supermarketData);
			context.startActivity(intent);
			break;

		case 7:
			// 打开全部办卡列表页面
			itemName ="打开全部办卡列表页面";
			intent.setClass(context, OpenCardListActivity.class);
			context.startActivity(intent);
			break;

		case 8:
			// 打开办卡卡片详情页面
			itemName ="打开办卡卡片详情页面";
			intent.setClass(context, OpenCardDetailActivity.class);
			OpenCardDetailData infData = new OpenCardDetailData();
			infData.setIcardid(value);
			intent.putExtra("OpenCardDetailData", infData);
			context.startActivity(intent);
			break;

		case 9:
			// 打开指定办卡过滤银行
			itemName ="打开指定办卡过滤银行" + value;
			intent.setClass(context, OpenCardListActivity.class);
			intent.putExtra("bankId", value);
			context.startActivity(intent);
			break;

		case 10:
			// 打开指定办卡过滤类型
			itemName ="打开指定办卡过滤类型";
			intent.setClass(context, OpenCardListActivity.class);
			intent.putExtra("themeId", value);
			context.startActivity(intent);
			break;

		case 11:
			// 打开积分首页
			itemName ="打开积分首页";
			intent.setClass(context, PointsLifeActivity.class);
			context.startActivity(intent);
			break;

		case 12:
			// 打开指定银行积分兑换列表
			itemName ="打开指定银行积分兑换列表";
			intent.setClass(context, FontaListActivity.class);
			intent.putExtra("bankId", value);
			context.startActivity(intent);
			break;

		case 13:
			// 打开积分兑换详情页面
			itemName ="打开积分兑换详情页面";
			intent.setClass(context, FontaDetailActivity.class);
			intent.putExtra("fontaId", value);
			context.startActivity(intent);
			break;

		case 14:
			// 打开所有优惠主页面
			itemName ="打开所有优惠主页面";
			intent.setClass(context, EnjoyFavorableActivity.class);
			context.startActivity(intent);
			break;

		case 15:
			// 打开所有信用卡优惠列表页面
			itemName ="打开所有信用卡优惠列表页面";
			intent.setClass(context, CreditSaleActivity.class);
			context.startActivity(intent);
			break;

		case 16:
			// 打开特惠快讯主页面
			itemName ="打开特惠快讯主页面";
			intent.setClass(context, FavorableInfoListActivity.class);
			context.startActivity(intent);
			break;

		case 17:
			// 打开单个银行打开特惠快讯页面
			itemName ="打开单个银行打开特惠快讯页面";
			intent.setClass(context, FavorableInfoListActivity.class);
			intent.putExtra("bankId", value);
			context.startActivity(intent);
			break;

		case 18:
			// 打开所有工具列表页面
			itemName ="打开所有工具列表页面";
			intent.setClass(context, ToolListActivity.class);
			context.startActivity(intent);
			break;

		case 19:
			itemName ="打开所有单个工具页面" + value;
			// An unknown tool id returns early, which also skips the analytics event.
			if (RalbemexMap.getToolInf(value) != null) {
				// 打开所有单个工具页面
				intent.setClass(context, ToolSingleActivity.class);
				intent.putExtra("TOOLID_KEY", value);
				context.startActivity(intent);
			} else {
				return;
			}
			break;

		case 20:
			// 打开智能办卡入口
			itemName ="打开智能办卡入口";
			// This type sends a broadcast instead of starting an activity, so the intent prepared
			// above goes unused.
			Intent intentBroadcast = new Intent(
					"com.huishuak.credit.action.BC_GOTO_INTELLIGENT");
			context.sendBroadcast(intentBroadcast);

			break;

		case 21:
			// 打开卡管理首页
			itemName ="打开卡管理首页";
			intent.setClass(context, MainActivity.class);
			intent.putExtra("FLAG_FRAGMENT_ID", 2);
			context.startActivity(intent);
			break;

		case 22:
			// 打开卡导入账单银行列表
			itemName ="打开卡导入账单银行列表";
			// Unlike type 24, the login redirect here carries no nextPageName extra.
			if (!AppConfig.getInstance(context).isLogin()) {
				intent.setClass(context, LoginActivity.class);

			} else {
				intent.setClass(context, BankListActivity.class);
			}
			context.startActivity(intent);
			break;

		case 23:
			// 打开关注银行首页
			itemName ="打开关注银行首页";
			intent.setClass(context, MyCreditActivity.class);
			context.startActivity(intent);
			break;

		case 24:
			// 打开收藏首页
			int favoriteType = 0;
			try {
				favoriteType = Integer.valueOf(value);
			} catch (Exception e) {
			}
			intent.putExtra("FAVORITE_TYPE_KEY", favoriteType);
			Utility.startActivityIfLoggedIn(context, MyFavourateActivity.class, intent);
			itemName ="打开收藏首页";
			break;

		case 25:
			// 打开卡神攻略列表页面
			int tabIndex = 0;
			try {
				tabIndex = Integer.valueOf(value);
			} catch (Exception e) {
			}
			intent.setClass(context, GongLueMainActivity.class);
			intent.putExtra("KEY_GONGLUE_TAB", tabIndex);
			context.startActivity(intent);
			itemName ="打开卡神攻略列表";
			break;

		case 26:
			// 打开银行服务列表页面
			itemName ="打开银行服务列表";
			intent.setClass(context, BankServerActivity.class);
			context.startActivity(intent);
			break;

		case 27:
			// 打开单个银行服务页面
			itemName ="打开单个银行服务页面"+ value;
			intent.setClass(context, NewBankServerHallActivity.class);
			intent.putExtra("KEY_BANKID", value);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;

		case 28:
			// 打开在线客服
			itemName ="打开在线客服";
			try {
				// Exceptions thrown while building or starting the service intent are ignored.
				openCustomerService(context, value);
			} catch (Exception e) {
			}
			break;

		case 29:
			// 拨打客服电话
			itemName ="拨打客服电话";
			// An empty value falls back to getServicePhone, which prefers AppConfig's number over
			// the string resource.
			if (TextUtils.isEmpty(value)) {
				Utility.callPhone(context, getServicePhone(context));
			} else {
				Utility.callPhone(context, value);
			}
			break;

		case 30:
			// 打开办卡记录页面
			itemName ="打开办卡记录页面";
			intent.setClass(context, ApplyCardRecordListActivity.class);
			context.startActivity(intent);
			break;

		case 31:
			// 打开银行官方办卡进度查询
			itemName ="打开银行官方办卡进度查询";
			intent.setClass(context, ProgressQueryActivity.class);
			context.startActivity(intent);
			break;

		case 32:
			// 打开所有激活信用卡首页
			itemName ="打开所有激活信用卡首页";
			intent.setClass(context, OcActivationWaysActivity.class);
			context.startActivity(intent);
			break;

		case 33:
			// 打开单个银行信用卡激活页面
			itemName ="打开单个银行信用卡激活页面";
			intent.setClass(context, OcActivationWayDetailActivity.class);
			intent.putExtra("bankId", value);
			context.startActivity(intent);
			break;

		case 34:
			// 打开单个银行商圈页面
			itemName ="打开单个银行商圈页面";
			intent.setClass(context, OtherShopActivity.class);
			intent.putExtra("BUSINESS_ID", value);
			context.startActivity(intent);
			break;

		case 35:
			// 切换城市
			itemName = "切换城市";
			intent.setClass(context, CityPickerActivity.class);
			context.startActivity(intent);
			break;

		case 36:
			// 调用搜索页面
			itemName = "调用搜索页面";
			intent.setClass(context, SearchActivity.class);
			context.startActivity(intent);
			break;
		case 37:
			// 办卡页面
			itemName = "办卡页面";
			intent.setClass(context, ApplycardActivity.class);
			context.startActivity(intent);
			break;
		case 38:
			// 提额页面
			itemName = "提额页面";
			intent.setClass(context, IncreaseLimitBankListActivity.class);
			context.startActivity(intent);
			break;

		case 99999:
			// 使用本地浏览器打开web页面
			itemName ="使用本地浏览器打开web页面";
			try {
				// Any failure to parse or open the URI is silently ignored.
				Uri uri = Uri.parse(value);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(viewIntent);
			} catch (Exception e) {

			}
			break;

		case 99998:
			// 打开首页
			int fragmentId = 0;
			try {
				fragmentId = Integer.valueOf(value);
			} catch (Exception e) {
			}
			itemName ="";
			intent.setClass(context, MainActivity.class);
			intent.putExtra("FLAG_FRAGMENT_ID", fragmentId);
			context.startActivity(intent);
			break;
		}
		// The event is logged for every type that reaches the end of the switch, including codes
		// that opened nothing.
		AVAnalytics.onEvent(context, categoryName, itemName);
	}
	
	/**
	 * 序列化
	 * @throws IOException
	 */
	public static String serializeToString(ArrayList<? extends Serializable> sers) throws IOException {
		// The list is Java-serialized, each byte is mapped to one char through ISO-8859-1 (a
		// lossless one-to-one mapping), and that text is URL-encoded with UTF-8 so the result is
		// plain ASCII. deserializeList undoes these steps in reverse order.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(sers);
		String bookData = baos.toString("ISO-8859-1");  
		bookData = URLEncoder.encode(bookData, "UTF-8"); 
		oos.close(); 
		baos.close();
		return bookData;
	}
	
	public static ArrayList<? extends Serializable> deserializeList(Context context, String bookData){
		Log.i("XmlPullParser", "读取序列化的配置文件");
		ArrayList<? extends Serializable> applys = null;
		try {
			// The decoding order mirrors serializeToString: URL-decode, turn the text back into
			// bytes through ISO-8859-1, then readObject. Any failure, such as malformed text or
			// incompatible classes, falls back to ApplyCardRequestThread.loadLocalData.
			bookData =  URLDecoder.decode(bookData, "UTF-8");
			ByteArrayInputStream bais = new ByteArrayInputStream(bookData.getBytes("ISO-8859-1"));
			ObjectInputStream ois = new ObjectInputStream(bais); 
			@SuppressWarnings("unchecked")
			ArrayList<? extends Serializable> copyList = (ArrayList<? extends Serializable>) ois.readObject();
			applys = copyList;
			ois.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
			applys = ApplyCardRequestThread.loadLocalData(context);
		}
		return applys;
	}

	public static void openCustomerService(Context context, String broadcast) {
		// A missing name or phone is replaced with placeholder text, while the avatar is passed on
		// exactly as stored.
		String name = AppConfig.getInstance(context).getUserName();
		if (TextUtils.isEmpty(name)) {
			name = "无用户名或未登录用户";
		}
		String phone = AppConfig.getInstance(context).getUserPhone();
		if (TextUtils.isEmpty(phone)) {
			phone = "无电话或未登录用户";
		}
		String avatar = AppConfig.getInstance(context).getUserAvatarUrl();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("name", name);
		info.put("avatar", avatar);
		info.put("tel", phone);
		// The comment field carries the app name, the package name and the version name from
		// getVersionName.
		info.put("comment", "app名字:" + context.getString(R.string.app_name) + "包名:" + context.getPackageName() + "版本:"
				+ getVersionName(context));
        // The intent is built from info and the group id stored in AppConfig, and is started
        // directly from context.
        Intent intent = new com.meiqia.meiqiasdk.f.k(context)
                .a(info)
                .a(AppConfig.getInstance(context).getMqGroupId()).a(com.meiqia.core.c_2.REDIRECT_GROUP)
                .a();
        context.startActivity(intent);
	}
    /**
     * 对json字段解析做的封装：后台返回的数据中缺少对应的key或解析出错时返回默认值，避免客户端crash
     */
    public static String getJsonString(JSONObject jsonObj, String key) {
        String ret = "";
        try {
            // A null object or a missing key gives ""; JSONObject.getString converts non-string
            // values, so the number 5 comes back as "5".
            ret = jsonObj == null ? "" : jsonObj.getString(key);
        } catch (Exception e) {
        }
        return ret ;
    }

    public static int getJsonInt(JSONObject jsonObj, String key) {
        int ret = 0;
        if (jsonObj != null) {
            try {
                // A null object, a missing key or a non-numeric value gives 0; getInt also accepts
                // numeric strings such as "12".
                ret = jsonObj.getInt(key);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        JSONArray jsonArray = null ;
        // Never returns null: a null object, a missing key or a value of the wrong type yields a
        // new empty array, so callers can read its length directly; getJsonObject follows the same
        // rule with an empty JSONObject.
        if (jsonObj == null) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = jsonObj.getJSONArray(key);
            } catch (Exception e) {
                jsonArray = new JSONArray();
            }
        }
        return jsonArray;
    }

    public static JSONObject getJsonObject(JSONObject jsonObj, String key) {
        JSONObject obj = null ;
        if (jsonObj == null) {
            obj = new JSONObject();
        } else {
            try {
                obj = jsonObj.getJSONObject(key);
            } catch (Exception e) {
                obj = new JSONObject() ;
            }
        }
        return obj;
    }

    /******************************************* Json 解析工具类结束 *******************************************/

    public static int getDrawableResId(Context context, String name) {
        // Returns 0 when the app package has no drawable with that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void shrinkTextToFit(Context context, TextView textView) {
        String title = textView.getText().toString().trim();
        // Only text longer than 12 characters after trimming is shrunk.
        if (TextUtils.isEmpty(title) || title.length() <= 12) {
            return;
        }
        Paint paint = textView.getPaint(); // 得到使用该paint写上text的时候,像素为多少
        float textSize = textView.getTextSize();
        float f_px = paint.measureText(title);
        // Each pass measures with unspecified size specs and compares the paint's width for the
        // text with the view's measured width.
        textView.measure(0, 0);
        Utility.dpToPx(context, 12);
        float maxWidth = textView.getMeasuredWidth();
        while (true) {
            if (f_px <= maxWidth)
                break;
            // The text size drops by 1 px per pass, set in pixel units, until the measured text
            // width is no more than the measured view width.
            textSize = textSize - 1;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            f_px = textView.getPaint().measureText(title);
            textView.measure(0, 0);
            maxWidth = textView.getMeasuredWidth();
        }
    }

    public static String maskMiddle(String str, int headCount, int tailCount) {
        StringBuilder sb = new StringBuilder();
        // Null, empty or too-short strings are returned unchanged, and both counts must be
        // non-negative. For example, "13812345678" with head 3 and tail 4 keeps "138" and "5678"
        // and masks 11-3-4 = 4 characters, giving "138****5678".
        if (TextUtils.isEmpty(str) || str.length() <= (headCount + tailCount)) {
            return str;
        }

        String headStr = str.substring(0, headCount); // 头
        String tailStr = str.substring(str.length() - tailCount); // 尾

        for (int i = 0; i < str.length() - headCount - tailCount; i++) {
            sb.append("*");
        }

        return headStr + sb.toString() + tailStr;
    }

    public static String getAddressFlag(Context context, String value) {

        String address1 = "1";
        // A value of "oc_step2_user_houseAddress" makes the candidate "2", and anything else makes
        // it "1". The result is "0" when the candidate equals the saved oc_step1_postAddress value
        // and "1" otherwise, so a saved "2" gives "0" only for the house address key. A null value
        // throws.
        if (value.equals("oc_step2_user_houseAddress")) {
            address1 = "2";
        }
        String defaultPoststField = AppConfig.getInstance(context)
                .getOpenCardValue("oc_step1_postAddress", "");
        if (address1.equals(defaultPoststField)) {
            address1 = "0";
        } else {
            address1 = "1";
        }
        return address1;
    }

     /**
     * @param str
     * @return 返回值为中文字符数量
     */
    public static int countChineseChars(String str) {
        int totalCount = 0;
        // The range U+4E00 to U+9FA5 covers the basic CJK unified ideographs. Each char is tested
        // on its own, so "ab中文" counts 2, and supplementary-plane ideographs are not counted. A
        // null str throws.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        // 获取字符串中的每个字
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // 通过正则判断是否是中文
            Matcher matcher = pattern.matcher(chars[i] + "");
            if (matcher.find()) {
                totalCount++;
            }
        }
        return totalCount;
    }

    /**
     * 打开软键盘
     */
    /**
     * Answers WebChromeClient.onCreateWindow with a WebView that is never shown: the page the new
     * window is asked to open is loaded in target instead, and the new window is destroyed.
     */
    public static void openNewWindowIn(final WebView target, Message resultMsg) {
        // The child WebView is never attached to a layout; it only receives the new window's first
        // navigation.
        WebView childView = new WebView(target.getContext());
        childView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView child, String childUrl) {
                target.loadUrl(childUrl);
                child.destroy();
                return true;
            }
        });
        // resultMsg.obj must be the WebViewTransport given to onCreateWindow. sendToTarget
        // completes the handoff, after which the first URL the new window tries to load goes to
        // target and the child is destroyed.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(childView);
        resultMsg.sendToTarget();
    }

    public static void showKeyboard(Activity activity, EditText editText){
        if (activity==null || editText==null){
            return;
        }
        // Null arguments are ignored. Focus is requested first because showSoftInput acts on the
        // focused view, and ADJUST_PAN makes the window pan rather than resize when the keyboard
        // opens.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput2(Context context, View view) {
        //调出键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example through
        // hideSoftInput.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token identifies the window; a detached view has no token, and the
        // hide request then has no effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 空实现，调用方传入的内容不做任何处理
    public static void ignoreResult(String tag, String result) {
    }

    public static String encryptString(String value){
    	String ret = "";
    	// Null or empty input returns "" without calling CredentialEncoder, and decryptString
    	// follows the same rule.
    	if(TextUtils.isEmpty(value)){
    		ret = "";
    	}else{
    		ret = CredentialEncoder.encrypt(value);
    	}
    	return ret;
    }

    public static String decryptString(String value){
    	String ret = "";
    	if(TextUtils.isEmpty(value)){
    		ret = "";
    	}else{
    		ret =  CredentialEncoder.decrypt(value);
    	}
    	return ret;
    }

    /**
     * 高亮搜索框
     * @param textView
     *            需要高亮的textview
     * @param keyWord
     *            关键字
     */
    public static void highlightAllMatches(TextView textView, String keyWord){
        // Matching runs on the trimmed text, and the trimmed text replaces the view's original
        // text.
        String matchKey = textView.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(matchKey)){
            return;
        }

        Map<Integer, Integer> matchMap = new HashMap<Integer, Integer>();
        int start = 0;
        int end = 0;
        // Successive non-overlapping occurrences are found by starting each search where the
        // previous match ended; the final failed search stores the key -1, which is skipped when
        // spans are applied. Matching is case-sensitive, so "abcab" with "ab" gets spans 0–2 and
        // 3–5.
        while (start!=-1){
            start = matchKey.indexOf(keyWord, end);
            end = start + keyWord.length();
            matchMap.put(start, end);
        }

        SpannableStringBuilder stylesString = new SpannableStringBuilder(matchKey);
        for (Map.Entry<Integer, Integer> entry : matchMap.entrySet()) {
            if (entry.getKey() != -1) {
                stylesString.setSpan(new ForegroundColorSpan(Color.RED), entry.getKey(), entry.getValue(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        textView.setText(stylesString);
    }

    /**
     * 高亮搜索框
     * @param textView
     *            需要高亮的textview
     * @param keyWord
     *            关键字
     */
    public static void highlightFirstMatch(TextView textView, String keyWord, int fontSize){
    	// Every occurrence is recorded, but only the first gets the gold colour and fontSize,
    	// which is in dip because AbsoluteSizeSpan's second argument is true; when there is no
    	// match the text is left unchanged.
    	if(!TextUtils.isEmpty(keyWord)){
    		String matchKey = textView.getText().toString().trim();
            if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(matchKey)){
                return;
            }

            List<LinkedHashMap<Integer, Integer>> matchMapList = new ArrayList<LinkedHashMap<Integer, Integer>>();
            int start = 0;
            int end = 0;
            while (start!=-1){
            	LinkedHashMap<Integer, Integer> matchMap = new LinkedHashMap<Integer, Integer>();
                start = matchKey.indexOf(keyWord, end);
                end = start + keyWord.length();
                if(start != -1){
                	matchMap.put(start, end);
                	matchMapList.add(matchMap);
                }
            }
            // 没有匹配时不做高亮
            if (matchMapList.isEmpty()) {
                return;
            }

            SpannableStringBuilder stylesString = new SpannableStringBuilder(matchKey);
        	LinkedHashMap<Integer, Integer> matchMap = matchMapList.get(0);
        	for (Map.Entry<Integer, Integer> entry : matchMap.entrySet()) {
                if (entry.getKey() != -1) {
                	stylesString.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.house_header_gold)), entry.getKey(), entry.getValue(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                	stylesString.setSpan(new AbsoluteSizeSpan(fontSize, true), entry.getKey(), entry.getValue(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
        	}
            textView.setText(stylesString);
    	}
    }
    
    /**
     * 判断是否是信用卡app
     */
    public static boolean isCreditApp(Context context) {
        final String CREDIT_APP_PKG_CREDIT = "com.ralbemex.credit";
        final String CREDIT_APP_PKG_YYXYK = "com.yyxyk.credit";
        final String CREDIT_APP_PKG_YYCREDIT = "com.yycredit.app";
    	
        final String CREDIT_APP_PKG_YOUYUWO = "com.youyuwo.app";
        
        boolean ret = false;
        // Returns true only when the running package name exactly equals one of the four names
        // above.
        String packageName = context.getPackageName();
        if (CREDIT_APP_PKG_CREDIT.equals(packageName)
        		|| CREDIT_APP_PKG_YYXYK.equals(packageName)
                || CREDIT_APP_PKG_YYCREDIT.equals(packageName)
                || CREDIT_APP_PKG_YOUYUWO.equals(packageName)) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * 检查客户端版本
     */
    public static void checkAppVersion(final Context context, final boolean notifyNoUpdate) {
        // Runs at most once per calendar day, comparing dates as strings formatted with
        // time_fortmat_nyr, unless notifyNoUpdate forces a check; the stored check time must not
        // be null.
        final String oldCheckUpdateTime = AppConfig.getInstance(context).getCheckUpdateTime();
        final String today = formatDate(context, context.getString(R.string.time_fortmat_nyr));
        // 本地保存的检测更新时间与今天不一致，或需要提示检测结果
        if (!oldCheckUpdateTime.equals(today) || notifyNoUpdate) {
            String url = AppConfig.getInstance(context).getQueryVersionUrl();
            HashMap<String, String> headers = CommonParams.buildCommonParams(context);
            new BaseRequest.Builder()
                    .setUrl(url)
                    .setHeaders(headers)
                    .execute(new ResultCallback<JSONObject>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onSuccess(JSONObject response) throws IOException {
                            String data = Utility.getJsonString(response,"data");
                            AppVersion appVersion = JSON.parseObject(data, AppVersion.class);
                            if (appVersion != null) {
                                // The day is recorded only when the type is not "1", the value
                                // showUpdateDialog treats as forced, so a forced update is offered
                                // again on every call.
                                if (!"1".equals(appVersion.getType())) {
                                    // update this time
                                    AppConfig.getInstance(context).setCheckUpdateTime(today);
                                }
                                ignoreResult("AppVersion", appVersion.toString());
                                if (appVersion.isUpdate()) {// open dialog
                                    // '|' separators in the content become line breaks before the
                                    // dialog shows it.
                                    appVersion.setContent(appVersion.getContent().replaceAll("\\|", "\n"));
                                    showUpdateDialog(context, appVersion);
                                } else {// 已经是最新版本
                                    // The "already latest" toast appears only for checks that
                                    // asked for it; errors and failures stay silent.
                                    if (notifyNoUpdate) {
                                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(String msg) {
                        }
            });
        }
    }
    
    /**
     * 显示更新对话框
     * 
     * @param version
     */
    public static void showUpdateDialog(final Context context, final AppVersion version) {
        // A null version or an empty download URL shows nothing.
        if (version == null || TextUtils.isEmpty(version.getUrl())) {
            return;
        }
        // Type "1" forces the update: the cancel button is hidden, outside touches do not dismiss
        // the dialog, and the positive button finishes all activities after opening the URL.
        final boolean forceUpdate = "1".equals(version.getType());
        UpgradeDialog.Builder builder = new UpgradeDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setContent(version.getContent());
        builder.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int which) {
                openUrlAndMaybeFinish(context, version.getUrl(), forceUpdate);
            }
        });
        if (forceUpdate) {
            builder.setCancelHidden(true);
        } else {
            builder.setNegativeButton(new DialogInterface.OnClickListener() {

				@Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                }
            });
        }
        UpgradeDialog dialog = builder.create();
        // The content TextView from the dialog's layout is left-aligned after create() builds the
        // dialog.
        TextView contentTextView = (TextView) dialog.findViewById(R.id.content);
        contentTextView.setGravity(Gravity.LEFT);
        if (forceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.show();
    }

    /**
     * 用外部浏览器打开指定页面，可选关闭当前页面。
     * 
     * @param context 当前Context对象，必须是用于切换页面的对象
     * @param url URL地址
     * @param finishActivity 是否需要关闭所有当前页面
     */
    public static void openUrlAndMaybeFinish(Context context, String url, boolean finishActivity){
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // When finishActivity is true, context must be a BaseActivity, since the cast throws
            // ClassCastException otherwise, and only ActivityNotFoundException is handled here.
            if (finishActivity) {
                BaseActivity baseActivty = (BaseActivity) context;
                baseActivty.finishAllActivities();
            }
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.no_activity_found_download));
        }
    }

    /**
     * 判断给定的月日是否已不晚于当前日期（按每月30天换算）
     */
    public static boolean isDateReached(String expiredate) {
        // Both dates become month*30+day, and only month and day are compared, so the year is
        // ignored. For example, on 15 March today is 3*30+15 = 105: "2014-03/10" gives 100 ≤ 105
        // and returns true, while "12.11" gives 371 and returns false. Empty input gives false,
        // and non-numeric parts throw NumberFormatException.
        boolean reached = true;
        // 当前日期
        Calendar calendar = Calendar.getInstance();
        // 当前月
        int month = calendar.get(Calendar.MONTH) + 1;
        // 当前日
        int day = calendar.get(Calendar.DATE);
        // 当前的年-月-日换算里面的日数
        int theTimeDay = month * 30 + day;
        // 1 格式为2014-12/11
        if (!TextUtils.isEmpty(expiredate)) {
            if (expiredate.contains("-")) {
                String[] split = expiredate.split("-");
                // For the dash form, the part after the first '-' is split on '/' into month and
                // day.
                if (split[1].contains("/")) {
                    String[] splitTime = split[1].split("/");
                    int timeMonth = Integer.valueOf(splitTime[0]);
                    int timeDay = Integer.valueOf(splitTime[1]);
                    int timeTotalDay = timeMonth * 30 + timeDay;
                    if (timeTotalDay <= theTimeDay) {
                        return reached;
                    }
                }
            }
        }
        // 2 格式为12.11
        if (!TextUtils.isEmpty(expiredate)) {
            if (expiredate.contains(".")) {
                // The dot is escaped because split takes a regular expression.
                String[] split = expiredate.split("\\.");
                int timeMonth = Integer.valueOf(split[0]);
                int timeDay = Integer.valueOf(split[1]);
                int timeTotalDay = timeMonth * 30 + timeDay;
                if (timeTotalDay <= theTimeDay) {
                    return reached;
                }
            }
        }
        return false;
    }
    
	/**
	 * 获取服务电话
	 */
	public static String getServicePhone(Context context) {
		String serviceTel = "";
		// AppConfig's stored number wins, and the usercenter_service_phone resource is used only
		// when it is empty.
		serviceTel = AppConfig.getInstance(context).getServiceTel();
		if (TextUtils.isEmpty(serviceTel)) {
			serviceTel = context.getResources().getString(R.string.usercenter_service_phone);
		}
		return serviceTel;
	}
	
	public static boolean isValidLuhn(String cardnumber) {
	    // The last character is compared with the check digit computed from all the others. For
	    // example, "79927398713" gives payload "7992739871", which computes '3' and matches. A
	    // non-digit payload yields 'N' and false, and the number must be at least one character
	    // long.
	    char checkDigit = calculateLuhnCheckDigit(cardnumber.substring(0,cardnumber.length()-1));
	    if(checkDigit!='N' && cardnumber.charAt(cardnumber.length()-1) == checkDigit){
	        return true;
	    }
	 
	    return false;
	}
	
	private static char calculateLuhnCheckDigit(String cardNumber) {
	    if (cardNumber == null || cardNumber.trim().length() == 0 || !cardNumber.matches("\\d+")) {
	        return 'N';
	    }
	    int sum = 0;
	    char[] digits = cardNumber.trim().toCharArray();
	    // Every second digit is doubled, starting from the rightmost payload digit, and doubled
	    // values above 9 are reduced to their digit sum (16 becomes 1+6 = 7). For "7992739871" the
	    // sum is 67, so the check digit is 10-7 = 3.
	    for (int i = digits.length - 1, j = 0; i >= 0; --i, ++j) {
	        int digit = digits[i] - '0';
	        if (j % 2 == 0){
	            digit *= 2;
	            digit=digit/10+digit%10;
	        }
	        sum += digit;
	    }
	    // A sum that is a multiple of 10 gives check digit '0'.
	    if (sum % 10 == 0){
	        return '0';
	    }else{
	        sum = 10 - (sum % 10);
	        return (char)(sum + '0');
	    }
	}
	
	public static Bitmap getViewBitmap2(View v){
		v.clearFocus();
		v.setPressed(false);
		 
		// The caching flag and background colour are saved here so they can be restored after the
		// capture.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		 
		//将缓存清除
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		// An existing cache is destroyed when a non-zero background colour was set, so the rebuilt
		// cache uses the cleared colour.
		if(color != 0){
		    v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		
		if(cacheBitmap == null){
		    // A view that cannot build its drawing cache yields null, with the failure logged.
		    Log.e("Folder", "failed getViewBitmap(" + v + ")", new RuntimeException());
		    return null;
		}
		 
		// A copy is needed because destroyDrawingCache below frees the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		 
		//还原保存的缓存
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		 
		return bitmap;
	}

    public static Drawable getDrawableCompat(Resources resources, int id) {
        // API 21 and later use the overload that takes a theme, passed as null; older releases use
        // the single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                resources.getDrawable(id, null) : resources.getDrawable(id);
    }

    /**
     * 替换16新方法
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists from API 16; earlier releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundResCompat(View view, Resources resources, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(getDrawableCompat(resources, id));
        } else {
            view.setBackgroundDrawable(getDrawableCompat(resources, id));
        }
    }

    /**
     * 格式化输出数字为每三位逗号分隔
     * @param number 字符串表示的数字
     * @return 格式化后的字符串
     */
    public static String formatThousands2(String number) {
        // Inserts a comma every three digits in the integer part and leaves the fraction alone.
        // "1234567.89" reverses to "7654321", becomes "765,432,1", reverses back to "1,234,567"
        // and gets ".89". "123456" reverses back to ",123,456", and the leading comma is dropped.
        // Integer parts of three or fewer digits are returned unchanged.
        StringBuffer stringBuffer = new StringBuffer(number);
        String[] seperateStrings = number.split("\\.");
        StringBuffer integerStringBuffer = new StringBuffer(seperateStrings[0]);
        if (seperateStrings[0].length() > 3) {
            StringBuilder sb = new StringBuilder();
            char[] charArray = integerStringBuffer.reverse().toString().toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                if (((i + 1) % 3 == 0)) {
                    sb.append(charArray[i]);
                    sb.append(",");
                } else {
                    sb.append(charArray[i]);
                }
            }
            stringBuffer = new StringBuffer(sb.reverse());
            if (seperateStrings.length > 1) {
                stringBuffer.append(".");
                stringBuffer.append(seperateStrings[1]);
            }
            String tempString = stringBuffer.toString();
            if (tempString.startsWith(",")) {
                tempString = tempString.substring(1);
            }
            stringBuffer = new StringBuffer(tempString);
        }
        return stringBuffer.toString();
    }
    
    public static int getCurrentYear() {
    	// The year is read from the current time in the zone named "GMT+8".
    	Time t = new Time("GMT+8");
    	t.setToNow(); // 取得系统时间
    	return t.year;
    }
    
    public static int getCurrentMonth() {
    	Time t = new Time("GMT+8");
    	t.setToNow(); // 取得系统时间
    	// Time.month counts from 0, so adding 1 gives 1 for January through 12 for December.
    	int month = t.month + 1; // t.month 从0开始
        return month;
    }
}
