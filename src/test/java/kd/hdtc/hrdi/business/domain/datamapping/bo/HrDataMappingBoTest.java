/*
 * Checks how data mappings of hrpi_emp_integrate get their person, employee, cmpemp and depemp
 * ids, through addDataMappingOtherFieldId and through HrDataMappingBo.dataMappingHandle. setUp
 * seeds source system S, credential type ID, the person certPerson holding certificate C1, an
 * employee E1 in service (status "1") and an employee E2 not in service (status "0"). dm() pairs
 * each mapping with a sync object carrying its certificate and appends the pair to bos, so
 * bos.get(i) belongs to the i-th dm() call. assertFresh takes ids above certPerson as newly
 * created.
 */
package kd.hdtc.hrdi.business.domain.datamapping.bo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.TestRows;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

public class HrDataMappingBoTest {
    private IDataMappingEntityService svc;
    private DynamicObject sys;
    private DynamicObject type;
    private long certPerson;
    /**
     * Shared by every dm() call in a test; its order is the order of those calls.
     */
    private final List<BizDataSyncDataMappingBo> bos = new ArrayList<>();

    @Before
    public void setUp() {
        DataStore.clear();
        svc = new DataMappingFactory().getDataMappingEntityService("hrpi_emp_integrate");
        sys = TestRows.save("hrdi_intsourcesys", "number", "S");
        type = TestRows.save("hrpi_credentialstype", "number", "ID");
        certPerson = TestRows.save("hrpi_person", "number", "P0", "iscurrentversion", true).getLong("id");
        TestRows.save("hrpi_percre", "person", certPerson, "credentialstype", type, "number", "C1", "iscurrentversion", true);
        TestRows.save("hrpi_employee", "empnumber", "E1", "businessstatus", "1", "iscurrentversion", true);
        TestRows.save("hrpi_employee", "empnumber", "E2", "businessstatus", "0", "iscurrentversion", true);
    }

    /** A mapping of number/biz key and its sync object carrying the certificate number. */
    private DataMapping dm(String number, long biz, String cert) {
        DataMapping m = new DataMapping();
        m.setEntityObjId("hrpi_emp_integrate");
        m.setSourceSys(sys);
        // The source key is "k" plus the business key, for example "k100".
        m.setSourceDataKey("k" + biz);
        m.setBizDataKey(biz);
        m.setNumber(number);
        DynamicObject obj = TestRows.build("hrpi_person", "credentialsnumber", cert, "credentialstype", type);
        bos.add(new BizDataSyncDataMappingBo(m, obj));
        return m;
    }

    private List<Long> ids(DataMapping m) {
        return Arrays.asList(m.getPersonId(), m.getEmployeeId(), m.getCmpempId(), m.getDepempId());
    }

    private void assertFresh(DataMapping m) {
        // Only person, employee and cmpemp are checked as new; depemp is checked against the
        // business key instead.
        assertTrue(m.getPersonId() > certPerson && m.getEmployeeId() > certPerson && m.getCmpempId() > certPerson);
        assertEquals(m.getBizDataKey(), m.getDepempId());
        assertEquals("1", m.getEffectiveStatus());
    }

    private HrDataMappingBo handle(DataMapping... news) {
        // Earlier mappings are keyed by number followed by the source system id, for example "E2"
        // then the id of S, with entry ids 1, 2, 3, 4.
        Map<String, List<FourFloorPersonIdEntry>> old = new HashMap<>();
        old.put("E2" + sys.getLong("id"), Collections.singletonList(new FourFloorPersonIdEntry(1, 2, 3, 4)));
        HrDataMappingBo bo = new HrDataMappingBo(new ArrayList<>(Arrays.asList(news)), null, bos, old);
        bo.dataMappingHandle();
        return bo;
    }

    private void assertArg(BizPersonDataMappingArgs arg, DataMapping m) {
        // The argument's old number is expected to equal the mapping's current number.
        assertEquals(Arrays.asList(m.getSourceDataKey(), m.getNumber(), m.getNumber()),
                Arrays.asList(arg.getSourceDataKey(), arg.getNumber(), arg.getOldNumber()));
        assertEquals(Arrays.asList(m.getPersonId(), m.getEmployeeId(), m.getCmpempId(), m.getDepempId()),
                Arrays.asList(arg.getPersonIdMap().get("personid"), arg.getPersonIdMap().get("employeeid"),
                        arg.getPersonIdMap().get("cmpempid"), arg.getPersonIdMap().get("depempid")));
    }

    /** No earlier mapping, no person by certificate: fresh ids, depemp = business key, status "1". */
    @Test
    public void freshMapping() {
        DataMapping m = dm("E9", 100, "C9");
        // The empty second list means no failed mappings; C9 matches no certificate and E9 has no
        // earlier mapping.
        svc.addDataMappingOtherFieldId(new ArrayList<>(Collections.singletonList(m)), new ArrayList<>(), bos);
        assertFresh(m);
        assertNull(m.getOldPerson());
    }

