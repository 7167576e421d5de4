/*
 * Checks that, under channel 31001, each tile on MainActivity's home starts the expected screen.
 * opens taps a tile by its label or view id and returns the intent it started, and for most tiles
 * that intent's TOOLID_KEY names the house tool. Two tiles lead elsewhere: one to the credit
 * report screen and one to a web page. The channel is set in setUp before the driver is built, so
 * every launch in the test sees it.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.CreditInfoMainActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** House topic home (房贷 app 31001, tab main1001): FragmentHouseLoanTotal's tiles open the house tools. */
@RunWith(RobolectricTestRunner.class)
public class HouseTopicHomeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.channel(31001);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void tilesOpenTheHouseTools() {
        app.launch(MainActivity.class);
        assertEquals("首页", app.text("header_title"));
        // opens hands back the started intent without following it, so every tile is tapped from
        // the same home screen; only the final tap and follow enter a tool.
        assertEquals("1011", app.opens("购房力", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        assertEquals("1001", app.opens("算房贷", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        assertEquals("1008", app.opens("房产税", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        assertEquals("1012", app.opens("houseloantotal_zhuangxiu", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        assertEquals("1013", app.opens("购房资格查询", ToolSingleActivity.class).getStringExtra("TOOLID_KEY"));
        app.opens("央行征信查询", CreditInfoMainActivity.class);
        assertEquals("http://gjj.example/query/?source=13001&from=hsk",
                app.opens("公积金查询", WebActivity.class).getStringExtra("WEBPAGE_URL"));
        // a tile leads into its tool
        app.tap("早还贷");
        app.follow();
        assertEquals("房贷提前还款", app.text("header_title"));
    }
}
