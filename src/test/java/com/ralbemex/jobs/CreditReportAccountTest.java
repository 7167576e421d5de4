package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditInfoMainActivity;
import com.ralbemex.ui.CreditInfoEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5, its account part: opening a credit-centre account on the register tab of
 * CreditInfoMainActivity (FragmentCIRegisterFirst, FragmentCIRegisterSecond); a new account has no
 * history to be questioned on, so the identity check is an SMS code (FragmentCIAuthenticationCode).
 */
@RunWith(RobolectricTestRunner.class)
public class CreditReportAccountTest {
    private AppDriver app;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        user = SeedUser.signIn(app);
        app.launch(CreditInfoMainActivity.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String smsCode() {
        return app.server.getState().doc("config").getString("smsCode");
    }

    private void firstStep(String idCard) {
        app.tap("注册");
        app.type("name", "李四");
        app.type("id_num", idCard);
        app.type("register_authcode", app.server.getState().find("zxcaptcha", "uid", user.getString("uid")).getString("captcha"));
        app.click("下一步");
    }

    private void secondStep(String password, String confirm) {
        app.type("username", "lisi_zx");
        app.type("phone_num", "13911112222");
        app.click("request_authcode");
        app.type("register_second_authcode", smsCode());
        passwords(password, confirm);
    }

    private void passwords(String password, String confirm) {
        app.type("password", password);
        app.type("password_confirm", confirm);
        app.click("提交");
    }

    @Test
    public void registerCheckByTextAndViewTheNewReport() {
        firstStep("11010119850505123X");
        assertEquals("注册补充信息", app.text("注册补充信息"));
        secondStep("lisi2024", "lisi2024");
        JSONObject account = app.server.getState().find("zxaccounts", "loginname", "lisi_zx");
        assertEquals("11010119850505123X", account.getString("idcard"));
        assertEquals("lisi_zx", user.getString("zxAccount"));
        // the identity check: a code texted to the account's phone
        assertEquals("139****2222", ((CreditInfoEditView) app.view("phone_num")).getEditText().getText().toString());
        app.type("register_second_authcode", smsCode());
        app.click("提交");
        app.type("msg_authcode", user.getJSONObject("zxApplication").getString("reportCode"));
        app.click("查看报告");
        assertEquals("李四", app.text("name"));
        assertEquals("0条违约记录", app.text("bad_points"));
        // a section's details: nothing on record yet
        app.click("查看明细");
        app.follow();
        assertEquals("信用卡记录", app.text("header_title"));
        app.view("发生过逾期的信用卡账户明细");
        assertEquals("0", app.text("record_count"));
    }

    @Test
    public void aResendRefusedAfterReApplyingShowsTheServersWords() {
        firstStep("11010119850505123X");
        secondStep("lisi2024", "lisi2024");
        // the code step's resend, tapped without waiting out its 120 s countdown: a code is sent
        app.click("提交");
        assertEquals("请输入验证码", app.text("check_tip"));
        app.activity().findViewById(R.id.request_authcode).performClick();
        app.settle();
        assertFalse(app.shows("check_tip"));
        app.type("register_second_authcode", smsCode());
        app.click("提交");
        app.type("msg_authcode", user.getJSONObject("zxApplication").getString("reportCode"));
        app.click("查看报告");
        // re-applying although the report exists, and choosing to go on, reaches the code step again
        app.click("update");
        app.follow();
        app.clickInDialog("继续申请");
        assertEquals("139****2222", ((CreditInfoEditView) app.view("phone_num")).getEditText().getText().toString());
        // its resend lacks iskeep, so the centre refuses it
        app.activity().findViewById(R.id.request_authcode).performClick();
        app.settle();
        assertEquals("您的个人信用信息产品已存在", app.text("check_tip"));
    }

    @Test
    public void emptyFieldsTakenIdNumbersAndBadPasswordsAreRefused() {
        app.click("submit_btn");
        assertEquals("请输入用户名", app.text("check_tip"));
        // the seed account's ID number has an account already
        firstStep("110101199001011234");
        assertEquals("该身份证号已注册征信账号，请直接登录", app.text("check_tip"));
        assertTrue(app.shows("register_authcode"));

        firstStep("11010119850505123X");
        secondStep("lisi2024", "lisi2025");
        assertEquals("确认密码与密码不一致", app.text("check_tip"));
        passwords("12345678", "12345678");
        assertEquals("密码须为6-20位字母和数字的组合", app.text("check_tip"));
        assertNull(app.server.getState().find("zxaccounts", "loginname", "lisi_zx"));
    }
}
