/*
 * Checks the article feed screen. One header article sits above a list whose default order is
 * latest first; the "popular" tab reorders the list by likes, and a bankId extra narrows it to
 * some banks. Liking and collecting need a signed-in user. Each is checked three ways: the row or
 * header count on screen, the toast, and the server's stored rows. row and titles read rows
 * through the adapter, offset past the header views.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.WeChatArticleListActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 26: the banks' WeChat article feed (WeChatArticleListActivity): header article, order, bank filter, like and collect. */
@RunWith(RobolectricTestRunner.class)
public class BankWeChatFeedTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ListView list() {
        return (ListView) app.view("wx_article_list");
    }

    /** The list's article rows (not the header article) as a view. */
    private View row(int i) {
        ListView list = list();
        // Asks the adapter to bind position header count + i, so i = 0 is the first article after
        // the header article.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Titles of the article rows, joined by ",". */
    private String titles() {
        ListView list = list();
        StringBuilder sb = new StringBuilder();
        // Header and footer views are left out of the count, so the loop covers only article rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) row(i).findViewById(R.id.article_title)).getText());
        }
        return sb.toString();
    }

    @Test
    public void feedShowsTheHeaderArticleThenTheLatestOrTheMostLiked() {
        app.launch(WeChatArticleListActivity.class);
        assertEquals("招行信用卡周三五折美食攻略", app.text("wechat_article_title"));
        assertEquals("30", app.text("good_num"));
        assertEquals("工行信用卡境外消费返现,广发信用卡账单分期怎么算,中信信用卡积分兑换里程全解,光大白金卡机场贵宾厅使用指南", titles());
        // Switching to the most-liked tab reorders the same four articles.
        app.click("人气爆料");
        assertEquals("光大白金卡机场贵宾厅使用指南,工行信用卡境外消费返现,中信信用卡积分兑换里程全解,广发信用卡账单分期怎么算", titles());
        // opened for some banks only
        app.launch(WeChatArticleListActivity.class, "bankId", "21,3");
        assertEquals("招行信用卡周三五折美食攻略", app.text("wechat_article_title"));
        assertEquals("光大白金卡机场贵宾厅使用指南", titles());
    }

    @Test
    public void likeAndCollectNeedSignInAndReachTheServer() {
        app.launch(WeChatArticleListActivity.class);
        // A like from a signed-out user does not reach the server; it starts the login screen
        // instead.
        row(0).findViewById(R.id.good_num).performClick();
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        SeedUser.signIn(app);
        // The feed is launched again after sign-in so that the new screen reads the signed-in
        // state.
        app.launch(WeChatArticleListActivity.class);
        row(0).findViewById(R.id.good_num).performClick();
        // settle lets the like request finish before the toast and counts are read.
        app.settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // row(0) is fetched again so the count shown now is read. The server row for article 505
        // must hold the same 12, which proves the like was stored and not only shown.
        assertEquals("12", ((TextView) row(0).findViewById(R.id.good_num)).getText().toString());
        assertEquals(12, app.server.getState().find("wxarticles", "id", "505").getIntValue("praiseNum"));
        // the header article is collected, and the favourites entry shows there is something new
        app.click("collect_num");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13", app.text("collect_num"));
        // The collect is read back as the user's third articlecollects row, and it must point at
        // article 501, the header article.
        assertEquals("501", app.server.getState().findAll("articlecollects", "uid", SeedUser.PHONE).get(2).getString("imsgid"));
        // Collecting also sets the "new favourite" flag in AppConfig, which the favourites entry
        // reads.
        assertTrue(AppConfig.getInstance(RuntimeEnvironment.getApplication()).isWxArticleNewFavor());
    }
}
