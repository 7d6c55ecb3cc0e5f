package cn.com.seltenex;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import cn.com.seltenex.api.SelteNexAPI;
import cn.com.seltenex.comm.GegoConfig;
import cn.com.seltenex.http.Dispatcher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the SDK as an app's new process would, and reads what it stored. */
public final class Sdk {

    /** A server that refuses every connection. */
    public static final String NO_SERVER = "http://127.0.0.1:9/record";

    /** Clears the SDK's static instances, as a new process of the app has none. */
    public static void reset() {
        ReflectionHelpers.setStaticField(SelteNexAPI.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GegoConfig.class, "sInstance", null);
    }

    /** Starts the SDK anew and calls init on the test's application. */
    public static SelteNexAPI start(boolean developer, String url) {
        reset();
        SelteNexAPI.init(RuntimeEnvironment.getApplication(), developer, url);
        return SelteNexAPI.getInstance();
    }

    /** Waits until the Dispatcher, and the main looper after it, have nothing left to run. */
    public static void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Dispatcher.getInstance().execute(done::countDown);
            if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("Dispatcher stuck");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The INFO of every stored row, oldest first, after draining. */
    public static List<JSONObject> rows() throws Exception {
        drain();
        List<JSONObject> rows = new ArrayList<>();
        File path = RuntimeEnvironment.getApplication().getDatabasePath("GEGO_DATA");
        if (!path.exists()) return rows;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT INFO FROM M ORDER BY _id", null)) {
            while (c.moveToNext()) rows.add(new JSONObject(c.getString(0)));
        } finally {
            db.close();
        }
        return rows;
    }

    /** The stored rows of one type, each as its content map with the row's own keys beside it. */
    public static List<JSONObject> contents(int type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows()) {
            if (row.getInt("type") == type) found.add(new JSONObject(row.getString("content")));
        }
        return found;
    }

    /** A collection server on 127.0.0.1 that answers every POST with status and body. */
    public static final class Server implements AutoCloseable {
        public final List<String> bodies = new ArrayList<>();
        public final List<String> methods = new ArrayList<>();
        private final HttpServer server;

        public Server(int status, String body) throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String got = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (bodies) {
                    bodies.add(got);
                    methods.add(exchange.getRequestMethod());
                }
                byte[] answer = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/record";
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
