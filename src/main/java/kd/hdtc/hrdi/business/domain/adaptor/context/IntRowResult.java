/*
 * The outcome of writing one synced row to its business entity: the row's mapping and business
 * object, and whether the write succeeded.
 */
package kd.hdtc.hrdi.business.domain.adaptor.context;

import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;

/**
 * 集成行结果
 */
public class IntRowResult {

    private final BizDataSyncDataMappingBo bizDataSyncDataMappingBo;
    private final boolean success;

    public IntRowResult(BizDataSyncDataMappingBo bizDataSyncDataMappingBo, boolean success) {
        this.bizDataSyncDataMappingBo = bizDataSyncDataMappingBo;
        this.success = success;
    }

    public BizDataSyncDataMappingBo getBizDataSyncDataMappingBo() { return bizDataSyncDataMappingBo; }

    public boolean getSuccess() { return success; }
}
