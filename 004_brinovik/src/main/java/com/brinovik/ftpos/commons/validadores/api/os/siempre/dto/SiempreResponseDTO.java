package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsResponseDTO;

/**
 * Shape every Siempre reply shares: status is "success" when the call went through, message
 * explains it, and data holds the call's own payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SiempreResponseDTO<D> implements IApiOsResponseDTO {

    private String status;
    private String message;
    private D data;

    public String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setResponseMessage(String responseMessage) {
        this.message = responseMessage;
    }

    public D getData() {
        return data;
    }

    void setData(D data) {
        this.data = data;
    }
}
