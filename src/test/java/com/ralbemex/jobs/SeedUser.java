package com.ralbemex.jobs;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.LoginActivity;

import org.robolectric.android.controller.ActivityController;

/** The stand-in's seed user (13800138000 / abc123, banks 21 and 3), signed in through LoginActivity as a user does. */
final class SeedUser {
    static final String PHONE = "13800138000";

    private SeedUser() {
    }

    /** Signs in on the login screen; the screen shown before it (if any) is the current one again, as when the login closes. */
    static JSONObject signIn(AppDriver app) {
        ActivityController<? extends Activity> before = app.current;
        app.launch(LoginActivity.class);
        app.type("phonenumberinput", PHONE);
        app.type("passwordinput", "abc123");
        app.click("loginbtn");
        if (before != null) {
            app.current = before;
        }
        return app.server.getState().user(PHONE);
    }
}
