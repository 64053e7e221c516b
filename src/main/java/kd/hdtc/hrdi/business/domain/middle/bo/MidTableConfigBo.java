/*
 * Working state of one configuration tree build for a business entity: the tree rows (of the
 * configuration's tree-entry type) in build order, the row range per entity or entry, the entity
 * index used as alias suffix, the counter per field number, the date-range halves and the field
 * blacklist. MidTableConfigDomainServiceImpl.buildFieldsTreeByEntity fills it.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 中间表配置字段树构建bo
 */
public class MidTableConfigBo {

    /**
     * 中间表配置实体
     */
    private static final String PAGE = "hrdi_midtableconfig";
    /**
     * 中间表配置树形分录
     */
    private static final String PAGE_ENTRY = "treeentryentity";

    private final String bizEntity;
    private final List<DynamicObject> dynamicObjectList = new ArrayList<>(16);
    /**
     * Entity or entry name to {first row, last row}; the first row is the header or group row.
     */
    private final Map<String, Integer[]> entityIndexRangeMap = new HashMap<>(16);
    /**
     * Entity name to its position in the entity type list, kept only for several entity types.
     */
    private final Map<String, Integer> entityIndexMap = new HashMap<>(16);
    private final Map<String, Integer> numberMap = new HashMap<>(16);
    /**
     * "parent entity.field" to the key of its date or time range control.
     */
    private final Map<String, String> dateRangeMap = new HashMap<>(16);
    private Map<String, Set<String>> bizFieldBlackListMap;

    /**
     * @param bizEntity 业务实体标识
     */
    public MidTableConfigBo(String bizEntity) {
        this.bizEntity = bizEntity;
    }

    public String getBizEntity() {
        return bizEntity;
    }

    /**
     * @return 树形分录标识，用于生成分录行主键
     */
    public String getPageEntry() {
        return PAGE_ENTRY;
    }

    /**
     * @return 树形分录的类型
     */
    public DynamicObjectType getDynamicObjectType() {
        return MetadataServiceHelper.getDataEntityType(PAGE).getAllEntities().get(PAGE_ENTRY);
    }

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    public int getDynamicObjectListSize() {
        return dynamicObjectList.size();
    }

    public void addDynamicObject(DynamicObject row) {
        dynamicObjectList.add(row);
    }

    public void setBizFieldBlackListMap(Map<String, Set<String>> blackListMap) {
        this.bizFieldBlackListMap = blackListMap;
    }

    /**
     * @param entityNumber 实体标识
     * @return 黑名单字段，没有时为空集合
     */
    public Set<String> getBizFieldBlackList(String entityNumber) {
        return bizFieldBlackListMap.getOrDefault(entityNumber, Collections.emptySet());
    }

    /**
     * 记录实体索引：仅当业务实体包含多个实体类型时，按列表位置（从0开始）编号
     *
     * @param entityTypes 业务实体的实体类型
     */
    public void setEntityIndexMap(List<MainEntityType> entityTypes) {
        if (entityTypes.size() > 1) {
            for (int i = 0; i < entityTypes.size(); i++) {
                entityIndexMap.put(entityTypes.get(i).getName(), i);
            }
        }
    }

    /**
     * @param entityNumber 实体标识
     * @return 实体索引，单实体时为null
     */
    public Integer getEntityIndex(String entityNumber) {
        return entityIndexMap.get(entityNumber);
    }

    public void setEntityIndexRange(String entityNumber, Integer[] range) {
        entityIndexRangeMap.put(entityNumber, range);
    }

    public Map<String, Integer[]> getEntityIndexRangeMap() {
        return entityIndexRangeMap;
    }

    /**
     * @return 实体属性编码与出现次数的映射
     */
    public Map<String, Integer> getNumberMap() {
        return numberMap;
    }

    /**
     * @param propFullName    根实体.字段
     * @param rangeControlKey 日期/时间范围控件标识
     */
    public void setDateRange(String propFullName, String rangeControlKey) {
        dateRangeMap.put(propFullName, rangeControlKey);
    }

    public Map<String, String> getDateRangeMap() {
        return dateRangeMap;
    }
}
