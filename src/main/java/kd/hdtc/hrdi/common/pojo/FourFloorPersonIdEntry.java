/*
 * The four ids of one person's records: person, employee, company employment (cmpemp) and
 * department employment (depemp).
 */
package kd.hdtc.hrdi.common.pojo;

/**
 * 人员四实体id
 */
public class FourFloorPersonIdEntry {

    /**
     * Primitive longs start at 0, so any id not set reads as 0 rather than null.
     */
    private long personId;
    private long employeeId;
    private long cmpempId;
    private long depempId;

    /**
     * Leaves all four ids at 0 until the setters fill them.
     */
    public FourFloorPersonIdEntry() {
    }

    /**
     * The arguments go in the order person, employee, company employment, department employment;
     * all are long, so swapping two still compiles.
     */
    public FourFloorPersonIdEntry(long personId, long employeeId, long cmpempId, long depempId) {
        this.personId = personId;
        this.employeeId = employeeId;
        this.cmpempId = cmpempId;
        this.depempId = depempId;
    }

    public long getPersonId() { return personId; }

    public void setPersonId(long personId) { this.personId = personId; }

    public long getEmployeeId() { return employeeId; }

    public void setEmployeeId(long employeeId) { this.employeeId = employeeId; }

    public long getCmpempId() { return cmpempId; }

    public void setCmpempId(long cmpempId) { this.cmpempId = cmpempId; }

    public long getDepempId() { return depempId; }

    public void setDepempId(long depempId) { this.depempId = depempId; }
}
