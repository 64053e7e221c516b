/*
 * Turns one query API configuration record into the entity and field descriptions used to build
 * queries: a QueryEntityModel for the main entity and for each entity named in its relation rows,
 * and for each entity a set of QueryFieldModel entries plus TreeNode trees.
 * getQueryEntityModelList is the entry point. It stores the entity list and then runs
 * initQueryField, which walks each entity's head type and entry types and fills the shared field
 * lists and the two tree maps keyed by entity number. Basedata fields are expanded into their own
 * fields, with at most one further level for single basedata found inside them. The getters expose
 * this state, which stays empty until that call has run.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

/**
 * Each instance is tied to one configuration record. The field lists and tree maps are only ever
 * appended to, so a second call to getQueryEntityModelList adds every field again on top of the
 * first call's results.
 */
public class QueryApiEntityInfoParseBo {
    private static final Log LOG = LogFactory.getLog(QueryApiEntityInfoParseBo.class);

    /**
     * Kept so getQueryEntityType can read "queryconfigtype".
     */
    private DynamicObject queryApiConfig;
    /**
     * May be null; then getQueryEntityType returns null and getQueryEntityModelList returns an
     * empty list.
     */
    private DynamicObject mainEntity;
    /**
     * Relation rows, each of which may name a left and a right entity.
     */
    private DynamicObjectCollection relEntryEntity;

    /**
     * Replaced, not appended, by getQueryEntityModelList, and then iterated by initQueryField.
     */
    private List<QueryEntityModel> queryEntityModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * Every field model of every entity: head ids, head fields, basedata fields with their
     * children, entry markers and entry fields.
     */
    private List<QueryFieldModel> queryFieldModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * Head-only subset of queryFieldModelList, including each head type's id model.
     */
    private List<QueryFieldModel> headQueryFieldModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * Entry-only subset: each entry's EntryProp model followed by that entry's fields.
     */
    private List<QueryFieldModel> entryQueryFieldModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * Per entity number, the full tree: the id node, head field nodes and one node for each entry.
     */
    private Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = Maps
            .newHashMapWithExpectedSize(16);
    /**
     * Per entity number, only the head field nodes, without the id node and without entry nodes.
     */
    private Map<String, List<TreeNode>> entityAndHeadFieldTreeNodeListMap = Maps
            .newHashMapWithExpectedSize(16);

    /**
     * queryApiConfig must be non-null. Main entity and relation rows are read once here, so later
     * changes to the record are not seen.
     */
    public QueryApiEntityInfoParseBo(DynamicObject queryApiConfig) {
        this.queryApiConfig = queryApiConfig;
        this.mainEntity = queryApiConfig.getDynamicObject("mainentityobj");
        this.relEntryEntity = queryApiConfig.getDynamicObjectCollection("relentryentity");
    }

    /**
     * Only config type "2" yields a type: the main entity's metadata is looked up by its number
     * and cast. Any other type, or a missing main entity, yields null.
     */
    public QueryEntityType getQueryEntityType() {
        if (mainEntity == null) {
            return null;
        }
        String entityType = queryApiConfig.getString("queryconfigtype");
        if (StringUtils.equals("2", entityType)) {
            MainEntityType queryEntityType = MetadataUtils
                    .getMainEntityType(mainEntity.getString("number"));
            return (QueryEntityType) queryEntityType;
        }
        return null;
    }

