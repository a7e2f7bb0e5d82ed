package com.brinovik.ftpos.web.service.client.arba.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Declaración Jurada A-122R as ARBA returns it. Only its id is read: a DJ without one does not
 * count. Other fields of the response are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeclaracionJuradaDTO {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
