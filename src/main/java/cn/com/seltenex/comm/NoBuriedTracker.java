/*
 * Tracks clicks and page text in activities without per-view code, once registerTrack hooks the
 * application's activity lifecycle. On create a two-finger-tap touch listener goes on the window.
 * On start a layout listener walks the view tree and gives each view with a positive id an
 * accessibility delegate, and on stop that listener is removed through the static layoutListeners
 * map. Each click a delegate sees goes to SelteNexAPI.trackView as a no_buried_click event with
 * the view id, the text under the view and the activity class name. On resume the window's text is
 * sent through trackUserDef as page_content, and the fragments are logged.
 */
package cn.com.seltenex.comm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import cn.com.seltenex.api.SelteNexAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NoBuriedTracker  implements IInfo {
    public static String TAG = "NoBuriedTracker";
    // The layout listener of each started activity, removed when the activity stops.
    private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new HashMap<>();

    /**
     * Called from onActivityStarted. The listener is kept in layoutListeners so onActivityStopped
     * can remove that same instance; a null activity is only logged.
     */
    public static void track(final Activity activity) {
        if (activity == null) {
            Log.d(TAG, "error: activity is null");
            return;
        }
        // Starting at the window's topmost view means the walk covers the decor as well as the
        // content layout.
        final View rootView = activity.getWindow().getDecorView().getRootView();
        // Runs on every layout pass, so views added after the activity starts are hooked too.
        // Hooking a view again replaces its delegate with one carrying the same activityName. Each
        // start adds it anew, as the stop before removed it.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                //遍历全部的
                NoBuriedTracker.crawler(rootView, activity.getClass().getCanonicalName());
            }
        };
        // Stored before registering; this map entry is what onActivityStopped hands to
        // removeOnGlobalLayoutListener.
        layoutListeners.put(activity, listener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static void addFragmentTouch(Activity activity) {
        // A view keeps one OnTouchListener, so this replaces any earlier one on the decor view,
        // each call with fresh gesture state. Since the decor view is a ViewGroup, its listener
        // only sees touches that no child view consumed.
        activity.getWindow().getDecorView().setOnTouchListener(getGestureTrackerTouchListener());
    }

    /**
     * Depth-first walk. activityName is stored in each delegate and reported as activity_name.
     */
    public static void crawler(View view, String activityName) {
        if (view == null) return;
        // Views without an id (getId() is View.NO_ID, -1) get no delegate and so never report
        // clicks, but their children are still visited.
        if (view.getId() > 0) {
            setAccessibilityDelegate(view, activityName);

        }
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            // An empty group ends only this call; the parent's loop carries on with the next
            // sibling.
            if (childCount <= 0) return;
            for (int i = 0; i < childCount; i++) {
                View childView = ((ViewGroup) view).getChildAt(i);
                crawler(childView, activityName);
            }
        }
    }

    public static void crawPageContent(Activity activity) {
        final View rootView = activity.getWindow().getDecorView().getRootView();
        // If the top view is not a ViewGroup, nothing is reported.
        if (rootView instanceof ViewGroup) {
            String content = getContent((ViewGroup) rootView);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("event_type", "page_content");
            properties.put("page_content", content);
            // Sent on every resume, so returning to an activity reports its text again.
            SelteNexAPI.getInstance().trackUserDef(properties);
        }

    }

    /**
     * Concatenates text depth-first with no separator, so children "OK" and "Cancel" give
     * "OKCancel". Hidden views are included, password fields are not, and an empty group gives "".
     */
    public static String getContent(ViewGroup vg) {
        StringBuilder content = new StringBuilder();
        if (vg != null) {
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = vg.getChildAt(i);
                if (v instanceof ViewGroup) {
                    String childText = getContent((ViewGroup) v);
                    if (!TextUtils.isEmpty(childText)) {
                        content.append(childText);
                    }
                } else if (v instanceof TextView && !isPassword((TextView) v)) {
                    content.append(((TextView) v).getText());
                }
            }

        }
        return content.toString();
    }

    public static void setAccessibilityDelegate(View view, final String activityName) {
        // Clicks are observed through accessibility: View.performClick sends TYPE_VIEW_CLICKED
        // through sendAccessibilityEvent, which calls the view's delegate even when no
        // accessibility service is running, so existing click listeners stay untouched.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {

                // Every other event type passes straight through to the default handling below.
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    if (host != null) {
                        // The id and text are read from host at click time, while activityName is
                        // the one captured when the delegate was set.
                        NoBuriedTracker.trackView(host.getId(), activityName, NoBuriedTracker.findTextView(host));
                        // Only a view whose context is the Activity itself gets its fragments
                        // logged; a wrapped context, such as a themed wrapper, skips this.
                        if (host.getContext() instanceof Activity) {
                            NoBuriedTracker.trackFragment((Activity) host.getContext());
                        }
                    }
                }
                // Called after tracking so the event still reaches accessibility services as if no
                // delegate were set.
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }

    /**
     * 看看有没有被埋点
     */
    private static boolean hasBurried(int viewid) {
        // Negative ids give false without asking SelteNexAPI; zero and above are looked up with
        // hasView.
        if (viewid >= 0)
            return SelteNexAPI.getInstance().hasView(viewid);
        else return false;
    }

    private static void trackView(int viewid, String activityName, String text) {
        Map<String, Object> properties = new HashMap<>();
        // view_tag carries the text collected by findTextView, not the view's tag object; for a
        // button showing "Pay" it is "Pay".
        properties.put("event_type", "no_buried_click");
        properties.put("view_id", viewid);
        properties.put("view_tag", text);
        properties.put("activity_name", activityName);
        SelteNexAPI.getInstance().trackView(properties);
    }

    /**
     * Returns the concatenated text of the TextViews under vg. A password field, any other leaf,
     * or null, gives "".
     */
    private static String findTextView(View vg) {
        String str = "";
        if (vg == null) return str;
        // Unlike getContent, a group that is not VISIBLE contributes "", so an INVISIBLE or GONE
        // layout hides all its text, while a hidden TextView leaf still reports its text.
        if (vg instanceof ViewGroup && vg.getVisibility() == View.VISIBLE) {
            int childCount = ((ViewGroup) vg).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = ((ViewGroup) vg).getChildAt(i);
                str += findTextView(childView);
            }
        } else if (vg instanceof TextView && !isPassword((TextView) vg)) {
            str = ((TextView) vg).getText().toString();
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Whether the input type is one of the password variations, whose text is never reported.
     */
    private static boolean isPassword(TextView tv) {
        // Masking keeps only the class and variation bits and drops flags, so TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS still masks to the
        // text-password value and matches.
        int variation = tv.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * Each call registers another set of callbacks, so calling it twice hooks every activity
     * twice. An activity created before registration never gets the touch listener, and one
     * already started gets its layout listener only at its next start.
     */
    public static void registerTrack(final Context context) {
        Application ap = ((Application) context.getApplicationContext());
        ap.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Created runs once per activity instance, so the touch listener is set once and
                // kept across stops and starts.
                NoBuriedTracker.addFragmentTouch(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                GegoLog.e(TAG, "oncreate----" + activity.getLocalClassName());
                track(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resumed comes after started, so the layout listener is already in place; page
                // text is reported before fragments are logged.
                NoBuriedTracker.crawPageContent(activity);
                trackFragment(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // layoutListeners.remove returns the listener that track stored and drops the
                // map's reference to the activity, so stopped activities are not kept in the
                // static map.
                activity.getWindow().getDecorView().getRootView().getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListeners.remove(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Logs the class name of every fragment of a support FragmentActivity, and again under a
     * second tag the ones that are shown and have their user-visible hint set. Nothing is sent to
     * SelteNexAPI, and other activities are ignored.
     */
    private static void trackFragment(Activity activity) {
        if (activity == null) return;
        if (activity instanceof FragmentActivity) {
            GegoLog.e("jacky", "activity:" + activity);
            final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            List<Fragment> frs = fm.getFragments();
            if (frs != null) {
                for (Fragment f : frs) {
                    GegoLog.e("jacky", f.getClass().getCanonicalName());
                    if (f.isVisible() && f.getUserVisibleHint()) {
                        GegoLog.e("jacky11", f.getClass().getCanonicalName());
                    }
                }
            }
        }
    }

    /**
     * Each call returns a new listener whose fields hold the gesture state for one decor view. It
     * counts two-finger taps: both fingers down within 100 ms of each other, both lifted within
     * 100 ms, and held under 2.5 s.
     */
    private static View.OnTouchListener getGestureTrackerTouchListener() {
        return new View.OnTouchListener() {

            private long mSecondFingerTimeDown = -1;
            // Holds a timestamp, not a difference: first when the first finger went down, then
            // when the first finger lifted.
            private long mFirstToSecondFingerDifference = -1;
            // Counted two-finger taps, from 0 to 4.
            private int mGestureSteps = 0;
            private long mTimePassedBetweenTaps = -1;
            // Set when the second finger landed in time; a pointer-up without it resets the
            // gesture.
            private boolean mDidTapDownBothFingers = false;

            // Max milliseconds between the two fingers going down or up
            private final int TIME_BETWEEN_FINGERS_THRESHOLD = 100;
            // If between taps we exceed a second, we reset
            private final int TIME_BETWEEN_TAPS_THRESHOLD = 1000;
            // If fingers are down for two and a half seconds or more, the steps are reset
            private final int TIME_FOR_LONG_TAP = 2500;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Three or more fingers end the gesture; returning false still lets the touch
                // through.
                if (event.getPointerCount() > 2) {
                    resetGesture();
                    return false;
                }
                GegoLog.e("jackycli", "down");
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        mFirstToSecondFingerDifference = System.currentTimeMillis();
                        mDidTapDownBothFingers = false;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {

                        // Example: first finger at t and second at t+60 ms passes; a second finger
                        // at t+150 ms resets the gesture.
                        if (System.currentTimeMillis() - mFirstToSecondFingerDifference < TIME_BETWEEN_FINGERS_THRESHOLD) {
                            // Check if the taps are too far away timewise
                            if (System.currentTimeMillis() - mTimePassedBetweenTaps > TIME_BETWEEN_TAPS_THRESHOLD) {
                                resetGesture();
                            }
                            mSecondFingerTimeDown = System.currentTimeMillis();
                            mDidTapDownBothFingers = true;
                        } else {
                            resetGesture();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        if (mDidTapDownBothFingers) {
                            // The first lift time goes into the same field, so ACTION_UP measures
                            // the gap between the two lifts.
                            mFirstToSecondFingerDifference = System.currentTimeMillis();
                        } else {
                            resetGesture();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (view.getContext() instanceof Activity) {
                            // Runs on each final lift, whether or not a gesture is under way.
                            NoBuriedTracker.trackFragment((Activity) view.getContext());
                        }
                        // Check that both fingers went down and were lifted within the threshold
                        if (mDidTapDownBothFingers && System.currentTimeMillis() - mFirstToSecondFingerDifference < TIME_BETWEEN_FINGERS_THRESHOLD) {
                            // Check steps
                            if (System.currentTimeMillis() - mSecondFingerTimeDown < TIME_FOR_LONG_TAP) {
                                mTimePassedBetweenTaps = System.currentTimeMillis();
                                // The fifth quick tap resets, so the count cycles 1, 2, 3, 4, 0.
                                // Example: taps ending at 0, 400 and 800 ms give 1, 2, 3, as each
                                // comes within a second of the last.
                                if (mGestureSteps < 4) {
                                    ++mGestureSteps;
                                } else if (mGestureSteps == 4) {
                                    resetGesture();
                                } else {
                                    resetGesture();
                                }
                            } else {
                                // A hold of 2.5 s or more drops the count to 0; at a count of 3
                                // the timestamps are cleared too.
                                if (mGestureSteps == 3) {
                                    resetGesture();
                                }
                                mGestureSteps = 0;
                            }
                        }
                    }
                    default:
                        break;
                }
                return false;
            }

            private void resetGesture() {
                mFirstToSecondFingerDifference = -1;
                mSecondFingerTimeDown = -1;
                mGestureSteps = 0;
                mTimePassedBetweenTaps = -1;
                mDidTapDownBothFingers = false;
            }

        };
    }


}
