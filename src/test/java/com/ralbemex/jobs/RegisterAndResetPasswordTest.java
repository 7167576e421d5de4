/*
 * Walks registration and password reset through VerificationCodeActivity against the fake server.
 * open() types a phone on the login screen and follows one of its entries to the code screen, and
 * submit() fills the code and password and taps finish. Requesting a code (redo) checks the phone
 * against the server's users. Registration succeeds only with code 123456 and a password that
 * passes the client checks, after which the user is signed in. A successful reset sends the user
 * back to LoginActivity with the phone.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.VerificationCodeActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: register an app account and reset a forgotten password by SMS code (VerificationCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetPasswordTest {
    /**
     * Set when the test instance is built; it shares the application-context AppConfig that the
     * screens update on login.
     */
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

    /** From the login screen with this phone typed, taps the entry and follows it to the code screen. */
    private void open(String phone, String entry) {
        app.launch(LoginActivity.class);
        app.type("phonenumberinput", phone);
        app.click(entry);
        // follow() moves the driver to the started screen, and the assertion fails if the entry
        // led anywhere else.
        assertEquals(VerificationCodeActivity.class, app.follow().getClass());
    }

    private void submit(String code, String password) {
        app.type("codeinput", code);
        app.type("passwordinput", password);
        app.click("finish");
    }

    @Test
    public void registeringSignsTheNewUserIn() {
        // An empty phone lets the code screen ask for it; redo without a phone only shows a toast.
        open("", "注册新用户");
        assertEquals("注册", app.text("header_title"));
        app.click("redo");
        assertEquals("请先填写手机号码", ShadowToast.getTextOfLatestToast());
        app.type("phonenumberinput", "13900139000");
        app.click("redo");
        // Once a code is requested the phone field is locked, so the code stays tied to that
        // number.
        assertFalse(app.view("phonenumberinput").isEnabled());
        submit("123456", "pass1234");
        JSONObject user = app.server.getState().user("13900139000");
        assertEquals("pass1234", user.getString("password"));
        assertTrue(config.isLogin());
        // Registration stores the server's access token locally, which is what makes
        // config.isLogin() true.
        assertEquals(user.getString("accessToken"), config.getAtlToken());
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void registrationRules() {
        open("", "注册新用户");
        // a registered phone gets no code
        app.type("phonenumberinput", SeedUser.PHONE);
        app.click("redo");
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        app.type("phonenumberinput", "13900139000");
        app.click("redo");
        app.click("finish");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Password checks run in this order: special characters, then Chinese characters, then
        // length (ab12 has 4 characters, under 6). Only then is the code checked by the server,
        // and 654321 is refused. No user is created on any of these refusals.
        submit("123456", "pass#12");
        assertEquals("不可以有特殊字符", ShadowToast.getTextOfLatestToast());
        submit("123456", "密码abc123");
        assertEquals("不可以有中文字符", ShadowToast.getTextOfLatestToast());
        submit("123456", "ab12");
        assertEquals("密码长度至少为6位", ShadowToast.getTextOfLatestToast());
        submit("654321", "pass1234");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(app.server.getState().user("13900139000"));
        assertFalse(config.isLogin());
        assertFalse(app.activity().isFinishing());
    }

    @Test
    public void resettingTheForgottenPasswordSendsTheUserBackToLogin() {
        open(SeedUser.PHONE, "忘记密码？");
        assertEquals("忘记密码", app.text("header_title"));
        // The phone typed on the login screen is carried into the code screen's field.
        assertEquals(SeedUser.PHONE, app.text("phonenumberinput"));
        app.click("redo");
        submit("000000", "newpass1");
        // A wrong code ("000000") is refused with the same message as during registration, and the
        // accepted code then sets the new password.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        submit("123456", "newpass1");
        assertEquals("密码设置成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", app.server.getState().user(SeedUser.PHONE).getString("password"));
        Intent login = app.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The phone goes back to the login screen as the "phone" extra.
        assertEquals(SeedUser.PHONE, login.getStringExtra("phone"));
    }

    @Test
    public void anUnknownPhoneGetsNoResetCode() {
        open("13900139000", "忘记密码？");
        app.click("redo");
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // No code is sent for an unknown phone, so the field stays editable.
        assertTrue(app.view("phonenumberinput").isEnabled());
    }
}
