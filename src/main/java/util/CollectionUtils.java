package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ad.config.CountdownListener;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Keeps the items the filter answers true for; a null list gives an empty one.
     */
    public static <T> List<T> filter(List<T> list, CountdownListener<T, Boolean> filter) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            for (T item : list) {
                // A null answer from the filter counts as false rather than failing on unboxing.
                if (Boolean.TRUE.equals(filter.apply(item))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * As with filter, a null list gives an empty list. Whatever the mapper returns, null included,
     * is added in order.
     */
    public static <T, R> List<R> map(List<T> list, CountdownListener<T, R> mapper) {
        List<R> result = new ArrayList<R>();
        if (list != null) {
            for (T item : list) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }
}
