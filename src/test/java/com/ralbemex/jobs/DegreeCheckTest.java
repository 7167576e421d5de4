/*
 * Covers the degree-check flow against the test server held by AppDriver. A seeded user is signed
 * in and DegreeMainActivity launched, then tests log in, register or fetch an update. The test
 * reads and edits server state directly. It fills the image-code dialog with the captcha the
 * server stored for the user. The degree list is flattened to one string so a whole result
 * compares in a single assertion.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.DegreeInfoActivity;
import com.ralbemex.credit.DegreeMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Degree check (学信网): log in or register on DegreeMainActivity, the degrees on DegreeInfoActivity, and their update. */
@RunWith(RobolectricTestRunner.class)
public class DegreeCheckTest {
    private AppDriver app;
    /**
     * The signed-in seed user, whose uid keys the captcha row looked up in enterImageCode.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        user = SeedUser.signIn(app);
        app.launch(DegreeMainActivity.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void logIn(String username, String password) {
        app.type("username", username);
        app.type("password", password);
        app.click("submit_btn");
    }

    /** Types the image code the server asked for into the code dialog and sends it. */
    private void enterImageCode() {
        // The code is read from the server's captcha table for this user's uid, so the picture
        // never has to be read.
        String code = app.server.getState().find("chsicaptcha", "uid", user.getString("uid")).getString("captcha");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.xx_authcode)).setText(code);
        dialog.findViewById(R.id.submit_btn).performClick();
        // settle lets the request sent by the dialog finish before the caller asserts.
        app.settle();
    }

    /** "degree: key value, ..." of each degree shown. */
    private String degrees() {
        ListView list = (ListView) app.view("degree_list");
        StringBuilder sb = new StringBuilder();
        // Each row is built through the adapter with a null convert view, so rows are read even if
        // the ListView never laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ListView details = (ListView) row.findViewById(R.id.degree_detail_list);
            sb.append(i == 0 ? "" : "; ").append(((TextView) row.findViewById(R.id.degree)).getText()).append(':');
            // Only the first two detail rows are read, school and major in the seeded data. A
            // degree with fewer than two would fail here, and a third, like the doctoral start
            // date, is ignored.
            for (int j = 0; j < 2; j++) {
                View detail = details.getAdapter().getView(j, null, details);
                sb.append(' ').append(((TextView) detail.findViewById(R.id.left)).getText())
                        .append(' ').append(((TextView) detail.findViewById(R.id.right)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void loginShowsTheDegreesAndUpdateFetchesThemAgain() {
        logIn("zhangsan2010", "chsi2010");
        // A successful login finishes the login screen, and the degree screen it started is then
        // followed.
        assertTrue(app.activity().isFinishing());
        app.follow();
        assertEquals(DegreeInfoActivity.class, app.activity().getClass());
        assertEquals("本科: 学校 北京大学 专业 计算机科学与技术; 硕士研究生: 学校 清华大学 专业 软件工程", degrees());
        // a degree earned since is fetched by 更新, after the image code
        JSONObject phd = JSONObject.parseObject("{\"idNumber\":\"110101199001011234\",\"degree\":\"博士研究生\","
                + "\"detail\":\"学校|清华大学,专业|软件工程,入学时间|2015-09\"}");
        // Adding the row straight to the server table makes the next fetch return three degrees.
        app.server.getState().table("chsidegrees").add(phd);
        // The update button asks for an image code first, as the tip text shows, and the fetch
        // only goes out after enterImageCode.
        app.click("header_right");
        assertEquals("请输入验证码", app.text("check_tip"));
        enterImageCode();
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ListView) app.view("degree_list")).getAdapter().getCount());
    }

    @Test
    public void aRecreatedScreenKeepsOneWorkingLoginForm() {
        // The rebuilt screen must still have a form whose submit reaches the server, which the
        // server's wrong-password answer shows.
        app.current.recreate();
        app.settle();
        logIn("zhangsan2010", "wrong-pass");
        assertEquals("用户名或密码错误", app.text("check_tip"));
    }

    @Test
    public void checksAndTheImageCodeAfterAWrongPassword() {
        // Client checks run before any request: first an empty name, then a 5-character password,
        // below the 6-to-30 range.
        logIn("", "");
        assertEquals("请输入用户名", app.text("check_tip"));
        logIn("zhangsan2010", "12345");
        assertEquals("密码为6到30个字符", app.text("check_tip"));
        logIn("zhangsan2010", "wrong-pass");
        assertEquals("用户名或密码错误", app.text("check_tip"));
        // the image code is asked for once a login failed
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        logIn("zhangsan2010", "chsi2010");
        assertEquals("请输入验证码", app.text("check_tip"));
        enterImageCode();
        // Here the degree screen is only checked as the started intent's target, not followed.
        assertEquals(DegreeInfoActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerThenLogIn() {
        app.tap("注册");
        app.type("degree_register_name", "李四");
        app.type("degree_register_id", "320102199203034567");
        app.type("phone_num", "13900001111");
        app.click("request_authcode");
        // The countdown becomes visible once the SMS code is requested.
        assertEquals(View.VISIBLE, app.view("count_down").getVisibility());
        app.type("degree_authcode", "123456");
        app.type("password", "lisi2013");
        // The confirmation differs from the password in its last digit, and the form refuses it
        // before submitting.
        app.type("password_confirm", "lisi2014");
        app.click("submit_btn");
        assertEquals("确认密码与密码不一致", app.text("check_tip"));
        app.type("password_confirm", "lisi2013");
        app.click("submit_btn");
        // registered: back on the login tab, where the new account logs in
        assertEquals("注册成功，请登录", app.text("check_tip"));
        // The registered phone number serves as the login name.
        logIn("13900001111", "lisi2013");
        app.follow();
        assertEquals("专科: 学校 南京职业技术学院 专业 会计", degrees());
    }
}
