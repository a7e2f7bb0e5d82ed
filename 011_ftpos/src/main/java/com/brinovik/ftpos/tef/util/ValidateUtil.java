/*
 * Static validation helpers. Each is... predicate tests a value's content, format or range. Each
 * invalidIf... method wraps the result in a ValidateRet with a message that CoreRes looks up by
 * key, using the field name and any limits. Double zero, greater and between checks go through
 * MathUtil at a given number of decimals, or VALIDAT_DEF_DECIMALS by default. String formats are
 * matched by regular expressions through validaExpReg. CPF, CNPJ and EAN codes are checked by
 * recomputing their check digits. No state is kept apart from the constant, so the methods can be
 * called in any order.
 */
package com.brinovik.ftpos.tef.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every invalidIf method builds its message even when the check passes. It hands ValidateRet true
 * as the first argument exactly when the value fails the check.
 */
public class ValidateUtil {
    
    /**
     * Default precision for double zero, greater and between checks that take no decimals
     * argument. isEmpty(double) does not use it and truncates at 6 decimals instead.
     */
    public static final int VALIDAT_DEF_DECIMALS = 4;    
    
    /**
     * Compiles the pattern on every call and uses matches, so the whole value must fit the
     * expression, not just a part of it. A null value makes Pattern.matcher throw
     * NullPointerException, so every regex-based check here needs non-null input.
     */
    public static boolean validaExpReg(String expReg, String value){
        Pattern p = Pattern.compile(expReg);
        Matcher m = p.matcher(value);
        return m.matches();
    }
    
