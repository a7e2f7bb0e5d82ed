/*
 * Maps an ADESFA credential into a DTO that holds number, track, version, expiration date, input
 * source, provisional flag, plan and a csv2 value. Text fields pass through protected setters that
 * trim them. The expiration date is parsed from yyyyMMdd text, and the provisional flag is derived
 * from a one-letter code. Jackson writes the expiration date as a yyyy-MM-dd string.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.brinovik.ft.adesfa.modelo.Credencial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CredentialDTO {

    /**
     * Each instance has its own formatter, which is lenient by default, so a day past the end of
     * the month rolls into the next month instead of raising ParseException.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    private String number;

    private String track;

    private String version;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Calendar expirationDate;

    private String inputSource;

    private Boolean isProvisional;

    private String plan;

    private String csv2;


    protected CredentialDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param credencial
     */
    public CredentialDTO(Credencial credencial){
        setNumber(credencial.getNumero());
        setTrack(credencial.getTrack());
        setVersion(credencial.getVersion());
        // The expiration date starts as the current moment. It keeps that value when the source is
        // null or empty; an unparseable source leaves it null.
        setExpirationDate(Calendar.getInstance());
        String vencimientoCredencial = credencial.getVencimiento() != null ? credencial.getVencimiento() : "";
        if(!vencimientoCredencial.isEmpty() && vencimientoCredencial != null) {
            try {
                // setTime overwrites the current moment with midnight of the parsed day in the JVM
                // default zone.
                this.expirationDate.setTime(this.dateFormatter.parse(vencimientoCredencial));
            } catch (ParseException e) {
                e.printStackTrace();
                setExpirationDate(null);
            }
        }
        setInputSource(credencial.getModoIngreso());
        // True only for exactly "P". The values "p" and " P", any other code and null all give
        // false, so after this constructor the flag is never null.
        setIsProvisional("P".equals(credencial.getEsProvisorio()));
        setPlan(credencial.getPlan());
        setCsv2(credencial.getcvc2());

    }

    public String getNumber() {
        return number;
    }

    /**
     * Trims surrounding whitespace and leaves null as null. Every String setter in this class does
     * the same.
     */
    protected void setNumber(String number) {
        this.number = StringUtils.trim(number);
    }

    public String getTrack() {
        return track;
    }

    protected void setTrack(String track) {
        this.track = StringUtils.trim(track);
    }

    public String getVersion() {
        return version;
    }

    protected void setVersion(String version) {
        this.version = StringUtils.trim(version);
    }

    public Calendar getExpirationDate() {
        return expirationDate;
    }

    protected void setExpirationDate(Calendar expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getInputSource() {
        return inputSource;
    }

    protected void setInputSource(String inputSource) {
        this.inputSource = StringUtils.trim(inputSource);

    }

    public Boolean getIsProvisional() {
        return isProvisional;
    }

    protected void setIsProvisional(Boolean isProvisional) {
        this.isProvisional = isProvisional;
    }

    public String getPlan() {
        return plan;
    }

    protected void setPlan(String plan) {
        this.plan = StringUtils.trim(plan);
    }

    public String getCsv2() {
        return csv2;
    }

    protected void setCsv2(String csv2) {
        this.csv2 = StringUtils.trim(csv2);
    }
}
