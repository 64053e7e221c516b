/*
 * Loads the warn log, sets its message and saves it; an unknown id changes nothing.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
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

    private static final Log LOG = LogFactory.getLog(IntWarnLogDomainServiceImpl.class);

    private static final String ENTITY = "hrdi_intwarnlog";

    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    @Override
    public void updateIntWarnLog(long intWarnLogId, String message) {
        QFilter idFilter = new QFilter("id", QCP.equals, intWarnLogId);
        DynamicObject warnLog = commonDomainService.queryByFilters(ENTITY, "id,message", new QFilter[]{idFilter})
                .values().stream().findFirst().orElse(null);
        if (warnLog == null) {
            LOG.info("updateIntWarnLog: no warn log {}", intWarnLogId);
            return;
        }
        warnLog.set("message", message);
        SaveServiceHelper.save(new DynamicObject[]{warnLog});
    }
}
