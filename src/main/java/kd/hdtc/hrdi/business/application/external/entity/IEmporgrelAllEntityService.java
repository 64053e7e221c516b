package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 人员信息对外服务Service接口:兼职人员表实体服务
 * kd.hdtc.hrdi.business.application.external.entity.IEmporgrelAllEntityService
 *
 */

public interface IEmporgrelAllEntityService extends IBaseEntityService {
    /**
     * 获取兼职记录
     * @param depempIdList 兼职记录id集合
     * @return key为兼职记录id value为兼职记录的数据包，表中没有的id不在返回结果中
     */
    Map<Long,DynamicObject> queryEmpOrgrelAll(List<Long> depempIdList);
}
