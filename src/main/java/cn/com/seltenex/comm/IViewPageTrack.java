package cn.com.seltenex.comm;

import java.util.List;

/**
 * <p/>
 * This class ensure a static internal state of the ViewPager.getCurrentItem().
 */
public interface IViewPageTrack {

    /**
     * Must be called before the other methods; GegoVPFragmentTrack rejects null or empty names.
     */
    void init(int viewPagerDefaultPosition, List<String> names);

    void onPageSelected(int position);

    void onResume();

    /**
     * In GegoVPFragmentTrack a negative position records no pause.
     */
    void onPause(int beforChangedViewpagerPosition);

}
