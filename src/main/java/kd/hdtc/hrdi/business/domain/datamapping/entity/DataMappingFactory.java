/*
 * Chooses the mapping-record service for a business entity: the HR mapping for the person query
 * entity hrpi_emp_integrate, the person-attached mapping for an entity with a "person" base data
 * field, and the common mapping for any other entity (an empty or unknown one included).
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity;

import kd.bos.entity.property.BasedataProp;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.CommonDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.HrDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.PersonAttachedDataMappingEntityServiceImpl;

/**
 * 数据映射服务工厂
 */
public class DataMappingFactory {

    /**
     * 获取实体的数据映射服务
     *
     * @param entityNumber business entity number
     * @return IDataMappingEntityService
     */
    public IDataMappingEntityService getDataMappingEntityService(String entityNumber) {
        if ("hrpi_emp_integrate".equals(entityNumber)) {
            return new HrDataMappingEntityServiceImpl();
        }
        if (MetadataUtils.isExist(entityNumber)
                && MetadataUtils.getMainEntityType(entityNumber).getProperty("person") instanceof BasedataProp) {
            return new PersonAttachedDataMappingEntityServiceImpl();
        }
        return new CommonDataMappingEntityServiceImpl();
    }
}
