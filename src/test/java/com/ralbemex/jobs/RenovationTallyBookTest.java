/*
 * Exercises the renovation tally tool, opened as ToolSingleActivity with tool id 1012, and its
 * record, list and sync screens. setUp keeps the tool's controller in book. record() opens the
 * record screen from a category's + button and types an amount, and after key_ok finishes that
 * screen the tests set app.current back to book and settle so that later lookups hit the tally
 * screen again. Dialogs are driven through ShadowDialog with view ids resolved by name. Synced
 * data lands in the server's "decorations" table, rows keyed by uid and kind, which count()
 * tallies.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.DecorationRecordListActivity;
import com.alibaba.fastjson.JSONObject;
import com.ralbemex.credit.DecorationTakeRecordActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Renovation tally book (装修记账, tool 1012): FragmentDecorationTallyBook's categories and books,
 * DecorationTakeRecordActivity's keypad, DecorationRecordListActivity's monthly list, and the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RenovationTallyBookTest {
    private AppDriver app;
    /**
     * The tally screen's controller, needed to point the driver back at it after follow() moves to
     * another screen, and to destroy it in the sync test.
     */
    private ActivityController<? extends Activity> book;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1012");
        // Read straight after launch, while app.current is still the tool screen.
        book = app.current;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "name percent records total" of each category row. */
    private String categories() {
        // Group views are built from the adapter with a null convertView, so every category is
        // read even if not on screen, formatted as name, percent, records and total.
        ExpandableListView list = (ExpandableListView) app.view("decoration_list");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            sb.append(i == 0 ? "" : ", ").append(text(row, "name")).append(' ').append(text(row, "percent"))
                    .append(' ').append(text(row, "recordNum")).append(' ').append(text(row, "total"));
        }
        return sb.toString();
    }

    private String text(View row, String id) {
        // Resolves the view id from its name at run time, so callers pass ids as strings.
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()))).getText().toString();
    }

    /** Opens 记一笔 from a category's + and types an amount on the keypad. */
    private void record(int category, String subCategory, String amount) {
        ExpandableListView list = (ExpandableListView) app.view("decoration_list");
        // getChildAt counts only on-screen rows, so the group's flat position is offset by the
        // first visible position. For example, with all groups collapsed and the list at the top,
        // category 1 is flat position 1 and child 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(category));
        list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(list.getResources().getIdentifier("add", "id", list.getContext().getPackageName())).performClick();
        app.follow();
        assertEquals(DecorationTakeRecordActivity.class, app.activity().getClass());
        app.tap(subCategory);
        for (char c : amount.toCharArray()) {
            // '.' maps to key_point and each digit to key_<digit>; an empty amount presses no key,
            // which amountsAndBudgetAreChecked uses to confirm with nothing typed.
            app.click(c == '.' ? "key_point" : "key_" + c);
        }
    }

    @Test
    public void spendingsAddUpByCategory() {
        assertEquals("建材 0.0% 0笔 0.00, 人工 0.0% 0笔 0.00, 软装 0.0% 0笔 0.00, 家电 0.0% 0笔 0.00, 其它 0.0% 0笔 0.00", categories());
        record(0, "墙砖", "1200");
        app.click("remark_btn");
        app.type("remark_edit", "客厅");
        app.click("complete_btn");
        app.click("key_ok");
        assertTrue(app.activity().isFinishing());
        // The record screen finished on key_ok, so the driver is pointed back at the tally screen
        // before the next lookup.
        app.current = book;
        app.settle();
        record(1, "瓦工", "3600");
        app.click("key_ok");
        app.current = book;
        app.settle();
        assertEquals("4800.00", app.text("total_expenditure"));
        // Percent is each category's share of the 4800 total: 1200 / 4800 = 25.0% and 3600 / 4800
        // = 75.0%.
        assertEquals("建材 25.0% 1笔 1200.00, 人工 75.0% 1笔 3600.00, 软装 0.0% 0笔 0.00, 家电 0.0% 0笔 0.00, 其它 0.0% 0笔 0.00", categories());
        // the monthly list of the book
        app.click("record");
        app.follow();
        assertEquals(DecorationRecordListActivity.class, app.activity().getClass());
        assertEquals("流水共2笔", app.text("flow_count"));
        assertEquals("4800.00", app.text("expenditure"));
        assertEquals("客厅", app.text("remark"));
    }

    /** 账本 opens the drawer of books; Robolectric draws no frames, so its slide is finished at once. */
    private void openBooks() {
        app.click("book");
        ((DrawerLayout) app.view("drawerlayout")).openDrawer(Gravity.LEFT, false);
        app.settle();
    }

    /** Types into a field of the latest dialog and clicks one of its views. */
    private void inDialog(String field, String text, String click) {
        // Uses the most recently shown dialog, so this must follow the click that opens it.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.content.res.Resources res = dialog.getContext().getResources();
        ((EditText) dialog.findViewById(res.getIdentifier(field, "id", dialog.getContext().getPackageName()))).setText(text);
        dialog.findViewById(res.getIdentifier(click, "id", dialog.getContext().getPackageName())).performClick();
        app.settle();
    }

    @Test
    public void amountsAndBudgetAreChecked() {
        record(0, "地板", "");
        app.click("key_ok");
        assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
        // two decimals at most; 删除 takes the last digit back
        for (String key : new String[] {"key_1", "key_point", "key_2", "key_3", "key_4"}) {
            app.click(key);
        }
        app.click("key_ok");
        assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
        app.click("key_del");
        // "1.234" has three decimals and is refused; deleting the last digit leaves 1.23, which is
        // accepted.
        assertEquals("1.23", app.text("value_edit"));
        app.click("key_ok");
        app.current = book;
        app.settle();
        assertEquals("1.23", app.text("total_expenditure"));
        // a budget of 20万 for the book
        app.click("add_budget");
        inDialog("budget", "0.5", "confirm");
        // 0.5 is refused as a budget; 200000 is accepted and shown in units of 10000 as 20.00万.
        assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
        inDialog("budget", "200000", "confirm");
        assertEquals("20.00万", app.text("budget"));
    }

    @Test
    public void aLargeBudgetReopensAsPlainDigits() {
        app.click("add_budget");
        inDialog("budget", "12000000", "confirm");
        // reopened, the dialog shows the budget as plain digits
        app.click("budget_view");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        int id = dialog.getContext().getResources().getIdentifier("budget", "id", dialog.getContext().getPackageName());
        assertEquals("12000000", ((EditText) dialog.findViewById(id)).getText().toString());
    }

    @Test
    public void booksKeepTheirOwnSpendingsAndSync() {
        record(1, "木工", "5000");
        app.click("key_ok");
        app.current = book;
        app.settle();
        // a second book starts empty
        openBooks();
        app.tap("add_img");
        inDialog("book_name", "新房", "confirm");
        app.tap("新房");
        // The new book becomes current when tapped, and the earlier 5000 record is not in it.
        assertEquals("0.00", app.text("total_expenditure"));
        // the first book can't be deleted
        openBooks();
        app.click("edit");
        app.tap("装修账本");
        app.click("delete");
        assertEquals("装修账本不能删除", ShadowToast.getTextOfLatestToast());
        app.click("edit");
        // syncing needs a sign-in
        app.click("sync");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // signIn returns the user row, whose uid keys the stored and counted decoration rows.
        JSONObject user = SeedUser.signIn(app);
        // a book kept on the server from another phone
        JSONObject other = JSONObject.parseObject("{\"bookId\":1500000000000,\"bookName\":\"老房\",\"bookColor\":\"#FFB72E\","
                + "\"updateTime\":1500000000000,\"budget\":0,\"isDelete\":0}");
        JSONObject stored = new JSONObject();
        stored.put("uid", user.getString("uid"));
        stored.put("kind", "book");
        // The row's id is the book's bookId as a string, wrapped with the uid and kind the sync
        // looks up.
        stored.put("id", "1500000000000");
        stored.put("row", other);
        app.server.getState().insert("decorations", stored);
        app.click("sync");
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        // the server keeps the phone's two books and its spending, and the phone gets the third book
        assertEquals(3, count("book", user));
        assertEquals(1, count("record", user));
        openBooks();
        assertTrue(app.shows("老房"));
    }

    @Test
    public void aSpendingKeepsTheSubCategoryPickedOnItsTab() {
        record(0, "墙砖", "1200");
        // a look at another tab clears the amount and leaves 墙砖 picked on 建材
        app.tap("人工");
        app.tap("建材");
        app.click("key_5");
        app.click("key_ok");
        app.current = book;
        app.settle();
        app.click("record");
        app.follow();
        // The record list shows 墙砖, the sub-category picked before switching tabs, not a default
        // of 建材.
        assertEquals("墙砖", app.text("sub_category_name"));
    }

    @Test
    public void deletingTheLastSpendingEmptiesTheList() {
        record(0, "墙砖", "1200");
        app.click("key_ok");
        app.current = book;
        app.settle();
        app.click("record");
        app.follow();
        app.click("delete_btn");
        assertEquals("流水共0笔", app.text("flow_count"));
        // no month row is left behind
        assertFalse(app.shows("date"));
    }

    @Test
    public void leavingDuringASyncKeepsTheAppRunning() {
        SeedUser.signIn(app);
        openBooks();
        app.view("sync").performClick();
        // the user leaves before the server answers; the answer is still imported
        book.pause().stop().destroy();
        app.settle();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
    }

    private int count(String kind, JSONObject user) {
        int n = 0;
        for (JSONObject row : app.server.getState().findAll("decorations", "uid", user.getString("uid"))) {
            n += kind.equals(row.getString("kind")) ? 1 : 0;
        }
        // Counts only rows of the given kind among all of the user's decoration rows.
        return n;
    }
}
