package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import static java.util.Collections.singleton;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.TestRows;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * Tests the hrdi_hrdatamapping entity service. It covers conversion between DataMapping and stored
 * rows, saving and querying by entity, source system and source key, copying fields between
 * mappings, the domain query, and the effective-status updates after a sync. dm() derives the
 * employee and cmpemp ids from the person id and the depemp id from the business key, so a stored
 * row can be compared as a flat list. rec() saves raw records, status() reads one back by source
 * key, and row() wraps a mapping and a sync object into an IntRowResult with a success flag.
 */
public class HrDataMappingEntityServiceImplTest {
    private static final String E = "hrpi_emp_integrate";
    private IDataMappingEntityService svc;
    private DynamicObject sys;

    @Before
    public void setUp() {
        DataStore.clear();
        svc = new DataMappingFactory().getDataMappingEntityService(E);
        sys = TestRows.save("hrdi_intsourcesys", "number", "S");
    }

    /**
     * For example, dm("k1", "E1", 10L, 1, "1") gives person 1, employee 2, cmpemp 3 and depemp 10;
     * a null business key leaves depemp null.
     */
    private DataMapping dm(String key, String number, Long biz, long person, String status) {
        DataMapping m = new DataMapping();
        m.setEntityObjId(E);
        m.setSourceSys(sys);
        m.setSourceDataKey(key);
        m.setBizDataKey(biz);
        m.setNumber(number);
        m.setPersonId(person);
        m.setEmployeeId(person + 1);
        m.setCmpempId(person + 2);
        m.setDepempId(biz);
        m.setEffectiveStatus(status);
        return m;
    }

    private List<DynamicObject> query(String key) {
        // Looks records up by entity E, the id of source system S and one source key.
        return svc.query(E, singleton(sys.getLong("id")), singleton(key));
    }

    private void rec(String key, long biz, String number, String status) {
        TestRows.save("hrdi_hrdatamapping", "entityobjid", E, "hrdisourcesys", sys, "hrdisourcesyskey", key,
                "bizdatakey", biz, "number", number, "effectivestatus", status);
    }

    private String status(String key) {
        // Takes the first match, so the key must have been saved.
        return query(key).get(0).getString("effectivestatus");
    }

    private IntRowResult row(long id, String number, Object otherInfo, Long oldPerson, boolean ok) {
        // The mapping's source key is "r" plus id, its business key and depemp are id, and the
        // sync object also has that id.
        DataMapping m = dm("r" + id, number, id, 0, null);
        m.setOldPerson(oldPerson);
        BizDataSyncDataMappingBo bo = new BizDataSyncDataMappingBo(m, TestRows.build("hrpi_person", "id", id));
        bo.setOtherInfo(otherInfo);
        return new IntRowResult(bo, ok);
    }

    /** Create, save, query back (only matching records), modify in place, query back. */
    @Test
    public void createSaveQueryModify() {
        DataMapping other = dm("k1", "X", 9L, 9, "1");
        other.setEntityObjId("hrpi_person");
        DynamicObject sys2 = TestRows.save("hrdi_intsourcesys", "number", "S2");
        DataMapping otherSys = dm("k1", "X", 9L, 9, "1");
        otherSys.setSourceSys(sys2);
        // Four rows: the target k1, a different key, a different entity and a different source
        // system; only the first one may match query("k1").
        svc.save(new DynamicObject[]{svc.toDynamicObject(null, dm("k1", "E1", 10L, 1, "1")),
                svc.toDynamicObject(null, dm("k2", "X", 9L, 9, "1")), svc.toDynamicObject(null, other),
                svc.toDynamicObject(null, otherSys)});
        List<DynamicObject> found = query("k1");
        assertEquals(1, found.size());
        DataMapping read = svc.toDataMapping(new DataMapping(), found.get(0));
        assertEquals(Arrays.asList(10L, 1L, 2L, 3L, 10L, "E1", "1"), Arrays.asList(read.getBizDataKey(),
                read.getPersonId(), read.getEmployeeId(), read.getCmpempId(), read.getDepempId(), read.getNumber(),
                read.getEffectiveStatus()));
        // A null row leaves the passed mapping as it is and returns the same object.
        assertSame(read, svc.toDataMapping(read, null));
        assertEquals(Long.valueOf(10L), read.getBizDataKey());

        DataMapping changed = dm("k9", "E2", 20L, 5, "2");
        changed.setEntityObjId("hrpi_person");
        changed.setSourceSys(sys2);
        DynamicObject dy = found.get(0);
        // Given an existing row, toDynamicObject fills it in place and returns the same object.
        assertSame(dy, svc.toDynamicObject(dy, changed));
        svc.save(new DynamicObject[]{dy});
        dy = query("k1").get(0);
        // The entity and source system stay those of the stored row, even though changed names
        // hrpi_person and S2; the key stays k1 too, since query("k1") still finds the row. All
        // other fields come from changed.
        assertEquals(Arrays.asList(E, sys.getLong("id"), 20L, 5L, 6L, 7L, 20L, "E2", "2"), Arrays.asList(
                dy.getString("entityobjid"), dy.getLong("hrdisourcesys.id"), dy.getLong("bizdatakey"),
                dy.getLong("personid"), dy.getLong("employeeid"), dy.getLong("cmpempid"), dy.getLong("depempid"),
                dy.getString("number"), dy.getString("effectivestatus")));
        // The store still holds four rows, so saving the modified row updated it and added none.
        assertEquals(4, DataStore.load("hrdi_hrdatamapping", null).length);
    }

