package cn.com.seltenex.http;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * AnsyHttpRequest's default converter, with Gson.
 */
public class GsonConvertJson implements IConverter {

    private final Gson gson = new Gson();

    /**
     * Text that is not JSON of class c is thrown as an IOException.
     */
    @Override
    public <T> T conveter(String result, Class<T> c) throws IOException {
        try {
            return gson.fromJson(result, c);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    @Override
    public <T> List<T> conveters(String result, Class<T> c) {
        return gson.fromJson(result, TypeToken.getParameterized(List.class, c).getType());
    }

    /**
     * True only for text that parses as a JSON array.
     */
    @Override
    public boolean isList(String result) {
        try {
            return JsonParser.parseString(result).isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
