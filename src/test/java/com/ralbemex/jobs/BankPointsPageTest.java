package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.CardDetailJiFenActivity;
import com.ralbemex.credit.FontaListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One bank's points goods (CardDetailJiFenActivity hosting FragmentFonta), from the points mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankPointsPageTest {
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
    public void bankGoodsAndMoreLink() {
        app.launch(CardDetailJiFenActivity.class, "bankId", "3");
        assertEquals("光大银行", app.text("header_title"));
        ListView list = (ListView) app.view("fragment_fonta_list");
        // the bank's three goods, then the footer
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        app.view("航空里程5000公里");
        app.view("13000积分+79元");
        View more = app.view("查看更多积分商品 >");
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        Intent next = app.nextStarted();
        assertEquals(FontaListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("bankId"));
    }

    @Test
    public void bankWithoutGoodsSaysSo() {
        app.launch(CardDetailJiFenActivity.class, "bankId", "1");
        assertEquals("广发银行", app.text("header_title"));
        assertEquals("暂无积分优惠商品", app.text("fragment_fonta_loadhint"));
    }
}
