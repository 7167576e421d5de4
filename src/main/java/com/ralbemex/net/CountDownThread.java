package com.ralbemex.net;

import android.os.Handler;
import android.os.Message;

/**
 * Counts down once a second from the given number of seconds, posting what 60 with the seconds
 * left in arg1 to the handler: first the full count, last 0. stopCountDown ends it without a
 * further message.
 */
public class CountDownThread extends Thread {

    private final int seconds;
    private final Handler handler;
    private volatile boolean stopped = false;

    public CountDownThread(int seconds, Handler handler) {
        this.seconds = seconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        for (int left = seconds; left >= 0 && !stopped; left--) {
            Message msg = handler.obtainMessage(60);
            msg.arg1 = left;
            msg.sendToTarget();
            if (left == 0) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void stopCountDown() {
        stopped = true;
        interrupt();
    }
}
