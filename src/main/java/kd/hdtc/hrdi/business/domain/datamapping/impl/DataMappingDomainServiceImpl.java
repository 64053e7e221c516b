/*
 * Groups the mappings by entity, asks DataMappingFactory for each entity's mapping service, reads
 * that entity's records for all the group's source systems and keys in one query, and fills each
 * mapping in place through toDataMapping from the record with the same source-system id and source
 * key (when several match, the later one in query order). Mappings without a source system or a
 * record are left as they are.
 */
package kd.hdtc.hrdi.business.domain.datamapping.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 数据映射领域服务实现
 */
public class DataMappingDomainServiceImpl implements IDataMappingDomainService {

    @Override
    public List<DataMapping> query(List<DataMapping> dataMappingList) {
        Map<String, List<DataMapping>> entityMappingMap = new HashMap<>(16);
        dataMappingList.forEach(dm -> entityMappingMap.computeIfAbsent(dm.getEntityObjId(), k -> new ArrayList<>(10)).add(dm));
        DataMappingFactory factory = new DataMappingFactory();
        entityMappingMap.forEach((entity, mappings) -> {
            Set<Long> sourceSysIdSet = new HashSet<>(16);
            Set<String> sourceDataKeySet = new HashSet<>(16);
            mappings.forEach(dm -> {
                if (dm.getSourceSys() != null) {
                    sourceSysIdSet.add(dm.getSourceSys().getLong("id"));
                    sourceDataKeySet.add(dm.getSourceDataKey());
                }
            });
            if (sourceSysIdSet.isEmpty()) {
                return;
            }
            IDataMappingEntityService service = factory.getDataMappingEntityService(entity);
            Map<String, DynamicObject> recordMap = new HashMap<>(16);
            service.query(entity, sourceSysIdSet, sourceDataKeySet).forEach(dy ->
                    recordMap.put(getKey(dy.getLong("hrdisourcesys.id"), dy.getString("hrdisourcesyskey")), dy));
            mappings.forEach(dm -> {
                if (dm.getSourceSys() != null) {
                    service.toDataMapping(dm, recordMap.get(getKey(dm.getSourceSys().getLong("id"), dm.getSourceDataKey())));
                }
            });
        });
        return dataMappingList;
    }

    private String getKey(long sourceSysId, String sourceDataKey) {
        return sourceSysId + "|" + sourceDataKey;
    }
}
