/*
 * Robolectric tests of collecting news: openNews launches YYNewsDetailActivity with the extras the
 * news feed passes, the collect button posts to the fake server's "newscollects" table, and
 * YYNewsCollectActivity lists and deletes the user's collected news. The tests check the success
 * and refusal toasts, the list order and the edit-and-delete flow, that an empty collect list left
 * open behind a news page refreshes once something is collected, and that collecting without
 * sign-in starts LoginActivity. Sign-in happens inside each test rather than in setUp, because the
 * last test begins signed out.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.adapter.YYNewsCollectAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.YYNewsCollectActivity;
import com.ralbemex.credit.YYNewsDetailActivity;
import com.ralbemex.data.BeanYYNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News read and collect: the collect star on YYNewsDetailActivity and "my collected news" (YYNewsCollectActivity). */
@RunWith(RobolectricTestRunner.class)
public class NewsCollectTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens a news page as the news feed does. */
    private void openNews(String newsId, String title, String isCollect) {
        BeanYYNews.NewsListBean bean = new BeanYYNews.NewsListBean();
        bean.setNewsId(newsId);
        bean.setNewsTitle(title);
        // The bean's isCollect flag tells the page whether the news is already collected; every
        // call here passes "0".
        bean.setIsCollect(isCollect);
        // The page URL ends in the news id plus ".html", and the bean travels as the newsListBean
        // extra.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), YYNewsDetailActivity.class)
                .putExtra("WEBPAGE_TITLE", title).putExtra("WEBPAGE_URL", "http://www.news.example/yy/" + newsId + ".html")
                .putExtra("newsListBean", bean));
    }

    /** The titles the collect list shows, in order. */
    private String titles() {
        ListView list = (ListView) app.view("collect_list");
        // The list carries extra header or footer views, so its adapter is a
        // HeaderViewListAdapter; titles come from the wrapped YYNewsCollectAdapter's items, not
        // from row views.
        YYNewsCollectAdapter adapter = (YYNewsCollectAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        for (BeanYYNews.NewsListBean item : adapter.getItems()) {
            sb.append(sb.length() > 0 ? "," : "").append(item.getNewsTitle());
        }
        return sb.toString();
    }

    private int collectedOnServer() {
        // Counts only the seed user's rows, so the checks hold whatever other users have
        // collected.
        return app.server.getState().findAll("newscollects", "uid", SeedUser.PHONE).size();
    }

    @Test
    public void collectedNewsAreListedAndDeleted() {
        SeedUser.signIn(app);
        openNews("1", "两会热点：个税起征点会调整吗", "0");
        app.click("header_collect");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        openNews("3", "信用卡新规4月实施", "0");
        app.click("header_collect");
        assertEquals(2, collectedOnServer());
        // news the server no longer has: its refusal is shown and nothing is collected
        openNews("99", "已撤下的资讯", "0");
        // Id 99 is unknown to the server, so it refuses with its own message and the count stays
        // at two.
        app.click("header_collect");
        assertEquals("资讯不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, collectedOnServer());

        app.launch(YYNewsCollectActivity.class);
        assertEquals("我的收藏", app.text("header_title"));
        // Newest collection first: news 3 was collected after news 1.
        assertEquals("信用卡新规4月实施,两会热点：个税起征点会调整吗", titles());
        // edit, pick the older one, delete it: it leaves the server and the list
        app.click("编辑");
        // In edit mode a tap selects an item rather than opening it, and the delete button's count
        // follows the selection.
        app.tap("两会热点：个税起征点会调整吗");
        assertEquals("删除(1)", app.text("delete_btn"));
        app.click("delete_btn");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, collectedOnServer());
        assertEquals("信用卡新规4月实施", titles());
        // After the delete the list leaves edit mode, so the header button reads 编辑 again.
        assertEquals("编辑", app.text("header_right"));
    }

    @Test
    public void newsCollectedWhileTheListIsEmptyShowUpInIt() {
        SeedUser.signIn(app);
        // The returned activity is kept so its views can be inspected after the news page launches
        // on top of it.
        YYNewsCollectActivity collects = app.launch(YYNewsCollectActivity.class);
        assertEquals("这里什么都没有", app.text("nodata_hint"));
        // the empty list stays open behind the news page where one is collected
        openNews("1", "两会热点：个税起征点会调整吗", "0");
        app.click("header_collect");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Content shown, no-data hidden and the edit button back: the list refreshed while it sat
        // behind the news page.
        assertEquals(View.VISIBLE, collects.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, collects.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.VISIBLE, collects.findViewById(R.id.header_right).getVisibility());
    }

    @Test
    public void collectingNeedsSignInAndAnEmptyListSaysSo() {
        openNews("1", "两会热点：个税起征点会调整吗", "0");
        app.click("header_collect");
        // Signed out, the collect button starts the login screen and nothing reaches the server.
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertEquals(0, collectedOnServer());

        SeedUser.signIn(app);
        app.launch(YYNewsCollectActivity.class);
        assertEquals("这里什么都没有", app.text("nodata_hint"));
        // With nothing collected, the edit button is hidden.
        assertFalse(app.shows("header_right"));
        // nothing selected: no request goes out
        app.server.getState().insert("newscollects", new com.alibaba.fastjson.JSONObject()
                .fluentPut("uid", SeedUser.PHONE).fluentPut("newsId", "2"));
        // The row was put on the server first, so a tap on the no-data view reloads, finds one
        // item and brings back the edit button.
        app.click("nodata");
        app.click("编辑");
        // Delete with nothing selected only shows a hint, and the server row remains.
        app.click("delete_btn");
        assertEquals("请选中要删除的资讯", ShadowToast.getTextOfLatestToast());
        assertEquals(1, collectedOnServer());
        // The reloaded list shows news 2 under the title the server holds for it.
        assertTrue(app.shows("央行：3月起部分银行上调房贷利率"));
    }
}
