/*
 * Finds the items in one list that have no counterpart in the other. Two methods test every pair
 * with a matcher, taking time proportional to the product of the list sizes. The third hashes
 * extracted keys, taking time roughly linear in the list sizes. All three keep the source order
 * and any duplicates.
 */
package application.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ListComparator<T> {
    public static <T> ArrayList<T> findMissingItems(List<T> list1, List<T> list2, BiPredicate<T, T> matcher) {
        // The matcher receives the list2 item first and the list1 item second.
        List<T> unmatchedItems = list1.stream()
                .filter(item1 -> list2.stream().noneMatch(item2 -> matcher.test(item2, item1)))
                .collect(Collectors.toList());
        return new ArrayList<>(unmatchedItems);
    }

    public static <T> ArrayList<T> findExtraItems(List<T> list1, List<T> list2, BiPredicate<T, T> matcher) {
        // The roles swap here, so the matcher receives the list1 item first and the list2 item
        // second.
        List<T> unmatchedItems = list2.stream()
                .filter(item1 -> list1.stream().noneMatch(item2 -> matcher.test(item2, item1)))
                .collect(Collectors.toList());
        return new ArrayList<>(unmatchedItems);
    }

    public static <T> ArrayList<T> findMissingItemsPerformance(List<T> list1, List<T> list2, Function<T, Object> keyExtractor) {
        // Keys are compared through equals and hashCode, so each lookup is a hash probe rather
        // than a scan of list2.
        Set<Object> set2 = list2.stream().map(keyExtractor).collect(Collectors.toSet());
        return list1.stream().filter(item -> !set2.contains(keyExtractor.apply(item))).collect(Collectors.toCollection(ArrayList::new));
    }
}
