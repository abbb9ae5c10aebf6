/*
 * Counts down once per second from a start value and reports each tick to a CDCallBack. A Timer
 * thread sends the current count to a Handler, which runs the callbacks on the Handler's thread.
 * At zero or below the Handler calls onStop and cancels both the task and the timer. Because a
 * cancelled Timer cannot be scheduled again, each instance supports only one start().
 */
package com.brilelia.toolkits;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownUtil {
    private int count = 0;
    private Timer timer = new Timer();
    private TimerTask task;
    private CDCallBack callBack = null;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that built
     * this object. That thread must have a looper.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The automatic stop cancels the task and timer only when a callback is set. Without
            // one, ticks keep arriving with zero and then negative values.
            if (msg.what <= 0)
            {
                if (CountDownUtil.this.callBack != null) {
                    CountDownUtil.this.callBack.onStop();
                    CountDownUtil.this.task.cancel();
                    CountDownUtil.this.timer.cancel();
                }
            }
            else if (CountDownUtil.this.callBack != null) {
                CountDownUtil.this.callBack.onTask(msg.what);
            }
            super.handleMessage(msg);
        }
    };

    public CountDownUtil(int startCount)
    {
        this.count = startCount;
        this.task = new TimerTask()
        {
            public void run()
            {
                // Post-decrement sends the current value first. Starting at 3 gives messages 3, 2,
                // 1 and 0 at 1 s, 2 s, 3 s and 4 s: onTask sees 3, 2 and 1, and onStop fires on 0.
                CountDownUtil.this.handler.sendEmptyMessage(CountDownUtil.this.count--);
            }
        };
    }

    public void stopUtils() {
        if (this.callBack != null) {
            this.callBack.onStop();
        }
        this.task.cancel();
        this.timer.cancel();
    }

    public CountDownUtil setCDCallBack(CDCallBack callback) {
        this.callBack = callback;
        return this;
    }
    public void start() {
        if (this.callBack != null) {
            this.callBack.onStart();
        }
        // The first tick comes after one second, not at once. Calling start twice, or after a
        // stop, throws from Timer.
        this.timer.schedule(this.task, 1000L, 1000L);
    }
    public static abstract interface CDCallBack
    {
        public abstract void onStart();

        public abstract void onStop();
        

        public abstract void onTask(int seconds);
    }
}
