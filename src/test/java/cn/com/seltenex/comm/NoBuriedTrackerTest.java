/*
 * Builds real view trees in Robolectric activities to check automatic view tracking. It looks at
 * what text a click reports (Sdk.contents(2)) and what page content holds (Sdk.contents(3)). It
 * also checks that hooked views still pass other accessibility events to their parent, and that
 * restarts leave one hook per layout pass.
 */
package cn.com.seltenex.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.seltenex.Sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoBuriedTrackerTest {

    /**
     * Adds a TextView with the given id and text to parent and returns it, so a test can click it
     * or send events from it.
     */
    private static TextView text(Activity activity, LinearLayout parent, int id, String text) {
        TextView view = new TextView(activity);
        view.setId(id);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    @Test
    public void aClickReportsTheTextOfVisibleGroupsAndViewsInsideGroupsWithoutId() throws Exception {
        Sdk.start(false, Sdk.NO_SERVER);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).create();
        Activity activity = page.get();
        LinearLayout group = new LinearLayout(activity);
        group.setId(10);
        // Group 10 holds "a" with no id, an id-less layout with "b" (id 12), a GONE layout with
        // "c", and a password field with "secret".
        text(activity, group, View.NO_ID, "a");
        LinearLayout plain = new LinearLayout(activity);
        group.addView(plain);
        TextView inner = text(activity, plain, 12, "b");
        LinearLayout hidden = new LinearLayout(activity);
        hidden.setVisibility(View.GONE);
        group.addView(hidden);
        text(activity, hidden, View.NO_ID, "c");
        EditText password = new EditText(activity);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setText("secret");
        group.addView(password);
        activity.setContentView(group);
        page.start().resume().visible();

        // Clicking group 10 must report "ab": "a" and the "b" inside the id-less layout, without
        // the GONE layout's "c" or the password. Clicking the inner view reports just "b".
        group.performClick();
        inner.performClick();
        List<String> tags = new ArrayList<>();
        for (JSONObject click : Sdk.contents(2)) tags.add(click.getInt("view_id") + " " + click.getString("view_tag"));
        assertEquals(Arrays.asList("10 ab", "12 b"), tags);
        String content = Sdk.contents(3).get(0).getString("page_content");
        // Page content starts "abc", so it keeps the hidden layout's text, while the password text
        // must still be absent.
        assertEquals("abc", content.substring(0, 3));
        assertFalse(content.contains("secret"));
    }

    @Test
    public void hookedViewsStillSendTheirOtherAccessibilityEvents() throws Exception {
        Sdk.start(false, Sdk.NO_SERVER);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).create();
        Activity activity = page.get();
        // Android drops sent accessibility events while the manager is disabled, so it is enabled
        // for events to reach the recording parent.
        shadowOf(activity.getSystemService(AccessibilityManager.class)).setEnabled(true);
        List<Integer> sent = new ArrayList<>();
        LinearLayout group = new LinearLayout(activity) {
            @Override
            public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
                sent.add(event.getEventType());
                return true;
            }
        };
        TextView view = text(activity, group, 3, "x");
        activity.setContentView(group);
        page.start().resume().visible();

        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        // A focus event from a hooked view must still reach the parent.
        assertTrue(sent.contains(AccessibilityEvent.TYPE_VIEW_FOCUSED));
    }

    @Test
    public void aRestartedActivityIsWalkedOnceALayout() throws Exception {
        Sdk.start(false, Sdk.NO_SERVER);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).create();
        int[] hooked = {0};
        // Counts setAccessibilityDelegate calls on this view, which is how hooking shows up here.
        View view = new View(page.get()) {
            @Override
            public void setAccessibilityDelegate(AccessibilityDelegate delegate) {
                hooked[0]++;
                super.setAccessibilityDelegate(delegate);
            }
        };
        view.setId(4);
        page.get().setContentView(view);
        page.start().resume().visible();
        // Three full pause, stop, restart, resume cycles. If each left its own layout listener,
        // one layout pass would hook the view four times.
        for (int i = 0; i < 3; i++) page.pause().stop().restart().resume();

        // The count is reset so only the single dispatched layout pass is measured.
        hooked[0] = 0;
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, hooked[0]);
    }
}
