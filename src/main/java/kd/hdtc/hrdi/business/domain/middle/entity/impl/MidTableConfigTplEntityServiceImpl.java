/*
 * Reads and writes hrdi_midtableconfigtpl on the common entity service; queryMidTableTplPresetData
 * loads the enabled preset templates with their tree rows.
 */
package kd.hdtc.hrdi.business.domain.middle.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigTplEntityService;

/**
 * 中间表配置模板实体服务实现
 */
public class MidTableConfigTplEntityServiceImpl extends AbstractBaseEntityService implements IMidTableConfigTplEntityService {

    public MidTableConfigTplEntityServiceImpl() {
        super("hrdi_midtableconfigtpl");
    }

    @Override
    public DynamicObject[] queryMidTableTplPresetData() {
        return query("", new QFilter[]{QFilterConstants.Q_ENABLE, QFilterConstants.Q_PRESET});
    }
}
