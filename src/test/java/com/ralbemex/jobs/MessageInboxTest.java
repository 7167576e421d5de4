/*
 * Robolectric tests of the message inbox: each test signs the seed user in, puts rows into the
 * fake server's "messages" table, opens UserMsgActivity and reads rows built by the list's own
 * adapter. The first test also checks that opening the inbox marks every one of the user's
 * messages read on the server and clears the app's new-message flag, and that a detail link starts
 * WebActivity with the message's target URL. The second checks that the empty list's retry text
 * reloads. Each test gets a fresh AppDriver in setUp and stops it in tearDown.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.UserMsgActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: the message inbox (UserMsgActivity, the bell of the cards tab). */
@RunWith(RobolectricTestRunner.class)
public class MessageInboxTest {
    /**
     * App settings for the test application; the new-message flag is read from here both while
     * waiting and after the inbox opens.
     */
    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Every test needs a signed-in user, since messages are stored and looked up against
        // SeedUser.PHONE.
        SeedUser.signIn(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View row(int i) {
        ListView list = (ListView) app.view("usermsg_list");
        // Row i is built fresh from the adapter with no recycled view, so its texts and
        // visibilities reflect the adapter's data at call time.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsTheUsersMessagesNewestFirstAndMarksThemRead() {
        JSONObject offer = new JSONObject();
        offer.put("uid", SeedUser.PHONE);
        offer.put("title", "五月活动");
        offer.put("content", "刷卡满100立减20");
        offer.put("time", "2017-05-01 10:00:00");
        offer.put("itype", "5");
        offer.put("ctarget", "http://www.cardapp.example/act/5.html");
        offer.put("read", "0");
        // Stored unread ("0") next to the user's existing messages; the count of 3 asserted below
        // means two were already there.
        app.server.getState().insert("messages", offer);
        // the app's message socket tells of the unread messages
        app.launch(MainActivity.class);
        // Waiting for the flag before opening the inbox lets the later assertFalse show that the
        // inbox, not start-up, cleared it.
        app.waitFor(config::isNewUserMsg);
        app.launch(UserMsgActivity.class);
        assertEquals(3, ((ListView) app.view("usermsg_list")).getAdapter().getCount());
        // Newest first: the inserted offer's later time puts it at row 0, ahead of the seeded bill
        // reminder.
        assertEquals("五月活动", text(row(0), R.id.usermsg_item_title));
        assertEquals("账单提醒", text(row(1), R.id.usermsg_item_title));
        assertEquals("您尾号8888的光大信用卡本期账单已出，请按时还款。", text(row(1), R.id.usermsg_item_desc01));
        assertEquals("2017-03-01 09:00:00", text(row(1), R.id.usermsg_item_date));
        // The bill reminder shows no detail link, while the offer with a ctarget does (checked
        // below).
        assertEquals(View.GONE, row(1).findViewById(R.id.usermsg_item_detail).getVisibility());
        // Every stored message of the user, old and new, must now read "1".
        for (JSONObject message : app.server.getState().findAll("messages", "uid", SeedUser.PHONE)) {
            assertEquals("1", message.getString("read"));
        }
        assertFalse(config.isNewUserMsg());
        // an activity message opens its page
        View detail = row(0).findViewById(R.id.usermsg_item_detail);
        assertEquals("查看详情", ((TextView) detail).getText().toString());
        detail.performClick();
        Intent page = app.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.cardapp.example/act/5.html", page.getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void anEmptyInboxOffersARetry() {
        // Emptying the table makes the first load return nothing, so the no-data view with its
        // retry text shows.
        app.server.getState().table("messages").clear();
        app.launch(UserMsgActivity.class);
        assertEquals(0, ((ListView) app.view("usermsg_list")).getAdapter().getCount());
        JSONObject message = new JSONObject();
        message.put("uid", SeedUser.PHONE);
        message.put("title", "还款成功");
        message.put("content", "已还款500元");
        message.put("time", "2017-06-01 08:00:00");
        message.put("read", "0");
        app.server.getState().insert("messages", message);
        // The retry reloads from the server, which now holds the new message, so the no-data view
        // hides and that message becomes row 0.
        app.click("暂无消息，点击重试");
        assertFalse(app.shows("usermsg_nodate"));
        assertEquals("还款成功", text(row(0), R.id.usermsg_item_title));
    }
}
