/* Stand-in for the maker's base library: DynamicObject helpers. */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** DynamicObject helpers. */
public final class DynamicObjectUtils {
    private DynamicObjectUtils() {
    }

    /** Copies every property both types hold, entry rows included; primary keys are left out. */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObjectType targetType = target.getDataEntityType();
        IDataEntityProperty pk = source.getDataEntityType().getPrimaryKey();
        for (IDataEntityProperty prop : source.getDataEntityType().getProperties()) {
            String name = prop.getName();
            if ((pk != null && name.equals(pk.getName())) || targetType.getProperty(name) == null) {
                continue;
            }
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection)) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew());
                }
            } else {
                target.set(name, value);
            }
        }
    }

    /** Sets a large text field and its "_tag" companion. */
    public static void setBigText(DynamicObject dataEntity, String field, String value) {
        dataEntity.set(field, value);
        dataEntity.set(field + "_tag", value);
    }
}
