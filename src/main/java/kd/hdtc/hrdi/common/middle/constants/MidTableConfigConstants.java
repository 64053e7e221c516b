/*
 * Constants of the mid-table configuration.
 */
package kd.hdtc.hrdi.common.middle.constants;

/**
 * 中间表配置常量
 */
public final class MidTableConfigConstants {

    /**
     * 中间表名（含前缀 "hrdi_0"）的最大长度，超出部分截掉
     */
    public static final int TABLE_NAME_MAX_LENGTH = 36;

    private MidTableConfigConstants() {
    }
}
