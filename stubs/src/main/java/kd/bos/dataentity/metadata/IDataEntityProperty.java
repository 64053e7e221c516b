/* Stand-in for the host platform: a property of an entity type. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    /** The table column, null when none. */
    String getAlias();

    LocaleString getDisplayName();

    /** The type that declares this property. */
    IDataEntityType getParent();

    Class<?> getPropertyType();
}
