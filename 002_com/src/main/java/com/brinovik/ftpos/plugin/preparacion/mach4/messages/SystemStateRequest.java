/*
 * Builds or parses the "S" record, which asks for the system state and carries only a three-digit
 * request location number. For location 7, serialize() produces "S007", and the parsing
 * constructor reads that same number back from characters 1-3.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

public class SystemStateRequest extends AbstractDialogue {

    /****************************/
    /*         Constants        */
    /****************************/

    public static final String RECORD_TYPE = "S";

    private final int requestLocationNumber;

    public SystemStateRequest(int requestLocationNumber) {
        super(RECORD_TYPE);
        this.requestLocationNumber = requestLocationNumber;
    }

    /**
     * Character 0 is the record type and is not checked; a non-numeric location throws
     * NumberFormatException.
     */
    public SystemStateRequest(final String message) {
        super(RECORD_TYPE);
        int pos = 1;
        int start = pos;
        pos += 3;
        requestLocationNumber = Integer.parseInt(message.substring(start, pos));
    }

    public int getRequestLocationNumber() {
        return requestLocationNumber;
    }

    @Override
    public String serialize() {
        StringBuffer sb = new StringBuffer();
        Formatter out = new Formatter(sb);
        try {
            // Unlike the response records, no NUL terminator is appended; a location above 999
            // prints with more than three digits.
            out.format("%1$1s%2$03d",
                    RECORD_TYPE,
                    requestLocationNumber);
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
            out.format("SystemStateRequest" + "[" +
                            "recordType=%1$1s" +
                            ", requestLocationNumber=%2$d" +
                            "]",
                    RECORD_TYPE,
                    requestLocationNumber);
            return sb.toString();
        } finally {
            out.close();
        }
    }
}
