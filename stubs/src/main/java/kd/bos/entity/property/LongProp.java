/* Stand-in for the host platform: a long field (Long values). */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class LongProp extends FieldProp {
    public LongProp() {
        super(long.class);
    }

    @Override
    public Object newValue() {
        return 0L;
    }

    @Override
    public Object convert(Object v) {
        return num(v, 0L, BigDecimal::longValue);
    }
}
