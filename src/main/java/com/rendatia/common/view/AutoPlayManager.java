/*
 * loop() resets the turn budget from broadcastTimes and schedules playTask. playTask turns one
 * page and reschedules itself on the same main-thread Handler until the budget reaches zero.
 * Settings changed after loop() take effect only at the next call of loop().
 */
package com.rendatia.common.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 图片轮换自动播放管理
 * Turns an ImageIndicatorView to its next page at a fixed interval on the main thread, going
 * from the last page back to the first. While the view has fewer than two pages (e.g. before its
 * images arrive) the loop keeps waiting without using up any turns.
 */
public class AutoPlayManager {

    private final ImageIndicatorView mImageIndicatorView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean broadcastEnable = false;
    /** Page turns to make; -1 turns forever. */
    private int broadcastTimes = -1;
    private int timesLeft;
    private long firstTime = 3000;
    private long intervalTime = 3000;

    public AutoPlayManager(ImageIndicatorView imageIndicatorView) {
        mImageIndicatorView = imageIndicatorView;
    }

    public void setBroadcastEnable(boolean flag) {
        broadcastEnable = flag;
    }

    /**
     * @param times number of page turns, or -1 for no end
     */
    public void setBroadCastTimes(int times) {
        broadcastTimes = times;
    }

    /**
     * @param first    delay before the first turn, in ms
     * @param interval delay between turns, in ms
     */
    public void setBroadcastTimeIntevel(long first, long interval) {
        firstTime = first;
        intervalTime = interval;
    }

    /**
     * Starts (or restarts) the loop. Does nothing unless broadcasting is enabled.
     */
    public void loop() {
        // Drops any pending turn first, so calling loop() twice never runs two chains side by
        // side.
        handler.removeCallbacks(playTask);
        timesLeft = broadcastTimes;
        if (broadcastEnable && timesLeft != 0) {
            handler.postDelayed(playTask, firstTime);
        }
    }

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without rescheduling; turning broadcasting back on needs another call
            // to loop().
            if (!broadcastEnable) {
                return;
            }
            int total = mImageIndicatorView.getTotalCount();
            if (total > 1) {
                // Example: with 4 pages and index 3, (3+1) % 4 = 0 wraps to the first page.
                mImageIndicatorView.setCurrentItem((mImageIndicatorView.getCurrentIndex() + 1) % total);
                if (timesLeft > 0) {
                    timesLeft--;
                }
            }
            // With broadcastTimes 3, the chain makes three turns and stops. With -1 the count is
            // never decremented and never reaches 0, so the chain keeps rescheduling.
            if (timesLeft != 0) {
                handler.postDelayed(this, intervalTime);
            }
        }
    };
}
