/*
 * Empty marker interface that gives PM request DTOs a shared type.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

public interface IApiPmRequestDTO {
}
