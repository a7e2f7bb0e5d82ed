/*
 * Holds the date and time of an ADESFA dispensation as a single Calendar. The constructor builds
 * it by joining the source's date text and time text and parsing them together. Two helper methods
 * do the reverse, formatting a ZonedDateTime into separate yyyyMMdd and HHmmss strings. Jackson
 * writes the instant with milliseconds and a numeric offset.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.brinovik.ft.adesfa.modelo.Dispensa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.util.StringUtils;

public class DispensationDTO {
    /**
     * The pattern has fourteen digits, eight for the date followed by six for the time, which is
     * why the two source parts are joined in that order.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", timezone = "##default")
    private Calendar dateTime;

    protected DispensationDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param dispensa
     */
    public DispensationDTO(Dispensa dispensa) {
        // Builds the Calendar from the concatenated date and time strings.
        if (!StringUtils.isEmpty(dispensa.getFecha()) && !StringUtils.isEmpty(dispensa.getHora())) {
            // When either part is null or empty, dateTime stays null. A parse failure throws
            // IllegalArgumentException.
            String stringDateTime = dispensa.getFecha().concat(dispensa.getHora());
            this.dateTime = Calendar.getInstance();
            try {
                this.dateTime.setTime(this.sdf.parse(stringDateTime));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Unparseable dispensation date and time: " + stringDateTime, e);
            }
        }
    }

    /**
     * The getter uses the same pattern as the field, so both write the same text. "##default"
     * leaves the time zone to the ObjectMapper.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", timezone = "##default")
    public Calendar getDateTime() {
        return dateTime;
    }

    protected void setDateTime(Calendar dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns the eight-digit date part of the given value in that value's own zone. This matches
     * the first half of the text the constructor parses.
     */
    public String dateAux(ZonedDateTime zonedDateTime) {
        String yyyyMMddPattern = "yyyyMMdd";
        DateTimeFormatter yyyyMMddDateFormatter = DateTimeFormatter.ofPattern(yyyyMMddPattern);
        String dateFormatted = yyyyMMddDateFormatter.format(zonedDateTime);
        System.out.println(dateFormatted);
        return dateFormatted;
    }

    /**
     * Returns the six-digit 24-hour time part, which matches the second half of the constructor's
     * input.
     */
    public String timeAux(ZonedDateTime zonedDateTime) {
        String hhmmssPattern = "HHmmss";
        DateTimeFormatter hhmmssTimeFormatter = DateTimeFormatter.ofPattern(hhmmssPattern);

        String dateFormatted = hhmmssTimeFormatter.format(zonedDateTime);

        System.out.println(dateFormatted);
        return dateFormatted;
    }


}
