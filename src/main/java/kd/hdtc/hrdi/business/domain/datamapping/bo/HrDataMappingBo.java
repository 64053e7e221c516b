/*
 * Decides which person, employee and company-employment ids each data mapping of a sync batch
 * should carry. The constructor does every lookup up front. It re-checks failed mappings against
 * existing hrpi_depemp records, asks the person service for employee status by mapping number and
 * for existing persons by credential, and indexes the sync objects by mapping. dataMappingHandle
 * then walks the save list once and either reuses ids from earlier mappings, links to an old
 * person, or generates fresh ids. Along the way it collects person data mapping arguments. Callers
 * read the results through the two getters after dataMappingHandle.
 */
package kd.hdtc.hrdi.business.domain.datamapping.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.HrDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

public class HrDataMappingBo {

    private static final Log LOG = LogFactory.getLog(HrDataMappingEntityServiceImpl.class);
    private final IPersonEntityService iPersonEntityService = ServiceFactory.getService(IPersonEntityService.class);
    private final IBaseCommonDomainService commonDomainService = (IBaseCommonDomainService) kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBaseCommonDomainService.class);
    /**
     * Keyed by mapping number. Only a value of Boolean.TRUE counts as still employed in
     * dataMappingHandle.
     */
    private final Map<String, Boolean> employeeStatusMap;
    /**
     * Keyed by mapping number followed directly by source system id, the same form as the key
     * built in dataMappingHandle.
     */
    private final Map<String, List<FourFloorPersonIdEntry>> oldDataMappingMap;
    /**
     * Lookups depend on DataMapping's equals and hashCode. Two sync objects with equal mappings
     * make the toMap call in the constructor throw.
     */
    private final Map<DataMapping, BizDataSyncDataMappingBo> bizDataSyncDataMappingBoMap;
    /**
     * Built by initOldPerson; its keys are exactly those returned by getPersonInfoByCert.
     */
    private final Map<String, Long> oldPersonMap;
    private final List<BizPersonDataMappingArgs> dataMappingArgsList = new ArrayList<>(16);
    private final List<DataMapping> needSaveDataMappingList;
    /**
     * Holds failed mappings whose depemp record still exists. They skip the decision logic and are
     * appended to the save list at the end of dataMappingHandle.
     */
    private final List<DataMapping> existDataMappingList = new ArrayList<>(10);

    public HrDataMappingBo(List<DataMapping> needSaveDataMappingList, List<DataMapping> failStatusDataMappingList, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList, Map<String, List<FourFloorPersonIdEntry>> oldDataMappingMap) {
        this.needSaveDataMappingList = needSaveDataMappingList;
        // This must run first because it may append failed mappings to needSaveDataMappingList;
        // the number list, status check and credential lookup below then include them. The
        // caller's list is modified, so it must be mutable.
        initFailStatusDataMapping(failStatusDataMappingList);
        List<String> numberList = Lists.newArrayListWithExpectedSize(needSaveDataMappingList.size());
        needSaveDataMappingList.forEach(dataMapping -> numberList.add(dataMapping.getNumber()));
        this.employeeStatusMap = iPersonEntityService.checkEmployeeStatus(numberList);
        LOG.info("HrDataMappingBo checkEmployeeStatus result={}", employeeStatusMap);
        this.oldDataMappingMap = oldDataMappingMap;
        LOG.info("HrDataMappingBo oldDataMappingMap result={}", oldDataMappingMap);
        // Collectors.toMap throws IllegalStateException if two sync objects carry equal mappings.
        this.bizDataSyncDataMappingBoMap = bizDataSyncDataMappingBoList.stream().collect(Collectors.toMap(BizDataSyncDataMappingBo::getDataMapping, Function.identity()));
        oldPersonMap = initOldPerson(needSaveDataMappingList, bizDataSyncDataMappingBoMap);
        LOG.info("HrDataMappingBo oldPersonMap result={}", oldPersonMap);
    }

    private void initFailStatusDataMapping(List<DataMapping> failStatusDataMappingList) {
        if (CollectionUtils.isEmpty(failStatusDataMappingList)) {
            return;
        }
        // Keyed by biz data key. When duplicate keys occur, the later mapping replaces the earlier
        // one, so only one failed mapping per key is handled.
        Map<Long, DataMapping> dataMappingMap = failStatusDataMappingList.stream().collect(Collectors.toMap(DataMapping::getBizDataKey, dataMapping -> dataMapping, (k1, k2) -> k2));
        Map<Long, DynamicObject> bizDataMap = getExistBizKey(dataMappingMap.keySet());
        dataMappingMap.forEach((bizKey, dataMapping) -> {
                    // If the depemp record exists, its ids are copied onto the mapping and the
                    // mapping is set aside. If not, the mapping is queued for normal processing.
                    if (bizDataMap.containsKey(bizKey)) {
                        DynamicObject bizData = bizDataMap.get(bizKey);
                        fillDataMapping(dataMapping, bizData);
                        existDataMappingList.add(dataMapping);
                    } else {
                        needSaveDataMappingList.add(dataMapping);
                    }
                }
        );
        if (CollectionUtils.isNotEmpty(existDataMappingList)) {
            StringBuilder msg = new StringBuilder();
            existDataMappingList.forEach(dataMapping -> msg.append(dataMapping.getSourceDataKey()).append(";"));
            LOG.info("HrDataMappingBo existDataMapping result:{}", msg.toString());
        }

    }

    private void fillDataMapping(DataMapping dataMapping, DynamicObject bizData) {
        dataMapping.setPersonId(bizData.getLong("person_id"));
        dataMapping.setCmpempId(bizData.getLong("cmpemp_id"));
        dataMapping.setEmployeeId(bizData.getLong("employee_id"));
    }

    private Map<Long, DynamicObject> getExistBizKey(Set<Long> bizKeyList) {
        QFilter filter = new QFilter("id", "in", bizKeyList);
        // A single IN query over all keys fetches each record's id and its person, employee and
        // cmpemp references.
        DynamicObject[] bizDatas = commonDomainService.queryByFilter("hrpi_depemp", "id,person,employee,cmpemp", new QFilter[]{filter});
        Map<Long, DynamicObject> bizDataMap = new HashMap<>(16);
        // Returns an empty map rather than null, so the caller can use containsKey directly.
        if (ObjectUtils.isEmpty(bizDatas)) {
            return bizDataMap;
        }
        Arrays.stream(bizDatas).forEach(bizData -> bizDataMap.put(bizData.getLong("id"), bizData));
        return bizDataMap;
    }

    public void dataMappingHandle() {
        needSaveDataMappingList.forEach(dataMapping -> {
            DynamicObject sourceSys = dataMapping.getSourceSys();
            long sourceSysId = sourceSys != null ? sourceSys.getLong("id") : 0;
            // For example, number "E1" with source system id 7 gives key "E17". With no source
            // system, the id is 0 and the key is "E10".
            String key = dataMapping.getNumber() + sourceSysId;
            // A sync object must exist for every mapping, because getOldPerson reads its business
            // object without a null check.
            BizDataSyncDataMappingBo bizDataSyncDataMappingBo = bizDataSyncDataMappingBoMap.get(dataMapping);
            Long oldPerson = getOldPerson(oldPersonMap, bizDataSyncDataMappingBo);
            List<FourFloorPersonIdEntry> oldFourFloorPersonList = oldDataMappingMap.get(key);
            // Both values are set before branching. dataMappingToMap later reads the depemp id, so
            // it must already be in place.
            dataMapping.setEffectiveStatus("1");
            dataMapping.setDepempId(dataMapping.getBizDataKey());
            // With no earlier mapping for this key, fresh ids are generated when no person was
            // found by credential; otherwise the mapping is handled as a re-hire of the old
            // person.
            if (CollectionUtils.isEmpty(oldFourFloorPersonList)) {
                if (ObjectUtils.isEmpty(oldPerson)) {
                    addPersonMappingHandle(dataMapping);
                } else {
                    reEmployeeHandle(dataMapping, dataMappingArgsList, bizDataSyncDataMappingBo, oldPerson);
                }
                return;
            }
            // With earlier mappings and a TRUE status, the first earlier entry's ids are reused.
            // Otherwise the old-person split applies again, but in this branch the no-old-person
            // case also records arguments.
            if (employeeStatusMap.get(dataMapping.getNumber()) != null && Boolean.TRUE.equals(employeeStatusMap.get(dataMapping.getNumber()))) {
                addDmpEmpMappingHandle(dataMapping, oldFourFloorPersonList);
            } else {
                if (ObjectUtils.isEmpty(oldPerson)) {
                    replaceEmployeeHandle(dataMapping, dataMappingArgsList, bizDataSyncDataMappingBo);
                } else {
                    reEmployeeHandle(dataMapping, dataMappingArgsList, bizDataSyncDataMappingBo, oldPerson);
                }
            }
        });
        // Existing mappings are appended only after the loop, so they are returned without passing
        // through the branches above.
        needSaveDataMappingList.addAll(existDataMappingList);
    }
    private Long getOldPerson(Map<String, Long> oldPersonMap, BizDataSyncDataMappingBo bizDataSyncDataMappingBo) {
        DynamicObject bizDyn = bizDataSyncDataMappingBo.getBizDynamicObject();
        // The key is the credential number followed directly by the type id. The lookup only
        // succeeds if the service's keys use this same form.
        String key = bizDyn.getString("credentialsnumber") + bizDyn.getLong("credentialstype.id");
        return oldPersonMap.get(key);
    }

    /**
     * 非在职且未按证件匹配到旧人员时，生成新的人员映射
     */
    private void replaceEmployeeHandle(DataMapping dataMapping, List<BizPersonDataMappingArgs> dataMappingArgsList, BizDataSyncDataMappingBo bizDataSyncDataMappingBo) {
        LOG.info("HrDataMappingBo replaceEmployeeHandle");
        buildQuitPersonDataMapping(dataMapping, dataMappingArgsList, bizDataSyncDataMappingBo);
    }

    /**
     * 离职 复职处理
     */
    private void reEmployeeHandle(DataMapping dataMapping, List<BizPersonDataMappingArgs> dataMappingArgsList, BizDataSyncDataMappingBo bizDataSyncDataMappingBo, Long oldPerson) {
        LOG.info("HrDataMappingBo reEmployeeHandle oldPerson:{}", oldPerson);
        dataMapping.setOldPerson(oldPerson);
        buildQuitPersonDataMapping(dataMapping, dataMappingArgsList, bizDataSyncDataMappingBo);
    }

    private void buildQuitPersonDataMapping(DataMapping dataMapping, List<BizPersonDataMappingArgs> dataMappingArgsList, BizDataSyncDataMappingBo bizDataSyncDataMappingBo) {
        // Generates fresh ids, then records arguments that use the mapping number as both the new
        // and the old number.
        bizDataSyncDataMappingBo.setOtherInfo(Boolean.FALSE);
        buildNewDataMapping(dataMapping);
        dataMapping.setEffectiveStatus("1");
        Map<String, Long> fourFloorPersonIdMap = dataMappingToMap(dataMapping);
        dataMappingArgsList.add(
                buildBizPersonDataMappingArgs(dataMapping.getSourceDataKey(), dataMapping.getNumber(), dataMapping.getNumber(), fourFloorPersonIdMap)
        );
    }

    private void buildNewDataMapping(DataMapping dataMapping) {
        // Generates three new ids for person, employee and cmpemp. The depemp id is not generated
        // here; it stays equal to the biz data key.
        long[] ids = ID.genLongIds(3);
        dataMapping.setPersonId(ids[0]);
        dataMapping.setEmployeeId(ids[1]);
        dataMapping.setCmpempId(ids[2]);
    }

    private Map<String, Long> dataMappingToMap(DataMapping dataMapping) {
        // Puts the four ids under fixed keys. depempid was set earlier in dataMappingHandle.
        Map<String, Long> fourFloorPersonIdMap = Maps.newHashMapWithExpectedSize(4);
        fourFloorPersonIdMap.put("personid", dataMapping.getPersonId());
        fourFloorPersonIdMap.put("employeeid", dataMapping.getEmployeeId());
        fourFloorPersonIdMap.put("depempid", dataMapping.getDepempId());
        fourFloorPersonIdMap.put("cmpempid", dataMapping.getCmpempId());
        return fourFloorPersonIdMap;
    }

    private BizPersonDataMappingArgs buildBizPersonDataMappingArgs(String sourceDataKey, String number, String oldNumber, Map<String, Long> fourFloorPersonIdMap) {
        BizPersonDataMappingArgs args = new BizPersonDataMappingArgs();
        args.setNumber(number);
        args.setOldNumber(oldNumber);
        args.setSourceDataKey(sourceDataKey);
        args.setPersonIdMap(fourFloorPersonIdMap);
        return args;
    }


    /**
     * 在职复职 新增任职经历
     */
    private void addDmpEmpMappingHandle(DataMapping dataMapping, List<FourFloorPersonIdEntry> oldFourFloorPersonList) {
        LOG.info("HrDataMappingBo add addDmpEmpMappingHandle ");
        // Only the first earlier entry is read. The caller's isEmpty check guarantees the list has
        // at least one entry.
        dataMapping.setPersonId(oldFourFloorPersonList.get(0).getPersonId());
        dataMapping.setEmployeeId(oldFourFloorPersonList.get(0).getEmployeeId());
        dataMapping.setCmpempId(oldFourFloorPersonList.get(0).getCmpempId());
    }

    /**
     * 增加人员匹配处理
     */
    private void addPersonMappingHandle(DataMapping dataMapping) {
        LOG.info("HrDataMappingBo addPersonMappingHandle");
        buildNewDataMapping(dataMapping);
    }

    private Map<String, Object> buildCredentialsInfoMap(Long credentialsTypeId, List<String> numberList) {
        Map<String, Object> credentialsInfoMap = new HashMap<>(16);
        credentialsInfoMap.put("credentialsType", credentialsTypeId);
        credentialsInfoMap.put("numbers", numberList);
        return credentialsInfoMap;
    }


    private Map<String, Long> initOldPerson(List<DataMapping> needSaveDataMappingList, Map<DataMapping, BizDataSyncDataMappingBo> bizDataSyncDataMappingBoMap) {
        // Credential numbers are grouped by type, and the service is called once per type. All
        // results are merged into one map, where a later key replaces an earlier one.
        Map<String, Long> resultMap = new HashMap<>(16);
        Map<Long, List<String>> typeAndNumbersMap = new HashMap<>(16);
        needSaveDataMappingList.forEach(dataMapping -> {
            BizDataSyncDataMappingBo bizDataSyncDataMappingBo = bizDataSyncDataMappingBoMap.get(dataMapping);
            DynamicObject bizDyn = bizDataSyncDataMappingBo.getBizDynamicObject();
            long credentialsTypeId = bizDyn.getLong("credentialstype.id");
            String number = bizDyn.getString("credentialsnumber");
            // Mappings with no credential number or a type id of 0 are left out of the lookup, so
            // they can never match an old person.
            if (StringUtils.isEmpty(number) || credentialsTypeId == 0) {
                LOG.info("HrDataMappingBo credentialstype or credentialsnumber is empty, sourcedatakey:{}", dataMapping.getSourceDataKey());
                return;
            }
            List<String> numberList = typeAndNumbersMap.getOrDefault(credentialsTypeId, new ArrayList<>(10));
            // A number that appears on several mappings is added once for each of them.
            numberList.add(bizDyn.getString("credentialsnumber"));
            typeAndNumbersMap.put(credentialsTypeId, numberList);
        });
        typeAndNumbersMap.forEach((credentialsTypeId, numberList) -> {
            Map<String, Object> credentialsInfoMap = buildCredentialsInfoMap(credentialsTypeId, numberList);
            Map<String, Long> certInfPersonIdMap = iPersonEntityService.getPersonInfoByCert(credentialsInfoMap);
            certInfPersonIdMap.forEach(resultMap::put);
        });
        return resultMap;
    }

    /**
     * Filled only on the re-hire and no-old-person paths, and empty until dataMappingHandle runs.
     */
    public List<BizPersonDataMappingArgs> getDataMappingArgsList() {
        return dataMappingArgsList;
    }

    /**
     * Returns the constructor's list itself. It holds any failed mappings appended in the
     * constructor and, after dataMappingHandle, the existing mappings as well.
     */
    public List<DataMapping> getNeedSaveDataMappingList() {
        return needSaveDataMappingList;
    }


}
