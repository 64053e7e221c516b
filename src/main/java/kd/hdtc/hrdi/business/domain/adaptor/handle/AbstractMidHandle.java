/*
 * Base of the handles that turn a batch of mid-table rows into business objects. The constructor
 * reads the mid table's properties and the mid-table configuration (alias -> "entity.field" path
 * and the base data reference property per alias). handle(batch) runs init, structBizEntity and
 * loadBasedata of the subclass and returns the objects built. The helpers group rows by business
 * key, reuse the business id an existing data mapping gives the group's source key, copy one
 * mid-table value into a business property and resolve base data by their reference property.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 中间表数据转业务实体的抽象处理类
 */
public abstract class AbstractMidHandle {

    /**
     * Subclasses log through this shared logger under the base class name.
     */
    protected static final Log LOG = LogFactory.getLog(AbstractMidHandle.class);
    /**
     * 中间表源系统字段
     */
    private static final String SOURCE_SYS = "hrdisourcesys";
    /**
     * 中间表源系统数据主键字段
     */
    private static final String SOURCE_KEY = "hrdisourcesyskey";

    /**
     * 业务实体标识
     */
    protected String entityCode;
    /**
     * 中间表属性
     */
    protected List<IDataEntityProperty> midTblProps;
    /**
     * 参与转换的中间表字段，由子类init填充
     */
    protected Set<String> midTableFieldSet = new HashSet<>(16);
    /**
     * 中间表字段别名 → "实体.字段"
     */
    protected Map<String, String> midTblAndEntityMappingMap = new HashMap<>(16);
    /**
     * 当前处理批次的中间表数据
     */
    protected DynamicObject[] currHandleBatchData;
    /**
     * 业务数据主键 → 中间表数据主键
     */
    protected Map<Long, Set<Long>> pkRelMap;
    /**
     * 构建出的业务实体数据
     */
    protected List<DynamicObject> entityDycList;
    /**
     * 中间表字段名
     */
    private final Set<String> midTblFieldNames;
    /**
     * 分组用的中间表业务主键字段
     */
    private final String businessKey;
    /**
     * 中间表字段别名 → 基础资料引用属性
     */
    private final Map<String, String> aliasRefPropMap = new HashMap<>(16);
    /**
     * 源系统编码|源数据主键 → 本批次查询过的数据映射
     */
    private Map<String, DataMapping> dataMappingMap;

    /**
     * @param entityCode     业务实体标识
     * @param businessKey    中间表业务主键字段，用于分组
     * @param entityType     业务实体类型
     * @param midTableNumber 中间表标识
     */
    protected AbstractMidHandle(String entityCode, String businessKey, MainEntityType entityType, String midTableNumber) {
        this.entityCode = entityCode;
        this.businessKey = businessKey;
        // The mid table's metadata is read once per handle. midTblFieldNames, built from it,
        // decides which mid-table fields valueConvert may read.
        this.midTblProps = MetadataServiceHelper.getDataEntityType(midTableNumber).getProperties();
        this.midTblFieldNames = midTblProps.stream().map(IMetadata::getName).collect(Collectors.toSet());
        // The configuration comes grouped by entity path, and each field's alias maps to
        // "path.entityNumber". For example, path "hrpi_person" with entity field "name" under
        // alias "xm" gives "xm" -> "hrpi_person.name".
        ServiceFactory.getService(IMidTableConfigDomainService.class).getEntityFieldByMidTable(midTableNumber, true)
                .forEach((path, fields) -> fields.forEach(field -> {
                    // A later config field with the same alias overwrites the earlier path.
                    midTblAndEntityMappingMap.put(field.getNumberAlias(), path + "." + field.getEntityNumber());
                    // Only base data fields with a non-empty reference property are recorded;
                    // every other alias falls back to "number" in handleBaseDataOrMulBaseData.
                    if (field.isBaseData() && StringUtils.isNotEmpty(field.getRefProp())) {
                        aliasRefPropMap.put(field.getNumberAlias(), field.getRefProp());
                    }
                }));
    }

    /**
     * 处理一批中间表数据
     *
     * @param batch 中间表数据
     * @return 构建出的业务实体数据
     */
    public List<DynamicObject> handle(DynamicObject[] batch) {
        // All per-batch state is reset here, so one instance can serve several batches in turn.
        // Calls on one instance must not overlap, because these fields are shared.
        currHandleBatchData = batch;
        entityDycList = new ArrayList<>(batch.length);
        pkRelMap = new HashMap<>(16);
        // The mappings have to be loaded before the subclass steps run, because getId reads
        // dataMappingMap.
        dataMappingMap = queryDataMappings();
        // The order matters: handleBaseDataOrMulBaseData walks entityDycList and pkRelMap, so base
        // data can only be resolved after the business objects are built.
        init();
        structBizEntity();
        loadBasedata();
        return entityDycList;
    }

