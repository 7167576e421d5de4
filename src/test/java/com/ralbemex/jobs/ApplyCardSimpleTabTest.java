package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyDataWorkActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.OcIntroActivity;
import com.ralbemex.credit.OcStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the simple card-application tab (channel 3, tab main007) and the way it resumes the smart application. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCardSimpleTabTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.channel(3);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void simpleTabShowsTheUsersBanksAndHotCardsWithQuickApply() {
        // the user follows 交通银行
        FollowBanksTest.toggle(app, "交通银行");
        app.launch(MainActivity.class);

        GridView banks = (GridView) app.view("applycard_banklist");
        assertEquals("交通银行", ((TextView) banks.getChildAt(0).findViewById(R.id.applycard_bank_item_title)).getText().toString());
        assertEquals("全部银行", ((TextView) banks.getChildAt(banks.getChildCount() - 1)
                .findViewById(R.id.applycard_bank_item_title)).getText().toString());
        assertTrue(app.view("hotCard").isShown());
        ListView cards = (ListView) app.view("applycard_main");
        // after the list's own header and ours: the hot cards, most applied for first
        int first = cards.getHeaderViewsCount();
        assertTrue(cards.getAdapter().getCount() > first + 1);
        com.ralbemex.data.OpenCardDetailData top = (com.ralbemex.data.OpenCardDetailData) cards.getAdapter().getItem(first);
        assertEquals("招商YOUNG卡（青年版）", top.getCcardname());
        assertTrue(top.getIsHot());
        // the row as it is drawn
        View row = cards.getAdapter().getView(first, null, cards);
        assertEquals(app.activity().getString(R.string.exclusive_list_header_apply_quick),
                ((TextView) row.findViewById(R.id.apply_card_btn)).getText().toString());
    }

    @Test
    public void smartApplicationResumesWhereTheUserLeftOff() {
        app.launch(MainActivity.class);
        assertEquals(OcIntroActivity.class.getName(), goToIntelligent());

        // the user begins on the intro, which opens the banks held
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        app.follow();
        assertEquals(OcStartActivity.class.getName(), goToIntelligent());

        // holding none of them, the user goes on to the questionnaire and leaves it at 行业性质
        app.click("下一步");
        app.follow();
        SmartCardFunnelTest.answerUntil(app, "行业性质");
        assertEquals(OcIntelligentFilterActivity.class.getName(), goToIntelligent());

        // answered to the end, the first two forms filled in
        SmartCardFunnelTest.answerUntil(app, null);
        app.follow();
        SmartCardFunnelTest.fillTheFirstTwoForms(app);
        assertEquals(ApplyDataWorkActivity.class.getName(), goToIntelligent());
    }

    /** The smart-application link (openPageByType action 20) and the screen the tab opens for it. */
    private String goToIntelligent() {
        com.ralbemex.util.Utility.openPageByType(app.activity(), "", "20", "", "", "");
        app.settle();
        Intent next;
        String last = null;
        while ((next = app.nextStarted()) != null) {
            last = next.getComponent().getClassName();
        }
        return last;
    }
}
