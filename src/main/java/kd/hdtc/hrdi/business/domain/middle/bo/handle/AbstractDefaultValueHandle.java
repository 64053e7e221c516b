/*
 * Base for the strategies that turn query-default field configurations into values per mid-table
 * row. The constructor indexes the field configs: current-entity fields by config key, reference
 * fields by a key built from query entity and relation, with a queryfield-to-intfield map per
 * reference, plus a map from each mapping's business data key to its mid-table row key. Subclasses
 * implement the two getters and call queryAndHandleResult, which queries the target entity for the
 * business keys, converts each record's fields to strings and merges them into resultMap under the
 * row key.
 */
package kd.hdtc.hrdi.business.domain.middle.bo.handle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.common.adaptor.utils.MidTableDefaultValueUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

/**
 * @Description 抽象默认值处理类
 */
public abstract class AbstractDefaultValueHandle {

    protected static final Log LOG = LogFactory.getLog(AbstractDefaultValueHandle.class);
    protected final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    /**
     * Supplied by the caller and read only through the init steps and subclass getters.
     */
    protected Map<String, List<MidTableConfigField>> currentQueryFieldMap;
    protected Map<String, List<MidTableConfigField>> refQueryFieldMap;
    protected List<DataMapping> dataMappingList;
    protected String entityNumber;
    /**
     * Business data key (the id of the business record) to mid-table row key, as built by
     * getDataMappingKey.
     */
    protected Map<Long, String> bizKeyMidTableKeyMap;
    /**
     * Row key to field alias to value string; shared and cumulative across every
     * queryAndHandleResult call, and returned as-is by subclasses.
     */
    protected Map<String, Map<String, String>> resultMap = new HashMap<>(16);
    /**
     * Reference key to a nested map whose only key is that same reference key, holding the field
     * configs read through that reference.
     */
    protected Map<String, Map<String, List<MidTableConfigField>>> entityRefMap = new HashMap<>(16);
    /**
     * Reference key to queryfield to intfield, taken from each source entity reference.
     */
    protected Map<String, Map<String, String>> queryFieldIntFieldMap = new HashMap<>(16);
    /**
     * Keyed by each config's getEntityNumber value; the key set is used as the select list for the
     * current-entity query, and a repeated key keeps the last config.
     */
    protected Map<String, MidTableConfigField> fieldAndConfigMap = new HashMap<>(16);

    public AbstractDefaultValueHandle(String entityNumber, Map<String, List<MidTableConfigField>> currentQueryFieldMap, Map<String, List<MidTableConfigField>> refQueryFieldMap, List<DataMapping> dataMappingList) {
        this.currentQueryFieldMap = currentQueryFieldMap;
        this.dataMappingList = dataMappingList;
        this.entityNumber = entityNumber;
        this.refQueryFieldMap = refQueryFieldMap;
        // Runs before any subclass constructor body, so a subclass override of initBizKeyMidKeyMap
        // cannot rely on fields the subclass sets itself.
        this.init();
    }

    private void init() {
        this.initQueryFieldMap();
        this.initBizKeyMidKeyMap();
        this.initEntityRef();
    }

    private void initQueryFieldMap() {
        this.currentQueryFieldMap.forEach((entityNumber, fieldConfigList) -> {
            fieldConfigList.forEach((fieldConfig) -> {
                this.fieldAndConfigMap.put(fieldConfig.getEntityNumber(), fieldConfig);
            });
        });
    }

    /**
     * Each reference field goes both into entityRefMap, grouped under its reference key, and into
     * queryFieldIntFieldMap, so the reference query later knows which fields to select for that
     * key.
     */
    private void initEntityRef() {
        this.refQueryFieldMap.forEach((entity, fieldConfigList) -> {
            fieldConfigList.forEach(fieldConfig -> {
                DynamicObject refDyn = fieldConfig.getSourceEntityRef();
                String key = this.getRefKey(refDyn);
                this.buildEntityRefMap(refDyn, fieldConfig);
                Map<String, String> fieldMappingMap = this.queryFieldIntFieldMap.getOrDefault(key, new HashMap<>(16));
                fieldMappingMap.put(refDyn.getString("queryfield"), refDyn.getString("intfield"));
                this.queryFieldIntFieldMap.put(key, fieldMappingMap);
            });
        });
    }

