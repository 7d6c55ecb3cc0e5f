/*
 * Collects one HTTP request's URL and method with maps for body fields, headers, files and a
 * whole-body object. Static factories fix the method, and the put methods return this for
 * chaining.
 */
package cn.com.seltenex.http;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParam {
    /**
     * Method names passed by the factories; excute treats every one but GET as POST.
     */
    static final String GET = "GET";
    static final String POST = "POST";
    static final String DELETE = "DELETE";
    static final String PUT = "PUT";
    private final String url;
    private final String requestMethod;
    public Map<String, Object> mapBody;
    public Map<String, String> mapHeader;

    public Map<String, Object> bodyParem;

    private Map<String, File> fileMap;
    protected static final String JSON_BEAN = "jsonBean";
    public RequestParam(String url, String requestMethod) {
        this.mapBody = new HashMap<String, Object>();
        this.mapHeader = new HashMap<String, String>();
        this.bodyParem = new HashMap<String, Object>();
        this.fileMap = new HashMap<String, File>();
        this.url = url;
        this.requestMethod = requestMethod;
        // Every request starts with a JSON Content-Type header, which putHeader with the same key
        // replaces.
        mapHeader.put("Content-Type", "application/json");
    }

    public String getUrl() {
        return url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public static RequestParam get(String url) {
        return new RequestParam(url, GET);
    }

    public static RequestParam post(String url) {
        return new RequestParam(url, POST);
    }

    public static RequestParam delete(String url) {
        return new RequestParam(url, DELETE);
    }

    public static RequestParam put(String url) {
        return new RequestParam(url, PUT);
    }

    public RequestParam putHeader(String key, String value) {
        this.mapHeader.put(key, value);
        return this;
    }

    /**
     * Goes to mapBody, while the one-argument putBody goes to bodyParem: same name, different
     * maps.
     */
    public RequestParam putBody(String key, Object value) {
        this.mapBody.put(key, value);
        return this;
    }

    public RequestParam putFile(String key, File value) {
        this.fileMap.put(key, value);
        return this;
    }
    public RequestParam putBody(Object o) {
        // putBody(Object) and putList share the JSON_BEAN key, so the later call replaces the
        // earlier body.
        this.bodyParem.put(JSON_BEAN, o);
        return this;
    }
    public RequestParam putList(List<?> o) {
        this.bodyParem.put(JSON_BEAN, o);
        return this;
    }
    public Map<String, Object> getMapBody() {
        return mapBody;

    }

    public boolean hasBodyBean() {
        return bodyParem.containsKey(JSON_BEAN);
    }

    /**
     * Null until putBody(Object) or putList has run; hasBodyBean tells the two cases apart only if
     * null was not stored as the body.
     */
    public Object getBody() {
        return bodyParem.get(JSON_BEAN);
    }

    @Override
    public String toString() {
        return "RequestParam{" +
                "url='" + url + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", mapBody=" + mapBody +
                ", mapHeader=" + mapHeader +
                ", bodyParem=" + bodyParem +
                ", fileMap=" + fileMap +
                '}';
    }
}
