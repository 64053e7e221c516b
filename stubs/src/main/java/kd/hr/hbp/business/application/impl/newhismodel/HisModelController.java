/* Stand-in for the maker's HR base library: history-model controller. */
package kd.hr.hbp.business.application.impl.newhismodel;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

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
        String tpl = null;
        try (InputStream in = HisModelController.class.getClassLoader().getResourceAsStream("metadata/" + entityNumber + ".json")) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                tpl = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getString("template");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return tpl == null || tpl.isEmpty() ? EnumEntityTpl.COMMON_TPL.getNumber() : tpl;
    }
}
