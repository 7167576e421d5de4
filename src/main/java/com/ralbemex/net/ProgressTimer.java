/*
 * Drives a 100-step progress indicator from a background thread, posting message code 1048628 with
 * the new step in arg1 after each randomized delay. The constructor splits the requested duration
 * into three segments that run at different speeds. run sleeps through those segments, waiting on
 * lock while paused or, when holdLast is set, before the last step. Other threads call setPaused,
 * finishNow and finishIfReached to resume the timer or rush the remaining steps.
 */
package com.ralbemex.net;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

public class ProgressTimer implements Runnable{

    private volatile boolean stopped = false;
    private int steps = 100;  // 100%
    private int[] stepDelays = new int[steps];
    private int[] segmentSizes = new int[3];
    private int threshold;
    private int delay;  // delay for one progress
    private int totalDuration = 1000; // 1s to finish the remaining progress
    private Handler handler;
    private int currentStep = 0;
    private boolean paused = false;
    private boolean holdLast = false;
    /**
     * This is the monitor shared by run and setPaused. new String gives a distinct object rather
     * than the interned literal.
     */
    private String lock = new String("");

    public ProgressTimer(int totalDuration, boolean holdLast, int threshold, Handler handler) {
        this.handler = handler;
        this.holdLast = holdLast;
        this.threshold = threshold;
        computeDelays(totalDuration);
    }

    @Override
    public void run() {
        currentStep = 0;
        while (!stopped) {
            if (currentStep >= steps) {
                break;
            }
            synchronized (lock) {
                // && binds before ||, so the wait happens when paused, or when holdLast is set and
                // only the final step remains. It lasts until setPaused(false) notifies, and loops
                // again if paused is still true.
                if (this.holdLast && currentStep == steps - 1 || paused) {
                    try {
                        do {
                            lock.wait();
                        } while (paused);
                    } catch (InterruptedException e) {
                        // An interrupt while waiting ends run without setting stopped, unlike an
                        // interrupt during the sleep below.
                        break;
                    }
                }
            }
            try {
                Thread.sleep(stepDelays[currentStep]);
                Message msg = handler.obtainMessage();
                msg.what = 1048628;
                // arg1 is the step just completed, 1 through 100.
                msg.arg1 = ++currentStep;
                msg.sendToTarget();
            } catch (InterruptedException e) {
                stopped =true;
                break;
            }
        }
    }

    private void computeDelays(int totalDuration) {
        Random random = new Random();
        // These are three random segment sizes summing to 100. The first is 1 to 90, the second is
        // 1 to 99 minus the first, and the third takes the rest, so each is at least 1.
        segmentSizes[0] = random.nextInt(steps - 10) + 1;
        segmentSizes[1] = random.nextInt(steps - segmentSizes[0] - 1 ) + 1;
        segmentSizes[2] = steps - segmentSizes[0] - segmentSizes[1];
        // Steps 0-29, 30-69 and 70-99 each share out their segment's fraction of the duration
        // evenly. Example with totalDuration 2000 and sizes 40, 30, 30: the delays are 26 ms, 15
        // ms and 20 ms, about 1980 ms in all, since int truncation makes the sum slightly short.
        for (int i = 0; i < steps; i ++) {
            if (i < 30) {
                delay = (int) ((float) (segmentSizes[0] * totalDuration) / steps / 30.0f);
            } else if (i < 70) {
                delay = (int) ((float) (segmentSizes[1] * totalDuration) / steps / 40.0f);
            } else {
                delay = (int) ((float) (segmentSizes[2] * totalDuration) / steps / 30.0f);
            }
            stepDelays[i] = delay;
        }
    }

    public void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
            if (!paused) {
                lock.notifyAll();
            }
        }
    }

    public void finishNow() {
        if (currentStep >= steps) {
            return;
        }
        // Spreads the totalDuration field, 1000 ms, evenly over the steps left; at step 60 each of
        // the last 40 steps sleeps 25 ms.
        delay = totalDuration / (steps - currentStep);
        for (int i = currentStep; i < steps; i ++) {
            stepDelays[i] = delay;
        }
        // Clearing holdLast and unpausing releases any wait in run, so the timer continues through
        // to step 100.
        holdLast = false;
        setPaused(false);
    }

    public void finishIfReached(int onPage) {
        if (threshold <= onPage) {
            finishNow();
        }
    }
}
