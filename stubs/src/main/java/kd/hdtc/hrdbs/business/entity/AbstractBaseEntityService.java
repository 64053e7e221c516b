/* Stand-in for the maker's base library: entity service over the in-memory store. */
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/** Runs the common calls on the store for the entity given to the constructor. */
public abstract class AbstractBaseEntityService implements IBaseEntityService {
    private final String entityNumber;

    protected AbstractBaseEntityService(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.load(entityNumber, filters);
    }

    @Override
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] objs = query(selectFields, filters);
        return objs.length == 0 ? null : objs[0];
    }

    @Override
    public DynamicObjectCollection queryOriginalList(String selectFields, QFilter[] filters) {
        return DataStore.queryRows(entityNumber, selectFields, filters);
    }

    @Override
    public DynamicObject getSingleFromCache(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    @Override
    public void save(DynamicObject[] objs) {
        DataStore.save(objs);
    }

    @Override
    public void delete(Long id) {
        DataStore.delete(entityNumber, new QFilter[]{new QFilter("id", "=", id)});
    }

    @Override
    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityNumber, filters);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newObject(entityNumber);
    }
}
