/*
 * Entity service of the mid-table configurations (hrdi_midtableconfig): the common reads and
 * writes, plus a flat read by business entity and a full read of the configurations that metadata
 * generation needs.
 */
package kd.hdtc.hrdi.business.domain.middle.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 中间表配置实体服务
 */
public interface IMidTableConfigEntityService extends IBaseEntityService {

    /**
     * 根据业务实体查询中间表配置
     *
     * @param fields    查询字段
     * @param entityIds 业务实体标识集合
     * @return 业务实体属于集合的配置（平铺行）
     */
    List<DynamicObject> queryMidTableByEntityIds(String fields, Set<String> entityIds);

    /**
     * 查询生成中间表所需的配置
     *
     * @param ids 中间表配置主键集合
     * @return 配置（含树形分录）
     */
    List<DynamicObject> queryMidTableGenConfig(Set<Long> ids);
}
