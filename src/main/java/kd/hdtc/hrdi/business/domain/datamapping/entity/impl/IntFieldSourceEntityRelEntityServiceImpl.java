/*
 * Loads the hrdi_intfieldrel records whose entity object has the given number, and returns them
 * keyed by each record's own number field. An empty input or an empty result gives a new empty
 * map.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IIntFieldSourceEntityRelEntityService;

/**
 * IntFieldSourceEntityRelEntityServiceImpl.
 *
 */
public class IntFieldSourceEntityRelEntityServiceImpl extends AbstractBaseEntityService implements IIntFieldSourceEntityRelEntityService {
    public IntFieldSourceEntityRelEntityServiceImpl() {
        super("hrdi_intfieldrel");
    }

    @Override
    public Map<String, DynamicObject> queryByEntityNumber(String entityNumber) {

        // An empty number returns at once without a query.
        if (StringUtils.isEmpty(entityNumber)) {
            return new HashMap<>();
        }
        QFilter entityObjQFilter = new QFilter("entityobj.number", QCP.equals, entityNumber);
        DynamicObject[] dynamicObjects = this.query(
                "number,entityobj,intfield,queryentity,queryfield,rel",
                new QFilter[]{entityObjQFilter});
        if (HDTCArrayUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>();
        }
        // When two records share a number, the merge keeps the later one in query order, so
        // duplicates never throw.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getString("number"), dt -> dt, (x1, x2) -> x2));
    }
}
