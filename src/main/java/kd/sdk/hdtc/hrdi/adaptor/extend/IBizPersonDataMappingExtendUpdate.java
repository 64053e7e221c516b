/*
 * Extension point called after fresh person ids were generated for new HR data mappings, so that
 * an extension can replace them.
 */
package kd.sdk.hdtc.hrdi.adaptor.extend;

import java.util.List;

import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

/**
 * 人员数据映射四实体id扩展
 */
public interface IBizPersonDataMappingExtendUpdate {

    /**
     * 生成人员四实体id后调用，可修改各参数的 personIdMap
     *
     * @param argsList one argument per mapping that got fresh ids
     */
    void afterGenerateFourFloorPersonId(List<BizPersonDataMappingArgs> argsList);
}
