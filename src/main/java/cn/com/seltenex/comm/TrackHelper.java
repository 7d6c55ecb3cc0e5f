/*
 * Builds and wires the tracking components from one Context and config, then exposes them through
 * getters and forwards ViewPager callbacks by key. The constructor creates the database source
 * first because the event tracker and the HTTP uploader both use it. It then queues an upload of
 * stored records, records an app open and, only for an Application context, registers activity
 * lifecycle callbacks. One GegoVPFragmentTrack is kept per key from init until detach; mBaseInfo
 * is the map handed to the event tracker and is changed in place by updateLongLat and updateUid.
 */
package cn.com.seltenex.comm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.com.seltenex.http.INetDataSource;
import cn.com.seltenex.persistent.SharePreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A Helper for the ITrack,IFragment,ViewPagerTrack and ITrackView
 */
public class TrackHelper implements IInfo {

    private GegoConfig mConfig;
    private ILocalDataSource dataSource;
    private INetDataSource iNetDataSource;
    private IFragmentTrack iFragmentTrack;
    private ITrack iTrack;
    private Context context;
    private Map<String, Object> mBaseInfo;
    //当前的viewTag和viewName的对应集合,需要手动调用add方法添加
    private Map<Integer, Object> viewMap = new HashMap<Integer, Object>();
    private Map<String, IViewPageTrack> iViewPageTrackMap = new HashMap<String, IViewPageTrack>();
    private SharePreferenceUtils sharePreferenceUtils;
    public TrackHelper(Context app, GegoConfig gegoConfig) {
        context = app;
        mConfig = gegoConfig;
        sharePreferenceUtils = new SharePreferenceUtils(app);
        CommInfoUtils.init();
        mBaseInfo = CommInfoUtils.getDevInfo(app, sharePreferenceUtils);
        dataSource = new DBHelper(app, mConfig);
        iTrack = new EventTracker(context, dataSource, mBaseInfo, gegoConfig, sharePreferenceUtils);
        iNetDataSource = new HttpHelper(app, mConfig, dataSource);
        iFragmentTrack = new GegoFragmentTrack(iTrack);
        NoBuriedTracker.registerTrack(context);//注册无痕埋点
        iNetDataSource.send(true);
        iTrack.trackAppOpen();
        /**
         * registerActivityLifecycleCallbacks
         */
        if (app instanceof Application) {
            // Lifecycle callbacks need an Application; other contexts get no activity tracking.
            GegoALifecycleCallbacks lifecycleCallBacks = new GegoALifecycleCallbacks(gegoConfig, sharePreferenceUtils, iTrack);
            ((Application) app).registerActivityLifecycleCallbacks(lifecycleCallBacks);
        }
    }


    public void updateLongLat(double lon, double lat){
        if (mBaseInfo != null) {
            mBaseInfo.put(IInfo.LONGITUDE, lon);
            mBaseInfo.put(IInfo.LATITUDE, lat);
        }
    }

    public ITrack getiTrack() {
        return iTrack;
    }

    public ILocalDataSource getDataSource() {
        return dataSource;
    }

    public INetDataSource getiNetDataSource() {
        return iNetDataSource;
    }

    public GegoConfig getmConfig() {
        return mConfig;
    }

    public IFragmentTrack getiFragmentTrack() {
        return iFragmentTrack;
    }


    /**
     * A mechanism to add viewTag
     *
     * @param viewRid  view resId
     * @param viewName view's name
     */
    public void add(int viewRid, String viewName) {
        // A second add for the same id replaces the earlier name.
        viewMap.put(viewRid, viewName);
    }

    public Map<Integer, Object> getViewMap() {
        return viewMap;
    }

    public boolean hasView(int viewId) {
        return viewMap.containsKey(viewId);
    }

    public Object getViewName(int viewId) {
        return viewMap.get(viewId);
    }

    public void init(String key, int viewPagerDefaultPosition, List<String> names) {
        // Only the first init per key takes effect; later calls with the same key keep the old
        // positions and names until detach removes the entry. If names is null or empty, the
        // tracker's init throws before the put, so the key stays unregistered.
        if (!iViewPageTrackMap.containsKey(key)) {
            IViewPageTrack iViewPageTrack = new GegoVPFragmentTrack(iTrack);
            iViewPageTrack.init(viewPagerDefaultPosition, names);
            iViewPageTrackMap.put(key, iViewPageTrack);
        }


    }

    public void onPageSelected(String key, int position) {
        // Keys never passed to init, or already detached, are ignored silently; the same check
        // guards onResume, onPause and detach.
        if (iViewPageTrackMap.containsKey(key) && iViewPageTrackMap.get(key) != null) {
            iViewPageTrackMap.get(key).onPageSelected(position);
        }
    }

    public void onResume(String key) {
        if (iViewPageTrackMap.containsKey(key) && iViewPageTrackMap.get(key) != null) {
            iViewPageTrackMap.get(key).onResume();
        }
    }

    public void onPause(String key, int beforChangedViewpagerPosition) {
        if (iViewPageTrackMap.containsKey(key) && iViewPageTrackMap.get(key) != null) {
            iViewPageTrackMap.get(key).onPause(beforChangedViewpagerPosition);
        }
    }

    public void detach(String key) {
        if (iViewPageTrackMap.containsKey(key) && iViewPageTrackMap.get(key) != null) {
            iViewPageTrackMap.remove(key);
        }
    }

    public void updateUid(String uid) {
        // With no base info, the login id is not stored either.
        if (mBaseInfo == null) return;
        if (sharePreferenceUtils != null) {
            // Stored before the emptiness check, so an empty uid is saved as well.
            sharePreferenceUtils.setLoginId(uid);
        }
        if (!TextUtils.isEmpty(uid)) {
            mBaseInfo.put(IInfo.UID, uid);
        } else {
            // A null or empty uid removes any earlier UID from the base info.
            if (mBaseInfo.containsKey(IInfo.UID)) {
                mBaseInfo.remove(IInfo.UID);
            }
        }
    }
}
