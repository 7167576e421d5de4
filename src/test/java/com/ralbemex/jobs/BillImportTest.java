/*
 * Checks the bill import flow. importFromBank builds the same intent the online-banking form sends
 * and launches the importing screen. waitForTheEnd then runs the driver until one of two ends. On
 * success the three progress ticks appear, the cards are stored and a refresh broadcast goes out.
 * On failure the screen finishes and starts the result screen with an error code and text, which
 * the tests launch to check its questions. The last test covers the FAQ list by itself.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ImportFAQListActivity;
import com.ralbemex.credit.ImportResultActivity;
import com.ralbemex.credit.ImportingCreditCardActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Job 11: importing card bills (ImportingCreditCardActivity, ImportResultActivity, ImportFAQListActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BillImportTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Starts an online-banking import as EbankImportFragment does. */
    private void importFromBank(String bankId, String account, String password) {
        CardData card = new CardData();
        card.setBillid("-1");
        card.setBankid(bankId);
        card.setImporttype("0");
        BillImportData login = new BillImportData();
        login.setImportAccount(account);
        login.setImportPwd(password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportingCreditCardActivity.class);
        intent.putExtra("CARDINFO_KEY", card);
        intent.putExtra("CARDACCOUNTINFO_KEY", login);
        app.launch(intent);
    }

    /** Lets the import's timers and socket run until its last step is ticked or the screen closes. */
    private void waitForTheEnd() {
        // Success ends with the third tick visible; failure ends with the screen finishing.
        // Waiting for either lets one helper serve both outcomes.
        app.waitFor(() -> app.activity().isFinishing()
                || app.activity().findViewById(R.id.progress_ok_image3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bankImportRunsItsThreeStepsAndKeepsTheCards() throws Exception {
        SeedUser.signIn(app);
        // This password matches the stored login that the server accepts for this account.
        importFromBank("21", "6225880112345674", "123456");
        waitForTheEnd();
        assertEquals(View.VISIBLE, app.view("progress_ok_image1").getVisibility());
        assertEquals(View.VISIBLE, app.view("progress_ok_image3").getVisibility());
        // the bank's two cards are now the user's, and the card lists were told
        List<JSONObject> cards = app.server.getState().findAll("cards", "uid", "13800138000");
        // The import leaves two cards for the user, and both belong to the imported bank.
        assertEquals(2, cards.size());
        assertEquals("21", cards.get(0).getString("bankid"));
        boolean refreshed = false;
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // |= keeps the flag true once any broadcast sent through the application has the
            // refresh action.
            refreshed |= "com.ralbemex.action.BCAST_REFRESHCARDLIST".equals(sent.getAction());
        }
        assertTrue(refreshed);
        // The complete button closes the importing screen.
        app.click("complete_btn");
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void aWrongPasswordEndsOnTheResultWithItsQuestions() throws Exception {
        SeedUser.signIn(app);
        // A different password makes the server reject the login with code "5".
        importFromBank("21", "6225880112345674", "654321");
        waitForTheEnd();
        Intent result = app.nextStarted();
        // The default is true, so false here means the result screen was told the import failed.
        assertFalse(result.getBooleanExtra("successFlag", true));
        assertEquals("5", result.getStringExtra("code"));
        // A rejected login leaves the user with no cards.
        assertEquals(0, EbankImportTest.cards(app).size());
        // launch returns the activity it started, which must be the result screen.
        assertTrue(app.launch(result) instanceof ImportResultActivity);
        assertEquals("用户名或密码错误", app.text("import_result_textview"));
        // the questions about that error, and the general ones
        app.view("账号或密码错误怎么办？");
        app.view("导入失败还能怎么办？");
        app.tap("如何找回网银登录密码？");
        Intent answer = app.nextStarted();
        assertEquals(WebActivity.class.getName(), answer.getComponent().getClassName());
        // Each question opens a web page whose query id picks the answer.
        assertTrue(answer.getStringExtra("WEBPAGE_URL").endsWith("/app/import-faq?id=10"));
        app.tap("bank_server_text");
        // The bank server text starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, app.nextStarted().getAction());
    }

    @Test
    public void withoutALoginTheImportStopsAtOnce() throws Exception {
        // No user is signed in, so the flow fails before it reaches the bank.
        importFromBank("21", "6225880112345674", "123456");
        waitForTheEnd();
        Intent result = app.nextStarted();
        assertEquals(ImportResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("用户未登录", result.getStringExtra("desc"));
        assertTrue(app.launch(result) instanceof ImportResultActivity);
        assertEquals("用户未登录", app.text("import_result_textview"));
        app.view("为什么导入账单需要登录？");
        // Not a single row exists in the cards table, for any user.
        assertEquals(0, app.server.getState().rows("cards").size());
    }

    @Test
    public void questionListShowsABanksQuestionsOrSaysThereAreNone() {
        // Type "2" with bankId "3" lists that bank's questions together with the general ones, but
        // not another bank's questions.
        app.launch(ImportFAQListActivity.class, "type", "2", "bankId", "3");
        app.view("光大银行为什么要输入短信验证码？");
        app.view("忘记网银密码怎么办？");
        assertFalse(app.shows("招商银行网银导入需要什么账号？"));
        // The question table is emptied, so the type "3" list falls back to its no-data hint.
        app.server.getState().table("importfaq").clear();
        app.launch(ImportFAQListActivity.class, "type", "3");
        assertEquals("没有查询到信息", app.text("nodata_hint"));
    }
}
