/*
 * One queryable field of a query API entity: its key, names and types, the full and query paths
 * that reach it, and for a field inside a base data or other complex field, the field it belongs
 * to. Combo fields carry their items.
 */
package kd.hdtc.hrdi.common.queryapi.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 查询字段模型
 */
public class QueryFieldModel {

    /**
     * String fields start null and complexType starts false. comboItemList also stays null rather
     * than empty until it is set, so readers must check it for null.
     */
    private String valueType;
    private String fieldType;
    private String fieldName;
    private String fieldNumber;
    private String fieldAlias;
    private boolean complexType;
    private String entityNumber;
    private String entityName;
    /**
     * A main-entity field is queried without an entity prefix (see QueryEntityModel), so its query
     * path can differ from its full path.
     */
    private String fullFieldNumber;
    private String fullFieldName;
    private String queryFieldNumber;
    private String baseEntityName;
    /**
     * These two are filled only for a field nested in a base data or other complex field; for a
     * top-level field they stay null.
     */
    private String belongComplexFieldType;
    private String belongQueryField;
    /**
     * The setter keeps the caller's list of fastjson objects itself, so later changes to that list
     * or its items show here.
     */
    private List<JSONObject> comboItemList;

    public String getValueType() { return valueType; }

    public void setValueType(String valueType) { this.valueType = valueType; }

    public String getFieldType() { return fieldType; }

    public void setFieldType(String fieldType) { this.fieldType = fieldType; }

    public String getFieldName() { return fieldName; }

    public void setFieldName(String fieldName) { this.fieldName = fieldName; }

    public String getFieldNumber() { return fieldNumber; }

    public void setFieldNumber(String fieldNumber) { this.fieldNumber = fieldNumber; }

    public String getFieldAlias() { return fieldAlias; }

    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }

    public boolean isComplexType() { return complexType; }

    public void setComplexType(boolean complexType) { this.complexType = complexType; }

    public String getEntityNumber() { return entityNumber; }

    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }

    public String getEntityName() { return entityName; }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public String getFullFieldNumber() { return fullFieldNumber; }

    public void setFullFieldNumber(String fullFieldNumber) { this.fullFieldNumber = fullFieldNumber; }

    public String getFullFieldName() { return fullFieldName; }

    public void setFullFieldName(String fullFieldName) { this.fullFieldName = fullFieldName; }

    public String getQueryFieldNumber() { return queryFieldNumber; }

    public void setQueryFieldNumber(String queryFieldNumber) { this.queryFieldNumber = queryFieldNumber; }

    public String getBaseEntityName() { return baseEntityName; }

    public void setBaseEntityName(String baseEntityName) { this.baseEntityName = baseEntityName; }

    public String getBelongComplexFieldType() { return belongComplexFieldType; }

    public void setBelongComplexFieldType(String belongComplexFieldType) { this.belongComplexFieldType = belongComplexFieldType; }

    public String getBelongQueryField() { return belongQueryField; }

    public void setBelongQueryField(String belongQueryField) { this.belongQueryField = belongQueryField; }

    /**
     * This returns the stored list, not a copy; adding or removing items changes the model.
     */
    public List<JSONObject> getComboItemList() { return comboItemList; }

    public void setComboItemList(List<JSONObject> comboItemList) { this.comboItemList = comboItemList; }
}
