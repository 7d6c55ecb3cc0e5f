/*
 * Checks that stored rows are uploaded in batches when the SDK starts again, by counting the JSON
 * array length of each request body the local server received.
 */
package cn.com.seltenex.comm;

import static org.junit.Assert.assertEquals;

import cn.com.seltenex.Sdk;
import cn.com.seltenex.api.SelteNexAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @Test
    public void storedRowsGoInRequestsOfAtMostFifty() throws Exception {
        try (Sdk.Server server = new Sdk.Server(200, "{}")) {
            SelteNexAPI api = Sdk.start(false, server.url());
            // These 119 custom rows plus one more from the first start make 120, sent as 50 + 50 +
            // 20. The single row left after the second start is not part of those uploads.
            for (int i = 1; i < 120; i++) api.trackUserDef(Collections.singletonMap("i", i));
            Sdk.drain();
            Sdk.start(false, server.url());
            assertEquals(1, Sdk.rows().size());
            List<Integer> sizes = new ArrayList<>();
            for (String body : server.bodies) sizes.add(new JSONArray(body).length());
            assertEquals(Arrays.asList(50, 50, 20), sizes);
        }
    }
}
