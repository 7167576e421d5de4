/*
 * Robolectric tests of the personal centre tab in four channel variants, chosen with
 * AppDriver.channel before MainActivity launches. Signed-in tests use SeedUser and seed cards
 * through BillsTabTest.seedCard, and most checks tap an entry and confirm through opens which
 * activity it starts. The tests cover the account data fetched from the server, the login prompts
 * and open entries when signed out, a session ended on the server, the score gate on credit
 * privileges, and the news-favourite and app pages of the other variants.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.AboutActivity;
import com.ralbemex.credit.ApplyCardRecordListActivity;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.CreditPrivilegeActivity;
import com.ralbemex.credit.GoodAppActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.MyFavourateActivity;
import com.ralbemex.credit.ProfileActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.UpCardLimitActivity;
import com.ralbemex.credit.YYNewsCollectActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the personal centre in its four channel variants (FragmentUserCenter, -YY-, -Xyb-, -ToolUsercenter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PersonalCenterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Settings shared with the app, read to check what the centre stored: the user's banks, the
     * new-progress flag and the login state.
     */
    private final AppConfig config = AppConfig.getInstance(context);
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
    public void signedInUserSeesTheAccountFromTheServer() {
        SeedUser.signIn(app);
        BillsTabTest.seedCard(app, "21", "5674");
        BillsTabTest.seedCard(app, "3", "2046");
        app.launch(MainActivity.class);
        // the bills tab fetches the imported cards and keeps them on the phone
        app.tap("账单");
        app.tap("个人中心");
        assertEquals("卡友小陈", app.text("nickname"));
        // The card count matches the two cards seeded above.
        assertEquals("2", app.text("usercener_cardnum"));
        // the user's banks are kept for the other screens
        assertEquals("21#3", config.getAtlUserBank());
        app.opens("nickname", ProfileActivity.class);
        // Favourites open on type 0, passed as FAVORITE_TYPE_KEY; a -1 result would flag a missing
        // extra.
        assertEquals(0, app.opens("我的收藏", MyFavourateActivity.class).getIntExtra("FAVORITE_TYPE_KEY", -1));
        // with an imported card, raising the limit starts at once (no loading while the server is asked)
        Dialog before = ShadowDialog.getLatestDialog();
        app.opens("提升额度", UpCardLimitActivity.class);
        // The same latest dialog before and after shows that no loading dialog appeared.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signedOutEntriesAskForALoginAndTheRestOpen() {
        // Sets up the application record whose new-progress dot is checked below.
        ApplyCardTabTest.applyOnABanksPage(app);
        app.launch(MainActivity.class);
        app.tap("个人中心");
        assertEquals("点击登录", app.text("nickname"));
        app.opens("点击登录", LoginActivity.class);
        app.opens("我的收藏", LoginActivity.class);
        app.opens("提升额度", LoginActivity.class);
        // My credit opens a tool page without a login, with tool id "1004" as a string extra.
        assertEquals("1004", app.opens("我的信用", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        // the new-progress dot goes once the records are opened
        assertEquals(View.VISIBLE, app.view("bank_progress_query_dot").getVisibility());
        app.opens("办卡进度", ApplyCardRecordListActivity.class);
        assertFalse(config.getOpenCardFlag("have_new_apply"));
        assertEquals(View.GONE, app.activity().findViewById(com.ralbemex.chazhengxin.R.id.bank_progress_query_dot).getVisibility());
        app.tap("客服电话");
        // The call intent's data is "tel:" plus the number the page shows.
        assertEquals("tel:" + app.text("tv_service_tel"), app.nextStarted().getDataString());
    }

    @Test
    public void anEndedSessionLogsTheUserOut() {
        SeedUser.signIn(app);
        // The session is ended only on the server, so the phone still holds a login until the
        // centre asks the server.
        app.server.getState().signOut(app.server.getState().user("13800138000"));
        app.launch(MainActivity.class);
        app.tap("个人中心");
        assertFalse(config.isLogin());
        assertEquals("点击登录", app.text("nickname"));
    }

    @Test
    public void xybCentreGatesCreditPrivilegesByScoreAndRoutesRepayment() {
        // The channel is set before sign-in and launch, so MainActivity builds that channel's
        // centre.
        AppDriver.channel(20001);
        SeedUser.signIn(app);
        app.launch(MainActivity.class);
        app.tap("个人中心");
        app.tap("信用特权");
        assertEquals("初入江湖，大侠先攒点分吧!", ShadowToast.getTextOfLatestToast());
        // The score gate only shows a toast; no activity starts.
        assertEquals(null, app.nextStarted());
        // without a fetched card yet, repayment starts with the bank list
        app.opens("信用卡还款", BankListActivity.class);
        // an imported card gives the dashboard (tab main010) a score to keep
        BillsTabTest.seedCard(app, "21", "5674");
        // Relaunching lets the dashboard fetch the new card and keep its score, which then opens
        // the privileges.
        app.launch(MainActivity.class);
        app.tap("个人中心");
        app.opens("信用特权", CreditPrivilegeActivity.class);
    }

    @Test
    public void youyuCentreKeepsNewsFavouritesAndToolCentreItsAppPages() {
        AppDriver.channel(10001);
        SeedUser.signIn(app);
        app.launch(MainActivity.class);
        app.tap("个人中心");
        assertEquals("卡友小陈", app.text("nickname"));
        app.opens("资讯收藏", YYNewsCollectActivity.class);

        // The new channel applies on the next MainActivity launch, while the same user stays
        // signed in.
        AppDriver.channel(31005);
        app.launch(MainActivity.class);
        app.tap("个人中心");
        assertEquals("卡友小陈", app.text("usercenter_nickname"));
        app.opens("精品推荐", GoodAppActivity.class);
        app.opens("关于我们", AboutActivity.class);
        // A non-empty version name shows the about page filled it in.
        assertTrue(app.text("version_name").length() > 0);
    }
}
