package com.ralbemex.jobs;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.util.AppConfig;

import org.robolectric.RuntimeEnvironment;

/** The stand-in's seed user (13800138000 / abc123, banks 21 and 3), signed in as LoginActivity leaves it. */
final class SeedUser {
    static final String PHONE = "13800138000";

    private SeedUser() {
    }

    static JSONObject signIn(AppDriver app) {
        JSONObject user = app.server.getState().user(PHONE);
        String token = app.server.getState().signIn(user);
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).saveAtlLogin(token, user.getString("appId"), user.getString("id"));
        return user;
    }
}
