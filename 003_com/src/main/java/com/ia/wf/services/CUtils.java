/*
 * Stateless static helpers used across the services: tokenising strings, escaping text for HTML,
 * parsing numbers with a fallback value, printing numbers with two decimals or a DecimalFormat
 * pattern, and formatting, parsing and comparing dates. The formatDate and formatNumber overloads
 * handle null or empty input themselves and then funnel into formatDate(Date, boolean) and
 * formatNumber(double). Date parsing tries a fixed list of SimpleDateFormat patterns in order, and
 * date comparison works on whole days. checkObject reads bean properties through CWrappedBeanModel
 * to test them against a map of expected values.
 */
package com.ia.wf.services;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CUtils {

    /**
     * Each character of _sep is a delimiter and delimiters are dropped, so runs of separators
     * yield no empty entries; tokens are trimmed, e.g. splitToList("a, b,,c", ",") gives [a, b,
     * c].
     */
    public static List splitToList(String _str, String _sep) {
        StringTokenizer st = new StringTokenizer(_str, _sep, false);
        List elements = new ArrayList(st.countTokens());
        while (st.hasMoreElements()) {
            String ele = ((String) st.nextElement()).trim();
            elements.add(ele);
        }
        return elements;
    }

    public static String[] split(String str, String sep) {
        // Delimiters are returned as tokens, so an empty field between two separators becomes a
        // null entry.
        return split(str, sep, true);
    }

    /**
     * The array is sized by countTokens, which also counts each returned delimiter, so unused
     * trailing slots stay null. Trace for "a,,b" with ",": tokens a , , b give length 4; a is
     * stored, the first comma is skipped, the second stores null and b is stored, giving [a, null,
     * b, null]. A leading separator is skipped like one that follows a value.
     */
    public static String[] split(String str, String sep, boolean withDelimiters) {
        StringTokenizer st = new StringTokenizer(str, sep, withDelimiters);

        String[] array = new String[st.countTokens()];
        int i = 0;
        boolean bPrim = true;
        while (st.hasMoreElements()) {
            String ele = ((String) st.nextElement()).trim();
            // A delimiter token is a single character, so it can equal sep only when sep is one
            // character; with withDelimiters false no token matches and every token is stored.
            if (ele.equals(sep)) {
                if (bPrim) {
                    bPrim = false;
                    continue;
                }
                array[i++] = null;
            }
            else {
                array[i++] = ele;
                bPrim = true;
            }
        }
        return array;
    }

    /**
     * Escapes double quote, ampersand, less-than and greater-than as entities and turns each
     * carriage return into <br/>; line feeds pass through, so "a\r\nb" becomes "a<br/>\nb". Null
     * yields an empty string.
     */
    public static String stringToHTML(String value) {

        if (value == null)
            return "";
        int len = value.length();
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            if (value.charAt(i) == '\"')
                sb.append("&quot;");
            else if (value.charAt(i) == '&')
                sb.append("&amp;");
            else if (value.charAt(i) == '<')
                sb.append("&lt;");
            else if (value.charAt(i) == '>')
                sb.append("&gt;");
            else if (value.charAt(i) == '\r')
                sb.append("<br/>");
            else
                sb.append(value.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Null or any text Integer.parseInt rejects gives defaultvalue, including surrounding spaces
     * and out-of-range values: " 7" and "3000000000" both fall back.
     */
    public static int parseInt(String str, int defaultvalue) {
        if (str == null)
            return defaultvalue;
        int number = defaultvalue;
        try {
            number = Integer.parseInt(str);
            return number;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * Float.parseFloat ignores surrounding whitespace, so " 1.5 " parses, and values too large
     * become Infinity rather than the default.
     */
    public static float parseFloat(String str, float defaultvalue) {
        if (str == null)
            return defaultvalue;
        float number = defaultvalue;
        try {
            number = Float.parseFloat(str);
            return number;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * Same rules as parseFloat, with double precision.
     */
    public static double parseDouble(String str, double defaultvalue) {
        if (str == null)
            return defaultvalue;
        double number = defaultvalue;
        try {
            number = Double.parseDouble(str);
            return number;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * As parseInt but over the long range; surrounding spaces still make it fall back.
     */
    public static long parseLong(String str, long defaultvalue) {
        if (str == null)
            return defaultvalue;
        long number = defaultvalue;
        try {
            number = Long.parseLong(str);
            return number;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * Truncates rather than rounds, with '.' as separator whatever the locale: the text is padded
     * with two zeros and cut two characters after the point, so 3.14159 gives "3.14" and 2.5
     * becomes "2.500", cut to "2.50".
     */
    public static String formatNumber(double number) {
        String numero = String.valueOf(number) + "00";
        int pos = numero.indexOf(".");

        StringBuffer buff = new StringBuffer();
        buff.append(numero.substring(0, pos) + "." + numero.substring(pos + 1, pos + 3));

        return buff.toString();
    }

    public static String formatNumber(double number, String fmt) {

        // An empty pattern selects the truncating two-decimal form, and fmt must not be null.
        // Otherwise DecimalFormat rounds half-even and uses the default locale's symbols.
        if (fmt.equals(""))
            return formatNumber(number);

        DecimalFormat dm = new DecimalFormat(fmt);
        return dm.format(number);

    }

    public static String formatNumber(long number, String fmt) {

        // For the fallback the long is widened to double, so 5 prints as "5.00".
        if (fmt.equals(""))
            return formatNumber(number);

        DecimalFormat dm = new DecimalFormat(fmt);
        return dm.format(number);

    }

    public static String formatDate(Date date, boolean onlyDate, String nullDescription) {
        // Lets the caller choose the text for null, where formatDate(Date, boolean) would return
        // an empty string.
        if (date == null)
            return nullDescription;
        return formatDate(date, onlyDate);

    }

    public static String formatDate(Date date, String nullDescription) {
        if (date == null)
            return nullDescription;
        return formatDate(date);
    }

    /**
     * Presenta una fecha SQLDate ...
     * 
     * @param date
     *            Fecha a presentar.
     */
    public static String formatDate(java.sql.Date date) {
        // This overload has no null check; values that may be null need the variant taking
        // nullDescription. Output has no time part.
        Date fecha = new Date(date.getTime());
        return formatDate(fecha, true);
    }

    /**
     * Presenta una fecha SQLDate ...
     * 
     * @param date
     *            Fecha a presentar.
     */
    public static String formatDate(java.sql.Date date, String nullDescription) {
        if (date == null)
            return nullDescription;
        Date fecha = new Date(date.getTime());
        return formatDate(fecha, true);
    }

    public static String formatDate(Date date) {

        // Includes the time, as dd/MM/yyyy HH:mm:ss; null gives an empty string.
        return formatDate(date, false);
    }

    /**
     * Obtener un Calendar apartir de una Fecha
     * 
     * @param date
     *            Fecha para obtener el Calendar
     * @return retorna un Calendar con la fecha dada
     */
    public static Calendar getCalendar(Date date) {

        // The calendar uses the default time zone and locale.
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return c;

    }

    /**
     * Obtener un Calendar apartir de un Calendar
     * 
     * @param calendar
     *            Calendar para obtener el Calendar
     * @return Calendar con la fecha dada
     */
    public static Calendar getCalendar(Calendar calendar) {

        // Only the instant is copied, so the result is independent of the argument and uses the
        // default time zone even if the argument had another.
        Calendar c = new GregorianCalendar();
        c.setTime(calendar.getTime());

        return c;

    }

    /**
     * Presenta un Calendar con formato dd/MM/yyyy, con o sin hora.
     * 
     * @param date
     *            Fecha a presentar.
     */
    public static String formatDate(Calendar date, boolean onlyDate) {

        return formatDate(date.getTime(), onlyDate);

    }

    /**
     * Presenta una fecha con formato dd/MM/yyyy.
     * 
     * @param date
     *            Fecha a presentar.
     * @param onlyDate
     *            Sirve para indicar si debe presentarse solo la fecha o no.
     */
    public static String formatDate(Date date, boolean onlyDate) {
        if (date == null)
            return "";
        SimpleDateFormat formatter;
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared;
        // the default time zone applies.
        if (onlyDate)
            formatter = new SimpleDateFormat("dd/MM/yyyy");
        else
            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String res = formatter.format(date);
        if (res == null)
            return "";
        return res;
    }

    /**
     * Verifica que el string, equivalente a una fecha, cumpla con el formato.
     * 
     * @param fecha
     *            Cadena (String) con una fecha dd/mm/yyyy
     * @param formatoFecha
     *            Formato de {@link java.text.SimpleDateFormat}
     * @return Retorna si la cadena cumpla con el formato
     */
    public static boolean isFechaValida(String fecha, SimpleDateFormat formatoFecha) {

        try {
            // This leaves the caller's formatter strict after the call. Strictness rejects dates
            // such as 31/02/2020, but parse(String) may stop before the end, so "01/02/2020xyz"
            // passes with dd/MM/yyyy.
            formatoFecha.setLenient(false);
            formatoFecha.parse(fecha);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    public static Date toDate(String dateString, String format) {
        if (dateString == null) {
            return null;
        }
        // Lenient: out-of-range fields roll over, so 32/01/2020 becomes 1 February 2020; trailing
        // text is ignored, and null comes back when nothing parses.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(dateString, pos);
    }

    private static Date toStrictDate(String dateString, String format) {
        // Invalid field values give null instead of rolling over, but trailing text after a match
        // is still ignored.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setLenient(false);
        return formatter.parse(dateString, new ParsePosition(0));
    }

    public static Date parseDate(String str, Date defaultValue) {
        if (str == null)
            return defaultValue;
        // Input longer than 8 characters after trimming goes through the strict four-digit-year
        // patterns; shorter input such as "17/05/20" uses the lenient two-digit-year ones.
        if (str.trim().length() > 8) {
            // Order matters. The first pattern matching a prefix wins, so "01/02/2020 10:30"
            // must be tried with time patterns before the date-only one.
            Date fecha = toStrictDate(str, "dd/MM/yyyy HH:mm:ss");
            if (fecha != null)
                return fecha;
            fecha = toStrictDate(str, "yyyy/MM/dd HH:mm:ss");
            if (fecha != null)
                return fecha;
            fecha = toStrictDate(str, "yyyy-MM-dd HH:mm:ss");
            if (fecha != null)
                return fecha;
            fecha = toStrictDate(str, "dd-MM-yyyyy HH:mm:ss");
            if (fecha != null)
                return fecha;

            fecha = toStrictDate(str, "dd/MM/yyyy HH:mm");
            if (fecha != null)
                return fecha;
            fecha = toStrictDate(str, "yyyy/MM/dd HH:mm");
            if (fecha != null)
                return fecha;
            // Matches "2020-05-17 08:30": the earlier patterns either read 2020 as an invalid day,
            // meet '-' where '/' is expected, or run out of text before the seconds.
            fecha = toStrictDate(str, "yyyy-MM-dd HH:mm");
            if (fecha != null)
                return fecha;
            fecha = toStrictDate(str, "dd-MM-yyyyy HH:mm");
            if (fecha != null)
                return fecha;
            fecha = toStrictDate(str, "dd/MM/yyyy");
            if (fecha != null)
                return fecha;

            return defaultValue;
        }
        else {
            // Two-digit years are resolved by SimpleDateFormat's century window; "17/05/20" fails
            // here at the '/' and matches the next pattern.
            Date fecha = toDate(str, "dd-MM-yy");
            if (fecha != null)
                return fecha;
            fecha = toDate(str, "dd/MM/yy");
            if (fecha != null)
                return fecha;

        }
        return defaultValue;
    }

    /**
     * The whole millisecond instant is kept, including time of day; null maps to null.
     */
    public static java.sql.Date date2SQLDate(Date fecha) {
        if (fecha == null)
            return null;
        return new java.sql.Date(fecha.getTime());
    }

    public static Date date2UtilDate(java.sql.Date fecha) {
        if (fecha == null)
            return null;
        return new Date(fecha.getTime());
    }

    /**
     * Compares calendar days in the default time zone, ignoring time of day, and returns -1, 0 or
     * 1: 10/03/2020 08:00 and 10/03/2020 23:00 give 0.
     */
    public static int compare(Date d1, Date d2) {
        GregorianCalendar gc1 = new GregorianCalendar();
        GregorianCalendar gc2 = new GregorianCalendar();
        gc1.setTime(d1);
        gc2.setTime(d2);

        // Within one year the day of year decides; across years only the year counts, so
        // 31/12/2019 comes before 01/01/2020.
        if (gc1.get(Calendar.YEAR) == gc2.get(Calendar.YEAR)) {
            if (gc1.get(Calendar.DAY_OF_YEAR) < gc2.get(Calendar.DAY_OF_YEAR))
                return -1;
            else if (gc1.get(Calendar.DAY_OF_YEAR) == gc2.get(Calendar.DAY_OF_YEAR))
                return 0;
            else
                return 1;
        }
        else {
            if (gc1.get(Calendar.YEAR) < gc2.get(Calendar.YEAR))
                return -1;
            else
                return 1;
        }
    }

    public static boolean between(Date fecha, Date desde, Date hasta) {
        // Inclusive at both ends, by day; when desde falls after hasta no date passes both tests
        // and the result is false.
        if (compare(fecha, desde) >= 0 && compare(fecha, hasta) <= 0)
            return true;
        return false;
    }

    /**
     * Indica si el valor está vacío
     * 
     * @param value
     *            Valor a evaluar si está vacío
     * @return Retorna verdadero si el valor se encuentra vacío
     */
    public static boolean noe(String value) {
        // Only null and "" count as empty; "  " does not.
        if ("".equals(value) || null == value)
            return true;
        return false;
    }

    /**
     * Indica si el objeto está vacío
     * 
     * @param _value
     *            Objeto a evaluar si está vacío
     * @return Retorna verdadero si el objeto se encuentra vacío
     */
    public static boolean noe(Object _value) {
        // A String is empty only when it is "", any other object only when null, so an empty
        // collection is not empty here. An argument of static type String resolves to noe(String)
        // instead.
        if (_value == null) {
            return true;
        }
        else if (_value instanceof String) {
            return "".equals(_value);
        }
        return false;

    }

    public static String nie(String value) {
        // "" becomes null; any other value, null included, passes unchanged.
        if ("".equals(value))
            return null;
        return value;
    }

    public static String ein(String value) {
        // null becomes ""; everything else passes unchanged.
        if (value == null)
            return "";
        return value;
    }

    /**
     * <pre>
     * Si el objeto (value) es vacío (null),
     *  retorna el objeto alternativo (anothervalue). 
     *  Caso contrario retorna el objeto (value).
     * </pre>
     * 
     * @param value
     *            Objeto a verificar si está vacío o no.
     * @param anothervalue
     *            Objeto a retornar en caso que value sea vacío.
     * @return Retorna el objeto value si no se encontraba vacío (null).
     */
    public static Object ain(Object value, Object anothervalue) {
        // Only null selects the alternative; an empty string is returned as is.
        if (value == null)
            return anothervalue;
        return value;
    }

    /**
     * Each entry maps a property name to its expected value, compared with equals, or for a null
     * property by requiring a null expected value. Checking stops at the first mismatch, and an
     * empty map gives true.
     */
    public static boolean checkObject(Object _obj, Map _constraints) {
        IModel model = new CWrappedBeanModel(_obj);
        Iterator it = _constraints.entrySet().iterator();
        boolean complies = true;
        while (it.hasNext() && complies) {
            Map.Entry condition = (Map.Entry) it.next();
            try {
                // If the read or the String cast throws, the catch leaves complies as it was, so
                // that entry causes no mismatch. Collection properties come back wrapped in
                // CollectionCallBackWrapper when the bean implements ICollectionCallbackable, and
                // the wrapper keeps Object's identity equals.
                Object value = model.getValue(((String) condition.getKey()));
                if (value != null)
                    complies = value.equals(condition.getValue());
                else
                    complies = (condition.getValue() == null);
            } catch (Exception e) {
            };
        }
        return complies;
    }

    public static Object getFormat(Object obj) {
        // Truncates to two decimals from the toString text, as formatNumber(double) does: 12.345
        // gives "12.34" and 7.5 gives "7.50".
        if (obj instanceof BigDecimal) {
            String numero = String.valueOf(obj.toString()) + "00";
            int pos = numero.indexOf(".");

            StringBuffer buff = new StringBuffer();
            buff.append(numero.substring(0, pos) + "." + numero.substring(pos + 1, pos + 3));

            return buff.toString();
        }
        else if (obj instanceof Calendar)
            return CUtils.formatDate(((Calendar) obj).getTime(), Boolean.TRUE.booleanValue());
        // A Calendar prints date-only as dd/MM/yyyy; anything else, including null, is returned
        // unchanged.
        return obj;
    }

}