    /** setDataMappingOtherField copies ids, number and status; setQueryMappingOtherField reads empnumber2 of row one. */
    @Test
    public void otherFields() {
        DataMapping to = dm("k2", "X", 9L, 9, "4");
        // to keeps its own source key and business key and takes the ids, number and status of the
        // first mapping.
        svc.setDataMappingOtherField(dm("k1", "E1", 10L, 1, "2"), to);
        assertEquals(Arrays.asList("k2", 9L, 1L, 2L, 3L, 10L, "E1", "2"), Arrays.asList(to.getSourceDataKey(),
                to.getBizDataKey(), to.getPersonId(), to.getEmployeeId(), to.getCmpempId(), to.getDepempId(),
                to.getNumber(), to.getEffectiveStatus()));
        svc.setQueryMappingOtherField(Arrays.asList(TestRows.build("hrpi_person", "empnumber2", "N1"),
                TestRows.build("hrpi_person", "empnumber2", "N2")), to);
        assertEquals("N1", to.getNumber());
    }

    /** The domain query fills matched mappings and leaves unmatched ones with a null business key. */
    @Test
    public void domainQuery() {
        svc.save(new DynamicObject[]{svc.toDynamicObject(null, dm("k1", "E1", 10L, 1, "2"))});
        // Both start with a null business key; only k1 is stored.
        DataMapping hit = dm("k1", null, null, 0, null);
        DataMapping miss = dm("k2", null, null, 0, null);
        List<DataMapping> out = ServiceFactory.getService(IDataMappingDomainService.class).query(Arrays.asList(hit, miss));
        assertEquals(Arrays.asList(hit, miss), out);
        assertEquals(Arrays.asList(10L, 1L, "E1", "2"), Arrays.asList(hit.getBizDataKey(), hit.getPersonId(),
                hit.getNumber(), hit.getEffectiveStatus()));
        assertNull(miss.getBizDataKey());
    }

    /** Success "1"->"2", failure "1"->"4", earlier "2" of a fresh success number -> "3", others kept. */
    @Test
    public void effectiveStatus() {
        // a and b have status "1" and match the success and failure rows by business key; c and e
        // are earlier "2" records of the same numbers; d matches business key 10 but has status
        // "4".
        rec("a", 10, "E1", "1");
        rec("b", 20, "E2", "1");
        rec("c", 5, "E1", "2");
        rec("d", 10, "E1", "4");
        rec("e", 6, "E2", "2");
        svc.updateDataMappingEffectiveStatus(Arrays.asList(row(10, "E1", Boolean.FALSE, null, true),
                row(20, "E2", Boolean.FALSE, null, false)));
        // d keeps "4", so only "1" records move; e keeps "2" because E2's row failed.
        assertEquals(Arrays.asList("2", "4", "3", "4", "2"),
                Arrays.asList(status("a"), status("b"), status("c"), status("d"), status("e")));
    }

    /** A record just moved to "2" stays "2"; an old person discards, other-info not FALSE does not. */
    @Test
    public void justEffectiveNotDiscarded() {
        rec("a", 10, "E1", "1");
        rec("c", 5, "E1", "2");
        rec("f", 11, "E3", "1");
        rec("g", 7, "E3", "2");
        // The first row has null other-info but an old person, so the earlier E1 record c becomes
        // "3"; the second row has other-info TRUE and no old person, so g stays "2".
        svc.updateDataMappingEffectiveStatus(Arrays.asList(row(10, "E1", null, 99L, true),
                row(11, "E3", Boolean.TRUE, null, true)));
        assertEquals(Arrays.asList("2", "3", "2", "2"), Arrays.asList(status("a"), status("c"), status("f"), status("g")));
    }

    /** An empty result list changes nothing. */
    @Test
    public void emptyResults() {
        rec("a", 10, "E1", "1");
        svc.updateDataMappingEffectiveStatus(new ArrayList<>());
        assertEquals("1", status("a"));
    }
}