    private void buildEntityRefMap(DynamicObject refDyn, MidTableConfigField fieldConfig) {
        String key = this.getRefKey(refDyn);
        Map<String, List<MidTableConfigField>> sourceEntityRefMap = this.entityRefMap.getOrDefault(key, new HashMap<>(16));
        List<MidTableConfigField> entityRefList = sourceEntityRefMap.getOrDefault(key, new ArrayList<>(10));
        entityRefList.add(fieldConfig);
        sourceEntityRefMap.put(key, entityRefList);
        this.entityRefMap.put(key, sourceEntityRefMap);
    }

    private String getRefKey(DynamicObject refDyn) {
        return MidTableDefaultValueUtils.getRefKey(refDyn.getString("queryentity.number"), refDyn.getString("rel"));
    }

    protected String getRefEntity(String refKey) {
        return MidTableDefaultValueUtils.getRefEntity(refKey);
    }

    protected String getRefField(String refKey) {
        return MidTableDefaultValueUtils.getRefField(refKey);
    }

    protected void initBizKeyMidKeyMap() {
        // When two mappings share a business data key, the later mapping's row key wins.
        this.bizKeyMidTableKeyMap = this.dataMappingList.stream().collect(Collectors.toMap(DataMapping::getBizDataKey, this::getDataMappingKey, (k1, k2) -> k2));
        LOG.info("initBizKeyMidKeyMap, result:{}", this.bizKeyMidTableKeyMap);
    }

    /**
     * Concatenates entity id, source system number and source data key with no separator, using ""
     * for empty parts and 0 for a missing source system. Example: entity "e", system "S", key "k"
     * gives "eSk"; with no system, "e0k".
     */
    protected String getDataMappingKey(DataMapping dataMapping) {
        return (StringUtils.isEmpty(dataMapping.getEntityObjId()) ? "" : dataMapping.getEntityObjId()) + (dataMapping.getSourceSys() == null ? 0L : dataMapping.getSourceSys().getString("number")) + (StringUtils.isEmpty(dataMapping.getSourceDataKey()) ? "" : dataMapping.getSourceDataKey());
    }

    public abstract Map<String, Map<String, String>> getCurrentDefaultValueMap();

    public abstract Map<String, Map<String, String>> getRefDefaultValueMap();

    /**
     * One entry per configured field, keyed by the config's alias; fields sharing an alias keep
     * whichever was visited last.
     */
    protected Map<String, String> buildQueryDefaultValue(Map<String, MidTableConfigField> fieldAndAliasMap, DynamicObject dyn) {
        Map<String, String> queryDefaultValueMap = new HashMap<>(16);
        fieldAndAliasMap.forEach((field, fieldConfig) -> {
            queryDefaultValueMap.put(fieldConfig.getNumberAlias(), this.getDefaultValue(dyn, field, fieldConfig));
        });
        return queryDefaultValueMap;
    }

