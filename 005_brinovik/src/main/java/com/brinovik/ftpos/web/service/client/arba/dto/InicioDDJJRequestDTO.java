/*
 * Request body for starting a declaración jurada: the agent's CUIT, the activity id, and the
 * period as year, month and quincena. NON_NULL leaves out fields that were never set. All fields
 * are wrapper types, so null means the field is not sent, rather than being sent as zero.
 */
package com.brinovik.ftpos.web.service.client.arba.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class InicioDDJJRequestDTO {

    private Long cuitAgente;
    private Integer actividadId;
    /**
     * anio, mes and quincena line up with PeriodoArba's getAnio, getMes and getQuincena.
     */
    private Integer anio;
    private Integer mes;
    private Integer quincena;

    public Long getCuitAgente() {
        return cuitAgente;
    }

    public void setCuitAgente(Long cuitAgente) {
        this.cuitAgente = cuitAgente;
    }

    public Integer getActividadId() {
        return actividadId;
    }

    public void setActividadId(Integer actividadId) {
        this.actividadId = actividadId;
    }

    public Integer getAnio() {
        return anio;
    }

    public void setAnio(Integer anio) {
        this.anio = anio;
    }

    public Integer getMes() {
        return mes;
    }

    public void setMes(Integer mes) {
        this.mes = mes;
    }

    public Integer getQuincena() {
        return quincena;
    }

    public void setQuincena(Integer quincena) {
        this.quincena = quincena;
    }
}
