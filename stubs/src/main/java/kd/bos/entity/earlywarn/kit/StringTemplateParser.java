/* Stand-in for the host platform: fills ${name} placeholders. */
package kd.bos.entity.earlywarn.kit;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTemplateParser {
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]*)}");

    /** Each ${name} replaced by the function's value for name (null gives ""). */
    public String parse(String template, Function<String, String> valueResolver) {
        Matcher m = VAR.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String v = valueResolver.apply(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(v == null ? "" : v));
        }
        return m.appendTail(out).toString();
    }
}
