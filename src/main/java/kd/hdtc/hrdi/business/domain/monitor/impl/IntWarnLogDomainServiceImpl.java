/*
 * Loads the warn log, sets its message and saves it; an unknown id changes nothing.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;

/**
 * 集成预警日志领域服务实现
 */
public class IntWarnLogDomainServiceImpl implements IIntWarnLogDomainService {

    private static final String ENTITY = "hrdi_intwarnlog";

    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    @Override
    public void updateIntWarnLog(long intWarnLogId, String message) {
        // The filter matches on the primary key, so an unknown id returns no record.
        QFilter idFilter = new QFilter("id", QCP.equals, intWarnLogId);
        // Only id and message are loaded. The loop runs once per returned record, so an unknown id
        // runs it zero times and nothing is saved or raised.
        commonDomainService.queryByFilters(ENTITY, "id,message", new QFilter[]{idFilter}).values().forEach(warnLog -> {
            warnLog.set("message", message);
            // Each record is saved on its own, right after its message is set.
            SaveServiceHelper.save(new DynamicObject[]{warnLog});
        });
    }
}
