package com.ralbemex;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: mvn -q test -Dtest=AppRun [-Dactivity=com.ralbemex.credit.X] [-Dextras="k=v;k2=v2"]
 * [-Dsteps="click:id-or-text;tap:id-or-text;type:id=text;back;wait:ms"]. Starts the backend stand-in, lets
 * Robolectric create the Application, launches the activity (IntroActivity by default), follows
 * every activity that is started, goes back to the one below (with its result) when one finishes,
 * and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /** The activities below the current one, as Android's task keeps them. */
    private static final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("activity", "com.ralbemex.credit.IntroActivity"));
        for (String kv : System.getProperty("extras", "").split(";")) {
            if (kv.contains("=")) {
                intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        app.launch(intent);
        show(app);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("click:")) {
                app.click(arg);
            } else if (step.startsWith("tap:")) {
                app.tap(arg);
            } else if (step.startsWith("type:")) {
                app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (step.equals("back")) {
                app.back();
            } else if (step.startsWith("wait:")) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                        .idleFor(java.time.Duration.ofMillis(Long.parseLong(arg)));
                app.settle();
            }
            show(app);
        }
        app.stop();
    }

    /**
     * Prints the screen after following every activity that has been started and going back from
     * every one that has finished.
     */
    private static void show(AppDriver app) {
        boolean moved = true;
        while (moved) {
            for (Intent next = app.nextStarted(); next != null; next = app.nextStarted()) {
                System.out.println("=> " + (next.getComponent() == null ? next : next.getComponent().getClassName())
                        + (next.getExtras() == null ? "" : " " + next.getExtras()));
                if (next.getComponent() != null) {
                    if (app.activity().isFinishing()) {
                        app.current.pause().stop().destroy();
                    } else {
                        below.push(app.current.pause().stop());
                    }
                    app.launch(next);
                }
            }
            moved = app.activity().isFinishing() && !below.isEmpty();
            if (moved) {
                ActivityController<? extends Activity> done = app.current;
                ShadowActivity finished = Shadows.shadowOf(done.get());
                app.current = below.pop();
                done.pause().stop().destroy();
                System.out.println("<= " + app.activity().getClass().getName());
                try {
                    Shadows.shadowOf(app.activity()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                } catch (RuntimeException startedForNoResult) {
                    // started with startActivity: there is no result to hand back
                }
                app.current.restart().resume();
                app.settle();
            }
        }
        System.out.print(app.screen());
    }
}
