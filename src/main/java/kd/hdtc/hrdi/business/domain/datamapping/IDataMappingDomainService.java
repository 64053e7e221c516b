/*
 * Completes data mappings from the stored mapping records of their entities.
 */
package kd.hdtc.hrdi.business.domain.datamapping;

import java.util.List;

import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 数据映射领域服务
 */
public interface IDataMappingDomainService {

    /**
     * 按实体、来源系统和来源数据key查询已存的映射，并填入各映射
     *
     * @param dataMappingList mappings with entity object id, source system and source data key set
     * @return the given list, its mappings filled in place; one without a stored record is unchanged
     */
    List<DataMapping> query(List<DataMapping> dataMappingList);
}
