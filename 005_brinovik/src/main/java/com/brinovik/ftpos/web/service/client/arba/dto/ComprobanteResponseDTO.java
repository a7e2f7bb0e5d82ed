/*
 * Result of registering a voucher, read from JSON by Jackson. Unknown properties are skipped, so
 * new fields from the service do not cause a failure. Most field names match the JSON keys
 * directly. The exception is the transaction field, which is read from ntransaccionAgente, with a
 * lowercase n and t, while ComprobanteRequestDTO sends nTransaccionAgente. The two spellings are
 * separate mappings, so making one match the other would change which key is read or written.
 */
package com.brinovik.ftpos.web.service.client.arba.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * With ignoreUnknown, a property that has no field here is dropped silently instead of throwing an
 * exception.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComprobanteResponseDTO {

    private Integer id;
    private String nroEmision;
    private Long cuitContribuyente;
    private String razonSocialContribuyente;
    private String sucursal;
    private BigDecimal alicuota;
    private BigDecimal baseImponible;
    private BigDecimal importeRetencion;
    /**
     * The date is kept as the raw string from the response and is never parsed.
     */
    private String fechaOperacion;
    /**
     * Boolean is a wrapper type, so it stays null when the key is missing, which is different from
     * false; check for null before unboxing.
     */
    private Boolean valido;
    private String observacion;
    /**
     * The annotation sits on the field. The unannotated getter would default to the same name
     * ntransaccionAgente, so the field and its accessors map to one key.
     */
    @JsonProperty("ntransaccionAgente")
    private String nTransaccionAgente;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNroEmision() {
        return nroEmision;
    }

    public void setNroEmision(String nroEmision) {
        this.nroEmision = nroEmision;
    }

    public Long getCuitContribuyente() {
        return cuitContribuyente;
    }

    public void setCuitContribuyente(Long cuitContribuyente) {
        this.cuitContribuyente = cuitContribuyente;
    }

    public String getRazonSocialContribuyente() {
        return razonSocialContribuyente;
    }

    public void setRazonSocialContribuyente(String razonSocialContribuyente) {
        this.razonSocialContribuyente = razonSocialContribuyente;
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

    public String getFechaOperacion() {
        return fechaOperacion;
    }

    public void setFechaOperacion(String fechaOperacion) {
        this.fechaOperacion = fechaOperacion;
    }

    public Boolean getValido() {
        return valido;
    }

    public void setValido(Boolean valido) {
        this.valido = valido;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getNTransaccionAgente() {
        return nTransaccionAgente;
    }

    public void setNTransaccionAgente(String nTransaccionAgente) {
        this.nTransaccionAgente = nTransaccionAgente;
    }
}
