/* Stand-in for the maker's base library: shared filter conditions. */
package kd.hdtc.hrdbs.common.constants;

import kd.bos.orm.query.QFilter;

/** Shared conditions; callers pass them to QFilter.and, which leaves them unchanged. */
public final class QFilterConstants {
    public static final QFilter Q_CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");
    public static final QFilter Q_HISDATASTATUS = new QFilter("datastatus", "=", "1");
    public static final QFilter Q_INITSTATUS = new QFilter("initstatus", "=", "2");
    public static final QFilter Q_ENABLE = new QFilter("enable", "=", "1");
    public static final QFilter Q_PRESET = new QFilter("issyspreset", "=", true);

    private QFilterConstants() {
    }
}
