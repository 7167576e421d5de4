package com.ralbemex;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: mvn -q test -Dtest=AppRun [-Dactivity=com.ralbemex.credit.X] [-Dextras="k=v;k2=v2"]
 * [-Dsteps="click:id-or-text;tap:id-or-text;type:id=text;back;wait:ms"]. Starts the backend stand-in, lets
 * Robolectric create the Application, launches the activity (IntroActivity by default), follows
 * every activity that is started and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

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

    /** Prints the screen after following every activity that has been started. */
    private static void show(AppDriver app) {
        for (Intent next = app.nextStarted(); next != null; next = app.nextStarted()) {
            System.out.println("=> " + (next.getComponent() == null ? next : next.getComponent().getClassName())
                    + (next.getExtras() == null ? "" : " " + next.getExtras()));
            if (next.getComponent() != null) {
                app.launch(next);
            }
        }
        System.out.print(app.screen());
    }
}
