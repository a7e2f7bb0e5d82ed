/*
 * Models the "s" record that answers a system state request. It carries the request location, a
 * two-digit state code and a length-prefixed clear text. The record is built from values or parsed
 * from a message string; serialize() writes the same layout the parser reads, then a NUL
 * character. getStateDescription() turns the state code into text for toString().
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public class SystemStateResponse extends AbstractDialogue {

    /****************************/
    /*         Constants        */
    /****************************/

    public static final String RECORD_TYPE = "s";

    /**
     * Codes 3 to 5 have no constant and are reported as "unknown state N" by
     * getStateDescription().
     */
    public static final int SYSTEM_STATE_READY = 0;
    public static final int SYSTEM_STATE_NOT_READY = 1;
    public static final int SYSTEM_STATE_PARTIAL_FAILURE = 2;
    public static final int SYSTEM_STATE_QUEUE_FULL = 6;

    private final int requestLocationNumber;
    private final int state;
    /**
     * Derived from clearText in the value constructor (0 when null) or read from the message; it
     * gives both the parsed text length and the serialized length field.
     */
    private final int clearTextLength;
    private final String clearText;

    public SystemStateResponse(int requestLocationNumber, int state, String clearText) {
        super(RECORD_TYPE);
        this.requestLocationNumber = requestLocationNumber;
        this.state = state;
        this.clearTextLength = clearText != null ? clearText.length() : 0;
        this.clearText = clearText;
    }

    /**
     * Offsets after the record type at 0: location 1-4, state 4-6, text length 6-9, then the text
     * itself. For example, "s00100005Ready" gives location 1, state 0 and text "Ready". A text
     * shorter than its declared length throws StringIndexOutOfBoundsException.
     */
    public SystemStateResponse(final String message) {
        super(RECORD_TYPE);
        int pos = 1;
        int start = pos;
        pos += 3;
        requestLocationNumber = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += 2;
        state = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += 3;
        clearTextLength = Integer.parseInt(message.substring(start, pos));
        start = pos;
        pos += clearTextLength;
        clearText = message.substring(start, pos);
    }

    public int getRequestLocationNumber() {
        return requestLocationNumber;
    }

    public int getState() {
        return state;
    }

    public String getStateDescription() {
        switch (state) {
            case SYSTEM_STATE_READY:
                return "ready";
            case SYSTEM_STATE_NOT_READY:
                return "not ready";
            case SYSTEM_STATE_PARTIAL_FAILURE:
                return "partial failure";
            case SYSTEM_STATE_QUEUE_FULL:
                return "queue full";
            default:
                return "unknown state " + state;
        }
    }

    public String getClearText() {
        return clearText;
    }

    @Override
    public String serialize() {
        StringBuffer sb = new StringBuffer();
        Formatter out = new Formatter(sb);
        try {
            // Location 1, state 6 and text "Full" serialize to "s00106004Full" followed by '\000';
            // a null text is written as empty, with length 0.
            out.format("%1$1s%2$03d%3$02d%4$03d%5$s%6$c",
                    RECORD_TYPE,
                    requestLocationNumber,
                    state,
                    clearTextLength,
                    StringUtils.defaultString(clearText, ""),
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
            out.format("SystemStateResponse" + "[" +
                            "recordType=%1$1s" +
                            ", requestLocationNumber=%2$d" +
                            ", systemState=%3$s" +
                            ", clearText=%4$s" +
                            "]",
                    RECORD_TYPE,
                    requestLocationNumber,
                    getStateDescription(),
                    StringUtils.defaultString(clearText, ""));
            return sb.toString();
        } finally {
            out.close();
        }
    }
}
