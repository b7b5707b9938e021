/*
 * Static helpers over string arrays and long lists: membership tests, concatenation, reversal,
 * joining and boxing conversions. The membership tests treat a null array as holding nothing, and
 * the long conversions treat null as empty. concat, reverse, containsTrimmed and toStringArray
 * need non-null input.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Helpers for arrays and lists of values. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean contains(String[] array, String value) {
        return array != null && Arrays.asList(array).contains(value);
    }

    /** Whether [array] holds every one of [values]. */
    public static boolean containsAll(String[] array, String[] values) {
        // A null array fails even for no values, while a null values array passes for any non-null
        // array. Duplicates don't count, so {"a"} contains all of {"a", "a"}.
        return array != null && (values == null || Arrays.asList(array).containsAll(Arrays.asList(values)));
    }

    /** Whether every element of [subset] is in [set]. */
    public static boolean isSubset(String[] subset, String[] set) {
        // The arguments swap places here, so isSubset(null, set) is true for any non-null set.
        return containsAll(set, subset);
    }

    /** Whether an element of [array], trimmed, equals [value]. */
    public static boolean containsTrimmed(String[] array, String value, boolean ignoreCase) {
        for (String element : array) {
            // Only the array's elements are trimmed, not value, so an element " a " matches "a",
            // but an element "a" does not match " a ".
            String trimmed = element.trim();
            if (ignoreCase ? trimmed.equalsIgnoreCase(value) : trimmed.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String[] concat(String[] first, String[] second) {
        // copyOf pads the first array with nulls up to the full length, and arraycopy then fills
        // them with second; {a, b} plus {c} gives {a, b, c}.
        String[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static <T> T[] reverse(T[] array) {
        // The clone only supplies an array of the same runtime type and length, because the loop
        // overwrites every slot.
        T[] result = array.clone();
        for (int i = 0; i < array.length; i++) {
            result[i] = array[array.length - 1 - i];
        }
        return result;
    }

    /** The items, each after [itemPrefix] and between [separator]s, after [prefix] and before [suffix]; "" with no items. */
    public static String join(String prefix, String itemPrefix, String separator, String suffix, String... items) {
        if (items == null || items.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder(prefix);
        for (int i = 0; i < items.length; i++) {
            // Trace: prefix "[", itemPrefix "#", separator ", ", suffix "]" and items a, b give
            // "[#a, #b]".
            result.append(i == 0 ? "" : separator).append(itemPrefix).append(items[i]);
        }
        return result.append(suffix).toString();
    }

    public static String[] toStringArray(Collection<String> values) {
        return values.toArray(new String[0]);
    }

    public static ArrayList<Long> toLongList(long[] values) {
        ArrayList<Long> result = new ArrayList<>();
        if (values != null) {
            for (long value : values) {
                result.add(value);
            }
        }
        return result;
    }

    public static long[] toLongArray(List<Long> values) {
        long[] result = new long[values == null ? 0 : values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
