/*
 * Runs the common reads on the platform's store: full objects of the entity that match every
 * filter, keyed by primary key in load order.
 */
package kd.hdtc.hrdi.business.domain.common.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;

/**
 * 通用领域服务实现
 */
public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {

    @Override
    public Map<Object, DynamicObject> queryByFilters(String entityNumber, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>(16);
        for (DynamicObject dy : DataStore.load(entityNumber, filters)) {
            result.put(dy.getPkValue(), dy);
        }
        return result;
    }

    @Override
    public DynamicObject generateEmptyDynamicObject(String entityNumber) {
        return DataStore.newObject(entityNumber);
    }
}
