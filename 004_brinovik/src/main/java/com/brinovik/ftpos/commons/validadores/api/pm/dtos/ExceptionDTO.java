package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an HTTP error response; only the message is kept, other keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExceptionDTO {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
