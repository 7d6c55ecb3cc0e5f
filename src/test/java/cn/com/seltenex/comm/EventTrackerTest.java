/*
 * Checks event timers through the ITrack taken from the helper field of a started SDK. The next
 * lifecycle row for the timed event carries event_duration in the timer's unit, only once, and
 * clearing timers drops a pending one.
 */
package cn.com.seltenex.comm;

import static org.junit.Assert.*;

import cn.com.seltenex.Sdk;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void aTimerGivesEventDurationOnceAndClearingDropsIt() throws Exception {
        TrackHelper helper = ReflectionHelpers.getField(Sdk.start(false, Sdk.NO_SERVER), "helper");
        ITrack track = helper.getiTrack();
        track.trackTimer("e", TimeUnit.SECONDS);
        // Advancing the shadow clock 2500 ms must give "2" seconds, so the duration is truncated,
        // not rounded up to 3.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        track.trackLifeCycle("e", new HashMap<>());
        // This second row for e must have no duration, because the first row used the timer.
        track.trackLifeCycle("e", new HashMap<>());
        track.trackTimer("f", TimeUnit.MILLISECONDS);
        track.clearTrackTimer();
        track.trackLifeCycle("f", new HashMap<>());

        List<JSONObject> life = Sdk.contents(1);
        assertEquals("2", life.get(0).getString("event_duration"));
        assertFalse(life.get(1).has("event_duration"));
        assertFalse(life.get(2).has("event_duration"));
    }
}
