/*
 * Tests the person entity service and the emporgrelall service against rows in DataStore,
 * comparing results by id. Each test starts from an empty store. Most tests call seed(), which
 * builds one current person p1 with an employee, a company employment, two department employments
 * and three file records, plus a non-current person p2. Four-floor results are checked by
 * assertEntries as groups of four ids: person, employee, cmpemp, depemp. testWrites seeds nothing
 * and reads its own writes back through the same service.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import static kd.hdtc.hrdi.TestRows.map;
import static kd.hdtc.hrdi.TestRows.save;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.business.application.external.entity.IEmporgrelAllEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

public class PersonEntityServiceImplTest {
    /**
     * JUnit 4 makes a new instance for each test method, so this service handle and the id fields
     * below start fresh every time.
     */
    private final IPersonEntityService svc = ServiceFactory.getService(IPersonEntityService.class);
    /**
     * Ids of the seeded rows, set only by seed(); a test that skips seed() sees zero in all of
     * them.
     */
    private long p1, p2, e1, c1, d1, d2;

    @Before
    public void setUp() {
        // Several assertions expect exact sizes or key sets, so rows left by an earlier test would
        // break them.
        DataStore.clear();
    }

    /**
     * The save order is required because each row stores ids of rows saved before it: the employee
     * needs p1, the cmpemp needs e1, and each depemp needs c1.
     */
    private void seed() {
        p1 = id(save("hrpi_person", "number", "P1", "name", "Ann", "headsculpture", "a.png", "iscurrentversion", true));
        // p2 is not current; the tests use it to check current-only filtering and the all-zero
        // four-floor entry.
        p2 = id(save("hrpi_person", "number", "P2", "name", "Bob", "iscurrentversion", false));
        e1 = id(save("hrpi_employee", "person", p1, "empnumber", "E1", "businessstatus", "1", "iscurrentversion", true));
        c1 = id(save("hrpi_cmpemp", "person", p1, "employee", e1, "iscurrentversion", true));
        d1 = id(save("hrpi_depemp", "person", p1, "cmpemp", c1, "iscurrentversion", true));
        d2 = id(save("hrpi_depemp", "person", p1, "cmpemp", c1, "iscurrentversion", true));
        // The three files differ in depemp, file-type assign value and initstatus;
        // testFourFloorIds expects only one entry for p1, the one ending in d1.
        file(d1, 1010L, "2");
        file(d2, 2020L, "2");
        file(d1, 1050L, "1");
    }

    /**
     * Saves a current file of p1 with business status "1" under the given depemp, and first saves
     * a new file type carrying the given assign value, so every call makes its own file type.
     */
    private void file(long depemp, long assign, String init) {
        save("hrpi_ermanfile", "person", p1, "employee", e1, "cmpemp", c1, "depemp", depemp,
                "filetype", id(save("hrpi_erfiletype", "erfiletypeassign", assign)), "businessstatus", "1",
                "iscurrentversion", true, "datastatus", "1", "initstatus", init);
    }

    /**
     * Reading the id works only after a save, since TestRows.save sets it then.
     */
    private static long id(DynamicObject dy) {
        return dy.getLong("id");
    }

    /**
     * ids are read four at a time in list order; for example, eight ids must match a two-entry
     * list, entry by entry.
     */
    private static void assertEntries(List<FourFloorPersonIdEntry> list, long... ids) {
        assertEquals(ids.length / 4, list.size());
        for (int i = 0; i < ids.length; i += 4) {
            FourFloorPersonIdEntry e = list.get(i / 4);
            assertArrayEquals(Arrays.copyOfRange(ids, i, i + 4),
                    new long[]{e.getPersonId(), e.getEmployeeId(), e.getCmpempId(), e.getDepempId()});
        }
    }

    /** Part-time rows by depemp id: only current rows, keyed by depemp. */
    @Test
    public void testQueryEmpOrgrelAll() {
        seed();
        // The only current emporgrelall row is on d1, with boid 7; its id is checked below.
        long r1 = id(save("hrpi_emporgrelall", "depemp", d1, "boid", 7L, "iscurrentversion", true));
        save("hrpi_emporgrelall", "depemp", d2, "iscurrentversion", false);
        Map<Long, DynamicObject> res = ServiceFactory.getService(IEmporgrelAllEntityService.class)
                .queryEmpOrgrelAll(Arrays.asList(d1, d2, 99L));
        // d2 is missing because its only row is not current, and 99 is missing because it has no
        // row at all.
        assertEquals(Collections.singleton(d1), res.keySet());
        assertEquals(r1, res.get(d1).getLong("id"));
        assertEquals(7L, res.get(d1).getLong("boid"));
    }

    /** Persons by id: current only, with their fields; empty input gives an empty map. */
    @Test
    public void testQueryListByPersonId() {
        seed();
        // Both persons are asked for, but only the current p1 comes back.
        Map<Long, DynamicObject> res = svc.queryListByPersonId(new HashSet<>(Arrays.asList(p1, p2)));
        assertEquals(Collections.singleton(p1), res.keySet());
        DynamicObject p = res.get(p1);
        assertEquals("Ann", p.getString("name"));
        assertEquals("P1", p.getString("number"));
        assertEquals("a.png", p.getString("headsculpture"));
        assertTrue(svc.queryListByPersonId(Collections.emptySet()).isEmpty());
    }

    /** Employee status per number; empty input gives an empty map. */
    @Test
    public void testCheckEmployeeStatus() {
        seed();
        // E2 has business status "0" and no person; it must map to false while E1, with status
        // "1", maps to true.
        save("hrpi_employee", "empnumber", "E2", "businessstatus", "0", "iscurrentversion", true);
        Map<String, Boolean> res = svc.checkEmployeeStatus(Arrays.asList("E1", "E2"));
        // The result is copied into a HashMap<String, Object> so that it can be compared with the
        // Map<String, Object> built by map().
        assertEquals(map("E1", true, "E2", false), new HashMap<String, Object>(res));
        assertTrue(svc.checkEmployeeStatus(Collections.emptyList()).isEmpty());
    }

    /** Persons by certificate: key is certificate number followed by the type id. */
    @Test
    public void testGetPersonInfoByCert() {
        seed();
        long ct = id(save("hrpi_credentialstype", "number", "ID"));
        save("hrpi_percre", "person", p1, "credentialstype", ct, "number", "A100", "iscurrentversion", true);
        // The argument is a map with keys "credentialsType" and "numbers"; "B" has no certificate
        // record, so it gets no entry.
        Map<String, Long> res = svc.getPersonInfoByCert(map("credentialsType", ct, "numbers", Arrays.asList("A100", "B")));
        // The key is the certificate number with the type id appended; for example, with ct = 12
        // the key is "A10012".
        assertEquals(Collections.singletonMap("A100" + ct, p1), res);
    }

    /** Position info of depemps: the service's maps. */
    @Test
    public void testGetDepempInfo() {
        seed();
        save("hrpi_emporgrelall", "depemp", d1, "position", "Dev", "iscurrentversion", true);
        List<Map<String, Object>> res = svc.getDepempInfo(Collections.singletonList(d1));
        assertEquals(1, res.size());
        assertEquals("Dev", res.get(0).get("position"));
        // The depemp value is read through Number so that the check does not depend on which boxed
        // type the service returns.
        assertEquals(d1, ((Number) res.get(0).get("depemp")).longValue());
    }

    /** Four-floor ids: initialised main files only, caller filter, navigation from other rows, empty and placeholder cases. */
    @Test
    public void testFourFloorIds() {
        seed();
        assertEntries(svc.getMainFileFourFloorPersonModels("person", Collections.singletonList(p1)), p1, e1, c1, d1);
        // With a business-status filter, both depemps give entries, in the order they were passed
        // in.
        assertEntries(svc.getFourFloorPersonModelsWithFilter("depemp", Arrays.asList(d1, d2), new QFilter("businessstatus", "=", "1")),
                p1, e1, c1, d1, p1, e1, c1, d2);
        // A null filter makes this method return null, not an empty list.
        assertNull(svc.getFourFloorPersonModelsWithFilter("depemp", Arrays.asList(d1), null));
        // This row carries only the person; listFieldsFilterInfo is expected to reach the same
        // four ids through it.
        long rel = id(save("hrpi_emporgrelall", "person", p1, "iscurrentversion", true));
        assertEntries(svc.listFieldsFilterInfo("hrpi_emporgrelall", Collections.singletonList(rel)), p1, e1, c1, d1);
        assertTrue(svc.listFieldsFilterInfo("hrpi_emporgrelall", Collections.emptyList()).isEmpty());
        // An empty entity number gives an empty list even when the ids are known.
        assertTrue(svc.listFieldsFilterInfo("", Collections.singletonList(rel)).isEmpty());
        assertTrue(svc.getMainFileFourFloorPersonModels("person", Collections.emptyList()).isEmpty());
        // p2 has no employment rows, yet it still gets one entry, with all four ids zero.
        assertEntries(svc.getMainFileFourFloorPersonModels("person", Collections.singletonList(p2)), 0, 0, 0, 0);
    }

    /** Writes go through the person service and land in the store. */
    @Test
    public void testWrites() {
        // addNewPerson returns a map with "success" and a "data" list; the first item of that list
        // holds the new person's "id".
        Map<String, Object> res = svc.addNewPerson(Collections.singletonList(map("number", "P9", "name", "Cy")));
        assertEquals(Boolean.TRUE, res.get("success"));
        long pid = ((Number) ((List<Map<String, Object>>) res.get("data")).get(0).get("id")).longValue();
        assertEquals("Cy", svc.queryListByPersonId(Collections.singleton(pid)).get(pid).getString("name"));
        svc.savePersonInfo(Collections.singletonList(map("id", pid, "name", "Dee")));
        assertEquals("Dee", svc.queryListByPersonId(Collections.singleton(pid)).get(pid).getString("name"));
        // The number of the person just added reports TRUE, although this test saves no
        // hrpi_employee row.
        assertEquals(Boolean.TRUE, svc.checkEmployeeStatus(Collections.singletonList("P9")).get("P9"));
        svc.saveEmpentrels(Collections.singletonList(map("person", pid)));
        // saveEmpentrels writes to hrpi_empentrel_integ, so the row is found there by person.
        assertEquals(1, DataStore.load("hrpi_empentrel_integ", new QFilter[]{new QFilter("person", "=", pid)}).length);
        svc.saveEmpOrgrels(Collections.singletonList(map("person", pid, "position", "QA")));
        assertEquals("QA", DataStore.load("hrpi_emporgrelall", new QFilter[]{new QFilter("person", "=", pid)})[0].getString("position"));
    }
}
