// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.orm.EntityStore;

/**
 * 过滤条件：比较符 =、in、<=、>=；数值按值比较，日期按日期，其余用 equals
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * 行是否通过本条件及 and 上的条件
     */
    public boolean test(Map<String, Object> row) {
        Object actual = EntityStore.value(row, property);
        boolean pass;
        switch (cp) {
            case "=":
                pass = same(actual, value);
                break;
            case "in":
                pass = in(actual);
                break;
            case "<=":
                pass = actual != null && compare(actual, value) <= 0;
                break;
            case ">=":
                pass = actual != null && compare(actual, value) >= 0;
                break;
            default:
                // Any operator other than =, in, <= and >= throws here, unlike the platform's
                // QFilter, which also accepts others such as != and like.
                throw new UnsupportedOperationException(cp);
        }
        for (QFilter filter : ands) {
            pass = pass && filter.test(row);
        }
        return pass;
    }

    // in 接受集合或数组，列表为 null 时不匹配
    private boolean in(Object actual) {
        if (value == null) {
            return false;
        }
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        }
        for (Object item : list) {
            if (same(actual, item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
