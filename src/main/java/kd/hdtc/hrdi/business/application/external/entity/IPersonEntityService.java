/*
 * Declares the person-side operations of the external entity service. Write operations hand lists
 * of parameter maps to remote save and add calls and return the result maps. Read operations
 * resolve ids into FourFloorPersonIdEntry lists, or fetch person records, employee status flags,
 * certificate matches and depemp details. The implementation sends most of these calls to remote
 * services and queries its own entity only when reading person records by id.
 */
package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

/**
 * 人员信息基础服务Service接口：人员实体服务
 * kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService
 *
 */
public interface IPersonEntityService extends IBaseEntityService {

    /**
     * 员工-添加员工
     * @param personParamList
     * @return
     */
    Map<String,Object> addNewPerson(List<Map<String, Object>> personParamList);

    /**
     * 员工-保存员工信息
     * @param personInfoParamList
     * @return
     */
    Map<String,Object> savePersonInfo(List<Map<String, Object>> personInfoParamList);

    /**
     * Passes the parameter maps to the matching remote save call and returns that call's result
     * map unchanged.
     */
    Map<String,Object> saveEmpentrels(List<Map<String, Object>> empentrelsParamList);

    /**
     * Follows the same pattern as saveEmpentrels, for the empOrgrels parameter maps.
     */
    Map<String,Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList);

    /**
     * 人员业务流转服务
     * @param entityNumber 实体类型
     * @param boidList 业务id集合
     * @return
     */
    List<FourFloorPersonIdEntry> getFourFloorPersonModelsWithFilter(String entityNumber, List<Long> boidList, QFilter filter);

    /**
     * 人员业务流转服务: 只查询员工的主任职
     * @param entityNumber
     * @param boidList
     * @return
     */
    List<FourFloorPersonIdEntry> getMainFileFourFloorPersonModels(String entityNumber, List<Long> boidList);

    /**
     * 根据人员id集合查询人员信息
     * @param personIdSet
     * @return
     */
    Map<Long, DynamicObject>  queryListByPersonId(Set<Long> personIdSet);

    /**
     * 根据人员编码查询员工状态是否正常状态
     * @param numberList
     * @return
     */
    Map<String,Boolean> checkEmployeeStatus(List<String> numberList);

    /**
     * Resolves the given ids to person ids and then keeps only main-file records; an empty id list
     * or an empty first argument gives an empty list.
     */
    List<FourFloorPersonIdEntry> listFieldsFilterInfo(String orgIdFieldName,List<Long> relOrgIdList);

    /**
     * 根据实体获取根据证件获取员工信息
     * @param idCardInfo
     * @return
     */
    Map<String,Long> getPersonInfoByCert(Map<String,Object> idCardInfo);

    /**
     * 根据兼职人员表查询关联的岗位信息
     * @param depempIds
     * @return
     */
    List<Map<String,Object>> getDepempInfo(List<Long> depempIds);


}
