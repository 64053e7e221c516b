/*
 * Stores mapping records of plain business entities in hrdi_datamapping with the base mapping
 * fields only (entity object, source system, source key, business key).
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;

/**
 * CommonDataMappingEntityServiceImpl.
 *
 */
public class CommonDataMappingEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingEntityService {

    public CommonDataMappingEntityServiceImpl() {
        this("hrdi_datamapping");
    }

    /**
     * For a mapping service over another entity with the same base fields.
     *
     * @param entityNumber mapping entity
     */
    protected CommonDataMappingEntityServiceImpl(String entityNumber) {
        super(entityNumber);
    }

    @Override
    public List<DynamicObject> query(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet) {
        return Lists.newArrayList(this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey",
                this.buildQueryQFilters(entityObjId, sourceSysIdSet, sourceSysDataKeySet)));
    }

    @Override
    public DynamicObject getEmptyObject() {
        return this.generateEmptyDynamicObject();
    }
}
