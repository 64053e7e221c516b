/*
 * One query for all given entities; each blacklist row names an entity object and one field.
 */
package kd.hdtc.hrdi.business.domain.blacklist.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.blacklist.IBizFieldBlackListDomainService;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;

/**
 * 业务字段黑名单领域服务实现
 */
public class BizFieldBlackListDomainServiceImpl implements IBizFieldBlackListDomainService {

    private static final String ENTITY = "hrdi_bizfieldblacklist";

    /**
     * Obtained at construction, so creating this service through ServiceFactory creates the common
     * service first.
     */
    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    @Override
    public Map<String, Set<String>> getBizFieldBlackList(List<String> entityNumbers) {
        Map<String, Set<String>> result = new HashMap<>(16);
        // The entity object's primary key is the entity number.
        QFilter entityFilter = new QFilter("entityobj", QCP.in, entityNumbers);
        // Only entityobj and fieldnumber are loaded. entityobj_id reads the referenced entity
        // number, and each entity's field numbers are collected into a set, so duplicate rows
        // collapse.
        commonDomainService.queryByFilters(ENTITY, "entityobj,fieldnumber", new QFilter[]{entityFilter}).values()
                .forEach(dy -> result.computeIfAbsent(dy.getString("entityobj_id"), k -> new HashSet<>(16))
                        .add(dy.getString("fieldnumber")));
        // An entity that has no blacklist rows gets no key in the returned map.
        return result;
    }
}
