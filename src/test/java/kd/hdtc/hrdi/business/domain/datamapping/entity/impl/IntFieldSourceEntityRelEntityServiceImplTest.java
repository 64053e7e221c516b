package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import static kd.hdtc.hrdi.TestRows.save;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IIntFieldSourceEntityRelEntityService;

/**
 * Tests queryByEntityNumber of the integration-field source relation service. It returns the
 * hrdi_intfieldrel rows whose entityobj is a bos_entityobject with the asked number, keyed by each
 * row's own number; empty, null or unknown numbers give an empty map.
 */
public class IntFieldSourceEntityRelEntityServiceImplTest {
    private final IIntFieldSourceEntityRelEntityService svc = ServiceFactory.getService(IIntFieldSourceEntityRelEntityService.class);

    @Before
    public void setUp() {
        DataStore.clear();
    }

    /** Only the rows of the asked entity come back, keyed by number, a repeated number keeping the later row. */
    @Test
    public void testQueryByEntityNumber() {
        // The entity object ids E1 and E2 differ from their numbers, so a match must go through
        // the entity object's number, not its id.
        save("bos_entityobject", "id", "E1", "number", "hrpi_person");
        save("bos_entityobject", "id", "E2", "number", "hrpi_employee");
        save("hrdi_intfieldrel", "number", "r1", "entityobj", "E1", "intfield", "a");
        save("hrdi_intfieldrel", "number", "r2", "entityobj", "E1", "intfield", "b");
        // A second r2 row; the map is expected to hold this later one, with intfield "c".
        save("hrdi_intfieldrel", "number", "r2", "entityobj", "E1", "intfield", "c");
        save("hrdi_intfieldrel", "number", "r3", "entityobj", "E2", "intfield", "d");
        Map<String, DynamicObject> res = svc.queryByEntityNumber("hrpi_person");
        assertEquals(new HashSet<>(Arrays.asList("r1", "r2")), res.keySet());
        assertEquals("a", res.get("r1").getString("intfield"));
        assertEquals("c", res.get("r2").getString("intfield"));
    }

    /** An empty or unmatched entity number gives an empty map. */
    @Test
    public void testEmpty() {
        save("bos_entityobject", "id", "E1", "number", "hrpi_person");
        save("hrdi_intfieldrel", "number", "r1", "entityobj", "E1");
        assertTrue(svc.queryByEntityNumber("").isEmpty());
        assertTrue(svc.queryByEntityNumber(null).isEmpty());
        assertTrue(svc.queryByEntityNumber("hrpi_x").isEmpty());
    }
}
