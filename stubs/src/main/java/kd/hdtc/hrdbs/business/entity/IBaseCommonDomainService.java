/* Stand-in for the maker's base library: entity-independent reads. */
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Reads any entity from the store. */
public interface IBaseCommonDomainService {
    /** Full objects of the entity passing the filters; fields are ignored. */
    DynamicObject[] queryByFilter(String entityNumber, String selectFields, QFilter[] filters);
}
