/*
 * One row of a mid-table configuration's field tree: the business field (entityNumber is the
 * field's key, entityName its display name), its mid-table alias, its flags, its fixed default and,
 * for queried defaults, the source entity reference with the values read from it.
 */
package kd.hdtc.hrdi.common.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表配置字段
 */
public class MidTableConfigField {

    /**
     * Boolean flags start false and object fields start null, so a field built without setters
     * counts as not base data, not required, not an integration field and without any default.
     */
    private boolean baseData;
    /**
     * Tree rows may mark a name with a trailing "*", which MidTableConfigGenParamBo strips when it
     * builds metadata; this holder stores the name exactly as given.
     */
    private String entityName;
    /**
     * The tree rows that MidTableConfigGenParamBo reads hold either a plain field key or
     * "entry.field", split at the last dot to find the entry.
     */
    private String entityNumber;
    private boolean intField;
    private boolean mustInput;
    /**
     * MidTableConfigGenParamBo uses the row alias as the key of the generated mid-table field, so
     * two rows with the same alias would clash there.
     */
    private String numberAlias;
    private String refProp;
    private boolean tableHead;
    private boolean validateExist;
    private boolean field;
    /**
     * The value is kept as text whatever the field's type, and it stays null when no fixed default
     * is set.
     */
    private String defaultValue;
    /**
     * When queryEntity and refField are joined with MidTableDefaultValueUtils.getRefKey,
     * getRefEntity splits the key at the first dot. A dot inside the query entity number would
     * therefore split it too early.
     */
    private boolean queryDefaultValue;
    private String bizEntity;
    private String queryEntity;
    private String queryField;
    private String refField;
    /**
     * The setter keeps the given object itself, so later changes made through the caller's
     * reference show here too.
     */
    private DynamicObject sourceEntityRef;

    public boolean isBaseData() { return baseData; }

    public void setBaseData(boolean baseData) { this.baseData = baseData; }

    public String getEntityName() { return entityName; }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public String getEntityNumber() { return entityNumber; }

    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }

    public boolean isIntField() { return intField; }

    public void setIntField(boolean intField) { this.intField = intField; }

    public boolean isMustInput() { return mustInput; }

    public void setMustInput(boolean mustInput) { this.mustInput = mustInput; }

    public String getNumberAlias() { return numberAlias; }

    public void setNumberAlias(String numberAlias) { this.numberAlias = numberAlias; }

    public String getRefProp() { return refProp; }

    public void setRefProp(String refProp) { this.refProp = refProp; }

    public boolean isTableHead() { return tableHead; }

    public void setTableHead(boolean tableHead) { this.tableHead = tableHead; }

    public boolean isValidateExist() { return validateExist; }

    public void setValidateExist(boolean validateExist) { this.validateExist = validateExist; }

    public boolean isField() { return field; }

    public void setField(boolean field) { this.field = field; }

    public String getDefaultValue() { return defaultValue; }

    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    public boolean isQueryDefaultValue() { return queryDefaultValue; }

    public void setQueryDefaultValue(boolean queryDefaultValue) { this.queryDefaultValue = queryDefaultValue; }

    public String getBizEntity() { return bizEntity; }

    public void setBizEntity(String bizEntity) { this.bizEntity = bizEntity; }

    public String getQueryEntity() { return queryEntity; }

    public void setQueryEntity(String queryEntity) { this.queryEntity = queryEntity; }

    public String getQueryField() { return queryField; }

    public void setQueryField(String queryField) { this.queryField = queryField; }

    public String getRefField() { return refField; }

    public void setRefField(String refField) { this.refField = refField; }

    public DynamicObject getSourceEntityRef() { return sourceEntityRef; }

    public void setSourceEntityRef(DynamicObject sourceEntityRef) { this.sourceEntityRef = sourceEntityRef; }
}
