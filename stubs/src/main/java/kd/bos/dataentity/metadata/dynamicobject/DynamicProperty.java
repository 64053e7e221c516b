/* Stand-in for the host platform: a property of a DynamicObjectType. */
package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    protected String name;
    protected String alias;
    protected LocaleString displayName;
    protected boolean mustInput;
    IDataEntityType parent;
    private final Class<?> propertyType;

    public DynamicProperty() {
        this(Object.class);
    }

    protected DynamicProperty(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    /** Stand-in internal: reads name, alias, displayName, mustInput (and a subclass's own keys) from metadata JSON. */
    public DynamicProperty read(JSONObject json) {
        name = json.getString("name");
        alias = json.getString("alias");
        String text = json.getString("displayName");
        displayName = text == null ? null : new LocaleString(text);
        mustInput = json.getBooleanValue("mustInput");
        return this;
    }

    /** Stand-in internal: the value of a new object. */
    public Object newValue() {
        return null;
    }

    /** Stand-in internal: the value converted to this property's type; what cannot be converted is kept. */
    public Object convert(Object value) {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }
}
