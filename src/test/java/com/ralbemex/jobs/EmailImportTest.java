/*
 * Tests the mailbox import. setUp signs in, opens the bank list and follows its mailbox entry to
 * EmailImportActivity, so every test starts on that form. One test submits a QQ mailbox, waits for
 * the import to end and reads the stored card through EbankImportTest.cards. The other walks
 * through the form's refusals in the order they are checked.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.EmailImportActivity;
import com.ralbemex.credit.ImportingCreditCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 16: importing card bills from a mailbox, reached from the bank list (which loads the supported mailboxes). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EmailImportTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        app.launch(BankListActivity.class);
        // The entry is found by its text. Only the started intent's target is checked before it is
        // launched.
        app.click("用邮箱导入账单");
        Intent email = app.nextStarted();
        assertEquals(EmailImportActivity.class.getName(), email.getComponent().getClassName());
        app.launch(email);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void mailImportBringsTheMailboxsCardsIn() throws Exception {
        app.type("email_username", "zhangsan@qq.com");
        // a QQ mailbox also needs its separate password
        assertTrue(app.view("single_pwd").isShown());
        app.type("pwd", "qqmail");
        app.type("single_pwd", "qq2468");
        app.click("email_import_submit_btn");
        Intent importing = app.nextStarted();
        assertEquals(ImportingCreditCardActivity.class.getName(), importing.getComponent().getClassName());
        app.launch(importing);

        // The import is done once the complete button has a listener.
        app.waitFor(() -> app.view("complete_btn").hasOnClickListeners());
        JSONObject card = EbankImportTest.cards(app).get(0);
        // The stored card carries bank id 9 and import type 1.
        assertEquals("9", card.getString("bankid"));
        assertEquals("7719", card.getString("card4num"));
        assertEquals("1", card.getString("importtype"));
    }

    @Test
    public void formRefusesBadAddressesAndUnsupportedMailboxes() {
        app.click("email_import_submit_btn");
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        app.type("email_username", "zhangsan");
        app.click("email_import_submit_btn");
        assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
        app.type("email_username", "zhangsan@163.com");
        // A 163 address shows no second password field.
        assertFalse(app.activity().findViewById(com.ralbemex.chazhengxin.R.id.single_pwd).isShown());
        app.click("email_import_submit_btn");
        assertEquals("邮箱密码不能为空", ShadowToast.getTextOfLatestToast());
        // A well-formed address with a password still fails when its domain is not a supported
        // mailbox.
        app.type("email_username", "zhangsan@sohu.com");
        app.type("pwd", "secret");
        app.click("email_import_submit_btn");
        assertEquals("暂不支持该类型邮箱", ShadowToast.getTextOfLatestToast());
    }
}
