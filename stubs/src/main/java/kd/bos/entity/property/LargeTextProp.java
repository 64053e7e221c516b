/* Stand-in for the host platform: a large text field (with a "_tag" column). */
package kd.bos.entity.property;

public class LargeTextProp extends FieldProp {
    public LargeTextProp() {
        super(String.class);
    }

    @Override
    public Object convert(Object v) {
        return text(v);
    }
}
