package cn.com.seltenex.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's own SharedPreferences: the time of the app's first start and the login id.
 */
public class SharePreferenceUtils {
    private static final String NAME = "gego_sdk";
    private static final String FIRST_START = "first_start";
    private static final String LOGIN_ID = "login_id";

    private final SharedPreferences sp;

    public SharePreferenceUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the first start's time unless one is saved; true only for the call that saved it.
     */
    public boolean setFirstStartAsPossible() {
        if (sp.contains(FIRST_START)) return false;
        sp.edit().putLong(FIRST_START, System.currentTimeMillis()).apply();
        return true;
    }

    /**
     * True while today is the day of the first start, and before any start is saved.
     */
    public boolean isFirstDay() {
        long firstStart = sp.getLong(FIRST_START, System.currentTimeMillis());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(new Date(firstStart)).equals(day.format(new Date()));
    }

    /**
     * A null id removes the saved one.
     */
    public void setLoginId(String loginId) {
        sp.edit().putString(LOGIN_ID, loginId).apply();
    }

    public String getLoginId() {
        return sp.getString(LOGIN_ID, null);
    }
}
