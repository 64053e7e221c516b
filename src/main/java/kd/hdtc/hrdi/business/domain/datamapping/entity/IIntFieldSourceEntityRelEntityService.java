package kd.hdtc.hrdi.business.domain.datamapping.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * IIntFieldSourceEntityRelEntityService.
 *
 */
public interface IIntFieldSourceEntityRelEntityService extends IBaseEntityService {

    /**
     * queryByEntityNumber
     *
     * @param entityNumber entityNumber
     * @return Map<String, DynamicObject>
     */
    Map<String, DynamicObject> queryByEntityNumber(String entityNumber);
}
