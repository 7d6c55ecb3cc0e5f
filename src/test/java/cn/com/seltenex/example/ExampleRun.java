package cn.com.seltenex.example;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.com.seltenex.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part (Robolectric is the Android host here): runs ExampleApp, opens its page,
 * clicks Buy, leaves the page, then starts the app again, which uploads what was stored.
 * Run: mvn -B test -Dtest=ExampleRun [-Dseltenex.server=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<ExampleActivity> page = Robolectric.buildActivity(ExampleActivity.class).setup();
        page.get().findViewById(ExampleActivity.BUY_ID).performClick();
        page.pause().stop().destroy();
        Sdk.drain();
        System.out.println("stored before the new start: " + stored());

        // A new process of the app: the SDK starts again and uploads the stored rows.
        Sdk.start(true, System.getProperty("seltenex.server", "http://127.0.0.1:8090/sdk/record/info"));
        Sdk.drain();
        System.out.println("stored after the upload (only this start's app open): " + stored());
    }

    private static long stored() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("GEGO_DATA").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "M");
        } finally {
            db.close();
        }
    }
}
