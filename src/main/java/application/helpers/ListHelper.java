package application.helpers;

import java.util.List;

public class ListHelper {

    /**
     * The element at index, or null for a null list or an index outside it.
     */
    public static <T> T getOrNull(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size())
            return null;
        return list.get(index);
    }
}
