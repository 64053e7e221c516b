/*
 * Runs the common reads through the base library's common service (full objects of the entity that
 * match every filter), keyed by primary key in load order; empty objects come from the metadata.
 */
package kd.hdtc.hrdi.business.domain.common.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;

/**
 * 通用领域服务实现
 */
public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {

    @Override
    public Map<Object, DynamicObject> queryByFilters(String entityNumber, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>(16);
        for (DynamicObject dy : ((kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService) ServiceFactory.getService(
                kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService.class)).queryByFilter(entityNumber, selectFields, filters)) {
            result.put(dy.getPkValue(), dy);
        }
        return result;
    }

    @Override
    public DynamicObject generateEmptyDynamicObject(String entityNumber) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
    }
}
