/*
 * Drives the ViewPager calls of SelteNexAPI and checks the rows they store. pages() reads them
 * back as "type page" strings, so each assertion lists the full sequence since start.
 */
package cn.com.seltenex.comm;

import static org.junit.Assert.assertEquals;

import cn.com.seltenex.Sdk;
import cn.com.seltenex.api.SelteNexAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GegoVPFragmentTrackTest {

    /** The ViewPager rows stored since start, as "type page". */
    private static List<String> pages() throws Exception {
        List<String> pages = new ArrayList<>();
        for (JSONObject row : Sdk.rows()) {
            if (row.has("page_name")) pages.add(row.getInt("type") + " " + row.getString("page_name"));
        }
        return pages;
    }

    @Test
    public void aDefaultPageOtherThanTheFirstWaitsForItsSelection() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        // With page 1 as default nothing is stored until it is selected. Selecting 0 then gives "5
        // b" before "6 a", and index 3, past the three pages, stores nothing.
        api.initViewPager("vp", 1, Arrays.asList("a", "b", "c"));
        assertEquals(Arrays.asList(), pages());
        api.onSelectedViewPager("vp", 1);
        api.onSelectedViewPager("vp", 0);
        api.onSelectedViewPager("vp", 3);
        assertEquals(Arrays.asList("6 b", "5 b", "6 a"), pages());
    }

    @Test
    public void whilePausedSelectionsSendNothingAndResumeReturnsToThePausedPage() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        api.initViewPager("vp", 0, Arrays.asList("a", "b", "c"));
        api.onPauseViewPager("vp", 0);
        api.onSelectedViewPager("vp", 2);
        // Selecting 2 while paused stores nothing, and resume gives "6 a" for the paused page
        // rather than c.
        api.onResumeViewPager("vp");
        // Pausing with -1 still stores "5 a", yet the later selection of 1 is stored as "6 b".
        api.onPauseViewPager("vp", -1);
        api.onSelectedViewPager("vp", 1);
        assertEquals(Arrays.asList("6 a", "5 a", "6 a", "5 a", "6 b"), pages());
    }
}
