/* Stand-in for the maker's base library: metadata look-ups. */
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.list.JoinEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.servicehelper.MetadataServiceHelper;

/** Metadata look-ups on the host's metadata service. */
public final class MetadataUtils {
    private MetadataUtils() {
    }

    /** The entity's type, null when the entity is unknown. */
    public static MainEntityType getMainEntityType(String entityNumber) {
        return isExist(entityNumber) ? MetadataServiceHelper.getDataEntityType(entityNumber) : null;
    }

    /** For a query entity its main type then each joined type; otherwise the entity's own type. */
    public static List<MainEntityType> getMainEntityTypes(String bizEntity) {
        List<MainEntityType> types = new ArrayList<>();
        MainEntityType type = getMainEntityType(bizEntity);
        if (type instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) type;
            types.add(queryType.getMainEntityType());
            for (JoinEntity join : queryType.getJoinEntitys()) {
                types.add(MetadataServiceHelper.getDataEntityType(join.getEntityName()));
            }
        } else if (type != null) {
            types.add(type);
        }
        return types;
    }

    public static List<EntityItem<?>> getEntityFieldItems(String entityNumber) {
        return MetadataServiceHelper.getEntityItems(entityNumber);
    }

    public static List<ControlAp<?>> getFormMetadata(String entityNumber) {
        return MetadataServiceHelper.getControls(entityNumber);
    }

    /** Names of the fields of the entity and its entries, primary keys left out. */
    public static List<String> getFieldNumberList(String entityNumber) {
        List<String> names = new ArrayList<>();
        for (EntityType type : getMainEntityType(entityNumber).getAllEntities().values()) {
            IDataEntityProperty pk = type.getPrimaryKey();
            for (IDataEntityProperty prop : type.getProperties()) {
                if (prop != pk && !(prop instanceof EntryProp)) {
                    names.add(prop.getName());
                }
            }
        }
        return names;
    }

    public static boolean isExist(String entityNumber) {
        return entityNumber != null && MetadataServiceHelper.exists(entityNumber);
    }
}
