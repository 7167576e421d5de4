/*
 * Runs the collected-articles screen and the article page through the app driver, then checks both
 * the screen and the fake server's state. collected() scans the server's collect rows for the seed
 * user, so a test can confirm that an un-collect reached the server and did not only change the
 * screen. The first test keeps the list activity while it acts on the article page, to show that
 * the list drops the article. The second test un-collects from a list row. The third test opens
 * the article page without a sign-in.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ArticleDetailActivity;
import com.ralbemex.credit.CollectArticleListActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.ArticleEventData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat articles: the collected list, like/collect on the article page, swipe to un-collect. */
@RunWith(RobolectricTestRunner.class)
public class WeChatArticlesTest {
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
     * True when any articlecollects row of SeedUser.PHONE has an imsgid equal to id. The scan is
     * linear and returns false when the user has no rows.
     */
    private boolean collected(String id) {
        for (JSONObject row : app.server.getState().findAll("articlecollects", "uid", SeedUser.PHONE)) {
            if (id.equals(row.getString("imsgid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void collectedListAndArticleActions() {
        SeedUser.signIn(app);
        // The returned activity is kept so its list can still be read through findViewById after
        // the article page has opened on top of it.
        Activity list = app.launch(CollectArticleListActivity.class);
        // latest collect first; the feed's header article is not among them
        assertEquals(2, ((ListView) app.view("list")).getAdapter().getCount());
        assertEquals("中信信用卡积分兑换里程全解", app.text("article_title"));
        app.tap("光大白金卡机场贵宾厅使用指南");
        app.follow();
        assertEquals("光大白金卡机场贵宾厅使用指南", app.text("header_title"));
        // The page starts at 15 likes. After good_btn the screen and the wxarticles row 502 both
        // read 16.
        assertEquals("(15)", app.text("good_num"));
        app.click("share_btn");
        assertTrue(app.dialogShows("微信好友"));
        app.click("good_btn");
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("(16)", app.text("good_num"));
        assertEquals(16, app.server.getState().find("wxarticles", "id", "502").getIntValue("praiseNum"));
        // un-collect: the server drops it and the list, told by EventBus, too
        app.click("collect_btn");
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("(7)", app.text("collect_num"));
        assertEquals(false, collected("502"));
        // The list activity held from the start now has one row. The server change and the event
        // reached it while another screen was on top.
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void swipeDeleteUncollects() {
        SeedUser.signIn(app);
        app.launch(CollectArticleListActivity.class);
        ListView list = (ListView) app.view("list");
        // The first laid-out row is the latest collect, article 503. Its delete button un-collects
        // it without the article page opening.
        list.getChildAt(0).findViewById(R.id.favorate_delete_new).performClick();
        app.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(false, collected("503"));
        assertEquals(1, list.getAdapter().getCount());
        // Once 503 is gone, the only row left is article 502, so its title is the first shown.
        assertEquals("光大白金卡机场贵宾厅使用指南", app.text("article_title"));
    }

    @Test
    public void actionsNeedSignIn() {
        ArticleData article = new ArticleData();
        article.setId("503");
        article.setTitle("中信信用卡积分兑换里程全解");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra("article", article);
        // The page is built from extras alone: an ArticleData with only an id and a title, event
        // data and a page URL. No sign-in has happened.
        intent.putExtra("eventData", new ArticleEventData(0, 101));
        intent.putExtra("WEBPAGE_URL", "https://mp.weixin.bank2.example/s/503");
        app.launch(intent);
        app.click("collect_btn");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // The null toast shows that no collect result was reported. Being signed out only leads to
        // LoginActivity.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