    public static boolean isNull(Object obj){
        if(obj == null){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfNull(Object obj, String name){
        return new ValidateRet(isNull(obj), CoreRes.getInstance().getString("core.naoPodeSerNulo", name));
    }
    
    /**
     * Blank strings count as empty because trim drops surrounding whitespace: "  " is empty, just
     * like null or "".
     */
    public static boolean isEmpty(String value){
        if(value == null || value.trim().equals("")){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfEmpty(String value, String name){
        return new ValidateRet(isEmpty(value), CoreRes.getInstance().getString("core.naoPodeSerVazioOuNulo", name));
    }
    
    /**
     * For an int, empty means zero, the same test as isZero(int).
     */
    public static boolean isEmpty(int value){
        if(value == 0){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfEmpty(int value, String name){
        return new ValidateRet(isEmpty(value), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
    /**
     * Long.equals(0L) compares the boxed value, so both null and 0 count as empty.
     */
    public static boolean isEmpty(Long value){
        if(value == null || value.equals(0L)){
            return true;
        }
        return false;
    }
    
    /**
     * Uses the null-or-empty message for Long, while the int overload uses the zero message.
     */
    public static ValidateRet invalidIfEmpty(Long value, String name){
        return new ValidateRet(isEmpty(value), CoreRes.getInstance().getString("core.naoPodeSerVazioOuNulo", name));
    }
    
    /**
     * Unlike the Double overload, this compares the value and zero after MathUtil.truncNum at 6
     * decimals, so the result depends on that truncation rather than on exact equality.
     */
    public static boolean isEmpty(double value){
        if(MathUtil.truncNum(value, 6) == MathUtil.truncNum((double)0, 6)){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfEmpty(double value, String name){
        return new ValidateRet(isEmpty(value), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
    /**
     * Exact comparison through Double.equals with no truncation, unlike isEmpty(double). Null also
     * counts as empty.
     */
    public static boolean isEmpty(Double value){
        if(value == null || value.equals((double)0)){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfEmpty(Double value, String name){
        return new ValidateRet(isEmpty(value), CoreRes.getInstance().getString("core.naoPodeSerVazioOuNulo", name));
    }
    
    public static boolean isEmpty(List<?> values){
        if(values == null || values.size() == 0){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfEmpty(List<?> values, String name){
        return new ValidateRet(isEmpty(values), CoreRes.getInstance().getString("core.listaNaoPodeSerVaziaOuNula", name));
    }
    
    public static boolean isZero(int value){
        if(value == 0){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfZero(int value, String name){
        return new ValidateRet(isZero(value), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
        /**
         * The value and zero both go through MathUtil.truncNum with the same decimals, so zero
         * here means equal to zero at that precision.
         */
        public static boolean isZero(double value, int decimals){
        if(MathUtil.truncNum(value, decimals) == MathUtil.truncNum((double)0, decimals)){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfZero(double value, int decimals, String name){
        return new ValidateRet(isZero(value, decimals), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
    
    /**
     * Uses VALIDAT_DEF_DECIMALS (4), not the 6 decimals used by isEmpty(double).
     */
    public static boolean isZero(double value){
        return isZero(value, VALIDAT_DEF_DECIMALS);
    }
    
    public static ValidateRet invalidIfZero(double value, String name){
        return new ValidateRet(isZero(value), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
    
    /**
     * Null counts as zero, so a missing Double fails both invaliIfIsZero and invalidIfZero(Double,
     * String).
     */
    public static boolean isZero(Double value, int decimals){
        if(value == null || MathUtil.truncNum(value, decimals) == MathUtil.truncNum(0.00000000, decimals)){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invaliIfIsZero(Double value, int decimals, String name){
        return new ValidateRet(isZero(value, decimals), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
    /**
     * Checks for null and then forwards to the (Double, int) overload with the default 4 decimals.
     */
    public static boolean isZero(Double value){
        if(value == null || isZero(value, VALIDAT_DEF_DECIMALS)){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfZero(Double value, String name){
        return new ValidateRet(isZero(value), CoreRes.getInstance().getString("core.naoPodeSerZero", name));
    }
    
    /**
     * Null is never a valid string. Blank text passes only when mandatory is false: "  " gives
     * true when mandatory is false and false when it is true.
     */
    public static boolean isString(String value, boolean mandatory){
        if(value == null || (mandatory && value.trim().equals(""))){
            return false;
        }
        return true;
    }
    
    public static ValidateRet invalidIfNotString(String value, boolean mandatory, String name){
        return new ValidateRet(!isString(value, mandatory), CoreRes.getInstance().getString("core.naoEString", name));
    }
    
    /**
     * The limits are passed to the message so it can name the allowed range. Whether the ends are
     * included is decided by MathUtil.isBetween.
     */
    public static ValidateRet invalidIfNotBetween(int value, int startValue, int endValue, String name){
        return new ValidateRet(!MathUtil.isBetween(value, startValue, endValue), 
                               CoreRes.getInstance().getString("core.naoEstaEntre", name, startValue, endValue));
    }
    
    public static ValidateRet invalidIfNotBetween(long value, long startValue, long endValue, String name){
        return new ValidateRet(!MathUtil.isBetween(value, startValue, endValue), 
                               CoreRes.getInstance().getString("core.naoEstaEntre", name, startValue, endValue));
    }
    
    public static ValidateRet invalidIfNotBetween(double value, double startValue, double endValue, int decimals, String name){
        return new ValidateRet(!MathUtil.isBetween(value, startValue, endValue, decimals), 
                               CoreRes.getInstance().getString("core.naoEstaEntre", name, startValue, endValue));
    }
    
    /**
     * Strict comparison, so a value equal to start fails: 5 with start 5 is invalid.
     */
    public static ValidateRet invalidIfNotGreater(int value, int start, String name){
    	return new ValidateRet(!(value > start), CoreRes.getInstance().getString("core.naoEMaiorQue", name, start));
    }

    
    /**
     * Overload with an int upper limit. It compares at VALIDAT_DEF_DECIMALS.
     */
    public static ValidateRet invalidIfNotBetween(double value, double startValue, int endValue, String name){
        return new ValidateRet(!MathUtil.isBetween(value, startValue, endValue, VALIDAT_DEF_DECIMALS), 
                               CoreRes.getInstance().getString("core.naoEstaEntre", name, startValue, endValue));
    }
    
    public static ValidateRet invalidIfNotGreaterZero(int value, String name){
        return new ValidateRet(!MathUtil.isGreaterZero(value), CoreRes.getInstance().getString("core.naoEMaiorQueZero", name));
    }
    
    public static ValidateRet invalidIfNotGreaterEqualZero(int value, String name){
        return new ValidateRet(!MathUtil.isGreaterOrEqualZero(value), CoreRes.getInstance().getString("core.naoEMaiorOuIgualAZero", name));
    }
    
    /**
     * The message shows start truncated to the same decimals used in the comparison.
     */
    public static ValidateRet invalidIfNotGreater(double value, double start, int decimals, String name){
        return new ValidateRet(!MathUtil.isGreater(value, start, decimals), 
                               CoreRes.getInstance().getString("core.naoEMaiorQue", name, MathUtil.truncNum(start, decimals)));
    }
    
    public static ValidateRet invalidIfNotGreaterZero(double value, int decimals, String name){
        return new ValidateRet(!MathUtil.isGreaterZero(value, decimals), CoreRes.getInstance().getString("core.naoEMaiorQueZero", name));
    }
    
    public static ValidateRet invalidIfNotGreaterEqualZero(double value, int decimals, String name){
        return new ValidateRet(!MathUtil.isGreaterOrEqualZero(value, decimals), CoreRes.getInstance().getString("core.naoEMaiorOuIgualAZero", name));
    }
    
    public static ValidateRet invalidIfNotGreaterZero(double value, String name){
        return new ValidateRet(!MathUtil.isGreaterZero(value, VALIDAT_DEF_DECIMALS), 
                CoreRes.getInstance().getString("core.naoEMaiorQueZero", name));
    }
    
    public static ValidateRet invalidIfNotGreaterEqualZero(double value, String name){
        return new ValidateRet(!MathUtil.isGreaterOrEqualZero(value, VALIDAT_DEF_DECIMALS), 
                CoreRes.getInstance().getString("core.naoEMaiorOuIgualAZero", name));
    }
    
    /**
     * Wraps both Calendars in DateTimeUtil and fails unless the first is after or equal to the
     * second, as DateTimeUtil.afterEqual decides.
     */
    public static ValidateRet invalidIfNotGreaterEqual(Calendar value1, String name1, Calendar value2, String name2){
        DateTimeUtil date1 = new DateTimeUtil(value1);
        DateTimeUtil date2 = new DateTimeUtil(value2);
        return new ValidateRet(!date1.afterEqual(date2), CoreRes.getInstance().getString("core.naoEMenorOuIgual", name1, name2));
    }
    
    /**
     * Exactly eight digits with no hyphen: "12345678" passes and "12345-678" fails.
     */
    public static boolean isCep(String value){
        return validaExpReg("^\\d{8}$", value);
    }
    
    public static ValidateRet invalidIfNotCep(String value, String name){
        return new ValidateRet(!isCep(value), CoreRes.getInstance().getString("core.naoECep", name));
    }
    
    /**
     * First requires exactly 11 digits. It then recomputes both check digits from the first nine
     * and compares them with the last two.
     */
    public static boolean isCpf(String value){
        if(!validaExpReg("^\\d{11}$", value)){
            return false;
        }
        int n_Count;
        int d1 = 0;
        int d2 = 0;
        int digito1 = 0;
        int digito2 = 0;
        int resto = 0;
        // With length 11 the loop runs n_Count from 1 to 9 and reads the digit at index n_Count-1.
        // d1 weights these nine digits from 10 down to 2, and d2 weights them from 11 down to 3.
        for (n_Count = 1; n_Count < value.length() - 1; n_Count++){
            int digitoCPF = Integer.valueOf(value.substring(n_Count - 1, n_Count)); 
            d1 = d1 + ( 11 - n_Count ) * digitoCPF; 
            d2 = d2 + ( 12 - n_Count ) * digitoCPF;
        } 
        // A remainder below 2 gives digit 0, otherwise the digit is 11 minus the remainder. For
        // example, d1 = 162 leaves remainder 8, so digito1 = 3.
        resto = (d1 % 11); 
        if (resto < 2) {
            digito1 = 0;
        } else {
            digito1 = 11 - resto; 
        }
        // The second sum also includes the first computed check digit at weight 2, so digito1 must
        // be worked out first.
        d2 += 2 * digito1; 
        resto = (d2 % 11);
        if (resto < 2) {
            digito2 = 0;
        } else {
            digito2 = 11 - resto; 
        }
        // The two digits are compared as a two-character string: digits 3 and 5 give "35".
        String nDigVerific = value.substring(value.length() - 2, value.length()); 
        String nDigResult = String.valueOf(digito1) + String.valueOf(digito2); 
        return nDigVerific.equals(nDigResult);
    }
    
    public static ValidateRet invalidIfNotCpf(String value, String name){
        return new ValidateRet(!isCpf(value), CoreRes.getInstance().getString("core.naoECpf", name));
    }
    
    /**
     * After the 14-digit check, rebuilds the number from its first 12 digits plus two computed
     * check digits and requires the result to equal the input.
     */
    public static boolean isCnpj(String value){
        if(!validaExpReg("^\\d{14}$", value)){
            return false;
        }
        
        String cnpj = value.substring(0, 12); 
        char[] charCnpj = value.toCharArray(); 
        int soma = 0;
        int dig;
        
        // First check digit: digits 0-3 get weights 5, 4, 3, 2, then digits 4-11 get weights 9
        // down to 2. Subtracting 48 turns each char into its digit value.
        for (int i = 0; i < 4; i++)
        {
            if (charCnpj[i]- 48 >= 0 && charCnpj[i]- 48 <= 9)
            {
                soma += (charCnpj[i] - 48) * (6 - (i + 1));
            }
        }
        for (int i = 0; i < 8; i++)
        {
            if (charCnpj[i + 4] - 48  >= 0 && charCnpj[i + 4]- 48 <= 9)
            {
                soma += (charCnpj[i + 4] - 48) * (10 - (i + 1));
            }
        }
        // A result of 10 or 11 (remainder 1 or 0) becomes 0. For example, soma % 11 = 4 gives
        // digit 7.
        dig = 11 - (soma % 11); 
        cnpj += (dig == 10 || dig == 11) ? 
                Integer.toString(0) : Integer.toString(dig); 
        soma = 0;
        // Second check digit: digits 0-4 get weights 6, 5, 4, 3, 2, then digits 5-12 get weights 9
        // down to 2. Digit 12 is read from the input, not from the digit just appended.
        for (int i = 0; i < 5; i++) { 

            if (charCnpj[i]- 48  >= 0 && charCnpj[i]- 48 <= 9) { 

                soma += (charCnpj[i] - 48) * (7 - (i + 1)); 

            } 

        } 

        for (int i = 0; i < 8; i++) { 

            if (charCnpj[i + 5]- 48  >= 0 && charCnpj[i + 5] - 48<= 9) { 

                soma += (charCnpj[i + 5] - 48) * (10 - (i + 1)); 

            } 

        } 

        dig = 11 - (soma % 11); 
        cnpj += (dig == 10 || dig == 11) ? 
                Integer.toString(0) : Integer.toString(dig); 
        // Both check digits must match; a mismatch in either makes the strings differ.
        return value.equals(cnpj); 
    }
    
    public static ValidateRet invalidIfNotCnpj(String value, String name){
        return new ValidateRet(!isCnpj(value), CoreRes.getInstance().getString("core.naoECnpj", name));
    }
    
    /**
     * The regex only limits day to 00-31 and month to 00-12. The non-lenient SimpleDateFormat
     * parse then rejects impossible dates, such as day 31 in month 02, or day or month 00.
     */
    public static boolean isDate(String value){
        if(!validaExpReg("^(([0-2]\\d|[3][0-1])\\/([0][0-9]|[1][0-2])\\/\\d{4})$", value)){
            return false;
        }
        try{
            SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
            sd.setLenient(false);
            sd.parse (value);
            return true;
        }catch(ParseException e){
            return false;
        }
        
    }
    
    public static ValidateRet invalidIfNotDate(String value, String name){
        return new ValidateRet(!isDate(value), CoreRes.getInstance().getString("core.naoEData", name));
    }
    
    /**
     * Expects the dd/MM/yyyy part and the time part separated by exactly one space. No space, or
     * an extra one, gives a part count other than 2. A null value throws NullPointerException from
     * split.
     */
    public static boolean isDateTime(String value){
        String[] arrValues = value.split(" ");
        if(arrValues.length != 2){
            return false;
        }
        if(isDate(arrValues[0]) && isTime(arrValues[1])){
            return true;
        }
        return false;
    }
    
    public static ValidateRet invalidIfNotDateTime(String value, String name){
        return new ValidateRet(!isDateTime(value), CoreRes.getInstance().getString("core.naoEDataEHora", name));
    }
    
    /**
     * Optional minus sign, up to 10 integer digits, an optional point and up to 6 fraction digits.
     * A comma separator or a leading plus sign is rejected.
     */
    public static boolean isDecimal(String value){
        return validaExpReg("^-?((\\d{0,10})\\.?(\\d{0,6}))$", value);
    }
    
    public static ValidateRet invalidIfNotDecimal(String value, String name){
        return new ValidateRet(!isDecimal(value), CoreRes.getInstance().getString("core.naoEDecimal", name));
    }
    
    public static boolean isEmail(String value){
        return validaExpReg("^[a-zA-Z0-9\\.\\_\\-]+@([a-zA-Z0-9\\.\\-]+\\.)[a-zA-Z]{2,4}$", value);
    }
    
    public static ValidateRet invalidIfNotEmail(String value, String name){
        return new ValidateRet(!isEmail(value), CoreRes.getInstance().getString("core.naoEEmail", name));
    }
    
    /**
     * Only length and characters are checked, 5 to 20 digits, with no check-digit calculation.
     */
    public static boolean isInscEstadual(String value){
        return validaExpReg("^\\d{5,20}$", value);
    }
    
    public static ValidateRet invalidIfNotInscEstadual(String value, String name){
        return new ValidateRet(!isInscEstadual(value), CoreRes.getInstance().getString("core.naoEInscEst", name));
    }
    
    /**
     * Checks the text only: an optional sign plus 1-20 digits. Nothing is parsed, so a value that
     * passes may still be outside the int or long range.
     */
    public static boolean isInteger(String value){
        return validaExpReg("^[-+]?\\d{1,20}$", value);
    }
    
    public static ValidateRet invalidIfNotInteger(String value, String name){
        return new ValidateRet(!isInteger(value), CoreRes.getInstance().getString("core.naoEInteiro", name));
    }
    
    /**
     * Hours 00-23 followed by minutes and optional seconds. "09:05" and "23:59:59" pass, while
     * "24:00" and "9:05" fail.
     */
    public static boolean isTime(String value){
        return validaExpReg("^(20|21|22|23|([01]\\d))(([:][0-5]\\d){1,2})$", value);
    }
    
    public static ValidateRet invalidIfNotTime(String value, String name){
        return new ValidateRet(!isTime(value), CoreRes.getInstance().getString("core.naoEHora", name));
    }
    
    /**
     * Accepts an optional scheme from the listed set and an optional colon. Then come at least two
     * URL characters or %XX escapes, an optional #fragment, and one final character from a
     * narrower set.
     */
    public static boolean isUrl(String value){
        return validaExpReg("^(((ftp|http|https|gopher|mailto|callto|news|nntp|telnet|wais|file|prospero|aim|webcal)?:?)(([A-Za-z0-9$_.+!*(),;/?:@&~=-])|%[A-Fa-f0-9]{2}){2,}(#([a-zA-Z0-9][a-zA-Z0-9$_.+!*(),;/?:@&~=%-]*))?([A-Za-z0-9$_+!*();/?:~-]))", value);
    }
    
    public static ValidateRet invalidIfNotUrl(String value, String name){
        return new ValidateRet(!isUrl(value), CoreRes.getInstance().getString("core.naoEUrl", name));
    }
    
    /**
     * Tests the text that String.valueOf gives: 999.99 ("999.99") passes, but 9.0 ("9.0") fails
     * because its fraction digit is 0.
     */
    public static boolean isClosedLimitDouble(double value){
        return validaExpReg("^[9]{1,10}\\.?[9]{1,6}$", String.valueOf(value));
    }
    
    public static ValidateRet invalidIfNotClosedLimitDouble(double value, String name){
        return new ValidateRet(!isClosedLimitDouble(value), CoreRes.getInstance().getString("core.naoELimiteFechado", name));
    }
    
    /**
     * Every digit must be 9: 999 passes, while 990 and any negative value fail.
     */
    public static boolean isClosedLimitInt(int value){
        return validaExpReg("^[9]{1,15}$", String.valueOf(value));
    }
    
    public static ValidateRet invalidIfNotClosedLimitInt(int value, String name){
        return new ValidateRet(!isClosedLimitInt(value), CoreRes.getInstance().getString("core.naoELimiteFechado", name));
    }
    
    /**
     * Result of detectIPType, which isIP uses to choose the format check.
     */
    public enum IPType{
        IP_V4, IP_V6, NOT_IP
    }
    
    /**
     * Chooses by separators only. A colon with more than one split part means IPv6; otherwise a
     * dot-separated value with exactly four parts means IPv4. String.split drops trailing empty
     * parts, so "1.2.3." has three parts and, like "abc", is NOT_IP.
     */
    private static IPType detectIPType(String ip){
        if(ip.indexOf(":") > -1){
            return (ip.split(":").length > 1) ? IPType.IP_V6 : IPType.NOT_IP;
        }else if(ip.indexOf(".") > -1){
            return (ip.split("\\.").length == 4) ? IPType.IP_V4 : IPType.NOT_IP;
        }else{
            return IPType.NOT_IP;
        }
    }
    
    public static boolean isValidIP4(String value){
        return validaExpReg("^(1?\\d\\d?|2[0-4]\\d|25[0-5])(\\.(1?\\d\\d?|2[0-4]\\d|25[0-5])){3}$", String.valueOf(value));
    }
    
    public static boolean isValidIP6(String value){
        return true;
    }
    
    /**
     * Dispatches on the detected type; NOT_IP and the default branch both return false.
     */
    public static boolean isIP(String value){
        IPType type = detectIPType(value);
        switch(type){
            case IP_V4:
                return isValidIP4(value);
            case IP_V6:
                return isValidIP6(value);
            case NOT_IP:
                return false;
            default:
                return false;
        }
    }

    public static ValidateRet invalidIfNotIP(String value, String name) {
        return new ValidateRet(!isIP(value), CoreRes.getInstance().getString("core.naoEIP", name));
    }
    
    /**
     * Only the length is checked beforehand, so a non-digit makes Integer.parseInt throw
     * NumberFormatException. The first seven digits are weighted 3,1,3,1,3,1,3, and the check
     * digit is 10 - sum % 10, with 10 mapped to 0. For example, 9638507 sums to 86, giving check
     * digit 4, so "96385074" passes.
     */
    public static boolean isBarCodeEAN8(String barCode){
        if(barCode.length() != 8){
            return false;
        }
        int[] multiplicadores = {3,1,3,1,3,1,3};
        int soma = 0, digitoAtual = 0;
        digitoAtual = Integer.parseInt(String.valueOf(barCode.charAt(barCode.length() - 1)));
        for (int i = 0; i <= barCode.length() - 2; i++) {
                soma += Integer.parseInt(String.valueOf(barCode.charAt(i))) * multiplicadores[i];
        }
        int digitoCalc = (10 - soma % 10);
        
        if ((digitoCalc  == 10)) 
            digitoCalc = 0;
        
        if (digitoAtual == digitoCalc) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Same scheme as EAN-8, but with weights 1 and 3 alternating over twelve digits. For example,
     * 400638133393 sums to 89, giving check digit 1.
     */
    public static boolean isBarCodeEAN13(String barCode){
        if(barCode.length() != 13){
            return false;
        }
        int[] multiplicadores = {1,3,1,3,1,3,1,3,1,3,1,3};
        int soma = 0, digitoAtual = 0;
        digitoAtual = Integer.parseInt(String.valueOf(barCode.charAt(barCode.length() - 1)));
        for (int i = 0; i <= barCode.length() - 2; i++) {
            soma += Integer.parseInt(String.valueOf(barCode.charAt(i))) * multiplicadores[i];
        }
        int digitoCalc = (10 - soma % 10);
        
        if ((digitoCalc  == 10)) 
            digitoCalc = 0;
        
        if (digitoAtual == digitoCalc) {
            return true;
        }
        else {
            return false;
        }
    }
}
