/*
 * Runs the home-purchase restriction tool (tool 1013) end to end under Robolectric through one
 * AppDriver. setUp launches the tool once and waits until its downloaded rules are stored. Each
 * test then relaunches the tool, picks a city on the grid, answers the question list and reads the
 * verdict screen. startFor, answer and list all work on whatever activity the driver shows at that
 * moment, so they must be called in that order. tearDown stops the driver after every test.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.HosueQualifQuestionActivity;
import com.ralbemex.credit.HouseQualificationResultyActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.database.HouseQualifPathDao;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home-purchase restriction check (买房限购查询, tool 1013): the city list of FragmentHouseQualification
 * (rules from getConfigInfosUrl, kept in the local tables), the questions of HosueQualifQuestionActivity
 * and the verdict of HouseQualificationResultyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HousePurchaseRestrictionTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // the server's newer rules (version 2, eleven cities) are stored on a worker thread
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1013");
        HouseQualifPathDao paths = HouseQualifPathDao.getInstance(RuntimeEnvironment.getApplication());
        // The wait polls the path table for one choose-path key, which appears only after the
        // worker thread has stored the rules; checking the version before this would race that
        // thread.
        app.waitFor(() -> paths.findByChoosePath("厦门-1-1-2-1") != null);
        // Version 2 shows the stored rules are the downloaded ones, which is what lets startFor
        // and the channel test expect eleven cities.
        assertEquals(2, AppConfig.getInstance(RuntimeEnvironment.getApplication()).getHouseQualificationDataVersion());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Picks a city on the tool (reopened, so it lists the stored rules) and goes to the questions. */
    private void startFor(String city) {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1013");
        GridView cities = (GridView) app.view("fragment_qualification_gridView");
        // Eleven cells means the grid is built from the stored rules; a wrong count fails here,
        // before any click.
        assertEquals(11, cities.getAdapter().getCount());
        // Each cell is built fresh with getView and matched on its check_title text. A city
        // missing from the grid clicks nothing, so the test then fails on the activity check
        // below; duplicate titles would each be clicked.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            View cell = cities.getAdapter().getView(i, null, cities);
            if (city.equals(((TextView) cell.findViewById(R.id.check_title)).getText().toString())) {
                cities.performItemClick(cell, i, i);
            }
        }
        app.click("btn_next");
        // follow moves the driver onto the activity that btn_next started, so the assertion reads
        // the question screen.
        app.follow();
        assertEquals(HosueQualifQuestionActivity.class, app.activity().getClass());
    }

    /** Answers the current question with the option at index. */
    private void answer(int index) {
        ListView options = (ListView) app.view("list_question");
        // The row is built with getView and passed with position and id both equal to index; index
        // must be below the adapter count.
        options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
        app.click("btn_question_commit");
    }

    /**
     * Joins the tv_item text of every row in the list with that id, separated by " / ". Rows "a"
     * and "b" give "a / b", and an empty list gives "".
     */
    private String list(String id) {
        ListAdapter adapter = ((ListView) app.view(id)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ListView) app.view(id));
            sb.append(i == 0 ? "" : " / ").append(((TextView) row.findViewById(R.id.tv_item)).getText());
        }
        return sb.toString();
    }

    @Test
    public void theCheckIsTheHomeOfItsOwnApp() throws Exception {
        // The channel is set before MainActivity launches, and with it the main screen shows the
        // same eleven-city grid.
        AppDriver.channel(31013);
        app.launch(MainActivity.class);
        assertEquals(11, ((GridView) app.view("fragment_qualification_gridView")).getAdapter().getCount());
    }

    @Test
    public void nativeFamilyWithOneHomeMayBuyOneMore() {
        startFor("北京");
        assertEquals("1.您的户籍是？", app.text("tv_question_title"));
        // Option 0 for the household registration, then option 1 for homes already owned, leads
        // straight to the result screen.
        answer(0);
        assertEquals("2.您家庭在本市已有几套住房？", app.text("tv_question_title"));
        answer(1);
        app.follow();
        assertEquals(HouseQualificationResultyActivity.class, app.activity().getClass());
        assertEquals("您还可以在北京购买1套住房", app.text("tv_desc"));
        assertEquals("1.二套房商业贷款首付不低于60% / 2.二套房公积金贷款首付不低于60%", list("list_result"));
        // Tapping the policy tab refills the same list_result view with the city's policy text.
        app.tap("北京政策");
        assertEquals("北京户籍家庭限购2套住房。", list("list_result"));
    }

    @Test
    public void newcomerWithoutTheYearsIsRefused() {
        startFor("广州");
        // Option 1 at the registration question takes the branch whose second question asks about
        // two years of contributions; option 1 there leads to the refusal.
        answer(1);
        assertEquals("2.您在本市是否已连续缴纳社保或个税满2年？", app.text("tv_question_title"));
        answer(1);
        app.follow();
        assertEquals("非本市户籍需连续缴纳社保或个税满2年才能购房", app.text("tv_desc"));
        // A refusal shows the fail note, and its detail link starts WebActivity with the city's
        // policy page in WEBPAGE_URL.
        assertEquals(View.VISIBLE, app.view("ll_fail_note").getVisibility());
        assertEquals("非广州户籍家庭限购1套住房，购房前需在本市连续缴纳社保或个税满2年。", app.text("tv_fail_note"));
        app.click("tv_fail_detail");
        Intent web = app.nextStarted();
        assertNotNull(web);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://policy.house.example/guangzhou", web.getStringExtra("WEBPAGE_URL"));
    }
}
