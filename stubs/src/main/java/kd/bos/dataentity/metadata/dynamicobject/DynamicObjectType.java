/* Stand-in for the host platform: the type of a DynamicObject, its properties in order. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    protected final String name;
    protected IDataEntityType parent;
    protected IDataEntityProperty primaryKey;
    protected final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, IDataEntityProperty> byName = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Stand-in internal: declares p here (the first of a name wins); p's parent becomes this type unless set. */
    public void addProperty(DynamicProperty p) {
        if (p.parent == null) {
            p.parent = this;
        }
        properties.add(p);
        byName.putIfAbsent(p.getName(), p);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The declared property of that name, null when none. */
    public IDataEntityProperty getProperty(String name) {
        return byName.get(name);
    }
}
