/*
 * Turns ViewPager page changes and host resume/pause calls into paired page resume and pause
 * events sent through ITrack.trackPageFragment. init builds a State that holds the page names and
 * positions, and a default position of 0 fires the first resume at once. onPageSelected emits a
 * pause for the previous page and then a resume for the new one, unless onPause has put the
 * tracker into its paused state, which lasts until onResume. lastPageName and canCallPause carry
 * over between calls, so a pause names the page last resumed and no pause is sent before a first
 * resume.
 */
package cn.com.seltenex.comm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class track the ViewPager & Fragment class.
 */
class GegoVPFragmentTrack implements IViewPageTrack, IInfo {

    /**
     * Created in init; every other public method dereferences it, so init must run first.
     */
    private State state;

    private final ITrack iTrack;

    /**
     * Page name reported by the next pause; set to the first name on init and to each resumed page
     * afterwards.
     */
    private String lastPageName = "";

    public GegoVPFragmentTrack(ITrack iTrack) {
        this.iTrack = iTrack;
    }


    @Override
    public void init(int viewPagerDefaultPosition, List<String> names) {
        // A null or empty names list makes the State constructor throw, so the tracker is left
        // without state.
        state = new State(viewPagerDefaultPosition, names);
        // Cleared so that a re-init cannot send a pause before its own first resume.
        canCallPause = false;
        if (names != null && !names.isEmpty()) lastPageName = names.get(0);//who enter who first
        if (0 == viewPagerDefaultPosition) {
            // Only a default position of 0 sends its first resume here. With names [A,B,C]:
            // currentPosition 0, no pause because canCallPause is false, resume A, lastPosition 0.
            onPageSelected(0);
        }
    }

    /**
     * OnPageChangeListener#onPageSelected(int position)
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        int size = state.getPageCount();
        // Drops positions at or past the page count; a negative position is not rejected here, and
        // getCurrentPageName then yields an empty name.
        if (!(position < size && state.getLastPosition() < size)) return;//如果size异常返回
        // Recorded even in the paused state, where no event is emitted.
        state.setCurrentPosition(position);
        setOnPageSelected(position);
    }

    /**
     * stateItemFirst starts true only for a default position of 0 and is cleared on the first
     * match, so this emits at most one resume per init, for the page at currentPosition.
     */
    public void onGetItem(int position) {
        if (position == state.getViewPagerDefaultPosition() && //定位到默认position
                state.getLastPosition() < state.getPageCount() && //小于总数，防止异常
                state.isStateItemFirst())
        {
            state.setStateItemFirst(false);
            //imitate start up
            imitateOnResume();
        }
    }

    /**
     * Fragment#onResume() + onPause(int beforChangedViewpagerPosition)
     */
    @Override
    public void onResume() {
        //add before every the life cycle's method OnResume() of LifeCycle.
        int position = state.getBeforChangedViewpagerPosition();
        // Negative means onPause has never received a position, so nothing is resumed; the stored
        // position is not reset afterwards, so each later onResume resumes that page again.
        if (position >= 0 && position < state.getPageCount()) {//防止发生异常
            state.setCurrentPosition(state.getBeforChangedViewpagerPosition());
            imitateOnResume();
        }
        // Leaves the paused state so the next onPageSelected emits events again.
        state.setIsCallOnPause(false);
    }

    /**
     * Fragment#onResume() + onPause(int beforChangedViewpagerPosition)
     *
     * @param beforChangedViewpagerPosition >=0时取上次滑动的pageName
     */
    @Override
    public void onPause(int beforChangedViewpagerPosition) {

        // A negative position ignores the call entirely, without entering the paused state.
        if (beforChangedViewpagerPosition >= 0) {

            // Example: after selecting page 2 of [A,B,C], onPause(1) stores 1, marks the tracker
            // paused, copies currentPosition 2 into lastPosition and sends pause C; the next
            // onResume then resumes B.
            state.setBeforChangedViewpagerPosition(beforChangedViewpagerPosition)
                    .setIsCallOnPause(true)
                    .setLastPosition(state.getCurrentPosition());

            //fired onPause no rsume
            imitateOnPause();
        }
    }

    //-----private methods-----
    private void setOnPageSelected(int position) {
        // Order matters: the pause must go out before imitateOnResume overwrites lastPageName with
        // the new page. Moving from A to C gives pause A, resume C, then lastPosition 2.
        if (!state.getIsCallOnPause()) {//传递过来的beforChangedViewpagerPosition之前已经被调用过
            imitateOnPause();
            imitateOnResume();
            state.setLastPosition(position);
        }
    }