    /**
     * The main entity comes first, then each relation row's left and then right entity,
     * de-duplicated by number in first-seen order. Example: main A with rows (A,B) and (B,C) gives
     * [A, B, C].
     */
    public List<QueryEntityModel> getQueryEntityModelList(QueryEntityType queryEntityType) {
        List<QueryEntityModel> queryEntityModelList = Lists.newArrayListWithCapacity(16);
        if (mainEntity == null) {
            return queryEntityModelList;
        }
        // Only the main model receives queryEntityType, which can replace its number and name.
        QueryEntityModel mainEntityModel = buildQueryEntityModel(mainEntity, true, queryEntityType);

        queryEntityModelList.add(mainEntityModel);

        // relEntryEntity is sized here before the emptiness check below, so it must be non-null.
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(relEntryEntity.size());

        // Seeding the set with the main number keeps a relation row that names the main entity
        // from adding it a second time as a non-main entity.
        entityNumberSet.add(mainEntityModel.getEntityNumber());
        if (CollectionUtils.isNotEmpty(relEntryEntity)) {
            for (DynamicObject dynObj : relEntryEntity) {
                DynamicObject leftEntity = dynObj.getDynamicObject("leftentityobj");
                if (leftEntity != null && !entityNumberSet.contains(leftEntity.getString("number"))) {
                    // Related entities are never main, so their query field numbers always carry
                    // the entity-number prefix.
                    queryEntityModelList.add(buildQueryEntityModel(leftEntity, false, null));
                    entityNumberSet.add(leftEntity.getString("number"));
                }

                DynamicObject rightEntity = dynObj.getDynamicObject("rightentityobj");
                if (rightEntity != null && !entityNumberSet.contains(rightEntity.getString("number"))) {
                    queryEntityModelList.add(buildQueryEntityModel(rightEntity, false, null));
                    entityNumberSet.add(rightEntity.getString("number"));
                }
            }
        }
        // The list must be stored before initQueryField, because that method iterates this field
        // rather than a parameter.
        this.queryEntityModelList = queryEntityModelList;
        initQueryField();
        return queryEntityModelList;
    }

    /**
     * 初始化查询字段
     */
    private void initQueryField() {
        // Builds the fields of every entity in queryEntityModelList and registers both trees under
        // the entity number.
        for (QueryEntityModel queryEntityModel : queryEntityModelList) {
            // These allowed field numbers filter only plain fields. Basedata fields are expanded
            // whether listed or not.
            List<String> fieldNumberList = MetadataUtils
                    .getFieldNumberList(queryEntityModel.getEntityNumber());

            MainEntityType mainEntityType = MetadataUtils
                    .getMainEntityType(queryEntityModel.getEntityNumber());
            // Query entity types are skipped, so they get no fields and no map entries.
            if (mainEntityType instanceof QueryEntityType) {
                continue;
            }
            // Holds the head type and every entry type. Each one is handled separately below and
            // contributes to the same two tree lists.
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            if (CollectionUtils.isEmpty(allEntities)) {
                continue;
            }
            List<TreeNode> fieldTreeNodeList = Lists.newArrayListWithExpectedSize(16);
            List<TreeNode> headFieldTreeNodeList = Lists.newArrayListWithExpectedSize(16);
            allEntities.forEach((entryKey, entityType) -> {
                String fullFieldNumberPrefix = queryEntityModel.getEntityNumber() + ".";
                String fullFieldNamePrefix = queryEntityModel.getEntityName() + ".";
                // The main entity's fields are queried by bare name and all others are qualified.
                // Example: main "ent" with field "f" gives full "ent.f" and query "f"; related
                // entity "rel" gives "rel.f" for both.
                String queryFieldNumberPrefix = queryEntityModel.getMainEntity() ? ""
                        : queryEntityModel.getEntityNumber() + ".";
                // Entry fields are collected into a private list first, so they are only published
                // when the entry produced a node, that is, when its alias is non-empty.
                if (entityType instanceof EntryType) {
                    List<QueryFieldModel> queryFieldModelList = Lists.newArrayListWithExpectedSize(16);
                    TreeNode entryFieldTreeNode = getEntryFieldTreeNode(queryFieldModelList, queryEntityModel,
                            (EntryType) entityType, fieldNumberList);
                    if (entryFieldTreeNode != null) {
                        fieldTreeNodeList.add(entryFieldTreeNode);
                        entryQueryFieldModelList.addAll(queryFieldModelList);
                        this.queryFieldModelList.addAll(queryFieldModelList);
                    }
                } else {
                    List<QueryFieldModel> normalQueryFieldModelList = Lists.newArrayListWithExpectedSize(16);
                    // The id model is built first so it leads both the tree and the model lists
                    // for this head type.
                    QueryFieldModel idQueryFieldModel = getIdQueryFieldModel(entityType, queryEntityModel, fullFieldNumberPrefix,
                            queryFieldNumberPrefix, fullFieldNamePrefix);
                    normalQueryFieldModelList.add(idQueryFieldModel);
                    // The id node goes only into the full tree, not the head tree, although its
                    // model does go into the head model list.
                    TreeNode idTreeNode = buildFieldTreeNode(queryEntityModel.getEntityNumber(), idQueryFieldModel);
                    fieldTreeNodeList.add(idTreeNode);
                    List<TreeNode> treeNodeList = buildQueryFieldInfoList(queryEntityModel.getEntityNumber(),
                            normalQueryFieldModelList,
                            queryEntityModel,
                            fieldNumberList,
                            entityType,
                            fullFieldNumberPrefix,
                            queryFieldNumberPrefix,
                            fullFieldNamePrefix);
                    fieldTreeNodeList.addAll(treeNodeList);
                    headFieldTreeNodeList.addAll(treeNodeList);
                    this.queryFieldModelList.addAll(normalQueryFieldModelList);
                    headQueryFieldModelList.addAll(normalQueryFieldModelList);
                }
            });
            // Both maps are keyed by entity number, which is unique because the entity list was
            // de-duplicated.
            entityNumberAndFieldTreeNodeListMap.put(queryEntityModel.getEntityNumber(), fieldTreeNodeList);
            entityAndHeadFieldTreeNodeListMap.put(queryEntityModel.getEntityNumber(), headFieldTreeNodeList);
        }
    }

