/*
 * An Application subclass that sets up process-wide services once, in onCreate. First it sets up
 * LeanCloud (AVOSCloud) with crash reporting, installation registration and push. Next it
 * configures the Universal Image Loader singleton, and last it makes the com.meiqia calls.
 * messageHandler stores a list delivered with code 1048582 in
 * OpenCardExclusiveListActivity.applySupplementList.
 */
package com.ralbemex.credit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ralbemex.util.BannerImageDownloader;
import com.ralbemex.util.Utility;
import com.meiqia.core.d.l;
import com.meiqia.meiqiasdk.f.g;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class Ralbemex extends MultiDexApplication {
	
	/**
	 * Created with the main looper; msg.obj is stored without a type check as the static list.
	 */
	private Handler messageHandler=new Handler(){
		@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 1048582:
				OpenCardExclusiveListActivity.applySupplementList = (ArrayList)msg.obj;
				break;
			default:
				break;
    		}
    	}
	};
	
	@TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();
		// Both steps finish before any activity is created, so screens can use the cloud SDK and
		// ImageLoader.getInstance() right away.
		initCloud();
		Ralbemex.initImageLoader(this);
		g.a(this, "YOUR_MEIQIA_APP_KEY", new l() {
			@Override
			public void a(String clientId) {
			}
			
			@Override
			public void a(int code, String msg) {
			}
		});
		com.meiqia.core.a_2.a(this).d();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	private void initCloud(){
		String appid="YOUR_LEANCLOUD_APP_ID";
		String key="YOUR_LEANCLOUD_APP_KEY";
		// The APPMGR meta-data integer, with 0 when the entry is missing, is turned into a string
		// and compared with "0".
		if ("0".equals(Utility.getMetaDataIntOrDefault(this, "APPMGR", 0)+"")) {
			appid="YOUR_LEANCLOUD_APP_ID";
			key="YOUR_LEANCLOUD_APP_KEY";
		}
		AVOSCloud.initialize(this,appid,key);
		AVAnalytics.enableCrashReport(this, true);//崩溃分析
		// Registration runs in the background; failures reach the callback as a non-null
		// AVException and are not acted on.
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
		  @Override
		  public void done(AVException e) {
		    if (e == null) {
		    	// 保存成功
				AVInstallation.getCurrentInstallation().getInstallationId();
		    }
		  }
		});
		// Push messages without their own target open MainActivity.
		PushService.setDefaultPushCallback(this, MainActivity.class);
	}
	
	/**
	 * Static, so any Context can set up the global ImageLoader configuration.
	 */
	public static void initImageLoader(Context context) {
		// The config uses 3 loader threads at priority NORM_PRIORITY - 2 (3), a 4 MB
		// frequency-limited memory cache, and an unlimited disk cache in this directory. LIFO
		// order loads the newest requests first, so rows just scrolled into view come before older
		// ones. BannerImageDownloader gets the timeout values 15000 and 60000.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Baikahui/Cache");//获取到缓存的目录地址
		//创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
		ImageLoaderConfiguration.Builder config=new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(3)//线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))//缓存用弱引用处理
		.memoryCacheSize(4 * 1024 * 1024)
		.diskCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.diskCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BannerImageDownloader(context,15000, 60000));//自定义超时时长
		
		//全局初始化此配置
		ImageLoader.getInstance().init(config.build());
	}
}
