package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentYYNews;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.YYNewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the finance news feed (FragmentYYNewsMain with a FragmentYYNews per channel, tab main013). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class YYNewsFeedTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.channel(10001);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The page of the channel, e.g. "hot" (a child of the news tab). */
    private View channel(String newsType) {
        for (Fragment tab : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof FragmentYYNews && newsType.equals(f.getArguments().getString("NEWS_TYPE_KEY"))) {
                    return f.getView();
                }
            }
        }
        return null;
    }

    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.yynews_listview);
    }

    /** The rows of a news list (without the list's header and footer rows). */
    private static int rows(View page) {
        ListView list = list(page);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void feedPagesTheChannelsNewsAndOpensThem() {
        app.launch(MainActivity.class);
        app.tap("资讯");
        // opens on the hot channel: 13 hot news, 10 a page
        View hot = channel("hot");
        assertEquals(10, rows(hot));
        app.tapIn(hot, "两会热点：个税起征点会调整吗");
        Intent detail = app.nextStarted();
        assertEquals(YYNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://www.news.example/yy/1.html", detail.getStringExtra("WEBPAGE_URL"));
        // at the end of the list, its footer loads the next page
        app.tapIn(hot, "查看更多");
        assertEquals(13, rows(hot));
        assertNotNull(AppDriver.find(hot, "没有更多数据了", false));

        // a banner row routes its target like a home banner
        app.tapIn(hot, "推广");
        assertEquals(OpenCardListActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        // each channel lists its own news
        app.tap("信用卡");
        assertEquals(3, rows(channel("xyk")));
        assertNotNull(AppDriver.find(channel("xyk"), "信用卡提额的五个技巧", false));
    }

    @Test
    public void aFailedNextPageKeepsTheNewsShown() {
        app.launch(MainActivity.class);
        app.tap("资讯");
        View hot = channel("hot");
        assertEquals(10, rows(hot));
        // the connection drops before the next page is asked for
        app.server.stop();
        app.tapIn(hot, "查看更多");
        assertEquals(View.VISIBLE, list(hot).getVisibility());
        assertEquals(10, rows(hot));
    }

    @Test
    public void anEmptyChannelOffersARetryThatReloads() {
        app.server.getState().table("news").clear();
        app.launch(MainActivity.class);
        app.tap("资讯");
        View hot = channel("hot");
        assertEquals("暂无数据，点击重试", ((TextView) hot.findViewById(R.id.nodata_hint)).getText().toString());
        JSONObject news = new JSONObject();
        news.put("newsId", "99");
        news.put("newsType", "hot");
        news.put("newsTitle", "刚刚发布");
        news.put("showType", "0");
        app.server.getState().insert("news", news);
        hot.findViewById(R.id.yynews_nodata).performClick();
        app.settle();
        assertEquals(View.GONE, hot.findViewById(R.id.yynews_nodata).getVisibility());
        assertEquals(1, rows(hot));
        assertNotNull(AppDriver.find(hot, "刚刚发布", false));
    }
}
