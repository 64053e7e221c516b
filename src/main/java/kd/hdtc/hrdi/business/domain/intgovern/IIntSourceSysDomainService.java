/*
 * Reads the integration source systems (entity hrdi_intsourcesys).
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成来源系统领域服务
 */
public interface IIntSourceSysDomainService {

    /**
     * 按编码查询来源系统
     *
     * @param numbers source system numbers
     * @return number to source system; unknown numbers are absent
     */
    Map<String, DynamicObject> querySourceSysByNumberList(Set<String> numbers);
}
