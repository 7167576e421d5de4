package com.ralbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.util.AppConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * Starts the app under Robolectric as Android would and prints each screen:
 * mvn -q test -Dtest=AppRun [-Dactivity=com.ralbemex.credit.X] [-Dextras="k=v;k2=v2"] [-Dsteps="click:id|text;type:id=text;back;wait:ms"]
 * The backend stand-in runs on an ephemeral port and AppConfig's domain points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private ActivityController<? extends Activity> current;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        BackendServer server = BackendServer.start(0);
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setDomain(server.getBaseUrl());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent();
        String name = System.getProperty("activity", "com.ralbemex.credit.IntroActivity");
        for (String kv : System.getProperty("extras", "").split(";")) {
            if (kv.contains("=")) {
                intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        current = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup();
        settle();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            Activity a = current.get();
            if (step.startsWith("click:")) {
                find(a.getWindow().getDecorView(), arg, false).performClick();
            } else if (step.startsWith("type:")) {
                ((EditText) find(a.getWindow().getDecorView(), arg.substring(0, arg.indexOf('=')), true))
                        .setText(arg.substring(arg.indexOf('=') + 1));
            } else if (step.equals("back")) {
                a.onBackPressed();
            } else if (step.startsWith("wait:")) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
            }
            settle();
        }
        server.stop();
    }

    /** Lets the main looper and the network run, follows a started activity, then prints the screen. */
    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = Shadows.shadowOf(current.get()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            System.out.println("=> " + next.getComponent().getClassName() + " " + (next.getExtras() == null ? "" : next.getExtras()));
            current = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
            settle();
            return;
        }
        StringBuilder sb = new StringBuilder("== " + current.get().getClass().getSimpleName()
                + (current.get().isFinishing() ? " (finishing)" : "") + "\n");
        print(current.get().getWindow().getDecorView(), 0, sb);
        System.out.print(sb);
    }

    private static View find(View v, String key, boolean byIdOnly) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(v)) || (!byIdOnly && v instanceof TextView && key.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, byIdOnly);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void print(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (id != null || text) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text) {
                sb.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), depth, sb);
            }
        }
    }
}
