/*
 * Argument of the person data-mapping extension point: one mapping's source data key, its new and
 * old number and the generated person ids under the keys "personid", "employeeid", "cmpempid" and
 * "depempid". An extension may change the ids in the map; they are then copied back onto the
 * mapping.
 */
package kd.sdk.hdtc.hrdi.adaptor.model;

import java.util.Map;

/**
 * 人员数据映射扩展参数
 */
public class BizPersonDataMappingArgs {

    private String number;
    private String oldNumber;
    private String sourceDataKey;
    private Map<String, Long> personIdMap;

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public String getOldNumber() { return oldNumber; }

    public void setOldNumber(String oldNumber) { this.oldNumber = oldNumber; }

    public String getSourceDataKey() { return sourceDataKey; }

    public void setSourceDataKey(String sourceDataKey) { this.sourceDataKey = sourceDataKey; }

    public Map<String, Long> getPersonIdMap() { return personIdMap; }

    public void setPersonIdMap(Map<String, Long> personIdMap) { this.personIdMap = personIdMap; }
}
