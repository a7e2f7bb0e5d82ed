/*
 * Maps an ADESFA preauthorization into a code and a date. A blank code becomes null, and the date
 * is parsed from yyyyMMdd text into a Calendar that Jackson writes as yyyy-MM-dd.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.brinovik.ft.adesfa.modelo.Preautorizacion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PreauthorizationDTO {
    /**
     * The formatter is lenient by default, so an out-of-range month or day rolls over instead of
     * raising ParseException.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    private String code;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Calendar date;

    protected PreauthorizationDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param preautorizacion
     */
    public PreauthorizationDTO(Preautorizacion preautorizacion){
        // Blank means null, empty or whitespace only, so "   " gives null. A value like " A1 " is
        // kept with its spaces, because the trimming setter is not used here.
        this.code = StringUtils.isNotBlank(preautorizacion.getCodigo()) ? preautorizacion.getCodigo() : null;
        String fechaPreautorizacion = preautorizacion.getFecha() != null ? preautorizacion.getFecha() : null;
        // The date stays null when the source is null or empty. It is created before parsing, and a
        // parse failure resets it to null.
        if (fechaPreautorizacion != null && !fechaPreautorizacion.isEmpty()) {
            try {
                this.setDate(Calendar.getInstance());
                this.date.setTime(this.dateFormatter.parse(fechaPreautorizacion));
            } catch (ParseException e) {
                this.setDate(null);
                e.printStackTrace();
            }
        }
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = StringUtils.trim(code);
    }

    public Calendar getDate() {
        return date;
    }

    protected void setDate(Calendar date) {
        this.date = date;
    }
}
