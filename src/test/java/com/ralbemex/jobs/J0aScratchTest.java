package com.ralbemex.jobs;

import android.widget.ListView;
import android.widget.RadioGroup;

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
import org.robolectric.annotation.Config;

/** Scratch (helper J0a): prints screens; removed at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J0aScratchTest {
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

    private void field(String id, String text) {
        ((CreditInfoEditView) app.view(id)).getEditText().setText(text);
    }

    private void show(String label) {
        System.out.println("######## " + label);
        System.out.print(app.screen());
    }

    @Test
    public void register() {
        user = SeedUser.signIn(app);
        app.launch(CreditInfoMainActivity.class);
        app.tap("注册");
        show("register tab");
        field("name", "李四");
        field("id_num", "11010119850505123X");
        field("register_authcode", app.server.getState().find("zxcaptcha", "uid", user.getString("uid")).getString("captcha"));
        app.click("下一步");
        show("register second");
        field("username", "lisi_zx");
        field("password", "lisi2024");
        field("password_confirm", "lisi2024");
        field("phone_num", "13911112222");
        app.click("request_authcode");
        app.type("register_second_authcode", "123456");
        app.click("提交");
        show("after register");
        app.type("register_second_authcode", "123456");
        app.click("提交");
        show("after sms identity");
        field("msg_authcode", user.getJSONObject("zxApplication").getString("reportCode"));
        app.click("查看报告");
        show("report");
    }

    @Test
    public void report() {
        user = SeedUser.signIn(app);
        app.launch(CreditInfoMainActivity.class);
        show("entry");
        field("username", "zhangsan_zx");
        field("password", "zx123456");
        field("login_authcode", app.server.getState().find("zxcaptcha", "uid", user.getString("uid")).getString("captcha"));
        app.click("submit_btn");
        show("questions");
        ListView list = (ListView) app.view("question_list");
        int[] answers = {2, 1, 3};
        for (int i = 0; i < answers.length; i++) {
            RadioGroup options = (RadioGroup) list.getChildAt(i).findViewById(R.id.options_group);
            options.check(options.getChildAt(answers[i] - 1).getId());
        }
        app.click("submit_btn");
        show("code");
        field("msg_authcode", user.getJSONObject("zxApplication").getString("reportCode"));
        app.click("查看报告");
        show("report");
        app.click("查看明细");
        app.follow();
        show("detail");
        app.back();
        app.launch(CreditInfoMainActivity.class);
        app.click("update");
        app.follow();
        show("update");
        System.out.println("dialog: " + app.dialogShows("继续申请"));
        app.clickInDialog("继续申请");
        show("update questions");
        list = (ListView) app.view("question_list");
        for (int i = 0; i < answers.length; i++) {
            RadioGroup options = (RadioGroup) list.getChildAt(i).findViewById(R.id.options_group);
            options.check(options.getChildAt(answers[i] - 1).getId());
        }
        app.click("submit_btn");
        show("update code");
        field("msg_authcode", user.getJSONObject("zxApplication").getString("reportCode"));
        app.click("查看报告");
        show("after update");
        System.out.println("next: " + app.nextStarted() + " finishing " + app.activity().isFinishing());
    }
}
