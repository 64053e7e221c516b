/*
 * Supplies default field values for the person query entity by querying its four sub-entities,
 * each filtered by the matching id taken from the data mappings. initBizKeyMidKeyMap builds four
 * maps from person, employee, cmpemp and depemp id to the key from getDataMappingKey.
 * getBizKeyAndMidKeyMap picks one of these maps by entity name, and getFilterField names the field
 * to filter that entity on. getCurrentDefaultValueMap groups the field configs by source entity
 * and calls queryAndHandleResult once per entity, and getRefDefaultValueMap does the same for each
 * reference key. resultMap, entityRefMap, queryFieldIntFieldMap and queryAndHandleResult come from
 * AbstractDefaultValueHandle.
 */
package kd.hdtc.hrdi.business.domain.middle.bo.handle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * 人员查询实体默认值 Handle
 *
 */
public class PersonQueryDefaultValueHandle extends AbstractDefaultValueHandle {

    /**
     * Maps person id to mapping key. getBizKeyAndMidKeyMap also uses this map for any entity name
     * it does not list.
     */
    private Map<Long, String> personMidTableKeyMap;
    /**
     * 员工关系 map
     */
    private Map<Long, String> empMidTableKeyMap;

    /**
     * 主管范围关系 map
     */
    private Map<Long, String> manageMidTableKeyMap;

    /**
     * 部内人员关系 map
     */
    private Map<Long, String> dmpMidTableKeyMap;

    public PersonQueryDefaultValueHandle(String queryEntity,
                                         Map<String, List<MidTableConfigField>> queryFieldMap,
                                         Map<String, List<MidTableConfigField>> refQueryFieldMap,
                                         List<DataMapping> dataMappingList) {
        super(queryEntity, queryFieldMap, refQueryFieldMap, dataMappingList);
    }

    @Override
    protected Map<Long, String> getBizKeyAndMidKeyMap(String queryEntity) {
        // The entity names here must stay in step with getFilterField, so that an entity's filter
        // field and its id map refer to the same kind of id.
        switch (queryEntity) {
            case "hrpi_pernontsprop_integ":
                return this.personMidTableKeyMap;
            case "hrpi_empentrel_integ":
                return this.empMidTableKeyMap;
            case "hrpi_managingscope_integ":
                return this.manageMidTableKeyMap;
            case "hrpi_onboardempexp_integ":
                return this.dmpMidTableKeyMap;
            default:
                return this.personMidTableKeyMap;
        }
    }

    @Override
    protected void initBizKeyMidKeyMap() {
        this.personMidTableKeyMap = new HashMap<>(16);
        this.empMidTableKeyMap = new HashMap<>(16);
        this.manageMidTableKeyMap = new HashMap<>(16);
        this.dmpMidTableKeyMap = new HashMap<>(16);

        // Every mapping goes into all four maps. If two mappings share an id, the key of the later
        // one replaces the earlier one.
        this.dataMappingList.forEach(dataMapping -> {
            this.personMidTableKeyMap.put(dataMapping.getPersonId(), getDataMappingKey(dataMapping));
            this.empMidTableKeyMap.put(dataMapping.getEmployeeId(), getDataMappingKey(dataMapping));
            this.manageMidTableKeyMap.put(dataMapping.getCmpempId(), getDataMappingKey(dataMapping));
            this.dmpMidTableKeyMap.put(dataMapping.getDepempId(), getDataMappingKey(dataMapping));
        });
    }

    @Override
    public Map<String, Map<String, String>> getCurrentDefaultValueMap() {
        // With no current query fields, the inherited resultMap is returned as it is and no query
        // runs.
        if (CollectionUtils.isEmpty(this.currentQueryFieldMap)) {
            return this.resultMap;
        }

        // Configs are grouped by source entity and then by entity number. A second config with the
        // same entity number under one source replaces the first.
        Map<String, Map<String, MidTableConfigField>> entityAndFieldConfigMap = new HashMap<>(16);

        this.currentQueryFieldMap
                .forEach((source, fieldConfigList) -> fieldConfigList.forEach(fieldConfig -> {
                    // getOrDefault hands back a new map when the source is new, so the put below
                    // is what stores it.
                    Map<String, MidTableConfigField> configMap = entityAndFieldConfigMap
                            .getOrDefault(source, new HashMap<>(16));
                    configMap.put(fieldConfig.getEntityNumber(), fieldConfig);
                    entityAndFieldConfigMap.put(source, configMap);
                }));

        // One query runs per source entity. The filter field comes from getFilterField and the
        // selected fields are the entity numbers collected above.
        entityAndFieldConfigMap
                .forEach((queryEntity, configMap) -> queryAndHandleResult(queryEntity,
                        getFilterField(queryEntity), configMap.keySet(), configMap));
        return resultMap;
    }

    /**
     * queryEntity 过滤字段
     *
     * @param queryEntity queryEntity 实体标识
     * @return String queryEntity 过滤字段
     */
    private String getFilterField(String queryEntity) {
        // Entities not listed here are filtered on id.
        switch (queryEntity) {
            case "hrpi_pernontsprop_integ":
                return "person";
            case "hrpi_empentrel_integ":
                return "employee";
            case "hrpi_managingscope_integ":
                return "cmpemp";
            case "hrpi_onboardempexp_integ":
                return "depemp";
            default:
                return "id";
        }
    }

    @Override
    public Map<String, Map<String, String>> getRefDefaultValueMap() {
        // With no reference fields, the inherited resultMap is returned unchanged.
        if (CollectionUtils.isEmpty(this.refQueryFieldMap)) {
            return this.resultMap;
        }
        LOG.info("getRefDefaultValueMap entityRefMap:{}", entityRefMap);
        // For each reference key, the configs are indexed by query field, and the last one wins
        // when a query field repeats.
        entityRefMap.forEach((entity, sourceRefMap) -> sourceRefMap
                .forEach((refKey, entityRefList) -> {
                    Map<String, String> fieldMappingMap = queryFieldIntFieldMap.get(refKey);
                    Map<String, MidTableConfigField> queryFieldAndEntityRefMap = entityRefList
                            .stream()
                            .collect(Collectors.toMap(MidTableConfigField::getQueryField, entityRef -> entityRef, (k1, k2) -> k2));
                    // The referenced entity and its filter field are both derived from refKey, and
                    // the selected fields are the keys of that reference's field mapping.
                    queryAndHandleResult(getRefEntity(refKey), getRefField(refKey), fieldMappingMap.keySet(), queryFieldAndEntityRefMap);
                }));
        return this.resultMap;
    }

}
