/*
 * Drives the points-mall screens with an AppDriver and its fake server, one new driver per test.
 * The list screen is filtered first by bank and then by category through popups. Tapping a good
 * only records the started intent, which the test then launches itself, so each screen is checked
 * on its own. The bank page launched with a bankId passes that id on to the mall, and missing
 * goods or an unknown good show their empty-state texts. goodsShown() is the shared count of real
 * goods rows.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.CardDetailJiFenActivity;
import com.ralbemex.credit.ExchangeEntranceActivity;
import com.ralbemex.credit.FontaDetailActivity;
import com.ralbemex.credit.FontaListActivity;
import com.ralbemex.data.FontaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the points mall: goods by bank and category, the item detail and its exchange link, a bank's own goods page. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {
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
     * A ListView with headers or footers wraps its adapter so that getCount includes those views;
     * subtracting both leaves only the goods. For example, 12 entries with 1 header and 1 footer
     * give 10.
     */
    private int goodsShown() {
        ListView list = (ListView) app.view("fonta_list");
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void pointsMallFiltersGoodsAndOpensTheExchangeLink() {
        app.launch(FontaListActivity.class);
        assertEquals(10, goodsShown()); // first page of 12

        app.click("classification_btn");
        // A category can't be picked before a bank; the screen answers with a toast and doesn't
        // filter.
        assertEquals("请先选择银行", ShadowToast.getTextOfLatestToast());

        app.click("select_bank_btn");
        app.tapIn(app.popup(), "光大银行");
        assertEquals("光大银行积分商城", app.text("select_bank_btn"));
        // Picking the bank relabels the button with the bank's name plus 积分商城 and narrows the list
        // to that bank's 3 goods; the category then narrows it to 2.
        assertEquals(3, goodsShown());
        app.click("classification_btn");
        app.tapIn(app.popup(), "航空里程");
        assertEquals(2, goodsShown());

        app.tap("航空里程5000公里");
        // The tap only records the intent, so its fontaId extra is checked and the detail screen
        // is launched by hand.
        Intent detail = app.nextStarted();
        assertEquals("5008", detail.getStringExtra("fontaId"));
        app.launch(detail);
        assertEquals("航空里程5000公里", app.text("header_title"));
        assertEquals("48000积分", app.text("fonta_list_content2"));
        assertEquals(2, ((ListView) app.view("fonta_detail_exchange_list")).getAdapter().getCount());
        app.click("exchange_now_btn");
        Intent exchange = app.nextStarted();
        assertEquals(ExchangeEntranceActivity.class.getName(), exchange.getComponent().getClassName());
        // The exchange screen receives the good's link as the exchangeUrl extra.
        assertEquals("https://jf.bank3.example/goods/5008", exchange.getStringExtra("exchangeUrl"));
    }

    @Test
    public void bankPointsPageListsThatBanksGoodsAndLeadsToTheMall() {
        app.launch(CardDetailJiFenActivity.class, "bankId", "13");
        assertEquals("建设银行", app.text("header_title"));
        ListView list = (ListView) app.view("fragment_fonta_list");
        // the bank's three goods, then the footer
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The list has no header, so adapter position 0 is the first good.
        assertEquals("智能手环", ((FontaData) list.getAdapter().getItem(0)).getTitle());
        app.view("话费充值100元");
        app.view("15000积分+99元");
        app.tap("查看更多积分商品 >");
        Intent mall = app.nextStarted();
        assertEquals(FontaListActivity.class.getName(), mall.getComponent().getClassName());
        // The bank id is passed on so that the mall opens with this bank already selected, as the
        // select_bank_btn text shows.
        assertEquals("13", mall.getStringExtra("bankId"));
        app.launch(mall);
        assertEquals("建设银行积分商城", app.text("select_bank_btn"));
        assertEquals(3, goodsShown());
    }

    @Test
    public void bankWithoutGoodsSaysSo() {
        // Bank "1" has no goods in the fake server, so the page shows its empty hint instead of
        // rows.
        app.launch(CardDetailJiFenActivity.class, "bankId", "1");
        assertEquals("广发银行", app.text("header_title"));
        assertEquals("暂无积分优惠商品", app.text("fragment_fonta_loadhint"));
    }

    @Test
    public void goodsNoLongerOfferedShowNoData() {
        // Id 9999 matches no good on the server, so the detail screen shows its no-data hint.
        app.launch(FontaDetailActivity.class, "fontaId", "9999");
        assertEquals("没有查到数据", app.text("nodata_hint"));
    }
}
