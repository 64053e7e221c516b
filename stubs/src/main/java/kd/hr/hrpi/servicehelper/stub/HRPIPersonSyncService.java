/* Stand-in for the remote HR person service (app hrpi): its person sync service. */
package kd.hr.hrpi.servicehelper.stub;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/** Navigates rows of any entity to their person. */
public final class HRPIPersonSyncService {
    private HRPIPersonSyncService() {
    }

    /** The rows of {@code entity} passing {@code filter} whose reference {@code field} is set; never null. */
    public static DynamicObject[] listFieldsFilterInfo(String field, QFilter filter, String entity) {
        return Arrays.stream(DataStore.load(entity, new QFilter[]{filter}))
                .filter(row -> row.get(field) != null).toArray(DynamicObject[]::new);
    }
}
