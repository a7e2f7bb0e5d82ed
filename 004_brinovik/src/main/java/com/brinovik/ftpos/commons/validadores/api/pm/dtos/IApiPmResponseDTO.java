/*
 * Setter-only contract shared by PM response DTOs, so their status fields can be filled through
 * one type.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

public interface IApiPmResponseDTO {

    public void setStatusDetail(String statusDetail);

    public void setResponseCode(String responseCode);

    public void setStatusCode(Integer statusCode);

    public void setStatus(String status);

}
