/*
 * Tests the mid-table configuration domain service on configurations and templates built from
 * entity metadata. The private save() registers the entity and the app, has the service build the
 * entity's field tree, puts the tree rows on a new configuration or template, and marks the remark
 * row as an integration field with an hrdi_intfieldrel source reference. Tests then query,
 * synchronise, delete or build generation parameters from what was saved. Field lists are compared
 * as comma-joined entity numbers through numbers(), and tree rows through col and row from the
 * tree test.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import static kd.hdtc.hrdi.business.domain.middle.impl.MidTableConfigDomainServiceImplTreeTest.col;
import static kd.hdtc.hrdi.business.domain.middle.impl.MidTableConfigDomainServiceImplTreeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.TestRows;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.middle.constants.MidTableConfigConstants;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

public class MidTableConfigDomainServiceImplTest {

    private final IMidTableConfigDomainService service = ServiceFactory.getService(IMidTableConfigDomainService.class);

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /** Saves a configuration (or template) of the entity with its tree rows; remark is an integration field. */
    private DynamicObject save(String page, String entity, String enable) {
        // The entityobj and bizapp fields of the configuration below refer to these rows by id.
        TestRows.save("bos_entityobject", "id", entity, "number", entity);
        TestRows.save("bos_devportal_bizapp", "id", "app", "number", "app");
        MidTableConfigBo bo = new MidTableConfigBo(entity);
        // Fills the bo's row list from the entity's metadata; the list is copied onto the
        // configuration's tree below.
        service.buildFieldsTreeByEntity(bo);
        // The mid entity number is derived by the service itself; for example, tc_bizbill gives
        // hrdi_0bizbill.
        DynamicObject dy = TestRows.build(page, "number", entity, "name", "N", "entityobj", entity,
                "midentitynumber", service.getMidTableName(entity), "bizapp", "app", "enable", enable, "issyspreset", true);
        dy.getDynamicObjectCollection("treeentryentity").addAll(bo.getDynamicObjectList());
        DynamicObject remark = row(bo.getDynamicObjectList(), "remark");
        // An entity without a remark field gets no integration field and no source reference.
        if (remark != null) {
            remark.set("isintegrationfield", true);
            // The reference's queryfield "qf" and rel "rl" come back as the field's query field
            // and reference field in lookups.
            remark.set("sourceentityref", TestRows.save("hrdi_intfieldrel", "number", "r", "entityobj", entity,
                    "queryentity", entity, "queryfield", "qf", "rel", "rl"));
        }
        SaveServiceHelper.save(new DynamicObject[]{dy});
        return dy;
    }

    private static String numbers(List<MidTableConfigField> fields) {
        // Joins with commas and gives "" for an empty list.
        return fields.stream().map(MidTableConfigField::getEntityNumber).reduce((a, b) -> a + "," + b).orElse("");
    }

    /** Name without the first underscore segment (two outside the maker's ISV), cut to the maximum length. */
    @Test
    public void getMidTableName() {
        // The first segment "tc" is dropped and "hrdi_0" is put in front; null gives the bare
        // prefix.
        assertEquals("hrdi_0bizbill", service.getMidTableName("tc_bizbill"));
        assertEquals("hrdi_0", service.getMidTableName(null));
        char[] c = new char[60];
        Arrays.fill(c, 'x');
        // A 62-character name is cut to the maximum length.
        assertEquals(MidTableConfigConstants.TABLE_NAME_MAX_LENGTH, service.getMidTableName("a_" + new String(c)).length());
        System.setProperty("isv", "false");
        try {
            // With isv set to "false", two segments are dropped, so a_b_c_d gives c_d, and a name
            // without an underscore is kept whole.
            assertEquals("hrdi_0c_d,hrdi_0abc", service.getMidTableName("a_b_c_d") + "," + service.getMidTableName("abc"));
        } finally {
            // Clearing the property in finally stops the changed setting from reaching later
            // tests.
            System.clearProperty("isv");
        }
    }

    /** Lookups by mid table (any state) and by business entity (enabled only), with the source reference read through. */
    @Test
    public void lookups() {
        save("hrdi_midtableconfig", "tc_bizbill", "1");
        save("hrdi_midtableconfig", "hrpi_emp_integrate", "0");
        assertEquals("tc_bizbill", service.getBizEntityByMidTable("hrdi_0bizbill"));
        // An unknown mid table gives an empty string, not null.
        assertEquals("", service.getBizEntityByMidTable("hrdi_0none"));
        assertEquals("hrpi_emp_integrate", service.getMidTableConfigByMidTable("hrdi_0emp_integrate").getEntityNumber());
        // Lookup by mid table finds the disabled configuration, while lookup by business number
        // returns null for it.
        assertNull(service.getMidTableConfigByBizNumber("hrpi_emp_integrate"));
        assertNull(service.getMidTableConfigByMidTable("hrdi_0none"));
        MidTableConfig config = service.getMidTableConfigByBizNumber("tc_bizbill");
        assertEquals("hrdi_0bizbill", config.getMidEntityNumber());
        List<MidTableConfigField> fields = config.getFieldConfigList();
        // The tree starts with the entity head and billhead, then the fields id, dept, name and
        // remark.
        assertEquals("tc_bizbill,billhead,id,dept,name,remark", numbers(fields.subList(0, 6)));
        assertEquals(20, fields.size());
        MidTableConfigField remark = fields.get(5);
        assertEquals("tc_bizbill,tc_bizbill,qf,rl,r", remark.getBizEntity() + "," + remark.getQueryEntity() + "," + remark.getQueryField()
                + "," + remark.getRefField() + "," + remark.getSourceEntityRef().getString("number"));
        // dept, at index 3, is base data and mandatory; index 0 is the table head, not a field.
        assertTrue(fields.get(3).isBaseData() && fields.get(3).isMustInput() && fields.get(0).isTableHead() && !fields.get(0).isField());
    }

    /** Field rows of the enabled configuration grouped by their entity path; only integration fields when asked. */
    @Test
    public void getEntityField() {
        save("hrdi_midtableconfig", "tc_bizbill", "1");
        save("hrdi_midtableconfig", "hrpi_emp_integrate", "0");
        // Copied into a TreeMap so that the keys print in sorted order.
        Map<String, List<MidTableConfigField>> all = new TreeMap<>(service.getEntityFieldByMidTable("hrdi_0bizbill", false));
        assertEquals("[tc_bizbill, tc_bizbill.entryentity, tc_bizbill.hidden, tc_bizbill.tree]", all.keySet().toString());
        // Entry and tree fields keep their "entryentity." and "tree." prefixes in their entity
        // numbers.
        assertEquals("id,dept,name,remark,startdate,enddate,calc,secret|entryentity.id,amount|tree.id,tree.pid,node", numbers(all.get("tc_bizbill"))
                + "|" + numbers(all.get("tc_bizbill.entryentity")) + "|" + numbers(all.get("tc_bizbill.tree")));
        Map<String, List<MidTableConfigField>> intFields = service.getEntityFieldByBizNumber("tc_bizbill", true);
        assertEquals("[tc_bizbill]", intFields.keySet().toString());
        // With integration fields only, the three marked fields remain and all of them come under
        // the entity head.
        assertEquals("dept,name,remark", numbers(intFields.get("tc_bizbill")));
        // A configuration with enable "0" yields no fields, by mid table or by business number.
        assertTrue(service.getEntityFieldByMidTable("hrdi_0emp_integrate", false).isEmpty());
        assertTrue(service.getEntityFieldByBizNumber("hrpi_emp_integrate", false).isEmpty());
    }

    /** Integration field numbers, a large text adding its _tag companion. */
    @Test
    public void getMidTableIntFieldListByMidTable() {
        save("hrdi_midtableconfig", "tc_bizbill", "1");
        // remark is a large text, so remark_tag follows it.
        assertEquals("[dept, name, remark, remark_tag]", service.getMidTableIntFieldListByMidTable("hrdi_0bizbill").toString());
    }

    /** App ids, queries excluding or selecting ids, and the preset template's mandatory flag. */
    @Test
    public void queries() {
        long a = save("hrdi_midtableconfig", "tc_bizbill", "1").getLong("id");
        long b = save("hrdi_midtableconfig", "hrpi_emp_integrate", "0").getLong("id");
        save("hrdi_midtableconfigtpl", "tc_bizbill", "1");
        save("hrdi_midtableconfigtpl", "tc_query", "0");
        // There is one app id per configuration, and the repeat is kept.
        assertEquals("[app, app]", service.getBizAppIds().toString());
        List<Long> ids = Collections.singletonList(a);
        // The ids passed are excluded: the configuration table returns only b.
        assertEquals(b, service.queryMidTableConfig("hrdi_midtableconfig", "id", ids)[0].getLong("id"));
        assertEquals(1, service.queryMidTableConfig("hrdi_midtableconfig", "id", ids).length);
        // a is a configuration id, so neither template is excluded.
        assertEquals(2, service.queryMidTableConfig("hrdi_midtableconfigtpl", "id", ids).length);
        // An unknown page gives null.
        assertNull(service.queryMidTableConfig("hrdi_other", "id", ids));
        DynamicObject[] byId = service.queryMidTableConfigById("id", new HashSet<>(ids));
        assertEquals(a, byId[0].getLong("id"));
        assertEquals(1, byId.length);
        // The tc_bizbill template marks name mandatory but not remark; the disabled tc_query
        // template and the missing hrpi_emp_integrate template both give false.
        assertTrue(service.isConfigTplMustInput("tc_bizbill", "name"));
        assertFalse(service.isConfigTplMustInput("tc_bizbill", "remark"));
        assertFalse(service.isConfigTplMustInput("tc_query", "name1"));
        assertFalse(service.isConfigTplMustInput("hrpi_emp_integrate", "name"));
    }

    /** Enabled preset templates without a configuration become configurations with the template's ids; then null. */
    @Test
    public void synPresetDataFromMidTableTpl() {
        // Only this template is enabled and has no configuration; tc_query is disabled, and
        // hrpi_emp_integrate already has a configuration.
        DynamicObject tpl = save("hrdi_midtableconfigtpl", "tc_bizbill", "1");
        save("hrdi_midtableconfigtpl", "tc_query", "0");
        save("hrdi_midtableconfigtpl", "hrpi_emp_integrate", "1");
        save("hrdi_midtableconfig", "hrpi_emp_integrate", "1");
        DynamicObject[] created = service.synPresetDataFromMidTableTpl();
        assertEquals(1, created.length);
        assertEquals(tpl.get("id"), created[0].get("id"));
        // Nothing is left to create on the second call, so it returns null.
        assertNull(service.synPresetDataFromMidTableTpl());
        DynamicObject read = service.queryMidTableConfigById("id", Collections.singleton(tpl.getLong("id")))[0];
        assertEquals("hrdi_0bizbill,N,tc_bizbill", read.get("midentitynumber") + "," + read.get("name") + "," + read.getString("entityobj.id"));
        List<DynamicObject> rows = read.getDynamicObjectCollection("treeentryentity"), tplRows = tpl.getDynamicObjectCollection("treeentryentity");
        // The tree rows are copied with their id, pid and entity number unchanged.
        assertEquals(col(tplRows, "id") + col(tplRows, "pid") + col(tplRows, "entitynumber"), col(rows, "id") + col(rows, "pid") + col(rows, "entitynumber"));
        assertEquals("[tc_bizbill, tc_bizbill.entryentity, tc_bizbill.hidden, tc_bizbill.tree]", new TreeMap<>(service.getEntityFieldByBizNumber("tc_bizbill", false)).keySet().toString());
    }

    /** Deletes by id, number and entity remove only the matching configurations. */
    @Test
    public void deletes() {
        long a = save("hrdi_midtableconfig", "tc_bizbill", "1").getLong("id");
        save("hrdi_midtableconfig", "hrpi_emp_integrate", "1");
        save("hrdi_midtableconfig", "tc_query", "1");
        save("hrdi_midtableconfig", "tc_empty", "1");
        // Deletes one configuration each way: by id, by number and by entity list.
        service.deleteMidTableConfigById(a);
        service.deleteMidTableConfigByNumber("hrpi_emp_integrate");
        service.deleteByEntity(Collections.singletonList("tc_query"));
        assertEquals("tc_empty", col(Arrays.asList(DataStore.load("hrdi_midtableconfig", null)), "number"));
    }

    /** One generation parameter per stored id; unknown ids absent; empty input gives an empty map. */
    @Test
    public void batchBuildGenParam() {
        DynamicObject config = save("hrdi_midtableconfig", "tc_bizbill", "1");
        // Together with dept, name and remark, these make five integration fields.
        row(config.getDynamicObjectCollection("treeentryentity"), "id").set("isintegrationfield", true);
        row(config.getDynamicObjectCollection("treeentryentity"), "amount").set("isintegrationfield", true);
        SaveServiceHelper.save(new DynamicObject[]{config});
        long a = config.getLong("id");
        // 42 matches no stored configuration, so it is left out of the result.
        Map<Long, MetadataGenParam> params = service.batchBuildGenParam(new HashSet<>(Arrays.asList(a, 42L)));
        assertEquals("[" + a + "]", params.keySet().toString());
        MetadataGenParam p = params.get(a);
        assertEquals("hrdi_0bizbill,N,app,5", p.getNumber() + "," + p.getName() + "," + p.getAppId() + "," + p.getFields().size());
        // Property types follow the fields in tree order: dept, although base data, maps to
        // TextProp, and remark to LargeTextProp.
        assertEquals("id:LongProp,dept:TextProp,name:TextProp,remark:LargeTextProp,amount:DecimalProp", p.getFields().stream()
                .map(f -> f.getKey() + ":" + f.getType()).collect(Collectors.joining(",")));
        assertTrue(service.batchBuildGenParam(Collections.emptySet()).isEmpty());
    }
}