    /**
     * The node id is the full field number, so child nodes can name this node as their parent.
     * Nodes start collapsed.
     */
    private TreeNode buildFieldTreeNode(String parentId, QueryFieldModel queryFieldModel) {
        TreeNode treeNode = new TreeNode(
                parentId,
                queryFieldModel.getFullFieldNumber(),
                queryFieldModel.getFieldName()
        );
        treeNode.setIsOpened(false);
        return treeNode;
    }


    /**
     * 构造查询字段信息
     *
     * @param queryFieldModelList     存储所有查询字段
     * @param queryEntityModel        查询实体
     * @param fieldNumberList         允许构造的字段集合
     * @param entityType              实体类型
     * @param fullFieldNumberPrefix   完整字段编码前缀
     * @param queryFieldNumberPrefix  查询字段编码前缀
     * @param fullFieldNamePrefix     完整字段名称前缀
     */
    private List<TreeNode> buildQueryFieldInfoList(String parentId,
            List<QueryFieldModel> queryFieldModelList,
            QueryEntityModel queryEntityModel,
            List<String> fieldNumberList,
            EntityType entityType,
            String fullFieldNumberPrefix,
            String queryFieldNumberPrefix,
            String fullFieldNamePrefix) {
        // Returns one node per accepted property, in the order of the type's field map, and
        // appends the matching models to the caller's queryFieldModelList.
        Map<String, IDataEntityProperty> fields = entityType.getFields();

        List<TreeNode> fieldTreeNodeList = Lists.newArrayListWithExpectedSize(fields.size());
        for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
            // Properties with an empty alias are skipped entirely, including basedata.
            if (StringUtils.isEmpty(entry.getValue().getAlias())) {
                continue;
            }
            // Basedata and multi-basedata are expanded with buildBasedata true, so any single
            // basedata inside them gets one more level.
            if (entry.getValue() instanceof BasedataProp
                    || entry.getValue() instanceof MulBasedataProp) {
                TreeNode baseDataFieldTreeNode = getBaseDataFieldTreeNode(queryFieldModelList,
                        queryEntityModel,
                        parentId,
                        fullFieldNumberPrefix,
                        queryFieldNumberPrefix,
                        fullFieldNamePrefix,
                        entry.getValue(),
                        true);
                fieldTreeNodeList.add(baseDataFieldTreeNode);
            } else {
                // Every other property must appear in the allowed field numbers for this entity.
                if (!fieldNumberList.contains(entry.getKey()) || StringUtils.isEmpty(entry.getValue().getAlias())) {
                    continue;
                }
                // Null means the property class is not one getQueryFieldModel supports, or the
                // property has no display name. Such properties are logged and dropped.
                QueryFieldModel queryFieldModel = getQueryFieldModel(entry.getValue());
                if (queryFieldModel != null) {
                    queryFieldModel.setEntityNumber(queryEntityModel.getEntityNumber());
                    queryFieldModel.setEntityName(queryEntityModel.getEntityName());
                    queryFieldModel.setFullFieldNumber(fullFieldNumberPrefix + entry.getKey());
                    queryFieldModel.setFullFieldName(fullFieldNamePrefix + entry.getValue().getDisplayName().getLocaleValue());
                    // Example: inside entry "en" of main entity "ent", field "f" gets full number
                    // "ent.en.f" and query number "en.f".
                    queryFieldModel.setQueryFieldNumber(queryFieldNumberPrefix + entry.getKey());

                    TreeNode treeNode = buildFieldTreeNode(parentId, queryFieldModel);
                    fieldTreeNodeList.add(treeNode);
                    queryFieldModelList.add(queryFieldModel);
                } else {
                    LOG.info("entityNumber:{},fieldNumber:{} is not DisplayName", queryEntityModel.getEntityNumber(),
                            entry.getValue().getName());
                }
            }
        }
        return fieldTreeNodeList;
    }

    /**
     * 构造基础字段
     *
     * @param queryFieldModelList    存储所有查询字段
     * @param queryEntityModel       查询实体
     * @param fullFieldNumberPrefix  完整字段前缀
     * @param queryFieldNumberPrefix 查询字段前缀
     * @param fullFieldNamePrefix    完整字段名称
     * @param baseDataProperty       基础数据字段
     * @param buildBasedata          是否构造基础字段也为基础字段的下级内容
     */
    private TreeNode getBaseDataFieldTreeNode(List<QueryFieldModel> queryFieldModelList,
                                                    QueryEntityModel queryEntityModel,
                                                    String parentId,
                                                    String fullFieldNumberPrefix,
                                                    String queryFieldNumberPrefix,
                                                    String fullFieldNamePrefix,
                                                    IDataEntityProperty baseDataProperty,
                                                    boolean buildBasedata) {
        // The node id extends the prefix by the property name, so its children's parent id
        // matches. The basedata's own model is added before its children, so the list order is
        // field, then id, then the other fields.
        TreeNode treeNode = new TreeNode(
                parentId,
                fullFieldNumberPrefix + baseDataProperty.getName(),
                baseDataProperty.getDisplayName().getLocaleValue());
        treeNode.setIsOpened(false);
        QueryFieldModel queryField = buildBaseDataQueryFieldModel(queryEntityModel,
                fullFieldNumberPrefix,
                queryFieldNumberPrefix,
                fullFieldNamePrefix,
                baseDataProperty);

        queryFieldModelList.add(queryField);

        // 获取基础资料实体所有字段
        Map<String, IDataEntityProperty> fields = ((MainEntityType) getBaseComplexType(baseDataProperty)).getFields();
        // Example: with full prefix "ent." and query prefix "", basedata "bd" gives children full
        // "ent.bd.x" and query "bd.x".
        String currentFullFieldNumberPrefix = fullFieldNumberPrefix + baseDataProperty.getName() + ".";
        String currentQueryFieldNumberPrefix = queryFieldNumberPrefix + baseDataProperty.getName() + ".";
        String currentQueryFullFieldNamePrefix = fullFieldNamePrefix + baseDataProperty.getDisplayName().getLocaleValue() + ".";


        // For a multi-select basedata, every child below, including id, is recorded as TextProp
        // with a String value.
        boolean mulBaseData = isMulBaseData(baseDataProperty);
        List<TreeNode> childNodes = Lists.newArrayListWithExpectedSize(fields.size());
        QueryFieldModel idQueryFieldModel = getIdQueryFieldModel(getBaseComplexType(baseDataProperty),
                queryEntityModel,
                currentFullFieldNumberPrefix,
                currentQueryFieldNumberPrefix,
                currentQueryFullFieldNamePrefix);
        // These three settings link the id child back to its basedata: base entity name, the
        // owning field's type and belongQueryField "id".
        idQueryFieldModel.setBaseEntityName(queryField.getBaseEntityName());
        idQueryFieldModel.setBelongComplexFieldType(queryField.getFieldType());
        idQueryFieldModel.setBelongQueryField("id");
        setQueryFieldModelType(mulBaseData, idQueryFieldModel);
        queryFieldModelList.add(idQueryFieldModel);
        TreeNode idTreeNode = buildFieldTreeNode(treeNode.getId(), idQueryFieldModel);
        childNodes.add(idTreeNode);
        fields.forEach((fieldNumber, fieldProperty) -> {
            // Only single BasedataProp children are expanded, and only when buildBasedata is true.
            // The recursive call passes false, which limits nesting to two basedata levels.
            // MulBasedataProp children and deeper basedata fall through to getQueryFieldModel.
            if (fieldProperty instanceof BasedataProp && buildBasedata) {
                // The same queryFieldModelList is passed on, so nested models land in the caller's
                // list after this basedata's id.
                TreeNode baseDataFieldTreeNode = getBaseDataFieldTreeNode(queryFieldModelList,
                        queryEntityModel,
                        treeNode.getId(),
                        currentFullFieldNumberPrefix,
                        currentQueryFieldNumberPrefix,
                        currentQueryFullFieldNamePrefix,
                        fieldProperty,
                        false);
                childNodes.add(baseDataFieldTreeNode);
            } else {
                QueryFieldModel queryFieldModel = getQueryFieldModel(fieldProperty);
                if (queryFieldModel != null) {
                    // Applied after getQueryFieldModel, so for a multi-select basedata the type it
                    // chose is overwritten with TextProp and String.
                    setQueryFieldModelType(mulBaseData, queryFieldModel);
                    queryFieldModel.setEntityNumber(queryEntityModel.getEntityNumber());
                    queryFieldModel.setEntityName(queryEntityModel.getEntityName());
                    queryFieldModel.setFullFieldNumber(currentFullFieldNumberPrefix + fieldProperty.getName());
                    queryFieldModel.setFullFieldName(
                            currentQueryFullFieldNamePrefix + fieldProperty.getDisplayName().getLocaleValue());
                    queryFieldModel.setQueryFieldNumber(currentQueryFieldNumberPrefix + fieldProperty.getName());
                    queryFieldModel.setBaseEntityName(queryField.getBaseEntityName());
                    queryFieldModel.setBelongComplexFieldType(queryField.getFieldType());
                    // Unlike the id child, which gets "id", a regular child records its own
                    // property name here.
                    queryFieldModel.setBelongQueryField(fieldProperty.getName());
                    TreeNode fieldTreeNode = buildFieldTreeNode(treeNode.getId(), queryFieldModel);
                    childNodes.add(fieldTreeNode);
                    queryFieldModelList.add(queryFieldModel);
                } else {
                    LOG.info(
                            "entityNumber:{},baseDataFieldNumber:{},fieldNumber:{} is not DisplayName or not table field ",
                            queryEntityModel.getEntityNumber(),
                            baseDataProperty.getName(),
                            fieldProperty.getName());
                }
            }
        });
        // Children are attached only after the loop, with the id node first.
        treeNode.setChildren(childNodes);
        return treeNode;
    }

    /**
     * Only BasedataProp and MulBasedataProp are expected. Any other property reaches the else
     * branch and fails the cast.
     */
    private IDataEntityType getBaseComplexType(IDataEntityProperty baseDataProperty) {
        if (baseDataProperty instanceof BasedataProp) {
            return ((BasedataProp) baseDataProperty).getComplexType();
        } else {
            return ((MulBasedataProp) baseDataProperty).getComplexType();
        }
    }

    /**
     * 多选基础资料字段设置为文本型
     */
    private void setQueryFieldModelType(boolean isMulBaseData, QueryFieldModel queryFieldModel) {
        // When the basedata is single-select, the model keeps the types it already has.
        if (isMulBaseData) {
            queryFieldModel.setFieldType(TextProp.class.getSimpleName());
            queryFieldModel.setValueType(String.class.getSimpleName());
        }
    }

    /**
     * 判断字段是否是多选基础资料
     */
    private boolean isMulBaseData(IDataEntityProperty baseDataProperty) {
        return baseDataProperty instanceof MulBasedataProp;
    }

    private QueryFieldModel buildBaseDataQueryFieldModel(QueryEntityModel queryEntityModel,
                                                         String fullFieldNumberPrefix,
                                                         String queryFieldNumberPrefix,
                                                         String fullFieldNamePrefix,
                                                         IDataEntityProperty baseDataProperty) {
        QueryFieldModel queryField = new QueryFieldModel();
        // The value type follows the primary key's Java type. Only the primitive long, whose
        // simple name is "long", gives "Long"; any other key type, including boxed Long (simple
        // name "Long"), gives "String".
        String simpleName = getBaseComplexType(baseDataProperty).getPrimaryKey()
                .getPropertyType()
                .getSimpleName();
        String valueType = String.class.getSimpleName();
        if ("long".equals(simpleName)) {
            valueType = Long.class.getSimpleName();
        }
        queryField.setValueType(valueType);
        queryField.setFieldName(baseDataProperty.getDisplayName().getLocaleValue());
        queryField.setFieldNumber(baseDataProperty.getName());
        queryField.setComplexType(true);
        // Field type and base entity id come from whichever of the two basedata classes the
        // property is.
        if (baseDataProperty instanceof BasedataProp) {
            queryField.setFieldType(BasedataProp.class.getSimpleName());
            queryField.setBaseEntityName(((BasedataProp) baseDataProperty).getBaseEntityId());
        } else {
            queryField.setFieldType(MulBasedataProp.class.getSimpleName());
            queryField.setBaseEntityName(((MulBasedataProp) baseDataProperty).getBaseEntityId());
        }
        queryField.setEntityNumber(queryEntityModel.getEntityNumber());
        queryField.setEntityName(queryEntityModel.getEntityName());
        queryField.setFullFieldNumber(fullFieldNumberPrefix + baseDataProperty.getName());
        queryField.setFullFieldName(
                fullFieldNamePrefix + baseDataProperty.getDisplayName().getLocaleValue());
        queryField.setQueryFieldNumber(queryFieldNumberPrefix + baseDataProperty.getName());
        return queryField;

    }



    /**
     * 获取数据类型
     */
    private QueryFieldModel getQueryFieldModel(IDataEntityProperty property) {
        // Returns null when the alias is empty, when the display name is missing, or when the
        // class matches none of the branches below.
        if (StringUtils.isEmpty(property.getAlias())) {
            return null;
        }
        if (property.getDisplayName() == null) {
            LOG.info("fieldNumber:{} is not DisplayName", property.getName());
            return null;
        }
        QueryFieldModel queryField = new QueryFieldModel();

        String valueType = "";
        String fieldType = "";
        // A LongProp match stands alone. If the property also matches a class in the chain below,
        // that branch overwrites both values.
        if (property instanceof LongProp) {
            valueType = Long.class.getSimpleName();
            fieldType = LongProp.class.getSimpleName();
        }
        // In this chain the first matching branch wins, so a property that is an instance of
        // several listed classes gets the earliest one's types.
        if (property instanceof IntegerProp) {
            valueType = Integer.class.getSimpleName();
            fieldType = IntegerProp.class.getSimpleName();
        } else if (property instanceof DecimalProp) {
            valueType = "Decimal";
            fieldType = DecimalProp.class.getSimpleName();
        } else if (property instanceof DateProp) {
            valueType = Date.class.getSimpleName();
            fieldType = DateProp.class.getSimpleName();
        } else if (property instanceof BooleanProp) {
            valueType = Boolean.class.getSimpleName();
            fieldType = BooleanProp.class.getSimpleName();
        } else if (property instanceof ComboProp) {
            valueType = String.class.getSimpleName();
            fieldType = ComboProp.class.getSimpleName();
            // Combo options are copied into JSON objects with "name" and "value" keys, in the
            // combo's item order.
            List<JSONObject> comboItemList = Lists.newArrayListWithExpectedSize(((ComboProp) property).getComboItems().size());
            ((ComboProp) property).getComboItems().forEach(item -> {
                JSONObject comboItem = new JSONObject();
                comboItem.put("name", item.getName());
                comboItem.put("value", item.getValue());
                comboItemList.add(comboItem);
            });
            queryField.setComboItemList(comboItemList);
        } else if (property instanceof TextProp) {
            valueType = String.class.getSimpleName();
            fieldType = TextProp.class.getSimpleName();
        } else if (property instanceof DateTimeProp) {
            valueType = "DateTime";
            fieldType = DateTimeProp.class.getSimpleName();
        }
        // An empty value type means no branch matched, so the property is unsupported and the
        // caller logs and drops it.
        if (StringUtils.isEmpty(valueType)) {
            return null;
        }
        queryField.setValueType(valueType);
        queryField.setFieldType(fieldType);

        if (property.getDisplayName() != null) {
            queryField.setFieldName(property.getDisplayName().getLocaleValue());
        } else {
            queryField.setFieldName("no_name");
        }
        queryField.setFieldNumber(property.getName());
        queryField.setComplexType(false);
        return queryField;
    }

    /**
     * 构造分录字段树节点
     *
     * @param queryFieldModelList 存储所有查询字段
     * @param queryEntityModel    查询实体
     * @param entryType           分录实体
     * @param fieldNumberList     允许构造的字段集合
     */
    private TreeNode getEntryFieldTreeNode(List<QueryFieldModel> queryFieldModelList,
                                           QueryEntityModel queryEntityModel,
                                           EntryType entryType,
                                           List<String> fieldNumberList) {
        // An entry with an empty alias returns null, and initQueryField then drops the entry
        // together with all its fields.
        if (StringUtils.isEmpty(entryType.getAlias())) {
            return null;
        }
        // These are the same prefixes initQueryField computes for the entity's head fields.
        String fullFieldNumberPrefix = queryEntityModel.getEntityNumber() + ".";
        String fullFieldNamePrefix = queryEntityModel.getEntityName() + ".";
        String queryFieldNumberPrefix = queryEntityModel.getMainEntity() ? ""
                : queryEntityModel.getEntityNumber() + ".";
        // The entry itself is recorded as a complex field of type "EntryProp" with value type
        // "Long". It is added before its children, so the list order is the entry marker, then its
        // fields.
        QueryFieldModel queryField = new QueryFieldModel();
        queryField.setValueType("Long");
        queryField.setFieldType("EntryProp");
        queryField.setFieldName(entryType.getDisplayName().getLocaleValue());
        queryField.setFieldNumber(entryType.getName());
        queryField.setComplexType(true);
        queryField.setEntityNumber(queryEntityModel.getEntityNumber());
        queryField.setEntityName(queryEntityModel.getEntityName());
        queryField.setFullFieldNumber(fullFieldNumberPrefix + entryType.getName());
        queryField.setFullFieldName(
                fullFieldNamePrefix + entryType.getDisplayName().getLocaleValue());
        queryField.setQueryFieldNumber(queryFieldNumberPrefix + entryType.getName());

        queryFieldModelList.add(queryField);

        // The node hangs under the entity number. Its id, the entry's full number, becomes the
        // parent id of every field node built below.
        TreeNode treeNode = new TreeNode(
                queryEntityModel.getEntityNumber(),
                fullFieldNumberPrefix + entryType.getName(),
                entryType.getDisplayName().getLocaleValue());
        treeNode.setIsOpened(false);
        // Entry fields get the entry name appended to all three prefixes. Basedata inside an entry
        // is expanded the same way as in the head.
        List<TreeNode> treeNodes = buildQueryFieldInfoList(treeNode.getId(),
                queryFieldModelList,
                queryEntityModel,
                fieldNumberList,
                entryType,
                fullFieldNumberPrefix + entryType.getName() + ".",
                queryFieldNumberPrefix + entryType.getName() + ".",
                fullFieldNamePrefix + entryType.getDisplayName().getLocaleValue() + ".");
        treeNode.setChildren(treeNodes);
        return treeNode;
    }

    /**
     * Builds the synthetic "id" field. A primitive long primary key gives Long/LongProp; any other
     * key type gives String/TextProp.
     */
    private QueryFieldModel getIdQueryFieldModel(IDataEntityType iDataEntityType,
                                                 QueryEntityModel queryEntityModel,
                                                 String fullFieldNumberPrefix,
                                                 String queryFieldNumberPrefix,
                                                 String fullFieldNamePrefix) {
        QueryFieldModel queryField = new QueryFieldModel();

        String simpleName = iDataEntityType.getPrimaryKey().getPropertyType().getSimpleName();
        String valueType = String.class.getSimpleName();
        String fieldType = TextProp.class.getSimpleName();
        if ("long".equals(simpleName)) {
            valueType = Long.class.getSimpleName();
            fieldType = LongProp.class.getSimpleName();
        }
        queryField.setFieldType(fieldType);
        queryField.setValueType(valueType);
        queryField.setFieldName("id");
        queryField.setFieldNumber("id");
        // The alias equals the query number. Examples: "id" for the main entity, "rel.id" for
        // related entity "rel", and "bd.id" for basedata "bd" under the main entity.
        queryField.setFieldAlias(queryFieldNumberPrefix + "id");
        queryField.setComplexType(false);
        queryField.setEntityNumber(queryEntityModel.getEntityNumber());
        queryField.setEntityName(queryEntityModel.getEntityName());
        queryField.setFullFieldNumber(fullFieldNumberPrefix + "id");
        queryField.setFullFieldName(fullFieldNamePrefix + "id");
        queryField.setQueryFieldNumber(queryFieldNumberPrefix + "id");
        return queryField;
    }

    /**
     * When queryEntityType is given, the number and name come from its underlying main entity type
     * instead of from the record.
     */
    public static QueryEntityModel buildQueryEntityModel(DynamicObject mainEntity,
                                                         boolean isMainEntity,
                                                         QueryEntityType queryEntityType) {
        String entityNumber = mainEntity.getString("number");
        String entityName = mainEntity.getString("name");
        if (queryEntityType != null) {
            MainEntityType mainEntityType = queryEntityType.getMainEntityType();
            entityNumber = mainEntityType.getName();
            entityName = mainEntityType.getDisplayName().getLocaleValue();
        }
        QueryEntityModel queryEntityModel = new QueryEntityModel();
        queryEntityModel.setEntityNumber(entityNumber);
        queryEntityModel.setEntityName(entityName);
        queryEntityModel.setMainEntity(isMainEntity);
        return queryEntityModel;
    }

    public DynamicObject getQueryApiConfig() {
        return queryApiConfig;
    }

    public DynamicObject getMainEntity() {
        return mainEntity;
    }

    public DynamicObjectCollection getRelEntryEntity() {
        return relEntryEntity;
    }

    /**
     * Returns the list stored by the last getQueryEntityModelList(QueryEntityType) call, and an
     * empty list before any call.
     */
    public List<QueryEntityModel> getQueryEntityModelList() {
        return queryEntityModelList;
    }

    /**
     * Returns the live field itself, so changes made by the caller alter this instance's state.
     */
    public List<QueryFieldModel> getQueryFieldModelList() {
        return queryFieldModelList;
    }

    public List<QueryFieldModel> getHeadQueryFieldModelList() {
        return headQueryFieldModelList;
    }

    public List<QueryFieldModel> getEntryQueryFieldModelList() {
        return entryQueryFieldModelList;
    }

    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        return entityNumberAndFieldTreeNodeListMap;
    }

    public Map<String, List<TreeNode>> getEntityAndHeadFieldTreeNodeListMap() {
        return entityAndHeadFieldTreeNodeListMap;
    }
}
