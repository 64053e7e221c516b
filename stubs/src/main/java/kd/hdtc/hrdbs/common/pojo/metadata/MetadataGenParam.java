/* Stand-in for the maker's base library: parameters that generate an entity's metadata. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

/** Number, name and app id of the entity to generate, and one entry per field. */
public class MetadataGenParam {
    private String number;
    private String name;
    private String appId;
    private final List<Field> fields = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    /** One field: key, name and type. */
    public static class Field {
        private final String key;
        private final String name;
        private final String type;

        public Field(String key, String name, String type) {
            this.key = key;
            this.name = name;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
