package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.OcStartActivity;
import com.ralbemex.credit.OpenCardExclusiveListActivity;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.util.AppConfig;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Smart card recommendation: step 1 (banks held) on OcStartActivity, then OpenCardExclusiveListActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SmartCardRecommendationTest {
    private AppDriver app;
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The card names of a list, headers and footers left out, joined by ",". */
    static String cards(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof OpenCardDetailData) {
                sb.append(sb.length() == 0 ? "" : ",").append(((OpenCardDetailData) adapter.getItem(i)).getCcardname());
            }
        }
        return sb.toString();
    }

    /** Answers the questionnaire, then says on the start page that 招商 and 光大 cards are held. */
    private void holdTwoBanks() {
        // the questionnaire was answered before
        app.launch(OcIntelligentFilterActivity.class);
        SmartCardFunnelTest.answerUntil(app, null);
        app.launch(OcStartActivity.class);
        app.settle();
        app.click("招商银行");
        app.click("光大银行");
        app.click("下一步");
    }

    @Test
    public void heldBanksLeaveTheirCardsOutOfTheRecommendation() {
        holdTwoBanks();
        assertEquals("21,3", config.getOpenCardValue("oc_step1_exibankid", ""));
        app.follow();
        // hot cards first, without those of the two banks held
        ListView list = (ListView) app.view("exclusive_list");
        assertEquals("中信淘宝卡,兴业悠白金卡,广发真情卡", cards(list));
        // the button under the last hot page appends the other cards, most applied for first
        app.click("查看更多信用卡");
        assertEquals("中信淘宝卡,兴业悠白金卡,广发真情卡,平安车主卡,交通银行沃尔玛卡,浦发梦卡,建行龙卡全球支付卡,"
                + "广发车主卡,民生女人花卡,中行长城环球通卡,工银奋斗卡", cards(list));
        assertEquals("false", config.getOpenCardValue("enjoy_exclusive", ""));
        // a second visit skips the hot list and pages through all cards not held, 10 a page
        app.launch(OpenCardExclusiveListActivity.class);
        assertEquals(10, cards((ListView) app.view("exclusive_list")).split(",").length);
    }

    @Test
    public void aThemePickedAfterTheOtherCardsReplacesTheList() {
        holdTwoBanks();
        Activity list = app.follow();
        app.click("查看更多信用卡");
        // the theme filter then shows the cards of that theme only, from its first page
        app.click("header_right");
        Intent pick = app.nextStarted();
        Activity filter = app.launch(pick);
        app.click("车主卡");
        app.click("确定");
        Shadows.shadowOf(list).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        app.settle();
        assertEquals("平安车主卡,广发车主卡", cards((ListView) list.findViewById(com.ralbemex.chazhengxin.R.id.exclusive_list)));
    }

    @Test
    public void modifyModeSavesAndPostsTheParentId() {
        // the user said before that they hold a 中信银行 card
        app.launch(OcStartActivity.class);
        app.settle();
        app.click("中信银行");
        app.click("下一步");
        ParentIdListener listener = new ParentIdListener();
        EventBus.getDefault().register(listener);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcStartActivity.class);
        intent.putExtra("modify", true);
        intent.putExtra("pardId", 7);
        app.launch(intent);
        app.settle();
        // the stored choice comes back selected ("暂无" would be the default)
        app.click("保存");
        EventBus.getDefault().unregister(listener);
        assertEquals("2", config.getOpenCardValue("oc_step1_exibankid", ""));
        assertEquals(Integer.valueOf(7), listener.posted);
        assertTrue(app.activity().isFinishing());
    }

    public static class ParentIdListener {
        Integer posted;

        public void onEvent(Integer id) {
            posted = id;
        }
    }

    @Test
    public void unreachableServerShowsTheRetryView() {
        app.server.stop();
        app.launch(OcStartActivity.class);
        app.settle();
        assertEquals(View.GONE, app.activity().findViewById(com.ralbemex.chazhengxin.R.id.filter_view).getVisibility());
        app.view("nodata");
    }
}
