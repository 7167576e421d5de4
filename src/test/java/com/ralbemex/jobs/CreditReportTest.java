package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditInfoLoginActivity;
import com.ralbemex.credit.CreditInfoMainActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.ui.CreditInfoEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Credit report (央行征信): CreditInfoMainActivity's FragmentCIEntry routes by the account's status;
 * FragmentCIMain's steps log in to the credit centre, answer the identity questions and take the
 * report code of the SMS; FragmentCIReport shows the report.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditReportTest {
    private AppDriver app;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String captcha() {
        return app.server.getState().find("zxcaptcha", "uid", user.getString("uid")).getString("captcha");
    }

    /** Checks the option at (1-based) answer of each question, in order. */
    private void answer(int... answers) {
        ListView list = (ListView) app.view("question_list");
        for (int i = 0; i < answers.length; i++) {
            RadioGroup options = (RadioGroup) list.getChildAt(i).findViewById(R.id.options_group);
            options.check(options.getChildAt(answers[i] - 1).getId());
        }
    }

    /** Logs in to the credit centre on the login step with the image code the server drew. */
    private void logIn(String password) {
        app.type("username", "zhangsan_zx");
        app.type("password", password);
        app.type("login_authcode", captcha());
        app.click("submit_btn");
    }

    @Test
    public void logInAnswerAndViewTheReport() {
        user = SeedUser.signIn(app);
        app.launch(CreditInfoMainActivity.class);
        assertEquals("登录征信账号", app.text("登录征信账号"));
        logIn("zx123456");
        // the identity questions of the account; the right answers send the report code by SMS
        assertEquals("验证身份", app.text("验证身份"));
        answer(2, 1, 3);
        app.click("submit_btn");
        assertEquals("20", user.getString("zxStatus"));
        app.type("msg_authcode", user.getJSONObject("zxApplication").getString("reportCode"));
        app.click("查看报告");
        assertEquals("张三", app.text("name"));
        assertEquals("110101199001011234", app.text("id_num"));
        assertEquals("1条违约记录", app.text("bad_points"));
        assertEquals("更新报告", app.text("update"));
        assertEquals("50", user.getString("zxStatus"));
        // the report is kept: the next visit opens it at once
        app.launch(CreditInfoMainActivity.class);
        assertEquals("张三", app.text("name"));
    }

    @Test
    public void wrongAnswersGetNoReportCode() {
        user = SeedUser.signIn(app);
        app.launch(CreditInfoMainActivity.class);
        // a wrong password, then a wrong image code: the centre's words, and the login step stays
        logIn("zx000000");
        assertEquals("登录名或密码错误", app.text("check_tip"));
        assertEquals(null, user.getString("zxAccount"));
        // the refusal drew a new image code; a wrong one is refused too
        app.type("login_authcode", "0000");
        app.click("submit_btn");
        assertEquals("验证码输入错误", app.text("check_tip"));
        assertEquals("zhangsan_zx", ((CreditInfoEditView) app.view("username")).getText());
        logIn("zx123456");
        answer(1, 1, 1);
        app.click("submit_btn");
        assertEquals("", user.getJSONObject("zxApplication").getString("reportCode"));
        // no code opens the report: the centre refuses it and the code step stays, as typed
        app.type("msg_authcode", "ABCD");
        app.click("查看报告");
        assertEquals("身份验证码错误", app.text("check_tip"));
        assertEquals("ABCD", ((CreditInfoEditView) app.view("msg_authcode")).getText());
        assertEquals("20", user.getString("zxStatus"));
    }

    @Test
    public void anotherAccountLogsInOnItsOwnScreen() {
        user = SeedUser.signIn(app);
        app.launch(CreditInfoLoginActivity.class);
        app.click("submit_btn");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        logIn("zx123456");
        assertEquals("zhangsan_zx", user.getString("zxAccount"));
    }

    @Test
    public void signedOutUsersAreAskedToLogIn() {
        app.launch(CreditInfoMainActivity.class);
        assertTrue(app.shows("查询征信报告前，请先登录"));
        app.click("login_btn");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }
}
