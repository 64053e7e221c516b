/*
 * Tests how QueryApiEntityInfoParseBo turns a query config into entity models, field models and
 * field trees. setUp saves three entity-object rows whose names end in "!". parse builds a config
 * from a main entity, a config type and two relation rows, tq_a to tq_b and tq_b to tq_q. It then
 * collects the entity models and indexes the field models by full field number. The type helper
 * gives a field's value type and property type as one string, or null if the field was not
 * produced.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import static kd.hdtc.hrdi.TestRows.map;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.TestRows;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

public class QueryApiEntityInfoParseBoTest {
    private QueryApiEntityInfoParseBo bo;
    private List<QueryEntityModel> entities;
    private Map<String, QueryFieldModel> fields;

    @Before
    public void setUp() {
        DataStore.clear();
        for (String n : new String[]{"tq_a", "tq_b", "tq_q"}) {
            TestRows.save("bos_entityobject", "id", n, "number", n, "name", n + "!");
        }
    }

    private void parse(String type, String main) {
        bo = new QueryApiEntityInfoParseBo(TestRows.build("tq_cfg", "mainentityobj", main, "queryconfigtype", type, "relentryentity",
                Arrays.asList(map("leftentityobj", "tq_a", "rightentityobj", "tq_b"), map("leftentityobj", "tq_b", "rightentityobj", "tq_q"))));
        entities = bo.getQueryEntityModelList(bo.getQueryEntityType());
        // toMap throws on a repeated key, so this also checks that full field numbers are unique.
        fields = bo.getQueryFieldModelList().stream().collect(Collectors.toMap(QueryFieldModel::getFullFieldNumber, Function.identity()));
    }

    private String type(String full) {
        QueryFieldModel m = fields.get(full);
        return m == null ? null : m.getValueType() + " " + m.getFieldType();
    }

    private static String ids(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getId).collect(Collectors.joining(","));
    }

    /** Main then related entities once, trees keyed by number, a related query entity without fields. */
    @Test
    public void parsesConfiguration() {
        parse("1", "tq_a");
        // With type "1", no query entity type is set, and tq_b is listed once even though it
        // appears in both relations.
        assertNull(bo.getQueryEntityType());
        assertEquals("tq_a tq_b tq_q", entities.stream().map(QueryEntityModel::getEntityNumber).collect(Collectors.joining(" ")));
        assertTrue(entities.get(0).getMainEntity() && !entities.get(1).getMainEntity());
        // The entity name comes from the entity-object row, with its "!".
        assertEquals("tq_a!", entities.get(0).getEntityName());
        // Only tq_a and tq_b get field trees; tq_q, though related, gets none.
        assertEquals("[tq_a, tq_b]", bo.getEntityNumberAndFieldTreeNodeListMap().keySet().stream().sorted().collect(Collectors.toList()).toString());
        // Head field node ids are the entity number and field number joined by a dot, in this
        // order.
        assertEquals("tq_a.id,tq_a.l,tq_a.i,tq_a.d,tq_a.dt,tq_a.b,tq_a.c,tq_a.t,tq_a.tm,tq_a.bd,tq_a.mb,tq_a.e",
                ids(bo.getEntityNumberAndFieldTreeNodeListMap().get("tq_a")));
        assertEquals("tq_b.x,tq_b.bd2", ids(bo.getEntityAndHeadFieldTreeNodeListMap().get("tq_b")));
        assertFalse(fields.keySet().stream().anyMatch(k -> k.startsWith("tq_q")));
    }

    /** Config type "2": the query entity's type, the main model named after its main entity. */
    @Test
    public void queryConfigType() {
        // With type "2", the main entity is the query entity tq_q. The first model is tq_a, named
        // A, and its field numbers have no entity prefix.
        parse("2", "tq_q");
        assertEquals("tq_q", bo.getQueryEntityType().getName());
        assertEquals("tq_a A", entities.get(0).getEntityNumber() + " " + entities.get(0).getEntityName());
        assertEquals("Long LongProp", type("tq_a.l"));
        assertEquals("l", fields.get("tq_a.l").getQueryFieldNumber());
    }

    /** Head field types by class, combo items, unsupported and alias-less fields dropped. */
    @Test
    public void typeMapping() {
        parse("1", "tq_a");
        // Pairs of field number and expected type; u and n expect null because they are not
        // produced. Each field number is also the assertion message.
        String[] exp = {"id", "Long LongProp", "l", "Long LongProp", "i", "Integer IntegerProp", "d", "Decimal DecimalProp",
                "dt", "Date DateProp", "b", "Boolean BooleanProp", "c", "String ComboProp", "t", "String TextProp",
                "tm", "DateTime DateTimeProp", "u", null, "n", null};
        for (int k = 0; k < exp.length; k += 2) {
            assertEquals(exp[k], exp[k + 1], type("tq_a." + exp[k]));
        }
        // Combo items are printed as JSON objects with name and value.
        assertEquals("[{\"name\":\"X\",\"value\":\"1\"}]", fields.get("tq_a.c").getComboItemList().toString());
        assertEquals("id", bo.getHeadQueryFieldModelList().get(0).getFieldAlias());
    }

    /** Base data: one further level for single base data only; multi-select children typed as text. */
    @Test
    public void baseDataExpansion() {
        parse("1", "tq_a");
        QueryFieldModel bd = fields.get("tq_a.bd");
        // bd is complex base data on tq_b, and its children are typed by tq_b's own fields.
        assertEquals("Long BasedataProp tq_b true", type("tq_a.bd") + " " + bd.getBaseEntityName() + " " + bd.isComplexType());
        assertEquals("Integer IntegerProp", type("tq_a.bd.x"));
        // A child's query number includes its parent, bd.x. The child also records the parent's
        // property type and its own field number x.
        assertEquals("bd.x BasedataProp x", fields.get("tq_a.bd.x").getQueryFieldNumber() + " "
                + fields.get("tq_a.bd.x").getBelongComplexFieldType() + " " + fields.get("tq_a.bd.x").getBelongQueryField());
        // bd2 under bd is expanded to its x, but not again to its own bd2.
        assertEquals("Integer IntegerProp", type("tq_a.bd.bd2.x"));
        assertNull(type("tq_a.bd.bd2.bd2"));
        // Index 9 is bd: counting id, l, i, d, dt, b, c, t and tm gives indexes 0 to 8.
        TreeNode bdNode = bo.getEntityNumberAndFieldTreeNodeListMap().get("tq_a").get(9);
        assertEquals("tq_a.bd.id,tq_a.bd.x,tq_a.bd.bd2", ids(bdNode.getChildren()));
        assertEquals("tq_a.bd", bdNode.getChildren().get(2).getParentId());
        // Children of the multi-select mb, even id, are typed as text.
        assertEquals("Long MulBasedataProp", type("tq_a.mb"));
        assertEquals("String TextProp", type("tq_a.mb.id"));
        assertEquals("String TextProp", type("tq_a.mb.x"));
    }

    /** Entries: an EntryProp model then its fields; an entry without alias dropped. */
    @Test
    public void entryModels() {
        parse("1", "tq_a");
        // Two entry models: e itself, typed EntryProp, then its field e.f. The e2 entry has no
        // alias, so neither it nor its field g is produced.
        List<QueryFieldModel> entry = bo.getEntryQueryFieldModelList();
        assertEquals(2, entry.size());
        assertEquals("Long EntryProp e", type("tq_a.e") + " " + entry.get(0).getQueryFieldNumber());
        assertEquals("e.f Integer", entry.get(1).getQueryFieldNumber() + " " + entry.get(1).getValueType());
        assertNull(type("tq_a.e2.g"));
        List<TreeNode> tree = bo.getEntityNumberAndFieldTreeNodeListMap().get("tq_a");
        // The entry node is last in tq_a's tree and holds e.f as its child.
        assertEquals("tq_a.e.f", ids(tree.get(tree.size() - 1).getChildren()));
    }

    /** Related entities' query numbers and id alias carry the entity-number prefix. */
    @Test
    public void relatedPrefixes() {
        parse("1", "tq_a");
        // For the related tq_b, the id alias and the query numbers keep the entity prefix. The
        // full name joins the entity name with the field names.
        assertEquals("tq_b.id", fields.get("tq_b.id").getFieldAlias());
        assertEquals("tq_b.x", fields.get("tq_b.x").getQueryFieldNumber());
        assertEquals("tq_b.bd2.x", fields.get("tq_b.bd2.x").getQueryFieldNumber());
        assertEquals("tq_b!.Bd2.X", fields.get("tq_b.bd2.x").getFullFieldName());
    }
}
