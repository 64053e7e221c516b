/*
 * Tests the mid-table data service: checking a batch, turning raw maps into DynamicObjects with
 * transferMidTableDyn, saving them, and filling in default values. Helpers write a config into the
 * cleared DataStore first: an entity-object row plus an hrdi_midtableconfig row whose tree holds
 * header and field rows. Some tests also write data-mapping rows. Field rows from fld are
 * integration fields with querydefaultvalue on. When a row's hrdisourcesyskey has a mapping,
 * defaults are read from the mapped record; otherwise the fixed defaultvalue is used. The rows
 * helper gives each map an is_delete of false if it has none.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import static kd.hdtc.hrdi.TestRows.map;
import static kd.hdtc.hrdi.TestRows.save;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.handle.QueryEntityDefaultValueHandleFactory;
import kd.hdtc.hrdi.common.HRDIAppConstants;
import kd.hdtc.hrdi.common.pojo.DataMapping;

import org.junit.Before;
import org.junit.Test;

public class MidTableDomainServiceImplTest {

    private final IMidTableDomainService service = ServiceFactory.getService(IMidTableDomainService.class);
    /**
     * The tw_biz fields read back in testCommonDefaults, in the order its assertions list them.
     */
    private static final String[] F = {"level", "dept", "tags", "phone"};
    /**
     * Source-system row saved again in each setUp, and written by mapping as the hrdisourcesys of
     * every mapping row.
     */
    private DynamicObject src;

    @Before
    public void setUp() {
        DataStore.clear();
        src = save("hrdi_intsourcesys", "number", "SRC");
    }

    /** Validate, transfer, save and read back a batch. */
    @Test
    public void testValidateTransferSave() {
        // Binds mid table hrdi_0tw to tw_biz with one field, level, whose fixed default is L1.
        config("tw_biz", "hrdi_0tw", fld(2, "level", "defaultvalue", "L1"));
        // The first row supplies level; the second leaves it out, so it should get the default.
        List<Map<String, Object>> rows = rows(map("hrdisourcesyskey", "K1", "level", "L3"), map("hrdisourcesyskey", "K2"));
        service.syncMidTableValidate("hrdi_0tw", rows);
        // Validates, converts with batch B01 and source system SRC, then saves. Reading back from
        // the store shows what was stored.
        service.saveMidTableData(service.transferMidTableDyn("hrdi_0tw", "B01", "SRC", rows));
        DynamicObject[] saved = DataStore.load("hrdi_0tw", null);
        assertEquals(2, saved.length);
        assertEquals("L3", saved[0].getString("level"));
        assertEquals("L1", saved[1].getString("level"));
        // The second row's number is the batch B01 followed by its sequence 2 as 0002. The row
        // also gets status "0", the source system and the batch, and each row gets its own id.
        assertEquals("B010002", saved[1].getString("hrdinumber"));
        assertEquals(2, saved[1].get("hrdisequence"));
        assertEquals("0", saved[1].getString("hrdiintstatus"));
        assertEquals("SRC", saved[1].getString("hrdisourcesys"));
        assertEquals("B01", saved[1].getString("hrdibatchnumber"));
        assertNotEquals(saved[0].getLong("id"), saved[1].getLong("id"));
        assertEquals(-1, saved[0].get("worktime"));
    }

    /** An unknown table and more than 10000 rows are rejected; none or 10000 rows pass. */
    @Test
    public void testValidationErrors() {
        // An unknown mid table fails with Data_NotFound, and the message names the table.
        OpenApiException e = assertThrows(OpenApiException.class, () -> service.syncMidTableValidate("hrdi_0nope", null));
        assertEquals(ApiErrorCode.Data_NotFound, e.getErrorCode());
        assertTrue(e.getMessage().contains("hrdi_0nope"));
        // A null list and exactly ONE_WRITE_MAX_COUNT rows both pass; one row more fails with
        // Data_Invalid.
        service.syncMidTableValidate("hrdi_0tw", null);
        service.syncMidTableValidate("hrdi_0tw", Collections.nCopies(HRDIAppConstants.ONE_WRITE_MAX_COUNT, map()));
        e = assertThrows(OpenApiException.class, () -> service.syncMidTableValidate("hrdi_0tw", Collections.nCopies(HRDIAppConstants.ONE_WRITE_MAX_COUNT + 1, map())));
        assertEquals(ApiErrorCode.Data_Invalid, e.getErrorCode());
    }

    /** A date takes its format or a timestamp, else fails naming field and value; other conversions. */
    @Test
    public void testConversions() {
        // The config has no field rows, so these conversions use no defaults.
        config("tw_biz", "hrdi_0tw");
        // The first row has a formatted date, a remark, a name as a JSON string and a number. The
        // second has the date as epoch milliseconds in a string.
        DynamicObject[] objs = service.transferMidTableDyn("hrdi_0tw", "B", "SRC", rows(
                map("joindate", "2026-01-05", "remark", "long", "name", "{\"zh_CN\":\"Ann\"}", "worktime", 60),
                map("joindate", "1767225600000")));
        // %tF prints the stored date as year-month-day, so this checks the same day was parsed.
        assertEquals("2026-01-05", String.format("%tF", objs[0].get("joindate")));
        assertEquals(new Date(1767225600000L), objs[1].get("joindate"));
        // The value sent as remark is stored in the remark_tag column.
        assertEquals("long", objs[0].getString("remark_tag"));
        // The JSON name string becomes a multi-language value whose current-locale text is Ann.
        assertEquals("Ann", ((OrmLocaleValue) objs[0].get("name")).getLocaleValue());
        assertEquals(60, objs[0].get("worktime"));
        // A date that is neither in the format nor a timestamp throws, and the message names both
        // the field and the value.
        OpenApiException e = assertThrows(OpenApiException.class,
                () -> service.transferMidTableDyn("hrdi_0tw", "B", "SRC", rows(map("joindate", "5.1.2026"))));
        assertTrue(e.getMessage().contains("joindate") && e.getMessage().contains("5.1.2026"));
    }

    /** A deleted row keeps its raw values; "NULL" clears a field and empties a multi-language value. */
    @Test
    public void testDeleteAndNull() {
        // level and phone both have fixed defaults, L1 and P.
        config("tw_biz", "hrdi_0tw", fld(2, "level", "defaultvalue", "L1"), fld(2, "phone", "defaultvalue", "P"));
        DynamicObject[] objs = service.transferMidTableDyn("hrdi_0tw", "B", "SRC", rows(
                map("is_delete", true, "level", "NULL"),
                map("level", "NULL", "name", new JSONObject(map("zh_CN", "NULL")))));
        // The deleted row keeps the raw text "NULL" in level and gets no default for phone.
        assertEquals("NULL", objs[0].getString("level"));
        assertNull(objs[0].get("phone"));
        // In a live row, "NULL" clears level instead of giving it L1, while the missing phone
        // still gets P. A multi-language "NULL" becomes an empty string.
        assertNull(objs[1].get("level"));
        assertEquals("P", objs[1].getString("phone"));
        assertEquals("", ((OrmLocaleValue) objs[1].get("name")).getLocaleValue());
    }

    /** Queried defaults of a mapped record (own fields, base data, a relation) win over fixed ones unless empty. */
    @Test
    public void testCommonDefaults() {
        DynamicObject d1 = save("tw_dept", "number", "D1");
        DynamicObject d2 = save("tw_dept", "number", "D2");
        // w1 has a level, a single department and two tags; w2 has nothing set.
        DynamicObject w1 = save("tw_biz", "level", "L9", "dept", d1, "tags", new DynamicObject[]{d1, d2});
        DynamicObject w2 = save("tw_biz");
        // The related phone is 555 for w1 and empty for w2.
        save("tw_rel", "biz", w1, "phone", "555");
        save("tw_rel", "biz", w2, "phone", "");
        // K1 maps to w1 and K2 to w2; K3 has no mapping.
        mapping("hrdi_datamapping", "K1", w1, "tw_biz");
        mapping("hrdi_datamapping", "K2", w2, "tw_biz");
        save("bos_entityobject", "id", "tw_rel", "number", "tw_rel");
        // Relation R reads phone from the tw_rel row whose biz points at the mapped record, and
        // writes it to the phone field.
        DynamicObject ref = save("hrdi_intfieldrel", "number", "R", "queryentity", "tw_rel", "queryfield", "phone", "rel", "biz", "intfield", "phone");
        // dept and tags are base data read by number; phone is queried through R and falls back to
        // P.
        config("tw_biz", "hrdi_0tw", fld(2, "level", "defaultvalue", "L1"),
                fld(2, "dept", "isbasedata", true, "referenceprop", "number"), fld(2, "tags", "isbasedata", true, "referenceprop", "number"),
                fld(2, "phone", "defaultvalue", "P", "sourceentityref", ref.getPkValue()));
        DynamicObject[] objs = service.transferMidTableDyn("hrdi_0tw", "B", "SRC", rows(
                map("hrdisourcesyskey", "K1"), map("hrdisourcesyskey", "K2"), map("hrdisourcesyskey", "K3")));
        // K1 takes w1's level, dept's number, both tag numbers joined, and 555 from the relation,
        // each ahead of its fixed default.
        assertEquals(Arrays.asList("L9", "D1", "D1,D2", "555"), values(objs[0], F));
        // K2's record and relation values are empty and K3 has no mapping, so both get the fixed
        // L1 and P. dept and tags have no default, so they stay null.
        assertEquals(Arrays.asList("L1", null, null, "P"), values(objs[1], F));
        assertEquals(Arrays.asList("L1", null, null, "P"), values(objs[2], F));
    }

    /** Person query entity: the four sub-entities by the mapped ids; new rows reuse ids of employees in service. */
    @Test
    public void testPersonDefaults() {
        DynamicObject p = save("hrpi_person", "number", "N1", "iscurrentversion", true);
        // N1 is linked to the person and has businessstatus 1; N2 has none and businessstatus 0.
        DynamicObject e = save("hrpi_employee", "empnumber", "N1", "person", p, "businessstatus", "1", "iscurrentversion", true);
        save("hrpi_employee", "empnumber", "N2", "businessstatus", "0", "iscurrentversion", true);
        DynamicObject c = save("hrpi_cmpemp", "person", p, "iscurrentversion", true);
        DynamicObject d = save("hrpi_depemp", "person", p, "iscurrentversion", true);
        // Each of the four sub-entities holds one value: gender F, the employee link, managing org
        // ORG and position DEV.
        save("hrpi_pernontsprop_integ", "person", p, "gender", "F", "iscurrentversion", true);
        save("hrpi_empentrel_integ", "employee", e, "iscurrentversion", true);
        save("hrpi_managingscope_integ", "cmpemp", c, "managingorg", "ORG", "iscurrentversion", true);
        save("hrpi_onboardempexp_integ", "depemp", d, "position", "DEV", "iscurrentversion", true);
        String qe = "hrpi_emp_integrate";
        // K1 maps to all four ids; K0 maps only the person id, with number N2.
        mapping("hrdi_hrdatamapping", "K1", d, qe, "personid", p.getPkValue(), "employeeid", e.getPkValue(), "cmpempid",
                c.getPkValue(), "depempid", d.getPkValue(), "number", "N1", "effectivestatus", "2");
        mapping("hrdi_hrdatamapping", "K0", d, qe, "personid", p.getPkValue(), "number", "N2", "effectivestatus", "2");
        List<Map<String, Object>> tree = new ArrayList<>();
        String[] entities = {"pernontsprop", "empentrel", "managingscope", "onboardempexp"};
        String[] aliases = {"gender0", "employee1", "managingorg", "position3"};
        // For sub-entity i, head adds header id 10i+1 and billhead 10i+2, and the field hangs
        // under billhead. For i = 1, that gives ids 11 and 12 and field employee with alias
        // employee1 under 12. Only employee is base data, read by empnumber.
        for (int i = 0; i < 4; i++) {
            head(tree, 10 * i + 1, "hrpi_" + entities[i] + "_integ");
            tree.add(fld(10 * i + 2, aliases[i].replaceAll("\\d", ""), "numberalias", aliases[i], "isbasedata", i == 1,
                    "referenceprop", "empnumber"));
        }
        config(qe, "hrdi_0tp", tree);
        DynamicObject[] objs = service.transferMidTableDyn("hrdi_0tp", "B", "SRC", rows(map("hrdisourcesyskey", "K1")));
        // K1 gets F, the employee's number N1, ORG and DEV.
        assertEquals(Arrays.asList("F", "N1", "ORG", "DEV"), values(objs[0], aliases));
        // A handle built straight from one mapping that has only the person and depemp ids still
        // gives gender and position. Its map is keyed by the query entity followed by 0K1.
        DataMapping dm = new DataMapping();
        dm.setEntityObjId(qe);
        dm.setSourceDataKey("K1");
        dm.setPersonId((Long) p.getPkValue());
        dm.setDepempId((Long) d.getPkValue());
        Map<String, Map<String, String>> current = QueryEntityDefaultValueHandleFactory.getHandle(qe, ServiceFactory
                .getService(IMidTableConfigDomainService.class).getEntityFieldByMidTable("hrdi_0tp", true),
                Collections.emptyMap(), Collections.singletonList(dm)).getCurrentDefaultValueMap();
        assertEquals("F", current.get(qe + "0K1").get("gender0"));
        assertEquals("DEV", current.get(qe + "0K1").get("position3"));
        // K2 and K3 have no mapping; they send only an employee number, N1 or N2.
        objs = service.transferMidTableDyn("hrdi_0tp", "B", "SRC", rows(map("hrdisourcesyskey", "K2", "empnumber2", "N1"),
                map("hrdisourcesyskey", "K3", "empnumber2", "N2")));
        // N1 belongs to the employee with businessstatus 1, so K2 gets gender, employee and
        // managing org. Its position is null, as is every value for N2.
        assertEquals(Arrays.asList("F", "N1", "ORG", null), values(objs[0], aliases));
        assertEquals(Arrays.asList(null, null, null, null), values(objs[1], aliases));
    }

    private static List<String> values(DynamicObject dy, String... fields) {
        List<String> list = new ArrayList<>();
        for (String field : fields) {
            // A field left unset stays null in the list, so positions line up with the asked
            // fields.
            list.add(dy.getString(field));
        }
        return list;
    }

    /**
     * Saves a mapping row from query entity, source system, source key and the business record's
     * primary key. Extra pairs in more are appended after these.
     */
    private void mapping(String entity, String key, DynamicObject biz, String entityObj, Object... more) {
        List<Object> kv = new ArrayList<>(Arrays.asList("entityobjid", entityObj, "hrdisourcesys", src, "hrdisourcesyskey", key,
                "bizdatakey", biz.getPkValue()));
        kv.addAll(Arrays.asList(more));
        save(entity, kv.toArray());
    }

    /**
     * A field row under pid whose alias equals its number. It is an integration field with
     * querydefaultvalue on, and the pairs in more are applied last, so they can override any of
     * these, as numberalias does in testPersonDefaults.
     */
    private static Map<String, Object> fld(long pid, String field, Object... more) {
        Map<String, Object> row = map("pid", pid, "entitynumber", field, "numberalias", field, "isfield", true,
                "isintegrationfield", true, "querydefaultvalue", true);
        row.putAll(map(more));
        return row;
    }

    /**
     * Adds a header row under pid 0 and a billhead row with id+1 under it; field rows attach by
     * giving id+1 as their pid.
     */
    private static void head(List<Map<String, Object>> tree, long id, String entity) {
        tree.add(map("id", id, "pid", 0L, "entitynumber", entity, "istablehead", true));
        tree.add(map("id", id + 1, "pid", id, "entitynumber", "billhead", "istablehead", true));
    }

    @SafeVarargs
    private static void config(String entity, String midTable, Map<String, Object>... fields) {
        List<Map<String, Object>> tree = new ArrayList<>();
        head(tree, 1, entity);
        tree.addAll(Arrays.asList(fields));
        config(entity, midTable, tree);
    }

    private static void config(String entity, String midTable, List<Map<String, Object>> tree) {
        save("bos_entityobject", "id", entity, "number", entity);
        // The config is saved as enabled, with the tree rows as its treeentryentity entries.
        save("hrdi_midtableconfig", "number", midTable, "entityobj", entity, "midentitynumber", midTable, "enable", "1",
                "treeentryentity", tree);
    }

    @SafeVarargs
    private static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            row.putIfAbsent("is_delete", false);
            list.add(row);
        }
        return list;
    }
}
