package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyDataBaseActivity;
import com.ralbemex.credit.ApplyDataFeedBackActivity;
import com.ralbemex.credit.AppStoreBankActivity;
import com.ralbemex.credit.IntroActivity;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.UnlineChooesBankActivity;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.database.ApplyRecordDao;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1: applying for a card inside the app, from the apply button of the single-bank app's card list through
 * ApplyDataBase, -Detail, -Work, -Contacts, -Supplement and -VerificationCommit to ApplyDataFeedBack
 * (and, refused where the bank visits applicants, to UnlineChooesBankActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CardApplicationTest {
    static final String ID_CARD = "110101199003071233";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Taps the apply button of the bank's first card (浦发梦卡 of bank 9, 招商YOUNG卡 of 21: applied for inside the app)
     * in the bank's own app, whose start (IntroActivity, the bank as the manifest's APPBANKID) opens its card home,
     * and opens the page it leads to: the first time, the questionnaire is answered on to the application form.
     */
    static void applyForTheCard(AppDriver app, String bankId) {
        AppDriver.singleBank(Integer.parseInt(bankId));
        app.launch(IntroActivity.class);
        if (app.shows("intro_begin")) {
            app.click("intro_begin");
        }
        assertEquals(AppStoreBankActivity.class, app.follow().getClass());
        app.click("apply_card_btn");
        if (app.follow() instanceof OcIntelligentFilterActivity) {
            SmartCardFunnelTest.answerUntil(app, null);
            app.follow();
        }
    }

    private void applyForTheCard() {
        applyForTheCard(app, "9");
    }

    /** Picks an option of a choice row of the supplement page. */
    private static void choose(AppDriver app, View rows, String tag, int option) {
        rows.findViewWithTag(tag).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list)).performItemClick(null, option, option);
        app.settle();
    }

    static void submit(AppDriver app, String code) {
        app.click("get_code");
        app.type("input_code", code);
        app.click("提交申请");
    }

    private void submit(String code) {
        submit(app, code);
    }

    /** Fills in the forms of an application for the bank's first card, the company's area picked on the work page, up to the code page. */
    static void fillTheForms(AppDriver app, String bankId, String... companyArea) {
        applyForTheCard(app, bankId);
        assertEquals(ApplyDataBaseActivity.class, app.activity().getClass());
        SmartCardFunnelTest.fillTheFirstTwoForms(app);
        fillTheWorkPage(app, companyArea);
        app.type("input_name", "李四");
        app.pickInList("input_relation", 1);
        app.type("input_tel", "13800001111");
        app.type("input_emergency_name", "王五");
        app.type("input_emergency_tel", "13800002222");
        app.click("下一步");
        app.follow();
        // the bank's own questions (the monthly repayment, as the questionnaire's home has a loan)
        View extra = app.view("content");
        ((EditText) extra.findViewWithTag("cmonthlypayment")).setText("3000");
        ((EditText) extra.findViewWithTag("emergencyContactName")).setText("张小三");
        app.type("quhao", "010");
        app.type("tel", "65432100");
        choose(app, extra, "opencardType", 0);
        choose(app, extra, "idExpirationTime", 1);
        app.click("下一步");
        app.follow();
    }

    /** On the work page, picks the company's area and fills the page in, and follows on to the contacts page. */
    static void fillTheWorkPage(AppDriver app, String... companyArea) {
        SmartCardFunnelTest.pickPlace(app, "input_company_address", companyArea);
        app.type("input_company_name", "北京星辰科技有限公司");
        app.type("input_company_detail_address", "中关村大街27号");
        app.type("input_tel", "62345678");
        app.type("input_salary", "18");
        app.type("input_department", "研发部");
        app.click("下一步");
        app.follow();
    }

    @Test
    public void applicationGoesThroughTheFormsAndReachesTheBank() {
        fillTheForms(app, "9", "上海", "上海市", "浦东新区");
        app.view("《浦发银行信用卡领用合约》");
        submit(app.server.getState().doc("config").getString("smsCode"));

        Intent result = app.nextStarted();
        assertEquals(ApplyDataFeedBackActivity.class.getName(), result.getComponent().getClassName());
        app.launch(result);
        app.view("申请成功");
        app.view("银行将在3个工作日内审核，结果以短信通知");
        JSONObject order = app.server.getState().find("applications", "idCard", ID_CARD);
        assertEquals("张三", order.getString("name"));
        assertEquals("9001", order.getString("cardId"));
        assertEquals("13912345678", order.getString("phone"));
        assertEquals(SeedUser.PHONE, order.getString("uid"));
        List<ApplyCardRecordData> records = ApplyRecordDao.getInstance(app.activity()).queryRecords("");
        assertEquals(1, records.size());
        assertEquals(order.getString("orderId"), records.get(0).getApplyId());
        assertEquals("浦发梦卡", records.get(0).getCardTitle());
        // applying again is refused, and as the bank visits applicants in the company's city, it offers that instead
        applyForTheCard();
        app.follow();
        submit(app.server.getState().doc("config").getString("smsCode"));
        result = app.nextStarted();
        assertEquals("underline", result.getStringExtra("info"));
        app.launch(result);
        app.view("失败反馈");
        app.view("您已申请过该卡片，请勿重复申请");
        app.click("登门办卡");
        assertEquals(UnlineChooesBankActivity.class, app.follow().getClass());
        app.view("浦发银行");
    }

    @Test
    public void firstPageRefusesBadNamesPhonesAndIdNumbers() {
        applyForTheCard();
        app.type("input_pinyin", "ZHANG");
        app.type("input_email", "zhangsan@qq.com");
        app.type("input_phone", "13912345678");
        app.type("id_card", ID_CARD);
        app.type("input_name", "张");
        app.click("下一步");
        assertEquals("姓名不能少于两个字", ShadowToast.getTextOfLatestToast());
        app.type("input_name", "张3");
        app.click("下一步");
        assertEquals("不可以有特殊字符或数字", ShadowToast.getTextOfLatestToast());
        app.type("input_name", "张三");
        app.type("input_phone", "2391234567");
        app.click("下一步");
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        app.type("input_phone", "13912345678");
        // a wrong check digit
        app.type("id_card", "110101199003071234");
        app.click("下一步");
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.nextStarted());
    }

    @Test
    public void wrongCodeIsRefusedAndASecondApplicationForTheCardFails() {
        fillTheForms(app, "9", "北京", "北京市", "海淀区");
        submit("000000");
        assertTrue(app.dialogShows("短信验证码错误，请重新输入"));
        assertEquals(null, app.nextStarted());
        assertTrue(app.server.getState().rows("applications").isEmpty());

        // the same person applied for this card before
        JSONObject earlier = new JSONObject();
        earlier.put("orderId", "A900");
        earlier.put("idCard", ID_CARD);
        earlier.put("cardId", "9001");
        app.server.getState().insert("applications", earlier);
        submit(app.server.getState().doc("config").getString("smsCode"));
        Intent result = app.nextStarted();
        assertEquals(ApplyDataFeedBackActivity.resultFail, result.getStringExtra("info"));
        app.launch(result);
        app.view("失败反馈");
        app.view("您已申请过该卡片，请勿重复申请");
        assertEquals(1, app.server.getState().rows("applications").size());
    }
}
