/*
 * Exercises WebActivity through Robolectric's WebView shadow. Tests reach the page's
 * WebViewClient, WebChromeClient and the "RalbemexAndroid" JavaScript interface through
 * shadowOf(web()) and call their hooks directly, as the WebView itself would. Two flows begin on
 * card screens and end in an exit survey dialog, whose answer is then read back from
 * ApplyRecordDao. Other tests cover the token cookie, the load-error page, the file chooser with
 * and without a camera, the geolocation prompt and closing the page. MediaScanner is registered
 * under the media store authority so the camera path can obtain a content uri.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ApplyCardRecordListActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.database.ApplyRecordDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The in-app browser (WebActivity): pages, the token cookie, the JS bridge and the apply exit survey. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class InAppBrowserTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The view is looked up on every call, so after a relaunch it returns the new activity's
     * WebView.
     */
    private WebView web() {
        return (WebView) app.view("alipay_web_view");
    }

    @Test
    public void applyPageExitSurveyRecordsTheApplication() {
        app.launch(OpenCardListActivity.class, "bankId", "21");
        app.tap("招商YOUNG卡（青年版）");
        app.follow();
        app.click("card_detail_apply_btn");
        app.follow();
        // The last loaded URL shows that the apply button opened the chosen card's own bank page.
        assertEquals("https://cc.bank21.example/apply/4473", shadowOf(web()).getLastLoadedUrl());
        // leaving the bank's page asks whether the application was made; "made" keeps it in my applications
        app.click("header_back");
        // The back key does not leave at once; it first shows the survey dialog, and the activity
        // finishes only after an answer.
        assertTrue(app.dialogShows("表走!你真的狠心离开吗~"));
        app.clickInDialog("已提交申请");
        assertTrue(app.activity().isFinishing());
        // The application exists only after the survey answer, so this query proves the dialog
        // stored it with the card's title and a pending status.
        List<ApplyCardRecordData> records = ApplyRecordDao.getInstance(RuntimeEnvironment.getApplication()).queryRecords("1");
        assertEquals(1, records.size());
        assertEquals("招商YOUNG卡（青年版）", records.get(0).getCardTitle());
        assertEquals("审核中", records.get(0).getApplyStatusDesc());
    }

    @Test
    public void applyPageExitSurveyOffersCustomerService() {
        app.launch(OpenCardListActivity.class, "bankId", "21");
        app.tap("招商YOUNG卡（青年版）");
        app.follow();
        app.click("card_detail_apply_btn");
        app.follow();
        // "contact us" offers online or phone service; the phone one asks before calling
        app.click("header_back");
        app.clickInDialog("联系客服");
        // The service choice appears in a popup rather than a dialog, so it is tapped with tapIn
        // on the popup's views.
        app.tapIn(app.popup(), "电话客服");
        assertTrue(app.dialogShows("拨打"));
    }

    @Test
    public void bankQueryPageSurveyUpdatesTheRecord() {
        // an application made on 光大's page; the record list opens the bank's progress page
        ApplyCardTabTest.applyOnABanksPage(app, "3", "光大龙腾卡");
        ApplyRecordDao dao = ApplyRecordDao.getInstance(RuntimeEnvironment.getApplication());
        // The record id is read before the survey so that the same record can be looked up again
        // afterwards.
        String id = dao.queryRecords("1").get(0).getApplyId();
        app.launch(ApplyCardRecordListActivity.class);
        app.click("query_btn");
        app.follow();
        assertEquals("https://cc.bank3.example/progress", shadowOf(web()).getLastLoadedUrl());
        app.click("header_close");
        assertTrue(app.dialogShows("客官!查询结果如何~"));
        app.clickInDialog("未通过");
        assertTrue(app.activity().isFinishing());
        // After the refused answer, the same id finds the record with status "2" and the matching
        // description.
        assertEquals("2", dao.findRecord(id).getApplyStatus());
        assertEquals("未通过", dao.findRecord(id).getApplyStatusDesc());
    }

    @Test
    public void signedInPageGetsTheTokenCookieAndFailedLoadsShowTheErrorPage() {
        SeedUser.signIn(app);
        // The page is served by the test server, which also holds the signed-in user's access
        // token.
        String url = app.server.getBaseUrl() + "/h5/page";
        app.launch(WebActivity.class, "WEBPAGE_URL", url, "WEBPAGE_TITLE", "活动");
        assertEquals("活动", app.text("header_title"));
        // without WEBPAGE_NEEDTOKEN no cookie is set
        assertEquals(null, CookieManager.getInstance().getCookie(url));
        // A full intent is built here because the flag is a boolean extra, which the string-pair
        // launch does not carry.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("WEBPAGE_URL", url).putExtra("WEBPAGE_NEEDTOKEN", true);
        app.launch(intent);
        String token = app.server.getState().user(SeedUser.PHONE).getString("accessToken");
        // The cookie itself is the failure message, so a mismatch shows what was actually set.
        assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("TOKEN=" + token + "&APPID=app1"));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; on this error the client loads the failure page
        // bundled in assets.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "net", url);
        assertEquals("file:///android_asset/h5loadfailCR.html", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void aCancelledPhotoPickAnswersThePageWithNoFile() {
        app.launch(WebActivity.class, "WEBPAGE_URL", "http://h5.example/a");
        // Each answer passed to the page's callback is collected here, so the number of calls and
        // their values can be checked.
        List<Uri[]> answers = new ArrayList<>();
        // the page's file input opens the photo picker; 取消 and the back key each answer it
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), answers::add, null);
        app.clickInDialog("取消");
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), answers::add, null);
        ShadowDialog.getLatestDialog().onBackPressed();
        // settle lets the dismissal that the back press causes run before the answers are checked.
        app.settle();
        // Two dismissals give two null answers, one for each chooser.
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void aPhotoTakenForThePagesFileInputReachesThePage() {
        // the phone has a camera app, which writes the photo to the file it is given and answers
        // with an empty intent
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        app.launch(WebActivity.class, "WEBPAGE_URL", "http://h5.example/a");
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), answers::add, null);
        app.clickInDialog("拍照");
        // The capture intent is taken from the started-for-result queue and answered with
        // RESULT_OK and an empty intent. The page must still receive the file uri of
        // webpictemp.jpg in the public DCIM folder, since nothing comes back in the result.
        Intent capture = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(app.activity()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(1, answers.size());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "webpictemp.jpg");
        // Arrays.asList wraps the answered Uri[] so that the uris are compared rather than the
        // array references.
        assertEquals(Arrays.asList(Uri.fromFile(photo)), Arrays.asList(answers.get(0)));
    }

    /** The phone's media store, as far as the camera intent uses it: Android hands the camera a content uri for the file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("uri", Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void thePagesCameraOrLibraryCallFromItsScriptThreadOpensThePicker() throws Exception {
        app.launch(WebActivity.class, "WEBPAGE_URL", "http://h5.example/a");
        Object bridge = shadowOf(web()).getJavascriptInterface("RalbemexAndroid");
        // getMethod finds the public method, but the bridge's class is not public, so
        // setAccessible is still needed before invoking it.
        java.lang.reflect.Method pick = bridge.getClass().getMethod("jsCallCameraOrLib");
        pick.setAccessible(true);
        // the WebView calls the bridge on a thread of its own
        List<Throwable> failures = new ArrayList<>();
        // Calling from a separate thread checks that the bridge moves the picker to the UI thread.
        // Exceptions are collected and asserted empty after join, because an exception on that
        // thread alone would not fail the test.
        Thread script = new Thread(() -> {
            try {
                pick.invoke(bridge);
            } catch (ReflectiveOperationException | RuntimeException e) {
                failures.add(e);
            }
        });
        script.start();
        script.join();
        assertEquals(new ArrayList<Throwable>(), failures);
        // settle runs the work the bridge posted, after which the picker dialog is showing.
        app.settle();
        assertTrue(app.dialogShows("从相册选择"));
    }

    @Test
    public void aPagesLocationRequestIsGrantedOnlyWhenTheUserAllowsIt() {
        app.launch(WebActivity.class, "WEBPAGE_URL", "http://h5.example/a");
        List<String> answers = new ArrayList<>();
        // The callback records origin and verdict as one string, so the order of answers is kept.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
        // the page asks for the location: the user is asked first, and 拒绝 refuses it, 允许 grants it
        shadowOf(web()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://h5.example", callback);
        assertTrue(app.dialogShows("http://h5.example 请求获取您的位置"));
        // Nothing is answered until the user chooses in the dialog.
        assertTrue(answers.isEmpty());
        app.clickInDialog("拒绝");
        shadowOf(web()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://h5.example", callback);
        app.clickInDialog("允许");
        assertEquals(Arrays.asList("http://h5.example false", "http://h5.example true"), answers);
    }

    @Test
    public void plainPageClosesAtOnceAndThePageCanCloseIt() {
        app.launch(WebActivity.class, "WEBPAGE_URL", "http://h5.example/a");
        // With no survey attached to this page, the close button finishes the activity straight
        // away.
        app.click("header_close");
        assertTrue(app.activity().isFinishing());
        app.launch(WebActivity.class, "WEBPAGE_URL", "http://h5.example/a");
        assertFalse(app.activity().isFinishing());
        Object bridge = shadowOf(web()).getJavascriptInterface("RalbemexAndroid");
        try {
            // as the WebView calls the page's bridge: by reflection on the private class
            java.lang.reflect.Method close = bridge.getClass().getMethod("jsCallClose");
            close.setAccessible(true);
            close.invoke(bridge);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as an AssertionError, so the test fails instead of
            // passing silently.
            throw new AssertionError(e);
        }
        assertTrue(app.activity().isFinishing());
    }
}
