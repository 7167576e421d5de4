package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ApplyDataBaseActivity;
import com.ralbemex.credit.ApplyDataWorkActivity;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.OcIntroActivity;
import com.ralbemex.credit.OcStartActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void questionnaireKeepsTheAnswersAndHandsOverToTheForm() {
        config.setOpenCardValue("oc_step1_exibankFinished", "true");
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

        config.setOpenCardValue("oc_step1_exibankFinished", "true");
        config.setOcLastPageId(1060);
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        app.follow();
        assertEquals("职务", app.text("header_title"));

        config.setOcLastPageId(1900);
        config.setOcStep2PageNumber(2002);
        app.launch(OcIntroActivity.class);
        app.click("立即开始");
        assertEquals(ApplyDataWorkActivity.class.getName(), nextScreen());
    }
}
