/*
 * Parses fixed-width response lines from an ISSN validation into header fields and parallel
 * per-item lists. validationAnswerReader reads a 52-character header and then one 73-character
 * block per item, deriving decimal prices, per-unit coverage and a coverage ratio.
 * anulationAnswerReader reads only the header up to the general code. The error-description
 * methods look codes up in the ConsultaIssnException enums, and the getters expose the parsed
 * state, so a reader must run before they return anything but null or empty lists. The lists are
 * never cleared, so parsing a second line into the same object appends to the earlier items.
 */
package com.brinovik.ftpos.commons.issn;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;

public class ISSNValidationIncoming {

    /**
     * Stride between item blocks: item i starts at 52 + 73 * i, and its fields take
     * 8+13+6+2+6+2+3+30+3 = 73 characters.
     */
    final Integer OFFSET = 73;
    final Integer FILE_LENGTH = 1218;
    final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);
    /**
     * BASE_MSG is the header length, and ITEM_INFO is the divisor used when counting items from
     * the line length.
     */
    final Integer BASE_MSG = 52;
    final Integer ITEM_INFO = 72;

    private Integer dniNumber;
    private Integer dniType;
    private Integer planId;
    private Integer mutualId;
    private Long rrrnnNumber;
    private String date;
    private String year;
    private String month;
    private String day;
    private String time;
    private Integer answerGeneralCode;
    private Integer answerGlobalCode;
    private String globalCodeDesc;
    private Integer itemsTotalNumber;
    private Integer size;
    private Integer approvedItems;

    /**
     * The item lists below are parallel: index i in each one refers to the same item, in the order
     * the items appear in the line.
     */
    private List<String> troquel = new LinkedList<>();
    private List<Long> barCode = new LinkedList<>();
    private List<Integer> priceInt = new LinkedList<>();
    private List<Integer> priceDecimals = new LinkedList<>();
    private List<BigDecimal> pvpPrice = new LinkedList<>();
    private List<Integer> coveredInt = new LinkedList<>();
    private List<Integer> coveredDecimals = new LinkedList<>();
    private List<BigDecimal> coveredPrice = new LinkedList<>();
    private List<BigDecimal> coveredPerItem = new LinkedList<>();
    private List<BigDecimal> coveredPercentage = new LinkedList<>();
    private List<Integer> quantity = new LinkedList<>();
    private List<String> description = new LinkedList<>();
    private List<Integer> perItemAnswer = new LinkedList<>();

    /**
     * Fields are filled in order, so when one fails to parse, the fields before it keep their new
     * values and the lists may hold a partly added item.
     */
    public void validationAnswerReader(String answer) {

        try {
            dniNumber = Integer.parseInt(answer.substring(0, 8));
            dniType = Integer.parseInt(answer.substring(8, 10));
            planId = Integer.parseInt(answer.substring(10, 14));
            mutualId = Integer.parseInt(answer.substring(14, 16));
            rrrnnNumber = Long.parseLong(answer.substring(16, 28));
            day = answer.substring(28, 30);
            month = answer.substring(30, 32);
            year = answer.substring(32, 36);
            // Day, month and year are joined as DDMMYYYY.
            date = day + month + year;
            time = answer.substring(36, 44);
            // An 8-character time in the form "hh:mm:ss" becomes "hhmmss".
            time = time.replace(":", "");
            answerGeneralCode = Integer.parseInt(answer.substring(44, 46));
            answerGlobalCode = Integer.parseInt(answer.substring(46, 49));
            itemsTotalNumber = Integer.parseInt(answer.substring(49, 52));

            // The item count comes from the trimmed length, so trailing padding is ignored: a
            // trimmed length of 196 gives (196 - 52) / 72 = 2, and integer division drops any
            // remainder.
            approvedItems = (answer.trim().length() - BASE_MSG) / ITEM_INFO;

            for (int i = 0; i < approvedItems; i++) {

                // Offsets are relative to the item start 52 + OFFSET * i, so for i = 1 the troquel
                // spans characters 125 to 133.
                troquel.add(answer.substring(52 + OFFSET * i, 60 + OFFSET * i));
                barCode.add(Long.parseLong(answer.substring(60 + OFFSET * i, 73 + OFFSET * i)));
                priceInt.add(Integer.parseInt(answer.substring(73 + OFFSET * i, 79 + OFFSET * i)));
                priceDecimals.add(Integer.parseInt(answer.substring(79 + OFFSET * i, 81 + OFFSET * i)));
                // The whole and cent parts combine at scale 2, so 001234 and 56 give 1234 + 0.56 =
                // 1234.56.
                pvpPrice.add(
                        new BigDecimal(priceInt.get(i))
                                .add(new BigDecimal(priceDecimals.get(i))
                                        .divide(ONE_HUNDRED, 2, RoundingMode.HALF_UP))
                );
                coveredInt.add(Integer.parseInt(answer.substring(81 + OFFSET * i, 87 + OFFSET * i)));
                coveredDecimals.add(Integer.parseInt(answer.substring(87 + OFFSET * i, 89 + OFFSET * i)));
                coveredPrice.add(
                        new BigDecimal(coveredInt.get(i))
                                .add(new BigDecimal(coveredDecimals.get(i))
                                        .divide(ONE_HUNDRED, 2, RoundingMode.HALF_UP))
                );
                quantity.add(Integer.parseInt(answer.substring(89 + OFFSET * i, 92 + OFFSET * i)));
                // This divide keeps the dividend's scale of 2, so 10.00 over a quantity of 3 gives
                // 3.33. A zero quantity stores zero instead of throwing ArithmeticException.
                if (quantity.get(i) != 0) {
                    coveredPerItem.add(coveredPrice.get(i).divide(new BigDecimal(quantity.get(i)), RoundingMode.HALF_UP));
                } else {
                    coveredPerItem.add(BigDecimal.ZERO);
                }
                // compareTo treats 0 and 0.00 as equal, which equals would not. The ratio keeps
                // scale 2 and is not multiplied by 100, so 6.00 over 12.00 gives 0.50.
                if (pvpPrice.get(i).compareTo(BigDecimal.ZERO) != 0) {
                    coveredPercentage.add(coveredPrice.get(i).divide(pvpPrice.get(i), RoundingMode.HALF_UP));
                } else {
                    coveredPercentage.add(BigDecimal.ZERO);
                }
                description.add(answer.substring(92 + OFFSET * i, 122 + OFFSET * i));
                // The 3-character per-item code is trimmed so that space padding still parses.
                perItemAnswer.add(Integer.parseInt(answer.substring(122 + OFFSET * i, 125 + OFFSET * i).trim()));

            }

        } catch (Exception e) {
            // Any failure, including a short line or a null answer, becomes an
            // IllegalArgumentException that carries the whole line. The original exception is not
            // attached as the cause.
            throw new IllegalArgumentException("Contenido del archivo inválido " + answer);
        }
    }

    /**
     * Reads the same header as validationAnswerReader, but the general code here is three
     * characters wide (44 to 47). No items are parsed, so the lists keep whatever they held
     * before.
     */
    public void anulationAnswerReader(String answer) {

        try {
            dniNumber = Integer.parseInt(answer.substring(0, 8));
            dniType = Integer.parseInt(answer.substring(8, 10));
            planId = Integer.parseInt(answer.substring(10, 14));
            mutualId = Integer.parseInt(answer.substring(14, 16));
            rrrnnNumber = Long.parseLong(answer.substring(16, 28));
            day = answer.substring(28, 30);
            month = answer.substring(30, 32);
            year = answer.substring(32, 36);
            date = day + month + year;
            time = answer.substring(36, 44);
            time = time.replace(":", "");
            answerGeneralCode = Integer.parseInt(answer.substring(44, 47));

        } catch (Exception e) {
            throw new IllegalArgumentException("Contenido del archivo inválido " + answer);
        }
    }

    /**
     * Returns the reason text of the first ConsultaIssnErrorGeneral whose codigo equals the string
     * exactly, or an empty string when none matches. Padding must agree with the enum, because
     * "007" does not equal "7".
     */
    public String getGlobalErrorDesc(String errorCode) {

        String defaultDesc = "";
        for (ConsultaIssnException.ConsultaIssnErrorGeneral error : ConsultaIssnException.ConsultaIssnErrorGeneral.values()) {
            if (error.getCodigo().equals(errorCode)) {
                return error.getReasonText();
            }
        }
        return defaultDesc;
    }

    /**
     * Integer.toString never yields leading zeros (7 gives "7"). This overload returns the
     * descripcion rather than the reason text, and a fixed not-found message when nothing matches.
     * A null code throws NullPointerException.
     */
    public String getGlobalErrorDesc(Integer errorCode) {

        String errorCodeS = errorCode.toString();
        errorCodeS.replaceFirst("^0+(?!$)", "");
        String codeNotFound = "No se encuentra descripción para el código de error";
        for (ConsultaIssnException.ConsultaIssnErrorGeneral error : ConsultaIssnException.ConsultaIssnErrorGeneral.values()) {
            if (error.getCodigo().equals(errorCodeS)) {
                return error.getDescripcion();
            }
        }
        return codeNotFound;
    }

    /**
     * Same exact-match lookup as the String overload above, run over ConsultaIssnErrorIndividual:
     * it returns the reason text or an empty string.
     */
    public String getItemErrorDesc(String errorCode) {

        String defaultDesc = "";
        for (ConsultaIssnException.ConsultaIssnErrorIndividual error : ConsultaIssnException.ConsultaIssnErrorIndividual.values()) {
            if (error.getCodigo().equals(errorCode)) {
                return error.getReasonText();
            }
        }
        return defaultDesc;
    }

    /**
     * Integer counterpart over ConsultaIssnErrorIndividual: it returns the matching descripcion,
     * or the not-found message.
     */
    public String getItemErrorDesc(Integer errorCode) {

        String errorCodeS = errorCode.toString();
        errorCodeS.replaceFirst("^0+(?!$)", "");
        String codeNotFound = "No se encuentra descripción para el código de error";
        for (ConsultaIssnException.ConsultaIssnErrorIndividual error : ConsultaIssnException.ConsultaIssnErrorIndividual.values()) {
            if (error.getCodigo().equals(errorCodeS)) {
                return error.getDescripcion();
            }
        }
        return codeNotFound;
    }

    public Integer getDniNumber() {
        return dniNumber;
    }

    public Integer getDniType() {
        return dniType;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getMutualId() {
        return mutualId;
    }

    public Long getRrrnnNumber() {
        return rrrnnNumber;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /**
     * Swaps the raw values: raw 0 returns 1, raw 1 returns 0, and any other value returns 3.
     * Unboxing throws NullPointerException if no reader has run.
     */
    public Integer getAnswerGeneralCode() {
        Integer code;
        if (answerGeneralCode == 0) {
            code = 1;
        } else if (answerGeneralCode == 1) {
            code = 0;
        } else {
            code = 3;
        }
        return code;
    }

    /**
     * Returns the raw code without mapping, which after anulationAnswerReader is the
     * three-character field.
     */
    public Integer getAnswerGeneralCodeAnulation() {
        return answerGeneralCode;
    }

    /**
     * Describes the raw code, not the swapped value from getAnswerGeneralCode: 0 is Error, 1 is
     * Aprobado, and anything else is reported as invalid.
     */
    public String getAnswerGeneralDesc() {
        String answer;
        if (answerGeneralCode == 0) {
            answer = "Error";
        } else if (answerGeneralCode == 1) {
            answer = "Aprobado";
        } else {
            answer = "Codigo de respuesta no valido";
        }
        return answer;

    }

    public Integer getAnswerGlobalCode() {
        return answerGlobalCode;
    }

    public Integer getItemsTotalNumber() {
        return itemsTotalNumber;
    }

    /**
     * The getters hand out the live lists, so any change a caller makes alters this object's data.
     */
    public List<String> getTroquel() {
        return troquel;
    }

    public List<Long> getBarCode() {
        return barCode;
    }

    public List<Integer> getPriceInt() {
        return priceInt;
    }

    public List<Integer> getPriceDecimals() {
        return priceDecimals;
    }

    public List<Integer> getCoveredInt() {
        return coveredInt;
    }

    public List<Integer> getCoveredDecimals() {
        return coveredDecimals;
    }

    public List<Integer> getQuantity() {
        return quantity;
    }

    public List<String> getDescription() {
        return description;
    }

    public List<Integer> getPerItemAnswer() {
        return perItemAnswer;
    }

    public String getGlobalCodeDesc() {
        return globalCodeDesc;
    }

    public List<BigDecimal> getPvpPrice() {
        return pvpPrice;
    }

    public List<BigDecimal> getCoveredPrice() {
        return coveredPrice;
    }

    public List<BigDecimal> getCoveredPerItem() {
        return coveredPerItem;
    }

    public List<BigDecimal> getCoveredPercentage() {
        return coveredPercentage;
    }

    /**
     * Holds the count derived in validationAnswerReader. It is null until a validation line is
     * read or a value is set.
     */
    public Integer getApprovedItems() {
        return approvedItems;
    }

    /**
     * Replaces the derived count but leaves the lists unchanged.
     */
    public void setApprovedItems(Integer approvedItems) {
        this.approvedItems = approvedItems;
    }
}