    /**
     * A null value gives "". Base data fields take the configured reference property, and
     * multi-select base data joins that property of every fbasedataid with commas, so two items
     * "A" and "B" give "A,B". Any other base data value gives "". Multi-language values are
     * serialized to JSON; everything else uses getString.
     */
    private String getDefaultValue(DynamicObject dyn, String field, MidTableConfigField fieldConfig) {
        Object fieldValueObj = dyn.get(field);
        if (fieldValueObj == null) {
            return "";
        } else {
            if (fieldConfig.isBaseData()) {
                if (fieldValueObj instanceof DynamicObject) {
                    DynamicObject basedataDyn = (DynamicObject) fieldValueObj;
                    return basedataDyn.getString(fieldConfig.getRefProp());
                }

                if (fieldValueObj instanceof MulBasedataDynamicObjectCollection) {
                    MulBasedataDynamicObjectCollection basedataColl = (MulBasedataDynamicObjectCollection) fieldValueObj;
                    List<String> baseDataList = new ArrayList<>(10);
                    basedataColl.forEach((baseDataDyn) -> {
                        DynamicObject baseData = baseDataDyn.getDynamicObject("fbasedataid");
                        baseDataList.add(baseData.getString(fieldConfig.getRefProp()));
                    });
                    return String.join(",", baseDataList);
                }

                return "";
            }

            if (fieldValueObj instanceof OrmLocaleValue) {
                return this.getMulLangValue((OrmLocaleValue) fieldValueObj);
            } else {
                return dyn.getString(field);
            }
        }
    }

    private String getMulLangValue(OrmLocaleValue value) {
        try {
            return JsonUtils.toString(value);
        } catch (IOException exception) {
            // If serializing fails, falls back to the value for the current locale instead of
            // failing the whole row.
            LOG.error("getMulLangValue error", exception);
            return value.getLocaleValue();
        }
    }

    private Map<Object, DynamicObject> queryData(String entityNumber, String filterField, Set<Long> pkIdSet, Set<String> queryFieldSet) {
        String queryFields = String.join(",", queryFieldSet);
        // The filter field is always selected as well, since queryAndHandleResult reads it from
        // each record to find the row key.
        queryFields = queryFields + "," + filterField;
        return this.commonDomainService.queryByFilters(entityNumber, queryFields, this.getQfilter(entityNumber, filterField, pkIdSet));
    }

    private QFilter[] getQfilter(String entityNumber, String filterField, Set<Long> pkIdSet) {
        String entityTpl = HisModelController.getInstance().entityInhRelation(entityNumber);
        QFilter idFilter = new QFilter(filterField, "in", pkIdSet);
        // Entities on the common template are filtered by the keys alone; all others also get
        // QFilterConstants.Q_CURRENTVERSION.
        return EnumEntityTpl.COMMON_TPL.getNumber().equals(entityTpl) ? new QFilter[]{idFilter} : new QFilter[]{idFilter, QFilterConstants.Q_CURRENTVERSION};
    }

    /**
     * Ignores entityNumber and returns the single map built from the data mappings; being
     * protected, a subclass may supply a per-entity map instead.
     */
    protected Map<Long, String> getBizKeyAndMidKeyMap(String entityNumber) {
        return this.bizKeyMidTableKeyMap;
    }

    /**
     * Queries the entity for every business key in the key map, then finds each record's row key
     * from its filter field: a reference value is resolved through its id, a plain value is used
     * directly. The record's converted fields are merged into that row's entry in resultMap,
     * keeping values already there from earlier calls.
     */
    protected void queryAndHandleResult(String entityNumber, String filterField, Set<String> queryFieldSet, Map<String, MidTableConfigField> queryFieldAndFieldConfigMap) {
        Map<Long, String> keyMap = this.getBizKeyAndMidKeyMap(entityNumber);
        Map<Object, DynamicObject> idDynMap = this.queryData(entityNumber, filterField, keyMap.keySet(), queryFieldSet);
        idDynMap.forEach((bizKey, dyn) -> {
            Object bizKeyObj = dyn.get(filterField);
            String key;
            if (bizKeyObj instanceof DynamicObject) {
                key = keyMap.get(((DynamicObject) bizKeyObj).get("id"));
            } else {
                key = keyMap.get(bizKeyObj);
            }

            Map<String, String> oldQueryDefaultValueMap = this.resultMap.getOrDefault(key, new HashMap<>(16));
            Map<String, String> newQueryDefaultValueMap = this.buildQueryDefaultValue(queryFieldAndFieldConfigMap, dyn);
            newQueryDefaultValueMap.forEach(oldQueryDefaultValueMap::put);
            this.resultMap.put(key, oldQueryDefaultValueMap);
        });
    }
}
