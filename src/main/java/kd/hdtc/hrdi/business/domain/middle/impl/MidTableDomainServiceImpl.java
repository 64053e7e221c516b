/*
 * Turns rows of field-to-value maps into dynamic objects for a cache table, saves them, and checks
 * a sync request. transferMidTableDyn reads the table's properties once. Then, for each row, it
 * sets absent time fields to -1, copies the row values with per-type conversion through setValue,
 * applies defaults from MidTableDefaultValueBo, turns "NULL" strings into empty text or null, and
 * stamps the system fields. Date strings go through the property's own parser first and fall back
 * to a numeric timestamp read in the organisation's time zone. syncMidTableValidate rejects an
 * unknown table and any list over HRDIAppConstants.ONE_WRITE_MAX_COUNT rows.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableDefaultValueBo;
import kd.hdtc.hrdi.common.HRDIAppConstants;

/**
 * <p>
 * 缓存表操作类
 *
 */
public class MidTableDomainServiceImpl implements IMidTableDomainService {

    /**
     * logger
     */
    private final Log logger = LogFactory.getLog(MidTableDomainServiceImpl.class);

    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    @Override
    public DynamicObject generateEmptyDynamicObject(String midTableNumber) {
        return commonDomainService.generateEmptyDynamicObject(midTableNumber);
    }

    /**
     * 将设置好关键分组字段的数据转换成midTable动态实体
     *
     * @param tableNumber table number
     * @param batchNumber batchNumber
     * @param sourceSys   sourceSys
     * @param dataList    需要复制数据
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] transferMidTableDyn(String tableNumber, String batchNumber, String sourceSys, List<Map<String, Object>> dataList) {
        List<DynamicObject> midTableList = Lists.newArrayListWithExpectedSize(dataList.size());
        // An empty object is built only to read the table's properties. toMap throws
        // IllegalStateException if two properties share a name.
        Map<String, IDataEntityProperty> propertyMap = generateEmptyDynamicObject(tableNumber)
                .getDataEntityType().getProperties().stream().collect(Collectors.toMap(IMetadata::getName, property -> property));
        // Time fields are collected once so that, in every row that lacks them, they can be preset
        // to -1.
        Set<String> timeFieldSet = new HashSet<>(16);
        propertyMap.forEach((field, prop) -> {
            if (prop instanceof TimeProp) {
                timeFieldSet.add(field);
            }
        });
        // midtable row default value
        MidTableDefaultValueBo defaultValueBo = new MidTableDefaultValueBo(tableNumber, dataList, sourceSys);
        // Sequences are padded to four digits, e.g. batch "B01" at index 7 gives intNumber
        // "B010007". An index above 9999 prints in full, such as "B0112345".
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        // One id is reserved per row up front. index starts at 1, so row n takes midTableDynIds[n
        // - 1].
        long[] midTableDynIds = ID.genLongIds(dataList.size());
        int index = 1;
        for (Map<String, Object> dataRow : dataList) {
            // Each row gets a fresh empty object. The -1 preset runs first, so a default value for
            // that time field can still replace it in fillBizField.
            DynamicObject midTableDy = generateEmptyDynamicObject(tableNumber);
            // 特殊字段转化
            specialFieldHandle(timeFieldSet, dataRow, midTableDy);
            // 填充业务字段
            fillBizField(midTableDy, dataRow, defaultValueBo, propertyMap);
            // 填充系统字段
            String intNumber = batchNumber + decimalFormat.format(index);
            // System fields are written last, so they override any row value with the same name.
            fillSysField(midTableDy, batchNumber, intNumber, sourceSys, index, midTableDynIds[index - 1]);
            index++;
            midTableList.add(midTableDy);
        }
        return midTableList.toArray(new DynamicObject[0]);
    }

    /**
     * 特殊字段值处理，默认处理时间字段
     *
     * @param timeFieldSet timeFieldSet
     * @param dataRow      dataRow
     * @param midTableDy   midTableDy
     */
    private void specialFieldHandle(Set<String> timeFieldSet, Map<String, Object> dataRow, DynamicObject midTableDy) {
        timeFieldSet.forEach(field -> {
            if (!dataRow.containsKey(field)) {
                midTableDy.set(field, -1);
            }
        });
    }

