/*
 * Robolectric tests of the credit score dashboard, which is opened as tool 1004 of
 * ToolSingleActivity. The tests check how the score follows from imported cards, where each
 * dashboard entry leads, the score history chart, the share screen's skin grid, and the states
 * when signed out and when the server is down. A test that needs a score first signs in the seed
 * user and seeds one card through BillsTabTest.seedCard, then launches the tool. The chart test
 * writes earlier months' rows straight into the server's scorehistory table before opening the
 * history. It asserts nothing about pixels: it passes when drawing, tapping and redrawing finish
 * without an exception.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.CardBillMangerActivity;
import com.ralbemex.credit.CreditPrivilegeActivity;
import com.ralbemex.credit.CreditScoresHistoryActivity;
import com.ralbemex.credit.CreditShareScoresActivity;
import com.ralbemex.credit.DegreeMainActivity;
import com.ralbemex.credit.FragmentCIXyb;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.LineChartData;
import com.ralbemex.ui.CreditScoresDashboard;
import com.ralbemex.ui.LineChartView;
import com.ralbemex.util.Utility;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Credit score dashboard (信用宝, tool 1004): FragmentCIXyb's score and tasks from getCreditScoreIndexUrl, and the score history. */
@RunWith(RobolectricTestRunner.class)
public class CreditScoreDashboardTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int score() {
        // The score is read from the dashboard view itself rather than from any text on screen.
        return ((CreditScoresDashboard) app.view("credit_scores")).getScore();
    }

    @Test
    public void scoreAndTasksOfTheSignedInUser() {
        SeedUser.signIn(app);
        BillsTabTest.seedCard(app, "21", "5674");
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1004");
        // 500, and 50 for the imported card
        assertEquals(550, score());
        assertEquals("查看", app.text("xyk_btn"));
        assertEquals("已导入1张信用卡", app.text("xyk_subtitle"));
        assertEquals("获取", app.text("zx_btn"));
        assertEquals("获取", app.text("xl_btn"));
        // 550 unlocks the first privilege: a red point until it is seen
        assertEquals(View.VISIBLE, app.view("credit_privilege").getRootView().findViewById(
                app.activity().getResources().getIdentifier("red_point", "id", app.activity().getPackageName())).getVisibility());
        app.opens("credit_privilege", CreditPrivilegeActivity.class);
        // Opening the privileges once is what hides the red point; the check runs after that
        // visit.
        assertTrue(!app.shows("red_point"));
        app.opens("xyk", CardBillMangerActivity.class);
        app.opens("xl", DegreeMainActivity.class);
        assertEquals("http://gjj.example/query/?source=13011&from=hsk", app.opens("gjj", WebActivity.class).getStringExtra("WEBPAGE_URL"));
        // the history: this month's score and what is left to do
        app.click("credit_scores");
        // follow moves on to the activity the click started, so the next assertion can check its
        // class.
        app.follow();
        assertEquals(CreditScoresHistoryActivity.class, app.activity().getClass());
        // The history header's first child holds the current month's score, the same 550 as on the
        // dashboard.
        assertEquals("550", ((android.widget.TextView) ((android.view.ViewGroup) app.view("header")).getChildAt(0)).getText().toString());
        assertTrue(app.shows("获取学历学籍"));
        app.tap("导入信用卡账单");
        assertEquals(BankListActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aYearOfHistoryIsDrawnAndSoAreFewerEmptyMonthsAfterIt() {
        JSONObject user = SeedUser.signIn(app);
        BillsTabTest.seedCard(app, "21", "5674");
        // the eleven months before this one were scored too
        for (int i = 11; i >= 1; i--) {
            JSONObject row = new JSONObject(true);
            row.put("uid", user.getString("uid"));
            row.put("month", YearMonth.now().minusMonths(i).toString());
            // The score rises by 5 a month. At i = 11 the month is eleven back with a score of
            // 500, and at i = 1 it is last month with 550. Together with this month's 550 from the
            // card, the chart has twelve points.
            row.put("score", String.valueOf(500 + 5 * (11 - i)));
            app.server.getState().insert("scorehistory", row);
        }
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1004");
        app.click("credit_scores");
        app.follow();
        View chart = app.view("credit_scores_history");
        // The bitmap is sized to the laid-out chart so that draw has a real canvas to paint on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        // twelve months, and a tap on the newest shows its score
        chart.draw(canvas);
        // The x is 36 dp in from the chart's right edge, where the newest month is tapped. A down
        // and an up at the same point make the tap.
        float x = chart.getWidth() - Utility.dpToPx(chart.getContext(), 36);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
        app.settle();
        chart.draw(canvas);
        // then six months without a score
        List<LineChartData> empty = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // The six months are labelled "1月" to "6月", each with a score of 0. setData replaces
            // the year of history, and the chart is drawn again.
            empty.add(new LineChartData(i + "月", 0));
        }
        ((LineChartView) chart).setData(empty);
        app.settle();
        chart.draw(canvas);
    }

    /** Whether the skin at index of the share screen's grid is marked as chosen. */
    private boolean chosen(int index) {
        android.widget.GridView grid = (android.widget.GridView) app.view("xybsharescore_gridview");
        // A skin counts as chosen when its selected_img child is visible.
        return grid.getChildAt(index).findViewById(com.ralbemex.chazhengxin.R.id.selected_img).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shareTheScoreCardWithASkin() {
        SeedUser.signIn(app);
        BillsTabTest.seedCard(app, "21", "5674");
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1004");
        Intent share = app.opens("scores_sort", CreditShareScoresActivity.class);
        assertEquals(550, share.getIntExtra("scores", 0));
        // The comment extra must equal the level comment that FragmentCIXyb builds for the score
        // "550".
        assertEquals(FragmentCIXyb.buildScoreLevelData("550").getLevelComment(), share.getStringExtra("comment"));
        app.launch(share);
        assertEquals("晒晒分", app.text("header_title"));
        // six skins, the first one chosen; a tap moves the choice
        assertEquals(6, ((android.widget.GridView) app.view("xybsharescore_gridview")).getChildCount());
        assertTrue(chosen(0) && !chosen(2));
        ((android.widget.GridView) app.view("xybsharescore_gridview")).getChildAt(2).performClick();
        app.settle();
        assertTrue(!chosen(0) && chosen(2));
    }

    @Test
    public void signedOutAndServerDown() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1004");
        // Signed out, the dashboard shows a score of 0, and both the credit report entry and the
        // share entry lead to LoginActivity.
        assertEquals(0, score());
        app.opens("zx", LoginActivity.class);
        app.opens("scores_sort", LoginActivity.class);
        // signed in but the server is away: a dialog offers to load again
        SeedUser.signIn(app);
        app.server.stop();
        // The user is signed in, but the server is stopped, so the relaunched tool's load fails
        // and the retry dialog shows.
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1004");
        assertTrue(app.dialogShows("哎呀！获取数据失败了"));
        assertTrue(app.dialogShows("重新加载"));
    }
}