    /** An earlier effective mapping of an employee in service: the first entry's ids, even with a certificate match. */
    @Test
    public void employeeInService() {
        // Three earlier E1 mappings: one with status "3" and two with status "2". Only the first
        // "2" entry has all four ids, and those are the ones expected.
        TestRows.save("hrdi_hrdatamapping", "hrdisourcesys", sys, "number", "E1", "effectivestatus", "3", "personid", 7L);
        TestRows.save("hrdi_hrdatamapping", "hrdisourcesys", sys, "number", "E1", "effectivestatus", "2",
                "personid", 1L, "employeeid", 2L, "cmpempid", 3L, "depempid", 4L);
        TestRows.save("hrdi_hrdatamapping", "hrdisourcesys", sys, "number", "E1", "effectivestatus", "2", "personid", 8L);
        DataMapping m = dm("E1", 100, "C1");
        svc.addDataMappingOtherFieldId(new ArrayList<>(Collections.singletonList(m)), new ArrayList<>(), bos);
        // The depemp is 100, the business key, not the earlier entry's 4.
        assertEquals(Arrays.asList(1L, 2L, 3L, 100L), ids(m));
        assertEquals("1", m.getEffectiveStatus());
        assertNull(m.getOldPerson());
    }

    /** Earlier mapping, employee not in service, no certificate match: fresh ids, other-info FALSE, one argument. */
    @Test
    public void notInService() {
        // E2 has an earlier entry in the old map, but its employee is not in service, and C9
        // matches no certificate.
        DataMapping m = dm("E2", 100, "C9");
        HrDataMappingBo bo = handle(m);
        assertFresh(m);
        assertNull(m.getOldPerson());
        // The sync object of a fresh mapping is marked with other-info FALSE.
        assertEquals(Boolean.FALSE, bos.get(0).getOtherInfo());
        assertEquals(1, bo.getDataMappingArgsList().size());
        assertArg(bo.getDataMappingArgsList().get(0), m);
    }

    /** A person found by certificate, with or without an earlier mapping: re-hire with fresh ids. */
    @Test
    public void rehire() {
        // Both carry C1, so both resolve to certPerson as old person: E9 has no earlier entry, and
        // E2 has one.
        DataMapping first = dm("E9", 100, "C1");
        DataMapping earlier = dm("E2", 200, "C1");
        HrDataMappingBo bo = handle(first, earlier);
        for (int i = 0; i < 2; i++) {
            DataMapping m = i == 0 ? first : earlier;
            assertFresh(m);
            assertEquals(Long.valueOf(certPerson), m.getOldPerson());
            assertEquals(Boolean.FALSE, bos.get(i).getOtherInfo());
            assertArg(bo.getDataMappingArgsList().get(i), m);
        }
    }

    /** Failed mappings: a live depemp gives its ids and is appended untouched; a gone one is handled as new. */
    @Test
    public void failedMappings() {
        // A full chain from person to depemp, saved without iscurrentversion; d becomes the
        // business key of the live failed mapping.
        long p = TestRows.save("hrpi_person", "number", "P1").getLong("id");
        long e = TestRows.save("hrpi_employee", "empnumber", "E5", "person", p).getLong("id");
        long c = TestRows.save("hrpi_cmpemp", "person", p, "employee", e).getLong("id");
        long d = TestRows.save("hrpi_depemp", "person", p, "employee", e, "cmpemp", c).getLong("id");
        DataMapping m = dm("E9", 100, null);
        DataMapping live = dm("E5", d, null);
        live.setEffectiveStatus("4");
        // 999 has no depemp row, so this failed mapping is handled like a new one.
        DataMapping gone = dm("E6", 999, null);
        List<DataMapping> news = new ArrayList<>(Collections.singletonList(m));
        svc.addDataMappingOtherFieldId(news, new ArrayList<>(Arrays.asList(live, gone)), bos);
        // After the call the list holds the original mapping, then the gone one handled as new,
        // then the live one appended last.
        assertEquals(Arrays.asList(m, gone, live), news);
        // The live mapping gets person, employee and cmpemp from the chain, its depemp stays null
        // and its status stays "4".
        assertEquals(Arrays.asList(p, e, c, null), ids(live));
        assertEquals("4", live.getEffectiveStatus());
        assertFresh(gone);
    }

    /** Both lists empty: returns before any lookup, so even a null sync list is never read. */
    @Test
    public void emptyLists() {
        svc.addDataMappingOtherFieldId(new ArrayList<>(), new ArrayList<>(), null);
    }
}
