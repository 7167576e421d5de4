/*
 * Robolectric tests that walk the credit-centre password recovery screen by screen: identity form,
 * new password with SMS code, identity questions, and the confirmation page. Each screen's submit
 * only yields the next intent through nextStarted, and the test must launch that intent itself to
 * continue. Image and SMS codes are read from the server's state rather than typed from the
 * screen. The seed account's stored password is checked at the end: it changes only after the
 * whole flow succeeds, and it stays as it was after each refusal.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.CreditInfoAuthenticationActivity;
import com.ralbemex.credit.CreditInfoDealAfterApplyActivity;
import com.ralbemex.credit.CreditInfoForgetPwdActivity;
import com.ralbemex.credit.CreditInfoResetPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 5, its own part: recovering the credit-centre password (CreditInfoForgetPwdActivity →
 * CreditInfoResetPwdActivity → CreditInfoAuthenticationActivity with requestCode 300 →
 * CreditInfoDealAfterApplyActivity). The report flow itself is CreditReportTest's (part 1, row 11).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CreditReportPasswordTest {
    private AppDriver app;
    /**
     * This is fetched once in setUp, before anything can change, and read again at the end of each
     * test to see which password the account holds.
     */
    private JSONObject account;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        account = app.server.getState().find("zxaccounts", "loginname", "zhangsan_zx");
        app.launch(CreditInfoForgetPwdActivity.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The image code the form shows (read off the picture). */
    private String imageCode() {
        // The captcha row is looked up by the seed user's phone as its uid.
        return app.server.getState().find("zxcaptcha", "uid", SeedUser.PHONE).getString("captcha");
    }

    private void identify(String idCard) {
        app.type("username", "zhangsan_zx");
        app.type("name", "张三");
        app.type("id_num", idCard);
        // The same helper submits both the right and the wrong ID numbers, so every call also
        // fills the image code.
        app.type("reset_authcode", imageCode());
        app.click("提交");
    }

    @Test
    public void passwordIsResetAfterTheSmsCodeAndTheIdentityQuestions() {
        identify("110101199001011234");
        Intent reset = app.nextStarted();
        assertEquals(CreditInfoResetPwdActivity.class.getName(), reset.getComponent().getClassName());
        // The phone number reaches the reset screen already masked, with only its first three and
        // last four digits shown.
        assertEquals("138****8000", reset.getStringExtra("phoneNum"));
        app.launch(reset);
        app.type("password", "newpass99");
        app.type("password_confirm", "newpass99");
        app.click("request_authcode");
        app.type("register_second_authcode", app.server.getState().doc("config").getString("smsCode"));
        app.click("提交");
        Intent questions = app.nextStarted();
        assertEquals(CreditInfoAuthenticationActivity.class.getName(), questions.getComponent().getClassName());
        // The question screen receives requestCode 300 as an extra, which ties it to this reset
        // rather than to the report flow.
        assertEquals(300, questions.getIntExtra("requestCode", 0));
        app.launch(questions);
        app.click("招商银行");
        app.click("北京");
        app.click("5000-8000元");
        app.click("submit_btn");
        Intent done = app.nextStarted();
        assertEquals(CreditInfoDealAfterApplyActivity.class.getName(), done.getComponent().getClassName());
        app.launch(done);
        app.view("密码重置申请已提交");
        assertEquals("newpass99", account.getString("password"));
    }

    @Test
    public void badIdNumberPasswordsThatDifferAndAWrongSmsCodeAreRefused() {
        app.type("username", "zhangsan_zx");
        app.type("name", "张三");
        // A 16-digit number is refused on the device before any image code is typed, so no screen
        // is started.
        app.type("id_num", "1101011990010112");
        app.click("提交");
        assertEquals("请填写正确的身份证号", app.text("check_tip"));
        assertEquals(null, app.nextStarted());
        // another person's ID number: the centre refuses it in its words, and the form stays
        identify("110101199202025678");
        assertEquals("登录名、姓名或身份证号不正确", app.text("check_tip"));
        assertEquals(null, app.nextStarted());

        identify("110101199001011234");
        app.launch(app.nextStarted());
        app.type("password", "newpass99");
        app.type("password_confirm", "newpass98");
        // The wrong SMS code is typed early, but the password checks run first, so the mismatch
        // tip wins.
        app.type("register_second_authcode", "000000");
        app.click("提交");
        assertEquals("确认密码与密码不一致", app.text("check_tip"));
        // Only the password changes, so it still differs from the confirmation "newpass98". Yet
        // the tip is the format one, which shows that the format is checked before the match.
        app.type("password", "123456");
        app.click("提交");
        assertEquals("密码格式不正确", app.text("check_tip"));
        // the centre refuses the code: the page stays, with a tip
        app.type("password", "newpass98");
        app.click("request_authcode");
        app.click("提交");
        assertEquals("短信验证码错误", app.text("check_tip"));
        assertEquals(null, app.nextStarted());
        assertEquals("zx123456", account.getString("password"));
    }
}
