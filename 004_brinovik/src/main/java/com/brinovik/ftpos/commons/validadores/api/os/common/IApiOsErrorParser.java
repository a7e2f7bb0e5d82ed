/*
 * Turns an HTTP error response body into the caller's response DTO type.
 */
package com.brinovik.ftpos.commons.validadores.api.os.common;

import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsResponseDTO;

public interface IApiOsErrorParser<T extends IApiOsResponseDTO> {
    T parseError(String responseBody);
}
