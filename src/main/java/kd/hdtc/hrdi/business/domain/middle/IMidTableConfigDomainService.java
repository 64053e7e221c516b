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
     * 根据模板Number查询临时表名称
     *
     * @param midTableNumber 模板Number
     * @return 命中配置则返回对应的实体名称，否则返回null
     */
    String getMidTableName(String midTableNumber);

    /**
     * 根据中间表模板number，获取上游实体编码
     *
     * @param midTableNumber 中间表模板编码
     * @return 未命中则返回null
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
    Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> entityLongSet);

    /**
     * 根据中间表名称，查询配置
     *
     * @param midTableNumber
     * @return
     */
    kd.hdtc.hrdi.common.pojo.MidTableConfig getMidTableConfigByMidTable(String midTableNumber);

    /**
     * 根据业务实体，查询配置
     *
     * @param validObjectNumber
     * @return
     */
    kd.hdtc.hrdi.common.pojo.MidTableConfig getMidTableConfigByBizNumber(String validObjectNumber);

    /**
     * 根据业务实体，查询配置字段
     *
     * @param validObjectNumber
     * @param bizQuery          是否查询业务映射关系
     * @return
     */
    Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String validObjectNumber, boolean bizQuery);

    /**
     * Mirrors getEntityFieldByBizNumber but is keyed by mid-table number. MidTableDefaultValueBo
     * calls it with bizQuery true and reads the result as entity number to field configurations,
     * using each field's default value, query-default flag and source entity reference.
     */
    Map<String, List<MidTableConfigField>> getEntityFieldByMidTable(String midTableNumber, boolean bizQuery);

    /**
     * 根据中间表名称，查询配置字段
     *
     * @param entityNumber
     * @return
     */
    List<String> getMidTableIntFieldListByMidTable(String entityNumber);

    /**
     * Looks up configuration records by business object number, mid-table number and a list of
     * Long values together; the returned array holds the raw configuration objects rather than the
     * MidTableConfig pojo.
     */
    DynamicObject[] queryMidTableConfig(String validObjectNumber, String midTable, List<Long> numbers);

    /**
     * Id-set variant of queryMidTableConfig, scoped by business object number.
     */
    DynamicObject[] queryMidTableConfigById(String validObjectNumber, Set<Long> tableIdLs);

    /**
     * 删除
     *
     * @param id
     */
    void deleteMidTableConfigById(Long id);

    /**
     * 根据编码删除配置
     *
     * @param midTable
     */
    void deleteMidTableConfigByNumber(String midTable);

    /**
     * 删除
     *
     * @param entityNumber
     */
    void deleteByEntity(List<String> entityNumber);

    /**
     * 配置模板字段是否必填
     *
     * @param midTable
     * @param fieldName
     * @return
     */
    boolean isConfigTplMustInput(String midTable, String fieldName);
}
