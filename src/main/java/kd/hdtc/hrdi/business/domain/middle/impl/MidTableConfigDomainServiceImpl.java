/*
 * Turns a business entity's metadata into a flat, parent-linked list of mid-table configuration
 * rows, and stores, reads and deletes those configurations. buildFieldsTreeByEntity fills the
 * MidTableConfigBo with one header row per main entity, a grouping row per entity or entry, and
 * one field row per kept property, ordered by form layout and mandatory status. The bo is the
 * shared state: its row list, the per-entity index ranges, the alias counter, the date-range map
 * and the blacklist are read and written across these methods. buildEntryByOldValue must run after
 * the tree is built, since it overlays saved user settings onto those rows. The query methods read
 * stored rows back and walk pid links to group fields by their entity path.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.blacklist.IBizFieldBlackListDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigGenParamBo;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigTplEntityService;
import kd.hdtc.hrdi.common.middle.constants.MidTableConfigConstants;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description 中间表配置项领域服务类实现
 */
public class MidTableConfigDomainServiceImpl implements IMidTableConfigDomainService {

    /**
     * 中间表配置模板实体服务
     */
    private final IMidTableConfigTplEntityService midTableConfigTplEntityService = ServiceFactory.getService(IMidTableConfigTplEntityService.class);
    /**
     * Reads, caches, saves and deletes the configuration records themselves, as opposed to the
     * templates above.
     */
    private final IMidTableConfigEntityService midTableConfigEntityService = ServiceFactory.getService(IMidTableConfigEntityService.class);

    /**
     * Supplies, per entity name, the field names that are left out of the tree.
     */
    private final IBizFieldBlackListDomainService blackListDomainService = ServiceFactory.getService(IBizFieldBlackListDomainService.class);

    /**
     * 单据头
     */
    private final String RES_BILLHEAD_NAME = ResManager.loadKDString(
            "单据头", "MidTableConfigServiceImpl_0", "hdtc-hrdi-business");

    /**
     * 内码
     */
    private final String RES_ID_NAME = ResManager.loadKDString(
            "内码", "MidTableConfigServiceImpl_1", "hdtc-hrdi-business");

    /**
     * 上级内码
     */
    private final String RES_PARENT_ID_NAME = ResManager.loadKDString(
            "上级内码", "MidTableConfigServiceImpl_2", "hdtc-hrdi-business");

    /**
     * 根据业务实体构造中间表名
     *
     * @param entityName 业务实体
     * @return 中间表名
     */
    @Override
    public String getMidTableName(String entityName) {
        // A null name becomes empty, so the prefix stripping below is skipped and the result is
        // just the "hrdi_0" prefix.
        String tableName = Optional.ofNullable(entityName).orElse("");
        if (StringUtils.isNotEmpty(tableName)) {
            // 去掉前缀
            if (!ISVServiceHelper.isKingdeeISV()) {
                // Outside the Kingdee ISV one extra underscore-separated segment is dropped first,
                // e.g. "abc_hr_person" becomes "hr_person" here and "person" below, giving
                // "hrdi_0person". A name with no underscore is kept whole, since indexOf returns
                // -1 and substring(0) changes nothing.
                tableName = tableName.substring(tableName.indexOf('_') + 1);
            }
            tableName = tableName.substring(tableName.indexOf('_') + 1);
        }
        tableName = "hrdi_0" + tableName;
        // The prefixed name is cut to TABLE_NAME_MAX_LENGTH characters, so the prefix always
        // survives and only the tail is lost.
        tableName = tableName.length() > MidTableConfigConstants.TABLE_NAME_MAX_LENGTH
                ? tableName.substring(0, MidTableConfigConstants.TABLE_NAME_MAX_LENGTH) : tableName;

        return tableName;
    }

    /**
     * 根据中间表找到对象的业务实体
     *
     * @param midTable 中间表标识
     * @return 业务实体标识，未找到时为空串
     */
    @Override
    public String getBizEntityByMidTable(String midTable) {
        QFilter midTableFilter = new QFilter("midentitynumber", "=", midTable);
        // Only the entityobj property is loaded, and the lookup goes through the service's cache.
        DynamicObject midTableDyn = midTableConfigEntityService.getSingleFromCache(
                "entityobj", new QFilter[]{midTableFilter});
        if (midTableDyn == null) {
            return "";
        }
        // Returns the id of the referenced business entity as a string; an empty string signals
        // that no configuration matched.
        return midTableDyn.getString("entityobj.id");
    }

    /**
     * 根据原展示字段配置来构造本次新字段在引擎上的分录展示
     *
     * @param oldValues 原字段树形展示
     * @param bo        本次新字段在引擎上的分录展示
     * @return 覆盖后的分录展示
     */
    @Override
    public List<DynamicObject> buildEntryByOldValue(DynamicObjectCollection oldValues, MidTableConfigBo bo) {
        // The bo's own list is changed in place and the same instance returned, so this needs
        // buildFieldsTreeByEntity to have filled it first.
        List<DynamicObject> newEntryList = bo.getDynamicObjectList();
        this.setPropertyValueByOldValue(oldValues, newEntryList);
        return newEntryList;
    }

    /**
     * 同步中间表模板预置数据
     */
    @Override
    public DynamicObject[] synPresetDataFromMidTableTpl() {
        // 获取中间表模板预置数据
        DynamicObject[] midTableTpls = midTableConfigTplEntityService.queryMidTableTplPresetData();
        // 转成实体与模板的映射关系
        Map<String, DynamicObject> entityIdDynMap = Arrays.stream(midTableTpls).collect(Collectors.toMap(midTableTpl ->
                midTableTpl.getString("entityobj.id"), midTableTpl -> midTableTpl));
        // 获取中间表配置菜单已经存在的实体
        List<DynamicObject> midTableDynList =
                midTableConfigEntityService.queryMidTableByEntityIds(
                        "entityobj", entityIdDynMap.keySet());
        // 从中间表模板映射中剔除现有的数据
        midTableDynList.forEach(midTableDyn -> {
            // Templates whose entity already has a configuration are dropped, leaving only
            // entities that still need one.
            entityIdDynMap.remove(midTableDyn.getString("entityobj"));
        });
        //对于不存在的中间表模板，我们生成对应的中间表配置菜单
        if (!CollectionUtils.isEmpty(entityIdDynMap)) {
            // The array is sized by the remaining map entries; the AtomicInteger is only a counter
            // the lambda below can advance.
            DynamicObject[] midTables = new DynamicObject[entityIdDynMap.size()];
            AtomicInteger index = new AtomicInteger();
            entityIdDynMap.forEach((key, midTableTplDyn) -> {
                // Each new configuration starts empty and receives the template's common
                // properties before its entry ids are aligned.
                DynamicObject midTableDyn = midTableConfigEntityService.generateEmptyDynamicObject();
                // 公共属性
                DynamicObjectUtils.copy(midTableTplDyn, midTableDyn);
                // 处理分录字段
                dealEntryPid(midTableTplDyn, midTableDyn);
                // The configuration takes the template's primary key, so a template and the
                // configuration generated from it share one id.
                midTableDyn.set("id", midTableTplDyn.get("id"));
                //放入保存集合中{后期批量保存}
                midTables[index.getAndIncrement()] = midTableDyn;
            });
            // 保存
            midTableConfigEntityService.save(midTables);
            // Only the newly created configurations are returned; existing ones are not reloaded.
            return midTables;
        }
        // Returns null, not an empty array, when every template already has a configuration, so
        // callers must check for null.
        return null;
    }

