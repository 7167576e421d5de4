package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyDataBaseActivity;
import com.ralbemex.credit.ApplyDataWorkActivity;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.OcIntroActivity;
import com.ralbemex.credit.OcStartActivity;
import com.ralbemex.ui.widget.WheelView;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the smart card-application funnel (OcIntroActivity, then OcIntelligentFilterActivity's questionnaire). */
@RunWith(RobolectricTestRunner.class)
public class SmartCardFunnelTest {
    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String nextScreen() {
        return app.nextStarted().getComponent().getClassName();
    }

    /** Goes on through the questionnaire (the current screen) with the answers it offers, to the page with this title or, with null, to its end. */
    static void answerUntil(AppDriver app, String title) {
        while (!app.activity().isFinishing() && !app.text("header_title").equals(title)) {
            app.click("下一步");
        }
    }

    /** On the application's first form (the current screen), fills it and the next one in (the home in 北京-北京市-朝阳区 or the place given) and follows on to the work page. */
    static void fillTheFirstTwoForms(AppDriver app, String... home) {
        app.type("input_name", "张三");
        app.type("input_pinyin", "ZHANG SAN");
        app.type("input_phone", "13912345678");
        app.type("input_email", "zhangsan@qq.com");
        app.type("id_card", CardApplicationTest.ID_CARD);
        app.click("下一步");
        app.follow();
        pickPlace(app, "input_id_address", "北京", "北京市", "朝阳区");
        pickPlace(app, "input_house_address", home.length > 0 ? home : new String[] {"北京", "北京市", "朝阳区"});
        // the date wheels count the years from the phone's clock, which shows today (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        pickDate(app, "input_id_start", 115);
        pickDate(app, "input_id_end", 10);
        app.type("input_house_detail_address", "东城区王府井大街1号");
        app.click("下一步");
        app.follow();
    }

    /** Picks the place (province, city, district) behind a place row of the form, which shows it on coming back. */
    static void pickPlace(AppDriver app, String row, String... place) {
        ActivityController<? extends Activity> form = app.current;
        app.click(row);
        for (String area : place) {
            app.follow();
            app.tap(area);
        }
        app.current = form;
        form.pause().resume();
        app.settle();
    }

    /** Turns the year wheel of a date row's picker to this row and confirms. */
    private static void pickDate(AppDriver app, String row, int year) {
        app.click(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(year);
        dialog.findViewById(R.id.btn_confirm).performClick();
        app.settle();
    }

    @Test
    public void questionnaireKeepsTheAnswersAndHandsOverToTheForm() {
        // holding none of the banks offered, the user goes on, and comes back later through the intro
        app.launch(OcStartActivity.class);
        app.click("下一步");
        assertEquals(OcIntelligentFilterActivity.class.getName(), nextScreen());
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        assertEquals("true", config.getOpenCardValue("oc_step1_intro_page", ""));
        assertTrue(app.follow() instanceof OcIntelligentFilterActivity);
        assertEquals("学历", app.text("header_title"));
        app.click("硕士");
        app.click("下一步");
        assertEquals("婚姻状态", app.text("header_title"));
        // back goes to the page before, with its answer kept
        app.click("header_back");
        assertEquals("学历", app.text("header_title"));
        app.click("下一步");
        app.click("已婚");
        String[] titles = {"单位性质", "行业性质", "职务", "任职时间", "现住宅情况", "邮寄地址"};
        for (String title : titles) {
            app.click("下一步");
            assertEquals(title, app.text("header_title"));
        }
        app.click("单位地址");
        app.click("下一步");
        assertEquals(ApplyDataBaseActivity.class.getName(), nextScreen());
        assertTrue(app.activity().isFinishing());
        assertEquals("1", config.getOpenCardValue("oc_step1_degree", ""));
        assertEquals("2", config.getOpenCardValue("oc_step1_maritalStatus", ""));
        assertEquals("1", config.getOpenCardValue("oc_step1_postAddress", ""));
        assertEquals(1900, config.getOcLastPageId());
        // from now on the intro goes straight to the application form
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        assertEquals(ApplyDataBaseActivity.class.getName(), nextScreen());
    }

    @Test
    public void introRoutesByProgressAndAnUnfinishedFilterResumes() {
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        // the banks have not been chosen yet
        assertEquals(OcStartActivity.class.getName(), nextScreen());

        // holding none of them, the user goes on to the questionnaire and leaves it at 职务
        app.launch(OcStartActivity.class);
        app.click("下一步");
        app.follow();
        answerUntil(app, "职务");
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        app.follow();
        assertEquals("职务", app.text("header_title"));

        // answered to the end, the first two forms filled in
        answerUntil(app, null);
        app.follow();
        fillTheFirstTwoForms(app);
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        assertEquals(ApplyDataWorkActivity.class.getName(), nextScreen());
    }
}
