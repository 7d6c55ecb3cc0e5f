/*
 * Generic record store; HttpHelper reads every record through getAll and removes each uploaded
 * batch through the collection delete.
 */
package cn.com.seltenex.comm;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * This class Sqlite and File manipulation.
 */
public interface ILocalDataSource<T> {
    void update(T t);

    void delete(T t);

    void save(T t);

    void update(List<T> dataList);

    void delete(Collection<T> dataList);

    void save(Collection<T> dataList);

    void clearAll();

    List<T> getAll();
}
