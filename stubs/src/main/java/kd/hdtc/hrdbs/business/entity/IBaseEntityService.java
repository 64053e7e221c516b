/* Stand-in for the maker's base library: the common entity-service calls. */
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Common calls of an entity service, all on the store of its one entity. */
public interface IBaseEntityService {
    /** Full objects passing the filters; fields are ignored. */
    DynamicObject[] query(String selectFields, QFilter[] filters);

    /** First match or null. */
    DynamicObject queryOne(String selectFields, QFilter[] filters);

    /** Flat rows, one property per selected path. */
    DynamicObjectCollection queryOriginalList(String selectFields, QFilter[] filters);

    /** A plain load here (no cache). */
    DynamicObject getSingleFromCache(String selectFields, QFilter[] filters);

    void save(DynamicObject[] objs);

    void delete(Long id);

    void deleteByFilter(QFilter[] filters);

    DynamicObject generateEmptyDynamicObject();
}
