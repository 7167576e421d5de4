/*
 * Opens MainActivity's 发现 tab in the late-fee tool app and checks the list rows, the banner dots
 * and the intents its entries start. The channel is set before the driver is built. The second
 * test removes "types" from the server's toolarticles document so the load fails, and the tab must
 * show the error toast and keep its header hidden.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ToolArticleActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the discover tab of the single-tool apps (FragmentToolFind, tab main1000), here the late-fee tool app 31005. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ToolFindTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // AppDriver.channel is called before the driver is built, so the app starts as the tool
        // app named in the class comment.
        AppDriver.channel(31005);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void discoverShowsTheToolsClassesArticlesAndBanners() {
        app.launch(MainActivity.class);
        app.tap("发现");
        // the late-fee tool's classes (信用卡, 征信) with their featured articles, and its banners
        ListView list = (ListView) app.view("find_list");
        // Three data rows once header and footer views are removed, and two banner dots, one child
        // each.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(2, ((android.view.ViewGroup) app.view("find_banner_dots")).getChildCount());
        // The 征信 class opens the article list with its type id and title as string extras.
        Intent articles = app.opens("征信", ToolArticleActivity.class);
        assertEquals("8", articles.getStringExtra("TYPEID_KEY"));
        assertEquals("征信", articles.getStringExtra("TITLE_KEY"));
        assertEquals("http://www.tools.example/article/17.html",
                app.opens("个人征信怎么查", WebActivity.class).getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void aFailedLoadIsReportedAndNoHeaderShows() {
        // Without "types" in the server's document the load cannot succeed.
        app.server.getState().doc("toolarticles").remove("types");
        app.launch(MainActivity.class);
        app.tap("发现");
        assertEquals(app.activity().getString(R.string.friendly_error_toast), ShadowToast.getTextOfLatestToast());
        // the header (banners and classes) stays hidden until a load succeeds
        assertEquals(View.GONE, ((View) app.activity().findViewById(R.id.find_class_gridview).getParent()).getVisibility());
    }
}
