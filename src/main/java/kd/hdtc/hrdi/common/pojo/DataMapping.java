/*
 * One data mapping: links an entity object and a source-system data key to the business data key
 * of the record it was written to, plus the person ids, number and effective status that the HR
 * mapping keeps. Entity object id, source-system id and source data key identify a mapping, so
 * equals and hashCode use those three only (HrDataMappingBo keys a map by it while the other
 * fields change).
 */
package kd.hdtc.hrdi.common.pojo;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据映射
 */
public class DataMapping {

    private String entityObjId;
    private DynamicObject sourceSys;
    private String sourceDataKey;
    private Long bizDataKey;
    private String number;
    private String effectiveStatus;
    private Long personId;
    private Long employeeId;
    private Long cmpempId;
    private Long depempId;
    private Long oldPerson;

    public String getEntityObjId() { return entityObjId; }

    public void setEntityObjId(String entityObjId) { this.entityObjId = entityObjId; }

    public DynamicObject getSourceSys() { return sourceSys; }

    public void setSourceSys(DynamicObject sourceSys) { this.sourceSys = sourceSys; }

    public String getSourceDataKey() { return sourceDataKey; }

    public void setSourceDataKey(String sourceDataKey) { this.sourceDataKey = sourceDataKey; }

    public Long getBizDataKey() { return bizDataKey; }

    public void setBizDataKey(Long bizDataKey) { this.bizDataKey = bizDataKey; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public String getEffectiveStatus() { return effectiveStatus; }

    public void setEffectiveStatus(String effectiveStatus) { this.effectiveStatus = effectiveStatus; }

    public Long getPersonId() { return personId; }

    public void setPersonId(Long personId) { this.personId = personId; }

    public Long getEmployeeId() { return employeeId; }

    public void setEmployeeId(Long employeeId) { this.employeeId = employeeId; }

    public Long getCmpempId() { return cmpempId; }

    public void setCmpempId(Long cmpempId) { this.cmpempId = cmpempId; }

    public Long getDepempId() { return depempId; }

    public void setDepempId(Long depempId) { this.depempId = depempId; }

    public Long getOldPerson() { return oldPerson; }

    public void setOldPerson(Long oldPerson) { this.oldPerson = oldPerson; }

    /**
     * Primary key of the source system, null when there is none.
     */
    private Object getSourceSysId() {
        return sourceSys == null ? null : sourceSys.getPkValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataMapping)) {
            return false;
        }
        DataMapping that = (DataMapping) o;
        return Objects.equals(entityObjId, that.entityObjId) && Objects.equals(getSourceSysId(), that.getSourceSysId())
                && Objects.equals(sourceDataKey, that.sourceDataKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityObjId, getSourceSysId(), sourceDataKey);
    }
}
