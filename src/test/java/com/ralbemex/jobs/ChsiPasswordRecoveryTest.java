/*
 * Drives CHSI password recovery through its three screens against the app's fake server. stepOne,
 * stepTwo and stepThree each fill one screen and press its button, and a test follows the started
 * screen before it calls the next step, so the helpers must run in that order. The image code is
 * read back from the server's recovery row, so a right entry is the code the server checks. The
 * account's stored password is read from the server state afterwards, to show whether a step
 * really changed it.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.DegreeMainActivity;
import com.ralbemex.credit.StudentInfoForgetPwdActivity;
import com.ralbemex.credit.StudentInfoForgetPwdSecondActivity;
import com.ralbemex.credit.StudentInfoResetCodeActivity;
import com.ralbemex.credit.StudentInfoResetResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: CHSI (学信网) password recovery: username, identity and phone, SMS code and new password. */
@RunWith(RobolectricTestRunner.class)
public class ChsiPasswordRecoveryTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looks up the seeded account by username in the server state; the tests compare its password
     * before and after the flow.
     */
    private JSONObject account() {
        return app.server.getState().find("chsiaccounts", "username", "zhangsan2010");
    }

    /** Types into the image-code dialog the code the server drew (or another), and confirms. */
    private void enterCaptcha(boolean right) {
        // Stores what the dialog must hold: the server's own code when right is true, otherwise a
        // fixed value in its place.
        String code = app.server.getState().find("chsirecovery", "client", "").getString("captcha");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.xx_authcode)).setText(right ? code : "0000");
        app.clickInDialog("确定");
    }

    /**
     * Fills the first screen; the caller must follow the started activity before stepTwo, which
     * works on the second screen.
     */
    private void stepOne(String username) {
        app.launch(StudentInfoForgetPwdActivity.class);
        app.type("username", username);
        app.click("获取验证码");
        enterCaptcha(true);
        app.click("下一步");
    }

    /**
     * Runs on the second screen and needs its own image code. Name and phone stay fixed and match
     * the account, so only the id number decides the outcome.
     */
    private void stepTwo(String idNumber) {
        app.click("获取验证码");
        enterCaptcha(true);
        app.type("si_realname", "张三");
        app.type("si_idnumber", idNumber);
        app.type("si_phonenumber", "13800138000");
        app.click("下一步");
    }

    /**
     * Runs on the reset screen. The tests use 123456 as the right SMS code and 654321 as a wrong
     * one.
     */
    private void stepThree(String password, String confirm, String smsCode) {
        app.type("si_setnewcode", password);
        app.type("si_confirmcode", confirm);
        app.type("si_resetpwd_verify", smsCode);
        app.click("确定");
    }

    @Test
    public void passwordIsResetAfterIdentityAndSmsChecks() {
        stepOne("zhangsan2010");
        assertEquals(StudentInfoForgetPwdSecondActivity.class, app.follow().getClass());
        // 13800138000 is shown with only its first three and last four digits.
        assertEquals("138****8000", app.text("phone_number_to_send"));
        stepTwo("110101199001011234");
        assertEquals(StudentInfoResetCodeActivity.class, app.follow().getClass());
        stepThree("newchsi88", "newchsi88", "123456");
        assertEquals(StudentInfoResetResultActivity.class, app.follow().getClass());
        assertEquals("设置成功", app.text("tv_student_reset_result"));
        assertEquals("newchsi88", account().getString("password"));
        app.click("去登录");
        // The result button hands over to the degree screen rather than going back through
        // recovery.
        assertEquals(DegreeMainActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // the back key opens the degree screen too, and leaves this one, so back there does not come here again
        app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(DegreeMainActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertTrue("the result screen stays", app.activity().isFinishing());
    }

    @Test
    public void stepOneRefusesBadInputAndAWrongCode() {
        app.launch(StudentInfoForgetPwdActivity.class);
        // An empty username is refused before the code is checked, and each refusal writes its
        // message to check_tip.
        app.click("下一步");
        assertEquals("请输入用户名", app.text("check_tip"));
        app.type("username", "zhangsan2010");
        app.click("下一步");
        assertEquals("请输入验证码", app.text("check_tip"));
        app.click("获取验证码");
        enterCaptcha(false);
        app.click("下一步");
        // refused with a fresh code to type
        assertEquals("验证码输入错误", app.text("check_tip"));
        // After a wrong code the image-code dialog is showing again, so enterCaptcha can type the
        // new code at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterCaptcha(true);
        app.type("username", "lisi");
        app.click("下一步");
        assertEquals("该用户名不存在", app.text("check_tip"));
        // An unknown user keeps the flow on step one and starts no screen.
        assertEquals(null, app.nextStarted());
    }

    @Test
    public void identityAndNewPasswordRules() {
        stepOne("zhangsan2010");
        app.follow();
        // A 14-digit id fails the format check. The 18-digit one ending 9999 passes that check but
        // does not match the registered account.
        stepTwo("11010119900101");
        assertEquals("请填写正确的身份证号", app.text("check_tip"));
        stepTwo("110101199001019999");
        assertEquals("姓名、身份证号或手机号与注册信息不一致", app.text("check_tip"));
        stepTwo("110101199001011234");
        app.follow();
        // Five characters is below the six-character minimum.
        stepThree("12345", "12345", "123456");
        assertEquals("密码为6到30个字符", app.text("check_tip"));
        stepThree("newchsi88", "newchsi89", "123456");
        assertEquals("确认密码与新密码不一致", app.text("check_tip"));
        stepThree("newchsi88", "newchsi88", "654321");
        assertEquals("短信验证码错误", app.text("check_tip"));
        // None of the refused attempts changed the stored password.
        assertEquals("chsi2010", account().getString("password"));
        // the service unreachable: the reset failed, and recovery can start again
        app.server.stop();
        // With the server stopped, the same valid input ends on the result screen with a failure
        // instead of a tip.
        stepThree("newchsi88", "newchsi88", "123456");
        app.follow();
        assertEquals("设置失败", app.text("tv_student_reset_result"));
        // The retry button restarts recovery from its first screen.
        app.click("重新找回密码");
        assertEquals(StudentInfoForgetPwdActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }
}
