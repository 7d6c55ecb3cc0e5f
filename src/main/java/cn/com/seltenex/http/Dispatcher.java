package cn.com.seltenex.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background worker that runs the SDK's database writes and requests in the order given, so
 * no two of them touch the database at once.
 */
public class Dispatcher {

    private static volatile Dispatcher sInstance;

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static Dispatcher getInstance() {
        if (sInstance == null) {
            synchronized (Dispatcher.class) {
                if (sInstance == null) {
                    sInstance = new Dispatcher();
                }
            }
        }
        return sInstance;
    }

    private Dispatcher() {
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
