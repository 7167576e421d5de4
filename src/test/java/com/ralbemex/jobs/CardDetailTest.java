/*
 * Opens card detail pages from a bank's catalogue list and checks what they show and where their
 * buttons lead. openCard launches the list for a bank, taps a card by name and follows to the
 * detail screen. Buttons are checked through the intent they start, and that intent is then
 * launched when the next screen matters. Server effects such as counted apply taps and stored
 * collects are read through app.server.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ApplyCardRecordListActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Card detail and apply: OpenCardDetailActivity opened from the card catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CardDetailTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void openCard(String bankId, String name) {
        app.launch(OpenCardListActivity.class, "bankId", bankId);
        app.settle();
        app.tap(name);
        app.follow();
    }

    @Test
    public void detailAndOfficialApplyPage() {
        openCard("21", "招商YOUNG卡（青年版）");
        assertEquals("招商YOUNG卡（青年版）", app.text("header_title"));
        assertEquals("1820", app.text("card_detail_apply_num"));
        // five info rows, four shown until "more"; four services, three shown
        assertEquals(4, ((ListView) app.view("card_detail_info_inner_list")).getAdapter().getCount());
        app.click("cardinfo_more_line");
        assertEquals(5, ((ListView) app.view("card_detail_info_inner_list")).getAdapter().getCount());
        assertEquals(3, ((ListView) app.view("card_detail_server_list")).getAdapter().getCount());
        app.view("取现免费");
        assertEquals("立即办卡", app.text("apply_btn_txt"));
        app.click("card_detail_apply_btn");
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Official apply cards send the bank's own URL and the IS_APPLYCARD_GUANGFANG flag to
        // WebActivity, unlike the home-visit flag checked below.
        assertEquals("https://cc.bank21.example/apply/4473", web.getStringExtra("WEBPAGE_URL"));
        assertEquals("IS_APPLYCARD_GUANGFANG", web.getStringExtra("IS_APPLYCARD"));
        // the tap was counted on the server: the next view of the card shows one more applicant
        app.settle();
        // Reopening through the list reloads the detail, so the count 1820 comes back as 1821.
        app.launch(OpenCardListActivity.class, "bankId", "21");
        app.settle();
        app.tap("招商YOUNG卡（青年版）");
        app.follow();
        assertEquals("1821", app.text("card_detail_apply_num"));
    }

    @Test
    public void homeVisitCardSendsTheLocationAsExtendInfoAndTheAppointmentIsRecorded() {
        openCard("1", "广发真情卡");
        assertEquals("预约上门办卡", app.text("apply_btn_txt"));
        app.click("card_detail_apply_btn");
        Intent web = app.nextStarted();
        assertEquals("IS_APPLYCARD_O2O", web.getStringExtra("IS_APPLYCARD"));
        // The extendInfo ends with the bank and card ids, and the URL carries it percent-encoded,
        // with %26 for & and %3D for =.
        assertTrue(web.getStringExtra("WEBPAGE_EXTENDINFO").endsWith("&BANKID=1&CARDID=1101"));
        assertTrue(web.getStringExtra("WEBPAGE_URL").startsWith("http://www.cardapp.example/o2o/apply/1101?extendInfo=%26GDCODE%3D"));
        // leaving the page as booked keeps the appointment among the card applications
        app.launch(web);
        app.click("header_back");
        app.clickInDialog("已预约上门办卡");
        app.launch(ApplyCardRecordListActivity.class);
        assertEquals("预约办卡", app.text("card_title"));
    }

    @Test
    public void theBackKeyOnTheHomeVisitPageWaitsForTheSurveyAnswer() {
        openCard("1", "广发真情卡");
        app.click("card_detail_apply_btn");
        Activity web = app.follow();
        // the phone's back key asks the leave survey and keeps the page open until it is answered
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.settle();
        // The page stays open while the survey dialog waits for an answer, and it finishes only
        // once an answer is picked.
        assertFalse(web.isFinishing());
        assertTrue(app.dialogShows("表走!你真的狠心离开吗~"));
        app.clickInDialog("已预约上门办卡");
        assertTrue(web.isFinishing());
        app.launch(ApplyCardRecordListActivity.class);
        assertEquals("预约办卡", app.text("card_title"));
    }

    @Test
    public void collectNeedsLoginAndTogglesOnTheServer() {
        openCard("3", "光大龙腾卡");
        app.click("collect_btn");
        // Without a signed-in user, the collect button opens LoginActivity instead of calling the
        // server.
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        SeedUser.signIn(app);
        app.click("collect_btn");
        app.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6200", app.server.getState().rows("collects").get(0).getString("storeId"));
        // opened again, the card comes back collected, and a tap removes it
        app.launch(app.activity().getIntent().setClass(RuntimeEnvironment.getApplication(), OpenCardDetailActivity.class));
        app.click("collect_btn");
        app.settle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.getState().rows("collects").isEmpty());
    }
}
