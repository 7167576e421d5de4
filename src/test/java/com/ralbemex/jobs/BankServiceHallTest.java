/*
 * Checks the bank service hall list. When a user is signed in, their banks fill a header above all
 * the other banks; when nobody is signed in, every bank is an ordinary row. Tapping a bank opens
 * its own hall. The tests also cover what happens when the server stops, both before the list
 * loads and before a hall loads. names and collect walk the view tree to read bank names in the
 * order they are laid out.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BankServerActivity;
import com.ralbemex.credit.NewBankServerHallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bank service hall list: the signed-in user's banks in the header, the other banks below. */
@RunWith(RobolectricTestRunner.class)
public class BankServiceHallTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Bank names shown under a view, in order, at most n. */
    private static String names(View v, int n) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb, n);
        return sb.toString();
    }

    /**
     * A depth-first walk that appends each visible bank name. Because && binds tighter than ||, it
     * stops at any view that is not visible, or once n names are held. The length check matters
     * because "".split(",") returns one element, so with n = 1 an empty builder would otherwise
     * stop before its first name. With sb "A,B" and n = 2, split gives 2 >= 2 and nothing more is
     * added.
     */
    private static void collect(View v, StringBuilder sb, int n) {
        if (v.getVisibility() != View.VISIBLE || sb.toString().split(",").length >= n && sb.length() > 0) {
            return;
        }
        // A view with the bank_info_name id counts as a leaf and its children are not visited; the
        // cast assumes that id is always a TextView.
        if (v.getId() == R.id.bank_info_name) {
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, n);
            }
        }
    }

    @Test
    public void myBanksFirstThenOthers() {
        SeedUser.signIn(app);
        app.launch(BankServerActivity.class);
        assertEquals("我的银行", app.text("tv_mybank"));
        // An n of 99 sets no practical limit, so every visible name under the header is read.
        assertEquals("招商银行,光大银行", names(app.view("mybank_list"), 99));
        ListView list = (ListView) app.view("open_card_list_view");
        // every other bank below the header
        assertEquals(app.server.getState().rows("cardbanks").size() - 2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The header is laid out among the list's children ahead of the rows, so the first two
        // names are the user's banks and the next two are rows.
        assertEquals("招商银行,光大银行,中信银行,平安银行", names(list, 4));
        // a bank opens its own hall
        app.tap("中信银行");
        Intent hall = app.nextStarted();
        assertEquals(NewBankServerHallActivity.class.getName(), hall.getComponent().getClassName());
        // The hall receives the bank id as a String extra, here "2".
        assertEquals("2", hall.getStringExtra("KEY_BANKID"));
    }

    @Test
    public void signedOutAllBanksAreOthers() {
        app.launch(BankServerActivity.class);
        // When signed out, the "my banks" label is GONE, not just left empty.
        assertEquals(View.GONE, app.activity().findViewById(R.id.tv_mybank).getVisibility());
        // With no header, the first three names all come from rows.
        assertEquals("招商银行,光大银行,中信银行", names(app.view("open_card_list_view"), 3));
    }

    @Test
    public void aHallWhoseRequestsFailStopsItsRefreshSpinner() {
        app.launch(BankServerActivity.class);
        app.tap("中信银行");
        // the server goes away before the hall loads: offers, cards and functions all fail
        app.server.stop();
        app.follow();
        assertEquals("中信服务大厅", app.text("header_title"));
        assertTrue(app.shows("下拉刷新"));
        // The pull label is back and the refreshing text is gone, which shows that the failed
        // requests still ended the refresh.
        assertFalse(app.shows("正在刷新..."));
    }

    @Test
    public void serverFailureShowsRetryView() {
        // The server is stopped before launch, so the very first list request fails and the retry
        // view's text is shown.
        app.server.stop();
        app.launch(BankServerActivity.class);
        assertEquals("暂无数据，点击重试", app.text("no_dataview"));
    }
}
