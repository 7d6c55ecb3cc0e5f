/*
 * Holds process-wide settings in one lazily created instance: the server URL, upload limits and
 * the lifecycle switch. It also keeps static database names and a static debug level. getsInstance
 * builds the instance once under a class lock with double-checked volatile reads. Its first caller
 * fixes both the URL and the level for the life of the process.
 */
package cn.com.seltenex.comm;

import android.app.Application;
import android.content.Context;

import cn.com.seltenex.api.SelteNexAPI;

public class GegoConfig {

   private static final String VERSION = "1.0.0";
    private static volatile GegoConfig sInstance;
    private static final String DB_NAME = "GEGO_DATA";
    private static final String TABLE_NAME = "M";
    private static final String DB_VERSION = "100";

    /**
     * Replaced by the constructor argument on creation, even when that argument is null.
     */
    private String serverUrl = "http://203.0.113.10:8080/sdk/record/info";
    /**
     * Static and set only when the singleton is first created. The values match SelteNexAPI: 1 all,
     * 2 develop, 3 off.
     */
    public static int DEBUG = SelteNexAPI.DEBUG_ALL;

    private UT ut ;

    public boolean isEnabledLifeCycler() {

        return enabledLifeCycler;
    }

    public boolean enabledLifeCycler = true;


    public static String getVersion() {
        return VERSION;
    }

    public static String getDbName() {
        return DB_NAME;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static String getDbVersion() {
        return DB_VERSION;
    }




    public static GegoConfig getsInstance(Context c,int type,String serverUrl) {

        if(sInstance == null) {
            synchronized (GegoConfig.class) {
                if(sInstance== null) {
                    sInstance =  initConfig((Application)c.getApplicationContext(),serverUrl);
                    // Set only in the creating call; later calls with another type change nothing.
                    DEBUG = type;
                }
            }
        }

        return  sInstance;
    }

    private static GegoConfig initConfig(Application context,String serverUrl) {
        return new GegoConfig(context,serverUrl);
    }

    public UT getUt() {
        return ut;
    }

    private GegoConfig(Application context, String serverUrl) {
        ut = new UT();
        this.serverUrl = serverUrl;
    }

    public static class UT {
        /**
         * Both limits default to 10 and are package-private, so they are visible only inside this
         * package.
         */
        int countLimit = 10;
        int intervalLimint = 10;
    }

    public  String getServerUrl() {

        return serverUrl;
    }



    public static boolean isDebugAll() {
        return DEBUG == SelteNexAPI.DEBUG_ALL;
    }

    public static boolean isDEVELPER() {
        return DEBUG == SelteNexAPI.DEBUG_DEVELOP;
    }

    /**
     * True for levels 1 and 2, so isDebugOff is true for 3 or any other value.
     */
    public static boolean isDebug() {
        return DEBUG == SelteNexAPI.DEBUG_DEVELOP || isDebugAll();
    }

    public static boolean isDebugOff() {
        return  !isDebug();
    }
}
