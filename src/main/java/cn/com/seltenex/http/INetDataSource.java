/*
 * A single-method interface: send takes one boolean argument and returns nothing.
 */
package cn.com.seltenex.http;

public interface INetDataSource {
    void send(boolean isOnStart);
}
