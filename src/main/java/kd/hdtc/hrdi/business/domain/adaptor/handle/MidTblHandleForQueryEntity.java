/*
 * Turns a batch of mid-table rows into business objects shaped by a query entity, meaning its main
 * entity plus each joined entity. init runs first and caches every entity's properties by name. It
 * then keeps only the mid-table fields that match a property name or have a configured mapping.
 * structBizEntity and loadBasedata both read these two caches, so they depend on init having run.
 * structBizEntity builds one business object per group of mid-table rows, copies fields into a
 * main object and into one child object per joined entity, assigns ids, and records which
 * mid-table row fed each id.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @desc: 查询实体的转换方式。
 */
public class MidTblHandleForQueryEntity extends AbstractMidHandle {
    private QueryEntityType queryEntityType;
    /**
     * Maps entity name to a map of property name to property. handleEntityField fills it for the
     * main entity and every joined entity, each from that entity's own metadata lookup.
     */
    private Map<String, Map<String, IDataEntityProperty>> queryEntityFieldMap;

    public MidTblHandleForQueryEntity(String entityCode, String businessKey, QueryEntityType queryEntityType, String midTableNumber) {
        super(entityCode, businessKey, queryEntityType, midTableNumber);
        this.queryEntityType = queryEntityType;
    }

    @Override
    protected void init() {
        // The order matters: handleMidTblField reads queryEntityFieldMap, which handleEntityField
        // builds.
        handleEntityField();
        handleMidTblField();
    }

    /**
     * 获取中间表和业务实体的交集，什么字段用不到，在这里可以筛选出来
     */
    private void handleMidTblField() {
        LOG.info("MidTblOpHandleForQueryEntity handleMidTblField start.");
        // A mid-table field other than id is kept when any cached entity has a property with the
        // same name, or when it has an entry in midTblAndEntityMappingMap. A property named
        // multilanguagetext never counts as a match. Because the result is a set, a field matched
        // by several entities is stored once.
        midTblProps.stream().map(IMetadata::getName).filter(pro -> !HRStringUtils.equals(pro, "id"))
                .forEach(midTblField -> queryEntityFieldMap.entrySet().forEach(entity -> {
                    Map<String, IDataEntityProperty> entityFieldMap = entity.getValue();
                    for (String key : entityFieldMap.keySet()) {
                        if (HRStringUtils.equals(midTblField, key) && !"multilanguagetext".equals(key)) {
                            midTableFieldSet.add(midTblField);
                            // This return leaves only the check for the current entity; the loop
                            // goes on to the next entity and then the next field.
                            return;
                        }
                    }
                    if (midTblAndEntityMappingMap.containsKey(midTblField)) {
                        midTableFieldSet.add(midTblField);
                    }
                }));
    }

    /**
     * 获取查询实体中维护的字段，同时缓存起来
     */
    private void handleEntityField(){
        LOG.info("MidTblOpHandleForQueryEntity handleEntityFiled start.");
        queryEntityFieldMap = new HashMap<>(16);
        List<String> entityNameList = new ArrayList<>();
        // The main entity goes first, so its fields are cached even when the query entity has no
        // joins.
        entityNameList.add(queryEntityType.getEntityName());
        //主实体添加到方法内部，方便循环
        List<JoinEntity> joinEntitys = queryEntityType.getJoinEntitys();
        if (!CollectionUtils.isEmpty(joinEntitys)) {
            joinEntitys.forEach(entity -> {
                entityNameList.add(entity.getEntityName());
            });
        }
        //所有实体的元数据，添加到全局缓存
        entityNameList.forEach(entityName -> {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            // Collectors.toMap throws IllegalStateException if two properties of one entity share
            // a name.
            Map<String, IDataEntityProperty> billHeadFieldMap = dataEntityType.getProperties().stream()
                    .collect(Collectors.toMap(IMetadata::getName, pro -> pro));
            queryEntityFieldMap.put(entityName,billHeadFieldMap);
        });
    }


    @Override
    protected void structBizEntity() {
        LOG.info("MidTblOpHandleForQueryEntity structBizEntity start.");
        //用于构造执行业务实体数据
        Map<String, List<DynamicObject>> midTblDataMap = Maps.newHashMap();
        //对中间表数据进行分发
        Stream.of(currHandleBatchData).forEach(dy -> distributeMainEntity(dy, midTblDataMap));
        //业务实体主键生成，提前查询出所有的主键，待使用
        long[] ids = ORM.create().genLongIds(entityCode,midTblDataMap.size());
        int index = 0;
        for (Map.Entry<String, List<DynamicObject>> it : midTblDataMap.entrySet()) {
            //取分组内的第一条中间表数据
            DynamicObject midDyc = it.getValue().get(0);
            //根据查询实体的结构，构建保存的业务实体
            DynamicObject bizDyc = new DynamicObject(this.queryEntityType, true);
            String mainEntityName = queryEntityType.getEntityName();
            Map<String, IDataEntityProperty> mainEntityMap = queryEntityFieldMap.get(mainEntityName);
            //主实体的字段复制挂载
            midTableObject2EntityObject(midDyc,mainEntityName,bizDyc,mainEntityMap);
            //子实体的字段复制，挂载到主实体下面
            queryEntityFieldMap.entrySet().forEach(entity->{
                String entityName = entity.getKey();
                if(!mainEntityName.equals(entityName)){
                    // Each joined entity gets its own object built from its own metadata. It is
                    // stored on the main object under the joined entity's name.
                    DynamicObject joinBizDyc = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
                    Map<String, IDataEntityProperty> entityFieldMap = entity.getValue();
                    midTableObject2EntityObject(midDyc,entityName,joinBizDyc,entityFieldMap);
                    bizDyc.set(entityName,joinBizDyc);
                }
            });
            //主键的关联及赋值
            HashSet<Long> midTblIdSet = new HashSet<>();
            midTblIdSet.add(midDyc.getLong("id"));
            // getId receives the group's rows and the pre-generated id and decides the final id.
            // index advances exactly once per group.
            long id = getId(it.getValue(), ids[index++]);
            bizDyc.set("id", id);
            // The business id maps to a set holding only the first row's id.
            pkRelMap.put(id, midTblIdSet);
            entityDycList.add(bizDyc);
        }
    }

