/*
 * Builds the metadata generation parameters of one configuration's mid table: the mid-table
 * number, the configuration's name and app, and one field per integration field row, keyed by the
 * row's alias. A field's type is that of the business property it feeds; base data travel as
 * text (their reference value), and an unknown property gives text as well.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 中间表元数据生成参数bo
 */
public class MidTableConfigGenParamBo {

    private static final String TEXT_TYPE = "TextProp";

    private final DynamicObject configDy;

    /**
     * @param configDy 中间表配置（含树形分录）
     */
    public MidTableConfigGenParamBo(DynamicObject configDy) {
        this.configDy = configDy;
    }

    /**
     * @return 中间表元数据生成参数
     */
    public MetadataGenParam build() {
        MetadataGenParam param = new MetadataGenParam();
        param.setNumber(configDy.getString("midentitynumber"));
        param.setName(configDy.getString("name"));
        param.setAppId(configDy.getString("bizapp_id"));
        for (DynamicObject row : configDy.getDynamicObjectCollection("treeentryentity")) {
            if (row.getBoolean("isfield") && row.getBoolean("isintegrationfield")) {
                String name = row.getString("entityname");
                name = name != null && name.endsWith("*") ? name.substring(0, name.length() - 1) : name;
                param.addField(new MetadataGenParam.Field(row.getString("numberalias"), name, getFieldType(row)));
            }
        }
        return param;
    }

    /**
     * @param row 字段行
     * @return 业务属性的类型名，基础资料及未知属性为文本
     */
    private String getFieldType(DynamicObject row) {
        String entity = row.getString("belongentity");
        String number = row.getString("entitynumber");
        if (number == null || !MetadataUtils.isExist(entity)) {
            return TEXT_TYPE;
        }
        MainEntityType mainType = MetadataUtils.getMainEntityType(entity);
        int dot = number.lastIndexOf('.');
        IDataEntityProperty prop;
        if (dot < 0) {
            prop = mainType.getProperty(number);
            prop = prop == null ? mainType.getAllFields().get(number) : prop;
        } else {
            EntityType entryType = mainType.getAllEntities().get(number.substring(0, dot));
            prop = entryType == null ? null : entryType.getProperty(number.substring(dot + 1));
        }
        return prop == null || prop instanceof IBasedataField ? TEXT_TYPE : prop.getClass().getSimpleName();
    }
}
