/*
 * Runs HTTP requests for a RequestParam on Dispatcher threads and hands the parsed result to a
 * CallbackListener. doRequest wraps the request in an AsyncTask, whose run calls the blocking
 * excute and then picks the result type from listener.getClazz(): the raw String, a List when
 * iConverter.isList says so, or one object. Results go to the send*Callback methods, which either
 * post to a main-Looper Handler or call the listener on the worker thread. onEnd(true) follows
 * onSuccess even when it throws, and onEnd(false) follows onFailed.
 */
package cn.com.seltenex.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;

public class AnsyHttpRequest {

    /**
     * 线程池
     */

    private Dispatcher dispatcher;

    /**
     * 回调主线程Handler 由于该类中的回调使用不是用户线程调用
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 序列化(反序列化）解析器 默认 GsonConvertJson
     *
     * @see GsonConvertJson
     */
    private IConverter iConverter = new GsonConvertJson();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance;
     * without it another thread could see a half-constructed object.
     */
    private static volatile AnsyHttpRequest sInstance;

    public static AnsyHttpRequest getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from each building one.
        if (sInstance == null) {
            synchronized (AnsyHttpRequest.class) {
                if (sInstance == null) {
                    sInstance = new AnsyHttpRequest();
                }
            }
        }

        return sInstance;
    }

    private AnsyHttpRequest() {
        dispatcher = Dispatcher.getInstance();
    }

    /**
     * 执行请求，回调在主线程
     */
    public <T> void doRequest(RequestParam requestParam, CallbackListener<T> callbackListener) {
        /**
         * 提交到线程池
         */
        dispatcher.execute(new AsyncTask(requestParam, true, callbackListener));
    }

    /**
     * 执行请求
     *
     * @param isInMainThread   是否需要回调线程转到主线程
     */
    public <T> void doRequest(RequestParam requestParam,
                              CallbackListener<T> callbackListener, boolean isInMainThread) {
        /**
         * 提交到线程池
         */
        dispatcher.execute(new AsyncTask(requestParam, isInMainThread, callbackListener));
    }


    /**
     * 同步发送请求，失败时返回null
     */
    public static String excute(RequestParam requestParam) {

        // Only IOException is caught; a malformed URL is one too, so a bad address also yields
        // null.
        try {
            StringBuffer sb = new StringBuffer();
            //建立一个URL对象
            URL url = new URL(requestParam.getUrl());
            //建立连接
            HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
            // Output stays off for a GET, which would otherwise be sent as a POST.
            boolean isGet = "GET".equalsIgnoreCase(requestParam.getRequestMethod());
            httpUrlConn.setDoOutput(!isGet);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // Any method other than GET, including DELETE and PUT, goes out as POST.
            httpUrlConn.setRequestMethod(isGet ? "GET" : "POST");
            httpUrlConn.setRequestProperty("Content-Type", "application/json");

            //如果请求方法是GET
            if (isGet) {
                //建立连接
                httpUrlConn.connect();
            }

            //请求体转化为byte

            byte[] data = null;
            // Only a JSONArray body is written; a bean set through putBody(Object) sends no body
            // at all.
            if (requestParam.getBody() != null && requestParam.getBody() instanceof JSONArray) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                data = requestParam.getBody().toString().getBytes();

                //建立输出流，发送请求
                httpUrlConn.getOutputStream().write(data);
                httpUrlConn.getOutputStream().flush();
                httpUrlConn.getOutputStream().close();


            }


            // getResponseCode sends the request if it has not gone yet and waits for the status.
            // Any status but 200, such as 201 or 204, gives null just like a network failure.
            int code = httpUrlConn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                httpUrlConn.disconnect();
                return null;
            }
            //获取输入流，使用的是utf-8编码
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str = null;
            // readLine strips line breaks, so a two-line body with lines a and b comes back as ab.
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
            }
            //至此，返回结果就存在sb字符串变量中
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            httpUrlConn.disconnect();

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步请求
     */
    class AsyncTask implements Runnable {
        private final RequestParam requestParam;
        private final boolean isInMainThread;

        private CallbackListener listener;

        AsyncTask(RequestParam requestParam, boolean isInMainThread, CallbackListener listener) {
            this.requestParam = requestParam;
            this.isInMainThread = isInMainThread;
            this.listener = listener;
        }

        public void run() {

            doRequest();
        }

        private <T> void doRequest() {

            String result = excute(requestParam);
            // Null or empty text counts as failure, so a 200 reply with an empty body reaches
            // onFailed with a message-less Exception.
            if (TextUtils.isEmpty(result)) {
                sendFailResultCallback(new Exception(), listener, isInMainThread);
                return;
            }

            // A listener typed for String gets the raw text without conversion.
            if (listener.getClazz().equals(String.class)) {
                sendSuccessResultCallback(result, listener, isInMainThread);
            } else if (iConverter.isList(result)) {
                List<T> retList = iConverter.conveters(result, listener.getClazz());
                sendSuccessResultCallback(retList, (CallbackListener<T>) listener, isInMainThread);
            } else {

                try {
                    T t = (T) iConverter.conveter(result, listener.getClazz());

                    sendSuccessResultCallback(t, listener, isInMainThread);
                } catch (IOException e) {
                    // A conversion error is reported as failure, with the caught exception passed
                    // to onFailed.
                    sendFailResultCallback(e, listener, isInMainThread);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 列表回调
     */
    public <T> void sendSuccessResultCallback(final List<T> ts, final CallbackListener<T> callback,
                                              final boolean isMainThread) {
        // A null callback drops the result silently.
        if (callback == null) return;
        if (isMainThread) {
            //回到主线程
            handler.post(new Runnable() {
                public void run() {
                    try {
                        callback.onSuccess(ts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onEnd(true) runs even when onSuccess threw, since that exception is caught
                    // and printed.
                    callback.onEnd(true);
                }
            });
        } else {
            //在子线程
            try {
                callback.onSuccess(ts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onEnd(true);
        }
    }

    /**
     * 请求失败回调
     */
    @SuppressWarnings("rawtypes")
    <T> void sendFailResultCallback(final Exception e, final CallbackListener callback,
                                    final boolean isMainThread) {
        if (callback == null)
            return;
        // Failure calls onFailed then onEnd(false), on the thread chosen the same way as for
        // success.
        if (isMainThread) {
            //回到主线程
            handler.post(new Runnable() {
                public void run() {
                    callback.onFailed(e);
                    callback.onEnd(false);
                }
            });
        } else {
            //在子线程
            callback.onFailed(e);
            callback.onEnd(false);
        }
    }

    /**
     * 请求成功回调
     */
    <T> void sendSuccessResultCallback(final T t, final CallbackListener<T> callbackListener,
                                       final boolean isMainThread) {
        // Single-object counterpart of the list overload above, with the same threading and onEnd
        // order.
        if (callbackListener == null) return;
        if (isMainThread) {
            //回到主线程
            handler.post(new Runnable() {
                public void run() {
                    try {
                        callbackListener.onSuccess(t);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackListener.onEnd(true);
                }
            });
        } else {
            //在子线程
            try {
                callbackListener.onSuccess(t);

            } catch (Exception e) {
                e.printStackTrace();
            }
            callbackListener.onEnd(true);
        }
    }
}
