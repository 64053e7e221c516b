/*
 * Constants of the data-integration app.
 */
package kd.hdtc.hrdi.common;

/**
 * 应用常量
 */
public final class HRDIAppConstants {

    /**
     * 单次写入中间表的最大行数
     */
    public static final int ONE_WRITE_MAX_COUNT = 10000;

    private HRDIAppConstants() {
    }
}
