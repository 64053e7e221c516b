/*
 * Mid-table intake: checks a sync request, turns its rows into mid-table objects (with default
 * values and system fields) and saves them.
 */
package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 缓存表操作接口
 */
public interface IMidTableDomainService {

    /**
     * 生成空的缓存表动态对象
     *
     * @param midTableNumber 缓存表编码
     * @return DynamicObject
     */
    DynamicObject generateEmptyDynamicObject(String midTableNumber);

    /**
     * 将行数据转换成缓存表动态对象
     *
     * @param tableNumber 缓存表编码
     * @param batchNumber 批次号
     * @param sourceSys   来源系统编码
     * @param dataList    行数据
     * @return DynamicObject[]
     */
    DynamicObject[] transferMidTableDyn(String tableNumber, String batchNumber, String sourceSys, List<Map<String, Object>> dataList);

    /**
     * 保存缓存表数据
     *
     * @param midTableDyns 缓存表动态对象
     */
    void saveMidTableData(DynamicObject[] midTableDyns);

    /**
     * 同步数据校验：缓存表须存在，行数不超过 HRDIAppConstants.ONE_WRITE_MAX_COUNT
     *
     * @param midTableNumber 缓存表编码
     * @param dataList       行数据
     */
    void syncMidTableValidate(String midTableNumber, List<Map<String, Object>> dataList);
}
