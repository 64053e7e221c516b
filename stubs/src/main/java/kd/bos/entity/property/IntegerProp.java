/* Stand-in for the host platform: an integer field (Integer values). */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class IntegerProp extends FieldProp {
    public IntegerProp() {
        super(int.class);
    }

    @Override
    public Object newValue() {
        return 0;
    }

    @Override
    public Object convert(Object v) {
        return num(v, 0, BigDecimal::intValue);
    }
}
