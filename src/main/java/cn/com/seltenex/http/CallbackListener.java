package cn.com.seltenex.http;

import java.util.List;

/**
 * Receives the result of AnsyHttpRequest.doRequest: clazz is the type the response is converted
 * to. onSuccess or onFailed comes first, then onEnd.
 */
public class CallbackListener<T> {

    private final Class<T> clazz;

    public CallbackListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public boolean onSuccess(T result) throws Exception {
        return true;
    }

    public boolean onSuccess(List<T> result) throws Exception {
        return true;
    }

    public void onFailed(Exception exception) {
    }

    public void onEnd(boolean isSuccess) {
    }
}
