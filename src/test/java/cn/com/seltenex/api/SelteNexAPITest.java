/*
 * Exercises the SDK end to end through SelteNexAPI. Each test restarts the SDK with Sdk.start, as
 * a fresh app process would, and drives the public API or Robolectric activities. It then reads
 * what was stored through Sdk.rows or Sdk.contents, which first drain the Dispatcher. The
 * assertions show the row types: 4 for app open, 3 for user-defined and page text, 2 for clicks, 1
 * for the activity lifecycle, and 6 and 5 for page resume and pause. NO_SERVER refuses every
 * connection, so uploads fail and the rows stay stored.
 */
package cn.com.seltenex.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.seltenex.Sdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The SDK's features, each tested through SelteNexAPI as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SelteNexAPITest {

    /**
     * Takes alternating keys and values, so map("a", 1) gives {a=1}. An odd count of arguments
     * throws on the missing value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * A missing key yields null rather than an empty string, which lets the uid test expect null
     * entries.
     */
    private static List<String> field(List<JSONObject> rows, String key) {
        List<String> values = new ArrayList<>();
        for (JSONObject row : rows) values.add(row.optString(key, null));
        return values;
    }

    @Test
    public void initMakesOneInstanceRecordsAppOpenAndLogsOnlyForDevelopers() throws Exception {
        // Earlier tests may leave a static instance, so the reset must come before checking for
        // null.
        Sdk.reset();
        assertNull(SelteNexAPI.getInstance());

        SelteNexAPI api = Sdk.start(true, Sdk.NO_SERVER);
        // The second init is ignored: the instance stays the same, and the single stored row shows
        // no second app-open was recorded.
        SelteNexAPI.init(RuntimeEnvironment.getApplication(), false, "http://127.0.0.1:9/other");
        assertSame(api, SelteNexAPI.getInstance());
        List<JSONObject> rows = Sdk.rows();
        assertEquals(1, rows.size());
        JSONObject open = rows.get(0);
        assertEquals(4, open.getInt("type"));
        // The app-open event has an empty content object, while device fields such as device_model
        // sit on the row beside it.
        assertEquals("{}", open.getString("content"));
        assertEquals("robolectric", open.getString("device_model"));
        assertEquals("1.0.0", open.getString("sdk_version"));
        // This is the first start's day, so is_first_day is true.
        assertTrue(open.getBoolean("is_first_day"));
        assertTrue(open.has("time"));
        // Developer mode logs under the "#GEGO#" prefix followed by a class name.
        assertFalse(ShadowLog.getLogsForTag("#GEGO#EventTracker").isEmpty());

        ShadowLog.clear();
        // Restarting with developer set to false switches the debug flag off, so no log tag may
        // carry the SDK prefix afterwards.
        Sdk.start(false, Sdk.NO_SERVER).trackUserDef(map("a", 1));
        Sdk.drain();
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.tag.startsWith("#GE"));
    }

    @Test
    public void trackUserDefStoresTheMapAsType3AndIgnoresNull() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        api.trackUserDef(map("event_type", "order", "price", 12.5));
        // A null map stores nothing, which leaves exactly one type-3 row.
        api.trackUserDef(null);
        List<JSONObject> own = Sdk.contents(3);
        assertEquals(1, own.size());
        assertEquals("order", own.get(0).getString("event_type"));
        assertEquals(12.5, own.get(0).getDouble("price"), 0);
    }

    @Test
    public void trackViewStoresType2AndIgnoresAnEmptyName() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        api.trackView(map("view_id", "9", "view_tag", "menu"));
        api.trackView(7, "Buy");
        // An empty view name is skipped, so only ids "9" and "7" appear.
        api.trackView(8, "");
        List<JSONObject> views = Sdk.contents(2);
        // The helper reads values as text, so ids passed as a number or as a string compare the
        // same way.
        assertEquals(Arrays.asList("9", "7"), field(views, "view_id"));
        assertEquals(Arrays.asList("menu", "Buy"), field(views, "view_tag"));
        assertEquals("no_buried_click", views.get(1).getString("event_type"));
    }

    @Test
    public void activityLifecycleIsRecordedWithTheDurationInSeconds() throws Exception {
        Sdk.start(false, Sdk.NO_SERVER);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Advancing the clock three seconds between setup and pause makes the end row's
        // event_duration read 3, since durations are counted in whole seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        first.pause().stop();
        // This activity starts after the first one stopped, so its start counts as a return from
        // background (life[4]).
        Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still in the foreground here, so this start is not from
        // background (life[6]).
        Robolectric.buildActivity(Activity.class).setup();

        List<JSONObject> life = Sdk.contents(1);
        assertEquals(Arrays.asList("activity_start", "activity_resume", "activity_pause", "activity_end",
                "activity_start", "activity_resume", "activity_start", "activity_resume"), field(life, "event_type"));
        assertTrue(life.get(0).getBoolean("app_first_start"));
        assertFalse(life.get(0).getBoolean("activity_resume_from_background"));
        assertEquals("3", life.get(3).getString("event_duration"));
        assertFalse(life.get(4).getBoolean("app_first_start"));
        assertTrue(life.get(4).getBoolean("activity_resume_from_background"));
        assertFalse(life.get(6).getBoolean("activity_resume_from_background"));
        // rows.get(1) is the first lifecycle row after app open, and its activity_name is the
        // Activity's toString.
        assertEquals(first.get().toString(), Sdk.rows().get(1).getString("activity_name"));
    }

    @Test
    public void clicksOnViewsWithAnIdAndThePageTextAreRecordedWithoutCalls() throws Exception {
        Sdk.start(false, Sdk.NO_SERVER);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).create();
        LinearLayout layout = new LinearLayout(page.get());
        TextView title = new TextView(page.get());
        title.setText("Tea");
        Button buy = new Button(page.get());
        buy.setId(5);
        buy.setText("Pay");
        Button noId = new Button(page.get());
        noId.setText("Skip");
        layout.addView(title);
        layout.addView(buy);
        layout.addView(noId);
        // The views are set before start and resume, so automatic tracking sees the whole layout
        // when the page appears.
        page.get().setContentView(layout);
        page.start().resume().visible();

        buy.performClick();
        // Only the button with an id yields a click row; noId is clicked but leaves none.
        noId.performClick();
        List<JSONObject> clicks = Sdk.contents(2);
        assertEquals(1, clicks.size());
        assertEquals(5, clicks.get(0).getInt("view_id"));
        assertEquals("Pay", clicks.get(0).getString("view_tag"));
        assertEquals("android.app.Activity", clicks.get(0).getString("activity_name"));
        // The page text is stored as a type-3 page_content row. The check needs only the three
        // texts in layout order somewhere in it.
        JSONObject text = Sdk.contents(3).get(0);
        assertEquals("page_content", text.getString("event_type"));
        assertTrue(text.getString("page_content").contains("TeaPaySkip"));
    }

    @Test
    public void fragmentPagesAreRecordedAsType6And5() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        api.onResume("home", map("from", "menu"));
        api.onPause("home");
        api.onResume("cart");
        List<JSONObject> rows = Sdk.rows();
        // Drops the app-open row so the page rows start at index 0.
        rows.remove(0);
        assertEquals(Arrays.asList("home", "home", "cart"), field(rows, "page_name"));
        assertEquals(Arrays.asList("6", "5", "6"), field(rows, "type"));
        JSONObject content = new JSONObject(rows.get(0).getString("content"));
        assertEquals("fragment_resume", content.getString("event_type"));
        // The caller's own keys stay beside the added event_type.
        assertEquals("menu", content.getString("from"));
        assertEquals("fragment_pause", new JSONObject(rows.get(1).getString("content")).getString("event_type"));
    }

    @Test
    public void viewPagerPagesAreRecordedUnderTheirNames() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        // Positions map to the names list: 0 is "news" and 2 is "me".
        api.initViewPager("main", 0, Arrays.asList("news", "video", "me"));
        api.onSelectedViewPager("main", 2);
        api.onPauseViewPager("main", 2);
        api.onResumeViewPager("main");
        // The key "other" was never passed to initViewPager, so this call records nothing.
        api.onSelectedViewPager("other", 1);
        api.onDestroyViewPager("main");
        // After onDestroyViewPager the key is unknown, so this selection adds no row either.
        api.onSelectedViewPager("main", 1);
        List<JSONObject> rows = Sdk.rows();
        rows.remove(0);
        // Three calls on "main" give five rows, and the page names follow positions 0 and 2.
        assertEquals(Arrays.asList("news", "news", "me", "me", "me"), field(rows, "page_name"));
        assertEquals(Arrays.asList("6", "5", "6", "5", "6"), field(rows, "type"));
        JSONObject pause = new JSONObject(rows.get(1).getString("content"));
        assertEquals("view_pager_pause", pause.getString("event_type"));
        assertEquals("news", pause.getString("view_pager_name"));
    }

    @Test
    public void loginIdIsCarriedUntilLogoutAndKeptAcrossStarts() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        api.login("u7");
        api.trackUserDef(map("a", 1));
        // Logging out happens after a restart, so the stored login id carried over from the
        // previous start.
        Sdk.start(false, Sdk.NO_SERVER).loginOut();
        SelteNexAPI.getInstance().trackUserDef(map("b", 2));
        Sdk.start(false, Sdk.NO_SERVER);

        List<JSONObject> rows = Sdk.rows();
        // Traced rows: open (none), login (u7), a (u7), second open (u7, kept across starts),
        // logout (u7), b (none), third open (none).
        assertEquals(Arrays.asList(null, null, "u7", "u7", "u7", null, null), field(rows, "uid"));
        JSONObject login = new JSONObject(rows.get(1).getString("content"));
        assertEquals("登入", login.getString("event_type"));
        assertEquals("u7", login.getString("uid"));
        // The logout row itself still carries u7 on the row; only later rows lose it.
        assertEquals("{\"event_type\":\"登出\"}", rows.get(4).getString("content"));
    }

    @Test
    public void locationIsCarriedByLaterRows() throws Exception {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        api.updateLocation(116.4, 39.9);
        api.trackUserDef(map("a", 1));
        List<JSONObject> rows = Sdk.rows();
        // The app-open row was stored before the location update, so only later rows carry
        // longitude and latitude.
        assertFalse(rows.get(0).has("longitude"));
        assertEquals(116.4, rows.get(1).getDouble("longitude"), 0);
        assertEquals(39.9, rows.get(1).getDouble("latitude"), 0);
    }

    @Test
    public void viewNamesAreKeptUnderTheirKeys() {
        SelteNexAPI api = Sdk.start(false, Sdk.NO_SERVER);
        assertFalse(api.hasView(3));
        assertNull(api.getName(3));
        api.add(3, "buy");
        // Adding the same id again replaces "buy" with "pay".
        api.add(3, "pay");
        assertTrue(api.hasView(3));
        assertEquals("pay", api.getName(3));
    }

    @Test
    public void initUploadsStoredRowsAndDeletesThemOnlyAfterSuccess() throws Exception {
        try (Sdk.Server failing = new Sdk.Server(500, "")) {
            Sdk.start(false, failing.url()).trackUserDef(map("a", 1));
            // This start tries to upload the two stored rows. The 500 answer keeps them, and the
            // start adds its own app-open row, giving three.
            Sdk.start(false, failing.url());
            assertEquals(3, Sdk.rows().size());
            // Only one request reached the failing server across both starts.
            assertEquals(1, failing.bodies.size());
        }
        try (Sdk.Server server = new Sdk.Server(200, "{\"received\":3}")) {
            // With a 200 answer, the three stored rows are sent in one JSON array, oldest first,
            // and then deleted.
            Sdk.start(false, server.url());
            // After the deletion, only this start's own app-open row remains.
            assertEquals(Arrays.asList("4"), field(Sdk.rows(), "type"));
            JSONArray sent = new JSONArray(server.bodies.get(0));
            assertEquals(3, sent.length());
            assertEquals("{\"a\":1}", sent.getJSONObject(1).getString("content"));
            // Element 2 of the sent array is the second start's app-open row, and it carries
            // open_track set to true.
            assertTrue(sent.getJSONObject(2).getBoolean("open_track"));
        }
    }
}