    private void imitateOnResume() {
        // Opens the gate that imitateOnPause checks.
        canCallPause = true;//没有onEntry()就不允许onPause()
        Map<String, Object> value = new HashMap<>();
        value.put(IInfo.EVENT_TYPE, IInfo.VIEW_PAGER_RESUME);
        value.put(IInfo.VIEW_PAGER_NAME, state.getCurrentPageName());
        // Remembered so the matching pause reports this page even after currentPosition moves on.
        lastPageName = state.getCurrentPageName();
        value.put(IInfo.PAGE_NAME, state.getCurrentPageName());
        track("REUSME", value, true);
    }

    private void imitateOnPause() {
        //没有先调用imitateOnResume()时不发送pause,通过canCallPause来控制
        if (canCallPause) {
            Map<String, Object> value = new HashMap<>();
            value.put(IInfo.EVENT_TYPE, IInfo.VIEW_PAGER_PAUSE);
            // Reports the page last resumed rather than the current position, which may already
            // point at the next page.
            value.put(IInfo.VIEW_PAGER_NAME, lastPageName);
            value.put(IInfo.PAGE_NAME, lastPageName);
            track("REUSME", value, false);
        }
    }

    private void track(String event, Map<String, Object> jsonObject, boolean isEntry) {
        // With no ITrack, events are dropped silently.
        if (iTrack != null) {
            iTrack.trackPageFragment(event, jsonObject, isEntry);
        }
    }

    /**
     * Holds the page names and positions for one ViewPager; setters return this so calls can be
     * chained.
     */
    class State {

        private int pageCount;
        private int currentPosition;
        /**
         * Stays -1 until onPause receives a non-negative position; onResume treats -1 as nothing
         * to resume.
         */
        private int beforChangedViewpagerPosition = -1;
        private int viewPagerDefaultPosition = 0;//默认设置为0; 这样可以保证没重新设置默认position的时候,getItem()可以用
        private int lastPosition;
        private boolean isCallOnPause = false;//this can verify the method of onResume and onPause was called before
        private boolean stateItemFirst = true;
        private List<String> names;

        public String getCurrentPageName() {
            // Returns an empty string, never null, for positions outside the list, so events still
            // carry a name value.
            return null != names && names.size() > currentPosition && currentPosition > -1 ? names.get(currentPosition) : "";
        }

        public String getLastPageName() {
            return null != names && names.size() > lastPosition && lastPosition > -1 ? names.get(lastPosition) : "";
        }

        public State(int viewPagerDefaultPosition, List<String> names) {
            if (null == names || names.isEmpty())
                throw new NullPointerException("names == null");
            this.viewPagerDefaultPosition = viewPagerDefaultPosition;
            this.names = names;
            // pageCount is taken from the list size here; setPageCount can change it without
            // touching names, while the name getters check the list size themselves.
            pageCount = names.size();
            stateItemFirst = 0 == viewPagerDefaultPosition;
        }

        public String getName(int pos) {
            // Unlike getCurrentPageName, this returns null when the position is out of range.
            if (pos >= 0 && pos < names.size()) return names.get(pos);
            return null;
        }

        public int getPageCount() {
            return pageCount;
        }

        public State setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public State setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            return this;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        public State setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
            return this;
        }

        public int getBeforChangedViewpagerPosition() {
            return beforChangedViewpagerPosition;
        }

        public State setBeforChangedViewpagerPosition(int beforChangedViewpagerPosition) {
            this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
            return this;
        }

        public boolean getIsCallOnPause() {
            return isCallOnPause;
        }

        public State setIsCallOnPause(boolean isCallOnPause) {
            this.isCallOnPause = isCallOnPause;
            return this;
        }

        public int getViewPagerDefaultPosition() {
            return viewPagerDefaultPosition;
        }

        public State setViewPagerDefaultPosition(int viewPagerDefaultPosition) {
            this.viewPagerDefaultPosition = viewPagerDefaultPosition;
            // Also resets lastPosition to the new default.
            lastPosition = viewPagerDefaultPosition;
            return this;
        }

        public boolean isStateItemFirst() {
            return stateItemFirst;
        }

        public State setStateItemFirst(boolean stateItemFirst) {
            this.stateItemFirst = stateItemFirst;
            return this;
        }
    }

    /**
     * False until the first resume and reset by init; it gates every pause event.
     */
    private boolean canCallPause;
}
