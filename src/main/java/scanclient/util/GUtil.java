package scanclient.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiPredicate;

/**
 * General helpers for comparing and copying model objects.
 */
public class GUtil {

    private GUtil() {
    }

    public static boolean objectEquals(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /**
     * Equal when both are null, or both have the same size and equal items (by equals) at each
     * position.
     */
    public static <T> boolean listEquals(List<T> l1, List<T> l2) {
        return listEquals(l1, l2, Objects::equals);
    }

    /**
     * As listEquals(List, List), with items compared by itemEquals. Two null items count as equal
     * without calling itemEquals.
     */
    public static <T> boolean listEquals(List<T> l1, List<T> l2, BiPredicate<T, T> itemEquals) {
        if (l1 == l2)
            return true;
        if (l1 == null || l2 == null || l1.size() != l2.size())
            return false;
        for (int i = 0; i < l1.size(); i++) {
            T a = l1.get(i), b = l2.get(i);
            if (a == b)
                continue;
            if (a == null || b == null || !itemEquals.test(a, b))
                return false;
        }
        return true;
    }

    /**
     * A new list holding clone() of each item (null items stay null). A null list gives null.
     */
    public static <T> List<T> clone(List<T> list) {
        return copyEach(list, "clone");
    }

    /**
     * A new list holding backup() of each item (null items stay null). A null list gives null.
     */
    public static <T> List<T> backup(List<T> list) {
        return copyEach(list, "backup");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> copyEach(List<T> list, String method) {
        if (list == null)
            return null;
        List<T> copy = new ArrayList<T>(list.size());
        for (T item : list) {
            try {
                copy.add(item == null ? null : (T) ReflectionUtils.invokeMethod(item, method, null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot " + method + " " + item.getClass().getName(), e);
            }
        }
        return copy;
    }

    /**
     * The first object whose getUuid() equals uuid, or null when there is none.
     */
    public static <T> T getObjectByUuid(Collection<T> objects, String uuid) {
        if (objects == null || uuid == null)
            return null;
        for (T o : objects) {
            try {
                if (o != null && uuid.equals(ReflectionUtils.invokeMethod(o, "getUuid", null)))
                    return o;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No uuid on " + o.getClass().getName(), e);
            }
        }
        return null;
    }

    public static Locale getDefaultDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    /**
     * The same date at 00:00:00.000 in the default time zone.
     */
    public static Date truncDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