    /**
     * 从中间表往业务实体复制数据。
     * @param midDyc  中间表的数据。
     * @param entityName  实体
     * @param joinBizDyc  需要填充的新实体数据。
     * @param entityFieldMap  实体的字段名与字段属性的映射
     */
    private void midTableObject2EntityObject(DynamicObject midDyc,String entityName, DynamicObject joinBizDyc,Map<String, IDataEntityProperty> entityFieldMap){
        Set<String> entityFieldNameSet = entityFieldMap.keySet();
        midTableFieldSet.forEach(midTblField -> {
            // When the mid-table field name equals one of this entity's property names, the value
            // is copied directly. Otherwise the configured mapping path is used.
            if (entityFieldNameSet.contains(midTblField)) {
                //两边的字段相同的拷贝
                valueConvert(midDyc, joinBizDyc, entityFieldMap.get(midTblField));
            } else {
                //获取到不同的字段，同时根据配置，找到实体的字段名称。
                String entityFieldPath = midTblAndEntityMappingMap.get(midTblField);
                // Skips fields without a mapping path, and paths whose first segment is not this
                // entity's name.
                if (HRStringUtils.isEmpty(entityFieldPath) || !entityFieldPath.startsWith(entityName + ".")) {
                    return;
                }
                // The path is split on dots with blanks dropped, and segment 1 is taken as the
                // field name. For example, path "entA.fieldB" yields field "fieldB" for entity
                // entA.
                List<String> entryFieldNameList = Splitter.on(".").trimResults().omitEmptyStrings().splitToList(entityFieldPath);
                valueConvert(midDyc, joinBizDyc, entityFieldMap.get(entryFieldNameList.get(1)));
            }
        });
    }

    @Override
    protected void loadBasedata() {
        LOG.info("MidTblOpHandleForQueryEntity loadBasedata start.");
        //中间表字段和实体字段的映射对象
        Map<String, Map<String, String>> entityAndFieldMap = getEntityAndFieldMap();
        //获取实体上的字段，进行一次循环，将基础资料和多基础资料组织起来，待批量获取。
        queryEntityFieldMap.forEach((entityName,entityFieldMap)->{
            //循环一次实体
            Map<String, String> fieldMap = entityAndFieldMap.get(entityName);
            entityFieldMap.forEach((fieldName,fieldProp)->{
                //循环一次字段，查找基础资料和多基础资料
                if (!(fieldProp instanceof BasedataProp) && !(fieldProp instanceof MulBasedataProp)) {
                    return;
                }
                if(fieldMap != null && fieldMap.containsKey(fieldName)){
                    handleBaseDataOrMulBaseData(entityFieldMap, fieldMap.get(fieldName), fieldProp);
                }
            });
        });
    }

    /**
     * 获取以实体名为key，实体字段与中间表字段映射为val的映射对象
     * @return 实体名与字段映射的对象
     */
    private Map<String, Map<String, String>> getEntityAndFieldMap() {
        Map<String, Map<String, String>> entityAndFieldMap = new HashMap<>(16);
        midTblAndEntityMappingMap.forEach((alias, path)->{
            //循环一次，压缩数据的同时获取基础资料多基础资料映射
            if(StringUtils.isEmpty(path)){
                return;
            }
            // Inverts the mapping. For example, alias "m1" with path "entA.fieldB" ends up as entA
            // → {fieldB → m1}. Paths with fewer than two segments are skipped, and segments after
            // the second are ignored. If two aliases point at the same entity and field, the one
            // met later in iteration wins.
            String[] split = path.split("\\.");
            if(split.length < 2) {
                return;
            }
            Map<String, String> fieldMap = entityAndFieldMap.getOrDefault(split[0], new HashMap<>(16));
            fieldMap.put(split[1], alias);
            entityAndFieldMap.put(split[0], fieldMap);
        });
        return entityAndFieldMap;
    }

    @Override
    protected String getBelongEntityCode(IDataEntityProperty prop) {
        // Returns the name of the type that declares the property, so a field of a joined entity
        // resolves to that joined entity rather than the query entity.
        return prop.getParent().getName();
    }
}
