/* Stand-in for the maker's HR base library: history-model controller. */
package kd.hr.hbp.business.application.impl.newhismodel;

import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

/** Tells which template an entity inherits, read from its metadata file. */
public final class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    private HisModelController() {
    }

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** The "template" of metadata/&lt;entity&gt;.json; the common template's number when it names none. */
    public String entityInhRelation(String entityNumber) {
        JSONObject json = MetadataServiceHelper.json(entityNumber);
        String tpl = json == null ? null : json.getString("template");
        return tpl == null || tpl.isEmpty() ? EnumEntityTpl.COMMON_TPL.getNumber() : tpl;
    }
}
