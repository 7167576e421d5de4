/*
 * Tests the two web tabs of the main screen through Robolectric's ShadowWebView, which records the
 * last URL loaded and the registered JavaScript interfaces. Each test calls the fragment's
 * WebViewClient by hand. A reported error should load the bundled error page, and a later trigger,
 * a sign-in broadcast or a city pick, should load the portal again. The loan test also checks
 * which URLs the client takes over and which it leaves to the page.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.SearchActivity;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 6 and 7: the web tabs, the loan marketplace (FragmentLoan) and the card-service portal (FragmentService). */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    /**
     * The bundled asset page that both tabs load after an error.
     */
    private static final String ERROR_PAGE = "file:///android_asset/h5loadfail.html";
    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loanTabOpensThePortalForThisAppAndRecoversFromAFailedPage() {
        app.launch(MainActivity.class);
        app.tap("贷款");
        WebView web = (WebView) app.view("fragment_loan_webview");
        ShadowWebView page = Shadows.shadowOf(web);
        // The expected portal URL carries the package name as bm and the configured source. It
        // therefore changes with the build's package and AppConfig.
        String portal = "https://www.loanportal.example/5/dk/?qd=appchannel&xt=&wz=loan&bm=" + context.getPackageName()
                + "&source=" + AppConfig.getInstance(context).getSource();
        assertEquals(portal, page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("RalbemexAndroid") instanceof JsBridge);

        WebViewClient client = page.getWebViewClient();
        // Calling onReceivedError directly acts as a failed load of the portal: error code,
        // description, then the failing URL.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", portal);
        assertEquals(ERROR_PAGE, page.getLastLoadedUrl());
        // signing in reloads the portal
        context.sendBroadcast(new Intent("com.ralbemex.action_login_success"));
        app.settle();
        assertEquals(portal, page.getLastLoadedUrl());
        // phone links leave the page for the dialer; web links stay in it
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000009188"));
        Intent dial = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4000009188", dial.getDataString());
        // false leaves an https link inside the portal to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.loanportal.example/5/dk/cash.html"));
    }

    @Test
    public void serviceTabOpensTheCardPortalAndFollowsTheCity() {
        AppDriver.channel(0);
        app.launch(MainActivity.class);
        app.tap("服务");
        assertEquals("北京", app.text("mainnew_citylocation"));
        WebView web = (WebView) app.view("fragment_service_webview");
        ShadowWebView page = Shadows.shadowOf(web);
        assertEquals("https://www.cardservice.example/5/cardGuanjia/", page.getLastLoadedUrl());
        // The error goes to the URL just loaded, which puts the error page in place, so the reload
        // after a city pick can be seen.
        page.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", page.getLastLoadedUrl());
        assertEquals(ERROR_PAGE, page.getLastLoadedUrl());
        // a city picked shows in the bar and reloads the portal
        app.pickCity("mainnew_citylocation", "上海");
        assertEquals("上海", app.text("mainnew_citylocation"));
        // The portal URL does not change with the city. The reload shows only as the error page
        // being replaced.
        assertEquals("https://www.cardservice.example/5/cardGuanjia/", page.getLastLoadedUrl());

        app.click("mainnew_citylocation");
        // Tapping the city bar opens the picker, and the search icon opens SearchActivity.
        assertEquals(CityPickerActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.click("mainnew_search");
        assertEquals(SearchActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }
}
