package cn.com.seltenex.comm;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * This class track the event.such as the activity,fragment ,view track.
 *
 */
public interface ITrack {

    void track(String name, Map<String, Object> value);

    void trackTimer(String name, TimeUnit timeUnit);

    void clearTrackTimer();

    void trackUserDef(Map<String,Object> infoProperties);

    void trackLifeCycle(String activityName, Map<String,Object> typeProperties);

    /**
     * GegoVPFragmentTrack passes isEntry true for resume events and false for pause events.
     */
    void trackPageFragment(String eventName, Map<String, Object> infoProperties, boolean isEntry);

    void trackView(Map<String,Object> infoProperties);

    void trackView(int viewId, String viewTag);

    /**
     * TrackHelper calls this once per construction, after the stored-data upload has been queued.
     */
    void trackAppOpen();

}
