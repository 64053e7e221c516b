/*
 * Checks that the integration-log warning compiler fills a message template from an early-warning
 * context and writes the result back to the warn log. The fail count is expected to be the size of
 * the warn-data list. The view link is built from the context URL and the warn log id in custom
 * data. Each test starts with one warn log row whose message is "old", so reading "message" later
 * shows whether the compiler wrote to it.
 */
package kd.hdtc.hrdi.business.warn;

import static kd.hdtc.hrdi.TestRows.save;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.servicehelper.DataStore;

public class IntLogWarnMessageCompilerTest {
    private static final List<String> FIELDS = Arrays.asList("intFailCount", "intLogViewUrl");
    private final IntLogWarnMessageCompiler compiler = new IntLogWarnMessageCompiler();
    private long logId;

    @Before
    public void setUp() {
        // Clearing the store keeps rows from earlier tests out of the id and message checks.
        DataStore.clear();
        // The expected list link is built on this context URL.
        System.setProperty("domain.contextUrl", "http://h/ierp");
        logId = save("hrdi_intwarnlog", "message", "old").getLong("id");
    }

    private EarlyWarnContext context(Object id) {
        EarlyWarnContext ctx = new EarlyWarnContext();
        // Three warn rows, so every expected fail count is "3".
        ctx.getWarnDataList().addAll(Arrays.asList("a", "b", "c"));
        // A null id leaves the key out entirely, which is how a missing warn log is tested.
        if (id != null) {
            ctx.getCustomDataMap().put("intWarnLogId", id);
        }
        return ctx;
    }

    private String logMessage() {
        return DataStore.loadSingle("hrdi_intwarnlog", logId).getString("message");
    }

    /** The message carries the count and the list link, lands in the context and on the warn log; the single form alike. */
    @Test
    public void testMessage() {
        EarlyWarnContext ctx = context(logId);
        String url = "http://h/ierp/index.html?formId=bos_list&billFormId=hrdi_intlog&type=list&intWarnLogId=" + logId;
        String msg = compiler.getMergeMessage("${intFailCount} rows failed: ${intLogViewUrl}", FIELDS, ctx);
        assertEquals("3 rows failed: " + url, msg);
        assertEquals(url, ctx.getCustomData("intLogViewUrl"));
        assertEquals(msg, logMessage());
        // The id is passed as text here and must still find the log, whose message is then
        // replaced by "3".
        assertEquals("3", compiler.getSingleMessage("${intFailCount}", FIELDS, null, context(String.valueOf(logId))));
        assertEquals("3", logMessage());
    }

    /** A null template or no fields give "" and no id leaves the log alone. */
    @Test
    public void testNoTemplateNoId() {
        assertEquals("", compiler.getMergeMessage(null, FIELDS, context(logId)));
        assertEquals("", compiler.getMergeMessage("${intFailCount}", Collections.emptyList(), context(logId)));
        // Without an id the message is still compiled; only the log write is skipped, so the
        // message stays "old".
        assertEquals("3", compiler.getMergeMessage("${intFailCount}", FIELDS, context(null)));
        assertEquals("old", logMessage());
    }
}
