/*
 * Picks the default-value handle for a query entity from its metadata. An entity whose main type
 * is not a QueryEntityType gets a CommonDefaultValueHandle. The query entity hrpi_emp_integrate
 * gets a PersonQueryDefaultValueHandle. Any other query entity gets null.
 */
package kd.hdtc.hrdi.business.domain.middle.bo.handle;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * 查询实体默认值 Handle 工厂
 *
 */
public class QueryEntityDefaultValueHandleFactory {

    /**
     * 查询实体默认值 Handle 工厂
     *
     * @param queryEntity          queryEntity
     * @param currentQueryFieldMap currentQueryFieldMap
     * @param refQueryFieldMap     refQueryFieldMap
     * @param dataMappingList      dataMappingList
     * @return AbstractDefaultValueHandle
     */
    public static AbstractDefaultValueHandle getHandle(String queryEntity,
                                                       Map<String, List<MidTableConfigField>> currentQueryFieldMap,
                                                       Map<String, List<MidTableConfigField>> refQueryFieldMap,
                                                       List<DataMapping> dataMappingList) {
        // If the metadata lookup returns null, the instanceof test is false and the common handle
        // is returned.
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(queryEntity);
        if (!(mainEntityType instanceof QueryEntityType)) {
            return new CommonDefaultValueHandle(queryEntity, currentQueryFieldMap, refQueryFieldMap, dataMappingList);
        }
        if (StringUtils.equals("hrpi_emp_integrate", queryEntity)) {
            return new PersonQueryDefaultValueHandle(queryEntity, currentQueryFieldMap, refQueryFieldMap, dataMappingList);
        }
        // This is reached only by a query entity other than hrpi_emp_integrate.
        return null;
    }

}
