package cn.com.seltenex.comm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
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
        text(activity, group, View.NO_ID, "a");
        LinearLayout plain = new LinearLayout(activity);
        group.addView(plain);
        TextView inner = text(activity, plain, 12, "b");
        LinearLayout hidden = new LinearLayout(activity);
        hidden.setVisibility(View.GONE);
        group.addView(hidden);
        text(activity, hidden, View.NO_ID, "c");
        activity.setContentView(group);
        page.start().resume().visible();

        group.performClick();
        inner.performClick();
        List<String> tags = new ArrayList<>();
        for (JSONObject click : Sdk.contents(2)) tags.add(click.getInt("view_id") + " " + click.getString("view_tag"));
        assertEquals(Arrays.asList("10 ab", "12 b"), tags);
        assertEquals("abc", Sdk.contents(3).get(0).getString("page_content").substring(0, 3));
    }
}
