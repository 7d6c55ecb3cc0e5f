/*
 * Turns tracked events into EventRecords and hands them to the local data source. Every public
 * track method funnels into track(int, String, Map), where the event's properties become one JSON
 * object. A second JSON object is built from the shared base info plus the ssid list, IP, time,
 * first-day flag and network type. buildEventRecord then copies a page or activity name to the top
 * level and adds the type, with the properties as a string under content, and the result is saved.
 * Named timers set by trackTimer are consumed by trackLifeCycle to add a duration.
 */
package cn.com.seltenex.comm;

import android.content.Context;
import android.text.TextUtils;

import cn.com.seltenex.persistent.SharePreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventTracker implements ITrack,IInfo {
    public static final String TAG = "#GEGO#EventTracker";
    private final ILocalDataSource<EventRecord> dataSource;
    private Map<String, Object> baseInfo;
    private Context context;
    private GegoConfig config;
    /**
     * Maps event names to running timers; every access locks the map itself.
     */
    private final Map<String, EventTimer> mTrackTimer;

    private SharePreferenceUtils sharePreferenceUtils;

    public EventTracker(Context context, ILocalDataSource<EventRecord> iDataSource, Map<String, Object> base, GegoConfig config,
                        SharePreferenceUtils sharePreferenceUtils) {
        this.context = context;
        mTrackTimer = new HashMap<String, EventTimer>();
        this.dataSource = iDataSource;
        this.baseInfo = base;
        this.config = config;
        this.sharePreferenceUtils = sharePreferenceUtils;
    }

    @Override
    public void track(String item, Map<String, Object> properties) {
    }

    @Override
    public void trackTimer(String event, TimeUnit unit) {
        synchronized (mTrackTimer) {
            mTrackTimer.put(event, new EventTimer(unit));
        }
    }

    @Override
    public void clearTrackTimer() {
        synchronized (mTrackTimer) {
            mTrackTimer.clear();
        }
    }

    @Override
    public void trackUserDef(Map<String, Object> object) {
        this.track(TYPE_TRACK_USER_DEF, "【用户定义】", object);
    }

    @Override
    public void trackLifeCycle(String eventName, Map<String, Object> objectMap) {
        // The timer is read and removed in one locked step, so a timer adds its duration to one
        // event only. GegoALifecycleCallbacks starts one named by the activity plus STOP on start,
        // and ends it with the same name on stop.
        EventTimer eventTimer = null;
        if (eventName != null) {
            synchronized (mTrackTimer) {
                eventTimer = mTrackTimer.get(eventName);
                mTrackTimer.remove(eventName);
            }
        }

        // objectMap must be non-null whenever a timer is found, since the duration is put into it.
        if (null != eventTimer) {
            objectMap.put("event_duration", eventTimer.duration() + "");
        }


        this.track(TYPE_TRACK_LIFE_CYCLE, "【Activity】", objectMap);
    }

    @Override
    public void trackPageFragment(String eventName, Map<String, Object> object, boolean is) {
        if (is) {
            this.track(TYPE_ENTRY, "【Fragment】", object);
        } else {

            this.track(TYPE_LEAVE, "【Fragment】", object);
        }
    }

    @Override
    public void trackView(Map<String, Object> object) {
        this.track(TYPE_TRACK_VIEW, "【views】", object);
    }

    @Override
    public void trackView(int id, String text) {
        // Example: id 42 and text "OK" give view_tag "OK", view_id "42" and event_type
        // no_buried_click, sent as a view event.
        Map<String, Object> map = new HashMap<>();
        map.put("view_tag", text);
        map.put("view_id", id + "");
        map.put("event_type", "no_buried_click");
        trackView(map);
    }


    @Override
    public void trackAppOpen() {
        this.track(TYPE_FIRST_OPEN, "[app open]", new HashMap<String, Object>());
    }

    protected void track(int type, String eventName, Map<String, Object> object) {

        // filter returns false here, so every event goes on; a subclass can override it to drop
        // types.
        if(filter(type)) return;

        try {

            JSONObject jo = new JSONObject(object);
            // "ssid" is expected to be a List<String>. Any other type throws here, is caught
            // below, and the event is dropped with the stack trace printed.
            List<String> ssidList = (List<String>) baseInfo.get("ssid");

            // Built from a copy of baseInfo, so the puts below change only this event's JSON and
            // never the shared map.
            JSONObject baseJson = new JSONObject(baseInfo);

            // A missing or empty list leaves whatever the copy held. A non-empty one is written as
            // a JSON array of its strings.
            if(ssidList != null && !ssidList.isEmpty()) {
                JSONArray ssidJsonArray = new JSONArray();
                for(String item :ssidList) {
                    ssidJsonArray.put(item);
                }
                baseJson.put("ssid",ssidJsonArray);
            }


            // IP and network type are read for each event and added only when non-empty.
            String ip = NetworkUtils.getIPAddress(true);
            if(!TextUtils.isEmpty(ip) )
                baseJson.put("ip", ip);


            // time is the wall clock in milliseconds when the event is built, not when it is
            // stored.
            baseJson.put("time", System.currentTimeMillis());
            baseJson.put("is_first_day", isFirstDay());

            String networkType = NetworkUtils.getNetworkType(context);

            if(!TextUtils.isEmpty(networkType))
                baseJson.put("network_type", networkType);

            EventRecord m = buildEventRecord(type, eventName, baseJson, jo);

            if (GegoConfig.isDebugAll()) {

                GegoLog.d(TAG,m.toString());
            }
            dataSource.save(m);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies page_name for fragment entry or leave events, or activity_name for lifecycle events,
     * from the content to the top level. The name is then present both there and inside content,
     * and other types are left as they are.
     */
    private void intercept(int type, JSONObject beseJson, JSONObject contentJson) {

        if (type == TYPE_LEAVE || type == TYPE_ENTRY) {
            if (contentJson != null) {
                Object pn = contentJson.opt("page_name");
                if (pn != null) {
                    try {
                        beseJson.put("page_name", pn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (type == TYPE_TRACK_LIFE_CYCLE) {
            if (contentJson != null) {
                Object an = contentJson.opt("activity_name");

                if (an != null) {
                    try {
                        beseJson.put("activity_name", an);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private EventRecord buildEventRecord(int type, String eventName, JSONObject baseJson, JSONObject jsonObject) throws JSONException {
        intercept(type, baseJson, jsonObject);

        if (GegoConfig.isDEVELPER()) {

            GegoLog.d("------------------------------------------");
            GegoLog.d(TAG,jsonObject.toString());
        }
        // content holds the properties as a JSON string, not a nested object, so readers must
        // parse it again.
        baseJson.put("type", type);
        baseJson.put("content", jsonObject.toString());


        // The record carries the type as text, the event name and the full base JSON.
        return new EventRecord(type + "", eventName, baseJson.toString());
    }

    protected boolean filter(int type) {
        return false;
    }

    /**
     * Without preferences, the event is marked as not on the first day.
     */
    protected boolean isFirstDay() {
        if (sharePreferenceUtils == null)
            return false;
        else return sharePreferenceUtils.isFirstDay();
    }
}
