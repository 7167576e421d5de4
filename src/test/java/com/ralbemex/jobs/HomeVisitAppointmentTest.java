package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.UnlineBankResultActivity;
import com.ralbemex.credit.UnlineChooesBankActivity;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.database.ApplyRecordDao;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Offline card appointment: UnlineChooesBankActivity, UnlineChooseAddressActivity (+BusinessCircleActivity), UnlineBankResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeVisitAppointmentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // an application's forms filled in: cards sent to the company (the questionnaire's answer), in Beijing Chaoyang, home in Shanghai Pudong
        CardApplicationTest.applyForTheCard(app, "9");
        SmartCardFunnelTest.fillTheFirstTwoForms(app, "上海", "上海市", "浦东新区");
        CardApplicationTest.fillTheWorkPage(app, "北京", "北京市", "朝阳区");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** From the bank list to the address screen with the given banks chosen. */
    private void chooseBanks(String... banks) {
        app.launch(UnlineChooesBankActivity.class);
        for (String bank : banks) {
            app.tap(bank);
        }
        app.click("下一步");
        app.follow();
    }

    /** Picks a business circle on BusinessCircleActivity and returns to the address screen; returns the picker. */
    private Activity pickCircle(String side, String circle) {
        ActivityController<? extends Activity> address = app.current;
        app.click(side);
        Activity picker = app.follow();
        app.tap(circle);
        app.current = address;
        app.settle();
        return picker;
    }

    @Test
    public void appointmentWithTheCompanyCircleIsSavedOnServerAndLocally() {
        chooseBanks("广发银行", "招商银行");
        assertEquals("北京-北京市-朝阳区", app.text("company_shenshiqu"));
        app.click("提交预约");
        assertEquals("请选择商圈", ShadowToast.getTextOfLatestToast());
        Activity picker = pickCircle("company_shangquan", "国贸CBD");
        // the work address's circles, the pick goes back on EventBus and the picker closes
        assertEquals("国贸CBD", ((TextView) AppDriver.find(picker.getWindow().getDecorView(), "item_name", true)).getText().toString());
        assertTrue(picker.isFinishing());
        assertEquals("国贸CBD", app.text("company_shangquan"));
        app.click("提交预约");
        app.follow();
        assertEquals("预约成功!", app.text("tv_info"));

        JSONObject saved = app.server.getState().rows("o2oapplications").get(0);
        assertEquals("1,21", saved.getString("bankIds"));
        assertEquals("501", saved.getString("bizId"));
        assertEquals("张三", saved.getJSONObject("form").getString("name"));
        List<ApplyCardRecordData> records = ApplyRecordDao.getInstance(RuntimeEnvironment.getApplication()).queryRecords("2");
        assertEquals("预约办卡", records.get(0).getCardTitle());
    }

    @Test
    public void bankThatDoesNotVisitTheHomeCityIsRefused() {
        chooseBanks("广发银行");
        app.click("house_content");
        pickCircle("house_shangquan", "陆家嘴");
        app.click("提交预约");
        // the refusal (code "0") opens the failure page with the server's reason
        Intent fail = app.nextStarted();
        assertEquals(UnlineBankResultActivity.class.getName(), fail.getComponent().getClassName());
        assertTrue(fail.getStringExtra("desc").length() > 0);
        assertEquals(0, app.server.getState().rows("o2oapplications").size());
    }
}
