/*
 * Builds the settings screen and sends every tap through one onClick switch to a handler for that
 * row. The image-loading switch is held in netEnabled, which is read from AppConfig when the
 * screen opens and written back on each toggle, and the switch icon always follows it. A version
 * tip shows when the stored upgrade version code is higher than the installed one. The
 * service-call dialog is built on first use and then reused for as long as the activity lives.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Mirrors the image-load flag in AppConfig; onCreate sets it and toggleNetSwitch flips it and
	 * saves it.
	 */
	boolean netEnabled;
	View checkUpdateView, aboutUsView, shareAppView, feedbackView, qqServiceView;
	View versionTipView;
	TextView versionNameView;
	ImageView netSwitchView;
	SharedPreferences sharedPrefs;
	private FeedbackAgent feedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("设置");
		checkUpdateView = findViewById(R.id.checkupdate);
		aboutUsView = findViewById(R.id.aboutus);
		feedbackView = findViewById(R.id.feebback);
		shareAppView = findViewById(R.id.shareapp);
		// GONE rather than INVISIBLE, so the hidden share row takes no room in the layout.
		if (Utility.isCreditApp(this)) {
			shareAppView.setVisibility(View.VISIBLE);
		} else {
			shareAppView.setVisibility(View.GONE);
		}
		versionTipView = findViewById(R.id.versiontip);
		versionNameView = (TextView) findViewById(R.id.versionname);
		versionNameView.setText(Utility.getVersionName(this));
		netSwitchView = (ImageView) findViewById(R.id.netswitch);
		qqServiceView=findViewById(R.id.qq_service);
		qqServiceView.setOnClickListener(this);
		checkUpdateView.setOnClickListener(this);
		aboutUsView.setOnClickListener(this);
		shareAppView.setOnClickListener(this);
		netSwitchView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		findViewById(R.id.clear_mem).setOnClickListener(this);
		findViewById(R.id.upload_favorable_usercenter).setOnClickListener(this);
		findViewById(R.id.service_phone).setOnClickListener(this);
		netEnabled = AppConfig.getInstance(this).isImageLoadEnabled();
		if (netEnabled) {
			netSwitchView.setImageResource(R.drawable.switch_on);
		} else {
			netSwitchView.setImageResource(R.drawable.switch_off);
		}
		sharedPrefs = getSharedPreferences("AppStartInfo", MODE_PRIVATE);
		// A missing key gives -1, which is below any real versionCode, so the tip stays hidden. If
		// 12 is stored and 10 is installed, the tip shows. This code only ever shows the tip; it
		// starts in whatever state the layout gives it.
		int upgradeCode = sharedPrefs.getInt("APP_UPGRADE_VERSION", -1);
		int currentCode = Utility.getVersionCode(getApplicationContext());
		if (upgradeCode > currentCode) {
			versionTipView.setVisibility(View.VISIBLE);
		}
		
		//意见反馈
		feedbackAgent = new FeedbackAgent(this);
	}

	@Override
	public void onClick(View v) {
		// Built on every click, but only the aboutus branch starts it.
		Intent intent1 = new Intent();
		intent1.setClass(this, AboutActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// These three are set only in the shareapp branch.
		String title = null;
		String contentText = null;
		String sendUrl = null;

		int clickId = v.getId();
		Intent intent;
		switch (clickId) {
		case R.id.qq_service:
			Utility.openCustomerService(this,"");
			break;
		case R.id.service_phone:
			showServiceCallDialog(this);
			break;
		case R.id.header_back:
			finish();
			break;
		case R.id.netswitch:
			toggleNetSwitch();
			break;
		case R.id.clear_mem:
			// Clears both the memory cache and the disk cache of the shared ImageLoader before
			// confirming.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			showToast("清除成功");
			break;
		case R.id.checkupdate:
			Utility.checkAppVersion(this, true);
			break;
		case R.id.aboutus:
			startActivity(intent1);
			break;
		case R.id.feebback:			
			Intent intent3=new Intent();
			intent3.setClass(this, FeedBackActivity.class);
			startActivity(intent3);
			break;
		case R.id.shareapp:
			title = "样例卡";
			contentText = "样例卡、样例生活";
			sendUrl = "http://www.cardapp.example";
			
			// The APPMGR manifest meta-data value picks the share text. A missing value gives 0,
			// and 0, 20001 and 10001 each have their own text. Any other value keeps the defaults
			// assigned just above.
			int appMgr = Utility.getMetaDataIntOrDefault(this, "APPMGR", 0);
			if (appMgr == 0) {
				title = "样例信用卡管家";
				contentText = "只做你的私人卡管家！";
				sendUrl = "http://www.finance-group.example/credit/";
			} else if (20001 == appMgr) {
				title = "样例信用";
				contentText = "点滴信用，贵在积累";
				sendUrl = "http://www.finance-group.example/zx/";
			} else if (10001 == appMgr) {
				title = "样例金融";
				contentText = "链接更大的财富世界";
				sendUrl = "http://www.finance-group.example/jr/";
			}
			Utility.showShareDialog(Utility.SHARE_TYPE_SEVENTH, this, title, contentText, sendUrl, null);
			break;
		case R.id.upload_favorable_usercenter:
			intent = new Intent();
			intent.setClass(this, UpFavorableActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 开关网络
	private void toggleNetSwitch() {
		// Flips the flag, then saves it before the icon is redrawn, so the stored value and the
		// icon agree.
		if (netEnabled) {
			netEnabled = false;
		} else {
			netEnabled = true;
		}
		AppConfig.getInstance(this).setImageLoadEnabled(netEnabled);
		if (netEnabled) {
			netSwitchView.setImageResource(R.drawable.switch_on);
		} else {
			netSwitchView.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Created lazily by showServiceCallDialog and kept for the life of the activity.
	 */
	private AlertDialogHelper serviceDialog;

	/**
	 * The phone number is read only when the dialog is first built and is captured by the dial
	 * button, so later calls reuse that number. The isShowing check stops a second tap from
	 * calling show() on a dialog that is already on screen.
	 */
	public void showServiceCallDialog(final Context context) {
		if (serviceDialog == null) {
			final String phoneNumber = Utility.getServicePhone(context);
			AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(context);
			builder.setMessage("是否拨打客服电话：" + phoneNumber);
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utility.callPhone(context, phoneNumber);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			serviceDialog = builder.create();
		}
		if (!serviceDialog.isShowing()) {
			serviceDialog.show();
		}
	}
}
