/*
 * Gives the app one entry point for tracking. init builds a single instance whose TrackHelper is
 * made from the shared GegoConfig, and every public method forwards to that helper after a null
 * check. If init has not run, getInstance logs and returns null. If GegoConfig yields null, helper
 * stays null and each method does nothing. View pager calls go to the helper's own methods, while
 * event calls go through its track or fragment-track objects.
 */
package cn.com.seltenex.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.seltenex.comm.GegoConfig;
import cn.com.seltenex.comm.TrackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelteNexAPI {

    private static SelteNexAPI sInstance;
    private TrackHelper helper;

    public static final int DEBUG_ALL = 1;
    public static final int DEBUG_DEVELOP = 2;
    public static final int DEBUG_OFF = 3;

    /**
     * Only the first call has any effect, and later calls with other flags or URLs are ignored.
     * Only the application context is kept, so passing an Activity does not bind the singleton to
     * it.
     */
    public static void init(Context context,boolean developer,String serverUrl) {
        if(sInstance == null) {
            // init picks develop (2) or off (3), so the all level (1) is never chosen here.
            int debugType = developer ? DEBUG_DEVELOP:DEBUG_OFF;
            Context app = context.getApplicationContext();
            sInstance = new SelteNexAPI(app,debugType,serverUrl);
        }
    }

    /**
     * Callers must null-check the result, since it stays null until init has run.
     */
    public static SelteNexAPI getInstance() {
        if(sInstance == null) {
            Log.e("err","please to call init in #application#onCreate");
            return  null;
        }

        return sInstance;
    }

    public void trackUserDef(Map<String, Object> properties) {
        if(helper != null && properties!=null)
            helper.getiTrack().trackUserDef(properties);
    }

    public void trackView(Map<String, Object> properties) {
        if(helper != null && properties!=null) {
            helper.getiTrack().trackView(properties);
        }
    }


    /**
     * A null or empty view name drops the click; the id alone is not tracked.
     */
    public  void trackView(int id,String viewName) {
        if(helper != null && !TextUtils.isEmpty(viewName))
            helper.getiTrack().trackView(id,viewName);
    }

    public  void initViewPager(String activityName, int currentItem, List<String> names) {
        if(helper != null)
            helper.init(activityName,currentItem,names);
    }

    public  void onSelectedViewPager(String activityName, int position) {
        if(helper != null)
            helper.onPageSelected(activityName,position);
    }

    public  void onResumeViewPager(String activityName) {
        if(helper != null)
            helper.onResume(activityName);
    }

    public  void onPauseViewPager(String activityName,int pos) {
        if(helper != null)
            helper.onPause(activityName,pos);
    }

    public  void onDestroyViewPager(String activityName) {
        if(helper!= null)
            helper.detach(activityName);
    }

    public void onResume(String name) {
        onResume(name,null);
    }

    public void onResume(String name, Map<String, Object> properties) {
        if(helper!= null)
            helper.getiFragmentTrack().onResume(name,properties);
    }

    public void onPause(String name) {
        if(helper!= null)
            helper.getiFragmentTrack().onPause(name);
    }

    /**
     * The login event carries the uid in its own map and is recorded before updateUid is called.
     */
    public  void login(String uid) {
        if(helper != null){
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            map.put("event_type", "登入");
            this.trackUserDef(map);
            helper.updateUid(uid);
        }
    }

    /**
     * The logout event has no uid key, and the helper's uid is then set to null.
     */
    public  void loginOut() {
        if(helper != null){
            HashMap<String, Object> map = new HashMap<>();
            map.put("event_type", "登出");
            this.trackUserDef(map);
            helper.updateUid(null);
        }
    }


    /**
     * type is the debug level from init. GegoConfig is itself a singleton, so its first creation
     * fixes the URL and the level.
     */
    private SelteNexAPI(Context context,int type,String serverUrl) {
        this(context, GegoConfig.getsInstance(context,type,serverUrl));
    }

    private SelteNexAPI(Context app,GegoConfig config) {
        if(config!=null) {
            helper = new TrackHelper(app,config);
        }
    }

    public  void updateLocation(double longitude, double latitude) {
        if(helper != null)
            helper.updateLongLat(longitude,latitude);
    }


    /**
     * 设置页面唯一标示的key
     * @param key
     * @param name
     */
    public void add(int key,String name) {
        if(helper != null)
            helper.add(key,name);
    }

    /**
     * Returns false when no helper was made, just as getName returns null in that case.
     */
    public boolean hasView(int key) {
        return  helper != null ? helper.hasView(key) :false;
    }

    public Object getName(int key) {
        return helper != null ? helper.getViewName(key) : null;
    }
}
