/*
 * Checks the card catalogue: OpenCardListActivity filtered by a bank id or by a theme, and
 * OtherCardActivity, which lists cards apart from excluded banks. Card names are compared as one
 * comma-joined string from the shared cards helper, so order matters as much as membership.
 */
package com.ralbemex.jobs;

import static com.ralbemex.jobs.SmartCardRecommendationTest.cards;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FavorableInfoListActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.OtherCardActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card catalogue: OpenCardListActivity by bank or theme, and the "other cards" variant OtherCardActivity. */
@RunWith(RobolectricTestRunner.class)
public class CardCatalogueTest {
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
    public void oneBanksCardsWithItsOffer() {
        app.launch(OpenCardListActivity.class, "bankId", "21");
        app.settle();
        assertEquals("招商银行信用卡", app.text("select_bank_btn"));
        assertEquals("招商YOUNG卡（青年版）,招商经典白金卡", cards((ListView) app.view("opencard_list")));
        // the bank's current offer heads the list and leads to that bank's offers
        app.click("article_img");
        // nextStarted hands back the intent of the offer screen without opening it, so its target
        // class and bank id can be checked.
        Intent next = app.nextStarted();
        assertEquals(FavorableInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("bankId"));
    }

    @Test
    public void themeListHasNoBankFilterNorOffer() {
        app.launch(OpenCardListActivity.class, "themeId", "8", "themeName", "女人卡");
        assertEquals("女人卡", app.text("select_bank_btn"));
        assertEquals("广发真情卡,民生女人花卡", cards((ListView) app.view("opencard_list")));
        // A theme list has no bank, so the whole offer header is hidden rather than left empty.
        assertEquals(View.GONE, app.activity().findViewById(R.id.article_header).getVisibility());
    }

    @Test
    public void otherCardsLeaveOutTheStoredAndTheFailedBanks() {
        // Stores bank 3 as the excluded bank before launch. Together with bank 21 passed in the
        // intent, the list must leave out cards from both sources.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setOpenCardValue("oc_step1_exibankid", "3");
        app.launch(OtherCardActivity.class, "exbankid_key", "21");
        app.settle();
        assertEquals("推荐卡", app.text("select_bank_btn"));
        // 14 cards less the three of banks 3 and 21, ten a page
        assertEquals("中信淘宝卡,平安车主卡,交通银行沃尔玛卡,兴业悠白金卡,广发真情卡,浦发梦卡,建行龙卡全球支付卡,"
                + "广发车主卡,民生女人花卡,中行长城环球通卡", cards((ListView) app.view("opencard_list")));
    }
}
