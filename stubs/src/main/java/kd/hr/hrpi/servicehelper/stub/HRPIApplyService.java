/* Stand-in for the remote HR person service (app hrpi): its apply service. */
package kd.hr.hrpi.servicehelper.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes persons, employee entry relations and org relations. Each call returns
 * {"success": true, "data": [{"id": row id, ...}]}, one data item per map.
 */
public final class HRPIApplyService {
    private HRPIApplyService() {
    }

    /** Adds a person from each map and an in-service employee of it; data items also carry "employee_id". */
    public static Map<String, Object> addEmployee(List<Map<String, Object>> rows, String source) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> personValues = new HashMap<>(row);
            personValues.remove("id");
            long personId = HRPIRows.write("hrpi_person", personValues, null);
            Map<String, Object> extra = new HashMap<>(4);
            extra.put("person", personId);
            if (row.get("empnumber") == null) {
                extra.put("empnumber", row.get("number"));
            }
            long employeeId = HRPIRows.write("hrpi_employee", personValues, extra);
            Map<String, Object> item = new HashMap<>(4);
            item.put("id", personId);
            item.put("employee_id", employeeId);
            data.add(item);
        }
        return HRPIRows.result(data);
    }

    /** Inserts or updates hrpi_person rows. */
    public static Map<String, Object> savePersonInfo(List<Map<String, Object>> rows, String source) {
        return HRPIRows.save("hrpi_person", rows);
    }

    /** Inserts or updates hrpi_empentrel_integ rows. */
    public static Map<String, Object> saveEmpentrels(List<Map<String, Object>> rows, String source) {
        return HRPIRows.save("hrpi_empentrel_integ", rows);
    }

    /** Inserts or updates hrpi_emporgrelall rows. */
    public static Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> rows, String source) {
        return HRPIRows.save("hrpi_emporgrelall", rows);
    }
}
