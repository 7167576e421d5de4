/*
 * Tests the home page of channel 10001, which setUp selects before the driver is created. The
 * first test adds a loan to the server's home document and makes one catalogue card the most
 * applied-for before launch. It then checks the loan shown, where each entry leads and the extras
 * it passes. app.opens taps a label or view id and returns the intent started for the expected
 * class. The second test removes the home document's loan array, then checks the error toast and
 * that the hot card does nothing.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.AroundBanksActivity;
import com.ralbemex.credit.ApplycardActivity;
import com.ralbemex.credit.HotCardsActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.credit.ToolListActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the home of the "Youyu" channel (FragmentYouyuMain, tab main012 of APPMGR 10001). */
@RunWith(RobolectricTestRunner.class)
public class YouyuHomeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The channel is chosen before AppDriver is created, so the app starts as this channel.
        AppDriver.channel(10001);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void homeShowsTheServersLoansAndCardAndItsButtonsOpenTheirScreens() {
        JSONObject loan = new JSONObject();
        loan.put("loanName", "有鱼极速贷");
        loan.put("loanDesc", "最高20万");
        loan.put("monthlyFee", "月费率0.6%");
        loan.put("applyNum", "35");
        loan.put("loanUrl", "http://www.loan.example/yy/?id=7");
        // The loan is appended to the home document's loan array before launch, so the first load
        // includes it.
        app.server.getState().doc("home").getJSONArray("loan").add(loan);
        JSONObject favourite = app.server.getState().rows("cardproducts").get(2);
        // An applyCount of 999999 puts cardproducts row 2 above the other seeded cards, so it
        // becomes the hot card checked below.
        favourite.put("applyCount", 999999);
        app.launch(MainActivity.class);
        // The lookup checks that the added loan's apply count of 35 is shown.
        app.view("35人成功申请");
        // the channel's own loans carry the package and source; others open as they are
        String source = AppConfig.getInstance(app.activity()).getSource();
        // Loans from the server get "&bm=" plus the package and "&source=" plus the source
        // appended. The fixed cash-loan link below opens as it is.
        assertEquals("http://www.loan.example/yy/?id=7&bm=" + app.activity().getPackageName() + "&source=" + source,
                app.opens("有鱼极速贷", WebActivity.class).getStringExtra("WEBPAGE_URL"));
        assertEquals("http://www.cardapp.example/5/dk/cash.html", app.opens("现金借款", WebActivity.class).getStringExtra("WEBPAGE_URL"));

        assertEquals("TYPE_YY", app.opens("办信用卡", ApplycardActivity.class).getStringExtra("type_key"));
        assertEquals("1004", app.opens("查信用", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        assertTrue(app.opens("查公积金", WebActivity.class).getStringExtra("WEBPAGE_URL").contains("gjj.query.example"));
        assertTrue(app.opens("查社保", WebActivity.class).getStringExtra("WEBPAGE_URL").contains("shebao=true"));
        app.opens("附近银行", AroundBanksActivity.class);
        app.opens("更多工具", ToolListActivity.class);
        app.opens("youyumain_goto_creditcarhot", HotCardsActivity.class);
        // the hot card is the catalogue's most applied-for card
        Intent detail = app.opens("youyumain_hotcard", OpenCardDetailActivity.class);
        // The detail intent carries an OpenCardDetailData whose card id equals the favourite row's
        // cardId.
        assertEquals(favourite.getString("cardId"),
                ((OpenCardDetailData) detail.getSerializableExtra("OpenCardDetailData")).getIcardid());
    }

    @Test
    public void aFailedLoadIsReportedAndTheHotCardStaysInert() {
        // Without the loan array, the home load is reported as failed with a toast.
        app.server.getState().doc("home").remove("loan");
        app.launch(MainActivity.class);
        assertEquals("出了点问题", ShadowToast.getTextOfLatestToast());
        app.tap("youyumain_hotcard");
        // With nothing loaded, tapping the hot card starts no activity.
        assertNull(app.nextStarted());
    }
}
