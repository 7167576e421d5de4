package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.FragmentCard;
import com.ralbemex.credit.FragmentMain;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.MyCreditActivity;
import com.ralbemex.credit.OpenCardExclusiveListActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 2: the app shell (MainActivity): push messages, tab selection, device binding, message alarm, back. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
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
    public void pushNotificationOpensItsPage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.ralbemex.credit.push_service");
        push.putExtra("com.avos.avoscloud.Data",
                "{\"title\":\"关注银行\",\"alert\":\"关注你的银行\",\"data\":{\"type\":23,\"value\":\"\",\"value2\":\"\"}}");
        context.sendBroadcast(push);
        app.settle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(23, open.getIntExtra("PUSH_VALUE_TYPE_KEY", -1));
        // tapping the notification starts the shell, which goes on to the pushed page
        app.launch(open);
        assertTrue(app.activity() instanceof MainActivity);
        assertEquals(MyCreditActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabExtraSelectsTabAndBackReturnsHomeThenExits() {
        app.launch(MainActivity.class);
        assertTrue(app.shownTab() instanceof FragmentMain);
        app.current.newIntent(new Intent().putExtra("FLAG_FRAGMENT_ID", 3));
        app.settle();
        assertTrue(app.shownTab() instanceof FragmentCard);
        // back on another tab goes home first; on home it takes two presses to leave
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        app.activity().onKeyUp(KeyEvent.KEYCODE_BACK, back);
        app.settle();
        assertTrue(app.shownTab() instanceof FragmentMain);
        app.activity().onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertFalse(app.activity().isFinishing());
        app.activity().onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void deviceIsBoundAndSignedInUserHearsOfUnreadMessages() throws Exception {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // signing in brings the account's banks (21, 3) to the phone
        SeedUser.signIn(app);
        assertFalse(config.isNewUserMsg());
        OpenCardExclusiveListActivity.applySupplementList = null;
        app.launch(MainActivity.class);
        // the banks' supplement fields were fetched for the application forms
        assertEquals(app.server.getState().rows("apply-fields").size(), OpenCardExclusiveListActivity.applySupplementList.size());
        // the stand-in kept this installation with the user's banks and city
        JSONObject device = app.server.getState().rows("installations").get(0);
        assertEquals("21#3", device.getString("bankId"));
        assertEquals("13800138000", device.getString("uid"));
        // the seed user has an unread message: the message socket raises the flag
        app.waitFor(config::isNewUserMsg);
        assertTrue(config.isNewUserMsg());
    }
}
