package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.GongLueMainActivity;
import com.ralbemex.credit.GonglueActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.ui.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Card-use strategy articles (用卡攻略): GongLueMainActivity, then GonglueActivity's tabs of GonglueFragment lists. */
@RunWith(RobolectricTestRunner.class)
public class CardStrategyArticlesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Titles of the article rows (PublishInfo items) of a list, joined by ",". */
    static String titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PublishInfo) {
                sb.append(sb.length() == 0 ? "" : ",").append(((PublishInfo) adapter.getItem(i)).getTitle());
            }
        }
        return sb.toString();
    }

    /** The article list of the strategy tab at a pager position. */
    private ListView tabList(int position) {
        View page = ((FragmentActivity) app.activity()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        return (ListView) page.findViewById(R.id.list);
    }

    private void launchTabs(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GonglueActivity.class);
        intent.putExtra("KEY_GONGLUE_TAB", tab);
        app.launch(intent);
    }

    @Test
    public void strategyOverviewToCategoryArticle() {
        app.launch(GongLueMainActivity.class);
        assertEquals("#最低还款的真实成本#", app.text("hot_title"));
        String newest = titles((ListView) app.view("list"));
        assertEquals(10, newest.split(",").length);
        assertEquals("工资流水不够怎么办卡", newest.split(",")[0]);
        // the 提额 entry opens the tabs on 提额, whose list holds that category's articles, newest first
        app.tap("提额");
        app.follow();
        assertEquals(1, ((ViewPager) app.view("pager")).getCurrentItem());
        assertEquals("主动申请提额的最佳时间,提额前要养成的刷卡习惯,临时额度与固定额度的区别", titles(tabList(1)));
        // its rows are on screen under the tab strip, and a tap on one opens the article
        Intent web = app.opens("主动申请提额的最佳时间", WebActivity.class);
        assertEquals("https://strategy.cardapp.example/a/115.html", web.getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void categoryPagesOnScrollToEnd() {
        launchTabs(0);
        XListView list = (XListView) tabList(0);
        assertEquals(10, titles(list).split(",").length);
        // the list stops at its end: page 2 brings the last two of the twelve 办卡 articles
        list.setSelection(list.getCount() - 1);
        app.settle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
        String all = titles(list);
        assertEquals(12, all.split(",").length);
        assertEquals("多家银行同时申请会怎样", all.split(",")[11]);
    }

    @Test
    public void tabExtraAndServerFailure() throws Exception {
        // the extra is the category (权益 is 7), shown on its page (5)
        launchTabs(7);
        assertEquals(5, ((ViewPager) app.view("pager")).getCurrentItem());
        assertEquals("积分兑换里程划算吗,机场贵宾厅权益使用指南", titles(tabList(5)));
        app.server.stop();
        launchTabs(2);
        assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tabList(2).getRootView().findViewById(R.id.nodata).getVisibility());
    }
}
