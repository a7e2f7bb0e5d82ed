/*
 * Request body for registering a retention voucher, which Jackson serializes to JSON. Properties
 * left null do not appear in the output. fechaOperacion travels as a string that is already
 * formatted: it is either set directly or built from a Calendar by setFechaOperacionDesde.
 * nTransaccionAgente names its JSON property on both accessors, because Jackson's default naming
 * would lowercase the leading capitals of getNTransaccionAgente and produce ntransaccionAgente
 * instead.
 */
package com.brinovik.ftpos.web.service.client.arba.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.common.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Only null values are left out, so a zero BigDecimal or an empty string is still sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ComprobanteRequestDTO {

    /**
     * The pattern has a literal T and milliseconds but no zone offset, for example
     * ...T12:00:00.000.
     */
    private static final String FECHA_OPERACION_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private Integer idDj;
    /**
     * The CUITs are Long, so they are sent as JSON numbers and not as strings.
     */
    private Long cuitContribuyente;
    private Long cuitAgente;
    /**
     * sucursal is a String, so a value like the client's SUCURSAL_UNICA "0001" keeps its leading
     * zeros.
     */
    private String sucursal;
    private BigDecimal alicuota;
    private BigDecimal baseImponible;
    private BigDecimal importeRetencion;
    private String razonSocialContribuyente;
    private String fechaOperacion;
    private DireccionDTO direccion;
    private String nTransaccionAgente;

    public Integer getIdDj() {
        return idDj;
    }

    public void setIdDj(Integer idDj) {
        this.idDj = idDj;
    }

    public Long getCuitContribuyente() {
        return cuitContribuyente;
    }

    public void setCuitContribuyente(Long cuitContribuyente) {
        this.cuitContribuyente = cuitContribuyente;
    }

    public Long getCuitAgente() {
        return cuitAgente;
    }

    public void setCuitAgente(Long cuitAgente) {
        this.cuitAgente = cuitAgente;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public BigDecimal getAlicuota() {
        return alicuota;
    }

    public void setAlicuota(BigDecimal alicuota) {
        this.alicuota = alicuota;
    }

    public BigDecimal getBaseImponible() {
        return baseImponible;
    }

    public void setBaseImponible(BigDecimal baseImponible) {
        this.baseImponible = baseImponible;
    }

    public BigDecimal getImporteRetencion() {
        return importeRetencion;
    }

    public void setImporteRetencion(BigDecimal importeRetencion) {
        this.importeRetencion = importeRetencion;
    }

    public String getRazonSocialContribuyente() {
        return razonSocialContribuyente;
    }

    public void setRazonSocialContribuyente(String razonSocialContribuyente) {
        this.razonSocialContribuyente = razonSocialContribuyente;
    }

    public String getFechaOperacion() {
        return fechaOperacion;
    }

    public void setFechaOperacion(String fechaOperacion) {
        this.fechaOperacion = fechaOperacion;
    }

    /** Informa la fecha de operación con el formato FECHA_OPERACION_FORMAT. */
    public void setFechaOperacionDesde(Calendar fechaOperacion) {
        // This overwrites whatever setFechaOperacion stored, because both setters write the same
        // field.
        this.fechaOperacion = DateUtils.getFormattedStringFromCalendar(fechaOperacion, FECHA_OPERACION_FORMAT);
    }

    public DireccionDTO getDireccion() {
        return direccion;
    }

    public void setDireccion(DireccionDTO direccion) {
        this.direccion = direccion;
    }

    /**
     * The same explicit name is on the getter and the setter, so serialization and deserialization
     * agree on nTransaccionAgente.
     */
    @JsonProperty("nTransaccionAgente")
    public String getNTransaccionAgente() {
        return nTransaccionAgente;
    }

    @JsonProperty("nTransaccionAgente")
    public void setNTransaccionAgente(String nTransaccionAgente) {
        this.nTransaccionAgente = nTransaccionAgente;
    }
}
