/* Stand-in for the host platform: the property through which an entity holds an entry's rows. */
package kd.bos.entity.property;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

/** Named, aliased and labelled as its entry; values are DynamicObjectCollections of the entry type. */
public class EntryProp extends DynamicProperty {
    private final EntryType itemType;

    public EntryProp(EntryType itemType) {
        super(DynamicObjectCollection.class);
        this.itemType = itemType;
        name = itemType.getName();
        alias = itemType.getAlias();
        displayName = itemType.getDisplayName();
    }

    public EntryType getItemType() {
        return itemType;
    }

    @Override
    public Object newValue() {
        return new DynamicObjectCollection(itemType);
    }

    /** Rows of another type are copied by property name into new rows. */
    @Override
    public Object convert(Object v) {
        if (!(v instanceof Collection)) {
            return v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        for (Object o : (Collection<?>) v) {
            DynamicObject row = (DynamicObject) o;
            if (row.getDataEntityType() == itemType) {
                rows.add(row);
                continue;
            }
            DynamicObject copy = rows.addNew();
            for (IDataEntityProperty p : itemType.getProperties()) {
                if (row.values().containsKey(p.getName())) {
                    copy.set(p.getName(), row.get(p.getName()));
                }
            }
        }
        return rows;
    }
}
