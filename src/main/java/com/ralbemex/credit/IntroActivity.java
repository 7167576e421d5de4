/*
 * Launch screen that shows a start image and fetches a remote XML start configuration. After a
 * fixed two-second delay it either adds IntroFragment's guide pages or moves straight on. The
 * guide keeps appearing until its start button is pressed, which stores false under
 * "userintroinfo_07"; a range of APPMGR meta-data values skips the guide entirely. The
 * configuration is parsed tag by tag into AppConfig, and a newer start image is downloaded on a
 * worker thread and recorded by version and file path for later launches. startNextActivity picks
 * between the bank store page and the main page.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.database.LinkCacheDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 启动页
 */

public class IntroActivity extends BaseActivity {

    private LinkCacheDao settings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private View mainView;
    private IntroFragment introFragment;
    /**
     * Read from preferences in onCreate, and possibly forced to false by the APPMGR meta-data
     * check there.
     */
    private boolean showIntro = true;
    private ImageView startImage;
    private final int introRequestCode = 2002;

    /**
     * Message 1001 drives the timed move past the launch image, and message 1048576 shows a toast
     * reporting a start-request error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This message is posted only once, from onCreate, two seconds after creation.
                case 1001:
                    if (showIntro) {
                        introFragment = new IntroFragment();
                        introFragment.setOnStartClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Once false is stored, the handler takes the startNextActivity
                                // branch on later launches; commit writes it before the activity
                                // finishes.
                                prefsEditor.putBoolean("userintroinfo_07", false);
                                prefsEditor.commit();
                                startNextActivity();
                                finish();
                            }
                        });
                        // The fragment is added only while the activity is alive.
                        // commitAllowingStateLoss tolerates the delayed message arriving after the
                        // state is saved.
                        if (!isFinishing()) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.intro_parent, introFragment)
                                    .commitAllowingStateLoss();
                            // The launch view is hidden so that the guide fragment in intro_parent
                            // is what the user sees.
                            mainView.setVisibility(View.GONE);
                        }
                    } else {
                        startNextActivity();
                    }
                    break;
                case 1048576:
                    showToast("启动接口发生异常!");
                    break;
                default:
                    break;
            }
        }
    };

    private void startNextActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing APPBANKID gives the default -1 and so the string "-1"; concatenating an int
        // never gives an empty string.
        String appBankId = "" + Utility.getMetaDataIntOrDefault(this, "APPBANKID", -1);
        // For example, with APPBANKID 12 and the AppBankPage switch off, the bank store page opens
        // with BANK_ID "12"; with -1, or with the switch on, the main page opens.
        if (!TextUtils.isEmpty(appBankId) && !"-1".equals(appBankId) && !AppConfig.getInstance(this).isAppBankMain()) {
            intent.setClass(this, AppStoreBankActivity.class);
            intent.putExtra("BANK_ID", appBankId);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        settings = LinkCacheDao.getInstance(this);
        mainView = findViewById(R.id.intro_main);
        startImage = (ImageView) findViewById(R.id.start_image);
        prefs = getSharedPreferences("userintroinfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        showIntro = prefs.getBoolean("userintroinfo_07", true);
        // Values from 31001 to 50000 inclusive skip the guide; for example, 40000 hides it and
        // 31000 does not.
        if (Utility.getMetaDataIntOrDefault(this, "APPMGR", 0) > 31000
                && Utility.getMetaDataIntOrDefault(this, "APPMGR", 0) < 50001) {//特定门户不显示引导页
            showIntro = false;
        }
        handler.sendEmptyMessageDelayed(1001, 2000);//2s
        // Only a stored image version above 10 uses the downloaded file; a missing or undecodable
        // file yields a null bitmap and falls back to the bundled image.
        if (AppConfig.getInstance(this).getLoadImgVersion() > 10) {
            BitmapDrawable d = new BitmapDrawable(getResources(), AppConfig.getInstance(this).getLoadImgName());
            if (d.getBitmap() != null) {
                startImage.setImageDrawable(d);
            } else {
                startImage.setImageResource(getStartImageResId());
            }
        } else {
            startImage.setImageResource(getStartImageResId());
        }
        loadStartConfig();
    }

    private int getStartImageResId() {
        try {
            String appc = "" + Utility.getMetaDataIntOrDefault(this, "APPMGR", 0);
            // The resource name comes from the APPMGR value, so 35000 looks up "intropage35000"
            // and a missing value looks up "intropage0".
            int resId = Utility.getDrawableResId(this, "intropage" + appc);
            if (resId != 0) {
                return resId;
            }
        } catch (Exception e) {

        }
        // Used when no matching drawable exists (id 0) or the lookup throws.
        return R.drawable.intropage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IntroActivity", "requestCode = " + requestCode);
        switch (requestCode) {
            // This request code returns to the same exit path as the guide's start button.
            case introRequestCode:
                startNextActivity();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending 1001 message stops the delayed transition from firing after the
        // activity is destroyed.
        handler.removeMessages(1001);
        super.onDestroy();
    }

    private void loadStartConfig() {
        String url = AppConfig.getInstance(this).getAppStartUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onSuccess(XmlHelperData xmlHelperData) throws XmlPullParserException, IOException {
                XmlPullParser xmlPullParser = xmlHelperData.getParser();
                int eventType = xmlPullParser.getEventType();
                // The loop walks the pull-parser events with next(); only START_TAG events whose
                // names match one of the known tags change AppConfig.
                while (XmlPullParser.END_DOCUMENT != eventType) {
                    String s = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("loadimg".equals(s)) {
                                final String imageUrl = xmlPullParser.getAttributeValue(null, "url");
                                int tmpVersion = 0;
                                try {
                                    // A missing or non-numeric version stays 0, and 0 is never
                                    // newer than the stored version, so no download starts.
                                    tmpVersion = Integer.valueOf(xmlPullParser.getAttributeValue(null, "version"));
                                } catch (Exception e) {
                                }
                                try {
                                    // For example, with a stored version of 12, a server version
                                    // of 13 starts a download and a version of 12 does not.
                                    if (tmpVersion > AppConfig.getInstance(IntroActivity.this).getLoadImgVersion()) {
                                        final int newVersion = tmpVersion;
                                        // The blocking download runs on its own thread, so it does
                                        // not hold up the callback.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadStartImage(imageUrl, newVersion, "");
                                            }
                                        }).start();

                                    }
                                } catch (Exception e) {
                                }
                            } else if ("Loan".equals(s)) {
                                String sdDesc = xmlPullParser.getAttributeValue(null, "SDDesc");
                                String sdRate = xmlPullParser.getAttributeValue(null, "SDRate");
                                String gjjDesc = xmlPullParser.getAttributeValue(null, "GJJDesc");
                                String gjjRate = xmlPullParser.getAttributeValue(null, "GJJRate");
                                // A description and its rate are saved only as a pair; if either
                                // is empty, the stored values stay as they were.
                                if (!TextUtils.isEmpty(sdDesc) && !TextUtils.isEmpty(sdRate)) {
                                    AppConfig.getInstance(IntroActivity.this).setLoanSdDesc(sdDesc);
                                    AppConfig.getInstance(IntroActivity.this).setLoanSdRate(sdRate);
                                }
                                if (!TextUtils.isEmpty(gjjDesc) && !TextUtils.isEmpty(gjjRate)) {
                                    AppConfig.getInstance(IntroActivity.this).setLoanGjjDesc(gjjDesc);
                                    AppConfig.getInstance(IntroActivity.this).setLoanGjjRate(gjjRate);
                                }
                            } else if ("loanProgressSwitch".equals(s)) {//网贷检查进度是否开启更新
                                String offset = xmlPullParser.getAttributeValue(null, "switch");
                                String url = xmlPullParser.getAttributeValue(null, "address");
                                // The switch and the address are likewise stored only when both
                                // are present.
                                if (!TextUtils.isEmpty(offset) && !TextUtils.isEmpty(url)) {
                                    AppConfig.getInstance(IntroActivity.this).setUserinfoLoanOffset(offset);
                                    AppConfig.getInstance(IntroActivity.this).setUserinfoLoanUrl(url);
                                }
                            } else if ("AppBankPage".equals(s)) {//是否显示银行首页
                                String flag = xmlPullParser.getAttributeValue(null, "mainswitch");
                                // Only "1" turns the bank main page on; a missing or other value
                                // turns it off.
                                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {//展示
                                    AppConfig.getInstance(IntroActivity.this).setAppBankMain(true);
                                } else {//不展示
                                    AppConfig.getInstance(IntroActivity.this).setAppBankMain(false);
                                }
                            } else if ("MQGID".equals(s)) {//美洽客服群组id
                                // The customer-service group id and the service phone are stored
                                // independently, each only when it is non-empty.
                                String groupId = xmlPullParser.getAttributeValue(null, "gid");
                                if (!TextUtils.isEmpty(groupId)) {
                                    AppConfig.getInstance(IntroActivity.this).setMqGroupId(groupId);
                                }
                                String serviceTel = xmlPullParser.getAttributeValue(null, "serviceTel");
                                if (!TextUtils.isEmpty(serviceTel)) {
                                    AppConfig.getInstance(IntroActivity.this).setServiceTel(serviceTel);
                                }
                            } else if ("DKSwitch".equals(s)) {//代刷一键还款是否关闭
                                String flag = xmlPullParser.getAttributeValue(null, "closeFlag");
                                // Only "1" marks the feature closed; any other value reopens it.
                                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {//关闭
                                    AppConfig.getInstance(IntroActivity.this).setDkbkClosed(true);
                                } else {
                                    AppConfig.getInstance(IntroActivity.this).setDkbkClosed(false);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }

            @Override
            public void onFailure(String error_head) {

            }
        });
    }

    private void downloadStartImage(String imageUrl, int newVersion, String oldName) {
        // Files go under the app's private files directory: startimg_tmp.jpg while downloading,
        // then startimg_<version>.jpg.
        String saveFile = getFilesDir() + File.separator + "startimg_";
        File temp = new File(saveFile + "tmp.jpg");
        OutputStream outStream = null;
        InputStream inStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(120 * 1000);
            inStream = connection.getInputStream();
            outStream = new FileOutputStream(temp);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inStream.close();
            // The previous start image is deleted before the new one is renamed into place.
            String previousName = AppConfig.getInstance(IntroActivity.this).getLoadImgName();
            if (!TextUtils.isEmpty(previousName)) {
                File old = new File(previousName);
                if (old.exists() && !old.isDirectory()) {
                    old.delete();
                }
            }
            // For example, version 15 becomes ".../startimg_15.jpg".
            String newName = saveFile + newVersion + ".jpg";
            File newFile = new File(newName);
            // If the rename fails, the temporary path itself is recorded, so the downloaded image
            // is still used.
            if (!temp.renameTo(newFile)) {
                newName = temp.getAbsolutePath();
            }
            // The version and name are saved only after a complete download, so onCreate on a
            // later launch shows the new image.
            AppConfig.getInstance(IntroActivity.this).setLoadImgVersion(newVersion);
            AppConfig.getInstance(IntroActivity.this).setLoadImgName(newName);
        } catch (Exception e) {
            e.printStackTrace();
            if (temp.exists()) {
                temp.delete();
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
