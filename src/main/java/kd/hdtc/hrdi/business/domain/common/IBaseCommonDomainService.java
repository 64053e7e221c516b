/*
 * Entity-independent reads and empty objects for any entity, named by its number.
 */
package kd.hdtc.hrdi.business.domain.common;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 通用领域服务
 */
public interface IBaseCommonDomainService {

    /**
     * 按条件查询
     *
     * @param entityNumber entityNumber
     * @param selectFields selectFields
     * @param filters      filters
     * @return primary key to object, in query order
     */
    Map<Object, DynamicObject> queryByFilters(String entityNumber, String selectFields, QFilter[] filters);

    /**
     * 生成空对象
     *
     * @param entityNumber entityNumber
     * @return DynamicObject
     */
    DynamicObject generateEmptyDynamicObject(String entityNumber);
}