    /**
     * 填充业务字段
     *
     * @param midTableDy   midTableDy
     * @param dataRow      midTableRow
     * @param defaultValueBo defaultValueBo
     * @param propertyMap  propertyMap
     */
    private void fillBizField(DynamicObject midTableDy, Map<String, Object> dataRow,
                              MidTableDefaultValueBo defaultValueBo,
                              Map<String, IDataEntityProperty> propertyMap) {
        // 设置值
        dataRow.forEach((field, value) -> setValue(midTableDy, propertyMap, field, value));
        // 当前数据待删除 无需处理其余字段
        if ((Boolean) dataRow.get("is_delete")) {
            // A row whose is_delete is true keeps only its raw values and skips the defaults and
            // the "NULL" conversion. Every row must carry a Boolean is_delete for the cast above
            // to unbox.
            return;
        }
        // 默认值
        Map<String, String> aliasDefaultValueMap = defaultValueBo.getDefaultValue(dataRow);
        // A default is used only when the row's own value is empty according to
        // ObjectUtils.isEmpty. Otherwise the row value is simply set again. Fields that are absent
        // from the row also receive their default.
        aliasDefaultValueMap.forEach((field, defaultValue) -> {
            Object value = dataRow.get(field);
            if (ObjectUtils.isEmpty(value)) {
                value = defaultValue;
            }
            setValue(midTableDy, propertyMap, field, value);
        });
        // "NULL"值转换：多语字段转为空串，其余字段置为null
        dataRow.forEach((field, value) -> {
            // 多语字段
            if (propertyMap.get(field) instanceof MuliLangTextProp && value instanceof JSONObject) {
                // Only a multi-language value that is still a JSONObject in the row is cleaned.
                // fastjson's JSONObject is a Map, so its "NULL" entries become empty strings in
                // place, which also changes the caller's row map.
                Map<String, String> strMap = (Map<String, String>) value;
                strMap.forEach((key, fieldValue) -> {
                    if ("NULL".equals(fieldValue)) {
                        strMap.put(key, "");
                    }
                });
                midTableDy.set(field, strMap);
            }
            // "NULL" is not empty, so no default replaced it above. It is cleared here instead,
            // after all the other values are set.
            if ("NULL".equals(value)) {
                midTableDy.set(field, null);
            }
        });
    }

    /**
     * 填充系统字段
     *
     * @param midTableDy   midTableDy
     * @param batchNumber  批次号
     * @param intNumber    内部编码
     * @param sourceSys    源系统
     * @param index        索引
     * @param id           id
     */
    private void fillSysField(DynamicObject midTableDy, String batchNumber, String intNumber, String sourceSys, int index, long id) {
        midTableDy.set("id", id);
        midTableDy.set("hrdibatchnumber", batchNumber);
        midTableDy.set("hrdisequence", index);
        midTableDy.set("hrdinumber", intNumber);
        // Every new row starts with integration status "0".
        midTableDy.set("hrdiintstatus", "0");
        midTableDy.set("hrdisourcesys", sourceSys);
    }

    /**
     * 设置字段值
     *
     * @param midTableDy  midTableDy
     * @param propertyMap propertyMap
     * @param field       fieldName
     * @param value       fieldValue
     */
    private void setValue(DynamicObject midTableDy, Map<String, IDataEntityProperty> propertyMap, String field,
                          Object value) {
        // Fields that are not properties of the table are skipped, so extra keys in a row are
        // ignored.
        if (!propertyMap.containsKey(field)) {
            return;
        }
        // A null value clears the field before any type-specific conversion is tried.
        if (value == null) {
            midTableDy.set(field, null);
            return;
        }
        if (propertyMap.get(field) instanceof DateTimeProp) {
            setDateValue(midTableDy, propertyMap.get(field), value);
        } else if (propertyMap.get(field) instanceof LargeTextProp) {
            // A large text value must be a String, and any other type fails this cast.
            DynamicObjectUtils.setBigText(midTableDy, field, (String) value);
        } else if (propertyMap.get(field) instanceof MuliLangTextProp) {
            // 多语文本框
            midTableDy.set(field, getMulLangValue(value));
        } else {
            midTableDy.set(field, value);
        }
    }

    /**
     * 多语处理
     *
     * @param value value
     * @return Object
     */
    private Object getMulLangValue(Object value) {
        // A String is parsed as JSON. On an IOException the error is logged and the original
        // string is returned unchanged.
        if (value instanceof String) {
            try {
                value = JsonUtils.cast((String) value, JSONObject.class);
            } catch (IOException exception) {
                logger.error("getMulLangValue error.", exception);
            }
        }
        return value;
    }

