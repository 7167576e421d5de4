/*
 * Checks the tools directory grid and a class's article list. The grid's titles are collected by
 * building each cell from its adapter, and tapping one tool must start ToolSingleActivity with its
 * id. The article list is opened with type id and title extras and must open an article in
 * WebActivity. With the server stopped, the article screen must show the friendly error toast.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolArticleActivity;
import com.ralbemex.credit.ToolListActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 25: the tools directory (ToolListActivity) and a class's tool articles (ToolArticleActivity). */
@RunWith(RobolectricTestRunner.class)
public class ToolsDirectoryTest {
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
    public void directoryListsTheToolsAndOpensOne() {
        app.launch(ToolListActivity.class);
        GridView grid = (GridView) app.view("toollist_gridview");
        StringBuilder names = new StringBuilder();
        // Each cell is built with getView and no view to reuse, so every title comes from the
        // adapter, including cells not laid out on screen; each name is followed by a comma.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.toollist_item_title)).getText()).append(',');
        }
        // every tool but the last (装修记账), twelve: a full last row of four, no blank cells
        assertEquals("算房贷,算车贷,五险一金,查信用,滞纳金,算分期,早还房贷,买房税费,购车税费,理财收益,购房能力评估,买房限购查询,", names.toString());
        assertFalse(names.toString().contains("装修"));
        app.tap("买房税费");
        Intent tool = app.nextStarted();
        assertEquals(ToolSingleActivity.class.getName(), tool.getComponent().getClassName());
        // The tool id is passed as a string extra.
        assertEquals("1008", tool.getStringExtra("TOOLID_KEY"));
    }

    @Test
    public void classArticlesOpenInTheBrowser() {
        app.launch(ToolArticleActivity.class, "TYPEID_KEY", "8", "TITLE_KEY", "征信");
        assertEquals("征信", app.text("header_title"));
        ListView list = (ListView) app.view("article_list");
        // Two articles for the class, counted without header and footer views.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        app.tap("征信不良多久消除");
        Intent page = app.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("征信不良多久消除", page.getStringExtra("WEBPAGE_TITLE"));
        // Only the http prefix of the article URL is checked.
        assertTrue(page.getStringExtra("WEBPAGE_URL").startsWith("http"));
    }

    @Test
    public void aFailedLoadIsReported() {
        // Stopping the server before launch makes the article request fail.
        app.server.stop();
        app.launch(ToolArticleActivity.class, "TYPEID_KEY", "8", "TITLE_KEY", "征信");
        assertEquals(app.activity().getString(R.string.friendly_error_toast), ShadowToast.getTextOfLatestToast());
    }
}
