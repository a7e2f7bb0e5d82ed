/*
 * Maps an ADESFA form record into a DTO with a date plus type, id, serial, special authorization
 * number and form number. The date is parsed from yyyyMMdd text in the Buenos Aires zone, which is
 * the same zone Jackson uses to write it. The other values are copied as received. The protected
 * setters trim text and are for subclass or package use.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.brinovik.ft.adesfa.modelo.Formulario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class FormDTO {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    /**
     * Parsing and output share this zone, so the written yyyy-MM-dd day equals the day in the
     * source text, whatever the JVM default zone is.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "America/Argentina/Buenos_Aires")
    private Calendar date;

    private String type;

    private String id;

    private String serial;

    private String authNumber;

    private String formNumber;


    protected FormDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param formulario
     */
    public FormDTO(Formulario formulario){
        // The date defaults to the current moment. An empty or malformed source throws
        // ParseException, which is caught, and the form goes without a date.
        this.date = Calendar.getInstance();
        // This must run before parse, so that the formatter reads the text as midnight in Buenos
        // Aires.
        this.sdf.setTimeZone(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        try {
            // A null source skips parsing and leaves the current moment as the date.
            if (formulario.getFecha() != null) {
                this.date.setTime(this.sdf.parse(formulario.getFecha()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            this.date = null;
        }
        // These values are copied without trimming, and the value from getNumero is stored in id.
        this.type = formulario.getTipo();
        this.id = formulario.getNumero();
        this.serial = formulario.getSerie();
        this.authNumber = formulario.getNroAutEspecial();
        this.formNumber = formulario.getNroFormulario();

    }

    public Calendar getDate() {
        return date;
    }

    protected void setDate(Calendar date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    protected void setType(String type) {
        this.type = StringUtils.trim(type);
    }

    public String getId() {
        return id;
    }

    protected void setId(String number) {
        this.id = StringUtils.trim(number);
    }

    public String getSerial() {
        return serial;
    }

    protected void setSerial(String serial) {
        this.serial = StringUtils.trim(serial);
    }

    public String getAuthNumber() {
        return authNumber;
    }

    protected void setAuthNumber(String authNumber) {
        this.authNumber = StringUtils.trim(authNumber);
    }

    public String getFormNumber() {
        return formNumber;
    }

    protected void setFormNumber(String formNumber) {
        this.formNumber = StringUtils.trim(formNumber);
    }


}
