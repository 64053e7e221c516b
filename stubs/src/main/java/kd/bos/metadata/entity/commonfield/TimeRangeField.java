/* Stand-in for the host platform: a time range item over a start and an end field. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class TimeRangeField extends EntityItem<Object> {
    private final String start;
    private final String end;

    public TimeRangeField(String key, String start, String end) {
        super(key);
        this.start = start;
        this.end = end;
    }

    public String getStartDateFieldKey() {
        return start;
    }

    public String getEndDateFieldKey() {
        return end;
    }
}
