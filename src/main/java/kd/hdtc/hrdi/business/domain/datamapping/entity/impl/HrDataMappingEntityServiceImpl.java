/*
 * Stores mapping records in hrdi_hrdatamapping, adding person, employee, depemp and cmpemp ids, a
 * number and an effective status to the base mapping fields. Every query here reads the same
 * ten-column field list. After a sync batch, updateDataMappingEffectiveStatus moves status-"1"
 * records for the batch's business keys to "2" or "4", moves matching stored status-"2" records to
 * "3", and saves everything in one call. addDataMappingOtherFieldId first loads the stored
 * status-"2" records grouped by number plus source-system id. It then lets HrDataMappingBo process
 * the lists, runs the extension plugin, and copies the ids it returns onto the mappings to be
 * saved.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.business.domain.datamapping.bo.HrDataMappingBo;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.impl.BizPersonDataMappingExtendUpdateDefault;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate;
import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

/**
 * HrDataMappingEntityServiceImpl.
 *
 */
public class HrDataMappingEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingEntityService {

    private static final Log LOG = LogFactory.getLog(HrDataMappingEntityServiceImpl.class);

    /**
     * Binds this service to the entity "hrdi_hrdatamapping", so every inherited query, save and
     * empty-object call works on that entity.
     */
    public HrDataMappingEntityServiceImpl() {
        super("hrdi_hrdatamapping");
    }

    @Override
    public List<DynamicObject> query(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet) {
        // The array from the base query is wrapped in a new list, so callers get a list they can
        // change. An empty result gives an empty list.
        return Lists.newArrayList(this.query(
                "entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,"
                        + "personid,employeeid,depempid,cmpempid,number,effectivestatus",
                this.buildQueryQFilters(entityObjId, sourceSysIdSet, sourceSysDataKeySet)));
    }

