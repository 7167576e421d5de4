package com.ralbemex.jobs;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WealthProductDetailTest {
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
    public void peek() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1010");
        android.widget.ListView list = (android.widget.ListView) app.view("p2p_list");
        System.out.println(app.screen());
        android.view.View row = list.getChildAt(list.getHeaderViewsCount() + 1);
        row.performClick();
        list.performItemClick(row, list.getHeaderViewsCount() + 1, 0);
        app.settle();
        System.out.println(app.nextStarted());
    }
}
