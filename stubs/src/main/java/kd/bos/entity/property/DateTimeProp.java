/* Stand-in for the host platform: a date-time field (Date values). */
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;

public class DateTimeProp extends FieldProp {
    public DateTimeProp() {
        super(Date.class);
    }

    protected String[] patterns() {
        return new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    }

    /** Parses the whole text with one of patterns(), else throws. */
    public Date parse(DynamicObject dataEntity, String text) throws ParseException {
        String s = text == null ? "" : text.trim();
        for (String p : patterns()) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }

    /** The organisation's zone: here always the system default. */
    public OrgTimeZone getTimeZone(Long orgId) {
        return new OrgTimeZone();
    }

    /** A number is taken as epoch millis, text is parsed when it can be. */
    @Override
    public Object convert(Object v) {
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        try {
            return v instanceof String ? parse(null, (String) v) : v;
        } catch (ParseException e) {
            return v;
        }
    }

    /** A time zone holder. */
    public static class OrgTimeZone {
        public TimeZone getTimeZone() {
            return TimeZone.getDefault();
        }
    }
}