    @Override
    public void updateDataMappingEffectiveStatus(List<IntRowResult> intRowResultList) {

        // Success and failure keys are both taken from the "id" of each row's business object and
        // are later matched against the stored bizdatakey.
        List<Long> successBizDataKeyList = Lists.newArrayListWithExpectedSize(intRowResultList.size());
        List<Long> failBizDataKeyList = Lists.newArrayListWithExpectedSize(intRowResultList.size());
        // 需要标记为失效的上一关系表状态为有效的关系表
        List<String> needFailureNumberList = Lists.newArrayListWithExpectedSize(intRowResultList.size());

        for (IntRowResult intRowResult : intRowResultList) {
            BizDataSyncDataMappingBo bizDataSyncDataMappingBo = intRowResult.getBizDataSyncDataMappingBo();
            DataMapping dataMapping = bizDataSyncDataMappingBo.getDataMapping();

            if (intRowResult.getSuccess()) {

                // Only successful rows can add a number to needFailureNumberList.
                successBizDataKeyList.add(bizDataSyncDataMappingBo.getBizDynamicObject().getLong("id"));
                Long oldPerson = dataMapping.getOldPerson();
                // 通过其它方式生成的关系表不需要标记上一状态为有效的关系表为失效
                if (Boolean.FALSE.equals(bizDataSyncDataMappingBo.getOtherInfo()) && ObjectUtils.isEmpty(oldPerson)) {
                    needFailureNumberList.add(dataMapping.getNumber());
                } else if (!ObjectUtils.isEmpty(oldPerson)) {
                    needFailureNumberList.add(dataMapping.getNumber());
                }

            } else {
                DynamicObject bizDynamicObject = intRowResult.getBizDataSyncDataMappingBo().getBizDynamicObject();
                failBizDataKeyList.add(bizDynamicObject.getLong("id"));
            }
        }
        // With an empty input list, or no rows at all, nothing is queried or saved.
        if (CollectionUtils.isNotEmpty(successBizDataKeyList) || CollectionUtils.isNotEmpty(failBizDataKeyList)) {

            // 查询当前入库业务主体对应的关系表集合
            List<Long> bizDataKeyList = Lists.newArrayListWithExpectedSize(successBizDataKeyList.size() + failBizDataKeyList.size());
            bizDataKeyList.addAll(successBizDataKeyList);
            bizDataKeyList.addAll(failBizDataKeyList);
            QFilter bizDataKeyFilter = new QFilter("bizdatakey", QCP.in, bizDataKeyList);
            // Only records still at status "1" are picked up, so records for these business keys
            // that already have another status are not changed.
            QFilter effectiveStatusFilter = new QFilter("effectivestatus", QCP.equals, "1");
            DynamicObject[] needUpdateDataMappings = this.query(
                    "entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,"
                            + "personid,employeeid,depempid,cmpempid,number,effectivestatus",
                    new QFilter[]{bizDataKeyFilter, effectiveStatusFilter}
            );
            List<DynamicObject> dataMappingList = Lists.newArrayListWithExpectedSize(needUpdateDataMappings.length);
            if (ArrayUtils.isNotEmpty(needUpdateDataMappings)) {
                Stream.of(needUpdateDataMappings).forEach(dy -> {
                    // Example: success keys [10] and failure keys [20]. A status-"1" record with
                    // bizdatakey 10 becomes "2", and one with bizdatakey 20 becomes "4".
                    if (successBizDataKeyList.contains(dy.getLong("bizdatakey"))) {
                        // 当前业务主体入库成功 标记当前关系表为有效
                        dy.set("effectivestatus", "2");
                    } else {
                        // 当前业务主体入库失败 标记当前关系表为失败
                        dy.set("effectivestatus", "4");
                    }
                    dataMappingList.add(dy);
                });
            }

            // 更新关系表当前入库业务主体生成的原关系表状态为失效
            QFilter numberFilter = new QFilter("number", QCP.in, needFailureNumberList);
            // The records just set to "2" above are not saved yet. This query therefore sees only
            // records that were already stored with status "2", so the new mappings cannot be
            // moved to "3" by the same call.
            effectiveStatusFilter = new QFilter("effectivestatus", QCP.equals, "2");
            DynamicObject[] needDiscardDataMappings = this.query(
                    "entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,"
                            + "personid,employeeid,depempid,cmpempid,number,effectivestatus",
                    new QFilter[]{numberFilter, effectiveStatusFilter}
            );
            if (ArrayUtils.isNotEmpty(needDiscardDataMappings)) {
                Stream.of(needDiscardDataMappings).forEach(dy -> {
                    dy.set("effectivestatus", "3");
                    dataMappingList.add(dy);
                });
            }

            // Both groups are saved in one call, so status changes are written only after both
            // queries have run.
            this.save(dataMappingList.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public DataMapping toDataMapping(DataMapping dataMapping, DynamicObject dataMappingDy) {
        // Besides bizdatakey, the four ids, number and effective status are copied from the stored
        // record. A null record leaves the DataMapping unchanged.
        if (Objects.nonNull(dataMappingDy)) {
            dataMapping.setBizDataKey(dataMappingDy.getLong("bizdatakey"));
            dataMapping.setPersonId(dataMappingDy.getLong("personid"));
            dataMapping.setCmpempId(dataMappingDy.getLong("cmpempid"));
            dataMapping.setDepempId(dataMappingDy.getLong("depempid"));
            dataMapping.setEmployeeId(dataMappingDy.getLong("employeeid"));
            dataMapping.setNumber(dataMappingDy.getString("number"));
            dataMapping.setEffectiveStatus(dataMappingDy.getString("effectivestatus"));
        }
        return dataMapping;
    }

    @Override
    public void addDataMappingOtherFieldId(List<DataMapping> needSetInfoDataMappingList, List<DataMapping> needSaveDataMappingList, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {

        // When both lists are empty, the method returns before any query, the BO step or the
        // plugin call.
        if (CollectionUtils.isEmpty(needSetInfoDataMappingList) && CollectionUtils.isEmpty(needSaveDataMappingList)) {
            return;
        }
        // The stored status-"2" records must be loaded before HrDataMappingBo runs, because they
        // are passed into its constructor.
        Map<String, List<FourFloorPersonIdEntry>> oldDataMappingMap = this.initOldDataMappingInfo(needSetInfoDataMappingList, needSaveDataMappingList);
        HrDataMappingBo hrDataMappingBo = new HrDataMappingBo(needSetInfoDataMappingList, needSaveDataMappingList, bizDataSyncDataMappingBoList, oldDataMappingMap);
        hrDataMappingBo.dataMappingHandle();
        // The extension runs after dataMappingHandle, so it receives the argument list and save
        // list that the BO produced.
        this.handleExtend(hrDataMappingBo.getNeedSaveDataMappingList(), hrDataMappingBo.getDataMappingArgsList());
    }

    /**
     * 提供外部拓展四表id的设置
     * @param needSaveDataMappingList 对象
     * @param argsList      对象
     */
    private void handleExtend(List<DataMapping> needSaveDataMappingList, List<BizPersonDataMappingArgs> argsList) {
        // BizPersonDataMappingExtendUpdateDefault is passed as the default implementation for the
        // IBizPersonDataMappingExtendUpdate extension point.
        HRPluginProxy<IBizPersonDataMappingExtendUpdate> pluginProxy = HRPlugInProxyFactory.create(
                new BizPersonDataMappingExtendUpdateDefault(),
                IBizPersonDataMappingExtendUpdate.class,
                "kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate",
                null
        );
        // The extension gets the full argument list and can fill in each entry's person id map.
        // The lambda returns null because the call needs no result.
        pluginProxy.callBefore(extendObj -> {
            IBizPersonDataMappingExtendUpdate adaptorExt = (IBizPersonDataMappingExtendUpdate) extendObj;
            adaptorExt.afterGenerateFourFloorPersonId(argsList);
            return null;
        });

        // 设置四子表生成的id
        Map<String, Map<String, Long>> sourceDataKeyIdAndFourFloorPersonIdMap = argsList.stream().collect(Collectors.toMap(BizPersonDataMappingArgs::getSourceDataKey, BizPersonDataMappingArgs::getPersonIdMap));
        needSaveDataMappingList.forEach(dataMapping -> {
            String sourceDataKey = dataMapping.getSourceDataKey();
            Map<String, Long> fourFloorPersonIdMap = sourceDataKeyIdAndFourFloorPersonIdMap.get(sourceDataKey);
            // Mappings whose source data key has no matching argument keep the ids they already
            // had.
            if (fourFloorPersonIdMap != null) {
                dataMapping.setPersonId(fourFloorPersonIdMap.get("personid"));
                dataMapping.setEmployeeId(fourFloorPersonIdMap.get("employeeid"));
                dataMapping.setDepempId(fourFloorPersonIdMap.get("depempid"));
                dataMapping.setCmpempId(fourFloorPersonIdMap.get("cmpempid"));
                // bizdatakey is taken from the same "depempid" entry that fills the depemp id.
                dataMapping.setBizDataKey(fourFloorPersonIdMap.get("depempid"));
            }
        });
    }

    private Map<String, List<FourFloorPersonIdEntry>> initOldDataMappingInfo(List<DataMapping> needSaveDataMappingList, List<DataMapping> failStatusDataMappingList) {
        // Both lists are merged so that a single query covers every number and source system.
        List<DataMapping> allDataMapping = new ArrayList<>(10);
        allDataMapping.addAll(needSaveDataMappingList);
        allDataMapping.addAll(failStatusDataMappingList);

        List<String> numberList = Lists.newArrayListWithExpectedSize(allDataMapping.size());
        List<Long> sourceSysIdList = Lists.newArrayListWithExpectedSize(allDataMapping.size());

        allDataMapping.forEach(dataMapping -> {
            numberList.add(dataMapping.getNumber());
            DynamicObject sourceSys = dataMapping.getSourceSys();
            // A mapping without a source system contributes id 0, which keeps the two lists the
            // same length.
            sourceSysIdList.add(sourceSys != null ? sourceSys.getLong("id") : 0L);
        });

        QFilter sourceSysFilter = new QFilter("hrdisourcesys.id", QCP.in, sourceSysIdList);
        QFilter numberFilter = new QFilter("number", QCP.in, numberList);
        // Only stored records with status "2" are read as old data.
        QFilter effectiveStatusFilter = new QFilter("effectivestatus", QCP.equals, "2");
        DynamicObject[] dynamicObjects = this.query(
                "entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,"
                        + "personid,employeeid,depempid,cmpempid,number,effectivestatus",
                new QFilter[]{sourceSysFilter, numberFilter, effectiveStatusFilter}
        );
        Map<String, List<FourFloorPersonIdEntry>> numberSourceSysIdAndDataMappingMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            Stream.of(dynamicObjects).forEach(dd -> {
                String number = dd.getString("number");
                DynamicObject sourceSys = dd.getDynamicObject("hrdisourcesys");
                // The map key is the number followed directly by the source-system id. For
                // example, number "E001" and id 123 give the key "E001123", and a missing source
                // system gives "E0010".
                long sourceSysId = sourceSys != null ? sourceSys.getLong("id") : 0L;
                List<FourFloorPersonIdEntry> oldDataMappingList = numberSourceSysIdAndDataMappingMap
                        .getOrDefault(number + sourceSysId, new ArrayList<>());
                FourFloorPersonIdEntry fourFloorPersonIdEntry = new FourFloorPersonIdEntry(
                        dd.getLong("personid"),
                        dd.getLong("employeeid"),
                        dd.getLong("cmpempid"),
                        dd.getLong("depempid")
                );
                oldDataMappingList.add(fourFloorPersonIdEntry);
                numberSourceSysIdAndDataMappingMap.put(number + sourceSysId, oldDataMappingList);
            });
        }
        return numberSourceSysIdAndDataMappingMap;

    }

    @Override
    public void addOtherField(DynamicObject dy, DataMapping dataMapping) {
        // Called by both create and modify, so new and existing records always get the four ids,
        // number and status from the DataMapping.
        dy.set("personid", dataMapping.getPersonId());
        dy.set("cmpempid", dataMapping.getCmpempId());
        dy.set("employeeid", dataMapping.getEmployeeId());
        dy.set("depempid", dataMapping.getDepempId());
        dy.set("number", dataMapping.getNumber());
        dy.set("effectivestatus", dataMapping.getEffectiveStatus());
    }

    @Override
    public void setDataMappingOtherField(DataMapping dm, DataMapping dataMapping) {
        // Values are copied from dm into dataMapping, overwriting its four ids, number and status,
        // including with nulls.
        dataMapping.setPersonId(dm.getPersonId());
        dataMapping.setDepempId(dm.getDepempId());
        dataMapping.setEmployeeId(dm.getEmployeeId());
        dataMapping.setCmpempId(dm.getCmpempId());
        dataMapping.setNumber(dm.getNumber());
        dataMapping.setEffectiveStatus(dm.getEffectiveStatus());
    }

    @Override
    public void setQueryMappingOtherField(List<DynamicObject> midDynamicObjectList, DataMapping dataMapping) {
        // Only the first element is read, so the list must not be empty, or List.get throws
        // IndexOutOfBoundsException. The number is taken from the field "empnumber2".
        DynamicObject dy = midDynamicObjectList.get(0);
        dataMapping.setNumber(dy.getString("empnumber2"));
    }

    @Override
    public DynamicObject getEmptyObject() {
        // Delegates to the base service, so the blank object belongs to hrdi_hrdatamapping.
        return this.generateEmptyDynamicObject();
    }
}
