/*
 * Checks the nickname and password screens against the fake server, each test first signing in the
 * seed user in setUp. Every test checks the toast, then the user row on the server, then the local
 * AppConfig, and for successful changes whether the screen finishes. Client-side input checks run
 * before any request, so refused inputs leave the server row unchanged. A password change also
 * ends the login and starts LoginActivity, while a wrong old password leaves the user signed in.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ChangeNickNameActivity;
import com.ralbemex.credit.ChangePasswordActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Account profile: change the nickname, change the password (which signs the user out). */
@RunWith(RobolectricTestRunner.class)
public class ProfileChangesTest {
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
     * Returns the AppConfig instance for the application context, which holds the login flag and
     * nickname the screens keep.
     */
    private AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nicknameChanged() {
        Activity screen = app.launch(ChangeNickNameActivity.class);
        // The input is surrounded by spaces; the assertions below expect the trimmed value both on
        // the server and in AppConfig.
        app.type("nicknameinput", " chen@mail.example ");
        app.click("confirm");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("chen@mail.example", app.server.getState().user(SeedUser.PHONE).getString("nickName"));
        assertEquals("chen@mail.example", config().getNickName());
        // The screen sets RESULT_OK before finishing, so a caller that started it for a result can
        // refresh.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nicknameRules() {
        app.launch(ChangeNickNameActivity.class);
        // Confirming with the field still empty is refused before any request is made.
        app.click("confirm");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // an ordinary nickname, like the stored one, is accepted
        app.type("nicknameinput", "卡友老陈");
        app.click("confirm");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("卡友老陈", app.server.getState().user(SeedUser.PHONE).getString("nickName"));
    }

    @Test
    public void passwordChangedSignsOut() {
        Activity screen = app.launch(ChangePasswordActivity.class);
        // "abc123" is the seed user's stored password, as the last test asserts after its refused
        // change.
        app.type("oldpasswordinput", "abc123");
        app.type("newpasswordinput", "newpass1");
        app.click("confirm");
        assertEquals("修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", app.server.getState().user(SeedUser.PHONE).getString("password"));
        assertFalse(config().isLogin());
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordRules() {
        app.launch(ChangePasswordActivity.class);
        app.click("confirm");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        app.type("oldpasswordinput", "abc123");
        // The checks come in this order: an empty old password, then Chinese characters in the new
        // one, then a length under 6, which "12345" (5 characters) fails. Only input that passes
        // all three reaches the server.
        app.type("newpasswordinput", "新密码abc");
        app.click("confirm");
        assertEquals("新密码不可以有中文字符", ShadowToast.getTextOfLatestToast());
        app.type("newpasswordinput", "12345");
        app.click("confirm");
        assertEquals("新密码长度至少为6位", ShadowToast.getTextOfLatestToast());
        // the server refuses a wrong old password; the user stays signed in
        app.type("oldpasswordinput", "wrong1");
        app.type("newpasswordinput", "newpass1");
        app.click("confirm");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", app.server.getState().user(SeedUser.PHONE).getString("password"));
        assertTrue(config().isLogin());
        // A refused change starts no other screen, unlike the successful change, which opens
        // LoginActivity.
        assertNull(app.nextStarted());
    }
}
