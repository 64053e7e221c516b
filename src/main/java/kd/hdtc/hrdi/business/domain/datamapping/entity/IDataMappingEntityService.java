/*
 * Defines how mapping records are stored and read; each record links an entity object and a
 * source-system data key to a business data key. The query filter is built from entity object id,
 * source-system ids and source keys. A stored record's bizdatakey can be copied back into a
 * DataMapping, and a DataMapping can be written out as a dynamic object. Both create and modify
 * finish in addOtherField, so an implementation that stores more columns overrides that one hook.
 * getEmptyObject is the only other abstract step; the remaining hooks do nothing by default.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * IDataMappingEntityService.
 *
 */
public interface IDataMappingEntityService extends IBaseEntityService {

    /**
     * query
     *
     * @param entityObjId        entityObjId
     * @param sourceSysIdSet     sourceSysIdSet
     * @param sourceSysDataKeySet sourceSysDataKeySet
     * @return List<DynamicObject>
     */
    List<DynamicObject> query(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet);

    /**
     * 构建查询qfliter
     *
     * @param entityObjId         entityObjId
     * @param sourceSysIdSet      sourceSysIdSet
     * @param sourceSysDataKeySet sourceSysDataKeySet
     * @return QFilter[]
     */
    default QFilter[] buildQueryQFilters(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet) {
        // The three filters are returned together as one filter set, so a matching record must
        // meet every condition: one entity object, a source system among the given ids and a
        // source key among the given keys.
        QFilter entityObjQFilter = new QFilter("entityobjid", QCP.equals, entityObjId);
        // The "in" filters take the whole sets, so a single query covers every source system and
        // key in a batch instead of one query per pair.
        QFilter sourceSysQFilter = new QFilter("hrdisourcesys.id", QCP.in, sourceSysIdSet);
        QFilter sourceSysDataKeyQFilter = new QFilter("hrdisourcesyskey", QCP.in, sourceSysDataKeySet);
        return new QFilter[]{entityObjQFilter, sourceSysQFilter, sourceSysDataKeyQFilter};
    }

    /**
     * 数据封装对象转换
     *
     * @param dataMapping   dataMapping
     * @param dataMappingDy dataMappingDy
     * @return DataMapping
     */
    default DataMapping toDataMapping(DataMapping dataMapping, DynamicObject dataMappingDy) {
        // A null record means no stored mapping was found; the DataMapping is then returned
        // without changes, and its bizdatakey stays whatever the caller had set.
        if (Objects.nonNull(dataMappingDy)) {
            dataMapping.setBizDataKey(dataMappingDy.getLong("bizdatakey"));
        }
        return dataMapping;
    }

    /**
     * 设置除了关系表默认字段的其它字段
     * @param dm            dm
     * @param dataMapping    dataMapping
     */
    default void setDataMappingOtherField(DataMapping dm, DataMapping dataMapping){}

    /**
     * 添加关联表四子表 的 id字段（personId、employeeId、cmpempId、depempId）
     *
     * @param needSetInfoDataMappingList 需要设置信息的关系表集合
     * @param needSaveDataMappingList    需要保存的关系表集合
     * @param bizDataSyncDataMappingBoList 对象
     */
    default void addDataMappingOtherFieldId(List<DataMapping> needSetInfoDataMappingList, List<DataMapping> needSaveDataMappingList, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
    }

    /**
     * 更新关系表生失效状态
     *
     * @param intRowResultList 对象
     */
    default void updateDataMappingEffectiveStatus(List<IntRowResult> intRowResultList) {
    }

    /**
     * 转换为动态对象
     *
     * @param dataMappingDy dataMappingDy
     * @param dataMapping   dataMapping
     * @return DynamicObject
     */
    default DynamicObject toDynamicObject(DynamicObject dataMappingDy, DataMapping dataMapping) {
        // Null means no stored record exists, so a new object is built and returned. Otherwise the
        // existing object is changed in place and that same instance is returned, which keeps its
        // identity for a later save.
        if (Objects.isNull(dataMappingDy)) {
            return create(dataMapping);
        } else {
            modify(dataMappingDy, dataMapping);
        }
        return dataMappingDy;
    }

    /**
     * 修改
     *
     * @param dy          dy
     * @param dataMapping dataMapping
     */
    default void modify(DynamicObject dy, DataMapping dataMapping) {
        // Only bizdatakey and the hook fields are rewritten. Entity object, source system and
        // source key are left as stored, because these are the fields the record was found by.
        dy.set("bizdatakey", dataMapping.getBizDataKey());
        addOtherField(dy, dataMapping);
    }

    /**
     * 添加其他字段
     *
     * @param dy          dy
     * @param dataMapping dataMapping
     */
    default void addOtherField(DynamicObject dy, DataMapping dataMapping) {
    }

    /**
     * 创建
     *
     * @param dataMapping dataMapping
     * @return DynamicObject
     */
    default DynamicObject create(DataMapping dataMapping) {

        // getEmptyObject is abstract, so each implementation supplies the blank object for its own
        // entity before the key fields are filled.
        DynamicObject dy = this.getEmptyObject();

        dy.set("entityobjid", dataMapping.getEntityObjId());
        dy.set("hrdisourcesys", dataMapping.getSourceSys());
        dy.set("hrdisourcesyskey", dataMapping.getSourceDataKey());
        dy.set("bizdatakey", dataMapping.getBizDataKey());

        // The hook runs after the four default fields are set, so the implementation's extra
        // columns are filled the same way on create as on modify.
        addOtherField(dy, dataMapping);

        return dy;
    }

    /**
     * 设置查询字段关系表的
     * @param midDynamicObjectList midDynamicObjectList
     * @param dataMapping dataMapping
     */
    default void setQueryMappingOtherField(List<DynamicObject> midDynamicObjectList, DataMapping dataMapping) {
    }

    /**
     * 获取空对象，用于派生
     *
     * @return DynamicObject
     */
    DynamicObject getEmptyObject();
}