    /**
     * 处理分录标识
     *
     * @param midTableTplDyn 模板数据
     * @param midTableDyn    数据库要保存的数据
     */
    private void dealEntryPid(DynamicObject midTableTplDyn, DynamicObject midTableDyn) {
        // 模板的分录
        DynamicObjectCollection treeEntryTplCollection = midTableTplDyn.getDynamicObjectCollection("treeentryentity");
        // 待保存数据的分录
        DynamicObjectCollection treeEntryCollection = midTableDyn.getDynamicObjectCollection("treeentryentity");
        // A one-element array serves as a counter the lambda can change.
        final int[] index = {0};
        // -- 内码保持一致
        treeEntryCollection.forEach(treeEntry -> {
            // Entry ids are copied from the template by position, so both collections must hold
            // the same rows in the same order; a longer target collection would throw
            // IndexOutOfBoundsException.
            treeEntry.set("id", treeEntryTplCollection.get(index[0]++).get("id"));
        });
    }

    /**
     * 获取所有中间表配置关联的业务应用ID
     */
    @Override
    public List<String> getBizAppIds() {
        // A null filter means every configuration is read, with only the bizapp property loaded.
        List<DynamicObject> midTableConfigList = midTableConfigEntityService.queryOriginalList("bizapp", null);
        List<String> appIdList = new ArrayList<>(midTableConfigList.size());
        // One id per configuration is added, so an app shared by several configurations appears
        // several times.
        midTableConfigList.forEach(
                midTable -> appIdList.add(midTable.getString("bizapp"))
        );
        return appIdList;
    }

