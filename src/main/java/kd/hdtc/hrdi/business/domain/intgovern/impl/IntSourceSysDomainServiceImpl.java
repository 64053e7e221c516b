/*
 * Loads the source systems with the given numbers, one query for all of them.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;

/**
 * 集成来源系统领域服务实现
 */
public class IntSourceSysDomainServiceImpl implements IIntSourceSysDomainService {

    /**
     * Entity key of the source-system records; only this entity is queried.
     */
    private static final String ENTITY = "hrdi_intsourcesys";

    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    @Override
    public Map<String, DynamicObject> querySourceSysByNumberList(Set<String> numbers) {
        // A null or empty set of numbers returns this empty map without any query.
        Map<String, DynamicObject> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(numbers)) {
            return result;
        }
        // One "in" filter covers every number, so all source systems come back in a single query.
        QFilter numberFilter = new QFilter("number", QCP.in, numbers);
        // Only id and number are loaded, and each record is keyed by its number. A number with no
        // record gets no entry, and if two records share a number, only one of them is kept.
        commonDomainService.queryByFilters(ENTITY, "id,number", new QFilter[]{numberFilter})
                .values().forEach(dy -> result.put(dy.getString("number"), dy));
        return result;
    }
}
