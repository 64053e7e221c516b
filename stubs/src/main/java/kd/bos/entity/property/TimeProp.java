/* Stand-in for the host platform: a time field (Integer seconds). */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class TimeProp extends FieldProp {
    public TimeProp() {
        super(Integer.class);
    }

    @Override
    public Object convert(Object v) {
        return num(v, null, BigDecimal::intValue);
    }
}
