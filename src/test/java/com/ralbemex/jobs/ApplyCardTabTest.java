/*
 * Robolectric tests of the card application tab hosted by ApplycardActivity. These cover the bank
 * grid with followed banks first and "全部银行" last, the entry grid with the server's entry ahead of
 * the local ones, a theme subject opening its card list, the pending-application notice with its
 * new-apply dot, and the fallback to local banks when the server is stopped. The applyOnABanksPage
 * helpers create applications through a bank's card page, and confirming the exit dialog marks
 * each one as new. The h1200dp qualifier gives a tall screen for the grids.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyCardRecordListActivity;
import com.ralbemex.credit.ApplycardActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the full card-application tab (FragmentApplyCard, hosted by ApplycardActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ApplyCardTabTest {
    private AppDriver app;
    /**
     * AppConfig singleton, read to check that the "have_new_apply" flag is cleared after the
     * notice is clicked.
     */
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * getChildAt counts only the children that are laid out, so the position must be on screen for
     * this lookup to find a cell.
     */
    private static String cell(GridView grid, int position, int textId) {
        return ((TextView) grid.getChildAt(position).findViewById(textId)).getText().toString();
    }

    /** As below, for 招商YOUNG卡（青年版）. */
    static void applyOnABanksPage(AppDriver app) {
        // Default case: bank "21" and its YOUNG card.
        applyOnABanksPage(app, "21", "招商YOUNG卡（青年版）");
    }

    /** With the apply tab open, applies for the bank's card on the bank's page and says so on leaving it: the tab marks the new application. */
    static void applyOnABanksPage(AppDriver app, String bankId, String card) {
        app.launch(ApplycardActivity.class);
        // The bank's card list is opened on top of the tab, keyed by the "bankId" extra.
        app.launch(OpenCardListActivity.class, "bankId", bankId);
        app.tap(card);
        app.follow();
        app.click("card_detail_apply_btn");
        app.follow();
        app.click("header_back");
        // Going back from the bank page raises a dialog, and answering 已提交申请 records the
        // application and raises the new-apply mark.
        app.clickInDialog("已提交申请");
    }

    @Test
    public void applyCardTabListsTheUsersBanksFirstAndThemeSubjects() {
        // the user follows 光大银行, then 招商银行
        FollowBanksTest.toggle(app, "光大银行", "招商银行");
        app.launch(ApplycardActivity.class);

        GridView banks = (GridView) app.view("applycard_banklist");
        // Two followed banks fill positions 0 and 1, and "全部银行" is always the last of the 8 cells,
        // at index 7.
        assertEquals(8, banks.getAdapter().getCount());
        assertEquals("光大银行", cell(banks, 0, R.id.applycard_bank_item_title));
        assertEquals("招商银行", cell(banks, 1, R.id.applycard_bank_item_title));
        assertEquals("全部银行", cell(banks, 7, R.id.applycard_bank_item_title));
        // the server's operation entry leads the three local ones
        GridView entries = (GridView) app.view("applycard_entry");
        assertEquals("特惠快讯", cell(entries, 0, R.id.entry_name));
        assertEquals("办卡进度", cell(entries, 1, R.id.entry_name));
        ImageView logo = (ImageView) entries.getChildAt(1).findViewById(R.id.entry_logo);
        // The 办卡进度 entry is local, so its icon comes from a drawable resource; it now sits at
        // index 1 because the server's 特惠快讯 entry leads.
        assertEquals(R.drawable.applycard_top_entry_banka_icon, Shadows.shadowOf(logo.getDrawable()).getCreatedFromResId());

        // a subject opens the card list of its theme
        app.tap("人气热申卡");
        Intent list = app.nextStarted();
        assertEquals(OpenCardListActivity.class.getName(), list.getComponent().getClassName());
        // The subject's theme id, 13, is passed on as the "themeId" extra.
        assertEquals("13", list.getStringExtra("themeId"));
    }

    @Test
    public void pendingApplicationShowsANoticeThatClearsTheNewDot() {
        applyOnABanksPage(app);
        // a later application, which the bank's progress page then shows approved, is left out
        applyOnABanksPage(app, "2", "中信淘宝卡");
        app.launch(ApplyCardRecordListActivity.class);
        app.click("query_btn");
        app.follow();
        app.click("header_close");
        // Closing the progress page and answering 已通过 marks that application as decided, so the
        // notice leaves it out.
        app.clickInDialog("已通过");
        app.launch(ApplycardActivity.class);

        // Only the pending 招商 application is named in the notice.
        assertEquals("招商YOUNG卡（青年版）", app.text("card_name"));
        assertEquals(View.VISIBLE, app.view("new_apply_point").getVisibility());
        app.click("notify");
        assertEquals(ApplyCardRecordListActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // Clicking the notice both clears the stored flag and hides the dot on the current screen.
        assertFalse(config.getOpenCardFlag("have_new_apply"));
        assertEquals(View.GONE, app.activity().findViewById(R.id.new_apply_point).getVisibility());
    }

    @Test
    public void serverDownKeepsTheLocalBanksAndSaysSo() {
        // The server is stopped before the tab loads, so every remote load fails and the friendly
        // error toast is shown.
        app.server.stop();
        app.launch(ApplycardActivity.class);
        assertEquals(app.activity().getString(R.string.friendly_error_toast), ShadowToast.getTextOfLatestToast());
        GridView banks = (GridView) app.view("applycard_banklist");
        // Without the server, the grid holds only the 4 local banks, with the local label "招行银行"
        // first.
        assertEquals(4, banks.getAdapter().getCount());
        assertEquals("招行银行", cell(banks, 0, R.id.applycard_bank_item_title));
        assertTrue(app.view("办卡进度").isShown());
    }
}
