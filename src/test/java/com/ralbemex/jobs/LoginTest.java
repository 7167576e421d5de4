/*
 * Drives LoginActivity against the test server. A gated entry in the personal centre leads to
 * login, and a successful login stores the server's session in AppConfig and moves on to the page
 * that asked for it. Field checks produce their toasts in a fixed order. The register and
 * forgot-password links start the code screen with a procedure number.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.MyFavourateActivity;
import com.ralbemex.credit.VerificationCodeActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: login with phone and password (LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * AppConfig is the shared settings instance, so these reads show the state the app itself sees
     * after each action.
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

    @Test
    public void loginFromAGatedEntrySignsInAndGoesOnToThatPage() {
        app.launch(MainActivity.class);
        app.tap("个人中心");
        app.tap("我的收藏");
        // Not being signed in, the favourites entry leads to LoginActivity instead of the
        // favourites page.
        assertTrue(app.follow() instanceof LoginActivity);
        app.type("phonenumberinput", "13800138000");
        app.type("passwordinput", "abc123");
        app.click("loginbtn");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // the session the server opened is the app's now
        assertTrue(config.isLogin());
        JSONObject user = app.server.getState().user("13800138000");
        assertEquals(user.getString("accessToken"), config.getAtlToken());
        // Looking up the session by the stored app id and token finds the same user, so the server
        // holds the session the app stored.
        assertEquals(user, app.server.getState().userBySession(config.getAtlAppId(), config.getAtlToken()));
        assertTrue(app.activity().isFinishing());
        Intent next = app.nextStarted();
        assertEquals(MyFavourateActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing FAVORITE_TYPE_KEY extra fail the check.
        assertEquals(0, next.getIntExtra("FAVORITE_TYPE_KEY", -1));
    }

    @Test
    public void badInputIsRefusedAndAWrongPasswordDoesNotSignIn() {
        app.launch(LoginActivity.class);
        // The checks come in order: empty phone, empty password, password shorter than six
        // characters, and then a password the server rejects.
        app.click("loginbtn");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        app.type("phonenumberinput", "13800138000");
        app.click("loginbtn");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        app.type("passwordinput", "abc12");
        app.click("loginbtn");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        app.type("passwordinput", "abc124");
        app.click("loginbtn");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // After a rejected password the user stays signed out and the login screen stays open.
        assertFalse(config.isLogin());
        assertFalse(app.activity().isFinishing());
        // the phone typed last is offered again
        app.launch(LoginActivity.class);
        assertEquals("13800138000", app.text("phonenumberinput"));
    }

    @Test
    public void registerAndForgottenPasswordGoToTheCodeScreen() {
        app.launch(LoginActivity.class);
        app.type("phonenumberinput", "13900139000");
        app.click("注册新用户");
        Intent register = app.nextStarted();
        assertEquals(VerificationCodeActivity.class.getName(), register.getComponent().getClassName());
        // Register starts the code screen with procedure 1 and forgot-password with procedure 2;
        // the 0 default catches a missing extra.
        assertEquals(1, register.getIntExtra("KEY_PROCEDURE", 0));
        app.click("忘记密码？");
        Intent forgot = app.nextStarted();
        assertEquals(2, forgot.getIntExtra("KEY_PROCEDURE", 0));
        // The forgot-password intent also carries the phone number already typed.
        assertEquals("13900139000", forgot.getStringExtra("KEY_PHONENUMBER"));
    }
}
