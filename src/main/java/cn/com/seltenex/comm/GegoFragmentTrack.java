/*
 * Converts fragment resume and pause calls into page fragment events on an ITrack. Each event is
 * tagged with an event type and page name, and resume is flagged as entry while pause is flagged
 * as leave.
 */
package cn.com.seltenex.comm;

import java.util.HashMap;
import java.util.Map;

class GegoFragmentTrack implements IFragmentTrack, IInfo {

    final ITrack iTrack;

    public GegoFragmentTrack(ITrack iTrack) {
        this.iTrack = iTrack;
    }

    @Override
    public void onResume(String tagName, Map<String, Object> objectMap) {
        Map<String, Object> reObj = null;
        if (objectMap != null && !objectMap.isEmpty()) {
            // Copies the caller's map so the added keys do not change it; null or empty input
            // gives a fresh map.
            reObj = new HashMap<String, Object>(objectMap);
        } else {
            reObj = new HashMap<String, Object>();
        }
        reObj.put("event_type", "fragment_resume");
        // A null tag becomes the text "null".
        reObj.put("page_name", tagName + "");

        track("REUSME", reObj, true);
    }

    @Override
    public void onPause(String tagName) {
        Map<String, Object> reObj = new HashMap<String, Object>();

        reObj.put("event_type", "fragment_pause");
        reObj.put("page_name", tagName + "");

        // Both methods pass the same name, so the isEntry flag alone tells EventTracker entry from
        // leave.
        track("REUSME", reObj, false);
    }


    protected void track(String name, Map<String, Object> objectMap, boolean isEntry) {
        if (iTrack != null) {
            iTrack.trackPageFragment(name, objectMap, isEntry);
        }
    }

}
