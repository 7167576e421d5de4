/*
 * Opens the settings of a seeded bank-21 card from the bill tab and checks editing and deleting
 * it. setUp signs in, seeds the card without a cash limit and taps through MainActivity's bill tab
 * to the card's bill page, which it keeps in detail. It then checks and launches the intent
 * started from that page's bill-day row. Edits go to the server's card record, which the tests
 * read back through card.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CardDetailActivity;
import com.ralbemex.credit.CardDetailBillInfoActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.data.CardData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9 (its card-settings half; the bill detail itself is BillDetailTest's): a card's settings
 * (CardDetailBillInfoActivity), opened from the card's bill page: fill in a missing value, delete the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CardSettingsTest {
    private AppDriver app;
    private JSONObject card;
    /**
     * Kept so the delete test can check that the bill page under the settings closes too.
     */
    private Activity detail;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        card = BillsTabTest.seedCard(app, "21", "5674");
        // a mailbox statement gave no cash limit
        card.remove("cash");
        app.launch(MainActivity.class);
        app.tap("账单");
        app.tap("招商银行");
        detail = app.follow();
        app.click("ll_bill_day");
        Intent settings = app.nextStarted();
        assertEquals(CardDetailBillInfoActivity.class.getName(), settings.getComponent().getClassName());
        app.launch(settings);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Taps a row, types into the input dialog that the tap opens, and confirms with 确定.
     */
    private void fillIn(String row, String value) {
        app.tap(row);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_input)).setText(value);
        app.clickInDialog("确定");
    }

    @Test
    public void missingCashLimitIsFilledInOnTheServer() {
        assertEquals("卡信息设置", app.text("header_title"));
        assertEquals("张三", app.text("tv_value_info"));
        fillIn("取现额度", "3000");
        app.view("3000");
        app.click("保存");
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3000", card.getString("cash"));
        // Result code 102 and the cardInfo extra hand the edited card back to the screen that
        // opened the settings.
        assertEquals(102, Shadows.shadowOf(app.activity()).getResultCode());
        CardData edited = Shadows.shadowOf(app.activity()).getResultIntent().getParcelableExtra("cardInfo");
        assertEquals("3000", edited.getCash());
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void badCashLimitIsRefusedAndTheCardStaysAsItWas() {
        // 3千 is not a plain amount, so the save is refused and the server record keeps no cash
        // value.
        fillIn("取现额度", "3千");
        app.click("保存");
        assertEquals("取现额度应为金额", ShadowToast.getTextOfLatestToast());
        assertNull(card.get("cash"));
        // The screen stays open after the refusal so the value can be corrected.
        assertTrue(!app.activity().isFinishing());
    }

    @Test
    public void deletingTheCardRemovesItAndClosesItsScreens() {
        app.click("删除此卡");
        app.clickInDialog("删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.getState().findAll("cards", "uid", SeedUser.PHONE).isEmpty());
        assertTrue(app.activity().isFinishing());
        // Deleting closes both the settings and the card's bill page.
        assertTrue(detail.isFinishing());
    }
}
