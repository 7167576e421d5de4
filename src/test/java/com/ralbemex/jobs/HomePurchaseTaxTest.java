/*
 * Drives the home-purchase tax form through AppDriver. Each test starts on the tool screen that
 * setUp opens and fills the area and the total price with calculate. It then either reads the
 * result screen reached with follow, or checks the toast left when the form is refused. Prices are
 * typed in units of 10,000 yuan, so "200" is 2,000,000.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.TaxResultActivity;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home-purchase tax calculator (买房税费, tool 1008): FragmentTax, results on TaxResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomePurchaseTaxTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1008");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The area goes in before the total, and the click comes last. The form is checked on the
     * click, so a refused field shows up as a toast rather than as a started screen.
     */
    private void calculate(String area, String total) {
        app.type("housetax_mianji", area);
        app.type("housetax_zongjia", total);
        app.click("tax_calculate");
    }

    @Test
    public void secondHandFamilyHomeTaxes() {
        assertEquals("北京", app.text("header_right"));
        // 100 m², 2,000,000 yuan, held under 2 years, not the buyer's first home
        calculate("100", "200");
        app.follow();
        assertEquals(TaxResultActivity.class, app.activity().getClass());
        // 60000.00 is 3% and the personal tax of 20000.00 is 1% of 2,000,000. The VAT of 95238.10
        // is 2,000,000 / 1.05 × 5%.
        assertEquals("60000.00", app.text("housetax_qishui"));
        assertEquals("95238.10", app.text("zengZhiShui"));
        assertEquals("20000.00", app.text("geRenShui"));
        // The total is 5.00 above the three taxes checked here, so it also counts a charge that
        // none of these fields shows.
        assertEquals("175243.10", app.text("sum"));
        // 重新计算 takes the user back to the form
        app.tap("重新计算");
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void aLoneDecimalPointAsksForThePriceAgain() {
        calculate("100", ".");
        assertEquals("请输入买方购房总价", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the refusal comes before any navigation.
        assertNull(app.nextStarted());
    }

    @Test
    public void largeHomeHeldTwoYearsPaysVatOnTheGain() {
        app.click("tax_calculate");
        assertEquals("请输入房屋建筑面积", ShadowToast.getTextOfLatestToast());
        // Row 1 of the holding-period wheel is the one that, on a home over 144 m², asks for the
        // seller's original price.
        app.pickOnWheel("nianxian_select", 1);
        calculate("150", "300");
        // over 144 m² and held 2 years or more: the seller's price is asked for
        assertEquals(View.VISIBLE, app.view("yuanshi_content").getVisibility());
        assertEquals("请输入卖方购房原始价格", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());
        app.type("housetax_yuanshi_jiage", "195");
        app.click("tax_calculate");
        app.follow();
        // Worked: (3,000,000 − 1,950,000) / 1.05 × 5% = 50,000, so on this path the VAT is charged
        // on the gain over the seller's price.
        assertEquals("50000.00", app.text("zengZhiShui"));
    }

    @Test
    public void newHouseInOtherCityPaysFees() {
        // Entry 4 of the city list is 其他城市. Row 1 of the new-or-second-hand wheel then hides the
        // seller part of the form.
        app.pickInList("header_right", 4);
        assertEquals("其他城市", app.text("header_right"));
        app.pickOnWheel("neworsecondhand", 1);
        assertEquals(View.GONE, app.activity().findViewById(R.id.seller_content).getVisibility());
        calculate("100", "100");
        app.follow();
        // deed tax 2% (over 90 m², not first), upkeep fund 2%, 3 yuan/m² trade fee, 80 registration
        assertEquals("20000.00", app.text("housetax_qishui"));
        assertEquals("20000.00", app.text("fangwuwixiu"));
        assertEquals("300.00", app.text("jiaoyifei"));
        // 1,000,000 × 2% twice, plus 3 × 100 m² and the 80 fee: 20000 + 20000 + 300 + 80 = 40380.
        assertEquals("40380.00", app.text("sum"));
    }
}
