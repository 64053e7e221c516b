/*
 * Works out default values for the rows of one mid-table import, per source system. The
 * constructor reads the field configuration, keeps fixed defaults per alias and splits
 * query-default fields into those read from the business entity itself and those read through a
 * source entity reference. It then resolves a data mapping per row and hands both field groups and
 * the mappings to a handle from QueryEntityDefaultValueHandleFactory. getDefaultValue lazily runs
 * the handle's two queries once and merges, per row, the queried values over the fixed ones.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.HrDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.PersonAttachedDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.handle.AbstractDefaultValueHandle;
import kd.hdtc.hrdi.business.domain.middle.bo.handle.PersonDataMappingHandle;
import kd.hdtc.hrdi.business.domain.middle.bo.handle.QueryEntityDefaultValueHandleFactory;
import kd.hdtc.hrdi.common.adaptor.utils.MidTableDefaultValueUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * @Description 查询中间表默认值
 */
public class MidTableDefaultValueBo {

    private static final Log LOG = LogFactory.getLog(MidTableDefaultValueBo.class);

    private final IDataMappingDomainService iDataMappingDomainService = ServiceFactory.getService(IDataMappingDomainService.class);
    private final IIntSourceSysDomainService iIntSourceSysDomainService = ServiceFactory.getService(IIntSourceSysDomainService.class);

    private final IMidTableConfigDomainService configDomainService = ServiceFactory.getService(IMidTableConfigDomainService.class);

    private final String entityNumber;
    /**
     * Entity number to query-default fields with no source entity reference, so their values come
     * from the business entity record itself.
     */
    private final Map<String, List<MidTableConfigField>> currentQueryFieldMap = new HashMap<>(16);
    /**
     * Entity number to query-default fields that carry a source entity reference and are read from
     * the referenced entity.
     */
    private final Map<String, List<MidTableConfigField>> refQueryFieldMap = new HashMap<>(16);
    /**
     * Field alias to fixed default value; when two fields share an alias, the one visited last
     * wins.
     */
    private final Map<String, String> aliasFixDefaultValueMap = new HashMap<>(16);
    /**
     * Row key to field alias to queried value, filled once by initQueryDefaultValue and shared by
     * all later getDefaultValue calls.
     */
    private final Map<String, Map<String, String>> queryDefaultValueMap = new HashMap<>(16);
    private final List<Map<String, Object>> dataList;
    /**
     * Replaced in initDataMapping by the list the data mapping service returns, so the handle sees
     * the queried mappings, not the ones built from rows.
     */
    private List<DataMapping> dataMappingList = new ArrayList<>(10);
    private final AbstractDefaultValueHandle handle;
    private final String sourceSys;

    public MidTableDefaultValueBo(String midTableNumber, List<Map<String, Object>> dataList, String sourceSys) {
        LOG.info("MidTableDefaultValueBo start. midTableNumber:{},sourceSys:{}", midTableNumber, sourceSys);
        this.entityNumber = this.configDomainService.getBizEntityByMidTable(midTableNumber);
        Map<String, List<MidTableConfigField>> entityAndMidTableFieldConfigMap = this.configDomainService.getEntityFieldByMidTable(midTableNumber, true);
        entityAndMidTableFieldConfigMap.forEach((entity, midTableFieldList) -> {
            midTableFieldList.forEach(midTableField -> {
                if (StringUtils.isNotEmpty(midTableField.getDefaultValue())) {
                    this.aliasFixDefaultValueMap.put(midTableField.getNumberAlias(), midTableField.getDefaultValue());
                }

                if (midTableField.isQueryDefaultValue()) {
                    if (midTableField.getSourceEntityRef() == null) {
                        List<MidTableConfigField> configFieldList = this.currentQueryFieldMap.getOrDefault(entity, new ArrayList<>(10));
                        configFieldList.add(midTableField);
                        this.currentQueryFieldMap.put(entity, configFieldList);
                    } else {
                        List<MidTableConfigField> configFieldList = this.refQueryFieldMap.getOrDefault(entity, new ArrayList<>(10));
                        configFieldList.add(midTableField);
                        this.refQueryFieldMap.put(entity, configFieldList);
                    }

                }
            });
        });
        // dataList and sourceSys must be set before initDataMapping, which reads both; the handle
        // is created last because its constructor builds its business-key map from the queried
        // dataMappingList.
        this.dataList = dataList;
        this.sourceSys = sourceSys;
        this.initDataMapping();
        this.handle = QueryEntityDefaultValueHandleFactory.getHandle(this.entityNumber, this.currentQueryFieldMap, this.refQueryFieldMap, this.dataMappingList);
    }

    /**
     * Starts from a copy of the fixed defaults, then overlays the queried values for this row,
     * skipping empty ones. Example: fixed {a:"1"} and queried {a:"", b:"x"} give {a:"1", b:"x"}.
     * The row is found by a key built from the entity number, source system and the row's
     * hrdisourcesyskey; it only hits when that key equals one produced by the handle's
     * getDataMappingKey.
     */
    public Map<String, String> getDefaultValue(Map<String, Object> dataRow) {
        this.initQueryDefaultValue();
        Map<String, String> resultMap = new HashMap<>(this.aliasFixDefaultValueMap);
        String midTableKey = MidTableDefaultValueUtils.getMidTableKey(this.entityNumber, this.sourceSys, dataRow.get("hrdisourcesyskey") + "");
        Map<String, String> queryDefaultValueMap = this.queryDefaultValueMap.get(midTableKey);
        if (CollectionUtils.isEmpty(queryDefaultValueMap)) {
            return resultMap;
        } else {
            queryDefaultValueMap.forEach((alias, defaultValue) -> {
                if (StringUtils.isNotEmpty(defaultValue)) {
                    resultMap.put(alias, defaultValue);
                }

            });
            return resultMap;
        }
    }

