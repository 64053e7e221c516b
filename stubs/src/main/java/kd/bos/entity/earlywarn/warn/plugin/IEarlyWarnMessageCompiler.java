/* Stand-in for the host platform: the plug-in that writes early-warning messages. */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnMessageCompiler {
    String getSingleMessage(String expression, List<String> fields, DynamicObject dataEntity, EarlyWarnContext context);

    String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context);
}
