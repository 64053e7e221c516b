/* Stand-in for the host platform: saving, into the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    /** See DataStore.save. */
    public static void save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }
}
