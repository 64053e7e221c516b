/*
 * One entity of a query API configuration: its number, its display name and whether it is the
 * main entity (whose fields are queried without an entity prefix).
 */
package kd.hdtc.hrdi.common.queryapi.model;

/**
 * 查询实体模型
 */
public class QueryEntityModel {

    private String entityNumber;
    private String entityName;
    private boolean mainEntity;

    public String getEntityNumber() { return entityNumber; }

    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }

    public String getEntityName() { return entityName; }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public boolean getMainEntity() { return mainEntity; }

    public void setMainEntity(boolean mainEntity) { this.mainEntity = mainEntity; }
}
