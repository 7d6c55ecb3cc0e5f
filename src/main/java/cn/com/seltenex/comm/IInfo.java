/*
 * Shared string keys, event-type values and integer constants used when building tracking
 * payloads; implementing classes such as HttpHelper, TrackHelper and GegoVPFragmentTrack use the
 * names unqualified.
 */
package cn.com.seltenex.comm;

/**
 * 保存字段信息
 */
public interface IInfo {

    /**-----No Modify by handle-----**/
    String SCREEN_WIDTH = "screen_width";
    String SCREEN_HEIGHT = "screen_height";
    String DISTINCT_ID = "distinct_id";
    String APP_VERSION = "app_version";
    String TIME = "time";
    String DEVICE_MODEL = "device_model";
    String DEVICE_MANUFACTURER = "device_manufacturer";
    String SDK_NAME = "sdk_name";
    String SDK_VERSION = "sdk_version";
    String NETWORK_OPERATOR = "network_operator";
    /**
     * The key written is "project", not a package-named key.
     */
    String PACKAGE_NAME = "project";
    String OS_VERSION = "os_version";
    String OS_NAME = "os_name";
    String EVENT_DURATION = "event_duration";
    String NETWORK_TYPE = "network_type";
    String CONTENT = "content";


    /**
     * HttpHelper.getMapForJson checks for this key.
     */
    String SSID = "ssid";
    String LATITUDE = "latitude";
    /**
     * TrackHelper.updateLongLat stores both coordinates in the base info under these keys.
     */
    String LONGITUDE = "longitude";
    String IS_FIRST_DAY = "is_first_day";
    String IP = "ip";
    String TYPE = "type";
    /**
     * GegoVPFragmentTrack puts VIEW_PAGER_RESUME or VIEW_PAGER_PAUSE under this key.
     */
    String EVENT_TYPE = "event_type";
    /**-----Activity life cycle-----**/
    String ACTIVITY_START = "activity_start";
    String ACTIVITY_RESUME = "activity_resume";
    String ACTIVITY_PAUSE = "activity_pause";
    String ACTIVITY_END = "activity_end";
    String ACTIVITY_NAME = "activity_name";
    String APP_FIRST_START = "app_first_start";//从始至终插入一次仅仅就打开APP的时候
    String ACTIVITY_RESUME_FROM_BACKGROUND = "activity_resume_from_background";
    /**-----ViewPagerFragment-----**/
    String VIEW_PAGER_RESUME = "view_pager_resume";
    String VIEW_PAGER_PAUSE = "view_pager_pause";
    /**
     * GegoVPFragmentTrack writes the same page name under both VIEW_PAGER_NAME and PAGE_NAME.
     */
    String VIEW_PAGER_NAME = "view_pager_name";
    String FRAGMENT_RESUME = "fragment_resume";
    String FRAGMENT_PAUSE = "fragment_pause";
    String PAGE_NAME = "page_name";
    /**
     * TrackHelper.updateUid adds this key for a non-empty uid and removes it otherwise.
     */
    String UID = "uid";
    /**-----No Buried by handle-----**/
    String VIEW_TAG = "view_tag";
    String VIEW_ID = "view_id";
    String NO_BURIED_CLICK = "no_buried_click";
    String BURIED_CLICK = "no_buried_click";

    /**
     * HttpHelper writes the send flag of each upload under this key in every record.
     */
    String ONCREATE = "open_track";

    /**-----Type-----**/
    int TYPE_TRACK_LIFE_CYCLE = 1;
    int TYPE_TRACK_VIEW = 2;
    int TYPE_TRACK_USER_DEF = 3;
    int TYPE_FIRST_OPEN = 4;
    int TYPE_LEAVE = 5;
    int TYPE_ENTRY = 6;


    /**
     * Batch size for HttpHelper uploads: 120 records go out as 50, 50 and 20.
     */
    int LIMIT_COLUM = 50;

}
