/*
 * Handles entities on the plain path: current-entity fields are read from the business entity by
 * its id, and each source reference is read from its referenced entity, filtered by the reference
 * field against the same business keys. Both getters fill and return the same shared resultMap.
 */
package kd.hdtc.hrdi.business.domain.middle.bo.handle;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * @Description 普通实体默认值处理类
 */
public class CommonDefaultValueHandle extends AbstractDefaultValueHandle {
    public CommonDefaultValueHandle(String entityNumber, Map<String, List<MidTableConfigField>> currentQueryFieldMap, Map<String, List<MidTableConfigField>> refQueryFieldMap, List<DataMapping> dataMappingList) {
        super(entityNumber, currentQueryFieldMap, refQueryFieldMap, dataMappingList);
    }

    @Override
    public Map<String, Map<String, String>> getCurrentDefaultValueMap() {
        if (CollectionUtils.isEmpty(this.currentQueryFieldMap)) {
            return this.resultMap;
        } else {
            // Filters the business entity on id against the business keys and selects the fields
            // collected in fieldAndConfigMap.
            this.queryAndHandleResult(this.entityNumber, "id", this.fieldAndConfigMap.keySet(), this.fieldAndConfigMap);
            return this.resultMap;
        }
    }

    @Override
    public Map<String, Map<String, String>> getRefDefaultValueMap() {
        if (CollectionUtils.isEmpty(this.refQueryFieldMap)) {
            return this.resultMap;
        } else {
            // The outer and inner keys are the same reference key. For each, the query targets the
            // entity and filter field derived from that key and selects its query fields; configs
            // are re-keyed by query field, so two configs reading the same query field keep the
            // later one.
            this.entityRefMap.forEach((entity, sourceRefMap) -> {
                sourceRefMap.forEach((refKey, entityRefList) -> {
                    Map<String, String> fieldMappingMap = this.queryFieldIntFieldMap.get(refKey);
                    Map<String, MidTableConfigField> queryFieldAndEntityRefMap = entityRefList.stream().collect(Collectors.toMap(MidTableConfigField::getQueryField, entityRef -> entityRef, (k1, k2) -> k2));
                    this.queryAndHandleResult(this.getRefEntity(refKey), this.getRefField(refKey), fieldMappingMap.keySet(), queryFieldAndEntityRefMap);
                });
            });
            return this.resultMap;
        }
    }
}
