/*
 * Tests AnsyHttpRequest against a local Sdk.Server. doRequest converts the response to the
 * listener's class, as one object or a list, and sends failures to onFailed. Each case ends with
 * onEnd on the chosen thread. excute sends synchronously and returns the body text.
 */
package cn.com.seltenex.http;

import static org.junit.Assert.*;

import android.os.Looper;

import cn.com.seltenex.Sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnsyHttpRequestTest {

    /**
     * Fields are filled by name from JSON: {"name":"tea","n":2} gives name tea and n 2.
     */
    static class Item {
        String name;
        int n;
    }

    /** Writes down each callback it gets, and on which thread. */
    static class Recorder<T> extends CallbackListener<T> {
        final List<String> calls = new ArrayList<>();
        /**
         * Set in onEnd, so it shows which thread ran the last callback.
         */
        boolean onMain;

        Recorder(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public boolean onSuccess(T result) {
            calls.add(result instanceof Item ? ((Item) result).name + ((Item) result).n : "text " + result);
            return true;
        }

        @Override
        public boolean onSuccess(List<T> result) {
            // Reads the second element's name, so list bodies here need at least two items.
            calls.add("list " + result.size() + " " + ((Item) result.get(1)).name);
            return true;
        }

        @Override
        public void onFailed(Exception exception) {
            calls.add("failed");
        }

        @Override
        public void onEnd(boolean isSuccess) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            calls.add("end " + isSuccess);
        }
    }

    /**
     * POSTs body [1] to a server answering with status and body. A null mainThread uses the
     * two-argument doRequest, and the server closes only after Sdk.drain returns.
     */
    private static <T> Recorder<T> request(int status, String body, Class<T> clazz, Boolean mainThread) throws Exception {
        Recorder<T> recorder = new Recorder<>(clazz);
        try (Sdk.Server server = new Sdk.Server(status, body)) {
            RequestParam param = RequestParam.post(server.url()).putBody(new org.json.JSONArray("[1]"));
            if (mainThread == null) AnsyHttpRequest.getInstance().doRequest(param, recorder);
            else AnsyHttpRequest.getInstance().doRequest(param, recorder, mainThread);
            Sdk.drain();
        }
        return recorder;
    }

    @Test
    public void resultsAreConvertedToTheListenersTypeAndFailuresReachOnFailed() throws Exception {
        // With no thread given, callbacks must run on the main thread, and a String listener gets
        // the body unchanged.
        Recorder<String> text = request(200, "{\"name\":\"tea\",\"n\":2}", String.class, null);
        assertEquals(Arrays.asList("text {\"name\":\"tea\",\"n\":2}", "end true"), text.calls);
        assertTrue(text.onMain);
        Recorder<Item> item = request(200, "{\"name\":\"tea\",\"n\":2}", Item.class, false);
        assertEquals(Arrays.asList("tea2", "end true"), item.calls);
        assertFalse(item.onMain);
        assertEquals(Arrays.asList("list 2 b", "end true"),
                request(200, "[{\"name\":\"a\"},{\"name\":\"b\"}]", Item.class, true).calls);
        // A cut-off JSON body and a 500 status both give failed then end false, although the 500
        // body is valid JSON.
        assertEquals(Arrays.asList("failed", "end false"), request(200, "[{\"name\":", Item.class, true).calls);
        assertEquals(Arrays.asList("failed", "end false"), request(500, "{}", Item.class, true).calls);
    }

    @Test
    public void excuteSendsTheJsonArrayAndGivesTheTextOrNull() throws Exception {
        try (Sdk.Server server = new Sdk.Server(200, "a\nb")) {
            // A body of "a", newline, "b" comes back as "ab", so the line break is dropped. The
            // JSON array is sent as its exact text, non-ASCII characters included.
            assertEquals("ab", AnsyHttpRequest.excute(RequestParam.post(server.url()).putBody(new org.json.JSONArray("[\"登入\"]"))));
            assertEquals("[\"登入\"]", server.bodies.get(0));
            assertEquals("ab", AnsyHttpRequest.excute(RequestParam.get(server.url())));
            assertEquals(Arrays.asList("POST", "GET"), server.methods);
        }
        try (Sdk.Server server = new Sdk.Server(404, "gone")) {
            // A 404 gives null, and a POST without a body sends an empty one.
            assertNull(AnsyHttpRequest.excute(RequestParam.post(server.url())));
            assertEquals("", server.bodies.get(0));
        }
    }
}
