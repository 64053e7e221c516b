/* Stand-in for the host platform: an attachment count field. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentCountProp extends DynamicProperty {
}
