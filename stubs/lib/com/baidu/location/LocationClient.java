// Stand-in for the Baidu location client: there is no positioning. start() delivers the position
// a test set through setTestLocation to the registered listeners, once, on the main looper
// (listeners registered right after start() still get it). With none set nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile BDLocation testLocation;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * The option is kept but never read; the Baidu client acts on it, and with a scan span set it
     * keeps reporting fixes until stop(), while this stub reports at most one per start().
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        synchronized (this) {
            started = true;
        }
        final BDLocation fix = testLocation;
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> now;
                synchronized (LocationClient.this) {
                    if (!started) {
                        return;
                    }
                    now = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : now) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public synchronized void stop() {
        started = false;
    }

    /** Test hook: the position the next start() delivers; null means no fix at all. */
    public static void setTestLocation(BDLocation location) {
        testLocation = location;
    }
}
