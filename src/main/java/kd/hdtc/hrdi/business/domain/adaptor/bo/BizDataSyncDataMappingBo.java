/*
 * Pairs the data mapping of one synced row with the business object written for it. otherInfo
 * carries a flag: HrDataMappingBo sets Boolean.FALSE when it gives a rehired or replaced person
 * fresh ids.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 业务数据同步的数据映射
 */
public class BizDataSyncDataMappingBo {

    private final DataMapping dataMapping;
    private final DynamicObject bizDynamicObject;
    private Object otherInfo;

    public BizDataSyncDataMappingBo(DataMapping dataMapping, DynamicObject bizDynamicObject) {
        this.dataMapping = dataMapping;
        this.bizDynamicObject = bizDynamicObject;
    }

    public DataMapping getDataMapping() { return dataMapping; }

    public DynamicObject getBizDynamicObject() { return bizDynamicObject; }

    public Object getOtherInfo() { return otherInfo; }

    public void setOtherInfo(Object otherInfo) { this.otherInfo = otherInfo; }
}
