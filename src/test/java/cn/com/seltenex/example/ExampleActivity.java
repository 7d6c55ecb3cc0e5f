/*
 * Builds a product page in code with a title and a Buy button. The button's click logs in a
 * customer id, records a custom order event with product and price, then resumes and pauses a
 * "checkout" page through SelteNexAPI.
 */
package cn.com.seltenex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.seltenex.api.SelteNexAPI;

import java.util.HashMap;
import java.util.Map;

/** A shop's product page: the button buys the product, and the app reports it to the SDK. */
public class ExampleActivity extends Activity {
    /**
     * Fixed ids let a test find the title and the button without a layout resource.
     */
    public static final int TITLE_ID = 1001;
    public static final int BUY_ID = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(TITLE_ID);
        title.setText("Green tea, 250 g");
        Button buy = new Button(this);
        buy.setId(BUY_ID);
        buy.setText("Buy");
        // The SDK instance is fetched at click time, and checkout is paused right after it is
        // resumed, so it spans no time.
        buy.setOnClickListener(v -> {
            SelteNexAPI api = SelteNexAPI.getInstance();
            api.login("customer-42");
            Map<String, Object> order = new HashMap<>();
            order.put("event_type", "order");
            order.put("product", "green tea");
            order.put("price", 12.5);
            api.trackUserDef(order);
            api.onResume("checkout");
            api.onPause("checkout");
        });
        layout.addView(title);
        layout.addView(buy);
        setContentView(layout);
    }
}
