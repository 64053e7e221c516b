/* Stand-in for the host platform: a query filter, tested against objects in memory. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

/**
 * Conditions joined by AND; cps "=", "!=", "in", "not in". A path walks references; a referenced
 * object compares by its key; a path into entry rows holds when any row matches ("!=" and "not in"
 * hold when none matches the positive form). Numbers compare by value, booleans also with "1"/"0".
 */
public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
    }

    /** Adds other's conditions to this filter; other is left unchanged. */
    public QFilter and(QFilter other) {
        if (other != null) {
            conditions.addAll(other.conditions);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Stand-in internal: whether obj meets every condition. */
    public boolean test(DynamicObject obj) {
        for (Object[] c : conditions) {
            if (!test(obj, (String) c[0], (String) c[1], c[2])) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(DynamicObject obj, String property, String cp, Object value) {
        String op = cp.trim().toLowerCase();
        boolean negative = "!=".equals(op) || "<>".equals(op) || "not in".equals(op);
        // Any operator other than "=", "!=", "<>", "in" and "not in" throws here, while the
        // platform's QFilter also accepts others, such as ">" and "like".
        if (!negative && !"=".equals(op) && !"in".equals(op)) {
            throw new IllegalArgumentException("unsupported cp: " + cp);
        }
        List<Object> found = new ArrayList<>();
        collect(obj, property.trim().split("\\."), 0, found);
        Collection<?> wanted = op.endsWith("in") ? list(value) : Collections.singletonList(value);
        for (Object v : found) {
            for (Object w : wanted) {
                if (eq(v, w)) {
                    return !negative;
                }
            }
        }
        return negative;
    }

    private static void collect(Object cur, String[] path, int i, List<Object> out) {
        if (cur instanceof MulBasedataDynamicObjectCollection) {
            ((DynamicObjectCollection) cur).forEach(r -> collect(r.get("fbasedataid"), path, i, out));
        } else if (cur instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) cur).forEach(r -> collect(r, path, i, out));
        } else if (i == path.length) {
            out.add(cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur);
        } else if (cur instanceof DynamicObject) {
            collect(((DynamicObject) cur).get(path[i]), path, i + 1, out);
        } else {
            out.add(null);
        }
    }

    private static Collection<?> list(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        List<Object> items = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else if (value != null) {
            items.add(value);
        }
        return items;
    }

    private static boolean eq(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal x = dec(a);
        BigDecimal y = dec(b);
        if ((a instanceof Number || b instanceof Number) && x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o instanceof Number ? ((Number) o).doubleValue() != 0
                : "true".equalsIgnoreCase(o.toString().trim()) || "1".equals(o.toString().trim());
    }

    private static BigDecimal dec(Object o) {
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        conditions.forEach(c -> s.append(s.length() == 0 ? "" : " and ").append(c[0]).append(' ').append(c[1]).append(' ').append(c[2]));
        return s.toString();
    }
}
