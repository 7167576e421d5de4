package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MyCreditActivity;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Follow banks / pick banks (关注信用卡): MyCreditActivity, saving to prefs and getBankFocusUrl, or returning a pick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FollowBanksTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "name:state" of every bank row, joined by ",". */
    private String rows() {
        ListView list = (ListView) app.view("creditlist");
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.name)).getText())
                    .append(':').append(((TextView) row.findViewById(R.id.is_focus_text)).getText());
        }
        return sb.toString();
    }

    /** The seed user's banks as the server stores them (the upload runs on its own thread). */
    private String storedBanks() {
        synchronized (app.server.getState()) {
            return app.server.getState().user(SeedUser.PHONE).getJSONArray("banks").toJSONString();
        }
    }

    /** Taps these banks on the follow-banks screen and saves, as a user follows or leaves them. */
    static void toggle(AppDriver app, String... banks) {
        app.launch(MyCreditActivity.class);
        for (String bank : banks) {
            app.tap(bank);
        }
        app.click("header_right");
    }

    @Test
    public void followedBanksAreSavedAndUploaded() throws Exception {
        SeedUser.signIn(app);
        // the sign-in brought the account's banks (21, 3): the user leaves 招商银行
        toggle(app, "招商银行");
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        app.launch(MyCreditActivity.class);
        assertEquals("关注信用卡", app.text("header_title"));
        assertTrue(rows().startsWith("光大银行:已关注,"));
        // 中国银联 (42) and 天津银行 (43) are never offered
        assertFalse(rows().contains("中国银联") || rows().contains("天津银行"));
        app.tap("工商银行");
        assertEquals("已关注", ((TextView) ((View) app.view("工商银行").getParent()).findViewById(R.id.is_focus_text)).getText());
        app.click("header_right");
        assertTrue(app.activity().isFinishing());
        assertEquals("3#14", config.getAtlUserBank());
        // the upload runs on its own thread: the server stores the user's banks
        app.waitFor(() -> "[\"3\",\"14\"]".equals(storedBanks()));
        assertEquals("[\"3\",\"14\"]", storedBanks());
    }

    @Test
    public void pickModeReturnsTheChosenBanks() {
        toggle(app, "光大银行");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCreditActivity.class);
        intent.putExtra("requestType", 2001);
        intent.putStringArrayListExtra("bankIdList", new ArrayList<String>(Arrays.asList("21")));
        app.launch(intent);
        assertEquals("选择优惠银行", app.text("header_title"));
        // the caller's banks are pre-selected, not the followed ones
        assertTrue(rows().startsWith("招商银行:已关注,"));
        assertTrue(rows().contains("光大银行:关注"));
        app.tap("工商银行");
        app.click("header_right");
        Intent result = Shadows.shadowOf(app.activity()).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(app.activity()).getResultCode());
        assertEquals("21#14", result.getStringExtra("bankId"));
        assertEquals("招商银行,工商银行", result.getStringExtra("bankName"));
        assertEquals("3", AppConfig.getInstance(RuntimeEnvironment.getApplication()).getAtlUserBank());
    }
}
