/*
 * Runs MidTblHandleForQueryEntity over three mid-table rows of query entity hrpi_emp_integrate and
 * checks the objects it builds. run() seeds a source system, a data mapping that sends key K1 to
 * business id 777, two employees, the entity object and a configuration tree of four table heads,
 * each with one field row. It then calls handle on the rows and indexes the results by id in byId.
 * Tests call run() once and read byId, the joined sub-objects and the handle's pkRelMap.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import static kd.hdtc.hrdi.TestRows.map;
import static kd.hdtc.hrdi.TestRows.save;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.junit.Before;
import org.junit.Test;

public class MidTblHandleForQueryEntityTest {

    private static final String QE = "hrpi_emp_integrate";
    private MidTblHandleForQueryEntity handle;
    private DynamicObject[] rows;
    /**
     * Result objects by id, filled by run(); there are two of them after a run.
     */
    private final Map<Long, DynamicObject> byId = new HashMap<>();

    @Before
    public void setUp() {
        DataStore.clear();
    }

    private DynamicObject run() {
        DynamicObject src = save("hrdi_intsourcesys", "number", "SRC");
        // Maps source key K1 under SRC to 777, so the row with key K1 is expected to reuse id 777.
        save("hrdi_hrdatamapping", "entityobjid", QE, "hrdisourcesys", src, "hrdisourcesyskey", "K1", "bizdatakey", 777L);
        DynamicObject emp = save("hrpi_employee", "empnumber", "N1");
        // A second employee, so the base-data lookup by empnumber has to pick the matching row,
        // not just any row.
        save("hrpi_employee", "empnumber", "N0");
        save("bos_entityobject", "id", QE, "number", QE);
        List<Map<String, Object>> tree = new ArrayList<>();
        String[] entities = {"pernontsprop", "empentrel", "empentrel", "onboardempexp"};
        String[] fields = {"gender0", "employee1", "iscurrentversion1", "position3"};
        for (int i = 0; i < 4; i++) {
            // Head i gets id 10*i+1 (1, 11, 21, 31), and the field row after it points to that
            // head through pid; the field's entity number is its alias without digits, for example
            // "employee1" gives "employee".
            tree.add(map("id", 10L * i + 1, "pid", 0L, "entitynumber", "hrpi_" + entities[i] + "_integ", "istablehead", true));
            tree.add(map("pid", 10L * i + 1, "entitynumber", fields[i].replaceAll("\\d", ""), "numberalias", fields[i],
                    "isfield", true, "isintegrationfield", true, "isbasedata", i == 1, "referenceprop", "empnumber"));
        }
        save("hrdi_midtableconfig", "entityobj", QE, "midentitynumber", "hrdi_0tp", "enable", "1", "treeentryentity", tree);
        // Rows one and two share business key N1 and row three has N3; the tests expect two
        // objects in all, with 777's relation holding only the first row's id.
        rows = new DynamicObject[]{
                mid("K1", "N1", "gender0", "F", "employee1", "N1", "position3", "DEV", "managingorg", "ORG", "iscurrentversion1", true),
                mid("K2", "N1", "gender0", "X"), mid("K3", "N3", "gender0", "M", "employee1", "N9")};
        // "empnumber2" is the business-key field, the same one mid() sets on each row.
        handle = new MidTblHandleForQueryEntity(QE, "empnumber2", (QueryEntityType) MetadataServiceHelper.getDataEntityType(QE), "hrdi_0tp");
        handle.handle(rows).forEach(dy -> byId.put(dy.getLong("id"), dy));
        return emp;
    }

    /**
     * The source system, key and business key are set after the save, on the objects that are
     * passed to handle.
     */
    private static DynamicObject mid(String key, String bizKey, Object... values) {
        DynamicObject dy = save("hrdi_0tp", values);
        dy.set("hrdisourcesys", "SRC");
        dy.set("hrdisourcesyskey", key);
        dy.set("empnumber2", bizKey);
        return dy;
    }

    /**
     * Returns the one result id other than 777; get() assumes that run() produced it.
     */
    private long fresh() {
        return byId.keySet().stream().filter(id -> id != 777L).findFirst().get();
    }

    private DynamicObject joined(long id, String entity) {
        // Each joined object sits under the property hrpi_<entity>_integ of the main object.
        return byId.get(id).getDynamicObject("hrpi_" + entity + "_integ");
    }

    /** One main object per business key, with its joined objects, values, ids and row relation. */
    @Test
    public void testOneObjectPerBusinessKey() {
        run();
        assertEquals(2, byId.size());
        assertEquals("F", byId.get(777L).getString("gender"));
        assertEquals("DEV", joined(777L, "onboardempexp").getString("position"));
        // managingorg is not in the configured tree, yet its value is expected on the joined
        // managingscope object.
        assertEquals("ORG", joined(777L, "managingscope").getString("managingorg"));
        long fresh = fresh();
        assertEquals("M", byId.get(fresh).getString("gender"));
        assertEquals(Collections.singleton(rows[0].getLong("id")), handle.pkRelMap.get(777L));
        assertEquals(Collections.singleton(rows[2].getLong("id")), handle.pkRelMap.get(fresh));
    }

    /** An aliased path fills only the entity it names. */
    @Test
    public void testAliasMapping() {
        run();
        assertTrue(joined(777L, "empentrel").getBoolean("iscurrentversion"));
        // iscurrentversion1 is the alias on the empentrel head, so only that joined object gets
        // true; the main object and the other joined objects stay false.
        assertFalse(byId.get(777L).getBoolean("iscurrentversion"));
        assertFalse(joined(777L, "managingscope").getBoolean("iscurrentversion"));
        assertFalse(joined(777L, "onboardempexp").getBoolean("iscurrentversion"));
        assertNull(byId.get(777L).get("position"));
    }

    /** Base data are loaded by the configured reference property; an unknown value leaves none. */
    @Test
    public void testBasedataLoad() {
        DynamicObject emp = run();
        assertEquals(emp.getPkValue(), joined(777L, "empentrel").getDynamicObject("employee").getPkValue());
        // The row with key K3 names employee N9, which has no hrpi_employee row, so no employee is
        // set.
        assertNull(joined(fresh(), "empentrel").get("employee"));
    }

    /** A key mapped under the row's source system gives its id; one mapped under another system does not. */
    @Test
    public void testIdReuse() {
        DynamicObject other = save("hrdi_intsourcesys", "number", "OTHER");
        // K3 is mapped to 888 only under OTHER, while the row's source system is SRC, so 888 must
        // not be reused.
        save("hrdi_hrdatamapping", "entityobjid", QE, "hrdisourcesys", other, "hrdisourcesyskey", "K3", "bizdatakey", 888L);
        run();
        assertTrue(byId.containsKey(777L));
        assertFalse(byId.containsKey(888L));
        assertTrue(fresh() > 0);
    }
}
