/*
 * Lets callers set the readable message on any response object.
 */
package com.brinovik.ftpos.commons.validadores.api.os.dto;

public interface IApiOsResponseDTO {

    void setResponseMessage(String responseMessage);
}