    /**
     * 初始化字段缓存
     */
    protected abstract void init();

    /**
     * 构建业务实体数据
     */
    protected abstract void structBizEntity();

    /**
     * 加载基础资料
     */
    protected abstract void loadBasedata();

    /**
     * @param prop 业务属性
     * @return 属性所属实体标识
     */
    protected abstract String getBelongEntityCode(IDataEntityProperty prop);

    /**
     * 按业务主键字段的值分组
     *
     * @param midRow        中间表数据
     * @param midTblDataMap 业务主键值 → 中间表数据
     */
    protected void distributeMainEntity(DynamicObject midRow, Map<String, List<DynamicObject>> midTblDataMap) {
        // Rows with the same business key value end up in one list, kept in batch order.
        midTblDataMap.computeIfAbsent(midRow.getString(businessKey), key -> new ArrayList<>(4)).add(midRow);
    }

    /**
     * 分组首行的源系统数据已有映射时取其业务数据主键，否则取预生成的主键
     *
     * @param groupRows      分组内的中间表数据
     * @param preGeneratedId 预生成的主键
     * @return 业务数据主键
     */
    protected long getId(List<DynamicObject> groupRows, long preGeneratedId) {
        // Only the group's first row decides the id; the source keys of the other rows are not
        // consulted. If a mapping gives bizDataKey 1001, the result is 1001. If there is no
        // mapping, or bizDataKey is null or 0, the result is preGeneratedId.
        DataMapping mapping = dataMappingMap.get(getMappingKey(groupRows.get(0)));
        Long id = mapping == null ? null : mapping.getBizDataKey();
        return id == null || id <= 0 ? preGeneratedId : id;
    }

    /**
     * Builds one DataMapping per distinct "system|key" pair in the batch. Rows with an unknown
     * source system or an empty key get no mapping, so getId falls back to the pre-generated id
     * for them.
     */
    private Map<String, DataMapping> queryDataMappings() {
        // The distinct, non-empty source system numbers are resolved in a single query for the
        // whole batch.
        Set<String> sysNumbers = Arrays.stream(currHandleBatchData).map(row -> row.getString(SOURCE_SYS))
                .filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
        Map<String, DynamicObject> sysMap = ServiceFactory.getService(IIntSourceSysDomainService.class)
                .querySourceSysByNumberList(sysNumbers);
        Map<String, DataMapping> mappings = new HashMap<>(16);
        for (DynamicObject row : currHandleBatchData) {
            DynamicObject sys = sysMap.get(row.getString(SOURCE_SYS));
            if (sys != null && StringUtils.isNotEmpty(row.getString(SOURCE_KEY))) {
                DataMapping mapping = new DataMapping();
                mapping.setEntityObjId(entityCode);
                mapping.setSourceSys(sys);
                mapping.setSourceDataKey(row.getString(SOURCE_KEY));
                // Rows that share a source system and key share one map entry; a later row
                // replaces an identical mapping.
                mappings.put(getMappingKey(row), mapping);
            }
        }
        // The query fills the given mappings in place.
        ServiceFactory.getService(IDataMappingDomainService.class).query(new ArrayList<>(mappings.values()));
        return mappings;
    }

    /**
     * The key has the form "system|key", for example "HR01|E001". getId and queryDataMappings
     * build it the same way, so their lookups match.
     */
    private String getMappingKey(DynamicObject midRow) {
        return midRow.getString(SOURCE_SYS) + "|" + midRow.getString(SOURCE_KEY);
    }

