/*
 * Turns a response string into one object or a list of a class; AnsyHttpRequest asks isList first
 * to choose which.
 */
package cn.com.seltenex.http;

import java.io.IOException;
import java.util.List;

public interface IConverter {

    /**
     * 序列化 从Json 转Bean或集合<br/>
     */
    public <T> T conveter(String result, Class<T> c) throws IOException;
    public <T> List<T> conveters(String result, Class<T> c);

    /**
     * 判断result 是否是json数组
     */
    public boolean isList(String result);

}
