/*
 * Keys shared by the mid-table default-value code. getMidTableKey builds a row's key the same way
 * AbstractDefaultValueHandle.getDataMappingKey builds it from a mapping, so the two meet. A
 * reference key joins a query entity and its relation field with a dot; getRefEntity and
 * getRefField split it back at the first dot.
 */
package kd.hdtc.hrdi.common.adaptor.utils;

import java.util.Objects;

/**
 * 中间表默认值工具类
 */
public final class MidTableDefaultValueUtils {

    private static final String SEPARATOR = ".";

    private MidTableDefaultValueUtils() {
    }

    /**
     * 中间表行的key：实体 + 来源系统编码 + 来源数据key，空部分为 ""，无来源系统为 "0"
     *
     * @param entityNumber  entityNumber
     * @param sourceSys     source system number
     * @param sourceDataKey sourceDataKey
     * @return key
     */
    public static String getMidTableKey(String entityNumber, String sourceSys, String sourceDataKey) {
        return Objects.toString(entityNumber, "") + Objects.toString(sourceSys, "0") + Objects.toString(sourceDataKey, "");
    }

    /**
     * 引用key：查询实体.关联字段
     *
     * @param queryEntityNumber queryEntityNumber
     * @param rel               relation field of the query entity
     * @return refKey
     */
    public static String getRefKey(String queryEntityNumber, String rel) {
        return queryEntityNumber + SEPARATOR + rel;
    }

    /**
     * @param refKey refKey
     * @return the query entity of the key
     */
    public static String getRefEntity(String refKey) {
        return refKey.substring(0, refKey.indexOf(SEPARATOR));
    }

    /**
     * @param refKey refKey
     * @return the relation field of the key
     */
    public static String getRefField(String refKey) {
        return refKey.substring(refKey.indexOf(SEPARATOR) + 1);
    }
}
