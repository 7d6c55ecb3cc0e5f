package cn.com.seltenex.comm;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Starts timing when built; duration() gives the time since then in the unit given.
 */
class EventTimer {
    private final TimeUnit timeUnit;
    private final long startTime;

    EventTimer(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        this.startTime = SystemClock.elapsedRealtime();
    }

    long duration() {
        return timeUnit.convert(SystemClock.elapsedRealtime() - startTime, TimeUnit.MILLISECONDS);
    }
}
