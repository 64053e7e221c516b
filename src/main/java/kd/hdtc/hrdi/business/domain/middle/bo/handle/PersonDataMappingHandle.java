/*
 * Fills in person-related ids on new data-mapping records by reusing the ids from earlier mapping
 * rows that have the same number and source system. The constructor does every lookup at once. It
 * splits out the records whose business key is null, asks the person entity service for a status
 * per number, and loads earlier hrdi_hrdatamapping rows with effective status "2" into a map keyed
 * by number plus source system id. handle() reads both of those maps, so it only works after
 * construction. It changes the split-out DataMapping objects in place and returns nothing.
 */
package kd.hdtc.hrdi.business.domain.middle.bo.handle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

/**
 * 人员总表处理器
 * 新增数据：获取原数据映射的上个版本中的数据，设置实体ID
 */
public class PersonDataMappingHandle {

    private static final Log LOG = LogFactory.getLog(PersonDataMappingHandle.class);

    /**
     * 基础域登记维护接口
     */
    private final IBaseCommonDomainService commonDomainService;

    private final IPersonEntityService iPersonEntityService;

    /**
     * 数据映射总表记录
     */
    private final List<DataMapping> dataMappingList;

    /**
     * 人员状态Map
     * Key:外部人员工号
     * Value:人员状态
     */
    private Map<String, Boolean> employeeStatusMap;

    /**
     * 原数据映射信息map
     * Key：编号 + 来源系统id
     * Value：FourFloorPersonIdEntry对象List
     */
    private Map<String, List<FourFloorPersonIdEntry>> oldDataMappingMap;

    /**
     * 新增的数据映射总表
     * 从dataMappingList中抽离出没有业务主键的记录
     */
    private List<DataMapping> needSaveDataMappingList;


    /**
     * constructor
     *
     * @param dataMappingList dataMappingList
     */
    public PersonDataMappingHandle(List<DataMapping> dataMappingList) {
        LOG.info("PersonDataMappingHandle start.");
        this.commonDomainService = (IBaseCommonDomainService) ServiceFactory.getService(IBaseCommonDomainService.class);
        // 人员实体持久层接口
        this.iPersonEntityService = kd.hdtc.hrdi.business.common.ServiceFactory.getService(IPersonEntityService.class);
        this.dataMappingList = dataMappingList;
        // init must stay the last step here, because it reads dataMappingList and the person
        // entity service that are assigned above.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        this.needSaveDataMappingList = new ArrayList<>(10);

        // Both lists get one entry per record, duplicates included, and this covers records that
        // already have a business key, so the lookups span the whole batch.
        List<String> numberList = Lists.newArrayListWithExpectedSize(dataMappingList.size());
        List<Long> allSourceSysIdList = Lists.newArrayListWithExpectedSize(dataMappingList.size());

        // 将需要保存的dataMapping数据抽离处理
        this.dataMappingList.forEach(dataMapping -> {
            // 业务主键字段信息为null，说明是新数据
            if (Objects.isNull(dataMapping.getBizDataKey())) {
                this.needSaveDataMappingList.add(dataMapping);
            }
            numberList.add(dataMapping.getNumber());

            DynamicObject sourceSysDp = dataMapping.getSourceSys();
            // A missing source system is recorded as id 0, the same fallback that handle() and
            // initOldDataMappingInfo use when they build their keys, so the keys stay comparable.
            allSourceSysIdList.add(sourceSysDp != null ? sourceSysDp.getLong("id") : 0L);
        });

        // 检查人员状态
        this.employeeStatusMap = this.iPersonEntityService.checkEmployeeStatus(numberList);

        // 初始化原数据映射总表信息
        this.oldDataMappingMap = initOldDataMappingInfo(numberList, allSourceSysIdList);
    }

