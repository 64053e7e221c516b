/*
 * Declares the domain operations around mid-table configurations: it maps between a mid-table
 * template number and its upstream business entity, reads the configured field lists in either
 * direction, builds field trees, entries and metadata generation parameters, syncs preset template
 * data, and deletes configurations by id, number or entity. MidTableDefaultValueBo relies on
 * getBizEntityByMidTable and getEntityFieldByMidTable to find the entity whose values fill
 * mid-table defaults.
 */
package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

public interface IMidTableConfigDomainService {

    /**
     * 根据业务实体构建字段树
     *
     * @param entityBo
     */
    void buildFieldsTreeByEntity(MidTableConfigBo entityBo);

    /**
     * 根据业务实体构造中间表名
     *
     * @param entityName 业务实体
     * @return 中间表名
     */
    String getMidTableName(String entityName);

    /**
     * 根据中间表模板number，获取上游实体编码
     *
     * @param midTableNumber 中间表模板编码
     * @return 业务实体标识，未命中则返回空串
     */
    String getBizEntityByMidTable(String midTableNumber);

    /**
     * @param oldValueEntries 旧动态对象的集合
     * @param dataBo          中间表配置和对象关联的数据库
     * @return 新的中介表字段对象集合
     */
    List<DynamicObject> buildEntryByOldValue(DynamicObjectCollection oldValueEntries, MidTableConfigBo dataBo);

    /**
     * 从中间表模板表获取可以导入的数据
     *
     * @return
     */
    DynamicObject[] synPresetDataFromMidTableTpl();

    /**
     * 获取应用id 中间表配置插件类
     *
     * @return
     */
    List<String> getBizAppIds();

    /**
     * 批量构建生成配置
     *
     * @return 业务实体主键和对应entity信息的map
     */
    Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> pkSet);

    /**
     * 根据中间表名称，查询配置
     *
     * @param midTableNumber
     * @return
     */
    MidTableConfig getMidTableConfigByMidTable(String midTableNumber);

    /**
     * 根据业务实体，查询配置
     *
     * @param bizNumber
     * @return
     */
    MidTableConfig getMidTableConfigByBizNumber(String bizNumber);

    /**
     * 根据业务实体，查询配置字段
     *
     * @param bizNumber
     * @param intField  是否集成字段
     * @return
     */
    Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String bizNumber, boolean intField);

    /**
     * Mirrors getEntityFieldByBizNumber but is keyed by mid-table number. MidTableDefaultValueBo
     * calls it with intField true and reads the result as entity number to field configurations,
     * using each field's default value, query-default flag and source entity reference.
     */
    Map<String, List<MidTableConfigField>> getEntityFieldByMidTable(String midTableNumber, boolean intField);

    /**
     * 根据中间表名称，查询配置字段
     *
     * @param midTable
     * @return
     */
    List<String> getMidTableIntFieldListByMidTable(String midTable);

    /**
     * Reads the records of the template entity (hrdi_midtableconfigtpl) or the configuration
     * entity (hrdi_midtableconfig), as entityNumber names, whose id is not among ids, with the
     * selected properties; null for any other entity number.
     */
    DynamicObject[] queryMidTableConfig(String entityNumber, String selectProperties, List<Long> ids);

    /**
     * Reads the configurations whose id is in idSet, with the selected properties.
     */
    DynamicObject[] queryMidTableConfigById(String selectProperties, Set<Long> idSet);

    /**
     * 删除
     *
     * @param id
     */
    void deleteMidTableConfigById(Long id);

    /**
     * 根据编码删除配置
     *
     * @param midTableConfigNumber
     */
    void deleteMidTableConfigByNumber(String midTableConfigNumber);

    /**
     * 删除
     *
     * @param entityList
     */
    void deleteByEntity(List<String> entityList);

    /**
     * 配置模板字段是否必填
     *
     * @param entityId
     * @param fieldAlias
     * @return
     */
    boolean isConfigTplMustInput(String entityId, String fieldAlias);
}
