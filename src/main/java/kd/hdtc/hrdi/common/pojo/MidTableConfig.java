/*
 * A mid-table configuration as read from its record: the mid-table entity, the business entity and
 * one field configuration per tree row, in stored order.
 */
package kd.hdtc.hrdi.common.pojo;

import java.util.List;

/**
 * 中间表配置
 */
public class MidTableConfig {

    private String midEntityNumber;
    private String entityNumber;
    private List<MidTableConfigField> fieldConfigList;

    public String getMidEntityNumber() { return midEntityNumber; }

    public void setMidEntityNumber(String midEntityNumber) { this.midEntityNumber = midEntityNumber; }

    public String getEntityNumber() { return entityNumber; }

    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }

    public List<MidTableConfigField> getFieldConfigList() { return fieldConfigList; }

    public void setFieldConfigList(List<MidTableConfigField> fieldConfigList) { this.fieldConfigList = fieldConfigList; }
}
