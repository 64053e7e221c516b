/*
 * Reads current-version hrpi_emporgrelall rows that match a batch of depemp ids and indexes each
 * row by the id of its depemp reference.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.application.external.entity.IEmporgrelAllEntityService;

public class EmporgrelAllEntityServiceImpl extends AbstractBaseEntityService implements IEmporgrelAllEntityService {

    public EmporgrelAllEntityServiceImpl() {
        super("hrpi_emporgrelall");
    }

    @Override
    public Map<Long,DynamicObject> queryEmpOrgrelAll(List<Long> depempIdList) {

        // 根据兼职ID批量查询兼职人员表
        QFilter depempFilter = new QFilter("depemp","in",depempIdList);

        // Only id, boid and depemp are loaded, so each returned object is partial; ids with no
        // matching current row are simply absent from the map.
        DynamicObject[] emporgrelAlls = this.query("id,boid,depemp",new QFilter[]{depempFilter,QFilterConstants.Q_CURRENTVERSION});
        Map<Long,DynamicObject> result = new HashMap<>(16);
        if (emporgrelAlls == null) {
            return result;
        }
        Arrays.stream(emporgrelAlls).forEach(emporgrelAll ->{
            // The map is keyed by depemp.id, so when two rows share a depemp, the later row in the
            // array replaces the earlier one.
            long depempId = emporgrelAll.getLong("depemp.id");
            result.put(depempId,emporgrelAll);
        });

        return result;


    }
}
