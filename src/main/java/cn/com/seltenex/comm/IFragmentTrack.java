package cn.com.seltenex.comm;

import java.util.Map;

/**
 * <p>
 * This class track the status of Fragment included onResume(),onPause();
 */
public interface IFragmentTrack {

    void onResume(String page, Map<String,Object> infoProperties);

    /**
     * Only the page name is given; no properties come with a pause.
     */
    void onPause(String page);

}
