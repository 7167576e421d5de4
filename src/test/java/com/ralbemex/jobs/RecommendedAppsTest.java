/*
 * Checks the recommended-apps screen, whose rows come from the fake server's list, and what a row
 * tap does. The names are read by building each row view straight from the adapter, skipping
 * header and footer positions. A second test stops the server before launch to show the failure
 * toast.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.GoodAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recommended apps (精品推荐): GoodAppActivity with getQualitySpreadUrl's list; a tap opens the app's page. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void otherAppsOpenTheirPage() {
        app.launch(GoodAppActivity.class);
        ListView list = (ListView) app.view("goodapp_list");
        ListAdapter adapter = list.getAdapter();
        StringBuilder names = new StringBuilder();
        // Positions start after any headers and end before the footers; getView with a null
        // convertView inflates each row fresh, so rows that are off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.append(names.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.goodapp_title)).getText());
        }
        // this build (APPMGR 1) is not recommended to itself
        assertEquals("房贷计算器,车贷计算器,五险一金计算器,理财收益对比", names.toString());
        app.tap("车贷计算器");
        Intent view = app.nextStarted();
        // A tap starts an ACTION_VIEW intent whose data is the app's download page.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://apps.cardapp.example/download/carloan", view.getDataString());
    }

    @Test
    public void failureIsShown() {
        // With the server stopped before launch, the list request fails and only the toast is
        // shown.
        app.server.stop();
        app.launch(GoodAppActivity.class);
        assertEquals("服务器开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
