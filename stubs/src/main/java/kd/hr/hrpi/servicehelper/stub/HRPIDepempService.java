/* Stand-in for the remote HR person service (app hrpi): its department-employment service. */
package kd.hr.hrpi.servicehelper.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;

/** Employment files and part-time org relations. */
public final class HRPIDepempService {
    private HRPIDepempService() {
    }

    /**
     * The hrpi_ermanfile rows whose reference {@code field} points at one of {@code ids} and that
     * pass {@code filter} (person_id, employee_id, cmpemp_id, depemp_id readable); null when none.
     */
    public static DynamicObject[] getErManFile(String field, List<Long> ids, QFilter filter) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        DynamicObject[] files = DataStore.load("hrpi_ermanfile", new QFilter[]{new QFilter(field, "in", ids), filter});
        return files.length == 0 ? null : files;
    }

    /** One map (field name to value, references as primary keys) per current hrpi_emporgrelall row of the depemps. */
    public static List<Map<String, Object>> listDataEmpOrgrels(List<Long> depempIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (depempIds == null || depempIds.isEmpty()) {
            return result;
        }
        for (DynamicObject row : DataStore.load("hrpi_emporgrelall",
                new QFilter[]{new QFilter("depemp", "in", depempIds), QFilterConstants.Q_CURRENTVERSION})) {
            result.add(HRPIRows.toMap(row));
        }
        return result;
    }
}
