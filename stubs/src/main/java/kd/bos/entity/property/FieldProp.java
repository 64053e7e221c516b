/* Stand-in for the host platform: a plain field property. */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    public FieldProp() {
    }

    protected FieldProp(Class<?> propertyType) {
        super(propertyType);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    /** A number, numeric text or boolean through f; blank text gives blank; other values are kept. */
    protected static Object num(Object v, Object blank, Function<BigDecimal, Object> f) {
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return f.apply((Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO);
        }
        String s = v.toString().trim();
        try {
            return s.isEmpty() ? blank : f.apply(new BigDecimal(s));
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /** The value's text; a referenced object gives its key. */
    protected static Object text(Object v) {
        return v == null || v instanceof String ? v
                : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }
}
