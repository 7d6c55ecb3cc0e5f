/*
 * Turns activity lifecycle callbacks into lifecycle events sent to an ITrack. A start records a
 * START event with first-start and back-from-background flags, and begins a timer named by the
 * activity plus STOP. The matching stop sends an event under that same name, so EventTracker adds
 * the elapsed time. startedActivityCount holds how many activities are started but not stopped,
 * and it drives the background flag.
 */
package cn.com.seltenex.comm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.seltenex.persistent.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class GegoALifecycleCallbacks implements Application.ActivityLifecycleCallbacks,IInfo {

    private GegoConfig mConfig;
    private boolean isEnabled = true;
    private ITrack mITrack;
    private static final String T_E_NAME = "ACTIVITY_END";
    private static final String E_DURATION = "event_duration";
    private boolean resumeFromBackground = false;
    private SharePreferenceUtils mSharePreferenceUtils;

    /**
     * Example: A starts (0 to 1), then A opens B and B starts before A stops (1 to 2). A stops
     * (1), and going home stops B (0). The next start sees 0 and reports resume from background.
     */
    private Integer startedActivityCount = 0;

    public GegoALifecycleCallbacks(GegoConfig config,SharePreferenceUtils sharePreferenceUtils,ITrack iTrack) {
        this.mConfig = config;
        this.mSharePreferenceUtils = sharePreferenceUtils;
        isEnabled = config.isEnabledLifeCycler();

        this.mITrack = iTrack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs on every start, even when tracking is disabled.
        boolean isFistStart = mSharePreferenceUtils.setFirstStartAsPossible();

        if(isEnabled) {
            Map<String, Object> objectMap = new HashMap<>();
            // This is false for the first start after this object is created, and for a start while
            // another activity is still started, as when one activity opens the next.
            objectMap.put("activity_resume_from_background",resumeFromBackground && startedActivityCount == 0);
            objectMap.put("app_first_start",isFistStart);
            objectMap.put("event_type","activity_start");
            String activityname = getActivityname(activity);
            objectMap.put("activity_name",activityname);
            track("START",objectMap);
            mITrack.trackTimer(activityname + "STOP", TimeUnit.SECONDS);
        }
        // Both are updated whatever isEnabled holds, so the count matches started minus stopped
        // activities.
        resumeFromBackground = true;
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(isEnabled) {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("activity_name",getActivityname(activity));
            objectMap.put("event_type","activity_resume");
            track("REUSME", objectMap);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(isEnabled) {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("activity_name",getActivityname(activity));
            objectMap.put("event_type","activity_pause");
            track("PAUSE", objectMap);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented before the check, so it pairs with the increment in onActivityStarted even
        // when tracking is off.
        startedActivityCount--;
        if(isEnabled) {
            Map<String, Object> objectMap = new HashMap<>();
            String activityname = getActivityname(activity);

            objectMap.put("activity_name",activityname);
            objectMap.put("event_type", "activity_end");
            // The stage name matches the timer key set in onActivityStarted, which is how the stop
            // event gets its duration.
            track(activityname + "STOP", objectMap);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * Uses the activity's toString, so the start and stop of the same instance give the same key.
     */
    private String getActivityname(Activity activity)
    {
        return activity+"";
    }

    private void track(String stageName, Map<String,Object> objectMap) {
        // The stage name is passed on as the event name. START, REUSME and PAUSE pick up a
        // duration only if a timer of that name exists.
        if(mITrack != null)
            mITrack.trackLifeCycle(stageName, objectMap);
    }
}
