package cn.com.seltenex.example;

import android.app.Application;

import cn.com.seltenex.api.SelteNexAPI;

/** An app that uses the SDK: init in onCreate, pointed at the collection server. */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SelteNexAPI.init(this, true, System.getProperty("seltenex.server", "http://127.0.0.1:8090/sdk/record/info"));
    }
}
