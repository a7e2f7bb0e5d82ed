/*
 * Models a fixed-width "I" record that carries stocking information for one product: order number,
 * request location, product code, quantity, an eight-character date, a state code and a
 * length-prefixed free text. An instance is either built from field values or parsed from a
 * received message string, and all fields are final, so it cannot change after construction.
 * serialize() writes the fields back in the same order and widths the parsing constructor reads
 * them, then ends the record with a NUL character. toString() gives a readable form and shows the
 * state as the text from getStateDescription().
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public class StockingInformationPMS extends AbstractDialogue {

    /****************************/
    /*         Constants        */
    /****************************/

    public static final String RECORD_TYPE = "I";

    /**
     * State codes that getStateDescription() turns into text; no constant uses the value 3, so a
     * state of 3 is described as "unknown state 3".
     */
    public static final int STATE_ALLOWED_TO_STORE = 0;
    public static final int STATE_NOT_ALLOWED_TO_STORE = 1;
    public static final int STATE_MUST_BE_STORED_WITH_USE_BY_DATE = 2;
    public static final int STATE_NO_SETTING_OF_MAINTENANCE_OF_BATCH_CODING = 4;
    public static final int STATE_STORE_IN_FRIDGE = 5;

    private final int orderNumber;
    private final int requestLocationNumber;
    private final String productCode;
    private final int quantity;
    private final String erpDate;
    private final int state;
    /**
     * Set from the text length in the value constructor (0 for null text), or read from the
     * three-digit length field when parsing. serialize() writes it as is, so it always matches the
     * text that follows.
     */
    private final int textLength;
    private final String text;

    public StockingInformationPMS(int orderNumber, int requestLocationNumber, String productCode,
                                  int quantity, String erpDate, int state, String text)
    {
        super(RECORD_TYPE);
        this.orderNumber = orderNumber;
        this.requestLocationNumber = requestLocationNumber;
        this.productCode = productCode;
        this.quantity = quantity;
        // A null or empty date becomes eight zeros, so the eight-character date field is always
        // filled when serialized.
        this.erpDate = StringUtils.defaultIfEmpty(erpDate, "00000000");
        this.state = state;
        this.textLength = text != null ? text.length() : 0;
        this.text = text;
    }

    /**
     * Character 0 holds the record type and is skipped. The fields then sit at fixed offsets:
     * order 1-9, location 9-12, product 12-32, quantity 32-37, date 37-45, state 45-47, text
     * length 47-50, and the text from 50 for that many characters. For example, a length field of
     * "005" takes characters 50-55 as text. Non-numeric digits throw NumberFormatException, and a
     * message that is too short throws StringIndexOutOfBoundsException.
     */
    public StockingInformationPMS(final String message) {
        super(RECORD_TYPE);
        int pos = 1;
        int start = pos;
        pos += 8;
        orderNumber = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += 3;
        requestLocationNumber = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += 20;
        // Trimmed so the spaces that pad the 20-character field are not kept in the code; the date
        // below is kept raw.
        productCode = message.substring(start, pos).trim();
        start = pos;
        pos += 5;
        quantity = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += 8;
        erpDate = message.substring(start, pos);
        start = pos;
        pos += 2;
        state = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += 3;
        textLength = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += textLength;
        text = message.substring(start, pos);
        pos++;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public int getRequestLocationNumber() {
        return requestLocationNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getERPDate() {
        return erpDate;
    }

    public int getState() {
        return state;
    }

    /**
     * Unknown codes are not rejected here; they fall through to a text that includes the number.
     */
    public String getStateDescription() {
        switch (state) {
            case STATE_ALLOWED_TO_STORE:
                return "It's allowed to store the product";
            case STATE_NOT_ALLOWED_TO_STORE:
                return "It's not allowed to store the product";
            case STATE_MUST_BE_STORED_WITH_USE_BY_DATE:
                return "The product must be stored with use-by date";
            case STATE_NO_SETTING_OF_MAINTENANCE_OF_BATCH_CODING:
                return "No setting of maintenance of batch coding";
            case STATE_STORE_IN_FRIDGE:
                return "Store product in fridge";
            default:
                return "unknown state " + Integer.toString(state);
        }
    }

    public int getTextLength() {
        return textLength;
    }

    public String getText() {
        return text;
    }

    @Override
    public String serialize() {
        StringBuffer sb = new StringBuffer();
        Formatter out = new Formatter(sb);
        try {
            // Zero-pads the numbers to their widths (order 42 becomes "00000042") and left-pads
            // the product code with spaces to 20 characters and the date to 8. Longer strings are
            // not cut, and null strings are written as empty. The trailing '\000' ends the record.
            out.format("%1$1s%2$08d%3$03d%4$20s%5$05d%6$8s%7$02d%8$03d%9$s%10$c",
                    RECORD_TYPE,
                    orderNumber,
                    requestLocationNumber,
                    StringUtils.defaultString(productCode, ""),
                    quantity,
                    StringUtils.defaultString(erpDate, ""),
                    state,
                    textLength,
                    StringUtils.defaultString(text, ""),
                    '\000');
            return sb.toString();
        } finally {
            out.close();
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Formatter out = new Formatter(sb);
        try {
            // Omits textLength and shows the state description instead of its number, so this
            // output cannot be parsed back.
            out.format("StockingInformationPMS" + "[" +
                            "recordType=%1$1s" +
                            ", orderNumber=%2$d" +
                            ", requestLocationNumber=%3$d" +
                            ", productCode=%4$s" +
                            ", quantity=%5$d" +
                            ", erpDate=%6$s" +
                            ", state=%7$s" +
                            ", text=%8$s" +
                            "]",
                    RECORD_TYPE,
                    orderNumber,
                    requestLocationNumber,
                    StringUtils.defaultString(productCode, ""),
                    quantity,
                    StringUtils.defaultString(erpDate, ""),
                    getStateDescription(),
                    StringUtils.defaultString(text, ""));
            return sb.toString();
        } finally {
            out.close();
        }
    }
}
