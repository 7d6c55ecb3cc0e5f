/*
 * Reads every stored event record on the Dispatcher, splits the list into batches of LIMIT_COLUM,
 * and POSTs each batch as a JSON array to the configured server URL. Each record's info string is
 * parsed as a JSON object and tagged with the send flag under ONCREATE. A batch is deleted from
 * the local data source only in its success callback, so failed batches stay stored and are read
 * again by the next send. It also offers helpers that parse JSON text back into maps.
 */
package cn.com.seltenex.comm;

import android.content.Context;

import cn.com.seltenex.http.AnsyHttpRequest;
import cn.com.seltenex.http.CallbackListener;
import cn.com.seltenex.http.Dispatcher;
import cn.com.seltenex.http.INetDataSource;
import cn.com.seltenex.http.RequestParam;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the locally stored data to the server in batches
 * and deletes it from the local data source after a successful upload.
 */
class HttpHelper implements INetDataSource, IInfo {
    private final Context context;
    /**
     * api_url
     */
    private String url = "";
    private Gson gson = new Gson();
    private final ILocalDataSource<EventRecord> dataSource;

    public HttpHelper(Context context, GegoConfig config, ILocalDataSource<EventRecord> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        // The URL string is read once here; later changes to the config do not reach this field.
        url = config.getServerUrl();
    }

    @Override
    public void send(boolean isOnStart) {
        // Upload work runs on the Dispatcher rather than the caller's thread; isOnStart becomes
        // the ONCREATE flag.
        Dispatcher.getInstance().execute(new upLoadTask(dataSource, isOnStart));
    }

    private void spliceToUpload(List<EventRecord> list, boolean isOnCreate, boolean sync) {

        if (list.size() <= LIMIT_COLUM) {

            uploadData(list, isOnCreate, sync);

        } else {

            int totalSize = list.size();

            // Example with 120 records: 120/50 gives two full batches, 0–50 and 50–100, and the
            // remainder of 20 becomes a third batch, 100–120.
            for (int i = 0; i < totalSize / LIMIT_COLUM; i++) {
                // Copied out of the subList view so each batch is an independent list, no longer
                // backed by the full list, for the asynchronous callback to pass to delete.
                List<EventRecord> subList = new ArrayList<>(list.subList(i * LIMIT_COLUM, (i + 1) * LIMIT_COLUM));
                uploadData(subList, isOnCreate, sync);
            }
            if (totalSize % LIMIT_COLUM != 0) {
                List<EventRecord> subList = new ArrayList<>(list.subList(totalSize / LIMIT_COLUM * LIMIT_COLUM, totalSize));
                uploadData(subList, isOnCreate, sync);
            }

        }

    }

    private void uploadData(EventRecord m, boolean onCreate) {
        AnsyHttpRequest.getInstance()
                .doRequest(getRequest(m), new CallbackListener<String>(String.class) {
                    @Override
                    public void onFailed(Exception exception) {
                        super.onFailed(exception);
                    }

                    @Override
                    public boolean onSuccess(String result) throws Exception {
                        return super.onSuccess(result);
                    }
                })
        ;
    }

    private void uploadData(final List<EventRecord> list, boolean isOnCreate, boolean sync) {

        // Null or empty batches send nothing.
        if (list == null || list.isEmpty()) return;

        // Null if any record's info fails to parse, and then null is passed as the body for the
        // whole batch.
        Object jsonStr = getList(list, isOnCreate);

        AnsyHttpRequest.getInstance()
                .doRequest(getRequest(jsonStr), new CallbackListener<String>(String.class) {
                            @Override
                            public void onFailed(Exception exception) {
                                super.onFailed(exception);
                                GegoLog.d("#GEOGO#", "------上传数据失败-----");
                            }

                            @Override
                            public boolean onSuccess(String result) throws Exception {
                                GegoLog.d("#GEGO#", "----上传数据成功-----");
                                // Deletes exactly the records of this batch; on failure they
                                // remain and are picked up by the next getAll.
                                HttpHelper.this.dataSource.delete(list);
                                return super.onSuccess(result);
                            }
                        }, sync
                );
    }

    /**
     * Copies the top-level keys of a JSON object into a map; nested objects and arrays stay as
     * org.json values. Returns null if the text is not a JSON object.
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                if (key.equals(IInfo.SSID)) {
                    value = jsonObject.get(key);
                } else {
                    value = jsonObject.get(key);

                }
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if the text is not a JSON array, and a partial list if an element is not an
     * object, because the list is created before the elements are read.
     */
    private List<Map<String, Object>> getlistForJson(String jsonStr) {
        JSONArray jsonArray;
        List<Map<String, Object>> list = null;
        try {
            jsonArray = new JSONArray(jsonStr);
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                list.add(getMapForJson(jsonObj.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    private Object getList(List<EventRecord> list, boolean isOnCreate) {

        JSONArray jsonArray = new JSONArray();

        try {
            for (EventRecord m : list) {
                // getInfo must hold a JSON object string; the ONCREATE flag is added to this
                // parsed copy, not to the stored record.
                JSONObject jsonObject = new JSONObject(m.getInfo());
                jsonObject.put(ONCREATE, isOnCreate);
                jsonArray.put(jsonObject);
            }
            return jsonArray;
        } catch (Exception e) {
            // Any failure discards the array for the whole batch.
            e.printStackTrace();
        }
        return null;
    }

    public RequestParam getRequest(Object content) {
        // Every request is a POST to the URL read at construction.
        RequestParam requestParam = RequestParam.post(url);
        requestParam.putBody(content);
        return requestParam;
    }

    public RequestParam getRequest(EventRecord m) {
        RequestParam requestParam = RequestParam.post(url);
        requestParam.putBody(m);
        return requestParam;
    }

    class upLoadTask implements Runnable {

        ILocalDataSource dataSource;
        boolean isOnCreate;

        public upLoadTask(ILocalDataSource dataSource, boolean isStart) {
            this.dataSource = dataSource;
            this.isOnCreate = isStart;
        }

        @Override
        public void run() {
            // Reads all stored records at once, then uploads them with sync set to false.
            List<EventRecord> list = this.dataSource.getAll();
            spliceToUpload(list, isOnCreate, false);
        }
    }
}
