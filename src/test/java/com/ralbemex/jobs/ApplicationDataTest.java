/*
 * Checks the page that shows the stored application data. Before each test,
 * CardApplicationTest.fillTheForms fills the questionnaire and the application forms, so AppConfig
 * holds a full set, and each test then launches ApplyCardInformationActivity on it. The value
 * helper reads a field's value next to its label. To edit, a test clicks a shown value, launches
 * the edit Intent that this starts, types and saves. It then reads the list activity it still
 * holds to check the refreshed value. Clearing runs through a confirm dialog, which clickInDialog
 * answers.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyCardInformationActivity;
import com.ralbemex.credit.ApplyDataBaseActivity;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 2: reviewing and editing the stored application data (ApplyCardInformationActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ApplicationDataTest {
    private AppDriver app;
    /**
     * The AppConfig instance is read directly to check what was saved or cleared.
     */
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // what the questionnaire and the application forms saved, up to the code page
        CardApplicationTest.fillTheForms(app, "9", "北京", "北京市", "海淀区");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The value shown next to a field's name in a section. */
    private static String value(Activity info, int section, String name) {
        ArrayList<View> found = new ArrayList<>();
        info.findViewById(section).findViewsWithText(found, name + ":", View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) ((View) found.get(0).getParent()).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void storedDataIsShownMaskedWithItsCompletenessAndCanBeEdited() {
        Activity info = app.launch(ApplyCardInformationActivity.class);
        // 29 of the 30 counted fields: all but the banks held, which applying from a card list does not ask (the bank's questions are not counted)
        assertEquals("完整度(96%)", app.text("header_right"));
        assertEquals("张三", value(info, R.id.base_info, "姓名"));
        // The 18-character ID keeps its first two and last two characters and masks 14; the
        // 11-digit phone number keeps three at each end and masks five.
        assertEquals("11**************33", value(info, R.id.base_info, "身份证号码"));
        assertEquals("139*****678", value(info, R.id.base_info, "手机号码"));
        assertEquals("研发部", value(info, R.id.work_info, "所在部门"));
        // the bank's question, named from the field list the server sent
        assertEquals("张小三", value(info, R.id.replenish_info, "家属姓名"));

        ArrayList<View> found = new ArrayList<>();
        info.findViewById(R.id.base_info).findViewsWithText(found, "张三", View.FIND_VIEWS_WITH_TEXT);
        // Clicking the shown name starts the base-data editor with modify set to true.
        found.get(0).performClick();
        app.settle();
        Intent edit = app.nextStarted();
        assertEquals(ApplyDataBaseActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("modify", false));
        // The driver moves to the editor, while info still refers to the list activity.
        app.launch(edit);
        app.type("input_name", "张三丰");
        app.type("input_pinyin", "ZHANG SAN FENG");
        app.click("保存");
        // Saving finishes the editor and writes to the config.
        assertTrue(app.activity().isFinishing());
        assertEquals("张三丰", config.getOcStep2Name());
        // The list shows the new name without being launched again.
        assertEquals("张三丰", value(info, R.id.base_info, "姓名"));
    }

    @Test
    public void clearingForgetsEverythingOnlyAfterConfirming() {
        Activity info = app.launch(ApplyCardInformationActivity.class);
        app.click("清空资料");
        // Cancelling leaves the data as it was.
        app.clickInDialog("取消");
        assertEquals("张三", value(info, R.id.base_info, "姓名"));
        app.click("清空资料");
        app.clickInDialog("确定");
        assertEquals("", value(info, R.id.base_info, "姓名"));
        // Clearing also removes the bank-question fields stored in the config.
        assertEquals("", config.getOpenCardValue("supplement_emergencyContactName", ""));
        // getCompletePercent is static and computes the percentage from the activity passed in.
        assertEquals(0, ApplyCardInformationActivity.getCompletePercent(info));
    }

    @Test
    public void backFromTheFormOffersToSaveWhatWasTyped() {
        Activity info = app.launch(ApplyCardInformationActivity.class);
        ArrayList<View> found = new ArrayList<>();
        info.findViewById(R.id.base_info).findViewsWithText(found, "张三", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        app.settle();
        app.launch(app.nextStarted());
        app.type("input_name", "张三丰");
        // Leaving the editor with typed but unsaved input raises a dialog that offers 保存.
        app.click("header_back");
        app.clickInDialog("保存");
        assertEquals("张三丰", config.getOcStep2Name());
        assertEquals("张三丰", value(info, R.id.base_info, "姓名"));
    }

    @Test
    public void clearingResetsTheShownCompleteness() {
        app.launch(ApplyCardInformationActivity.class);
        app.click("清空资料");
        app.clickInDialog("确定");
        // The header's completeness is recomputed after clearing, not kept at its old value.
        assertEquals("完整度(0%)", app.text("header_right"));
    }
}
