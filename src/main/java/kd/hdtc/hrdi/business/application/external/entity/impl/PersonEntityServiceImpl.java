/*
 * Implements the person entity service over the hrpi_person entity. Person records by id are read
 * from that entity directly, while adds, saves, status checks, certificate lookups and file
 * resolution go to remote hrpi services through HRMServiceHelper. The two file-resolution methods
 * each build a QFilter, add the shared current-version, history-status and init-status conditions,
 * fetch file objects through getErManFile and convert them with buildFourFloorPersonModels.
 * listFieldsFilterInfo chains into getMainFileFourFloorPersonModels, so its result is always
 * restricted to main files. No instance state is kept apart from the entity name given to the base
 * class.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员信息基础服务Service实现类：人员实体服务
 * kd.hdtc.hrdi.business.application.external.entity.impl.PersonEntityServiceImpl
 */
public class PersonEntityServiceImpl extends AbstractBaseEntityService implements IPersonEntityService {

    public PersonEntityServiceImpl() {
        super("hrpi_person");
    }

    private static final Log LOG = LogFactory.getLog(PersonEntityServiceImpl.class);

    /**
     * 查询字段
     */
    private static final String SELECT_PROPERTIES = String.join(",", "id", "name", "number", "headsculpture");

    /**
     * 主任职类型
     */
    private static final Set<Long> MAIN_FILE_TYPE = ImmutableSet.of(1010L, 1050L, 1070L, 1090L, 1110L);

    @Override
    public Map<String,Object> addNewPerson(List<Map<String, Object>> personParamList) {

        // The list is passed through as is, with the fixed second argument "integration"; the
        // remote result is cast and returned without any check.
        return (Map<String,Object>)HRMServiceHelper.invokeHRMPService("hrpi","IHRPIApplyService","addEmployee",
                new Object[]{personParamList,"integration"});
    }

    @Override
    public Map<String, Object> savePersonInfo(List<Map<String, Object>> personInfoParamList) {
        // Uses the same remote apply service and "integration" argument as addNewPerson, but with
        // the savePersonInfo operation.
        return (Map<String,Object>)HRMServiceHelper.invokeHRMPService("hrpi","IHRPIApplyService","savePersonInfo",
                new Object[]{personInfoParamList,"integration"});
    }

    @Override
    public Map<String, Object> saveEmpentrels(List<Map<String, Object>> empentrelsParamList) {
        return (Map<String,Object>)HRMServiceHelper.invokeHRMPService("hrpi","IHRPIApplyService","saveEmpentrels",
                new Object[]{empentrelsParamList,"integration"});
    }