    /**
     * Caching rests on queryDefaultValueMap being non-empty, so if both queries return nothing,
     * every call runs them again. When no field asks for a queried default, no query runs at all.
     */
    private void initQueryDefaultValue() {
        if (CollectionUtils.isNotEmpty(this.queryDefaultValueMap)) {
            return;
        }
        if (CollectionUtils.isEmpty(this.currentQueryFieldMap) && CollectionUtils.isEmpty(this.refQueryFieldMap)) {
            return;
        }
        LOG.info("initQueryDefaultValue start.");
        LOG.info("getCurrentDefaultValueMap start.");
        Map<String, Map<String, String>> currentDefaultValueMap = this.handle.getCurrentDefaultValueMap();
        LOG.info("getCurrentDefaultValueMap end. result:{}", currentDefaultValueMap);
        // Current-entity values go in first and reference values are merged after, so when both
        // yield the same alias for a row, the reference value stays.
        this.resultHandle(currentDefaultValueMap);
        LOG.info("getRefDefaultValueMap start.");
        Map<String, Map<String, String>> refDefaultValueMap = this.handle.getRefDefaultValueMap();
        LOG.info("getRefDefaultValueMap end. result:{}", refDefaultValueMap);
        this.resultHandle(refDefaultValueMap);
        LOG.info("initQueryDefaultValue end. queryDefaultValueMap:{}", this.queryDefaultValueMap);
    }

    /**
     * Merges each row's alias values into the existing entry instead of replacing it, so the
     * results from the current and reference queries add up per row key.
     */
    private void resultHandle(Map<String, Map<String, String>> resultMap) {
        resultMap.forEach((key, entityDefaultValueMap) -> {
            Map<String, String> defaultValueMap = this.queryDefaultValueMap.getOrDefault(key, new HashMap<>(16));
            entityDefaultValueMap.forEach(defaultValueMap::put);
            this.queryDefaultValueMap.put(key, defaultValueMap);
        });
    }

    /**
     * Builds one query mapping per input row, then swaps the list for the service's query result.
     * For HR entities PersonDataMappingHandle then processes that list in place before the handle
     * is built.
     */
    private void initDataMapping() {
        Set<String> sourceSysNumberSet = ImmutableSet.of(this.sourceSys);
        Map<String, DynamicObject> sysNumberSourceSysMap = this.iIntSourceSysDomainService.querySourceSysByNumberList(sourceSysNumberSet);
        this.dataList.forEach(dataRow -> {
            this.dataMappingList.add(this.buildQueryMapping(dataRow, this.entityNumber, sysNumberSourceSysMap));
        });
        this.dataMappingList = this.iDataMappingDomainService.query(this.dataMappingList);
        IDataMappingEntityService dataMappingEntityService = new DataMappingFactory().getDataMappingEntityService(this.entityNumber);
        if (dataMappingEntityService instanceof HrDataMappingEntityServiceImpl) {
            PersonDataMappingHandle personDataMappingHandle = new PersonDataMappingHandle(this.dataMappingList);
            personDataMappingHandle.handle();
        }

    }

    /**
     * The source system object comes from the lookup by this.sourceSys and may be null if that
     * number is unknown. The source data key is built by string concatenation, so a missing
     * hrdisourcesyskey becomes the text "null".
     */
    private DataMapping buildQueryMapping(Map<String, Object> rowDataMap, String entityNumber, Map<String, DynamicObject> sysNumberSourceSysMap) {
        DataMapping dataMapping = new DataMapping();
        dataMapping.setEntityObjId(entityNumber);
        dataMapping.setSourceSys(sysNumberSourceSysMap.get(this.sourceSys));
        dataMapping.setSourceDataKey(rowDataMap.get("hrdisourcesyskey") + "");
        this.setDataMappingNumber(entityNumber, dataMapping, rowDataMap);
        return dataMapping;
    }

    /**
     * HR entities take their number from the row's empnumber2 and person-attached entities from
     * person; for any other service type the number is left unset. Both values are cast to String,
     * so a non-String value there throws ClassCastException.
     */
    private void setDataMappingNumber(String entityNumber, DataMapping dataMapping, Map<String, Object> rowDataMap) {
        IDataMappingEntityService dataMappingEntityService = new DataMappingFactory().getDataMappingEntityService(entityNumber);
        if (dataMappingEntityService instanceof HrDataMappingEntityServiceImpl) {
            dataMapping.setNumber((String) rowDataMap.get("empnumber2"));
        } else if (dataMappingEntityService instanceof PersonAttachedDataMappingEntityServiceImpl) {
            dataMapping.setNumber((String) rowDataMap.get("person"));
        }

    }
}
