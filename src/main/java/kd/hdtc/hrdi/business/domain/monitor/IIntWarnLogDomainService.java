/*
 * Writes to the integration warn logs (entity hrdi_intwarnlog).
 */
package kd.hdtc.hrdi.business.domain.monitor;

/**
 * 集成预警日志领域服务
 */
public interface IIntWarnLogDomainService {

    /**
     * 保存预警消息到预警日志
     *
     * @param intWarnLogId warn log id
     * @param message      message
     */
    void updateIntWarnLog(long intWarnLogId, String message);
}
