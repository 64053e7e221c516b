/*
 * Builds the warning message for integration-log warnings by filling a template with the number of
 * warned records and a list link filtered by the warn-log id. It then saves the message on that
 * warn log. Single and merged messages take the same path, so the per-record object is ignored.
 */
package kd.hdtc.hrdi.business.warn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.ConfigurationUtil;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;

public class IntLogWarnMessageCompiler implements IEarlyWarnMessageCompiler {

    private final IIntWarnLogDomainService iIntWarnLogDomainService
            = ServiceFactory.getService(IIntWarnLogDomainService.class);

    @Override
    public String getSingleMessage(String expression, List<String> fields, DynamicObject dynamicObject,
            EarlyWarnContext earlyWarnContext) {
        return getMergeMessage(expression, fields, earlyWarnContext);
    }

    @Override
    public String getMergeMessage(String expression, List<String> fields, EarlyWarnContext earlyWarnContext) {
        // With no template or no fields, this returns an empty string and the warn log is not
        // updated.
        if (expression == null || CollectionUtils.isEmpty(fields)) {
            return "";
        }
        Map<String, String> map = new HashMap<>(16);
        String clientFullContextPath = ConfigurationUtil.getString("domain.contextUrl");
        String value = "";
        for (String key : fields) {
            if ("intFailCount".equals(key)) {
                // This counts all warn data in the context, so three records give "3".
                value = earlyWarnContext.getWarnDataList().size() + "";
                map.put(key, value);
            }
            if ("intLogViewUrl".equals(key)) {
                value = clientFullContextPath + "/index.html?formId=bos_list"
                        + "&billFormId=hrdi_intlog&type=list&intWarnLogId="
                        + earlyWarnContext.getCustomData("intWarnLogId");
                // The link is also written into the context's custom data map.
                earlyWarnContext.getCustomDataMap().put("intLogViewUrl", value);
                map.put(key, value);
            }
        }
        StringTemplateParser parser = new StringTemplateParser();
        // Only keys listed in fields that match one of the two names get values. Any other
        // placeholder is looked up as null.
        String messageInfo = parser.parse(expression, map::get);
        Object intWarnLogId = earlyWarnContext.getCustomData("intWarnLogId");
        // The message is saved only when the context carries an intWarnLogId. Its string form must
        // parse as a long.
        if (intWarnLogId != null) {
            iIntWarnLogDomainService.updateIntWarnLog(Long.parseLong(intWarnLogId.toString()), messageInfo);
        }
        return messageInfo;
    }
}
