/*
 * Marker interface with no methods; serializeRequestDTO accepts only implementing types.
 */
package com.brinovik.ftpos.commons.validadores.api.os.dto;

public interface IApiOsRequestDTO {
}
