/*
 * Checks how the mid-table config service builds a flat field tree from an entity, and how it
 * merges an older tree into a newly built one. Each test starts from a cleared DataStore. It may
 * seed a field blacklist, then fills a MidTableConfigBo through buildFieldsTreeByEntity and reads
 * its row list. The col helper joins one column across all rows in order, and the row helper picks
 * a row by entity number, so most assertions compare one joined string. buildEntryByOldValue is
 * tested by editing one built tree and merging it into another.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.TestRows;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;

public class MidTableConfigDomainServiceImplTreeTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets the service through its
     * own field.
     */
    private final IMidTableConfigDomainService service = ServiceFactory.getService(IMidTableConfigDomainService.class);

    @Before
    public void setUp() {
        // Rows saved by one test, such as blacklist, entity-object and relation rows, would
        // otherwise still be in the store during the next test and change which fields get built.
        DataStore.clear();
    }

    /**
     * When blacklist is true, it saves an entity-object row for tc_bizbill and a blacklist row for
     * its field secret before building. The tree built next should then leave secret out. The bo
     * is filled in place by the service and then returned.
     */
    private MidTableConfigBo build(String entity, boolean blacklist) {
        if (blacklist) {
            TestRows.save("bos_entityobject", "id", "tc_bizbill");
            TestRows.save("hrdi_bizfieldblacklist", "entityobj", "tc_bizbill", "fieldnumber", "secret");
        }
        MidTableConfigBo bo = new MidTableConfigBo(entity);
        service.buildFieldsTreeByEntity(bo);
        return bo;
    }

    /**
     * Joins one column over every row in list order, so entity numbers tc_bizbill, billhead and id
     * give "tc_bizbill,billhead,id". A null value is joined as the text "null".
     */
    static String col(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.joining(","));
    }

    /**
     * Returns the first row whose entitynumber equals number, or null if none does. When a number
     * appears twice, as secret does in the unfiltered tc_bizbill tree, only the first match is
     * returned.
     */
    static DynamicObject row(List<DynamicObject> rows, String number) {
        return rows.stream().filter(r -> number.equals(r.getString("entitynumber"))).findFirst().orElse(null);
    }

    /** Header, group and field rows with their flags and pid links. */
    @Test
    public void buildFieldsTreeByEntity() {
        // As the ordering test also shows, row 0 is the entity header and row 1 is the billhead
        // row below it.
        List<DynamicObject> rows = build("tc_bizbill", true).getDynamicObjectList();
        DynamicObject head = rows.get(0), group = row(rows, "entryentity"), name = row(rows, "name"), dept = row(rows, "dept");
        // The header, the billhead row and the entry's group row must all be table heads and not
        // fields.
        for (DynamicObject r : new DynamicObject[]{head, rows.get(1), group}) {
            assertTrue(r.getBoolean("istablehead") && !r.getBoolean("isfield"));
        }
        assertEquals("Bill|billhead|entryentity", head.getString("entityname") + "|" + rows.get(1).get("entitynumber") + "|" + group.get("entitynumber"));
        // Parent links go by pid: billhead points to the header's id, and the entry field amount
        // points to its group row's id.
        assertEquals(head.get("id"), rows.get(1).get("pid"));
        assertEquals(group.get("id"), row(rows, "amount").get("pid"));
        // A mandatory field's display name ends in an asterisk but its alias does not. The field
        // is also an integration field, bound to the table, owned by tc_bizbill and outside any
        // entry.
        assertEquals("name*,name,true,true,true,tc_bizbill,false", name.get("entityname") + "," + name.get("numberalias") + ","
                + name.get("ismustinput") + "," + name.get("isintegrationfield") + "," + name.get("isbindtable") + "," + name.get("belongentity") + "," + name.get("isentry"));
        // The base data field dept is mandatory too, and its reference property is number.
        assertEquals("dept*,true,number", dept.get("entityname") + "," + dept.get("isbasedata") + "," + dept.get("referenceprop"));
        assertFalse(row(rows, "remark").getBoolean("ismustinput") || row(rows, "remark").getBoolean("isbasedata") || row(rows, "calc").getBoolean("isbindtable"));
        assertTrue(row(rows, "amount").getBoolean("isentry"));
    }

    /** Key and pid first, mandatory fields next, then form order with range halves together, in an entry too; attachment and seq left out. */
    @Test
    public void ordersFields() {
        // Expected order: header and billhead, then the key id, then the mandatory dept and name,
        // then form order with startdate and enddate side by side. Each entry group comes next,
        // followed by its id (and pid for the tree entry) and then its fields.
        assertEquals("tc_bizbill,billhead,id,dept,name,remark,startdate,enddate,calc,entryentity,entryentity.id,amount,tree,tree.id,tree.pid,node",
                col(build("tc_bizbill", true).getDynamicObjectList(), "entitynumber"));
        // In an entry too, the range halves from and to stay side by side, after the mandatory qty
        // and before item.
        String leave = col(build("tc_leave", false).getDynamicObjectList(), "entitynumber");
        assertTrue(leave, leave.endsWith(",lines,lines.id,qty,from,to,item"));
    }

    /** Blacklisted fields are left out, and an entry holding only such fields gets no group row. */
    @Test
    public void blacklist() {
        // Without the blacklist, secret shows up on the header and again inside the hidden entry,
        // and hidden gets its own group row and id row.
        String all = col(build("tc_bizbill", false).getDynamicObjectList(), "entitynumber");
        assertTrue(all, all.endsWith(",calc,secret,entryentity,entryentity.id,amount,tree,tree.id,tree.pid,node,hidden,hidden.id,secret"));
        // With the blacklist, neither secret row is built.
        assertFalse(col(build("tc_bizbill", true).getDynamicObjectList(), "entitynumber").contains("secret"));
    }

    /** Aliases carry the entity index only when there are several entity types; each header keeps its own rows. */
    @Test
    public void indexSuffix() {
        // This entity has several entity types, so aliases take the entity index: person0, person1
        // followed by employee1, and person3 followed by depemp3.
        List<DynamicObject> rows = build("hrpi_emp_integrate", false).getDynamicObjectList();
        String aliases = col(rows, "numberalias");
        assertTrue(aliases, aliases.contains(",person0,") && aliases.contains(",person1,employee1,") && aliases.contains(",person3,depemp3,"));
        // A single-entity tree keeps plain aliases such as id, dept and name.
        assertTrue(col(build("tc_bizbill", false).getDynamicObjectList(), "numberalias").contains(",id,dept,name,"));
        // tc_query's first header, tc_empty, has no rows of its own. The tc_bizbill header follows
        // at index 1, with its billhead at index 2 linked back to it, and the aliases carry index
        // 1.
        rows = build("tc_query", false).getDynamicObjectList();
        assertEquals("tc_empty,tc_bizbill,billhead,id,dept", col(rows.subList(0, 5), "entitynumber"));
        assertEquals(rows.get(1).get("id"), rows.get(2).get("pid"));
        assertEquals("id1,dept1", col(rows.subList(3, 5), "numberalias"));
    }

    /** Old rows of the same alias give their user settings; new aliases stay as built. */
    @Test
    public void buildEntryByOldValue() {
        // This relation row becomes the sourceentityref of the old rows, and its number r is read
        // back after the merge.
        DynamicObject rel = TestRows.save("hrdi_intfieldrel", "number", "r");
        DynamicObjectCollection old = new DynamicObjectCollection();
        // The old tree is built with the blacklist, and remark is removed from it, so remark
        // counts as an alias the old tree lacks.
        old.addAll(build("tc_bizbill", true).getDynamicObjectList());
        old.remove(row(old, "remark"));
        // These play the part of user edits: name's mandatory and integration flags are switched
        // off.
        row(old, "name").set("ismustinput", false);
        row(old, "name").set("isintegrationfield", false);
        for (DynamicObject r : new DynamicObject[]{row(old, "name"), row(old, "dept")}) {
            r.set("defaultvalue", "v");
            r.set("querydefaultvalue", true);
            r.set("sourceentityref", rel);
            r.set("fielddescription", "d");
            r.set("referenceprop", "name");
            r.set("isvalidateexist", true);
        }
        // The new tree is built without the blacklist and receives the old rows' settings by
        // alias.
        List<DynamicObject> rows = service.buildEntryByOldValue(old, build("tc_bizbill", false));
        DynamicObject name = row(rows, "name"), dept = row(rows, "dept"), remark = row(rows, "remark");
        // For name, the old flags, default, query flag, relation and description carry over.
        // referenceprop and isvalidateexist come back null and false, while dept, a base data
        // field, keeps name and true.
        assertEquals("false,false,v,true,r,d,null,false", name.get("ismustinput") + "," + name.get("isintegrationfield") + "," + name.get("defaultvalue") + ","
                + name.get("querydefaultvalue") + "," + name.getString("sourceentityref.number") + "," + name.get("fielddescription") + "," + name.get("referenceprop") + "," + name.get("isvalidateexist"));
        assertEquals("true,v,name,true", dept.get("ismustinput") + "," + dept.get("defaultvalue") + "," + dept.get("referenceprop") + "," + dept.get("isvalidateexist"));
        // remark is missing from the old rows, so it stays as built: optional and with no default.
        assertEquals("false,null", remark.get("ismustinput") + "," + remark.get("defaultvalue"));
    }
}