    /**
     * 批量构建默认业务实体生成参数
     *
     * @param pkSet 中间表配置主键集合
     * @return 主键与生成参数的映射
     */
    @Override
    public Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> pkSet) {
        if (CollectionUtils.isEmpty(pkSet)) {
            // A null or empty key set yields an empty mutable map rather than null.
            return Maps.newHashMapWithExpectedSize(16);
        }
        List<DynamicObject> configDyList = midTableConfigEntityService.queryMidTableGenConfig(pkSet);

        // Keys with no stored configuration are simply absent from the result.
        Map<Long, MetadataGenParam> configMap = Maps.newHashMapWithExpectedSize(pkSet.size());
        for (DynamicObject configDy : configDyList) {
            configMap.put(configDy.getLong("id"), new MidTableConfigGenParamBo(configDy).build());
        }
        return configMap;
    }

    /**
     * 通过原有的动态对象集合对本次新构造的dynamicObjectList中的公共属性进行覆盖，假定他们之间的obj.numberalias一致
     *
     * @param oldDynamicObjectCollection 原有的动态对象集合
     * @param newDynamicList             本次新构造的dynamicObjectList
     */
    private void setPropertyValueByOldValue(DynamicObjectCollection oldDynamicObjectCollection, List<DynamicObject> newDynamicList) {
        // Header rows are excluded and old rows are keyed by numberalias; when two old rows share
        // an alias the first one wins.
        Map<String, DynamicObject> oldDynMap = oldDynamicObjectCollection.stream().filter(dyc -> !dyc.getBoolean("istablehead"))
                .collect(Collectors.toMap(dyc -> dyc.getString("numberalias"), dyc -> dyc, (k1, k2) -> k1));
        newDynamicList.forEach(dyn -> {
            // A new row with no old match keeps the defaults set while building the tree.
            if (oldDynMap.containsKey(dyn.getString("numberalias"))) {
                DynamicObject oldEntryDyn = oldDynMap.get(dyn.getString("numberalias"));
                copy(oldEntryDyn, dyn);
                //如果是基础资料，并且原有的展示也是基础资料，就去继承原有的referenceProp和isvalidateexist
                if (dyn.getBoolean("isbasedata") && oldEntryDyn.getBoolean("isbasedata")) {
                    dyn.set("referenceprop", oldEntryDyn.getString("referenceprop"));
                    dyn.set("isvalidateexist", oldEntryDyn.getString("isvalidateexist"));
                }
            }
        });
    }

    /**
     * 对数据进行赋值
     *
     * @param fromObj 原有动态对象
     * @param toObj   新构造的动态对象
     */
    private void copy(DynamicObject fromObj, DynamicObject toObj) {
        // Either side being null makes the copy a no-op.
        if (fromObj == null || toObj == null) {
            return;
        }
        // Only the user-editable settings are copied; id, pid, names and numbers stay as built so
        // the new tree structure is kept.
        toObj.set("isintegrationfield", fromObj.get("isintegrationfield"));
        toObj.set("ismustinput", fromObj.get("ismustinput"));
        toObj.set("defaultvalue", fromObj.get("defaultvalue"));
        toObj.set("querydefaultvalue", fromObj.get("querydefaultvalue"));
        toObj.set("sourceentityref", fromObj.get("sourceentityref"));
        toObj.set("fielddescription", fromObj.get("fielddescription"));
    }

    /**
     * 根据业务实体构造字段树形列表，包括标记为静态字段树节点
     * 包括单据头，静态字段树节点和所有分录及子分录的层级，以及每个分录、子分录的所有明细类型字段树
     *
     * @param bo 中间表实例配置所处的bo
     */
    @Override
    public void buildFieldsTreeByEntity(MidTableConfigBo bo) {
        // 找到绑定的业务实体
        List<MainEntityType> entityTypeList = MetadataUtils.getMainEntityTypes(bo.getBizEntity());
        // With no main entity types nothing is added to the bo.
        if (CollectionUtils.isEmpty(entityTypeList)) {
            return;
        }

        // 获取所有实体映射拆分的业务字段黑名单
        bo.setBizFieldBlackListMap(getBizFieldBlackList(entityTypeList));
        // 记录所有实体类型的索引
        bo.setEntityIndexMap(entityTypeList);
        // 构造整个树结构
        entityTypeList.forEach(mainEntityType ->
                buildEntityFieldsTree(mainEntityType, bo));
    }

    /**
     * 获取所有实体映射拆分的业务字段黑名单
     *
     * @param entityTypes 业务实体集合
     * @return 拆分的业务字段黑名单
     */
    private Map<String, Set<String>> getBizFieldBlackList(List<MainEntityType> entityTypes) {
        // The blacklist is requested by the entity type names.
        List<String> entityList = entityTypes.stream().map(DynamicObjectType::getName).collect(Collectors.toList());
        return blackListDomainService.getBizFieldBlackList(entityList);
    }

    /**
     * 以入参中的name和displayName为基础，构建动态对象，增加到入参的dynamicObjectList中。
     * 然后迭代该entityType的所有字段，增加类型为普通字段的动态对象到入参的dynamicObjectList中
     *
     * @param mainType entityType实例
     * @param bo       中间表实例配置所处的bo
     */
    private void buildEntityFieldsTree(MainEntityType mainType, MidTableConfigBo bo) {
        // 获取单据头部分的开始和结束索引
        int size = bo.getDynamicObjectListSize();
        // The first slot holds the index the header row is about to occupy: an empty list gives 0
        // and a list of 5 rows gives 5. The second slot stays null; the range is stored under the
        // entity name so later entries can find their parent row.
        Integer[] pRow = new Integer[]{size, null};
        bo.setEntityIndexRange(mainType.getName(), pRow);
        // 构建主实体基本信息
        buildEntityRow(mainType, bo);
        // 构造分录及其子分录及字段
        buildSubEntityRow(mainType, bo, pRow);
    }

    /**
     * 创建实体表头树节点
     *
     * @param mainType - 主业务实体
     * @param bo       - 中间表配置bo
     */
    private void buildEntityRow(MainEntityType mainType, MidTableConfigBo bo) {
        // The row uses the bo's entry type so it fits the same list as every other tree row.
        DynamicObject dyn = new DynamicObject(bo.getDynamicObjectType());
        // Each row gets a fresh database-generated id, which child rows use as their pid.
        long entryId = DBServiceHelper.genLongIds(bo.getPageEntry(), 1)[0];
        String entityNumber = mainType.getName();
        dyn.set("id", entryId);
        // 无阶层
        fillPartialFieldsInfo(mainType.getDisplayName(), entityNumber, dyn);
        bo.addDynamicObject(dyn);
    }


    /**
     * Adds a grouping row under the given parent, marked as a table head and not a field, which
     * the field rows of one entity are then attached to.
     */
    private void buildSubEntityTypeRow(Long parentId, MidTableConfigBo bo, LocaleString entityName, String entityNumber) {
        DynamicObject subDyn = new DynamicObject(bo.getDynamicObjectType());
        subDyn.set("id", DBServiceHelper.genLongIds(bo.getPageEntry(), 1)[0]);
        subDyn.set("pid", parentId);
        fillPartialFieldsInfo(entityName, entityNumber, subDyn);
        bo.addDynamicObject(subDyn);
    }

    /**
     * 迭代创建entityType的分录节点以及分录中的字段树节点
     *
     * @param mainType 父业务实体类型
     * @param bo       中间表配置所处的bo
     * @param pRow     上一个表头的索引位置
     */
    private void buildSubEntityRow(MainEntityType mainType, MidTableConfigBo bo, Integer[] pRow) {
        // 拿到实体的所有控件信息，日期范围、时间范围控件按开始和结束字段分别映射
        List<EntityItem<?>> newItemList = MetadataUtils.getEntityFieldItems(mainType.getName());
        // Without entity items no grouping or field rows are added and the header row's flags are
        // left as they are.
        if (CollectionUtils.isEmpty(newItemList)) {
            return;
        }
        // Maps each property key to its designer item, so isProperty can keep only properties that
        // have a control.
        Map<String, EntityItem<?>> itemKeyItemMap = buildItemKeyItemMap(newItemList);
        // Form controls give the display order used by getSortProperties.
        List<ControlAp<?>> apList = MetadataUtils.getFormMetadata(mainType.getName());
        // Every entity that produces field rows overwrites this, so after the loop it holds the
        // result of the last such entity, and stays true if none did.
        boolean isAllCheck = true;
        // -1 means no grouping row is pending; any other value is the index of a grouping row
        // still waiting for its fields.
        int row = -1;
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            EntityType entityType = entry.getValue();
            // Link entries are never shown in the tree.
            if (entityType instanceof LinkEntryType) {
                continue;
            }
            // For query entities every non-join property is kept, without the control check.
            boolean queryEntity = entityType instanceof QueryEntityType;
            IDataEntityType parentType = entityType.getParent();
            boolean hasField = true;
            // An entry is skipped when all its fields are blacklisted; the main entity is not an
            // EntryType, so it always passes this test.
            if (entityType instanceof EntryType) {
                Set<String> bizFieldBlackListSet = bo.getBizFieldBlackList(mainType.getName());
                Set<String> entryFieldSet = new HashSet<>(16);
                ((EntryType) entityType).getFields().forEach(
                        (field, prop) -> {
                            if (!bizFieldBlackListSet.contains(field)) {
                                entryFieldSet.add(field);
                            }
                        }
                );
                hasField = CollectionUtils.isNotEmpty(entryFieldSet);
            }
            // 集合不含字段的分录，不添加
            if (!hasField) {
                continue;
            }
            // The parent's range is looked up by the parent's name, or by its own name for the
            // main entity. It must already be recorded, which happens only for the main entity in
            // buildEntityFieldsTree or for an entry that produced field rows.
            pRow = bo.getEntityIndexRangeMap().get(parentType != null ? parentType.getName() : entityType.getName());
            // A new grouping row is made only when none is pending; a row left by an entity
            // without properties is reused for the next one.
            if (row < 0) {
                DynamicObject parentDyn = bo.getDynamicObjectList().get(pRow[0]);
                Long parentId = parentDyn.getLong("id");
                // The main entity's own fields are grouped under a "billhead" node labelled with
                // the localized bill head name.
                if (entityType.getParent() == null) {
                    buildSubEntityTypeRow(parentId, bo, new LocaleString(RES_BILLHEAD_NAME), "billhead");
                } else {
                    buildSubEntityTypeRow(parentId, bo, entityType.getDisplayName(), entityType.getName());
                }
                // The grouping row was appended last, so its index is size minus one.
                row = bo.getDynamicObjectListSize() - 1;
            }
            List<IDataEntityProperty> properties = entityType.getFields().values().stream().filter(
                    prop -> (queryEntity && !(prop instanceof JoinProperty))
                            || isProperty(itemKeyItemMap, prop, bo)).collect(Collectors.toList());
            // 对字段进行分组排序
            this.getSortProperties(properties, apList, entityType, bo);
            // Field rows are built only when properties remain; otherwise row stays pending and is
            // reused by the next entity.
            if (!properties.isEmpty()) {
                isAllCheck = buildEntryFieldTreeRow(row, mainType.getName(), entry.getKey(), properties, bo);
                // The pending row now has children, so the next entity needs a new grouping row.
                row = -1;
            }
        }
        // A grouping row still pending after the loop has no children and is removed.
        if (row > 0) {
            bo.getDynamicObjectList().remove(row);
        }
        if (isAllCheck) {
            // pRow is the range found last in the loop, and its start row is flagged mandatory and
            // integrated when the last built entity had only mandatory fields.
            bo.getDynamicObjectList().get(pRow[0]).set("ismustinput", Boolean.TRUE);
            // 自动勾选表头字段
            bo.getDynamicObjectList().get(pRow[0]).set("isintegrationfield", Boolean.TRUE);
        }
    }

    /**
     * 获取控件属性key的控件map，日期范围和时间范围控件按其开始、结束字段key分别映射
     *
     * @param newItems 实体的控件集合
     * @return 控件属性key的控件map
     */
    private Map<String, EntityItem<?>> buildItemKeyItemMap(List<EntityItem<?>> newItems) {
        // Later items with the same key overwrite earlier ones.
        Map<String, EntityItem<?>> itemKeyItemMap = new HashMap<>(newItems.size());
        for (EntityItem<?> item : newItems) {
            // Both the start and the end key of a date range point to the range control, so each
            // half is found by its own property name.
            if (item instanceof DateRangeField) {
                DateRangeField field = (DateRangeField) item;
                itemKeyItemMap.put(field.getStartDateFieldKey(), item);
                itemKeyItemMap.put(field.getEndDateFieldKey(), item);
                continue;
            }
            if (item instanceof TimeRangeField) {
                TimeRangeField field = (TimeRangeField) item;
                itemKeyItemMap.put(field.getStartDateFieldKey(), item);
                itemKeyItemMap.put(field.getEndDateFieldKey(), item);
                continue;
            }
            // Every other item is mapped under its own key.
            itemKeyItemMap.put(item.getKey(), item);
        }
        return itemKeyItemMap;
    }

    /**
     * <p>根据entityType中的所有字段更新对应字段树节点：
     * 包括确定该节点信息，判断字段过滤等逻辑
     *
     * @param row        行数据
     * @param entity     实体名
     * @param entryKey   分录名
     * @param properties 属性集合
     * @param bo         中间表配置所处的bo
     * @return 当前实体字段是否全部必填
     */
    private boolean buildEntryFieldTreeRow(int row, String entity, String entryKey,
                                           List<IDataEntityProperty> properties, MidTableConfigBo bo) {
        // 表头是否全部必填校验
        boolean isAllChildrenCheck = true;
        // 判断 entryKey 和 entity 是否不同（判断是否是分录）
        boolean isEntry = !entity.equals(entryKey);
        // Used to mark which field rows are backed by a table column.
        Set<String> bindTableFieldSet = getBindTableFieldSet(entity);
        // Blacklisted names are removed here, on top of the entry-level check in
        // buildSubEntityRow.
        Set<String> bizFieldBlackListSet = bo.getBizFieldBlackList(entity);
        // 过滤掉空属性及黑名单中的字段
        List<IDataEntityProperty> propertyList = properties.stream().filter(Objects::nonNull)
                .filter(
                        property -> !bizFieldBlackListSet.contains(property.getName())
                ).collect(Collectors.toList());
        // The entity's index, when present, is appended to every alias so equal field names from
        // different entities stay distinct.
        Integer entityIndex = bo.getEntityIndex(entity);
        // With no properties left the grouping row is marked neither mandatory nor integrated.
        if (CollectionUtils.isEmpty(propertyList)) {
            isAllChildrenCheck = false;
        } else {
            // 为子集记录数量申请对应索引行
            int[] rows = new int[propertyList.size()];
            // All child rows are appended first, each with a new id and the grouping row's id as
            // pid, so their indexes are contiguous and known before they are filled.
            for (int i = 0; i < propertyList.size(); i++) {
                DynamicObject dyc = new DynamicObject(bo.getDynamicObjectType());
                dyc.set("id", DBServiceHelper.genLongIds(bo.getPageEntry(), 1)[0]);
                dyc.set("pid", bo.getDynamicObjectList().get(row).get("id"));
                bo.getDynamicObjectList().add(dyc);
                rows[i] = bo.getDynamicObjectList().size() - 1;
            }

            int index = 0;
            for (IDataEntityProperty property : propertyList) {
                // One non-mandatory field is enough to make the whole entity non-mandatory.
                if (!buildFldTreeNode(property, rows[index], bo, entityIndex, bindTableFieldSet, entity, isEntry)) {
                    isAllChildrenCheck = false;
                }
                index++;
            }
            // 记录含有数据的分录期间
            if (!bo.getEntityIndexRangeMap().containsKey(entryKey) && !CollectionUtils.isEmpty(
                    Collections.singleton(rows))) {
                // The range runs from the grouping row to the last child row, and later
                // sub-entries use its start as their parent row.
                bo.getEntityIndexRangeMap().put(entryKey, new Integer[]{row, rows[rows.length - 1]});
            }
        }
        // The grouping row is mandatory and integrated only when every child field is mandatory.
        bo.getDynamicObjectList().get(row).set("ismustinput", isAllChildrenCheck);
        // 所有行头必须整合
        bo.getDynamicObjectList().get(row).set("isintegrationfield", isAllChildrenCheck);
        bo.getDynamicObjectList().get(row).set("isentry", isEntry);
        return isAllChildrenCheck;
    }

    /**
     * 获取对应业务实体中绑定了数据表字段的所有属性
     *
     * @param entity 业务实体
     * @return 所有属性
     */
    private Set<String> getBindTableFieldSet(String entity) {
        // An entity without a table alias has no bound columns, so every field row gets
        // isbindtable false.
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entity);
        boolean isBindTable = StringUtils.isNotEmpty(mainEntityType.getAlias());
        if (!isBindTable) {
            return new HashSet<>();
        }
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        // Only properties carrying a column alias count as bound to the table.
        return properties.stream().filter(
                field -> StringUtils.isNotEmpty(field.getAlias())
        ).map(IMetadata::getName).collect(Collectors.toSet());
    }

    /**
     * 创建字段树节点
     *
     * @param fldProperty      - 当前业务实体属性字段
     * @param row              - 当前字段所在行的索引
     * @param bo               - 中间表配置bo
     * @param entityIndex      - 实体索引，不为空时拼接到编码别名后
     * @param bindTableFieldSet {@link #getBindTableFieldSet(String)}
     * @param entity           业务实体
     * @param isEntry          是否是分录字段
     * @return 是否是必录字段
     */
    private boolean buildFldTreeNode(IDataEntityProperty fldProperty, int row, MidTableConfigBo bo, Integer entityIndex,
                                     Set<String> bindTableFieldSet, String entity, boolean isEntry) {
        final List<DynamicObject> dynamicObjectList = bo.getDynamicObjectList();
        // A property that is not a DynamicProperty would fail this cast with ClassCastException.
        DynamicProperty prop = (DynamicProperty) fldProperty;
        if (ObjectUtils.isEmpty(prop)) {
            return false;
        }
        // 显示名称
        String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
        // 实体属性编码
        String entityNumber = prop.getName();
        // The primary key row is labelled with the localized id name; for an entry its number is
        // qualified, e.g. key "id" in entry "entryentity" becomes "entryentity.id", while the main
        // entity's key stays "id".
        if (prop == prop.getParent().getPrimaryKey()) {
            fldNodeName = RES_ID_NAME;
            if (prop.getParent() instanceof EntryType) {
                entityNumber = prop.getParent().getName() + "." + prop.getName();
            }
        } else if (prop.getName().equals("pid") && prop.getParent() instanceof TreeEntryType) {
            fldNodeName = RES_PARENT_ID_NAME;
            entityNumber = prop.getParent().getName() + "." + prop.getName();
        }
        // Only field, base data and multi base data properties can be mandatory here.
        boolean mustInput = prop instanceof FieldProp && ((FieldProp) prop).isMustInput()
                || prop instanceof BasedataProp && ((BasedataProp) prop).isMustInput()
                || prop instanceof MulBasedataProp && ((MulBasedataProp) prop).isMustInput();
        if (mustInput) {
            // The trailing star both shows the user the field is required and is how the check
            // below detects it.
            fldNodeName = fldNodeName + "*";
        }
        boolean isBaseData = fldProperty instanceof IBasedataField;
        // Base data fields default to matching by "number"; other fields have their reference
        // property cleared.
        if (isBaseData) {
            dynamicObjectList.get(row).set("referenceprop", "number");
            dynamicObjectList.get(row).set("isbasedata", Boolean.TRUE);
        } else {
            dynamicObjectList.get(row).set("referenceprop", null);
            dynamicObjectList.get(row).set("isbasedata", Boolean.FALSE);
        }
        // 设置基本字段信息
        dynamicObjectList.get(row).set("entityname", fldNodeName);
        // Any name ending in a star counts as mandatory, including one whose display name already
        // ended with it.
        boolean isMustInput = fldNodeName.endsWith("*");
        if (isMustInput) {
            // Mandatory fields are both flagged and pre-selected for integration.
            dynamicObjectList.get(row).set("ismustinput", Boolean.TRUE);
            // 自动勾选必录信息
            dynamicObjectList.get(row).set("isintegrationfield", Boolean.TRUE);
        }
        dynamicObjectList.get(row).set("entitynumber", entityNumber);
        // 统计实体属性编码出现的次数
        Map<String, Integer> numberMap = bo.getNumberMap();
        // Counts how often each number appears across all entities built into this bo.
        numberMap.merge(entityNumber, 1, Integer::sum);
        String numberAlias = entityNumber;
        // 存在实体索引时拼接到别名后
        if (entityIndex != null) {
            // e.g. number "name" with entity index 1 gives alias "name1"; a null index leaves
            // "name".
            numberAlias += entityIndex;
        }
        dynamicObjectList.get(row).set("numberalias", numberAlias);
        dynamicObjectList.get(row).set("isfield", Boolean.TRUE);
        // Rows are bound to the table only when the main entity's aliased properties include this
        // name.
        dynamicObjectList.get(row).set("isbindtable", bindTableFieldSet.contains(prop.getName()));
        dynamicObjectList.get(row).set("belongentity", entity);
        dynamicObjectList.get(row).set("isentry", isEntry);
        return isMustInput;
    }

    /**
     * 判断字段是否是有效字段
     *
     * @param itemKeyItemMap 字段树单元
     * @param prop           属性实体
     * @param bo             中间表配置所处的bo
     * @return 是否有效字段
     */
    private boolean isProperty(Map<String, EntityItem<?>> itemKeyItemMap, IDataEntityProperty prop,
                               MidTableConfigBo bo) {
        // Attachments, attachment counts and the "id" and "seq" properties, in any letter case,
        // are never listed; getSortProperties adds the primary key back itself.
        if (prop instanceof AttachmentProp
                || prop instanceof AttachmentCountProp
                || "id".equalsIgnoreCase(prop.getName())
                || "seq".equalsIgnoreCase(prop.getName())) {
            return false;
        }
        String controlKey = null;
        // Flex and item class properties need their controlling property key to match the control
        // found below.
        if (prop instanceof FlexProp) {
            controlKey = ((FlexProp) prop).getBasePropertyKey();
        } else if (prop instanceof ItemClassProp) {
            controlKey = ((ItemClassProp) prop).getTypePropName();
        }
        boolean existControlField = false;
        boolean existProp = false;
        // Properties without a designer item are dropped.
        EntityItem<?> entityItem = itemKeyItemMap.get(prop.getName());
        if (entityItem != null) {
            existProp = true;
            // 日期范围、时间范围控件
            if (entityItem instanceof DateRangeField || entityItem instanceof TimeRangeField) {
                // Records "parentName.propName" against the range control key so the two halves of
                // a range sort together with their control.
                bo.setDateRange(prop.getParent().getName() + "." + prop.getName(), entityItem.getKey());
            }
            if (controlKey != null && controlKey.equals(entityItem.getKey())) {
                existControlField = true;
            }
        }
        // e.g. a flex property whose control exists but whose key differs from its base property
        // key is rejected, while an ordinary property with a control is accepted.
        return existProp && (controlKey == null || existControlField);
    }

    /**
     * 对字段进行分组排序
     * 1.按表单控件顺序排列字段
     * 2.将必填字段排列在字段最前面
     * 3.上级内码与内码放在最前面
     *
     * @param properties 实体属性
     * @param apList     表单字段集合
     * @param entityType 实体
     * @param bo         中间表配置所处的bo
     */
    private void getSortProperties(List<IDataEntityProperty> properties, List<ControlAp<?>> apList,
                                   EntityType entityType, MidTableConfigBo bo) {
        // Without form controls nothing is reordered and the primary key and pid rows are not
        // inserted either.
        if (CollectionUtils.isEmpty(apList)) {
            return;
        }
        // index is the next front slot; each matched property is swapped into it, so matches end
        // up in control order.
        int index = 0;
        for (ControlAp<?> ap : apList) {
            for (int i = 0; i < properties.size(); i++) {
                IDataEntityProperty prop = properties.get(i);
                // 按控件顺序排列
                if (ap.getKey().equals(prop.getName())) {
                    // Only the first property matching a control moves for that control.
                    Collections.swap(properties, i, index++);
                    break;
                } else {
                    // The range map is keyed by the parent entity's name, as isProperty records it.
                    // 时间范围类组合成单独的控件，merge到一起排序
                    String propFullName = prop.getParent().getName() + "." + prop.getName();
                    // Range halves match the range control key rather than their own name; both
                    // halves can move here since there is no break.
                    if (ap.getKey().equals(bo.getDateRangeMap().get(propFullName))) {
                        Collections.swap(properties, i, index++);
                    }
                }
            }
        }
        // A stable split that keeps the control order within each group: mandatory field, base
        // data and multi base data properties first, then the rest.
        List<IDataEntityProperty> mustInputProps = new ArrayList<>();
        List<IDataEntityProperty> notMustInputProps = new ArrayList<>();
        for (IDataEntityProperty property : properties) {
            if (property instanceof FieldProp && ((FieldProp) property).isMustInput()
                    || property instanceof BasedataProp && ((BasedataProp) property).isMustInput()
                    || property instanceof MulBasedataProp && ((MulBasedataProp) property).isMustInput()) {
                mustInputProps.add(property);
            } else {
                notMustInputProps.add(property);
            }
        }
        mustInputProps.addAll(notMustInputProps);
        properties.clear();
        properties.addAll(mustInputProps);
        // The pid is inserted before the primary key is placed at 0, giving the order key, pid,
        // then the sorted fields; a null key is later removed by the null filter in
        // buildEntryFieldTreeRow.
        if (entityType != null) {
            if (entityType instanceof TreeEntryType) {
                properties.add(0, entityType.getProperty("pid"));
            }
            properties.add(0, entityType.getPrimaryKey());
        }
    }

    /**
     * 填充 实体名称、实体编码、是否已设置为属性列、是否是表头
     *
     * @param entityName   实体名称
     * @param entityNumber 实体编码
     * @param dyn          根据PageEntryType创建的实体切片
     */
    private void fillPartialFieldsInfo(LocaleString entityName, String entityNumber, DynamicObject dyn) {
        // Header and grouping rows are table heads and never fields, which the readers use to tell
        // them apart from field rows.
        dyn.set("entityname", entityName);
        dyn.set("entitynumber", entityNumber);
        dyn.set("isfield", Boolean.FALSE);
        dyn.set("istablehead", Boolean.TRUE);
    }

    /**
     * 获取中间表配置（树形结构）
     *
     * @param midTable 中间表标识
     * @return 中间表配置（树形结构）
     */
    @Override
    public MidTableConfig getMidTableConfigByMidTable(String midTable) {
        // No enabled filter is added here, unlike the lookup by business entity.
        QFilter midTableFilter = new QFilter("midentitynumber", "=", midTable);
        return getMidTableConfig(new QFilter[]{midTableFilter});
    }

    /**
     * 获取中间表配置（树形结构）<br/>
     * <p>
     * 过滤条件<br/>
     * 1. 实体<br/>
     * 2. 启用<br/>
     *
     * @param bizNumber 业务实体标识
     * @return 中间表配置（树形结构）
     */
    @Override
    public MidTableConfig getMidTableConfigByBizNumber(String bizNumber) {
        QFilter bizNumberFilter = new QFilter("entityobj.id", "=", bizNumber);
        // Only an enabled configuration is returned for the business entity.
        return getMidTableConfig(new QFilter[]{bizNumberFilter, QFilterConstants.Q_ENABLE});
    }

    /**
     * 根据业务实体标识返回其中间表配置列表
     *
     * @param bizNumber 业务编码
     * @param intField  是否集成字段
     * @return 中间表配置列表
     */
    @Override
    public Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String bizNumber, boolean intField) {
        // The enabled filter is added inside the overload, as for the mid-table lookup.
        QFilter bizNumberFilter = new QFilter("entityobj.id", "=", bizNumber);
        return getMidTableConfig(bizNumberFilter, intField);
    }

    /**
     * 根据中间表实体标识返回其中间表配置列表
     *
     * @param midTable 中间表实体标识
     * @param intField 是否集成字段
     * @return 中间表配置列表
     */
    @Override
    public Map<String, List<MidTableConfigField>> getEntityFieldByMidTable(String midTable, boolean intField) {
        // Both field lookups share the same grouping by entity path.
        QFilter midTableFilter = new QFilter("midentitynumber", "=", midTable);
        return getMidTableConfig(midTableFilter, intField);
    }

    /**
     * 获取中间表配置
     * 过滤条件<br/>
     * 1. 启用
     *
     * @param filter   过滤条件
     * @param intField 是否集成字段
     * @return 获取中间表配置
     */
    private Map<String, List<MidTableConfigField>> getMidTableConfig(QFilter filter, boolean intField) {
        // 查询中间表配置
        DynamicObject midTableConfigDyn = getMidTableDyn(new QFilter[]{filter, QFilterConstants.Q_ENABLE});
        // An empty map, not null, is returned when no enabled configuration matches.
        Map<String, List<MidTableConfigField>> resultMap = new HashMap<>(16);
        if (midTableConfigDyn == null) {
            return resultMap;
        }
        DynamicObjectCollection treeEntryCollection = midTableConfigDyn.getDynamicObjectCollection("treeentryentity");
        // 分录id与分录的映射
        Map<Long, DynamicObject> entryMap = Maps.newHashMapWithExpectedSize(treeEntryCollection.size());
        // Rows are indexed by id so parents can be found while walking up pid links.
        treeEntryCollection.forEach(entryDyn -> entryMap.put(entryDyn.getLong("id"), entryDyn));

        // 按pid缓存对应的实体编码
        Map<Long, String> pIdEntityNumberMap = new HashMap<>(16);
        for (DynamicObject entryDyn : treeEntryCollection) {
            boolean dbIntField = entryDyn.getBoolean("isintegrationfield");
            // Header and grouping rows are skipped; with intField true, fields not selected for
            // integration are skipped as well.
            if ((intField && !dbIntField) || !entryDyn.getBoolean("isfield")) {
                continue;
            }
            long pEntryId = entryDyn.getLong("pid");
            // The path is cached per parent id so sibling fields do not repeat the walk.
            String entityNumber = pIdEntityNumberMap.get(pEntryId);
            if (StringUtils.isEmpty(entityNumber)) {
                entityNumber = getEntityNumber(entryMap, pEntryId);
                pIdEntityNumberMap.put(pEntryId, entityNumber);
            }
            // Fields are grouped under their dotted entity path, keeping the stored row order
            // within each group.
            List<MidTableConfigField> midTableConfigFieldList = resultMap.get(entityNumber);
            if (CollectionUtils.isEmpty(midTableConfigFieldList)) {
                midTableConfigFieldList = new ArrayList<>(16);
            }
            midTableConfigFieldList.add(buildMidTableConfigFieldInfo(entryDyn));
            resultMap.put(entityNumber, midTableConfigFieldList);
        }
        return resultMap;
    }

    private String getEntityNumber(Map<Long, DynamicObject> entryMap, Long pEntryId) {
        String entityNumber = null;
        // Walks up until a pid of 0 or less, which the root header row has; every pid on the way
        // must resolve to a row in entryMap. e.g. a field under grouping "entryentity", whose pid
        // is header "hr_person", gives "hr_person.entryentity"; a main-entity field under
        // "billhead" gives "hr_person".
        while (pEntryId > 0) {
            // 父节点
            DynamicObject pEntryDyn = entryMap.get(pEntryId);
            pEntryId = pEntryDyn.getLong("pid");
            String pEntryDynNumber = pEntryDyn.getString("entitynumber");
            // 属于单据头的数据，可以忽略
            if ("billhead".equals(pEntryDynNumber)) {
                // Grouping rows for the main entity add nothing to the path.
                continue;
            }
            if (StringUtils.isEmpty(entityNumber)) {
                entityNumber = pEntryDynNumber;
            } else {
                // 上级编码与当前编码以.连接
                entityNumber = pEntryDynNumber + "." + entityNumber;
            }
        }
        return entityNumber;
    }

    /**
     * 获取中间表配置
     *
     * @param filters 过滤条件
     * @return 中间表配置
     */
    private MidTableConfig getMidTableConfig(QFilter[] filters) {
        // Every row is included, header and field rows alike, as a flat list in stored order.
        DynamicObject midTableConfigDyn = getMidTableDyn(filters);

        if (midTableConfigDyn != null) {
            MidTableConfig configInfo = new MidTableConfig();
            configInfo.setMidEntityNumber(midTableConfigDyn.getString("midentitynumber"));
            configInfo.setEntityNumber(midTableConfigDyn.getString("entityobj.id"));
            DynamicObjectCollection treeEntryCollection = midTableConfigDyn.getDynamicObjectCollection("treeentryentity");
            List<MidTableConfigField> fieldConfigList = new ArrayList<>(treeEntryCollection.size());
            for (DynamicObject treeEntry : treeEntryCollection) {
                fieldConfigList.add(buildMidTableConfigFieldInfo(treeEntry));
            }
            configInfo.setFieldConfigList(fieldConfigList);
            return configInfo;
        }
        // Null when no configuration matches.
        return null;
    }

    /**
     * 获取中间表配置DYN对象
     *
     * @param filters 查询过滤条件
     * @return 中间表配置DYN
     */
    private DynamicObject getMidTableDyn(QFilter[] filters) {
        // Loads only the header and tree entry properties the readers use, through the service's
        // cache.
        return midTableConfigEntityService.getSingleFromCache(
                "id,name,number,entityobj,midentitynumber,bizapp,"
                        + "treeentryentity.entitynumber,treeentryentity.numberalias,treeentryentity.entityname,"
                        + "treeentryentity.referenceprop,treeentryentity.isintegrationfield,treeentryentity.isfield,"
                        + "treeentryentity.ismustinput,treeentryentity.isvalidateexist,treeentryentity.isbasedata,"
                        + "treeentryentity.sourceentityref,treeentryentity.istablehead,treeentryentity.pid,"
                        + "treeentryentity.defaultvalue,treeentryentity.querydefaultvalue", filters);
    }

    /**
     * 获取中间表配置中的集成字段
     *
     * @param midTable 中间表标识
     * @return 字段列表
     */
    @Override
    public List<String> getMidTableIntFieldListByMidTable(String midTable) {
        // midTable must name an existing entity, and its fields are looked up by each row's alias.
        Map<String, IDataEntityProperty> allFieldMap = MetadataUtils.getMainEntityType(midTable).getAllFields();

        MidTableConfig tableConfig = getMidTableConfigByMidTable(midTable);
        List<String> fieldNameList = Lists.newArrayList();
        if (tableConfig != null) {
            List<MidTableConfigField> fieldConfigList = tableConfig.getFieldConfigList();
            if (CollectionUtils.isNotEmpty(fieldConfigList)) {
                fieldConfigList.forEach(fieldConfig -> {
                    // Only field rows selected for integration contribute column names.
                    if (fieldConfig.isIntField() && fieldConfig.isField()) {
                        IDataEntityProperty property = allFieldMap.get(fieldConfig.getNumberAlias());
                        // A large text field adds a companion column, e.g. "remark" gives "remark"
                        // and "remark_tag".
                        if (property instanceof LargeTextProp) {
                            String field = fieldConfig.getEntityNumber();
                            fieldNameList.add(field);
                            fieldNameList.add(field + "_tag");
                        } else {
                            fieldNameList.add(fieldConfig.getEntityNumber());
                        }
                    }
                });
            }
        }
        return fieldNameList;
    }

    /**
     * 获取中间表配置除指定id外的其他所有数据
     *
     * @param entityNumber     实体标识
     * @param selectProperties 查询列
     * @param ids              主键ID集合
     * @return 执行sql结果集
     */
    @Override
    public DynamicObject[] queryMidTableConfig(String entityNumber, String selectProperties, List<Long> ids) {
        // Only the template and configuration entities are handled; any other entity number
        // returns null.
        if ("hrdi_midtableconfigtpl".equals(entityNumber)) {
            return midTableConfigTplEntityService.query(selectProperties,
                    new QFilter[]{new QFilter("id", "not in", ids)});
        } else if ("hrdi_midtableconfig".equals(entityNumber)) {
            return midTableConfigEntityService.query(selectProperties,
                    new QFilter[]{new QFilter("id", "not in", ids)});
        }
        return null;
    }

    /**
     * 根据主键ID 获取中间表配置数据
     *
     * @param idSet 主键ID集合
     * @return 中间表配置数据
     */
    @Override
    public DynamicObject[] queryMidTableConfigById(String selectProperties, Set<Long> idSet) {
        // Returns configurations whose id is in the set, with only the requested properties
        // loaded.
        return midTableConfigEntityService.query(selectProperties,
                new QFilter[]{new QFilter("id", "in", idSet)});
    }

    /**
     * 根据主键ID 删中间表配置（物理删除）
     *
     * @param midTableConfigId 主键ID
     */
    @Override
    public void deleteMidTableConfigById(Long midTableConfigId) {
        // Removes the configuration record with this primary key.
        midTableConfigEntityService.delete(midTableConfigId);
    }

    /**
     * 根据编码 删中间表配置（物理删除）
     *
     * @param midTableConfigNumber 编码
     */
    @Override
    public void deleteMidTableConfigByNumber(String midTableConfigNumber) {
        // Every configuration with this number is deleted.
        QFilter numberFilter = new QFilter("number", "=", midTableConfigNumber);
        midTableConfigEntityService.deleteByFilter(new QFilter[]{numberFilter});
    }

    /**
     * 根据业务实体删除对应的数据集成配置
     *
     * @param entityList 业务实体列表
     */
    @Override
    public void deleteByEntity(List<String> entityList) {
        // Removes every configuration whose business entity is in the list.
        QFilter entityFilter = new QFilter("entityobj", "in", entityList);
        midTableConfigEntityService.deleteByFilter(new QFilter[]{entityFilter});
    }

    /**
     * 校验配置模板字段是否为必录
     *
     * @param entityId   实体编码
     * @param fieldAlias 属性路径
     * @return true 必录 false 非必录
     */
    @Override
    public boolean isConfigTplMustInput(String entityId, String fieldAlias) {
        // Only enabled preset templates are consulted.
        QFilter entityFilter = new QFilter("entityobj", "=", entityId);
        DynamicObject configTplDyn = midTableConfigTplEntityService.queryOne(
                "treeentryentity.numberalias,treeentryentity.ismustinput",
                new QFilter[]{entityFilter, QFilterConstants.Q_ENABLE, QFilterConstants.Q_PRESET});
        if (configTplDyn != null) {
            DynamicObjectCollection entryEntityCollection = configTplDyn.getDynamicObjectCollection("treeentryentity");
            for (DynamicObject entryEntity : entryEntityCollection) {
                // The first row with a matching alias decides; false is returned when no template
                // or no row matches.
                if (StringUtils.equals(fieldAlias, entryEntity.getString("numberalias"))) {
                    return entryEntity.getBoolean("ismustinput");
                }
            }
        }
        return false;
    }

    /**
     * 构建中间表配置字段信息
     *
     * @param treeEntry treeEntry
     * @return 中间表配置字段信息
     */
    private MidTableConfigField buildMidTableConfigFieldInfo(DynamicObject treeEntry) {
        MidTableConfigField configFieldInfo = new MidTableConfigField();
        configFieldInfo.setBaseData(treeEntry.getBoolean("isbasedata"));
        configFieldInfo.setEntityName(treeEntry.getString("entityname"));
        configFieldInfo.setEntityNumber(treeEntry.getString("entitynumber"));
        configFieldInfo.setIntField(treeEntry.getBoolean("isintegrationfield"));
        configFieldInfo.setMustInput(treeEntry.getBoolean("ismustinput"));
        configFieldInfo.setNumberAlias(treeEntry.getString("numberalias"));
        configFieldInfo.setRefProp(treeEntry.getString("referenceprop"));
        configFieldInfo.setTableHead(treeEntry.getBoolean("istablehead"));
        configFieldInfo.setValidateExist(treeEntry.getBoolean("isvalidateexist"));
        configFieldInfo.setField(treeEntry.getBoolean("isfield"));
        configFieldInfo.setDefaultValue(treeEntry.getString("defaultvalue"));
        configFieldInfo.setQueryDefaultValue(treeEntry.getBoolean("querydefaultvalue"));
        // Business entity, query entity, query field and relation are read from the referenced
        // record when one is set.
        DynamicObject refDyn = treeEntry.getDynamicObject("sourceentityref");
        if (refDyn != null) {
            configFieldInfo.setBizEntity(refDyn.getString("entityobj.number"));
            configFieldInfo.setQueryEntity(refDyn.getString("queryentity.number"));
            configFieldInfo.setQueryField(refDyn.getString("queryfield"));
            configFieldInfo.setRefField(refDyn.getString("rel"));
        }
        // The referenced record is also kept whole alongside the values read from it.
        configFieldInfo.setSourceEntityRef(treeEntry.getDynamicObject("sourceentityref"));
        return configFieldInfo;
    }

}