    /**
     * 处理需要保存的总表信息
     */
    public void handle() {
        // Only records whose business key was null at construction are visited; the other records
        // in dataMappingList are never changed here.
        this.needSaveDataMappingList.forEach(dataMapping -> {
            DynamicObject sourceSysDp = dataMapping.getSourceSys();
            long sourceSysId = sourceSysDp != null ? sourceSysDp.getLong("id") : 0L;

            // 获取原信息
            String key = dataMapping.getNumber() + "|" + sourceSysId;
            // The key joins number and source system id with "|", e.g. number "A001" with source
            // system id 12 gives "A001|12". A missing key yields null, which the empty check below
            // treats as having no earlier mapping.
            List<FourFloorPersonIdEntry> oldFourFloorPersonList = this.oldDataMappingMap.get(key);

            // Effective status and depemp id are set before the early returns, so every visited
            // record gets them even when no earlier row or no TRUE status is found.
            dataMapping.setEffectiveStatus("1");
            // 部内人员id，保存biz的人员id
            dataMapping.setDepempId(dataMapping.getBizDataKey());

            // 原数据映射中不存在该信息
            if (CollectionUtils.isEmpty(oldFourFloorPersonList)) {
                return;
            }

            // 人员状态不为true时，不设置人员四实体信息
            if (Objects.isNull(employeeStatusMap.get(dataMapping.getNumber())) ||
                    !Boolean.TRUE.equals(employeeStatusMap.get(dataMapping.getNumber()))) {
                // A null status and Boolean.FALSE both stop here. Only an explicit TRUE lets the
                // earlier ids be copied.
                return;
            }

            // 原数据映射中存在该信息，设置人员四实体id
            dataMapping.setPersonId(oldFourFloorPersonList.get(0).getPersonId());
            dataMapping.setEmployeeId(oldFourFloorPersonList.get(0).getEmployeeId());
            dataMapping.setCmpempId(oldFourFloorPersonList.get(0).getCmpempId());
        });
    }

    /**
     * 初始化原数据映射总表信息
     * key为：编号 + 来源系统id
     * value为：人员四实体id集合
     *
     * @param allNumberList       编号集合
     * @param allSourceSysIdList  来源系统集合
     * @return 原数据映射总表信息
     */
    private Map<String, List<FourFloorPersonIdEntry>> initOldDataMappingInfo(List<String> allNumberList, List<Long> allSourceSysIdList) {
        // Each filter is matched separately, so a row passes when its source system id is anywhere
        // in the batch and its number is anywhere in the batch. handle() then looks up by the
        // combined key, so only exact number-and-source pairs are reused.
        QFilter sourceSysFilter = new QFilter("hrdisourcesys.id", "in", allSourceSysIdList);
        QFilter numberFilter = new QFilter("number", "in", allNumberList);
        QFilter effectiveStatusFilter = new QFilter("effectivestatus", "=", "2");

        DynamicObject[] dynamicObjects = this.commonDomainService.queryByFilter("hrdi_hrdatamapping",
                "entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,personid,employeeid,depempid,cmpempid,number,effectivestatus",
                new QFilter[]{sourceSysFilter, numberFilter, effectiveStatusFilter});

        Map<String, List<FourFloorPersonIdEntry>> numberSourceSysIdAndDataMappingMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);

        // An empty result leaves the map empty, so handle() returns early for every record at its
        // empty check.
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            Stream.of(dynamicObjects).forEach(dd -> {
                String number = dd.getString("number");
                DynamicObject sourceSysDp = dd.getDynamicObject("hrdisourcesys");
                // A missing source system becomes 0 here too, matching the keys built in init and
                // handle.
                long sourceSysId = sourceSysDp != null ? sourceSysDp.getLong("id") : 0;

                // 获取原信息
                List<FourFloorPersonIdEntry> oldDataMappingList =
                        numberSourceSysIdAndDataMappingMap.getOrDefault(number + "|" + sourceSysId, new ArrayList<>());
                // Rows are appended in query order, so the list for a key holds every matching
                // earlier row and handle() takes the first one.
                FourFloorPersonIdEntry fourFloorPersonIdEntry = new FourFloorPersonIdEntry(dd.getLong("personid"),
                        dd.getLong("employeeid"), dd.getLong("cmpempid"), dd.getLong("depempid"));
                oldDataMappingList.add(fourFloorPersonIdEntry);

                // The put is needed because getOrDefault returns a new list that is not yet stored
                // in the map.
                numberSourceSysIdAndDataMappingMap.put(number + "|" + sourceSysId, oldDataMappingList);
            });
        }
        return numberSourceSysIdAndDataMappingMap;
    }

}
