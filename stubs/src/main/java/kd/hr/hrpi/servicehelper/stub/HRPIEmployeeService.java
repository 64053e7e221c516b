/* Stand-in for the remote HR person service (app hrpi): its employee service. */
package kd.hr.hrpi.servicehelper.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;

/** Employee status. */
public final class HRPIEmployeeService {
    private HRPIEmployeeService() {
    }

    /**
     * Each number to TRUE when a current hrpi_employee with that empnumber is in service
     * (businessstatus "1"), else FALSE; the number kind ("EMPNUMBER") is not checked.
     */
    public static Map<String, Boolean> checkEmployeeStatus(List<String> numbers, String numberType) {
        Map<String, Boolean> result = new HashMap<>(16);
        numbers.forEach(number -> result.put(number, Boolean.FALSE));
        for (DynamicObject emp : DataStore.load("hrpi_employee",
                new QFilter[]{new QFilter("empnumber", "in", numbers), QFilterConstants.Q_CURRENTVERSION})) {
            if ("1".equals(emp.getString("businessstatus"))) {
                result.put(emp.getString("empnumber"), Boolean.TRUE);
            }
        }
        return result;
    }
}
