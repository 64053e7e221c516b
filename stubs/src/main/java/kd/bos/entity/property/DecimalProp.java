/* Stand-in for the host platform: a decimal field (BigDecimal values). */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    public DecimalProp() {
        super(BigDecimal.class);
    }

    @Override
    public Object newValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public Object convert(Object v) {
        return num(v, BigDecimal.ZERO, d -> d);
    }
}