    @Override
    public Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList) {
        return (Map<String,Object>) HRMServiceHelper.invokeHRMPService("hrpi","IHRPIApplyService","saveEmpOrgrels",
                        new Object[]{empOrgrelsParamList,"integration"});
    }

    @Override
    public List<FourFloorPersonIdEntry> getFourFloorPersonModelsWithFilter(String entityNumber, List<Long> boidList, QFilter filter) {
        // A null filter returns null rather than an empty list, unlike
        // getMainFileFourFloorPersonModels, so callers must check for null.
        if (filter == null) {
            return null;
        }
        // The three shared QFilterConstants conditions are chained onto the caller-supplied filter
        // before it is sent along with the entity number and the boid list.
        filter.and(QFilterConstants.Q_CURRENTVERSION).and(QFilterConstants.Q_HISDATASTATUS).and(QFilterConstants.Q_INITSTATUS);
        DynamicObject[] personFileDyns = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "getErManFile",
                new Object[]{entityNumber, boidList, filter});
        return buildFourFloorPersonModels(personFileDyns);
    }

    @Override
    public List<FourFloorPersonIdEntry> getMainFileFourFloorPersonModels(String entityNumber, List<Long> boidList) {

        // A null or empty boid list short-circuits to an empty list without calling the remote
        // service.
        if (CollectionUtils.isEmpty(boidList)) {
            return Lists.newArrayListWithCapacity(0);
        }
        // The main-file filter requires business status "1" and a file-type assignment found in
        // MAIN_FILE_TYPE, plus the same three shared conditions used by
        // getFourFloorPersonModelsWithFilter.
        QFilter bizStatusFilter = new QFilter("businessstatus", "=", "1");
        bizStatusFilter.and("filetype.erfiletypeassign", "in", MAIN_FILE_TYPE);
        bizStatusFilter.and(QFilterConstants.Q_CURRENTVERSION).and(QFilterConstants.Q_HISDATASTATUS).and(QFilterConstants.Q_INITSTATUS);
        DynamicObject[] personFileDyns = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "getErManFile",
                new Object[]{entityNumber, boidList, bizStatusFilter});
        return buildFourFloorPersonModels(personFileDyns);
    }


    /**
     * Converts each file object into one entry by reading person_id, employee_id, cmpemp_id and
     * depemp_id, keeping the array order.
     */
    private List<FourFloorPersonIdEntry> buildFourFloorPersonModels(DynamicObject[] personFileDyns) {
        // 返回值，避免空指针问题
        List<FourFloorPersonIdEntry> resultList;
        // A null array yields a single placeholder entry with all four ids set to 0, so a lookup
        // that matches nothing gives [(0,0,0,0)]; an empty non-null array instead yields an empty
        // list.
        if (personFileDyns == null) {
            // 查不到人员时，新建一个id值都为0的模型
            resultList = Lists.newArrayListWithCapacity(1);
            resultList.add(new FourFloorPersonIdEntry(0L, 0L, 0L, 0L));
            return resultList;
        }
        resultList = Lists.newArrayListWithCapacity(personFileDyns.length);
        for (DynamicObject personFileDyn : personFileDyns) {
            FourFloorPersonIdEntry fourFloorPerson = new FourFloorPersonIdEntry();
            fourFloorPerson.setPersonId(personFileDyn.getLong("person_id"));
            fourFloorPerson.setEmployeeId(personFileDyn.getLong("employee_id"));
            fourFloorPerson.setCmpempId(personFileDyn.getLong("cmpemp_id"));
            fourFloorPerson.setDepempId(personFileDyn.getLong("depemp_id"));
            resultList.add(fourFloorPerson);
        }
        return resultList;
    }
    @Override
    public Map<Long, DynamicObject> queryListByPersonId(Set<Long> personIdSet) {
        // 返回值，避免空指针问题
        if (CollectionUtils.isEmpty(personIdSet)) {
            return new HashMap<>(16);
        }
        QFilter idFilter = new QFilter("id", "in", personIdSet);

        // Only id, name, number and headsculpture are loaded, and only current-version rows are
        // considered; ids with no such row are absent from the returned map.
        DynamicObject[] dynamicObjects = query(SELECT_PROPERTIES, new QFilter[]{idFilter,
                QFilterConstants.Q_CURRENTVERSION});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>(16);
        }
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dd -> dd.getLong("id"), Function.identity()));
    }

    @Override
    public Map<String, Boolean> checkEmployeeStatus(List<String> numberList) {
        if (CollectionUtils.isEmpty(numberList)) {
            return new HashMap<>(16);
        }
        // The numbers are sent with the "EMPNUMBER" argument, and the remote map is returned
        // unchanged, so its keys and coverage are whatever the service reports.
        return (Map<String,Boolean>) HRMServiceHelper.invokeHRMPService("hrpi","IHRPIEmployeeService","checkEmployeeStatus",new Object[] { numberList, "EMPNUMBER" });

    }

    @Override
    public List<FourFloorPersonIdEntry> listFieldsFilterInfo(String entityNumber, List<Long> idList) {
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityNumber)) {
            return new ArrayList<>();
        }
        // The ids are matched against the id field of the entity named by entityNumber; the remote
        // call then navigates those records to their person reference.
        QFilter qFilter = new QFilter("id", "in", idList);

        // 根据字段信息导航到人员id，过滤出是否为主任职
        DynamicObject[] personFileDys = (DynamicObject[]) HRMServiceHelper
                .invokeHRMPService("hrpi","IHRPIPersonSyncService","listFieldsFilterInfo",
                        new Object[]{"person", qFilter, entityNumber});

        // Each returned object contributes its person.id, and these ids become the boids for a
        // main-file lookup under the "person" entity; an empty result therefore comes back as an
        // empty list from that lookup.
        List<Long> personIdList = Stream.of(personFileDys).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        return getMainFileFourFloorPersonModels("person", personIdList);
    }

    @Override
    public Map<String, Long> getPersonInfoByCert(Map<String, Object> certInfoMap) {

        // The whole certificate map is passed as the single argument, and the reply is expected to
        // carry a "data" list of maps.
        Map<String,Object> serviceResultMap = (Map<String,Object>)HRMServiceHelper.invokeHRMPService("hrpi","IHRPIPersonService","getPersonInfoByCert",
                new Object[]{certInfoMap});

        LOG.info("getPersonInfoByCert start");
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)serviceResultMap.get("data");
        Map<String, Long> resultMap = new HashMap<>(16);
        dataList.forEach(dataMap -> {

            String number = (String) dataMap.get("number");
            Long credentialstypeId = (Long) dataMap.get("credentialstype_id");
            Map<String,Object> person = (Map<String,Object>)dataMap.get("hrpi_person");
            // The key is the certificate number joined with the credential type id, so number
            // "A100" with type 20 gives "A10020". The value is the id inside the nested
            // hrpi_person map, and a later entry with the same key overwrites the earlier one.
            resultMap.put(number + credentialstypeId,(Long) person.get("id"));
        });
        LOG.info("getPersonInfoByCert end, query person Id:{}",resultMap.values());
        return resultMap;
    }

    @Override
    public List<Map<String, Object>> getDepempInfo(List<Long> depempIds) {
        // The depemp ids go straight to the remote listDataEmpOrgrels call with no empty-input
        // check, and its list of maps is returned unchanged.
        return (List<Map<String,Object>>)HRMServiceHelper.invokeHRMPService("hrpi","IHRPIDepempService","listDataEmpOrgrels",new Object[]{depempIds});
    }
}