    /**
     * 保存数据
     *
     * @param midTableDyns 需要保存的缓存表数据动态对象集合
     */
    @Override
    public void saveMidTableData(DynamicObject[] midTableDyns) {
        SaveServiceHelper.save(midTableDyns);
    }

    /**
     * set date value
     *
     * @param midTableDy  midTableDy
     * @param prop        prop
     * @param timeValue   timeValue
     */
    private void setDateValue(DynamicObject midTableDy, IDataEntityProperty prop, Object timeValue) {
        if (timeValue == null) {
            midTableDy.set(prop.getName(), null);
            return;
        }
        if (timeValue instanceof Date) {
            midTableDy.set(prop.getName(), timeValue);
            return;
        }
        // A value that is neither null nor a Date is parsed from its toString form.
        midTableDy.set(prop.getName(), parseDate((DateTimeProp) prop, midTableDy, timeValue.toString()));
    }

    /**
     * parse date
     *
     * @param timeProp    timeProp
     * @param midTableDy     midTableDy
     * @param timeStr     timeStr
     * @return Date
     */
    private Date parseDate(DateTimeProp timeProp, DynamicObject midTableDy, String timeStr) {
        try {
            // The property's own date format is tried first. If it fails, the text is read as a
            // number and converted as a timestamp.
            return timeProp.parse(midTableDy, timeStr);
        } catch (ParseException parseException) {
            // 增加时间戳解析格式
            try {
                Long timestamp = Long.parseLong(timeStr);
                // The time zone comes from the object's main organisation, or from org id 0 when
                // the table has no main org field or it is empty.
                TimeZone timeZone = timeProp.getTimeZone(getOrgId(midTableDy)).getTimeZone();
                return DateTimeUtils.parseDateByTimeStamp(timestamp, timeZone);
            } catch (Exception exception) {
                String errMsg = String.format(
                        ResManager.loadKDString(
                                "%1$s：%2$s格式不正确或不存在，正确的格式为：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss:SSS",
                                "MidTableDomainServiceImpl_0", "hdtc-hrdi-business"), timeProp.getName(), timeStr);
                // Any failure in the fallback, such as non-numeric text, becomes a Data_Invalid
                // OpenApiException that names the field and the value.
                throw new OpenApiException(ApiErrorCode.Data_Invalid, errMsg, "");
            }
        }
    }

    /**
     * getOrgId
     *
     * @param midTableDy midTableDy
     * @return Long 组织id
     */
    private Long getOrgId(DynamicObject midTableDy) {
        IDataEntityType entityType = midTableDy.getDataEntityType();
        // The cast requires the cache table's entity type to be a MainEntityType.
        String orgKey = ((MainEntityType) entityType).getMainOrg();
        Long orgId = 0L;
        if (StringUtils.isNotBlank(orgKey)) {
            DynamicObject org = midTableDy.getDynamicObject(orgKey);
            if (org != null) {
                orgId = (Long) org.getPkValue();
            }
        }
        return orgId;
    }

    /**
     * 同步数据校验
     *
     * @param midTableNumber 缓存表编码
     */
    @Override
    public void syncMidTableValidate(String midTableNumber, List<Map<String, Object>> dataList) {
        // 缓存表不存在
        boolean midTableExist = MetadataUtils.isExist(midTableNumber);
        // An unknown table number is rejected with Data_NotFound before the row count is checked.
        if (!midTableExist) {
            String kdString = ResManager.loadKDString("缓存表不存在：%s。",
                    "MidTableDomainServiceImpl_1", "hdtc-hrdi-business");
            throw new OpenApiException(ApiErrorCode.Data_NotFound, String.format(Locale.ROOT, kdString, midTableNumber),
                    "");
        }
        // A null or empty list passes. Only a list larger than ONE_WRITE_MAX_COUNT is rejected,
        // with Data_Invalid.
        if (CollectionUtils.isNotEmpty(dataList) && dataList.size() > HRDIAppConstants.ONE_WRITE_MAX_COUNT) {
            String kdString = ResManager.loadKDString("单次数据总量不得超过10000。",
                    "MidTableDomainServiceImpl_2", "hdtc-hrdi-business");
            throw new OpenApiException(ApiErrorCode.Data_Invalid, kdString, "");
        }
    }

}
