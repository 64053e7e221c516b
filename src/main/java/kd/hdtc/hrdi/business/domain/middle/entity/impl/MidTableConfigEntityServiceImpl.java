/*
 * Reads and writes hrdi_midtableconfig on the common entity service. queryMidTableByEntityIds
 * gives flat rows of the configurations whose business entity is one of the given ids;
 * queryMidTableGenConfig loads whole configurations, tree rows included.
 */
package kd.hdtc.hrdi.business.domain.middle.entity.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;

/**
 * 中间表配置实体服务实现
 */
public class MidTableConfigEntityServiceImpl extends AbstractBaseEntityService implements IMidTableConfigEntityService {

    public MidTableConfigEntityServiceImpl() {
        super("hrdi_midtableconfig");
    }

    @Override
    public List<DynamicObject> queryMidTableByEntityIds(String fields, Set<String> entityIds) {
        return queryOriginalList(fields, new QFilter[]{new QFilter("entityobj", "in", entityIds)});
    }

    @Override
    public List<DynamicObject> queryMidTableGenConfig(Set<Long> ids) {
        return Arrays.asList(query("id,name,midentitynumber,bizapp,treeentryentity",
                new QFilter[]{new QFilter("id", "in", ids)}));
    }
}
