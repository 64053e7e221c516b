/* Stand-in for the host platform: a boolean field. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp() {
        super(boolean.class);
    }

    @Override
    public Object newValue() {
        return Boolean.FALSE;
    }

    /** Takes booleans, numbers (non-zero is true) and text "true"/"false"/"1"/"0". */
    @Override
    public Object convert(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v instanceof String ? ((String) v).trim() : null;
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        return "false".equalsIgnoreCase(s) || "0".equals(s) ? Boolean.FALSE : v;
    }
}
