/*
 * Entity service of the mid-table configuration templates (hrdi_midtableconfigtpl): the common
 * reads and writes, plus the read of the enabled preset templates.
 */
package kd.hdtc.hrdi.business.domain.middle.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 中间表配置模板实体服务
 */
public interface IMidTableConfigTplEntityService extends IBaseEntityService {

    /**
     * 查询已启用的预置模板
     *
     * @return 预置模板（含树形分录）
     */
    DynamicObject[] queryMidTableTplPresetData();
}
