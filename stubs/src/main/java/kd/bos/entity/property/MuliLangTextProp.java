/* Stand-in for the host platform: a multi-language text field (OrmLocaleValue values). */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends FieldProp {
    public MuliLangTextProp() {
        super(String.class);
    }

    /** A map gives its entries; any other value its text under "zh_CN". */
    @Override
    public Object convert(Object v) {
        if (v == null) {
            return null;
        }
        OrmLocaleValue r = new OrmLocaleValue();
        if (v instanceof Map) {
            ((Map<?, ?>) v).forEach((k, t) -> r.put(String.valueOf(k), t == null ? null : t.toString()));
        } else {
            r.put("zh_CN", v.toString());
        }
        return r;
    }
}
