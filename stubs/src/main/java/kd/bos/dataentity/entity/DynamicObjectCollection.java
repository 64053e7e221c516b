/* Stand-in for the host platform: the rows of an entry (or of a flat query). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;

    public DynamicObjectCollection() {
        this(null);
    }

    /** @param type the type of the rows */
    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    /** Creates an empty row of the row type and appends it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