    /**
     * 将为业务属性提供值的中间表字段（配置路径为"所属实体.属性"的别名，否则同名字段）赋值到业务数据，
     * 由set按属性类型转换；属性为空或为基础资料时不处理
     *
     * @param midDyc  中间表数据
     * @param bizDyc  业务数据
     * @param prop    业务属性
     */
    protected void valueConvert(DynamicObject midDyc, DynamicObject bizDyc, IDataEntityProperty prop) {
        // Base data properties are skipped here because handleBaseDataOrMulBaseData resolves them
        // by their reference property.
        if (prop == null || prop instanceof IBasedataField) {
            return;
        }
        String path = getBelongEntityCode(prop) + "." + prop.getName();
        // Picks the alias whose configured path equals this property's path and which exists on
        // the mid table. For example, "xm" -> "hrpi_person.name" makes property name read mid
        // field "xm"; with no such alias, the field "name" is read.
        String midField = midTblAndEntityMappingMap.entrySet().stream().filter(e -> path.equals(e.getValue()))
                .map(Map.Entry::getKey).filter(midTblFieldNames::contains).findFirst().orElse(prop.getName());
        // When neither an alias nor a same-named field exists on the mid table, the business
        // property is left as it is.
        if (midTblFieldNames.contains(midField)) {
            bizDyc.set(prop.getName(), midDyc.get(midField));
        }
    }

    /**
     * 按引用属性（配置值，默认number）一次查出该属性在本批次中引用的基础资料，赋值到对应的业务数据（主实体或关联实体），
     * 多选基础资料的值以逗号分隔
     *
     * @param entityFieldMap 所属实体的属性名 → 属性
     * @param midTblField    中间表字段别名
     * @param fieldProp      基础资料或多选基础资料属性
     */
    protected void handleBaseDataOrMulBaseData(Map<String, IDataEntityProperty> entityFieldMap, String midTblField,
                                               IDataEntityProperty fieldProp) {
        boolean multi = fieldProp instanceof MulBasedataProp;
        String baseEntity = multi ? ((MulBasedataProp) fieldProp).getBaseEntityId() : ((BasedataProp) fieldProp).getBaseEntityId();
        String refProp = aliasRefPropMap.getOrDefault(midTblField, "number");
        // Indexes the batch rows by id, so the mid-table ids listed in pkRelMap can be turned back
        // into rows.
        Map<Long, DynamicObject> midRowMap = new HashMap<>(currHandleBatchData.length);
        Set<String> values = new HashSet<>(16);
        for (DynamicObject row : currHandleBatchData) {
            midRowMap.put(row.getLong("id"), row);
            values.addAll(splitValues(row.getString(midTblField), multi));
        }
        // When no row has a value, no query runs and no business object is changed.
        if (values.isEmpty()) {
            return;
        }
        Map<String, Object> refPkMap = new HashMap<>(16);
        // All values are resolved in one "in" query. putIfAbsent keeps the first id per reference
        // value, so if several base data share a value, the first in query order wins.
        ServiceFactory.getService(IBaseCommonDomainService.class)
                .queryByFilters(baseEntity, "id," + refProp, new QFilter[]{new QFilter(refProp, "in", values)})
                .values().forEach(dy -> refPkMap.putIfAbsent(dy.getString(refProp), dy.get("id")));
        String belongEntity = getBelongEntityCode(fieldProp);
        for (DynamicObject bizDyc : entityDycList) {
            // If the business object holds an object under the owning entity's name, the value
            // goes onto that related object; otherwise it goes onto the main object.
            Object joined = bizDyc.get(belongEntity);
            DynamicObject target = joined instanceof DynamicObject ? (DynamicObject) joined : bizDyc;
            // Business objects with no entry in pkRelMap receive nothing.
            for (Long midId : pkRelMap.getOrDefault(bizDyc.getLong("id"), Collections.emptySet())) {
                DynamicObject midRow = midRowMap.get(midId);
                if (midRow == null) {
                    continue;
                }
                // Values with no matching base data are dropped without notice.
                List<Object> refs = splitValues(midRow.getString(midTblField), multi).stream()
                        .map(refPkMap::get).filter(Objects::nonNull).collect(Collectors.toList());
                if (multi) {
                    // A multi-select property is always replaced by the resolved list, which may
                    // be empty. When several mid rows map to one object, the last row processed
                    // wins.
                    target.set(fieldProp.getName(), refs);
                } else if (!refs.isEmpty()) {
                    // A single base data field is set only when a match exists, so an unresolved
                    // value leaves the earlier value in place.
                    target.set(fieldProp.getName(), refs.get(0));
                }
            }
        }
    }

    /**
     * Null or empty input gives an empty list. Single values are kept whole and trimmed, while
     * multi values are split on commas, trimmed, and blanks are dropped; for example, "a, b,,c "
     * becomes [a, b, c].
     */
    private List<String> splitValues(String value, boolean multi) {
        if (StringUtils.isEmpty(value)) {
            return new ArrayList<>(0);
        }
        return Stream.of(multi ? value.split(",") : new String[]{value}).map(String::trim)
                .filter(v -> !v.isEmpty()).collect(Collectors.toList());
    }
}
