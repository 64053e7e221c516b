/*
 * Reads the business field blacklist (entity hrdi_bizfieldblacklist): fields of an entity that
 * are left out of its mid-table configuration.
 */
package kd.hdtc.hrdi.business.domain.blacklist;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务字段黑名单领域服务
 */
public interface IBizFieldBlackListDomainService {

    /**
     * 获取实体的业务字段黑名单
     *
     * @param entityNumbers entity numbers
     * @return entity number to blacklisted field names; an entity without any is absent
     */
    Map<String, Set<String>> getBizFieldBlackList(List<String> entityNumbers);
}
