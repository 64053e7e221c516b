/* Stand-in for the remote HR person service (app hrpi): its person service. */
package kd.hr.hrpi.servicehelper.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;

/** Persons by certificate. */
public final class HRPIPersonService {
    private HRPIPersonService() {
    }

    /**
     * For {"credentialsType": type id, "numbers": certificate numbers}, gives {"data": [{"number",
     * "credentialstype_id", "hrpi_person": {"id"}}]}, one item per current hrpi_percre row held by a person.
     */
    public static Map<String, Object> getPersonInfoByCert(Map<String, Object> certInfo) {
        List<Map<String, Object>> data = new ArrayList<>();
        QFilter[] filters = {new QFilter("credentialstype", "=", certInfo.get("credentialsType")),
                new QFilter("number", "in", certInfo.get("numbers")), QFilterConstants.Q_CURRENTVERSION};
        for (DynamicObject cert : DataStore.load("hrpi_percre", filters)) {
            long personId = cert.getLong("person_id");
            if (personId == 0) {
                continue;
            }
            Map<String, Object> person = new HashMap<>(2);
            person.put("id", personId);
            Map<String, Object> item = new HashMap<>(4);
            item.put("number", cert.getString("number"));
            item.put("credentialstype_id", cert.getLong("credentialstype_id"));
            item.put("hrpi_person", person);
            data.add(item);
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("data", data);
        return result;
    }
}
